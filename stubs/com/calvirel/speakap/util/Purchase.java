// Stand-in for the in-app billing helper's purchase record (the store's billing service is not
// available here): the purchase's JSON (productId, developerPayload), its SKU, and a signature
// that is empty because no store signs it.
package com.calvirel.speakap.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String mSku;
	private final String mOriginalJson;

	Purchase(String packageName, String sku, String developerPayload) {
		mSku = sku;
		try {
			// No orderId, purchaseTime or purchaseToken, which Google Play's purchase JSON
			// carries.
			mOriginalJson = new JSONObject()
				.put("packageName", packageName)
				.put("productId", sku)
				.put("purchaseState", 0)
				.put("developerPayload", developerPayload)
				.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	Purchase(String originalJson) throws JSONException {
		mSku = new JSONObject(originalJson).getString("productId");
		mOriginalJson = originalJson;
	}

	public String getSku() {
		return mSku;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return "";
	}
}
