/*
 * Two buttons both go through answer(), which first reports the choice and then removes the popup
 * from the back stack. The callback must be supplied when the fragment is constructed and is never
 * replaced afterwards.
 */
package com.calvirel.mylynel.classes;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvirel.mylynel.R;
import com.calvirel.mylynel.interfaces.YesNoFragmentInterface;

/**
 * Popup asking whether the attempt was fluent. A tap reports "YES" or "NO" to the callback and
 * closes the popup. The callback comes through the constructor, as in Popup_Fragment_Recording_GO.
 */
@SuppressLint("ValidFragment")
public class YesNoFragment extends Fragment {

	private YesNoFragmentInterface mCallback;

	public YesNoFragment(YesNoFragmentInterface callback) {
		mCallback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.yes_no_fragment, container, false);
		rootView.findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer("YES");
			}
		});
		rootView.findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer("NO");
			}
		});
		return rootView;
	}

	private void answer(String text) {
		// The callback runs before the pop, so at that moment the popup is still on the back
		// stack.
		mCallback.callFunctionOnYesNoEvent(text);
		FragmentManager fm = getFragmentManager();
		// When the popup was shown without being added to the back stack the count is 0 and the
		// popup stays on screen.
		if (fm.getBackStackEntryCount() > 0)
			fm.popBackStack();
	}
}
