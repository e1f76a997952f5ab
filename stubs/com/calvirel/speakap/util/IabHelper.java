// Stand-in for the in-app billing helper (the store's billing service is not available here).
// It answers as for a user who has paid nothing: setup succeeds, a purchase flow fails and the
// inventory is empty. Only a test's own call to recordPurchaseForTest makes a SKU owned; the
// ownership lives in the app's own preferences, so it ends with the test's application.
package com.calvirel.speakap.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	private static final String OWNED = "iab_stand_in_owned";

	private final Context mContext;
	private boolean mDebugLog;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	/**
	 * The key is ignored; the billing sample's helper keeps it to verify each purchase's
	 * signature.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	/**
	 * For tests only: the user owns sku from now on. The next purchase flow for it succeeds with
	 * the payload the app passes in its JSON, and the inventory lists it. The app never calls it.
	 */
	public static void recordPurchaseForTest(Context context, String sku) {
		owned(context).edit().putString(sku, new Purchase(context.getPackageName(), sku, "").getOriginalJson()).commit();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Answers on the caller's thread before returning, where the sample's helper binds to the
	 * billing service and answers later.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		logDebug("Setup successful.");
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	/** No store activity is ever started, so no activity result belongs to this helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (!owned(mContext).contains(sku)) {
			logDebug("Purchase of " + sku + " failed: billing unavailable.");
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing unavailable; nothing was bought"), null);
			return;
		}
		Purchase purchase = new Purchase(mContext.getPackageName(), sku, extraData);
		owned(mContext).edit().putString(sku, purchase.getOriginalJson()).commit();
		logDebug("Purchase of " + sku + " successful.");
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
	}

	/**
	 * Also answers before returning; the sample's helper queries on a new thread and posts the
	 * answer back to the caller's handler.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
		List<Purchase> purchases = new ArrayList<Purchase>();
		try {
			for (Map.Entry<String, ?> e : owned(mContext).getAll().entrySet())
				purchases.add(new Purchase((String) e.getValue()));
		} catch (JSONException e) {
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Bad purchase record: " + e.getMessage()), null);
			return;
		}
		logDebug("Inventory: " + purchases.size() + " purchase(s).");
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				new Inventory(purchases));
	}

	private static SharedPreferences owned(Context context) {
		return context.getSharedPreferences(OWNED, Context.MODE_PRIVATE);
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d("IabHelper", msg);
	}
}
