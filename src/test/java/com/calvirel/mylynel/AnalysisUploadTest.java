/*
 * Robolectric tests that run the analysis page and the two upload tasks end to end against the
 * server started in setUp, whose stored objects appear as files under data/s3. Each test makes its
 * own session folder of synthetic speech, so the expected rate and voicing follow from how the
 * audio was built. Upload tests delete earlier user-info copies first, because they check how many
 * copies the upload leaves.
 */
package com.calvirel.mylynel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;


import com.calvirel.mylynel.classes.Livemp3Conversion;
import com.calvirel.mylynel.classes.S3Uploader;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Cloud analysis and research uploads against the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class AnalysisUploadTest {

	private Context context;
	private File data;

	@Before
	public void setUp() throws Exception {
		// StandIn.start returns the data folder; stored() looks for uploaded objects under its s3
		// subfolder.
		data = StandIn.start();
		context = RuntimeEnvironment.getApplication();
		// A Google account is added because the analysis runs only with one; the test without an
		// account removes it again.
		shadowOf(AccountManager.get(context)).addAccount(new Account("tester@example.com", "com.google"));
		// Set to true so every test starts with the app treating the network as connected.
		ConnectionChangeReceiver.ifConnection = true;
	}

	/** files/live/<name>/recording.pcm and .ogg: four 150 ms voiced syllables a second for 4 s. */
	private String session(boolean decodable) throws Exception {
		// The nanoTime suffix gives each session a new folder and new upload keys, so tests do not
		// see each other's files.
		String name = "S" + System.nanoTime();
		File dir = new File(context.getFilesDir(), "live/" + name);
		dir.mkdirs();
		// 64000 samples at 16000 Hz make 4 s; each 4000-sample cycle is 250 ms, of which the first
		// 2400 samples (150 ms) are voiced and the rest stay 0.
		short[] pcm = new short[64000];
		for (int i = 0; i < pcm.length; i++) {
			int t = i % 4000;
			double w = 2 * Math.PI * 150 * i / 16000.0;
			// A half-sine window shapes each syllable; the 150 Hz tone with harmonics weighted 1,
			// 0.5 and 0.3 is divided by their sum 1.8, so the peak stays within 9000. That gives 4
			// syllables a second, 240 a minute, and 2400/4000 = 60 % voiced.
			if (t < 2400)
				pcm[i] = (short) (9000 * Math.sin(Math.PI * t / 2400) * (Math.sin(w) + 0.5 * Math.sin(2 * w) + 0.3 * Math.sin(3 * w)) / 1.8);
		}
		// The .pcm copy is written big-endian, as DataOutputStream always writes.
		DataOutputStream bigEndian = new DataOutputStream(new FileOutputStream(new File(dir, "recording.pcm")));
		for (short s : pcm)
			bigEndian.writeShort(s);
		bigEndian.close();
		File ogg = new File(dir, "recording.ogg");
		// The undecodable variant still has a valid .pcm; only the .ogg holds plain text.
		if (!decodable) {
			Files.write(ogg.toPath(), "not an ogg stream".getBytes(StandardCharsets.UTF_8));
			return name;
		}
		File wav = File.createTempFile("speech", ".wav");
		// A 44-byte PCM WAV header is written by hand; RandomAccessFile writes big-endian, so each
		// number is byte-reversed into the little-endian order WAV uses.
		RandomAccessFile out = new RandomAccessFile(wav, "rw");
		out.writeBytes("RIFF");
		// The RIFF size is the 36 header bytes after this field plus 64000 × 2 = 128000 data
		// bytes.
		out.writeInt(Integer.reverseBytes(36 + pcm.length * 2));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		// Format 1 (PCM), 1 channel, 16000 Hz, 32000 bytes a second, 2-byte frames, 16 bits a
		// sample.
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(16000));
		out.writeInt(Integer.reverseBytes(32000));
		out.writeShort(Short.reverseBytes((short) 2));
		out.writeShort(Short.reverseBytes((short) 16));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(pcm.length * 2));
		for (short s : pcm)
			out.writeShort(Short.reverseBytes(s));
		out.close();
		// Needs oggenc on the PATH; a non-zero exit fails the test here rather than later during
		// analysis.
		assertEquals(0, new ProcessBuilder("oggenc", "-Q", "-o", ogg.getPath(), wav.getPath()).inheritIO().start().waitFor());
		return name;
	}

	private ActivityController<FragmentActivity> analyze(String name) {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class,
				new Intent().putExtra("Filename", name)).setup();
		controller.get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new Analyze_Fragment()).commit();
		// Runs the add at once, so the fragment's views can be found as soon as this returns.
		controller.get().getSupportFragmentManager().executePendingTransactions();
		return controller;
	}

	@Test
	public void analysisShowsAndSavesRateAndVoicing() throws Exception {
		String name = session(true);
		ActivityController<FragmentActivity> controller = analyze(name);
		final TextView rate = (TextView) controller.get().findViewById(R.id.syl_min_tv);
		final TextView voicing = (TextView) controller.get().findViewById(R.id.phon_tv);
		// Keeps idling until the rate leaves its initial "0".
		StandIn.idleUntil(() -> !rate.getText().toString().equals("0"));

		assertEquals("240", rate.getText().toString());
		int voiced = Integer.parseInt(voicing.getText().toString());
		// The built audio is 60 % voiced; the range leaves a margin for the detector.
		assertTrue("voicing " + voiced, voiced >= 50 && voiced <= 65);
		// The saved analysis file is read only after pause and must hold the rate, then the
		// voicing.
		controller.pause();
		List<String> saved = Files.readAllLines(new File(context.getFilesDir(),
				"live/" + name + "/" + context.getString(R.string.elive_ana_file)).toPath());
		assertEquals("240", saved.get(0));
		assertEquals(voicing.getText().toString(), saved.get(1));
	}

	@Test
	public void undecodableRecordingShowsProcessingError() throws Exception {
		analyze(session(false));
		StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Processing Error".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Processing Error", String.valueOf(shadowOf(dialog).getTitle()));
	}

	@Test
	public void withoutAccountThePageOpensWithoutAnalysis() throws Exception {
		shadowOf(AccountManager.get(context)).removeAllAccounts();
		ActivityController<FragmentActivity> controller = analyze(session(false));

		// Without an account the rate stays "0" and no error dialog appears, so the analysis never
		// started.
		assertEquals("0", ((TextView) controller.get().findViewById(R.id.syl_min_tv)).getText().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private List<String> stored(String suffix) throws Exception {
		Path bucket = new File(data, "s3/" + Constants.getPictureBucket()).toPath();
		// Created first because Files.walk throws on a missing folder; with suffix "" every stored
		// object is returned.
		Files.createDirectories(bucket);
		try (Stream<Path> files = Files.walk(bucket)) {
			return files.filter(Files::isRegularFile).map(p -> bucket.relativize(p).toString())
					.filter(p -> p.endsWith(suffix)).collect(Collectors.toList());
		}
	}

	@Test
	public void uploadsSessionFilesExceptPcmAndUserInfoOnce() throws Exception {
		String name = session(true);
		String info = "Testland-English-" + name;
		Files.write(new File(context.getFilesDir(), "user-info.txt").toPath(), info.getBytes(StandardCharsets.UTF_8));
		String files = context.getFilesDir().getPath();
		// Old user-info copies are deleted so the count below covers this upload only.
		for (String old : stored("user-info.txt"))
			Files.delete(new File(data, "s3/" + Constants.getPictureBucket() + "/" + old).toPath());

		// Arguments are the session folder, the kind, the session name and the files root; get
		// waits up to 30 s for the upload.
		new S3Uploader(context).execute(files + "/live/" + name, "live", name, files).get(30, TimeUnit.SECONDS);

		List<String> keys = stored("/live/" + name + "/recording.ogg");
		assertEquals(1, keys.size());
		assertTrue(keys.get(0), keys.get(0).matches("Android/MyLynel2/[^/]+/live/" + name + "/recording.ogg"));
		assertTrue(stored("/live/" + name + "/recording.pcm").isEmpty());
		List<String> infos = stored("user-info.txt");
		assertEquals(1, infos.size());
		assertEquals(info, new String(Files.readAllBytes(new File(data, "s3/" + Constants.getPictureBucket() + "/" + infos.get(0)).toPath()), StandardCharsets.UTF_8));

		// Deleting the stored copy and uploading again shows that user-info is not sent a second
		// time, while session files still are.
		Files.delete(new File(data, "s3/" + Constants.getPictureBucket() + "/" + infos.get(0)).toPath());
		new S3Uploader(context).execute(files + "/live/" + name, "live", name, files).get(30, TimeUnit.SECONDS);
		assertTrue(stored("user-info.txt").isEmpty());
		assertFalse(stored("/live/" + name + "/recording.ogg").isEmpty());
	}

	@Test
	public void userInfoIsSentAgainAfterAFailedUpload() throws Exception {
		Files.write(new File(context.getFilesDir(), "user-info.txt").toPath(), "Testland-English".getBytes(StandardCharsets.UTF_8));
		for (String old : stored("user-info.txt"))
			Files.delete(new File(data, "s3/" + Constants.getPictureBucket() + "/" + old).toPath());
		String name = session(false), files = context.getFilesDir().getPath(), server = System.getProperty(Constants.SERVER_PROPERTY);
		// Port 1 on localhost refuses connections, so both uploads fail; the finally block
		// restores the property for later tests.
		System.setProperty(Constants.SERVER_PROPERTY, "http://localhost:1"); // the store cannot be reached
		try {
			new S3Uploader(context).execute(files + "/live/" + name, "live", name, files).get(60, TimeUnit.SECONDS);
			practiceUpload(name);
		} finally {
			System.setProperty(Constants.SERVER_PROPERTY, server);
		}
		// After the failures nothing is stored, and the next successful upload must still carry
		// user-info.
		assertTrue(stored("user-info.txt").isEmpty());
		new S3Uploader(context).execute(files + "/live/" + name, "live", name, files).get(30, TimeUnit.SECONDS);
		// Exactly one user-info key, under this install's user id.
		assertEquals(Arrays.asList("Android/MyLynel2/" + new Livemp3Conversion(context).uniqueUserID() + "/user-info.txt"), stored("user-info.txt"));
	}

	/** Livemp3Conversion as the practice screens run it on a session's take; files come from session(false). */
	private List<String> practiceUpload(String name) throws Exception {
		// For name "S123" the folder is "session123".
		String dir = context.getFilesDir() + "/live/" + name, folder = "session" + name.substring(1);
		new Livemp3Conversion(context).execute(dir + "/recording.pcm", dir + "/recording.mp3", dir, "practice", folder)
				.get(30, TimeUnit.SECONDS);
		// Sorted, so the expected list compares the mp3 key before the ogg key.
		return stored("").stream().filter(k -> k.contains("/practice/" + folder + "/")).sorted().collect(Collectors.toList());
	}

	@Test
	public void practiceUploadSendsTheSessionOnlineAndNothingOffline() throws Exception {
		Files.write(new File(context.getFilesDir(), "user-info.txt").toPath(), "Testland-English".getBytes(StandardCharsets.UTF_8));
		for (String old : stored("user-info.txt"))
			Files.delete(new File(data, "s3/" + Constants.getPictureBucket() + "/" + old).toPath());
		String name = session(false);
		String keys = "Android/MyLynel2/" + new Livemp3Conversion(context).uniqueUserID() + "/practice/session" + name.substring(1) + "/";

		assertEquals(Arrays.asList(keys + "recording.mp3", keys + "recording.ogg"), practiceUpload(name));
		List<String> infos = stored("user-info.txt");
		assertEquals(1, infos.size());

		Files.delete(new File(data, "s3/" + Constants.getPictureBucket() + "/" + infos.get(0)).toPath());
		// With no active network the practice upload sends nothing, not even user-info.
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertTrue(practiceUpload(session(false)).isEmpty());
		assertTrue(stored("user-info.txt").isEmpty());
	}
}
