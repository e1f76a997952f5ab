/*
 * Service that posts at most one notification per start and then stops. onStartCommand checks the
 * extra, showNotification builds a notification whose tap opens MainActivity and removes itself,
 * and START_NOT_STICKY keeps the system from restarting the service after it is killed.
 */
package com.calvirel.mylynel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calvirel.mylynel.MainActivity;
import com.calvirel.mylynel.R;

/**
 * Started by the reminder alarm (AlarmTask's INTENT_NOTIFY extra): posts the notification that
 * reminds the user to practise and opens MainActivity, then stops.
 */
public class NotifyService extends Service {

	public static final String INTENT_NOTIFY = "com.example.tut.service.INTENT_NOTIFY";
	public static final int NOTIFICATION_ID = 123;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or an extra that is missing or false, stops the service without posting
		// anything.
		if (intent != null && intent.getBooleanExtra(INTENT_NOTIFY, false))
			showNotification();
		// stopSelf(startId) stops the service only if no later start has arrived in the meantime.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void showNotification() {
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, MainActivity.class), 0);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon_reminder)
				.setContentTitle(getString(R.string.reminder_title))
				.setContentText(getString(R.string.reminder_text))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Posting under a fixed id replaces a reminder still shown instead of adding a second one.
		nm.notify(NOTIFICATION_ID, notification);
	}
}
