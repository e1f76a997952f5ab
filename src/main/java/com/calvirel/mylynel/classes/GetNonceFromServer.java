/*
 * Makes one background GET and returns the trimmed reply body. It must run before the verification
 * request and with the same shared context, since that request relies on the session this one
 * starts.
 */
package com.calvirel.mylynel.classes;

import android.os.AsyncTask;

import com.calvirel.mylynel.Constants;
import com.calvirel.mylynel.MainActivity;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Run with the SKU. Asks the pack server for a nonce for it; the server keeps the nonce in the
 * session whose cookie stays in MainActivity.httpContext, where Verify_download sends it back.
 * Gives null when the server cannot be reached or refuses.
 */
public class GetNonceFromServer extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {
		try {
			// The SKU is URL-encoded before it is appended to the address that Constants.url
			// returns.
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(
					Constants.url("http://packs.example/getnonce?sku=") + URLEncoder.encode(params[0], "UTF-8")),
					MainActivity.httpContext);
			String nonce = EntityUtils.toString(response.getEntity(), "UTF-8").trim();
			// The body is read before the status is checked; a non-200 status or an empty body
			// both give null.
			if (response.getStatusLine().getStatusCode() != 200 || nonce.length() == 0) {
				return null;
			}
			return nonce;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
