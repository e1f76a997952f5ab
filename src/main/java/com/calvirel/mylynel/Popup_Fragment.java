/*
 * Computes the parent's two summary strings before the parent builds its view, so the parent only
 * displays them.
 */
package com.calvirel.mylynel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Score popup of the speaking-rate and voicing drills: Popup_Fragment_GO's page, with the
 * aggregate worked out here from listOfScores. A score above zero counts as an attempted item, and
 * the aggregate is their mean (integer division, as in GentleOnsetsFragment).
 */
public class Popup_Fragment extends Popup_Fragment_GO {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Scores of 0 or less are left out of both counts. Example: 80, 0, 60 gives 2 items and
		// 140 / 2 = 70; all zeros give 0 with no division.
		int attempted = 0, sum = 0;
		for (String score : listOfScores) {
			// Each entry must be an integer string, or NumberFormatException is thrown while the
			// view is created.
			int value = Integer.parseInt(score);
			if (value > 0) {
				attempted++;
				sum += value;
			}
		}
		Ascore = String.valueOf(attempted == 0 ? 0 : sum / attempted);
		Aitem = String.valueOf(attempted);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
