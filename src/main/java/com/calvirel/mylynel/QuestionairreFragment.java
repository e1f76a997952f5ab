/*
 * Collects three slider answers and passes them as strings through the LiveFragmentInterface
 * callback given at construction.
 */
package com.calvirel.mylynel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.calvirel.mylynel.interfaces.LiveFragmentInterface;

/**
 * Shown by LiveActivity after a recording: the three questions with sliders from 0.0 to 5.0 (as in
 * Quest_Fragment). Send hands the three answers to the caller.
 */
public class QuestionairreFragment extends Fragment {

	private LiveFragmentInterface listener;
	private SeekBar qsn1sb, qsn2sb, qsn3sb;

	/**
	 * The listener is kept only in this field and is the sole way the answers leave the fragment.
	 */
	public QuestionairreFragment(LiveFragmentInterface listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.questionnaire, container, false);
		qsn1sb = (SeekBar) rootView.findViewById(R.id.qsn1_sb);
		qsn2sb = (SeekBar) rootView.findViewById(R.id.qsn2_sb);
		qsn3sb = (SeekBar) rootView.findViewById(R.id.qsn3_sb);
		// A max of 50 divided by ten gives answers from 0.0 to 5.0 in steps of 0.1.
		qsn1sb.setMax(50);
		qsn2sb.setMax(50);
		qsn3sb.setMax(50);
		rootView.findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press reads the three bars at that moment and calls the listener again, so
				// repeated presses repeat the callback.
				listener.callFunctionQuestionairreEvent(answer(qsn1sb), answer(qsn2sb), answer(qsn3sb));
			}
		});
		return rootView;
	}

	// Progress 37 gives "3.7".
	private String answer(SeekBar seekBar) {
		// The float cast keeps the tenth; integer division would turn 37 into 3.
		return String.valueOf((float) seekBar.getProgress() / 10);
	}
}
