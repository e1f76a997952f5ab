/*
 * Computes or loads an amplitude envelope off the UI thread and publishes it as the chart data the
 * Recordings screen draws. doInBackground picks the template folder from the reference and either
 * reads the template or builds it from a PCM recording and writes it; onPostExecute then builds a
 * fresh dataset and renderer, swaps them into the shared static fields and tells the listener to
 * redraw.
 */
package com.calvirel.mylynel.classes;

import java.io.File;
import java.io.IOException;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import com.calvirel.mylynel.R;
import com.calvirel.mylynel.interfaces.GentleonsetsInterface;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

/**
 * The Recordings screen's plot, run with ("<YOU|SLP>_<word>", "<YOU|SLP>"). After a recording
 * (fromTemplate false) it turns files/Recordings/<name>.pcm into an envelope and saves it as the
 * template files/help_1/<name>.txt (YOU) or files/help_2/<name>.txt (SLP); with fromTemplate true
 * it reads that template. Either way it plots the envelope into dataset1/renderer1.
 */
public class PlotGraphAsync extends AsyncTask<String, Void, double[]>
{
	/**
	 * Shared across all instances; readers should take them after callRecordedGraphPlotting,
	 * because they are replaced rather than changed in place.
	 */
	public static XYMultipleSeriesDataset dataset1 = new XYMultipleSeriesDataset();
	public static XYMultipleSeriesRenderer renderer1 = new XYMultipleSeriesRenderer();

	private final Activity activity;
	private final GentleonsetsInterface listener;
	private final boolean fromTemplate;
	private String reference;

	public PlotGraphAsync(Activity activity, GentleonsetsInterface listener, boolean fromTemplate)
	{
		this.activity = activity;
		this.listener = listener;
		this.fromTemplate = fromTemplate;
	}

	@Override
	protected double[] doInBackground(String... params)
	{
		String name = params[0];
		reference = params[1];
		File files = activity.getFilesDir();
		// Any reference other than the "you" string, the SLP label included, goes to help_2.
		String dirName = reference.equals(activity.getString(R.string.you)) ? "help_1" : "help_2";
		File template = new File(files, dirName + "/" + name + ".txt");
		try {
			if (fromTemplate)
				return Envelope.readTemplate(template);
			// Writing the template right after computing it lets a later run with fromTemplate
			// true skip the PCM step.
			double[] env = Envelope.envelope(Envelope.readPcm(new File(files, "Recordings/" + name + ".pcm")));
			Envelope.writeTemplate(template, env);
			return env;
		} catch (IOException e) {
			Log.e("PlotGraphAsync", "No envelope for " + name, e);
			// A null result makes onPostExecute return early, so the previous plot stays and the
			// listener is not called.
			return null;
		}
	}

	@Override
	protected void onPostExecute(double[] env)
	{
		if (env == null)
			return;
		int color = activity.getResources().getColor(reference.equals(activity.getString(R.string.you))
				? R.color.greenColor : R.color.aquaColor);
		// New objects are filled completely before the assignment, so the static fields never hold
		// a half-built plot.
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		Envelope.plot(dataset, renderer, reference, env, 0, color);
		dataset1 = dataset;
		renderer1 = renderer;
		listener.callRecordedGraphPlotting();
	}
}
