// Stand-in for the in-app billing helper's result type (the store's billing service is not
// available here): a response code (0 is success) and its text.
package com.calvirel.speakap.util;

public class IabResult {
	private final int mResponse;
	private final String mMessage;

	/**
	 * Kept verbatim; the sample's result appends the response's description.
	 */
	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String getMessage() {
		return mMessage;
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
