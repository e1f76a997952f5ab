/*
 * Sends a purchase to the pack server for checking in the background while a progress dialog
 * covers the screen, then hands the outcome to the caller on the UI thread. The HTTP response is
 * put on the restoreTransaction helper ahead of downloadMethod, so the request must finish before
 * that call.
 */
package com.calvirel.mylynel.classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.calvirel.mylynel.Constants;
import com.calvirel.mylynel.MainActivity;
import com.calvirel.mylynel.R;
import com.calvirel.mylynel.interfaces.AfterPurchaseInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Run with the purchase's JSON, its signature and the SKU. The pack server checks the purchase
 * against the nonce of the session (MainActivity.httpContext) and answers with the pack's zip,
 * which restoreTransaction's download code unzips into files/unzipped, marking the SKU owned.
 * Each verified purchase adds one to TOTALPACKS. The result goes to verifyPurchase.
 */
public class Verify_download extends AsyncTask<String, Void, Boolean> {

	private Context context;
	private AfterPurchaseInterface mCallback;
	private ProgressDialog dialog;
	// Made here, on the UI thread, because its constructor makes a dialog; only its download
	// and unzip code is used, it is never executed.
	private restoreTransaction unzipper;

	public Verify_download(Context context, AfterPurchaseInterface callback) {
		this.context = context;
		this.mCallback = callback;
		unzipper = new restoreTransaction(context, null);
	}

	@Override
	protected void onPreExecute() {
		dialog = ProgressDialog.show(context, "PACK CONTENTS", "Verifying...", true);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// params must hold at least three strings in the order signed data, signature, SKU; the
		// SKU is also passed to the download.
		String sku = params[2];
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("signedData", params[0]));
		form.add(new BasicNameValuePair("signature", params[1]));
		form.add(new BasicNameValuePair("sku", sku));
		try {
			HttpPost post = new HttpPost(Constants.url("http://packs.example/verifypurchase"));
			post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			// Passing MainActivity.httpContext sends this session's context with the request, so
			// the server checks against that session's nonce.
			unzipper.response = new DefaultHttpClient().execute(post, MainActivity.httpContext);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// Any status other than 200 returns false before the counter or the download is touched.
		if (unzipper.response.getStatusLine().getStatusCode() != 200) {
			return false;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		// The count starts from 0 when the key has never been written.
		int packsBoughtCount = prefs.getInt(context.getString(R.string.TOTALPACKS), 0);
		unzipper.downloadMethod(sku);
		// The increment follows a normal return from downloadMethod; commit writes synchronously,
		// which runs here on the background thread.
		prefs.edit().putInt(context.getString(R.string.TOTALPACKS), packsBoughtCount + 1).commit();
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// false covers both a network failure and a non-200 status; the callback receives no way
		// to tell them apart.
		mCallback.verifyPurchase(result);
	}
}
