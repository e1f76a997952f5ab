/*
 * Robolectric tests of the practice flow, from the technique list through the pack and drill lists
 * to TherapyContainer, and of the gentle onsets, speaking rate, continuous phonation and
 * stretching screens. setUp sends every AsyncTask to a cached thread pool and counts unfinished
 * ones in running, so a test can wait for background plotting, scoring and saving by waiting for
 * the count to reach 0. take feeds a synthetic signal from bursts into ShadowAudioRecord and
 * presses record twice around the point where the signal runs out. The tests then read the score
 * views, the session folder's pcm, mp3 and score.txt, and the preferences.
 */
package com.calvirel.mylynel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calvirel.mylynel.classes.GentlePlotAsyncGraph;
import com.calvirel.mylynel.classes.NsMenuItemModel;
import com.calvirel.mylynel.classes.Packs_MenuItemModel;
import com.calvirel.mylynel.classes.PlayingClass2;
import com.calvirel.mylynel.classes.PlotGraphAsync;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Techniques, packs, drills and the three practice screens, on takes fed to the microphone. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

	/**
	 * Sample rate of the synthetic takes. One second is 16000 shorts, so a 1.5 s take is 24000
	 * samples, or 48000 bytes of pcm.
	 */
	private static final int RATE = 16000;
	private final Application app = RuntimeEnvironment.getApplication();
	private final ExecutorService pool = Executors.newCachedThreadPool();
	/** AsyncTasks started and not yet finished. */
	private final AtomicInteger running = new AtomicInteger();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Set on the recording thread when the source runs dry and read by the test thread's wait
	 * condition, hence volatile.
	 */
	private volatile boolean drained;

	@Before
	public void setUp() {
		// The count rises before the task is handed to the pool and falls in finally. A task that
		// throws still lowers it, so the waits on running reaching 0 can finish.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			pool.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// offline: the mp3 upload stays on this machine
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	/** n syllable-like bursts (150 ms unless given) of a 150 Hz voiced tone, evenly spaced over the seconds. */
	private static short[] bursts(int n, double seconds) {
		return bursts(n, seconds, 0.15);
	}

	private static short[] bursts(int n, double seconds, double burst) {
		// Example: bursts(4, 5) gives 80000 samples and 2400-sample bursts centred at 0.625,
		// 1.875, 3.125 and 4.375 s. The first starts at 10000 - 1200 = 8800. The bursts must fit
		// inside the array: bursts(1, 3, 2.8) runs from 1600 to 46400 of 48000.
		short[] s = new short[(int) (seconds * RATE)];
		int len = (int) (burst * RATE);
		for (int j = 0; j < n; j++)
			for (int i = 0, start = (int) ((j + 0.5) * seconds / n * RATE) - len / 2; i < len; i++) {
				// Eight harmonics of 150 Hz, weighted 1/h, under a half-sine window that fades
				// each burst in and out. The sum is at most 1 + 1/2 + ... + 1/8 ≈ 2.72, so a
				// sample stays below about 16300 and fits in a short.
				double w = 2 * Math.PI * 150 * i / RATE, v = 0;
				for (int h = 1; h <= 8; h++)
					v += Math.sin(h * w) / h;
				s[start + i] = (short) (6000 * v * Math.sin(Math.PI * i / len));
			}
		return s;
	}

	/** Records one take of the signal with the screen's record button; then taps the given views at once. */
	private void take(View recordButton, short[] signal, View... then) throws Exception {
		// Reset for each take; otherwise the wait below would end at once on the previous take's
		// flag.
		drained = false;
		// Hands out the signal in the sizes the recorder asks for. Once the signal is used up it
		// flags drained and returns 0 after a 2 ms sleep, so the reading loop does not spin.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int pos;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				int n = Math.min(size, signal.length - pos);
				if (n <= 0) {
					drained = true;
					try {
						Thread.sleep(2);
					} catch (InterruptedException e) {
					}
					return 0;
				}
				System.arraycopy(signal, pos, data, offset, n);
				pos += n;
				return n;
			}
		});
		// The first press starts recording and the second stops it, only after the whole signal
		// has been read. The extra views are clicked before waiting for tasks, so they act while
		// scoring is still running.
		recordButton.performClick();
		StandIn.idleUntil(() -> drained);
		recordButton.performClick();
		for (View v : then)
			v.performClick();
		StandIn.idleUntil(() -> running.get() == 0);
	}

	/**
	 * session_number is always "1"; the pack name is used both as the pack ID and as the pack
	 * name.
	 */
	private Intent drill(String technique, String pack, String drill, String session) {
		return new Intent(app, TherapyContainer.class).putExtra("selected_tech", technique)
				.putExtra("selected_techID", pack).putExtra("selected_packName", pack)
				.putExtra("selected_drill", drill).putExtra("session_path", session).putExtra("session_number", "1");
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The asset is split on newlines and then on ';', and the pieces are flattened. An index
	 * therefore counts entries across all lines; for example, index 10 is the first entry of the
	 * Sentences drill.
	 */
	private List<String> packEntries(String pack) throws IOException {
		List<String> entries = new ArrayList<String>();
		for (String line : IOUtils.toString(app.getAssets().open(pack + ".txt"), StandardCharsets.UTF_8).split("\n"))
			entries.addAll(Arrays.asList(line.split(";")));
		return entries;
	}

	private String text(TherapyContainer activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Populates before returning so that getChildAt on the list returns row views.
	 */
	private static ListView list(android.app.ListActivity activity) {
		shadowOf(activity.getListView()).populateItems();
		return activity.getListView();
	}

	@Test
	public void catalogueOpensAFreeDrillSession() throws Exception {
		// With the global practice count at 4, the new session is written to practice/session_5,
		// as the score.txt check below shows.
		prefs.edit().putInt("GLOBALRECORDINGCOUNTPRACTICE", 4).commit();
		Techniques_Listview techniques = Robolectric.buildActivity(Techniques_Listview.class).setup().get();
		// Technique row 4 opens Syllable timing. Its pack list has a header, the free pack, a
		// "Paid" header and paid rows, and the paid row at 4 shows a visible buy button.
		assertEquals(5, list(techniques).getCount());
		shadowOf(techniques.getListView()).performItemClick(4);

		Packs_Listview packs = Robolectric.buildActivity(Packs_Listview.class, shadowOf(techniques).getNextStartedActivity()).setup().get();
		ListView rows = list(packs);
		assertEquals("Syllable timing Practice Drills", ((Packs_MenuItemModel) rows.getItemAtPosition(0)).title);
		assertEquals("SyllableFree", ((Packs_MenuItemModel) rows.getItemAtPosition(1)).title);
		assertEquals("Paid", ((Packs_MenuItemModel) rows.getItemAtPosition(2)).title);
		assertEquals(5, rows.getCount());
		assertEquals("Home", ((TextView) rows.getChildAt(4).findViewById(R.id.menurow_title)).getText().toString());
		assertEquals("Thirty more entries for daily practice", ((TextView) rows.getChildAt(4).findViewById(R.id.menurow_subtitle)).getText().toString());
		assertEquals(View.VISIBLE, rows.getChildAt(4).findViewById(R.id.post_btn).getVisibility());
		shadowOf(rows).performItemClick(1);

		Drill_ListView drills = Robolectric.buildActivity(Drill_ListView.class, shadowOf(packs).getNextStartedActivity()).setup().get();
		rows = list(drills);
		assertEquals(3, rows.getCount());
		assertEquals("Sentences", ((TextView) rows.getChildAt(1).findViewById(R.id.menurow_title)).getText().toString());
		// Clicking drill row 1 (Sentences) creates the session's score.txt with its header lines
		// before the practice screen is even built.
		shadowOf(rows).performItemClick(1);

		File session = new File(app.getFilesDir(), "practice/session_5");
		assertTrue(read(new File(session, "score.txt")).endsWith("SessionNumber 5\nSyllable timing\nSentences\nSyllableFree;SyllableFree"));
		ActivityController<TherapyContainer> therapy = Robolectric.buildActivity(TherapyContainer.class, shadowOf(drills).getNextStartedActivity()).setup();
		ListView drawer = (ListView) therapy.get().findViewById(R.id.drawer_right);
		// 13 drawer rows: the first three are fixed entries such as Settings at 1, followed by the
		// drill's ten items. The word shown is pack entry 10, where Sentences begins.
		assertEquals(13, drawer.getCount());
		assertEquals("Settings", ((NsMenuItemModel) drawer.getItemAtPosition(1)).title);
		Fragment shown = therapy.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(shown instanceof StutteringFragment);
		assertEquals(packEntries("SyllableFree").get(10), text(therapy.get(), R.id.wordTV));

		// Robolectric keeps the window hidden, so the chronometer's tick is delivered here
		Chronometer chrono = (Chronometer) therapy.get().findViewById(R.id.chrono);
		// 125 s on the clock gives 2 whole minutes in TOTALMINUTES at pause. After restart the
		// chronometer runs again, and 60 s more brings the total to 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
		chrono.getOnChronometerTickListener().onChronometerTick(chrono);
		therapy.pause().stop();
		assertEquals(2, prefs.getLong("TOTALMINUTES", 0));
		// back on the screen, the time after the return is counted
		therapy.restart().resume();
		assertTrue(ReflectionHelpers.<Boolean>getField(chrono, "mStarted"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		chrono.getOnChronometerTickListener().onChronometerTick(chrono);
		therapy.pause().stop();
		assertEquals(3, prefs.getLong("TOTALMINUTES", 0));
	}

	/**
	 * Reads the rating bar of each of the three drill rows.
	 */
	private float[] stars(Drill_ListView drills) {
		ListView rows = list(drills);
		float[] stars = new float[3];
		for (int i = 0; i < 3; i++)
			stars[i] = ((RatingBar) rows.getChildAt(i).findViewById(R.id.drill_stars)).getRating();
		return stars;
	}

	/**
	 * Saves ten "1"/"0" flags as a JSON list under "StretchingFree" + drill name, the same form
	 * the stretching screen writes for StretchingFreeWords.
	 */
	private void attempts(String drill, int attempted) {
		List<String> flags = new ArrayList<String>();
		for (int i = 0; i < 10; i++)
			flags.add(i < attempted ? "1" : "0");
		prefs.edit().putString("StretchingFree" + drill, new Gson().toJson(flags)).commit();
	}

	@Test
	public void starsAndMessageFollowTheSavedAttempts() {
		// Mapping shown: 3 attempted gives 1 star, 4 gives 2, and 7 or 10 give 3; an unsaved drill
		// has 0. The message stays empty while a drill has no stars, shows almost_msg at 1, 2, 3
		// and master_msg when all three have 3 stars.
		attempts("Words", 3);
		attempts("Sentences", 4);
		ActivityController<Drill_ListView> controller = Robolectric.buildActivity(Drill_ListView.class, new Intent()
				.putExtra("selected_tech", "Stretching").putExtra("selected_packName", "StretchingFree")
				.putExtra("selected_techID", "StretchingFree")).setup();
		TextView message = (TextView) controller.get().findViewById(R.id.stars_msg_tv);
		assertTrue(Arrays.equals(new float[] {1, 2, 0}, stars(controller.get())));
		assertEquals("", message.getText().toString());

		attempts("Open speech", 7);
		controller.pause().resume();
		assertTrue(Arrays.equals(new float[] {1, 2, 3}, stars(controller.get())));
		assertEquals(app.getString(R.string.almost_msg), message.getText().toString());

		attempts("Words", 10);
		attempts("Sentences", 7);
		controller.pause().resume();
		assertTrue(Arrays.equals(new float[] {3, 3, 3}, stars(controller.get())));
		assertEquals(app.getString(R.string.master_msg), message.getText().toString());
	}

	@Test
	public void twentySavedSessionsOfferTheDeleteScreen() {
		// With 20 session folders already present, tapping a drill shows the limit dialog instead
		// of adding a 21st folder.
		for (int i = 1; i <= 20; i++)
			new File(app.getFilesDir(), "practice/session_" + i).mkdirs();
		Drill_ListView drills = Robolectric.buildActivity(Drill_ListView.class, new Intent()
				.putExtra("selected_tech", "Gentle-onsets").putExtra("selected_packName", "GentleFree")
				.putExtra("selected_techID", "GentleFree")).setup().get();
		shadowOf(list(drills)).performItemClick(0);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Maximum saved session limit reached", shadowOf(dialog).getTitle().toString());
		assertEquals(20, new File(app.getFilesDir(), "practice").list().length);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Therapy_delete_listview.class.getName(), shadowOf(drills).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachDrillTakesItsTenEntriesOfThePack() throws Exception {
		String[][] cases = {{"Continuous phonation", "ContinuousFree", "Words"}, {"Continuous phonation", "ContinuousFree", "Sentences"},
				{"Continuous phonation", "ContinuousFree", "Open speech"}, {"Gentle-onsets", "GentleFree", "Stop plosives"}};
		// Entry offsets in the pack's flattened list: Words 0, Sentences 10, Open speech 20, and
		// Stop plosives in GentleFree 10. Each drill shows the ten entries from its offset.
		int[] starts = {0, 10, 20, 10};
		for (int c = 0; c < cases.length; c++) {
			TherapyContainer activity = Robolectric.buildActivity(TherapyContainer.class,
					drill(cases[c][0], cases[c][1], cases[c][2], app.getFilesDir().getPath())).setup().get();
			ListView drawer = (ListView) activity.findViewById(R.id.drawer_right);
			List<String> items = new ArrayList<String>();
			for (int i = 3; i < drawer.getCount(); i++)
				items.add(((NsMenuItemModel) drawer.getItemAtPosition(i)).title);
			assertEquals(cases[c][2], packEntries(cases[c][1]).subList(starts[c], starts[c] + 10), items);
		}
	}

	@Test
	public void gentleOnsetsRecordsScoresAndSaves() throws Exception {
		File session = new File(app.getFilesDir(), "practice/session_1");
		session.mkdirs();
		ActivityController<TherapyContainer> controller = Robolectric.buildActivity(TherapyContainer.class,
				drill("Gentle-onsets", "GentleFree", "Continuants", session.getPath())).setup();
		TherapyContainer activity = controller.get();
		// Building the screen starts plot tasks; the template label and graph are checked only
		// after they finish.
		StandIn.idleUntil(() -> running.get() == 0);
		assertEquals("Selected Template: Default", text(activity, R.id.ref_tv));
		assertTrue(((ViewGroup) activity.findViewById(R.id.graph_1)).getChildAt(0) instanceof GraphicalView);

		take(activity.findViewById(R.id.record_button), bursts(1, 1.5));

		// 1.5 s at 16000 Hz is 24000 samples, each written as 2 bytes.
		assertEquals(2 * 24000, new File(session, "0.pcm").length());
		assertTrue(new File(session, "0.mp3").length() > 0);
		int score = Integer.parseInt(text(activity, R.id.score_tv));
		assertTrue("score " + score, score > 0);
		activity.findViewById(R.id.result_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With one take, the aggregate equals that take's score.
		assertEquals("Aggregated Score: " + score, text(activity, R.id.aggre_tv));
		assertEquals("Items Attempted: 1", text(activity, R.id.totalItems_tv));

		controller.pause();
		String saved = read(new File(session, "score.txt"));
		// Pausing writes score.txt, with the aggregate as a float; a score of 57 would be written
		// "57.0". wordlist.txt holds only the first item's entry.
		assertTrue(saved, saved.endsWith("Gentle-onsets\nContinuants\nGentleFree;GentleFree\nAggregateScore " + (float) score));
		assertEquals(packEntries("GentleFree").get(0), read(new File(session, "wordlist.txt")));
	}

	@Test
	public void gentleOnsetsKeepsTheWordIndexButtonsAndAverageInRange() throws Exception {
		File session = new File(app.getFilesDir(), "practice/session_1");
		// A directory at 1.pcm means the second item's take cannot be opened as a file.
		new File(session, "1.pcm").mkdirs(); // the second word's take cannot be written
		ActivityController<TherapyContainer> controller = Robolectric.buildActivity(TherapyContainer.class,
				drill("Gentle-onsets", "GentleFree", "Continuants", session.getPath())).setup();
		TherapyContainer activity = controller.get();
		StandIn.idleUntil(() -> running.get() == 0);
		// Pausing before any take still writes score.txt, with an aggregate of 0.0.
		controller.pause().resume();
		assertTrue(read(new File(session, "score.txt")).endsWith("AggregateScore 0.0"));

		View record = activity.findViewById(R.id.record_button), next = activity.findViewById(R.id.nextButton);
		// Previous on item 1 keeps the index at 1, never below it.
		activity.findViewById(R.id.previousButton).performClick();
		assertEquals("1", text(activity, R.id.itemNumber_tv));
		take(record, bursts(1, 1.5));
		int first = score(activity);
		// the next take cannot be written and runs until the recorder's five-minute notification
		Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		AudioRecord recorder = ReflectionHelpers.getField(screen, "mRecorder");
		next.performClick();
		record.performClick();
		// Calling the recorder's periodic listener directly ends the take the same way the
		// five-minute notification would.
		ReflectionHelpers.<AudioRecord.OnRecordPositionUpdateListener>getField(recorder, "mPositionListener").onPeriodicNotification(recorder);
		StandIn.idleUntil(() -> running.get() == 0);
		// After the failed take, navigation, play and results are enabled again. The results count
		// only the first take and its score.
		for (int id : new int[] {R.id.nextButton, R.id.previousButton, R.id.play_button, R.id.result_button})
			assertTrue(activity.findViewById(id).isEnabled());
		activity.findViewById(R.id.result_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Items Attempted: 1", text(activity, R.id.totalItems_tv));
		assertEquals("Aggregated Score: " + first, text(activity, R.id.aggre_tv));
		controller.pause().stop().destroy();
		// Destroying the screen releases its recorder, leaving it uninitialized.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.getState());
	}

	/** The y values (envelope in percent) of a plot's first series. */
	private static double[] ys(XYMultipleSeriesDataset plot) {
		return Arrays.stream(plot.getSeriesAt(0).getPoints()).mapToDouble(p -> p[1]).toArray();
	}

	@Test
	public void gentleOnsetsUsesTheRecordedTemplateWhenSettingsSayYou() throws Exception {
		new File(app.getFilesDir(), "help").mkdirs();
		// The first line names the template to use; YOU selects the recorded one.
		Files.write(new File(app.getFilesDir(), "help/settings.txt").toPath(), "YOU\n100\n40".getBytes(StandardCharsets.UTF_8));
		String word = packEntries("GentleFree").get(0);
		// a take as the Recordings screen writes it, then its plot task saves the template help_1/YOU_<word>.txt
		File pcm = new File(app.getFilesDir(), "Recordings/YOU_" + word + ".pcm").getAbsoluteFile();
		pcm.getParentFile().mkdirs();
		// DataOutputStream writes each short big-endian, two bytes per sample.
		DataOutputStream take = new DataOutputStream(new FileOutputStream(pcm));
		for (short s : bursts(1, 1.5))
			take.writeShort(s);
		take.close();
		// the listener's callRecordedGraphPlotting() does nothing
		new PlotGraphAsync(Robolectric.buildActivity(Activity.class).get(), new GentleOnsetsFragment(), false)
				.execute("YOU_" + word, "YOU").get(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();

		ActivityController<TherapyContainer> controller = Robolectric.buildActivity(TherapyContainer.class,
				drill("Gentle-onsets", "GentleFree", "Continuants", app.getFilesDir().getPath())).setup();
		TherapyContainer activity = controller.get();
		StandIn.idleUntil(() -> running.get() == 0);
		assertEquals("Selected Template: YOU", text(activity, R.id.ref_tv));
		// The practice screen's template curve must equal, value for value, the curve plotted from
		// the recording.
		assertArrayEquals(ys(PlotGraphAsync.dataset1), ys(GentlePlotAsyncGraph.dataset1), 0);
		activity.findViewById(R.id.ref_player_btn).performClick();
		// The reference button plays the recorded pcm, not a pack asset.
		assertEquals(pcm.getPath(), ReflectionHelpers.getStaticField(PlayingClass2.class, "pathToWavFile"));
		// leaving the screen stops the template and frees its track
		AudioTrack track = ReflectionHelpers.getStaticField(PlayingClass2.class, "player");
		controller.pause();
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
	}

	@Test
	public void templateWavPlayersReportTheirOwnStart() throws Exception {
		// Every media source is reported as 1000 ms long, so ShadowMediaPlayer accepts it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		File wav = new File(app.getFilesDir(), "ref.wav");
		// playWavFromDir returns false while the file is missing, true once a 44-byte file exists
		// and false again after it is deleted. The assets version plays the pack's first entry.
		assertFalse(new PlayingClass2(wav.getPath()).playWavFromDir());
		Files.write(wav.toPath(), new byte[44]);
		assertTrue(new PlayingClass2(wav.getPath()).playWavFromDir());
		wav.delete();
		assertFalse(new PlayingClass2(wav.getPath()).playWavFromDir());
		assertTrue(new PlayingClass2(packEntries("GentleFree").get(0) + ".wav", app.getAssets()).playWavFromAssets());
	}

	private int score(TherapyContainer activity) {
		return Integer.parseInt(text(activity, R.id.score_tv));
	}

	@Test
	public void speakingRateScoresTakesAgainstTheThreshold() throws Exception {
		File session = new File(app.getFilesDir(), "practice/session_1");
		session.mkdirs();
		ActivityController<TherapyContainer> controller = Robolectric.buildActivity(TherapyContainer.class,
				drill("Speaking rate", "SpeakingFree", "Words", session.getPath())).setup();
		TherapyContainer activity = controller.get();
		// 100 is the speaking rate threshold shown when no settings file has been written.
		assertEquals("100", text(activity, R.id.thres_tv));

		// 4 bursts in 5 s, versus 15 in 5 s (3 per second, 180 per minute). The fast take's score
		// must be 180 ± 10, so the slow one would be near 48.
		take(activity.findViewById(R.id.record_button), bursts(4, 5));
		int slow = score(activity);
		assertEquals("Keep trying...Almost there", text(activity, R.id.feeback_tv));
		activity.findViewById(R.id.nextButton).performClick();
		take(activity.findViewById(R.id.record_button), bursts(15, 5));
		int fast = score(activity);
		assertEquals("Great Job!!!!", text(activity, R.id.feeback_tv));
		assertEquals(180, fast, 10);
		assertTrue(slow + " < " + fast, slow < fast);
		assertTrue(new File(session, "1.mp3").length() > 0);

		activity.findViewById(R.id.result_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The aggregate is the integer mean of the two scores, and score.txt lists all ten item
		// scores with 0 for the untried ones.
		assertEquals("Aggregated Score: " + (slow + fast) / 2, text(activity, R.id.aggre_tv));
		assertEquals("Items Attempted: 2", text(activity, R.id.totalItems_tv));
		controller.pause();
		assertTrue(read(new File(session, "score.txt")).endsWith("\nSpeaking rate\nWords\nSpeakingFree;SpeakingFree\nIndividualScore "
				+ slow + ";" + fast + ";0;0;0;0;0;0;0;0"));
	}

	@Test
	public void moreVoicedPhonationScoresHigherThanTheSettingsThreshold() throws Exception {
		new File(app.getFilesDir(), "help").mkdirs();
		// With these settings, continuous phonation shows a threshold of 40.
		Files.write(new File(app.getFilesDir(), "help/settings.txt").toPath(), "Default\n100\n40".getBytes(StandardCharsets.UTF_8));
		File session = new File(app.getFilesDir(), "practice/session_2");
		session.mkdirs();
		TherapyContainer activity = Robolectric.buildActivity(TherapyContainer.class,
				drill("Continuous phonation", "ContinuousFree", "Sentences", session.getPath())).setup().get();
		assertEquals("40", text(activity, R.id.thres_tv));

		// Four 0.15 s bursts voice 0.6 s of 3 s (20%), and one 2.8 s burst about 93%. The
		// assertions only require the two scores to fall on either side of 40.
		take(activity.findViewById(R.id.record_button), bursts(4, 3));
		int choppy = score(activity);
		assertEquals("Keep trying...Almost there", text(activity, R.id.feeback_tv));
		take(activity.findViewById(R.id.record_button), bursts(1, 3, 2.8));
		int smooth = score(activity);
		assertEquals("Great Job!!!!", text(activity, R.id.feeback_tv));
		assertTrue(choppy + " < 40 < " + smooth, choppy < 40 && smooth > 40);
	}

	@Test
	public void stretchingTakesAreRatedYesOrNoPerItem() throws Exception {
		File session = new File(app.getFilesDir(), "practice/session_3");
		session.mkdirs();
		ActivityController<TherapyContainer> controller = Robolectric.buildActivity(TherapyContainer.class,
				drill("Stretching", "StretchingFree", "Words", session.getPath())).setup();
		TherapyContainer activity = controller.get();
		// Item 1 gets a yes and then a no, and item 2 a yes, so the totals are YES 2 and NO 1
		// while score.txt keeps the flags per item.
		String[] answers = {"yes_btn", "no_btn", "yes_btn"};
		for (int i = 0; i < answers.length; i++) {
			if (i == 2)
				activity.findViewById(R.id.nextButton).performClick();
			take(activity.findViewById(R.id.record_button), bursts(3, 2));
			activity.findViewById(app.getResources().getIdentifier(answers[i], "id", app.getPackageName())).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// 2 s at 16000 Hz is 32000 samples, or 64000 bytes, in item 2's 1.pcm.
		assertEquals(2 * 32000, new File(session, "1.pcm").length());
		assertTrue(new File(session, "1.mp3").length() > 0);

		activity.findViewById(R.id.result_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Total YES: 2", text(activity, R.id.aggre_tv));
		assertEquals("Total NO: 1", text(activity, R.id.totalItems_tv));
		controller.pause();
		assertTrue(read(new File(session, "score.txt")).endsWith("\nStretching\nWords\nStretchingFree;StretchingFree\n"
				+ "YES 1;1;0;0;0;0;0;0;0;0\nNO 1;0;0;0;0;0;0;0;0;0"));
		// Items 1 and 2 are flagged as attempted, in the same JSON form the attempts helper
		// writes.
		assertEquals("[\"1\",\"1\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"]", prefs.getString("StretchingFreeWords", null));
	}

	/** Play on an item without a take, a take and its playback on the first item, then the screen's end. */
	private Fragment playAndNavigate(ActivityController<TherapyContainer> controller, Runnable rate) throws Exception {
		// Media is 1000 ms long, so idling 1100 ms runs playback to its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		TherapyContainer activity = controller.get();
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		View play = activity.findViewById(R.id.play_button), previous = activity.findViewById(R.id.previousButton);
		play.performClick();
		// Play before any take starts nothing.
		assertFalse("nothing to play", ReflectionHelpers.getField(shown, "isPlaying"));
		take(activity.findViewById(R.id.record_button), bursts(3, 2));
		rate.run();
		assertFalse("after the take", previous.isEnabled());
		play.performClick();
		assertTrue(ReflectionHelpers.getField(shown, "isPlaying"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// The screen is still on item 1, so previous stays disabled both after the take and after
		// playback.
		assertFalse("after playback", previous.isEnabled());
		return shown;
	}

	@Test
	public void stretchingStaysOnItsItemsAndReleasesThePlayer() throws Exception {
		File session = new File(app.getFilesDir(), "practice/session_3");
		session.mkdirs();
		ActivityController<TherapyContainer> controller = Robolectric.buildActivity(TherapyContainer.class,
				drill("Stretching", "StretchingFree", "Words", session.getPath())).setup();
		Fragment shown = playAndNavigate(controller, () -> {
			controller.get().findViewById(R.id.yes_btn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		});
		MediaPlayer player = ReflectionHelpers.getField(shown, "mediaPlayer");
		// Destroying the screen releases its MediaPlayer, which reaches END.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void speakingRateScoresTheTakenItemAndReleasesPlayerAndMicrophone() throws Exception {
		File session = new File(app.getFilesDir(), "practice/session_1");
		session.mkdirs();
		ActivityController<TherapyContainer> controller = Robolectric.buildActivity(TherapyContainer.class,
				drill("Speaking rate", "SpeakingFree", "Words", session.getPath())).setup();
		TherapyContainer activity = controller.get();
		Fragment shown = playAndNavigate(controller, () -> {});
		// the next item is shown before the take's score arrives
		take(activity.findViewById(R.id.record_button), bursts(15, 5), activity.findViewById(R.id.nextButton));
		assertEquals("2", text(activity, R.id.itemNumber_tv));
		int score = score(activity);
		MediaPlayer player = ReflectionHelpers.getField(shown, "mediaPlayer");
		AudioRecord microphone = ReflectionHelpers.getField(shown, "mRecorder");
		controller.pause().stop().destroy();
		assertTrue(read(new File(session, "score.txt")).endsWith("IndividualScore " + score + ";0;0;0;0;0;0;0;0;0"));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// Destroying the screen also releases the microphone, leaving it uninitialized.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, microphone.getState());
	}
}
