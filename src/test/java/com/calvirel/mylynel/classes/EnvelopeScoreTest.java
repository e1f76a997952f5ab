/*
 * Tests Envelope, which turns 16-bit samples into a curve and scores one curve against a
 * reference, and PlotGraphAsync, which is expected to save a recording's envelope under help_1 and
 * later plot it. word() builds the same synthetic word for a given seed, so scores and templates
 * repeat from run to run. The second test depends on its order: the first task run reads the .pcm
 * and writes the template, then the .pcm is deleted, so the second run can only have plotted from
 * that template.
 */
package com.calvirel.mylynel.classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.calvirel.mylynel.interfaces.GentleonsetsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EnvelopeScoreTest {

	/** One second at 16 kHz: 200 ms of quiet, a 150 Hz tone rising over riseMs, quiet from 800 ms. */
	private static short[] word(int riseMs, long seed) {
		Random noise = new Random(seed);
		short[] s = new short[16000];
		for (int i = 0; i < s.length; i++) {
			// Silent before sample 3200 (200 ms) and from sample 12800; in between, the level
			// climbs by 1/(riseMs*16) per sample. riseMs 300 gives a 4800-sample ramp, full from
			// sample 7999; riseMs 0 makes Math.max pick 1, so the tone is at full level at once.
			double a = i < 3200 || i >= 12800 ? 0 : Math.min(1, (i - 3199) / Math.max(1.0, riseMs * 16));
			s[i] = (short) (a * 12000 * Math.sin(2 * Math.PI * 150 * i / 16000.0) + noise.nextGaussian() * 30);
		}
		return s;
	}

	@Test
	public void envelopeSpansZeroToOneAndASlowRiseScoresAboveASuddenOne() {
		double[] reference = Envelope.envelope(word(300, 1));
		assertEquals(99, reference.length);
		assertEquals(1.0, max(reference), 1e-9);
		// 10 % of a 300 ms rise starting at step 20 is reached about 3 steps later.
		assertEquals(23, Envelope.onset(reference), 1);

		double slow = Envelope.score(reference, Envelope.envelope(word(300, 2)));
		double sudden = Envelope.score(reference, Envelope.envelope(word(0, 2)));
		// Both recordings use seed 2, not the reference's 1, so the score is never fed an
		// identical signal.
		assertTrue("slow " + slow, slow > 90 && slow <= 100);
		assertTrue("sudden " + sudden, sudden >= 0 && sudden < 20);
		assertEquals(0, Envelope.score(reference, Envelope.envelope(new short[16000])), 0);
	}

	@Test
	public void aTemplateIsWrittenAfterARecordingAndReadBack() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		short[] samples = word(300, 3);
		File pcm = new File(activity.getFilesDir(), "Recordings/YOU_sun.pcm");
		pcm.getParentFile().mkdirs();
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(pcm)));
		for (short s : samples)
			out.writeShort(s);
		out.close();
		final int[] plotted = new int[1];
		GentleonsetsInterface screen = new GentleonsetsInterface() {
			public void callRecordedGraphPlotting() { plotted[0]++; }
			public void callRecordedGraphPlotting(double score) {}
			public void callReferenceGraphPlotting() {}
			public void callPlottingMethod(boolean showRef) {}
		};

		run(new PlotGraphAsync(activity, screen, false));
		File template = new File(activity.getFilesDir(), "help_1/YOU_sun.txt");
		assertTrue(template.exists());
		double[] expected = Envelope.envelope(samples);
		assertArrayEquals(expected, Envelope.readTemplate(template), 1e-9);

		assertTrue(pcm.delete());
		run(new PlotGraphAsync(activity, screen, true));
		assertEquals(2, plotted[0]);
		assertEquals(1, PlotGraphAsync.dataset1.getSeriesCount());
		assertEquals(expected.length, PlotGraphAsync.dataset1.getSeriesAt(0).getItemCount());
	}

	private static void run(PlotGraphAsync task) throws Exception {
		// get() waits up to 10 seconds for the result; idling the main looper then runs what the
		// task posted to the main thread, so its callbacks have run before the asserts.
		task.execute("YOU_sun", "YOU").get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static double max(double[] values) {
		double m = 0;
		for (double v : values)
			m = Math.max(m, v);
		return m;
	}
}
