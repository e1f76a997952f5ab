/*
 * Loads and scores on a background thread, then builds the chart on the UI thread. It publishes
 * the chart through the two static fields before calling the listener, so the listener reads
 * dataset1 and renderer1 inside its callback. Whether the result is null or a number decides which
 * callback runs.
 */
package com.calvirel.mylynel.classes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import com.calvirel.mylynel.R;
import com.calvirel.mylynel.interfaces.GentleonsetsInterface;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

/**
 * The gentle-onsets practice's plot and score, run with (plottingFileName, refFilePath,
 * recording .pcm path or null, refName). The reference envelope is the saved template
 * refFilePath/plottingFileName.txt, or is computed from plottingFileName.wav in the assets
 * (refFilePath "Asset") or in the pack folder refFilePath. Without a recording only the
 * reference is plotted; with one the recording is plotted too, aligned at the reference's onset,
 * and scored against it.
 */
public class GentlePlotAsyncGraph extends AsyncTask<String, Void, Double>
{
	/**
	 * Replaced, not edited, by each finished run, so the last task to finish decides what they
	 * hold.
	 */
	public static XYMultipleSeriesDataset dataset1 = new XYMultipleSeriesDataset();
	public static XYMultipleSeriesRenderer renderer1 = new XYMultipleSeriesRenderer();

	private final Activity activity;
	private final GentleonsetsInterface listener;
	/**
	 * Set in doInBackground and read in onPostExecute; either stays null when its file could not
	 * be read.
	 */
	private double[] reference, recording;
	private String refName;

	/** showRef is true for the reference-only plot; the recording path decides what is plotted. */
	public GentlePlotAsyncGraph(Activity activity, GentleonsetsInterface listener, boolean showRef)
	{
		this.activity = activity;
		this.listener = listener;
	}

	/** Returns the score, or null when there is no recording to score. */
	@Override
	protected Double doInBackground(String... params)
	{
		String word = params[0], refFilePath = params[1], recordingPath = params[2];
		refName = params[3];
		try {
			File template = new File(refFilePath, word + ".txt");
			// The "Asset" marker is tested first, so templates apply only to pack folders, where a
			// saved template wins over the wave.
			if (refFilePath.equals("Asset"))
				reference = Envelope.envelope(Envelope.readWav(activity.getAssets().open(word + ".wav")));
			else if (template.exists())
				reference = Envelope.readTemplate(template);
			else
				reference = Envelope.envelope(Envelope.readWav(new FileInputStream(new File(refFilePath, word + ".wav"))));
		} catch (IOException e) {
			Log.e("GentlePlotAsyncGraph", "No reference for " + word, e);
		}
		// Returning null selects the reference-only callback even if the reference failed to load.
		if (recordingPath == null)
			return null;
		try {
			recording = Envelope.envelope(Envelope.readPcm(new File(recordingPath)));
		} catch (IOException e) {
			Log.e("GentlePlotAsyncGraph", "No recording at " + recordingPath, e);
		}
		// Nothing to compare scores 0.
		return reference == null || recording == null ? 0 : Envelope.score(reference, recording);
	}

	@Override
	protected void onPostExecute(Double score)
	{
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		if (reference != null) {
			// The colour follows the reference's name: one for R.string.slp, one for R.string.you,
			// another for any other name.
			int color = refName.equals(activity.getString(R.string.slp)) ? R.color.aquaColor
					: refName.equals(activity.getString(R.string.you)) ? R.color.greenColor : R.color.orangeColor;
			// Each curve is shifted by its own onset so both start rising at x = 0; a flat
			// envelope (onset -1) is plotted unshifted.
			Envelope.plot(dataset, renderer, refName, reference, Math.max(0, Envelope.onset(reference)),
					activity.getResources().getColor(color));
		}
		if (recording != null)
			Envelope.plot(dataset, renderer, "Recording", recording, Math.max(0, Envelope.onset(recording)),
					activity.getResources().getColor(R.color.redColor));
		// Published only after both series are added, so the listener never sees a half-built
		// chart.
		dataset1 = dataset;
		renderer1 = renderer;
		if (score == null)
			listener.callReferenceGraphPlotting();
		else
			listener.callRecordedGraphPlotting(score);
	}
}
