// Stand-in for Google sign-in's "the user must act first" error (Play services are not
// available here).
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {
	/**
	 * Holds no Intent, unlike Play services' one.
	 */
	public UserRecoverableAuthException(String message) {
		super(message);
	}
}
