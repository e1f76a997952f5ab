/*
 * A connectivity broadcast receiver whose only output is a static flag that other code can read at
 * any time.
 */
package com.calvirel.mylynel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Follows connectivity changes. ifConnection starts true (the app is assumed online until told
 * otherwise) and then holds whether the active network is connected.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	/**
	 * Static and so shared across the process; every connectivity broadcast overwrites it.
	 */
	public static boolean ifConnection = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network (null) counts as offline, as does a network that exists but is not yet
		// connected.
		ifConnection = info != null && info.isConnected();
	}
}
