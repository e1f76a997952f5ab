/*
 * Exercises the therapy results pager, its delete list, the Settings fragment and the
 * gentle-onsets recording screen through their own views and menus. Sessions are plain folders
 * under files/practice holding a score.txt in the format the practice screens write, built by
 * session and read back by Results_Therapy and Therapy_delete_listview. The recording tests
 * capture AsyncTask work in a list so it runs only when runTasks drains it, and script what
 * AudioRecord reads. host, page and text are the shared helpers that attach a fragment, move the
 * pager and read a label.
 */
package com.calvirel.mylynel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvirel.mylynel.classes.Envelope;
import com.calvirel.mylynel.classes.FileOperationClass;
import com.calvirel.mylynel.classes.popup_MenuItemModel;
import com.calvirel.mylynel.classes.popup_Stuttering_MenuItemModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Therapy results and their delete list, Settings and the Recordings screen, from their screens. */
@RunWith(RobolectricTestRunner.class)
public class TherapyResultsSettingsTest {

	/**
	 * Files written through this context land in the same files directory the screens under test
	 * read.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The lines passed to session start right after "SessionNumber ", so "1\nSpeaking rate…" makes
	 * the line "SessionNumber 1" followed by technique, drill, pack and scores.
	 */
	private static final String HEAD = "Date 01-Mar-2024\nSessionNumber ";

	/** files/practice/<name>/score.txt as the practice screens' onPause writes it. */
	private File session(String name, String lines) {
		// mkdirs creates practice/ as well on the first call.
		File dir = new File(context.getFilesDir(), "practice/" + name);
		dir.mkdirs();
		FileOperationClass.writeFile(new File(dir, "score.txt"), HEAD + lines);
		return dir;
	}

	/** Writes a speaking-rate, a gentle-onsets and a stretching session; returns their pager order. */
	private List<String> threeSessions() {
		// Ten IndividualScore values, one per word of the pack; the tenth, 200, is the score shown
		// on the last row.
		session("session_1", "1\nSpeaking rate\nWords\nSpeakingFree;SpeakingFree\nIndividualScore 110;120;130;140;150;160;170;180;190;200");
		// Gentle onsets keep one AggregateScore and a separate wordlist.txt next to score.txt.
		File gentle = session("session_2", "2\nGentle-onsets\nContinuants\nGentleFree;GentleFree\nAggregateScore 77.5");
		FileOperationClass.writeFile(new File(gentle, "wordlist.txt"), "man,no");
		// Stretching keeps a YES and a NO count per word, matched by index: word 0 has 2 and 5,
		// word 9 has 1 and 3.
		session("session_3", "3\nStretching\nSentences\nStretchingFree;StretchingFree\nYES 2;0;0;0;0;0;0;0;0;1\nNO 5;1;0;0;0;0;0;0;0;3");
		// File.list gives no order guarantee, so the tests find each session's pager position with
		// indexOf instead of assuming session_1 comes first.
		return Arrays.asList(new File(context.getFilesDir(), "practice").list());
	}

	private Results_Therapy results(int position) {
		// The position travels as a string extra, not an int.
		Results_Therapy activity = Robolectric.buildActivity(Results_Therapy.class,
				new Intent().putExtra("Position", String.valueOf(position))).setup().visible().get();
		// Idling lets the pager create its page fragments before the caller inspects them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static View page(FragmentActivity activity, int position) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(position);
		shadowOf(Looper.getMainLooper()).idle();
		// The lookup relies on the page fragments being tagged the way FragmentPagerAdapter tags
		// them, "android:switcher:" plus pager id and position.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void resultsOpenOnThePositionExtraAndEmailTheShownSession() {
		int stretching = threeSessions().indexOf("session_3");
		Results_Therapy activity = results(stretching);
		// One page per session folder, opened on the position from the extra.
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(stretching, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

		shadowOf(activity).clickMenuItem(R.id.action_email);
		// The email action starts a chooser, whose EXTRA_INTENT holds the actual ACTION_SEND
		// intent.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String body = send.getStringExtra(Intent.EXTRA_TEXT);
		// Each word line joins its index, the pack's word and the YES and NO counts at that index.
		assertTrue(body, body.startsWith("Session: 3\nDate: 01-Mar-2024\nTechnique: Stretching\nDrill: Sentences\nPack Name: StretchingFree\n"
				+ "0. I enjoy a long walk by the sea #Yes: 2 #No: 5\n1. She sells sea shells by the shore #Yes: 0 #No: 1\n"));
		assertTrue(body, body.endsWith("9. Let us meet after lunch #Yes: 1 #No: 3\n"));
	}

	@Test
	public void eachTechniqueHasItsLayoutAndStretchingShowsYesAndNoColumns() {
		List<String> order = threeSessions();
		Results_Therapy activity = results(0);

		View speaking = page(activity, order.indexOf("session_1"));
		// The speaking-rate page has no average field; its scores appear per word in the list
		// instead.
		assertNull(speaking.findViewById(R.id.avg_score_tv));
		ListView scores = (ListView) speaking.findViewById(R.id.wordListview);
		assertEquals(10, scores.getCount());
		popup_MenuItemModel last = (popup_MenuItemModel) scores.getItemAtPosition(9);
		assertEquals("weather 200", last.word + " " + last.score);

		View gentle = page(activity, order.indexOf("session_2"));
		assertNull(gentle.findViewById(R.id.wordListview));
		assertEquals("Gentle-onsets Continuants GentleFree", text(gentle, R.id.tech_tv) + " " + text(gentle, R.id.drill_tv) + " " + text(gentle, R.id.packname_tv));
		assertEquals("77.5", text(gentle, R.id.avg_score_tv));
		assertEquals("man,no", text(gentle, R.id.word_list_tv));

		View stretching = page(activity, order.indexOf("session_3"));
		assertEquals("3 01-Mar-2024", text(stretching, R.id.session_tv) + " " + text(stretching, R.id.date_tv));
		ListView rated = (ListView) stretching.findViewById(R.id.wordListview);
		assertEquals(10, rated.getCount());
		popup_Stuttering_MenuItemModel first = (popup_Stuttering_MenuItemModel) rated.getItemAtPosition(0);
		assertEquals("I enjoy a long walk by the sea 2 5", first.word + " " + first.yes + " " + first.no);
		// populateItems lays out the list so row views exist for getChildAt.
		shadowOf(rated).populateItems();
		View row = rated.getChildAt(9);
		assertEquals("1 3", text(row, R.id.popup_yes) + " " + text(row, R.id.popup_no));
	}

	@Test
	public void sessionsMissingTheirScoresWordsOrPackStillShowAndEmail() {
		new File(context.getFilesDir(), "practice/session_5").mkdirs();
		// No score line at all, so only the header part of the email can be built.
		session("session_6", "6\nSpeaking rate\nWords\nSpeakingFree;SpeakingFree");
		session("session_7", "7\nStretching\nWords\nStretchingFree;StretchingFree");
		// AggregateScore NaN and an empty word list still produce their lines, with "NaN" and
		// nothing after "Session words: ".
		FileOperationClass.writeFile(new File(session("session_8", "8\nGentle-onsets\nContinuants\nGentleFree;GentleFree\nAggregateScore NaN"), "wordlist.txt"), "");
		session("session_9", "9\nSpeaking rate\nWords\nSchool;speaking_school\nIndividualScore 0;0;0;0;0;0;0;0;0;0");
		List<String> order = Arrays.asList(new File(context.getFilesDir(), "practice").list());
		Results_Therapy activity = results(0);
		List<String> bodies = new ArrayList<String>();
		for (int i = 0; i < order.size(); i++) {
			// Moving the pager first makes the email action act on that page's session.
			page(activity, i);
			shadowOf(activity).clickMenuItem(R.id.action_email);
			bodies.add(((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		}
		String date = "\nDate: 01-Mar-2024\nTechnique: ";
		// A folder without score.txt still gets a page, but its email text is null.
		assertNull(bodies.get(order.indexOf("session_5")));
		assertEquals("Session: 6" + date + "Speaking rate\nDrill: Words\nPack Name: SpeakingFree\n", bodies.get(order.indexOf("session_6")));
		assertEquals("Session: 7" + date + "Stretching\nDrill: Words\nPack Name: StretchingFree\n", bodies.get(order.indexOf("session_7")));
		assertEquals("Session: 8" + date + "Gentle-onsets\nDrill: Continuants\nPack Name: GentleFree\nAverage score: NaN\nSession words: ", bodies.get(order.indexOf("session_8")));
		// Of a pack line "School;speaking_school" only the part before the semicolon is shown, and
		// no word lines follow the header.
		assertEquals("Session: 9" + date + "Speaking rate\nDrill: Words\nPack Name: School\n", bodies.get(order.indexOf("session_9")));
	}

	@Test
	public void deleteListShowsSessionsAndEditDeletesAFolderThenDoneCloses() {
		File gentle = session("session_2", "2\nGentle-onsets\nVowel initials\nGentleFree;GentleFree\nAggregateScore 80.0");
		File syllable = session("session_4", "4\nSyllable timing\nWords\nSyllableFree;SyllableFree\nYES 0\nNO 0");
		ActivityController<Therapy_delete_listview> controller = Robolectric.buildActivity(Therapy_delete_listview.class).setup().visible();
		Therapy_delete_listview activity = controller.get();
		Menu menu = shadowOf(activity).getOptionsMenu();
		ListView list = activity.getListView();
		shadowOf(list).populateItems();
		// One row per session folder.
		assertEquals(2, list.getChildCount());
		// Row order follows the folder listing, so the row is picked by its label.
		View row = text(list.getChildAt(0), R.id.label).equals("session_4") ? list.getChildAt(0) : list.getChildAt(1);
		// The sublabel joins the date line with technique and drill from score.txt.
		assertEquals("Date 01-Mar-2024 Syllable timing Words", text(row, R.id.sublabel));
		assertEquals(View.GONE, row.findViewById(R.id.edit_btn).getVisibility());

		// The edit action toggles: first press enters edit mode and renames itself DONE.
		activity.onOptionsItemSelected(menu.findItem(R.id.action_edit));
		assertEquals("DONE", menu.findItem(R.id.action_edit).getTitle());
		// Rows are laid out again so they pick up edit mode and show their delete buttons.
		shadowOf(list).populateItems();
		row = text(list.getChildAt(0), R.id.label).equals("session_4") ? list.getChildAt(0) : list.getChildAt(1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.edit_btn).getVisibility());
		row.findViewById(R.id.edit_btn).performClick();
		// The delete button removes the whole session folder, not just score.txt, and leaves the
		// other session alone.
		assertFalse(syllable.exists());
		assertTrue(gentle.exists());
		assertEquals(1, list.getAdapter().getCount());

		// Pressing DONE a second time closes the screen.
		activity.onOptionsItemSelected(menu.findItem(R.id.action_edit));
		assertTrue(activity.isFinishing());
	}

	private static <F extends Fragment> F host(ActivityController<FragmentActivity> controller, F fragment) {
		// The activity is brought up to resumed before the fragment is added, and the pending
		// transaction runs at once so getView is set on return.
		controller.setup();
		controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		controller.get().getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	private static String shown(Settings_fragment settings) {
		View v = settings.getView();
		// Three labels then two bar positions, so a mismatch between a label and its bar shows in
		// one string.
		return text(v, R.id.selected_ref_tv) + " " + text(v, R.id.syll_tv) + " " + text(v, R.id.voice_tv) + " "
				+ ((SeekBar) v.findViewById(R.id.syll_sb)).getProgress() + " " + ((SeekBar) v.findViewById(R.id.voice_sb)).getProgress();
	}

	@Test
	public void settingsStartAtDefaultsAndComeBackAfterPause() {
		ActivityController<FragmentActivity> first = Robolectric.buildActivity(FragmentActivity.class);
		Settings_fragment settings = host(first, new Settings_fragment());
		// Defaults are reference "Default" and 100 and 50 on the two bars, labels matching.
		assertEquals("Default 100 50 100 50", shown(settings));

		settings.getView().findViewById(R.id.slp_btn).performClick();
		((SeekBar) settings.getView().findViewById(R.id.syll_sb)).setProgress(180);
		((SeekBar) settings.getView().findViewById(R.id.voice_sb)).setProgress(70);
		// Pausing writes the choice to help/settings.txt as three lines: reference name, then each
		// bar's value.
		first.pause();
		assertEquals(Arrays.asList("SLP", "180", "70"),
				FileOperationClass.readFile(context.getFilesDir() + "/help/settings.txt"));

		Settings_fragment again = host(Robolectric.buildActivity(FragmentActivity.class), new Settings_fragment());
		// A new fragment in a new activity reads the file back, so labels and bars return as 180
		// and 70.
		assertEquals("SLP 180 70 180 70", shown(again));
	}

	/** 0.8 s of a voiced 150 Hz harmonic tone at 16 kHz in 100 ms bursts, then the microphone gives nothing. */
	private static final short[] SPEECH = new short[12800];
	static {
		// Blocks of 1600 samples alternate tone and silence by the parity of i/1600, so eight
		// blocks give four of each; peaks stay under 8000 + 3000 = 11000, well inside the short
		// range.
		for (int i = 0; i < SPEECH.length; i++)
			SPEECH[i] = (short) ((i / 1600) % 2 == 0 ? 8000 * Math.sin(2 * Math.PI * 150 * i / 16000.0)
					+ 3000 * Math.sin(2 * Math.PI * 300 * i / 16000.0) : 0);
	}

	@Test
	public void recordingATakeForYouMakesItsTemplateAndTicksItInThePopup() throws Exception {
		final List<Runnable> tasks = new ArrayList<Runnable>();
		// Queued instead of run, AsyncTask work happens only when runTasks drains the list on the
		// test thread.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) { tasks.add(r); }
		});
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
		Recording_Gentle_Onsets_Fragment screen = host(controller, new Recording_Gentle_Onsets_Fragment());
		// Only this screen's recorder hears the speech (recorder threads of other tests may still read).
		final AudioRecord mine = ReflectionHelpers.getField(screen, "mRecorder");
		final int[] given = new int[1];
		ShadowAudioRecord.setSourceProvider(record -> record != mine ? new ShadowAudioRecord.AudioRecordSource() {}
				: new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Hands out the next samples up to what was asked and counts them in given, so the
				// take is exactly SPEECH once.
				int n = Math.min(size, SPEECH.length - given[0]);
				System.arraycopy(SPEECH, given[0], data, offset, n);
				given[0] += n;
				if (n == 0) // a microphone's read blocks until sound comes
					LockSupport.parkNanos(50000000L);
				return n;
			}
		});
		View root = screen.getView();
		File pcm = new File(context.getFilesDir(), "Recordings/YOU_man.pcm");

		root.findViewById(R.id.record_button).performClick();
		// Waits up to 400 × 5 ms = 2 s for the recording thread to read all 12800 samples before
		// stopping.
		for (int i = 0; i < 400 && given[0] < SPEECH.length; i++)
			Thread.sleep(5);
		root.findViewById(R.id.record_button).performClick();
		// Stopping queues the saving work; draining the tasks writes the file and template.
		runTasks(tasks);
		// the template is made from the whole take
		assertEquals(2 * SPEECH.length, pcm.length());
		assertEquals(Envelope.envelope(SPEECH).length, Envelope.readTemplate(new File(context.getFilesDir(), "help_1/YOU_man.txt")).length);
		// The finished take adds one view to the container.
		assertEquals(1, ((android.view.ViewGroup) root.findViewById(R.id.container)).getChildCount());

		root.findViewById(R.id.play_button).performClick();
		runTasks(tasks);
		// Playback goes through the queued tasks as well, so they are drained before checking the
		// toast.
		assertFalse("Playing failed".equals(ShadowToast.getTextOfLatestToast()));

		root.findViewById(R.id.result_button).performClick();
		controller.get().getSupportFragmentManager().executePendingTransactions();
		// The results popup is the fragment tagged "MYDETAILS".
		View popup = controller.get().getSupportFragmentManager().findFragmentByTag("MYDETAILS").getView();
		// One of thirty words has a take.
		assertEquals("Items recorded: 1/30", text(popup, R.id.recorded_items_tv));
		ListView words = (ListView) popup.findViewById(R.id.wordListview);
		shadowOf(words).populateItems();
		// Row 0 is the recorded word and shows its tick; row 1 has no take.
		assertEquals(View.VISIBLE, words.getChildAt(0).findViewById(R.id.popup_tick).getVisibility());
		assertEquals(View.INVISIBLE, words.getChildAt(1).findViewById(R.id.popup_tick).getVisibility());

		// Picking a row selects that word, closes the popup and clears the container.
		words.performItemClick(words.getChildAt(3), 3, 3);
		controller.get().getSupportFragmentManager().executePendingTransactions();
		assertEquals("sun", text(root, R.id.selectedwordtv));
		assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("MYDETAILS"));
		assertEquals(0, ((android.view.ViewGroup) root.findViewById(R.id.container)).getChildCount());
		root.findViewById(R.id.previousButton).performClick();
		// Previous steps back one word from row 3 to row 2.
		assertEquals("far", text(root, R.id.selectedwordtv));
	}

	@Test
	public void recordingsKeepEachTakeOnItsWordAndThePopupOutlivesARestart() throws Exception {
		final List<Runnable> tasks = new ArrayList<Runnable>();
		// Same capture of AsyncTask work as above, via a method reference.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Every read waits 2 ms and then reports up to 320 samples, so recording runs
				// until stopped.
				LockSupport.parkNanos(2000000L);
				return Math.min(size, 320);
			}
		});
		String[] words = context.getResources().getStringArray(R.array.gentle_words_list);
		// A directory at the take's path means the take for words[1] cannot be written.
		new File(context.getFilesDir(), "Recordings/YOU_" + words[1] + ".pcm").mkdirs(); // cannot be written
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
		Recording_Gentle_Onsets_Fragment screen = host(controller, new Recording_Gentle_Onsets_Fragment());
		View root = screen.getView(), record = root.findViewById(R.id.record_button), next = root.findViewById(R.id.nextButton);

		record.performClick();
		// Next may be disabled while recording; pressing it then must not move the take off
		// words[0].
		if (next.isEnabled())
			next.performClick();
		record.performClick();
		runTasks(tasks);
		// The take stayed on words[0]: its template exists.
		assertTrue(new File(context.getFilesDir(), "help_1/YOU_" + words[0] + ".txt").exists());
		root.findViewById(R.id.play_button).performClick();
		root.findViewById(R.id.play_button).performClick();
		// A second play press while the first is still pending queues nothing more.
		assertEquals(1, tasks.size());
		runTasks(tasks);

		next.performClick();
		record.performClick();
		// This take goes to words[1], whose file cannot be written, so it must not count in the
		// popup.
		record.performClick();
		runTasks(tasks);
		root.findViewById(R.id.result_button).performClick();
		controller.get().getSupportFragmentManager().executePendingTransactions();
		// Recording is started again so the restart below happens mid-take.
		record.performClick();
		AudioRecord recorder = ReflectionHelpers.getField(screen, "mRecorder");
		// Recorder and writer thread are read before the restart replaces the fragment's state.
		Thread writer = ReflectionHelpers.getField(screen, "writer");

		controller.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// The restart must end the writer thread within 5 s and release the recorder.
		writer.join(5000);
		assertFalse(writer.isAlive());
		assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.getState());
		View popup = controller.get().getSupportFragmentManager().findFragmentByTag("MYDETAILS").getView();
		// The popup survives the restart with one recorded word, words[0].
		assertEquals("Items recorded: 1/30", text(popup, R.id.recorded_items_tv));
		ListView list = (ListView) popup.findViewById(R.id.wordListview);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(3), 3, 3);
		// After the restart the fragment in the content container is a new one, so the selection
		// is read from it.
		View again = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
		assertEquals(words[3], text(again, R.id.selectedwordtv));
	}

	private static void runTasks(List<Runnable> tasks) {
		// Tasks queued while an earlier one runs are also run, because the list is checked again
		// each round.
		while (!tasks.isEmpty())
			tasks.remove(0).run();
		// Idling delivers the results the tasks posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
