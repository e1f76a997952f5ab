/*
 * Static signal helpers with no state. They decode samples (readPcm, readWav), reduce them to a
 * normalised envelope, find the onset and score one envelope against another. They also store
 * envelopes as text templates and plot them. The usual path is samples to envelope to score or
 * plot. writeTemplate and readTemplate let a computed reference envelope be saved and reused
 * instead of recomputed from the wave.
 */
package com.calvirel.mylynel.classes;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.apache.commons.io.IOUtils;

/**
 * The amplitude envelope of a word and the gentle-onset score, shared by the Recordings screen
 * (PlotGraphAsync) and the gentle-onsets practice (GentlePlotAsyncGraph).
 * Envelopes have one value per 10 ms step (RMS over 20 ms at 16 kHz), scaled so the quietest
 * step is 0 and the loudest 1.
 */
public class Envelope
{
	/**
	 * At 16 kHz, 160 samples are 10 ms and 320 are 20 ms, so neighbouring windows overlap by half.
	 */
	private static final int HOP = 160, WINDOW = 320;
	// The onset is the first step at 10 % of the range, the rise ends at 90 %.
	private static final double ONSET = 0.1, RISEN = 0.9;
	// Onsets are compared over the slower of the two rises, at least 50 ms.
	private static final int MIN_RISE = 5;

	/** Reads a recording: 16-bit mono samples, high byte first (DataOutputStream.writeShort). */
	public static short[] readPcm(File file) throws IOException
	{
		// Two bytes per sample; an odd trailing byte is ignored.
		short[] samples = new short[(int) (file.length() / 2)];
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			for (int i = 0; i < samples.length; i++)
				samples[i] = in.readShort();
		} finally {
			in.close();
		}
		return samples;
	}

	/** Reads a reference sound: a WAV with a 44-byte header, then 16-bit mono little-endian samples. */
	public static short[] readWav(InputStream stream) throws IOException
	{
		byte[] bytes;
		try {
			bytes = IOUtils.toByteArray(stream);
		} finally {
			stream.close();
		}
		// Bytes after the fixed 44-byte header are read in pairs; a file shorter than the header
		// gives no samples instead of a negative length.
		short[] samples = new short[Math.max(0, (bytes.length - 44) / 2)];
		for (int i = 0; i < samples.length; i++)
			samples[i] = (short) ((bytes[44 + 2 * i] & 0xff) | (bytes[45 + 2 * i] << 8));
		return samples;
	}

	public static double[] envelope(short[] samples)
	{
		// Only full windows count. Example: 1000 samples give (1000 - 320) / 160 + 1 = 5 steps,
		// and fewer than 320 samples give an empty envelope.
		int steps = samples.length < WINDOW ? 0 : (samples.length - WINDOW) / HOP + 1;
		double[] env = new double[steps];
		double min = Double.MAX_VALUE, max = 0;
		for (int k = 0; k < steps; k++) {
			double sum = 0;
			for (int i = k * HOP; i < k * HOP + WINDOW; i++)
				sum += (double) samples[i] * samples[i];
			// The root of the mean of squares over the window is that window's RMS level.
			env[k] = Math.sqrt(sum / WINDOW);
			min = Math.min(min, env[k]);
			max = Math.max(max, env[k]);
		}
		for (int k = 0; k < steps; k++)
			env[k] = max > min ? (env[k] - min) / (max - min) : 0;
		return env;
	}

	/** The first step at 10 % of the envelope's range, or -1 for a flat envelope. */
	public static int onset(double[] env)
	{
		for (int k = 0; k < env.length; k++)
			if (env[k] >= ONSET)
				return k;
		return -1;
	}

	/**
	 * 0 to 100: how closely the recording's rise after its onset follows the reference's.
	 * Against a gentle reference, a gentle rise scores high and a hard attack low.
	 */
	public static double score(double[] ref, double[] rec)
	{
		// With no onset on either side there is no rise to compare, scored 0.
		int refStart = onset(ref), recStart = onset(rec);
		if (refStart < 0 || recStart < 0)
			return 0;
		// The window is the longer of the two rises and never under 5 steps. A hard attack that
		// jumps to 90 % in one step is still compared over the reference's slower rise. Example:
		// reference 12 steps, recording 2 steps gives 12 steps compared.
		int rise = Math.max(MIN_RISE, Math.max(riseLength(ref, refStart), riseLength(rec, recStart)));
		double diff = 0;
		for (int k = 0; k < rise; k++)
			diff += Math.abs(at(ref, refStart + k) - at(rec, recStart + k));
		// A mean difference of half the range (a step against a slow ramp) scores 0.
		return Math.max(0, 100 * (1 - 2 * diff / rise));
	}

	private static int riseLength(double[] env, int start)
	{
		int k = start;
		// Counts steps from start until the envelope reaches 90 %, or to the end if it never does.
		while (k < env.length && env[k] < RISEN)
			k++;
		return k - start;
	}

	private static double at(double[] env, int k)
	{
		return k < env.length ? env[k] : 0;
	}

	/** A template: one envelope value per line. */
	public static void writeTemplate(File file, double[] env) throws IOException
	{
		// Missing parent folders are created before writing. Values use Double's text form, one
		// per line, which readTemplate parses back exactly.
		file.getParentFile().mkdirs();
		StringBuilder text = new StringBuilder();
		for (double v : env)
			text.append(v).append('\n');
		FileWriter out = new FileWriter(file);
		try {
			out.write(text.toString());
		} finally {
			out.close();
		}
	}

	public static double[] readTemplate(File file) throws IOException
	{
		ArrayList<Double> list = new ArrayList<Double>();
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			String line;
			// Blank lines, such as a trailing one, are skipped; any other line that is not a
			// number throws NumberFormatException.
			while ((line = in.readLine()) != null)
				if (line.trim().length() > 0)
					list.add(Double.parseDouble(line.trim()));
		} finally {
			in.close();
		}
		double[] env = new double[list.size()];
		for (int i = 0; i < env.length; i++)
			env[i] = list.get(i);
		return env;
	}

	/** Adds the envelope as a line in percent of its range, x in seconds from step start. */
	public static void plot(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			String title, double[] env, int start, int color)
	{
		XYSeries series = new XYSeries(title);
		for (int k = 0; k < env.length; k++)
			series.add((k - start) / 100.0, env[k] * 100);
		dataset.addSeries(series);
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.setColor(color);
		renderer.addSeriesRenderer(seriesRenderer);
	}
}
