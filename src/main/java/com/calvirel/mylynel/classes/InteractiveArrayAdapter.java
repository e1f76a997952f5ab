/*
 * Differs from its parent only in setting the inherited folder field once the parent's constructor
 * has returned, which selects the live sessions folder.
 */
package com.calvirel.mylynel.classes;

import android.app.Activity;

import java.util.List;

/**
 * Live sessions' rows: TherapyInteractiveArrayAdapter deleting the session folder under files/live.
 */
public class InteractiveArrayAdapter extends TherapyInteractiveArrayAdapter {

	public InteractiveArrayAdapter(Activity context, List<LiveModel> list, String val) {
		super(context, list, val);
		folder = "live";
	}
}
