// Stand-in for the Appirater rate-this-app prompt (not served by any registry here): only
// appLaunched(Context), which counts launches and asks once at a threshold.
package com.sbstrm.appirater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class Appirater {
	private static final String PREFS = "appirater";
	private static final String LAUNCHES = "launch_count";
	private static final String DONE = "dont_show_again";
	/**
	 * Fixed here; the Appirater library reads this threshold from app resources, along with a
	 * days-until-prompt wait that is absent here.
	 */
	private static final int LAUNCHES_UNTIL_PROMPT = 10;

	/** Counts this launch; at the threshold it asks: rate (the store page), later (count again), never. */
	public static void appLaunched(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean(DONE, false))
			return;
		int launches = prefs.getInt(LAUNCHES, 0) + 1;
		prefs.edit().putInt(LAUNCHES, launches).commit();
		if (launches < LAUNCHES_UNTIL_PROMPT)
			return;
		CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
		new AlertDialog.Builder(context)
			.setTitle("Rate " + name)
			.setMessage("If you enjoy using " + name + ", please take a moment to rate it. Thanks for your support!")
			.setPositiveButton("Rate " + name, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean(DONE, true).commit();
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + context.getPackageName())));
					} catch (ActivityNotFoundException e) {
						// no store on this device: nothing to open
					}
				}
			})
			.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putInt(LAUNCHES, 0).commit();
				}
			})
			.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean(DONE, true).commit();
				}
			})
			.show();
	}
}
