/*
 * Drives three reminder and questionnaire flows under Robolectric, each from the public entry
 * point a user or the system would hit. The questionnaire test hosts QuestionairreFragment in a
 * bare activity and records what its send button hands to LiveFragmentInterface. The reminder test
 * wires a bound ScheduleService into the shadow application, then reads the alarm left behind when
 * ReminderActivity pauses. The last test starts NotifyService with the extra the alarm carries and
 * checks the notification it posts.
 */
package com.calvirel.mylynel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.calvirel.mylynel.interfaces.LiveFragmentInterface;
import com.calvirel.mylynel.service.NotifyService;
import com.calvirel.mylynel.service.ScheduleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireReminderTest {

	@Test
	public void questionnaireSendHandsTheThreeSliderAnswersOn() {
		// Final so the anonymous callback can append to it; the callback adds the three answers in
		// argument order, so the assertion below also checks their order.
		final List<String> answers = new ArrayList<String>();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		QuestionairreFragment fragment = new QuestionairreFragment(new LiveFragmentInterface() {
			@Override
			public void callFunctionQuestionairreEvent(String a1, String a2, String a3) {
				answers.addAll(Arrays.asList(a1, a2, a3));
			}
		});
		// Running the pending transaction at once inflates the fragment's views, so the
		// findViewById calls below find the seek bars in the activity.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();

		((SeekBar) activity.findViewById(R.id.qsn1_sb)).setProgress(37);
		((SeekBar) activity.findViewById(R.id.qsn3_sb)).setProgress(50);
		activity.findViewById(R.id.send_btn).performClick();

		// Progress becomes a one-decimal string worth a tenth of it: 37 gives "3.7", the untouched
		// second bar gives "0.0", and 50 gives "5.0".
		assertEquals(Arrays.asList("3.7", "0.0", "5.0"), answers);
	}

	@Test
	public void leavingTheReminderWithTheAlarmOnSchedulesItAtThePickedTime() {
		// Registering the binder makes bindService for ScheduleService connect to this service
		// instance instead of finding nothing.
		Application app = RuntimeEnvironment.getApplication();
		// The bound ScheduleService as the device would hand it over.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(app, ScheduleService.class), new ComponentName(app, ScheduleService.class),
				Robolectric.setupService(ScheduleService.class).onBind(null));
		ActivityController<ReminderActivity> controller = Robolectric.buildActivity(ReminderActivity.class).setup();
		// Idling delivers the service connection posted to the main looper, so the activity holds
		// the service before the picker is touched.
		shadowOf(Looper.getMainLooper()).idle();
		TimePicker picker = (TimePicker) controller.get().findViewById(R.id.timePicker1);
		picker.setCurrentHour(7);
		picker.setCurrentMinute(30);

		// Pausing is what schedules the alarm; nothing is scheduled while the screen stays
		// resumed.
		controller.pause();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(7, when.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, when.get(Calendar.MINUTE));
		// A daily interval makes the reminder repeat at the same time each day.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		// The PendingIntent keeps the intent it wraps, which tells which service the alarm will
		// start and with what extras.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotifyService.class.getName(), fired.getComponent().getClassName());
		assertTrue(fired.getBooleanExtra(NotifyService.INTENT_NOTIFY, false));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
				.getBoolean(app.getString(R.string.REMINDERON), false));

		// midnight has passed today: the first reminder is tomorrow's
		controller.resume();
		picker.setCurrentHour(0);
		picker.setCurrentMinute(0);
		controller.pause();
		// Reads the alarm again after the second pause, which set 00:00.
		long at = alarms.getNextScheduledAlarm().triggerAtTime;
		// Midnight today is already past, so the trigger must fall later than now and at most one
		// day ahead.
		assertTrue(at > Calendar.getInstance().getTimeInMillis() && at <= Calendar.getInstance().getTimeInMillis() + AlarmManager.INTERVAL_DAY);
	}

	@Test
	public void notifyServicePostsTheReminderThatOpensTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		Intent alarm = new Intent(app, NotifyService.class).putExtra(NotifyService.INTENT_NOTIFY, true);
		// Flags 0 and start id 1 play the start the alarm's PendingIntent would make.
		Robolectric.buildService(NotifyService.class, alarm).create().startCommand(0, 1);

		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		// Exactly one notification: the start posts no more than one.
		assertEquals(1, posted.size());
		assertEquals(app.getString(R.string.reminder_title), shadowOf(posted.get(0)).getContentTitle());
		// Tapping the notification must open MainActivity, read from the intent its contentIntent
		// wraps.
		assertEquals(MainActivity.class.getName(),
				shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
