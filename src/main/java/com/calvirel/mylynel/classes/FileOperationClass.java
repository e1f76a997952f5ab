/*
 * Static file helpers with no state of their own. Failures are logged under TAG and become empty
 * lists, false or a File that is still returned, rather than exceptions. Callers must therefore
 * check results instead of catching.
 */
package com.calvirel.mylynel.classes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import android.util.Log;

/**
 * The app's plain text file helpers, shared by every screen that keeps sessions, scores and
 * settings under the app's files folder.
 */
public class FileOperationClass {

	static final String TAG = "FileOperationClass";

	/**
	 * Returns the file's lines in order, or an empty list when it is missing or unreadable.
	 */
	public static ArrayList<String> readFile(String path) {
		ArrayList<String> lines = new ArrayList<String>();
		File file = new File(path);
		// A missing path or a folder gives an empty list, not an error.
		if (!file.isFile())
			return lines;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null)
				lines.add(line);
			// If a read fails partway, the lines read before the failure are still returned.
			reader.close();
		} catch (IOException e) {
			Log.e(TAG, "Reading " + path + " failed", e);
		}
		return lines;
	}

	/**
	 * Replaces the file's content with data; true when it was written.
	 */
	public static boolean writeFile(File file, String data) {
		try {
			// Passing false truncates instead of appending, so the old content is gone even if the
			// write then fails.
			FileWriter writer = new FileWriter(file, false);
			writer.write(data);
			writer.close();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "Writing " + file + " failed", e);
			return false;
		}
	}

	public static boolean deleteFile(File file) {
		return file.delete();
	}

	/**
	 * Returns dir/name, creating the file when it does not exist yet.
	 */
	public static File createFile(String dir, String name) {
		File file = new File(dir, name);
		try {
			// createNewFile returns false for an existing file, which is ignored, so that file
			// comes back untouched. A failure is only logged, and the File is returned either way.
			file.createNewFile();
		} catch (IOException e) {
			Log.e(TAG, "Creating " + file + " failed", e);
		}
		return file;
	}

	/**
	 * True when the folder exists afterwards.
	 */
	public static boolean createDir(String path) {
		File dir = new File(path);
		// mkdirs returns false when the folder already exists, so isDirectory turns that case into
		// true.
		return dir.mkdirs() || dir.isDirectory();
	}

	/**
	 * The number of session folders kept under internalPath/kind ("live" or "practice").
	 */
	public static int checkTotalSessionLimit(String internalPath, String kind) {
		// listFiles gives null for a missing folder, counted as 0; plain files inside are not
		// counted.
		File[] sessions = new File(internalPath, kind).listFiles();
		int count = 0;
		if (sessions != null)
			for (File session : sessions)
				if (session.isDirectory())
					count++;
		return count;
	}

	/**
	 * One Integer per line of the file.
	 */
	public static ArrayList<Integer> readIndexTextData(String path) {
		ArrayList<Integer> values = new ArrayList<Integer>();
		for (String line : readFile(path))
			values.add(Integer.valueOf(line.trim()));
		return values;
	}
}
