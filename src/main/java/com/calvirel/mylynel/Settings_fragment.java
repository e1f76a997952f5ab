/*
 * Settings screen that edits three values: a reference choice made with three buttons, a syllable
 * threshold and a voicing threshold set with seek bars. The values live as strings in refVal,
 * srThresVal and fovThresVal. onCreateView binds the views and then calls selectedRef() to load
 * files/help/settings.txt or fall back to defaults. Button clicks and seek bar moves update the
 * fields, and onPause writes them back as three lines in the same order.
 */
package com.calvirel.mylynel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvirel.mylynel.classes.FileOperationClass;

import java.io.File;
import java.util.ArrayList;

/**
 * Settings screen for the reference choice and the syllable and voicing
 * thresholds
 *
 */
public class Settings_fragment extends Fragment implements
		SeekBar.OnSeekBarChangeListener {
	SeekBar syllableSB;
	SeekBar VoicingSB;
	Button default_btn;
	Button slp_btn;
	Button you_btn;
	TextView syll_tv;
	TextView voice_tv;
	TextView selected_ref_tv;
	/**
	 * Field order matches the settings file lines: reference at index 0, syllable threshold at 1,
	 * voicing threshold at 2.
	 */
	String refVal;
	String srThresVal;
	String fovThresVal;
	String internalPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.settings, container, false);
		getActivity().getActionBar().setTitle("Settings");
		selected_ref_tv = (TextView) rootView
				.findViewById(R.id.selected_ref_tv);
		syll_tv = (TextView) rootView.findViewById(R.id.syll_tv);
		voice_tv = (TextView) rootView.findViewById(R.id.voice_tv);
		default_btn = (Button) rootView.findViewById(R.id.def_btn);
		slp_btn = (Button) rootView.findViewById(R.id.slp_btn);
		you_btn = (Button) rootView.findViewById(R.id.you_btn);

		syllableSB = (SeekBar) rootView.findViewById(R.id.syll_sb);
		VoicingSB = (SeekBar) rootView.findViewById(R.id.voice_sb);
		syllableSB.setOnSeekBarChangeListener(this);
		// The syllable threshold ranges from 0 to 300; the voicing bar keeps the maximum from its
		// layout or the SeekBar default.
		syllableSB.setMax(300);
		VoicingSB.setOnSeekBarChangeListener(this);

		default_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				refVal = getString(R.string.default_txt);
				selected_ref_tv.setText(refVal);
				// The chosen button is highlighted and the other two greyed; each of the three
				// listeners follows this pattern.
				default_btn.setBackgroundColor(getResources().getColor(
						R.color.QuickFireBtnColor));
				slp_btn.setBackgroundColor(getResources().getColor(
						R.color.DarkGreyColor));
				you_btn.setBackgroundColor(getResources().getColor(
						R.color.DarkGreyColor));

			}

		});

		slp_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refVal = getString(R.string.slp);
				selected_ref_tv.setText(refVal);
				slp_btn.setBackgroundColor(getResources().getColor(
						R.color.QuickFireBtnColor));
				default_btn.setBackgroundColor(getResources().getColor(
						R.color.DarkGreyColor));
				you_btn.setBackgroundColor(getResources().getColor(
						R.color.DarkGreyColor));

			}

		});

		you_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refVal = getString(R.string.you);
				selected_ref_tv.setText(refVal);
				you_btn.setBackgroundColor(getResources().getColor(
						R.color.QuickFireBtnColor));
				default_btn.setBackgroundColor(getResources().getColor(
						R.color.DarkGreyColor));
				slp_btn.setBackgroundColor(getResources().getColor(
						R.color.DarkGreyColor));

			}

		});

		// Must be set before selectedRef(), which builds the settings path from it.
		internalPath = getActivity().getFilesDir().getAbsolutePath();
		// Runs after all views are bound, since it sets their text, colours and progress.
		selectedRef();

		return rootView;
	}

	/**
	 * Saves settings to the file system at a fixed location
	 */
	public void saveSettings() {

		String path = internalPath + "/help";
		// Directory and file are created before writing so writeFile has a target.
		FileOperationClass.createDir(path);
		FileOperationClass.createFile(path, "settings.txt");

		// Three newline-separated lines in the order selectedRef() reads them back by index.
		String data = refVal + "\n" + srThresVal + "\n" + fovThresVal;

		File settingFile = new File(path + "/" + "settings.txt");
		FileOperationClass.writeFile(settingFile, data);

	}

	/**
	 * Checks if previous settings has values and populates
	 */
	public void selectedRef() {
		String path = internalPath + "/help" + "/settings.txt";

		ArrayList<String> settingsArray = FileOperationClass.readFile(path);

		// With no saved file the defaults are: the default reference, syllable 100 and voicing 50.
		if (settingsArray == null || settingsArray.size() <= 0) {

			refVal = getString(R.string.default_txt);
			default_btn.setBackgroundColor(getResources().getColor(
					R.color.QuickFireBtnColor));
			selected_ref_tv.setText(refVal);
			srThresVal = "100";
			fovThresVal = "50";
		} else {

			// A saved file needs at least three lines for these indexes; an empty line becomes
			// "0".
			if (settingsArray.get(1).length() != 0) {

				srThresVal = settingsArray.get(1);
			} else {

				srThresVal = "0";
			}

			if (settingsArray.get(2).length() != 0) {

				fovThresVal = settingsArray.get(2);
			} else {

				fovThresVal = "0";
			}

			if (settingsArray.get(0).length() != 0) {
				refVal = settingsArray.get(0);
				selected_ref_tv.setText(refVal);
				// Any reference other than default or SLP highlights the "you" button.
				if (refVal.equals(getString(R.string.default_txt))) {

					default_btn.setBackgroundColor(getResources().getColor(
							R.color.QuickFireBtnColor));
				} else if (refVal.equals(getString(R.string.slp))) {

					slp_btn.setBackgroundColor(getResources().getColor(
							R.color.QuickFireBtnColor));
				} else {

					you_btn.setBackgroundColor(getResources().getColor(
							R.color.QuickFireBtnColor));
				}
			} else {

				refVal = getString(R.string.default_txt);
				default_btn.setBackgroundColor(getResources().getColor(
						R.color.QuickFireBtnColor));
				selected_ref_tv.setText(refVal);
			}

		}

		// Both thresholds must be decimal integers or parseInt throws. A programmatic setProgress
		// can fire onProgressChanged, which rewrites the field from the bar's value.
		syllableSB.setProgress(Integer.parseInt(srThresVal));
		VoicingSB.setProgress(Integer.parseInt(fovThresVal));
		voice_tv.setText(fovThresVal);
		syll_tv.setText(srThresVal);
	}

	/**
	 * saves settings when pause
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Saving on every pause persists the current values whenever the screen is left.
		saveSettings();
	}

	/**
	 * When seekbar changes update progress
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		// fromUser is ignored, so changes made in code also update the field and its label.
		switch (seekBar.getId()) {
		case R.id.syll_sb:

			srThresVal = String.valueOf(progress);
			syll_tv.setText(srThresVal);
			break;

		case R.id.voice_sb:

			fovThresVal = String.valueOf(progress);
			voice_tv.setText(fovThresVal);

			break;

		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
