// Stand-in for the Google API client's account credential (Play services are not available
// here): on each request it sets "Authorization: Bearer <token>", the token coming from the
// GoogleAuthUtil stand-in for the selected account and "audience:<audience>".
package com.google.api.client.googleapis.extensions.android.gms.auth;

import java.io.IOException;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import android.content.Context;

public class GoogleAccountCredential implements HttpRequestInitializer {
	private final Context mContext;
	private final String mScope;
	private String mAccountName;

	private GoogleAccountCredential(Context context, String scope) {
		mContext = context;
		mScope = scope;
	}

	public static GoogleAccountCredential usingAudience(Context context, String audience) {
		return new GoogleAccountCredential(context, "audience:" + audience);
	}

	public GoogleAccountCredential setSelectedAccountName(String accountName) {
		mAccountName = accountName;
		return this;
	}

	@Override
	public void initialize(HttpRequest request) throws IOException {
		try {
			request.getHeaders().setAuthorization("Bearer " + GoogleAuthUtil.getToken(mContext, mAccountName, mScope));
		} catch (GoogleAuthException e) {
			throw new IOException(e);
		}
	}
}
