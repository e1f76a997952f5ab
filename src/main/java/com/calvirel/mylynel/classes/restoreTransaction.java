/*
 * Restores previously bought packs in the background. For each purchase in the given list, it
 * requests the pack archive from the server by SKU and streams the response body to <sku>.zip in
 * the app's files directory. It then extracts that archive under files/unzipped, deletes it and
 * marks the SKU as owned in the default shared preferences. doInBackground stores each HTTP
 * response in the response field and downloadMethod reads it, so the request and download for one
 * SKU must finish before the next request replaces it. A progress dialog is shown before the work
 * and dismissed afterwards, when the static callback is told that restoring finished.
 */
package com.calvirel.mylynel.classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calvirel.mylynel.Constants;
import com.calvirel.mylynel.MainActivity;
import com.calvirel.mylynel.R;
import com.calvirel.mylynel.interfaces.RestoreInterface;
import com.calvirel.speakap.util.Purchase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class restoreTransaction extends AsyncTask<List<Purchase>, Void, Boolean> {

	/**
	 * Static, so every instance shares the callback most recently passed to a constructor, and
	 * onPostExecute calls that one.
	 */
	private static RestoreInterface mCallback = null;
	private ProgressDialog dialog;
	private Context context;
	/**
	 * Written by doInBackground for each SKU and read by downloadMethod, so it always holds the
	 * latest response.
	 */
	HttpResponse response;
	private static final String TAG = "UnZip";

	public restoreTransaction(Context Context,
			RestoreInterface callback) {
		this.context = Context;
		dialog = new ProgressDialog(Context);
		this.mCallback = callback;

	}

	@Override
	protected void onPreExecute() {

		// Replaces the dialog made in the constructor, and the cancel listener cancels the task
		// without interrupting its running thread.
		dialog = ProgressDialog.show(context, "PACK CONTENTS",
				"Downloading...", true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(false);
					}
				});
		// Both flags are set after show, so back presses and outside touches do not dismiss the
		// dialog while the download runs.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

	}

	@Override
	protected Boolean doInBackground(List<Purchase>... params) {
		Boolean b;
		// Only the first list is used, and each purchase is fetched and unpacked fully before the
		// next request starts.
		List<Purchase> listOfOwnedItems = params[0];

		for (int i = 0; i < listOfOwnedItems.size(); i++) {
			Purchase ownedPurchase = listOfOwnedItems.get(i);
			String url = null;

			String receivedSKU = listOfOwnedItems.get(i).getSku();
			try {
				// The SKU is percent-encoded only for the query string, while the raw SKU is still
				// used for the file names written later.
				receivedSKU = URLEncoder.encode(receivedSKU, "UTF-8");
				url = Constants.url("http://packs.example/restoretransactiondownload?sku=")
						+ receivedSKU;
			} catch (UnsupportedEncodingException e2) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				e2.printStackTrace();

			}

			HttpClient httpClient = new DefaultHttpClient();
			try {
				// Any transport error ends the whole restore with false, skipping the remaining
				// purchases.
				response = httpClient
						.execute(new HttpGet(url), MainActivity.httpContext);
			} catch (ClientProtocolException e) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				e.printStackTrace();
				b = false;
				return b;
			} catch (IOException e) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				e.printStackTrace();
				b = false;
				return b;
			}

			int statusCode = response.getStatusLine().getStatusCode();
			// Any status above 400 stops the loop with false, while 400 or lower goes on to
			// download; for example 404 returns false and 200 proceeds.
			if (statusCode == 403 || statusCode > 400) {
				b = false;
				return b;
			}

			downloadMethod(ownedPurchase.getSku());

		}
		// Reached only when every purchase got a status of 400 or below, because download or unzip
		// failures inside downloadMethod do not change this result.
		b = true;
		return b;
	}

	public void downloadMethod(String sku) {
		try {
			// A 2 MiB buffer, and a read that returns 0 or -1 ends the copy loop.
			byte[] downloadBuffer = new byte[1024 * 1024 * 2];
			File filesDir = new File(context.getFilesDir().getAbsolutePath());
			File file = new File(filesDir, sku + ".zip");
			// Overwrites any earlier archive with the same SKU name.
			FileOutputStream fileOutput = new FileOutputStream(file);
			InputStream inputStream = response.getEntity().getContent();
			response.getEntity().getContentLength();

			try {
				while (true) {
					int bufferLength = inputStream.read(downloadBuffer);
					if (bufferLength <= 0) {
						break;
					} else {
						fileOutput.write(downloadBuffer, 0, bufferLength);
					}

				}
			} finally {
				// Both streams are closed even if a read or write fails, and that exception then
				// reaches the catch below so the unzip step is skipped.
				fileOutput.close();
				inputStream.close();
			}
		} catch (java.lang.IllegalStateException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// unzipping the file
		unzipWebFile(sku);

	}

	// unzip the file
	private void unzipWebFile(String filename) {

		// Entries are written under files/unzipped, keeping their paths from inside the archive.
		String unzipLocation = context.getFilesDir().getAbsolutePath()
				+ "/unzipped";

		String srcfilePath = context.getFilesDir().getAbsolutePath();

		String FILE = srcfilePath + "/" + filename + ".zip";
		File archive = new File(FILE);

		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(archive);
			for (Enumeration e = zipfile.entries(); e.hasMoreElements();) {

				ZipEntry entry = (ZipEntry) e.nextElement();
				unzipEntry(zipfile, entry, unzipLocation);
			}

		} catch (Exception e) {
			// A failure in any entry stops extraction, leaving the archive in place and the SKU
			// unmarked, though entries already written stay on disk.
			Log.e(TAG, "Error while extracting file " + archive, e);
			return;
		} finally {
			IOUtils.closeQuietly(zipfile);
		}

		// delete the zip files
		File deleteZipFile = new File(
				context.getFilesDir().getAbsolutePath() + "/" + filename
						+ ".zip");
		if (deleteZipFile.exists()) {
			deleteZipFile.delete();
		}

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());

		SharedPreferences.Editor editor = sharedPref.edit();
		// The SKU itself is the preference key, set to true once its archive was extracted.
		editor.putBoolean(filename, true);
		editor.commit();

		int packsBoughtCount = sharedPref.getInt(
				context.getString(R.string.TOTALPACKS), 0);

		// The count becomes 1 when it was 0 or missing, and a count already above 0 is left as it
		// is.
		if (packsBoughtCount <= 0) {
			packsBoughtCount++;

			editor.putInt(context.getString(R.string.TOTALPACKS),
					packsBoughtCount);
			editor.commit();
		}

	}

	private void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir)
			throws IOException {

		// reject entries that would escape the output directory
		File target = new File(outputDir, entry.getName());
		// Comparing canonical paths resolves dot segments and links, and the trailing separator
		// keeps a sibling such as unzippedX from passing the prefix test.
		if (!target.getCanonicalPath().startsWith(
				new File(outputDir).getCanonicalPath() + File.separator)) {
			throw new IOException("Entry is outside of the target dir: "
					+ entry.getName());
		}

		if (entry.isDirectory()) {
			createDir(new File(outputDir, entry.getName()));
			return;
		}

		File outputFile = new File(outputDir, entry.getName());
		// Parents are also created for file entries, because an archive may list a file without a
		// separate directory entry.
		if (!outputFile.getParentFile().exists()) {
			createDir(outputFile.getParentFile());
		}

		BufferedInputStream inputStream = new BufferedInputStream(
				zipfile.getInputStream(entry));
		BufferedOutputStream outputStream = new BufferedOutputStream(
				new FileOutputStream(outputFile));

		try {
			IOUtils.copy(inputStream, outputStream);
		} finally {
			outputStream.close();
			inputStream.close();
		}
	}

	private void createDir(File dir) {

		if (dir.exists()) {
			return;
		}

		Log.v(TAG, "Creating dir " + dir.getName());

		// A failed mkdirs throws, and unzipWebFile catches that as an extraction error.
		if (!dir.mkdirs())
			throw new RuntimeException("Can not create dir " + dir);
	}

	protected void onProgressUpdate(Void param) {
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}

		// Called whatever the result, so the callback is reached after failed and successful
		// restores alike.
		mCallback.finishedRestoring();

	}

	/**
	 * Deletes the pack's archive, then merges its list into the shared lists. A wordlist.txt in
	 * files/unzipped/<sku> selects the word branch, and otherwise the idiom list is used. If the
	 * shared file does not exist yet, the pack file is copied as is; otherwise its text is
	 * appended via readFromFile, whose leading line break puts the new lines on their own line.
	 * Copy and append errors are only printed, and the SKU is still marked true.
	 */
	public void update1(String sku) {

		String ObjSKU = sku;

		File deleteZipFile = new File(
				context.getFilesDir().getAbsolutePath() + "/" + ObjSKU
						+ ".zip");
		if (deleteZipFile.exists()) {
			deleteZipFile.delete();
		}

		String wordListFilePath = context.getFilesDir().getAbsolutePath()
				+ "/unzipped/" + ObjSKU + "/wordlist.txt";
		String wordListFolder = context.getFilesDir().getAbsolutePath()
				+ "/WordList";
		String idiomListFolder = context.getFilesDir().getAbsolutePath()
				+ "/IdiomList";

		String idiomListFilePath = context.getFilesDir().getAbsolutePath()
				+ "/unzipped" + "/" + ObjSKU + "/idiomlist.txt";

		File wordListFile = new File(wordListFilePath);

		boolean ifWordListFileExist = wordListFile.exists();

		if (ifWordListFileExist) {

			File wordDir = new File(wordListFolder);
			if (!wordDir.exists()) {
				wordDir.mkdir();
			}

			if (!(new File(wordListFolder + "/wordList.txt")).exists()) {
				File srcFile = new File(wordListFilePath);
				File destFile = new File(wordListFolder + "/wordList.txt");
				try {
					copy(srcFile, destFile);
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				File tempFile = new File(wordListFilePath);
				String content = readFromFile(tempFile);

				try {
					appendToFile(wordListFolder + "/wordList.txt", content);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		} else {

			File idiomDir = new File(idiomListFolder);
			if (!idiomDir.exists()) {
				idiomDir.mkdir();
			}

			if (!(new File(idiomListFolder + "/idiomList.txt")).exists()) {
				File srcFile = new File(idiomListFilePath);
				File destFile = new File(idiomListFolder + "/idiomList.txt");
				try {
					copy(srcFile, destFile);
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				File tempFile = new File(idiomListFilePath);
				String content = readFromFile(tempFile);

				try {
					appendToFile(idiomListFolder + "/idiomList.txt", content);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(ObjSKU, true);
		editor.commit();

	}

	/**
	 * Opens in append mode so existing content is kept, and the writer uses the platform default
	 * charset.
	 */
	public void appendToFile(String fileWithPath, String data)
			throws IOException {
		File out = new File(fileWithPath);
		if (!out.exists()) {
			out.createNewFile();
		}

		FileOutputStream outStream = new FileOutputStream(out, true);
		OutputStreamWriter outStreamWriter = new OutputStreamWriter(outStream);
		outStreamWriter.append(data);

		outStreamWriter.close();

	}

	private String readFromFile(File readFile) {

		String ret = "";

		try {

			BufferedReader bufferedReader = new BufferedReader(new FileReader(
					readFile));

			StringBuilder stringBuilder = new StringBuilder();
			// Starts with a line break and strips the final one. A file with lines a and b yields
			// newline, a, newline, b, while an empty file or a read error yields an empty string.
			stringBuilder.append("\n");
			String receiveString = "";
			while ((receiveString = bufferedReader.readLine()) != null) {
				stringBuilder.append(receiveString);
				stringBuilder.append("\n");
			}
			bufferedReader.close();

			if (stringBuilder.length() > 0)
				stringBuilder.setLength(stringBuilder.length() - 1);

			ret = stringBuilder.toString();
		} catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
		}

		return ret;
	}

	/**
	 * Copies in 1 KiB chunks and overwrites dst, and the streams are closed only after a complete
	 * copy.
	 */
	public void copy(File src, File dst) throws IOException {

		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();

	}

}
