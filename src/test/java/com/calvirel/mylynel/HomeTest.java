/*
 * Tests the main screen's two navigation drawers, the trophy wall, the credits page, referral
 * counting, medal totals and the reminder screen under Robolectric. Each test first seeds the
 * app's default shared preferences or a system shadow, then launches an activity, because the
 * screens read that state when they start. Clicks go through click(), which idles the main looper
 * so fragment swaps and started activities are in place before anything is asserted. started()
 * then pops one queued intent per started activity, so clicks and checks must alternate in the
 * same order.
 */
package com.calvirel.mylynel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calvirel.mylynel.classes.MedalCalculation;
import com.calvirel.mylynel.help.AboutHelp;
import com.calvirel.mylynel.help.CreditsHelp;
import com.calvirel.mylynel.help.EvaluateHelp;
import com.calvirel.mylynel.help.HomeHelp;
import com.calvirel.mylynel.help.LiveHelp;
import com.calvirel.mylynel.help.SettingsHelp;
import com.calvirel.mylynel.help.TherapyHelp;
import com.calvirel.mylynel.help.TroubleshootingHelp;
import com.calvirel.mylynel.service.ScheduleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * These are the same application and preferences the activities read, so values written here
	 * must be committed before launch.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * Builds the row view for the position and passes the position as the item id too. The idle
	 * afterwards runs whatever the click posted, such as a fragment transaction, so the next
	 * assertion sees its result.
	 */
	private static void click(MainActivity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each call consumes the next intent in the shadow's queue. If nothing was started this
	 * throws, so the call also checks that a click started something.
	 */
	private static String started(MainActivity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void leftDrawerShowsMedalsAndMinutesAndOpensReminderAndTrophyWall() throws Exception {
		prefs.edit().putLong("TOTALMINUTES", 45).putBoolean("REMINDERON!", true).putInt("REFERFRIENDS", 5)
				.putInt("GLOBALRECORDINGCOUNTLIVE", 10).commit();
		MainActivity activity = StartAppTest.launch();

		// minutes, five referrals and the reminder; live sessions count once the trophy wall has run
		List<String> rows = StartAppTest.rows((ListView) activity.findViewById(R.id.drawer));
		// Only the first two rows hold counts; positions 2 and 3, clicked below, open the reminder
		// and the trophy wall.
		assertEquals(Arrays.asList("Medals won | 3", "Minutes practised | 45"), rows.subList(0, 2));
		click(activity, R.id.drawer, 2);
		assertEquals(ReminderActivity.class.getName(), started(activity));
		click(activity, R.id.drawer, 3);
		assertEquals(TrophyWallListView.class.getName(), started(activity));

		// each medal earned or not: ten live sessions, no more; the reminder, not the review
		TrophyWallListView wall = Robolectric.buildActivity(TrophyWallListView.class).setup().get();
		String earned = app.getString(R.string.trophy_earned), not = app.getString(R.string.trophy_not_earned);
		// There is one row per medal. The loop checks the first two and the last two rows, taking
		// the title from each row's first text and the earned state from its third.
		assertEquals(21, wall.getListAdapter().getCount());
		int[] rowsShown = { 0, 1, 19, 20 };
		String[][] expected = { { "GAINING MOMENTUM!", earned }, { "TALKING A BLUE STREAK!", not },
				{ "LIKE MyLynel!", not }, { "ALWAYS SOMETHING THERE TO REMIND ME!", earned } };
		for (int i = 0; i < rowsShown.length; i++) {
			List<String> row = StartAppTest.texts(wall.getListAdapter().getView(rowsShown[i], null, wall.getListView()));
			assertEquals(expected[i][0], row.get(0));
			assertEquals(expected[i][1], row.get(2));
		}
	}

	@Test
	public void rightDrawerRowsOpenTheirScreens() throws Exception {
		MainActivity activity = StartAppTest.launch();
		// Each entry holds a drawer position, the fragment class expected in content_frame and the
		// expected action bar title. Positions 2, 3 and 18 to 20 start activities instead and are
		// checked after the loop.
		Object[][] pages = { { 1, Main_page_fragment.class, "MYLYNEL" }, { 5, Settings_fragment.class, "Settings" },
				{ 6, Recording_Gentle_Onsets_Fragment.class, "Recordings" }, { 8, HomeHelp.class, "Home Help" },
				{ 9, LiveHelp.class, "Live Help" }, { 10, EvaluateHelp.class, "Evaluate Help" },
				{ 11, TherapyHelp.class, "Therapy Help" }, { 12, SettingsHelp.class, "Settings Help" },
				{ 13, TroubleshootingHelp.class, "Troubleshooting" }, { 15, AboutHelp.class, "About" },
				{ 16, CreditsHelp.class, "Credits Help" } };
		for (Object[] page : pages) {
			click(activity, R.id.drawer_right, (Integer) page[0]);
			// The same activity is reused throughout, so each check sees the fragment that the
			// latest click put in place.
			assertEquals(page[1], activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
			assertEquals(page[2], activity.getActionBar().getTitle());
		}
		click(activity, R.id.drawer_right, 2);
		assertEquals(Results_Live.class.getName(), started(activity));
		click(activity, R.id.drawer_right, 3);
		assertEquals(Results_Therapy.class.getName(), started(activity));
		click(activity, R.id.drawer_right, 18);
		// Position 18 views a web page, 19 starts a chooser whose EXTRA_INTENT is the mail intent,
		// and 20 views the app's store listing by package name.
		assertEquals("http://speech-app.example/?page_id=1275", shadowOf(activity).getNextStartedActivity().getDataString());
		click(activity, R.id.drawer_right, 19);
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@speech-app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		click(activity, R.id.drawer_right, 20);
		assertEquals("market://details?id=com.calvirel.mylynel", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void creditsShowTheUniqueIdAndCopyItOnLongPress() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// a SIM serial whose hash is negative
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("89014103211118510720");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		MainActivity activity = StartAppTest.launch();
		click(activity, R.id.drawer_right, 16);

		TextView id = (TextView) activity.findViewById(R.id.uniqueID);
		// The expected id packs three String.hashCode values. The ANDROID_ID hash becomes the high
		// 64 bits, as an int widened and so sign-extended. The device id hash fills the upper half
		// of the low 64 bits and the SIM serial hash its lower half. The mask stops the negative
		// SIM hash from sign-extending into ones that the OR would spread over the device-id half.
		String expected = new UUID("9774d56d682e549c".hashCode(),
				((long) "356938035643809".hashCode() << 32) | ("89014103211118510720".hashCode() & 0xffffffffL)).toString();
		assertEquals(expected, id.getText().toString());
		assertTrue(id.performLongClick());
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// The toast carries a custom view, so its text is read from that view's R.id.text field.
		assertEquals("Unique ID Selected",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void referringFriendsCountsUpTo25ThenOffersTheMessage() throws Exception {
		prefs.edit().putInt("REFERFRIENDS", 24).commit();
		MainActivity activity = StartAppTest.launch();
		click(activity, R.id.drawer_right, 17);
		// 24 plus one click gives 25, and the second click leaves it at 25, so the counter stops
		// there.
		assertEquals(25, prefs.getInt("REFERFRIENDS", 0));
		click(activity, R.id.drawer_right, 17);
		assertEquals(25, prefs.getInt("REFERFRIENDS", 0));

		// Two intents are queued; the first is skipped and the second must be the mail chooser.
		shadowOf(activity).getNextStartedActivity();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("MyLynel: Personalized Stuttering Therapy App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("speech-app.example"));
	}

	@Test
	public void actionBarButtonTogglesTheRightDrawer() throws Exception {
		MainActivity activity = StartAppTest.launch();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		ListView right = (ListView) activity.findViewById(R.id.drawer_right);

		// The handler is called directly with a fake item that carries only the id, so no menu is
		// inflated.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
		// The drawer opens with an animated slide, so isDrawerOpen reports the new state only once
		// the slide has settled.
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(right));
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(right));
	}

	// The slide ends on the frame drawn after its duration.
	private static void settle(DrawerLayout drawer) {
		// Moves the looper clock one second, past the slide. computeScroll then takes the drawer's
		// last settling step at that time, and the final idle runs whatever that step posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawer.computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void medalsAreCountedFromTheStoredCounters() throws Exception {
		prefs.edit().putLong("TOTALMINUTES", 1).putInt("globalFBPostCount", 30).putInt("REFERFRIENDS", 7)
				.putBoolean("REMINDERON!", true).putInt("GLOBALRECORDINGCOUNTLIVE", 60)
				.putInt("GLOBALRECORDINGCOUNTPRACTICE", 120).putInt("TOTALPACKS", 20).commit();
		StartAppTest.freshMedals();
		MedalCalculation medals = MedalCalculation.getSharedInstance(app);

		// minutes 1, posts 5/10/25 and referrals 5: 4, the reminder 1
		assertEquals(6, medals.calculateTotalNumberOfMedalsWon());
		// Before these calls the stored live, practice and pack counters add nothing to the total.
		// Each call brings its own medals in, taking the total from 6 to 13.
		medals.liveSessionCalc();
		medals.practiceSessionCalc();
		medals.packsBoughtCalc();
		// live 10/50: 2, practice 10/50/100: 3, packs 10/20: 2
		assertEquals(13, medals.calculateTotalNumberOfMedalsWon());
	}

	/**
	 * Routes the activity's bindService for ScheduleService to the binder of a real service
	 * instance built by Robolectric. It then idles so the posted service connection has run before
	 * a test touches the screen.
	 */
	private ActivityController<ReminderActivity> reminder() {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(app, ScheduleService.class), new ComponentName(app, ScheduleService.class),
				Robolectric.setupService(ScheduleService.class).onBind(null));
		ActivityController<ReminderActivity> controller = Robolectric.buildActivity(ReminderActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void uncheckingTheReminderCancelsItsAlarm() {
		ActivityController<ReminderActivity> controller = reminder();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		controller.pause().resume();
		assertEquals(1, alarms.getScheduledAlarms().size());

		// Unchecking cancels the alarm at once, and the later pause does not schedule a new one.
		controller.get().findViewById(R.id.alarm_chkbox).performClick();
		assertFalse(((CheckBox) controller.get().findViewById(R.id.alarm_chkbox)).isChecked());
		assertEquals(0, alarms.getScheduledAlarms().size());
		controller.pause();
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void theReminderShowsTheAlarmTimeOnATwelveHourClock() {
		ReminderActivity activity = reminder().get();
		TimePicker picker = (TimePicker) activity.findViewById(R.id.timePicker1);
		TextView shown = (TextView) activity.findViewById(R.id.current_timeTV);
		// Hour 14 becomes 02 PM, hour 12 stays 12 PM and hour 0 shows as 12 AM. Each set updates
		// the text view through the picker's listener.
		int[][] picks = { { 14, 5 }, { 12, 5 }, { 0, 30 } };
		String[] texts = { "02:05 PM", "12:05 PM", "12:30 AM" };
		for (int i = 0; i < picks.length; i++) {
			picker.setCurrentHour(picks[i][0]);
			picker.setCurrentMinute(picks[i][1]);
			assertEquals(texts[i], shown.getText().toString());
		}

		// opened in the noon hour (a zone where it is 12:30 now)
		TimeZone zone = TimeZone.getDefault();
		// 45000000 ms is 12:30 after midnight (12 × 3600000 + 30 × 60000). floorMod gives the
		// offset in [0, one day) that moves the current UTC time of day to 12:30; at 20:00 UTC it
		// is 59400000, or sixteen and a half hours.
		long offset = Math.floorMod(45000000 - System.currentTimeMillis(), 86400000L);
		// Offsets past twelve hours are moved back one whole day, which leaves the local time of
		// day unchanged. 59400000 becomes −27000000, and 20:00 minus 7:30 is 12:30.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000 ? offset - 86400000 : offset), "noon"));
		try {
			activity = reminder().get();
			picker = (TimePicker) activity.findViewById(R.id.timePicker1);
			// The picker opens at the current time, and the minute may already have passed 30, so
			// the expected text is built from the picker's own minute.
			assertEquals(12, (int) picker.getCurrentHour());
			assertEquals(String.format("12:%02d PM", picker.getCurrentMinute()),
					((TextView) activity.findViewById(R.id.current_timeTV)).getText().toString());
		} finally {
			// Restored in finally so later tests keep the real zone even when an assertion fails.
			TimeZone.setDefault(zone);
		}
	}
}
