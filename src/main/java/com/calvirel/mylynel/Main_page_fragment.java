/*
 * Home screen fragment that sets the action bar title, wires three buttons to itself, and on a
 * click picks an activity by button id and starts it.
 */
package com.calvirel.mylynel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The home page: a live session (LiveActivity), therapy (Techniques_Listview) and evaluation
 * (Live_Delete_ListView without the IFLIVEOREVAL extra, so its rows open Evaluate_Container).
 */
public class Main_page_fragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.main_page, container, false);
		getActivity().getActionBar().setTitle(getString(R.string.mainpage_title));
		rootView.findViewById(R.id.live_btn).setOnClickListener(this);
		rootView.findViewById(R.id.therapy_btn).setOnClickListener(this);
		rootView.findViewById(R.id.evaluate_btn).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		Class<?> screen;
		// Any id other than the live and therapy buttons falls to the evaluation list, so a new
		// button wired to this listener would open that list unless it gets its own case.
		switch (v.getId()) {
		case R.id.live_btn:
			screen = LiveActivity.class;
			break;
		case R.id.therapy_btn:
			screen = Techniques_Listview.class;
			break;
		default:
			screen = Live_Delete_ListView.class;
			break;
		}
		// No extras are put on the intent; for the evaluation list that absence is what makes its
		// rows open evaluations.
		startActivity(new Intent(getActivity(), screen));
	}
}
