// Stand-in for Google sign-in's auth error (Play services are not available here).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
