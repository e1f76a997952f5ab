/*
 * Builds its own view instead of the parent's. It reuses the gentle-onsets popup layout, turning
 * its aggregate and item-count labels into the YES and NO totals. It fills the word list through
 * popup_stuttering_MenuAdapter with one item per word.
 */
package com.calvirel.mylynel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvirel.mylynel.classes.popup_Stuttering_MenuItemModel;
import com.calvirel.mylynel.classes.popup_stuttering_MenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Yes/no summary popup of the stretching and syllable drills, in the manner of Popup_Fragment_GO:
 * the YES and NO totals, and one row per word with its counts. The lists are index-aligned.
 */
public class Popup_Fragment_Stuttering extends Popup_Fragment_GO {

	/**
	 * Per-word counts as integer strings, filled by the caller before the fragment is shown. Each
	 * must have at least as many entries as listOfWords.
	 */
	public List<String> listOfYesScores = new ArrayList<String>();
	public List<String> listOfNoScores = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.popup_fragment_gentleonsets, container, false);
		popup_stuttering_MenuAdapter adapter = new popup_stuttering_MenuAdapter(getActivity());
		int yes = 0, no = 0;
		// listOfWords drives the loop, so a shorter yes or no list throws
		// IndexOutOfBoundsException and extra entries are ignored. Example: yes 2, 1 and no 0, 3
		// give Total YES: 3 and Total NO: 3.
		for (int i = 0; i < listOfWords.size(); i++) {
			yes += Integer.parseInt(listOfYesScores.get(i));
			no += Integer.parseInt(listOfNoScores.get(i));
			adapter.addItem(new popup_Stuttering_MenuItemModel(listOfWords.get(i),
					listOfYesScores.get(i), listOfNoScores.get(i)));
		}
		((TextView) rootView.findViewById(R.id.aggre_tv)).setText("Total YES: " + yes);
		((TextView) rootView.findViewById(R.id.totalItems_tv)).setText("Total NO: " + no);
		((ListView) rootView.findViewById(R.id.wordListview)).setAdapter(adapter);
		// The close button only dismisses; nothing is reported back to the caller.
		rootView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		return rootView;
	}
}
