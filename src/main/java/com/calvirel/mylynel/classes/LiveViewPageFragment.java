/*
 * Builds one page of the live results pager by reading three text files from the session's folder
 * and filling five text views from their lines. newInstance sets the folder name,
 * onSaveInstanceState and onCreate carry it across re-creation, and onCreateView joins it into the
 * path before reading. Missing lines fall back to "0" through line(), so a session with only some
 * files saved still shows a full page.
 */
package com.calvirel.mylynel.classes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvirel.mylynel.R;

import java.util.ArrayList;

/**
 * Shows the stored results of one live session. mContent is the session's folder name under
 * files/live.
 */
public class LiveViewPageFragment extends Fragment {
	/**
	 * Bundle key under which the folder name survives re-creation; onCreate and
	 * onSaveInstanceState must use the same key.
	 */
	private static final String KEY_CONTENT = "LiveViewPageFragment:Content";
	/**
	 * Stays "???" when the fragment is made without newInstance and no saved state holds a name.
	 */
	public String mContent = "???";

	public static LiveViewPageFragment newInstance(String content) {
		LiveViewPageFragment fragment = new LiveViewPageFragment();
		// Kept in a field, as Results_Live reads it from a fragment that was never attached.
		fragment.mContent = content;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state overrides the value set by newInstance, so a restored page keeps its session
		// after the system re-creates it.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT))
			mContent = savedInstanceState.getString(KEY_CONTENT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.live_view_page, container, false);
		// With mContent "S1" the path is <files>/live/S1/, and each file name below is appended to
		// it.
		String path = getActivity().getFilesDir().getAbsolutePath() + "/live/" + mContent + "/";
		// The questionnaire holds the date and three answers, the stutter file the four counts,
		// the analysis file the speaking rate then the voicing (as Analyze_Fragment saves them).
		ArrayList<String> qsnr = FileOperationClass.readFile(path + getString(R.string.live_qsnr_file));
		ArrayList<String> counts = FileOperationClass.readFile(path + getString(R.string.elive_stut_file));
		ArrayList<String> ana = FileOperationClass.readFile(path + getString(R.string.elive_ana_file));

		((TextView) view.findViewById(R.id.live_session_tv)).setText(mContent);
		((TextView) view.findViewById(R.id.live_date_tv)).setText(getString(R.string.live_page_date, line(qsnr, 0)));
		((TextView) view.findViewById(R.id.live_answers_tv)).setText(getString(R.string.live_page_answers,
				getString(R.string.quest1), line(qsnr, 1), getString(R.string.quest2), line(qsnr, 2),
				getString(R.string.quest3), line(qsnr, 3)));
		((TextView) view.findViewById(R.id.live_counts_tv)).setText(getString(R.string.live_page_counts,
				line(counts, 0), line(counts, 1), line(counts, 2), line(counts, 3)));
		((TextView) view.findViewById(R.id.live_analysis_tv)).setText(getString(R.string.live_page_analysis,
				line(ana, 0), line(ana, 1)));
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	/**
	 * A line not saved yet shows as 0.
	 */
	private static String line(ArrayList<String> lines, int index) {
		// For example, a questionnaire file holding only the date has size 1, so indexes 1 to 3
		// show "0".
		return index < lines.size() ? lines.get(index) : "0";
	}
}
