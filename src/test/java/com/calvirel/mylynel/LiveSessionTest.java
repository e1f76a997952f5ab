/*
 * Tests the live-session screens under Robolectric, using files written to the app's files/live
 * directory with one session_N directory per session. A fake microphone feeds LiveActivity a
 * synthetic tone on its recording thread. The tests therefore poll with waitFor until the samples
 * are consumed or the PCM file grows, while chronometer and media-player time move only when the
 * main looper is idled. session() builds session directories directly, so the list, evaluate and
 * results screens can be tested without recording. Ogg output is checked by running an external
 * oggdec process and comparing the decoded length.
 */
package com.calvirel.mylynel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.achartengine.GraphicalView;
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
import org.robolectric.shadows.ShadowToast;

/** Live sessions: record, questionnaire and Ogg; list and delete; evaluate; results and e-mail. */
@RunWith(RobolectricTestRunner.class)
public class LiveSessionTest {

	/**
	 * Both are set in setUp; live is the directory that holds every session directory.
	 */
	private Context context;
	private File live;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		live = new File(context.getFilesDir(), "live");
		// LiveOggEncoder.execute() encodes on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Every data source reports a 4000 ms duration with no preparation delay, so the evaluate
		// screen's player runs without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
	}

	/** The microphone gives `total` samples: a 150 Hz harmonic tone voiced 150 ms of every 250 ms. */
	private static AtomicInteger microphone(final int total) {
		// Counts the samples delivered so far. It is shared with the test thread, which polls it.
		final AtomicInteger fed = new AtomicInteger();
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				// Never more than requested and never past total, so n becomes 0 once the tone is
				// spent.
				int n = Math.min(size, total - fed.get());
				for (int i = 0; i < n; i++) {
					// s is the absolute sample index, and t is its place in a 4000-sample cycle,
					// which is 250 ms at 16 kHz.
					int s = fed.get() + i, t = s % 4000;
					double w = 2 * Math.PI * 150 * s / 16000.0;
					// The first 2400 samples of each cycle (150 ms) carry a half-sine envelope
					// over the fundamental plus a half-strength second harmonic. The remaining
					// 1600 samples are zero.
					buffer[offset + i] = t < 2400 ? (short) (5000 * Math.sin(Math.PI * t / 2400) * (Math.sin(w) + 0.5 * Math.sin(2 * w))) : 0;
				}
				fed.addAndGet(n);
				if (n == 0) { // a microphone's read blocks until sound comes, or a moment past stop
					// Polls every 5 ms until the recorder leaves the recording state, then waits
					// another 100 ms before returning 0.
					while (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
						LockSupport.parkNanos(5000000L);
					LockSupport.parkNanos(100000000L);
				}
				return n;
			}
		});
		return fed;
	}

	/**
	 * Makes up to 1000 polls 10 ms apart, about ten seconds in all. It sleeps rather than idling
	 * because the awaited work runs off the main looper.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private List<String> lines(String session, int name) throws Exception {
		// The file name inside the session directory comes from a string resource.
		return Files.readAllLines(new File(live, session + "/" + context.getString(name)).toPath());
	}

	/** files/live/<name> with the given questionnaire, counts and analysis lines (null: no file). */
	private File session(String name, String qsnr, String counts, String analysis) throws Exception {
		File dir = new File(live, name);
		dir.mkdirs();
		String[] texts = { qsnr, counts, analysis };
		int[] names = { R.string.live_qsnr_file, R.string.elive_stut_file, R.string.elive_ana_file };
		// A null text leaves that file out, so a test can build a session missing its
		// questionnaire, counts or analysis.
		for (int i = 0; i < 3; i++)
			if (texts[i] != null)
				Files.write(new File(dir, context.getString(names[i])).toPath(), texts[i].getBytes(StandardCharsets.UTF_8));
		// 64000 zero bytes give the directory a recording file. Its duration comes from the
		// media-player shadow set in setUp, not from these bytes.
		Files.write(new File(dir, "recording.ogg").toPath(), new byte[64000]);
		return dir;
	}

	private static Menu menu(android.app.Activity activity, int res) {
		// Inflates the resource into a real Menu, so tests can pass its items to
		// onOptionsItemSelected and read back titles that the activity changes.
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.getMenuInflater().inflate(res, menu);
		return menu;
	}

	@Test
	public void recordingThenQuestionnaireSavesAnswersAndOgg() throws Exception {
		// 48000 samples is three seconds at 16 kHz.
		AtomicInteger fed = microphone(48000);
		ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class).setup();
		LiveActivity activity = controller.get();
		View root = activity.getWindow().getDecorView();
		// Robolectric leaves the window GONE; on a device it is visible, so the chronometer ticks.
		root.dispatchWindowVisibilityChanged(View.VISIBLE);
		root.findViewById(R.id.record_button).performClick();
		waitFor(() -> fed.get() == 48000);
		// The looper clock moves 62 s although only 3 s of sound was fed, so the timer text
		// follows the clock, not the sample count.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));

		assertEquals("Recording 1:01", text(root, R.id.timer_tv));
		int max = Integer.parseInt(text(root, R.id.max_tv));
		assertTrue("max " + max, max >= 90 && max <= 100);
		// 48000 is a whole number of 4000-sample cycles, so the last 1600 samples fed were silent.
		assertEquals("0", text(root, R.id.current_tv));
		assertTrue(((ViewGroup) root.findViewById(R.id.plot)).getChildAt(0) instanceof GraphicalView);

		root.findViewById(R.id.record_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final File pcm = new File(live, "session_1/recording.pcm");
		// 96000 bytes is 48000 samples of two bytes each. The file is written off the main thread,
		// hence the wait.
		waitFor(() -> pcm.length() == 96000);
		controller.pause().stop().restart().resume(); // backgrounded during the questionnaire
		// The questionnaire fragment must still be found by its tag after the activity was
		// backgrounded and brought back.
		Fragment questionnaire = activity.getSupportFragmentManager().findFragmentByTag("MYDETAILS");
		((SeekBar) questionnaire.getView().findViewById(R.id.qsn1_sb)).setProgress(37);
		((SeekBar) questionnaire.getView().findViewById(R.id.qsn3_sb)).setProgress(50);
		questionnaire.getView().findViewById(R.id.send_btn).performClick();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();

		String today = new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
		// Slider values are saved divided by ten: 37 gives 3.7, 50 gives 5.0, and the untouched
		// second slider gives 0.0. The first line is today's date in dd-MMM-yyyy.
		assertEquals(Arrays.asList(today, "3.7", "0.0", "5.0"), lines("session_1", R.string.live_qsnr_file));
		File wav = File.createTempFile("decoded", ".raw");
		assertEquals(0, new ProcessBuilder("oggdec", "-Q", "-R", "-o", wav.getPath(),
				new File(live, "session_1/recording.ogg").getPath()).inheritIO().start().waitFor());
		// The allowed delta of 3200 bytes is 100 ms of 16-bit audio at 16 kHz.
		assertEquals(96000, wav.length(), 3200);
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.GLOBALRECORDINGCOUNTLIVE), 0));
		// A three-second recording already counts as one minute.
		assertEquals(1L, PreferenceManager.getDefaultSharedPreferences(context).getLong(context.getString(R.string.TOTALMINUTES), 0));
	}

	@Test
	public void leavingMidRecordingSavesZeroAnswers() throws Exception {
		// 16000 samples is one second, which is 32000 bytes of decoded audio below.
		AtomicInteger fed = microphone(16000);
		ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class).setup();
		controller.get().findViewById(R.id.record_button).performClick();
		waitFor(() -> fed.get() == 16000);

		controller.pause();

		// Pausing mid-recording skips the form and stores plain "0" answers, not the "0.0" the
		// form writes.
		assertEquals(Arrays.asList("0", "0", "0"), lines("session_1", R.string.live_qsnr_file).subList(1, 4));
		File raw = File.createTempFile("decoded", ".raw");
		assertEquals(0, new ProcessBuilder("oggdec", "-Q", "-R", "-o", raw.getPath(),
				new File(live, "session_1/recording.ogg").getPath()).inheritIO().start().waitFor());
		assertEquals(32000, raw.length(), 3200);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void twentySessionsOfferTheDeleteListWhoseRowsDoNotOpen() throws Exception {
		for (int i = 1; i <= 20; i++)
			session("session_" + i, "01-Jan-2024\n1.0\n1.0\n1.0\n", null, null);
		LiveActivity activity = Robolectric.buildActivity(LiveActivity.class).setup().get();
		// With 20 sessions stored, the record button shows a limit dialog instead of recording.
		activity.findViewById(R.id.record_button).performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Maximum saved session limit reached", String.valueOf(shadowOf(dialog).getTitle()));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The delete list is started through the application, so its intent is taken from the
		// application's queue.
		Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Live_Delete_ListView.class.getName(), list.getComponent().getClassName());
		// The recording count stays at 0 and no session_21 directory appears, so nothing was
		// recorded.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.GLOBALRECORDINGCOUNTLIVE), 0));
		assertFalse(new File(live, "session_21").exists());

		// Built with the intent from the dialog. Rows opened this way start nothing when clicked,
		// unlike the plain launch in the next test.
		Live_Delete_ListView delete = Robolectric.buildActivity(Live_Delete_ListView.class, list).setup().get();
		ListView rows = delete.getListView();
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertNull(shadowOf(delete).getNextStartedActivity());
	}

	@Test
	public void sessionsListNewestFirstOpensEvaluateAndDeletesInEditMode() throws Exception {
		// Modification times are set after session() has written its files, because writing inside
		// a directory updates the directory's own time. Newest first gives 2, 3, 1, while name
		// order would give 1, 2, 3.
		session("session_1", "01-Jan-2024\n1.0\n1.0\n1.0\n", null, null).setLastModified(1000000000000L);
		session("session_2", "03-Jan-2024\n1.0\n1.0\n1.0\n", null, null).setLastModified(3000000000000L);
		File middle = session("session_3", "02-Jan-2024\n1.0\n1.0\n1.0\n", null, null);
		middle.setLastModified(2000000000000L);
		Live_Delete_ListView activity = Robolectric.buildActivity(Live_Delete_ListView.class).setup().get();
		ListView rows = activity.getListView();
		ListAdapter adapter = rows.getAdapter();
		String[] shown = new String[3];
		for (int i = 0; i < 3; i++) {
			View row = adapter.getView(i, null, rows);
			shown[i] = text(row, R.id.label) + " " + text(row, R.id.sublabel);
			// The delete button stays hidden until edit mode is on.
			assertEquals(View.GONE, row.findViewById(R.id.edit_btn).getVisibility());
		}
		assertEquals(Arrays.asList("session_2 03-Jan-2024", "session_3 02-Jan-2024", "session_1 01-Jan-2024"), Arrays.asList(shown));

		rows.performItemClick(adapter.getView(0, null, rows), 0, 0);
		Intent evaluate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Evaluate_Container.class.getName(), evaluate.getComponent().getClassName());
		// The evaluate screen receives the session's directory name in the "Filename" extra.
		assertEquals("session_2", evaluate.getStringExtra("Filename"));

		Menu menu = menu(activity, R.menu.delete_menu);
		// The edit item turns edit mode on and renames itself DONE; selecting it again finishes
		// the activity.
		activity.onOptionsItemSelected(menu.findItem(R.id.action_edit));
		assertEquals("DONE", menu.findItem(R.id.action_edit).getTitle());
		// Fetched again after edit mode is turned on, so the rows come from the adapter in use
		// now.
		adapter = rows.getAdapter();
		View row = adapter.getView(1, null, rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.edit_btn).getVisibility());
		// Row 1 is session_3; its button deletes the directory and drops the row at once.
		row.findViewById(R.id.edit_btn).performClick();
		assertFalse(middle.exists());
		assertEquals(2, adapter.getCount());
		assertEquals(2, live.list().length);

		activity.onOptionsItemSelected(menu.findItem(R.id.action_edit));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void evaluateSavesMarkersOnPauseShowsThemOnReopenAndEditsAnswers() throws Exception {
		session("session_4", "01-Jan-2024\n1.0\n2.0\n3.0\n", null, null);
		Intent intent = new Intent(context, Evaluate_Container.class).putExtra("Filename", "session_4");
		ActivityController<Evaluate_Container> controller = Robolectric.buildActivity(Evaluate_Container.class, intent).setup();
		Evaluate_Container activity = controller.get();
		FrameLayout markers = (FrameLayout) activity.findViewById(R.id.rl1);
		// Counts the children already in the marker layout before any marker is added.
		int plain = markers.getChildCount();

		activity.findViewById(R.id.play_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		activity.findViewById(R.id.play_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// Playback ran for 2000 ms of looper time before the pause. The extra 200 ms left the
		// position unchanged, so the pause stopped it, and the count seek bar holds the position
		// in milliseconds.
		assertEquals(2000, ((SeekBar) activity.findViewById(R.id.count_seekBar)).getProgress());
		// Each plus adds a count and a marker of its kind, and the minus removes one. Kinds 1 and
		// 4 end at one each, and the layout gains two markers.
		activity.findViewById(R.id.btn_plus_1).performClick();
		activity.findViewById(R.id.btn_plus_4).performClick();
		activity.findViewById(R.id.btn_plus_4).performClick();
		activity.findViewById(R.id.btn_minus_4).performClick();
		assertEquals("1", text(markers.getRootView(), R.id.sylrTV));
		assertEquals("1", text(markers.getRootView(), R.id.hesTV));
		assertEquals(plain + 2, markers.getChildCount());
		// Going through pause to destroy writes the count and marker files read below.
		controller.pause().stop().destroy();

		// One line per count, in the order syllable repetition, sound repetition, prolongation and
		// hesitation, as the e-mail test's text confirms.
		assertEquals(Arrays.asList("1", "0", "0", "1"), lines("session_4", R.string.elive_stut_file));
		int half = context.getResources().getDisplayMetrics().widthPixels / 2;
		// Each marker file holds one line per marker. The value is half the screen width plus 1001
		// for the kind-1 marker and plus 4001 for the kind-4 one, and on reopening it is also the
		// marker view's id.
		assertEquals(Arrays.asList(String.valueOf(half + 1001)), lines("session_4", R.string.elive_rm1_file));
		assertEquals(Arrays.asList(String.valueOf(half + 4001)), lines("session_4", R.string.elive_rm4_file));

		activity = Robolectric.buildActivity(Evaluate_Container.class, intent).setup().get();
		assertEquals("1", text(activity.getWindow().getDecorView(), R.id.sylrTV));
		assertEquals("0", text(activity.getWindow().getDecorView(), R.id.sourTV));
		View marker = activity.findViewById(half + 1001);
		// The reopened marker's left margin is half the screen width.
		assertEquals(half, ((FrameLayout.LayoutParams) marker.getLayoutParams()).leftMargin);
		assertTrue(activity.findViewById(half + 4001) != null);

		ListView drawer = (ListView) activity.findViewById(R.id.drawer_right);
		// The item click is sent with a null view, so the drawer's listener uses only the
		// position. Position 2 opens the questionnaire editor, and position 0 leaves it and saves.
		drawer.performItemClick(null, 2, 2);
		// Fragment commits are deferred, so they are executed here to put the editor's views into
		// the activity.
		activity.getSupportFragmentManager().executePendingTransactions();
		SeekBar first = (SeekBar) activity.findViewById(R.id.qsn1_sb);
		// The stored 1.0 shows as progress 10. Setting 42 saves back 4.2, and the other answers
		// are untouched.
		assertEquals(10, first.getProgress());
		first.setProgress(42);
		drawer.performItemClick(null, 0, 0);
		activity.getSupportFragmentManager().executePendingTransactions();
		assertEquals(Arrays.asList("01-Jan-2024", "4.2", "2.0", "3.0"), lines("session_4", R.string.live_qsnr_file));
	}

	@Test
	public void countMarkAtHighDensityDrawsMarkersAtTheirHeightAndDeletesTheRightOne() throws Exception {
		// At xxxhdpi a dimension converts to many pixels, so the marker height must equal
		// marker_ht converted at this density.
		RuntimeEnvironment.setQualifiers("xxxhdpi");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2870, 0));
		session("session_7", "01-Jan-2024\n1.0\n1.0\n1.0\n", null, null);
		Evaluate_Container activity = Robolectric.buildActivity(Evaluate_Container.class,
				new Intent(context, Evaluate_Container.class).putExtra("Filename", "session_7")).setup().get();
		FrameLayout markers = (FrameLayout) activity.findViewById(R.id.rl1);
		activity.findViewById(R.id.btn_plus_2).performClick();
		// The newest marker is the layout's last child.
		View orange = markers.getChildAt(markers.getChildCount() - 1);
		assertEquals((int) context.getResources().getDimension(R.dimen.marker_ht), orange.getLayoutParams().height);

		activity.findViewById(R.id.play_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		activity.findViewById(R.id.play_button).performClick();
		activity.findViewById(R.id.btn_plus_1).performClick();
		View blue = markers.getChildAt(markers.getChildCount() - 1);
		// The kind-1 marker lies 1000 pixels to the right of the kind-2 one.
		assertEquals(((FrameLayout.LayoutParams) orange.getLayoutParams()).leftMargin + 1000, ((FrameLayout.LayoutParams) blue.getLayoutParams()).leftMargin);
		// Minus for kind 1 removes the kind-1 marker and leaves the kind-2 marker in place.
		activity.findViewById(R.id.btn_minus_1).performClick();
		assertEquals(markers, orange.getParent());
		assertNull(blue.getParent());
	}

	@Test
	public void resultsPageAndEmailReportTheShownSession() throws Exception {
		session("session_5", "05-Mar-2024\n3.5\n2.0\n4.0\n", "2\n1\n0\n3", "240\n57");
		session("session_6", "06-Mar-2024\n1.0\n1.0\n1.0\n", null, null);
		Results_Live activity = Robolectric.buildActivity(Results_Live.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The pager's page order is not assumed; the page showing session_5 is picked by its
		// title.
		int page = "session_5".equals(pager.getAdapter().getPageTitle(0).toString()) ? 0 : 1;
		pager.setCurrentItem(page, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getAdapter().getCount());
		// FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
		// id>:<position>.
		View shown = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
		assertEquals("Date: 05-Mar-2024", text(shown, R.id.live_date_tv));
		assertEquals("Speaking rate: 240\nPercentage Voicing: 57", text(shown, R.id.live_analysis_tv));

		shadowOf(activity).clickMenuItem(R.id.action_email);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The body lists the session name, the date, each question's resource text with its
		// answer, the four counts in file order and then the analysis lines.
		assertEquals("Session Number: session_5\nDate: 05-Mar-2024\nQ1. " + context.getString(R.string.quest1) + ": 3.5\nQ2. "
				+ context.getString(R.string.quest2) + ": 2.0\nQ3. " + context.getString(R.string.quest3) + ": 4.0\nCount:\n"
				+ "Syllable-Repetition: 2\nSound-Repetition: 1\nProlongation: 0\nHesitation/Block: 3\n"
				+ "Speaking rate: 240\nPercentage Voicing: 57", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void emailWithNoSessionOrNoQuestionnaireSendsNothing() throws Exception {
		Results_Live activity = Robolectric.buildActivity(Results_Live.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.action_email);
		// With no session stored there is nothing to mail.
		assertNull(shadowOf(activity).getNextStartedActivity());

		session("session_7", null, "2\n1\n0\n3", null);
		activity = Robolectric.buildActivity(Results_Live.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.action_email);
		// A session whose questionnaire file is missing sends nothing and shows a toast instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("The questionnaire of this session could not be read", ShadowToast.getTextOfLatestToast());
	}
}
