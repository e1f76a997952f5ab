/*
 * Builds synthetic 16 kHz signals, writes them as 16-bit samples to files/session/take.pcm, and
 * runs them through the MP3 converter, the Ogg encoder and the voicing and speaking-rate task. The
 * MP3 is checked by walking its frame headers and the Ogg by decoding it with an external oggdec
 * process. The two measures are only checked against bounds. Each task is awaited with get and a
 * 60-second limit.
 */
package com.calvirel.mylynel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;

import com.calvirel.mylynel.classes.Livemp3Conversion;
import com.calvirel.mylynel.classes.VoicingSpeakingAsyncTaskCalc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * The three JNI libraries, through the classes that load them, on synthetic 16 kHz recordings.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeLibrariesTest {

	private static final int RATE = 16000;
	private final Application app = RuntimeEnvironment.getApplication();

	/** A steady vowel-like tone: 150 Hz and seven harmonics. */
	private static short[] vowel(double seconds) {
		short[] s = new short[(int) (seconds * RATE)];
		for (int i = 0; i < s.length; i++) {
			double v = 0;
			for (int h = 1; h <= 8; h++)
				v += Math.sin(2 * Math.PI * 150 * h * i / RATE) / h;
			s[i] = (short) (6000 * v);
		}
		return s;
	}

	/** n evenly spaced 150 ms syllable-like bursts of the vowel in the given seconds. */
	private static short[] bursts(int n, double seconds) {
		short[] s = new short[(int) (seconds * RATE)], burst = vowel(0.15);
		for (int j = 0; j < n; j++) {
			// Burst j is centred at (j + 0.5) · seconds / n. For 12 bursts in 5 s the first centre
			// is sample 3333, so the 2400-sample burst starts at 2133.
			int start = (int) ((j + 0.5) * seconds / n * RATE) - burst.length / 2;
			for (int i = 0; i < burst.length; i++)
				s[start + i] = (short) (burst[i] * Math.sin(Math.PI * i / burst.length));
		}
		return s;
	}

	private File writePcm(short[] samples) throws IOException {
		// Always the same file, so each call overwrites the previous recording.
		File session = new File(app.getFilesDir(), "session");
		session.mkdirs();
		File pcm = new File(session, "take.pcm");
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(pcm)));
		for (short v : samples)
			out.writeShort(v);
		out.close();
		return pcm;
	}

	@Test
	public void mp3FramesAddUpToTheRecordingsLength() throws Exception {
		File pcm = writePcm(vowel(3));
		File mp3 = new File(pcm.getParent(), "take.mp3");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// offline: the upload that follows a good encoding stays on this machine
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

		int result = new Livemp3Conversion(app).execute(pcm.getPath(), mp3.getPath(), pcm.getParent(), "Practice", "session")
				.get(60, TimeUnit.SECONDS);

		assertEquals(0, result);
		byte[] d = Files.readAllBytes(mp3.toPath());
		int[] kbps = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};	// MPEG 2 and 2.5, layer III
		int frames = 0;
		for (int i = 0; i + 4 <= d.length; frames++) {
			// Reads the next four bytes as one big-endian header word.
			int header = (d[i] & 0xff) << 24 | (d[i + 1] & 0xff) << 16 | (d[i + 2] & 0xff) << 8 | (d[i + 3] & 0xff);
			assertEquals("frame sync", 0x7ff, header >>> 21);
			// The mask keeps the version bits (20–19) and the sample-rate bits (11–10). 0x0800
			// means version 00, which is MPEG 2.5, with rate index 2, which is 8 kHz.
			assertEquals("MPEG 2.5 at 8 kHz", 0x0800, header & 0x180c00);
			// A Layer III frame in MPEG 2 or 2.5 is 72 × bitrate / sample rate bytes plus the
			// padding bit, so at 32 kbps it is 288 bytes.
			i += 72000 * kbps[header >> 12 & 15] / 8000 + (header >> 9 & 1);
		}
		// Each frame holds 576 samples, 72 ms at 8 kHz, so three seconds is about 42 frames.
		assertEquals(3.0, frames * 576 / 8000.0, 0.3);
	}

	@Test
	public void oggDecodesToTheRecordingsLength() throws Exception {
		File pcm = writePcm(vowel(3));
		File ogg = new File(pcm.getParent(), "take.ogg"), decoded = new File(pcm.getParent(), "decoded.raw");

		new LiveOggEncoder(app).execute(pcm.getPath(), ogg.getPath(), pcm.getParent(), "Live", "session")
				.get(60, TimeUnit.SECONDS);

		Process oggdec = new ProcessBuilder("oggdec", "-Q", "-R", "-o", decoded.getPath(), ogg.getPath()).start();
		assertEquals(0, oggdec.waitFor());
		// The decoded length must be within 1% of the input length.
		assertEquals(pcm.length(), decoded.length(), pcm.length() / 100);
	}

	/** Voicing (false) or speaking rate (true) of a recording, through the practice screen's task. */
	private int measure(short[] samples, boolean speakingRate) throws Exception {
		SpeakingRateVoicingFragment fragment = new SpeakingRateVoicingFragment();
		// The native library is loaded through a fresh fragment before its task runs.
		fragment.loadLib();
		return new VoicingSpeakingAsyncTaskCalc(null, speakingRate, fragment).execute(writePcm(samples).getPath())
				.get(60, TimeUnit.SECONDS);
	}

	@Test
	public void aSteadyVowelIsVoicedAndSilenceOrNoiseIsNot() throws Exception {
		short[] noise = new short[3 * RATE];
		Random random = new Random(1);
		for (int i = 0; i < noise.length; i++)
			noise[i] = (short) (random.nextGaussian() * 5000);

		assertTrue(measure(vowel(3), false) > 90);
		assertTrue(measure(new short[3 * RATE], false) < 10);
		assertTrue(measure(noise, false) < 10);
	}

	@Test
	public void evenlySpacedBurstsGiveTheirRatePerMinute() throws Exception {
		// Twelve bursts in five seconds is 144 per minute, and the result may differ by up to 10.
		assertEquals(60 * 12 / 5, measure(bursts(12, 5), true), 10);
	}
}
