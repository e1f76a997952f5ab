/*
 * Base help fragment; subclasses pass two string resource ids, and onCreateView puts the title on
 * the action bar and the text into the page.
 */
package com.calvirel.mylynel.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvirel.mylynel.R;

/**
 * One help page: sets the action-bar title and shows one text, both from strings.
 */
public class HelpPage extends Fragment {

	private final int titleId, textId;

	/**
	 * Package-private, so only classes in this package pass the ids, each through its own
	 * no-argument constructor.
	 */
	HelpPage(int titleId, int textId) {
		this.titleId = titleId;
		this.textId = textId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.help_page, container, false);
		getActivity().getActionBar().setTitle(getString(titleId));
		((TextView) rootView.findViewById(R.id.help_text)).setText(textId);
		return rootView;
	}
}
