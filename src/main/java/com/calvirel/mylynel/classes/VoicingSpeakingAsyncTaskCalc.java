/*
 * Reads a 16-bit PCM recording in the background, runs one of two native measures on it and
 * delivers the rounded result to the fragment on the UI thread. The flag given at construction
 * decides which measure every execution of this task runs.
 */
package com.calvirel.mylynel.classes;

import java.io.File;
import java.io.IOException;

import com.calvirel.mylynel.SpeakingRateVoicingFragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Scores a practice recording (the .pcm path) through the fragment's natives: the speaking rate
 * in syllables per minute, or the share of voiced speech in percent. The whole number goes to
 * the fragment's updateUI(int); a recording that cannot be read or measured gives 0.
 */
public class VoicingSpeakingAsyncTaskCalc extends AsyncTask<String, Void, Integer>
{
	/**
	 * Passed to both natives as the recording's sample rate, so recordings are taken to be sampled
	 * 16000 times a second.
	 */
	private static final int SAMPLE_RATE = 16000;

	private final boolean speakingRate;
	private final SpeakingRateVoicingFragment fragment;

	public VoicingSpeakingAsyncTaskCalc(Activity activity, boolean speakingRate, SpeakingRateVoicingFragment fragment)
	{
		this.speakingRate = speakingRate;
		this.fragment = fragment;
	}

	@Override
	protected Integer doInBackground(String... params)
	{
		short[] samples;
		try {
			samples = Envelope.readPcm(new File(params[0]));
		} catch (IOException e) {
			Log.e("VoicingSpeakingAsyncTaskCalc", "Cannot read " + params[0], e);
			return 0;
		}
		if (speakingRate) {
			// getMrate takes floats, so each sample is widened into a new array of the same
			// length.
			float[] values = new float[samples.length];
			for (int i = 0; i < samples.length; i++)
				values[i] = samples[i];
			// The rate comes back in values[0].
			return fragment.getMrate(values, values.length, SAMPLE_RATE) ? Math.round(values[0]) : 0;
		}
		double[] result = new double[1];
		fragment.voicing(samples, samples.length, result, SAMPLE_RATE);
		// voicing writes its value into result[0]; a value of 57.6 rounds to 58.
		return (int) Math.round(result[0]);
	}

	@Override
	protected void onPostExecute(Integer value)
	{
		fragment.updateUI(value);
	}
}
