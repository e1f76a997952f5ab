// Stand-in for Google sign-in's token call (Play services are not available here): a plain
// token made from the account and the scope, for an account the device holds.
package com.google.android.gms.auth;

import java.io.IOException;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

public class GoogleAuthUtil {
	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	/**
	 * Never throws UserRecoverableAuthException, which Play services throws when the user must
	 * grant consent first.
	 */
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (accountName == null || scope == null)
			throw new GoogleAuthException("No account or scope");
		for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (account.name.equals(accountName))
				return Base64.encodeToString((accountName + "|" + scope).getBytes("UTF-8"),
						Base64.NO_WRAP | Base64.URL_SAFE);
		}
		throw new GoogleAuthException("Unknown account: " + accountName);
	}
}
