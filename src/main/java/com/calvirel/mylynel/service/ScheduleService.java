/*
 * Bound-only service that hands out itself through a local Binder, so clients in the same process
 * call setAlarm directly.
 */
package com.calvirel.mylynel.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.calvirel.mylynel.service.task.AlarmTask;

import java.util.Calendar;

/**
 * Bound service that schedules the daily reminder through AlarmTask.
 */
public class ScheduleService extends Service {

	public class ServiceBinder extends Binder {
		ScheduleService getService() {
			return ScheduleService.this;
		}
	}

	private final IBinder mBinder = new ServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void setAlarm(Calendar c) {
		// Runs AlarmTask synchronously on the caller's thread, with this service as the context.
		new AlarmTask(this, c).run();
	}
}
