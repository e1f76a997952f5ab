/*
 * Encodes a raw PCM file into an Ogg Vorbis file through a native method, running the call off the
 * UI thread as an AsyncTask.
 */
package com.calvirel.mylynel;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class LiveOggEncoder extends AsyncTask<String, Void, Integer> {

	static {
		// Loaded once when the class is first used, in this order, before any call to pcmToOgg.
		System.loadLibrary("ogg");
		System.loadLibrary("vorbis");
		System.loadLibrary("vorbis-jni");
	}

	private ProgressDialog dialog;
	private Context context;

	public LiveOggEncoder(Context context) {
		this.context = context;
		dialog = new ProgressDialog(context);
	}

	@Override
	protected Integer doInBackground(String... params) {
		// Only the first two parameters, the source and destination paths, are used by the encode
		// call.
		final String filePathSorce = params[0];
		final String filePathDestination = params[1];
		final String liveDir = params[2];
		final String liveType = params[3];
		final String sessionName = params[4];
		context.getFilesDir().getAbsolutePath();
		pcmToOgg(filePathSorce, filePathDestination);

		// Returns null rather than the result of pcmToOgg.
		return null;
		
	}

	// Encodes a raw PCM file into an Ogg Vorbis file
	public static native int pcmToOgg(String pcmFilePath, String oggFilePath);
}
