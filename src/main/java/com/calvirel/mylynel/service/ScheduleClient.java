/*
 * Wraps binding to ScheduleService for a screen: call doBindService first, setAlarmForNotification
 * at any time, and doUnbindService when done. mBoundService is set and cleared by the connection
 * callbacks, and the alarm call runs AlarmTask directly while it is null.
 */
package com.calvirel.mylynel.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.calvirel.mylynel.service.task.AlarmTask;

import java.util.Calendar;

/**
 * Binds to ScheduleService and asks it to set the daily reminder alarm.
 */
public class ScheduleClient {

	private final Context mContext;
	/**
	 * Null until onServiceConnected runs, which comes after bindService has returned.
	 */
	private ScheduleService mBoundService;
	private boolean mIsBound;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((ScheduleService.ServiceBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}
	};

	public ScheduleClient(Context context) {
		mContext = context;
	}

	public void doBindService() {
		// mIsBound records whether bindService succeeded, so doUnbindService unbinds only a
		// binding that was made.
		mIsBound = mContext.bindService(new Intent(mContext, ScheduleService.class), mConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Before the connection arrives (a screen left at once) the alarm is set here directly, so it
	 * is never lost.
	 */
	public void setAlarmForNotification(Calendar c) {
		if (mBoundService != null)
			mBoundService.setAlarm(c);
		else
			new AlarmTask(mContext, c).run();
	}

	public void doUnbindService() {
		if (mIsBound) {
			mContext.unbindService(mConnection);
			mIsBound = false;
			mBoundService = null;
		}
	}
}
