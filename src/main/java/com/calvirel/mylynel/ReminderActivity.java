/*
 * Lets the user pick a reminder time and schedules it when the screen is left. onCreate binds a
 * ScheduleClient, shows the picker's time in 12-hour form and starts with the reminder enabled.
 * Unchecking the box cancels the NotifyService alarm and clears the static ifEnabled flag. onPause
 * calls saveNotification, which, only while ifEnabled is true, records the reminder as on in the
 * default preferences and hands the next occurrence of the picked time to the client; onStop then
 * unbinds it.
 */
package com.calvirel.mylynel;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calvirel.mylynel.service.NotifyService;
import com.calvirel.mylynel.service.ScheduleClient;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressLint("SimpleDateFormat")
public class ReminderActivity extends Activity implements TimePicker.OnTimeChangedListener {
	TimePicker timePicker;
	TextView currentTimeTV;
	private CheckBox alarmOnOff_CHKBOX;
	private AlarmManager am;
	/**
	 * Static, so its value is shared by every instance of the activity; onCreate sets it back to
	 * true to match the checkbox, which starts checked.
	 */
	public static boolean ifEnabled=true;
	private ScheduleClient scheduleClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.reminder_fragment);
		ActionBar bar = getActionBar();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));

		ifEnabled=true;

		scheduleClient = new ScheduleClient(this);
		scheduleClient.doBindService();

		am=(AlarmManager) getSystemService(ALARM_SERVICE);

		timePicker = (TimePicker)this.findViewById(R.id.timePicker1);
		timePicker.setOnTimeChangedListener(this);
		currentTimeTV=(TextView)this.findViewById(R.id.current_timeTV);

		int hour = timePicker.getCurrentHour();
		int minute = timePicker.getCurrentMinute();
		updateTimeDisplay(hour, minute);

		alarmOnOff_CHKBOX=(CheckBox)this.findViewById(R.id.alarm_chkbox);
		alarmOnOff_CHKBOX.setChecked(true);

		alarmOnOff_CHKBOX.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {			
					ifEnabled=true;
				} else {
					// AlarmManager.cancel removes alarms whose PendingIntent matches this one,
					// that is the same NotifyService intent and request code 0; an alarm set with
					// another intent or code stays.
					Intent intent = new Intent(getApplicationContext(), NotifyService.class);
					PendingIntent pendingIntent = PendingIntent.getService(
							getApplicationContext(), 0, intent, 0);
					am.cancel(pendingIntent);
					// With the flag false, the next onPause skips all of saveNotification's work.
					ifEnabled=false;
				}
			}
		});
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {		
		// Noon is written out here instead of going through updateTimeDisplay; its minutes take two
		// digits as there ("12:05 PM").
		if (hourOfDay == 12) {
			currentTimeTV.setText(new StringBuilder().append("12")
					.append(":").append(String.format("%02d", minute)) + " PM");
		} else{
			updateTimeDisplay(hourOfDay, minute);
		}
	}

	public void saveNotification()
	{
		// Runs on every pause, so leaving the screen with the box checked schedules the picked
		// time again.
		if(ifEnabled)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor edit =prefs.edit();
			edit.putBoolean(getResources().getString(R.string.REMINDERON), true);
			edit.commit();

			Calendar c = Calendar.getInstance();
			int hour= timePicker.getCurrentHour();
			int minute=timePicker.getCurrentMinute();
			// The day and seconds come from now and the hour and minute from the picker. A time
			// earlier than now is taken as tomorrow's.
			int Second = c.get(Calendar.SECOND);
			int day=c.get(Calendar.DAY_OF_MONTH);
			int month=c.get(Calendar.MONTH);
			int year=c.get(Calendar.YEAR);
			c.set(year, month, day, hour, minute, Second);
			// Example: at 18:00 a picked 07:30 is already past for today, so the alarm moves to
			// 07:30 tomorrow.
			if (c.before(Calendar.getInstance()))
				c.add(Calendar.DAY_OF_MONTH, 1);
			scheduleClient.setAlarmForNotification(c);

		}
	}

	@SuppressLint("SimpleDateFormat")
	private void updateTimeDisplay(int mHour, int mMinute) {
		try {
			// The input is on a 24-hour clock, so hour 14 with minute 5 shows as "02:05 PM".
			SimpleDateFormat df = new SimpleDateFormat("HH:mm");
			// HH:mm also parses a one-digit minute, so hour 14 and minute 5 give the string
			// "14:5", which parses as 14:05.
			Date d = df.parse(mHour + ":" + mMinute);
			Calendar gc = new GregorianCalendar();
			gc.setTime(d);
			gc.add(Calendar.HOUR, 0);
			Date d2 = gc.getTime();
			// hh is the hour from 1 to 12 and a is the AM/PM marker, so 0:30 shows as "12:30 AM".
			Format formatter = new SimpleDateFormat("hh:mm a");
			String time = formatter.format(d2);
			currentTimeTV.setText(time);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		// The up arrow enabled in onCreate acts like the back button.
		case android.R.id.home:
			onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override 
	protected void onPause(){
		super.onPause();
		saveNotification();
	}


	@Override
	protected void onStop() {
		// When our activity is stopped ensure we also stop the connection to
		// the service
		// this stops us leaking our activity into the system *bad*
		if (scheduleClient != null)
			scheduleClient.doUnbindService();
		super.onStop();
	}


}
