// Stand-in for the in-app billing helper's inventory (the store's billing service is not
// available here): the purchases the user owns.
package com.calvirel.speakap.util;

import java.util.List;

public class Inventory {
	private final List<Purchase> mPurchases;

	Inventory(List<Purchase> purchases) {
		mPurchases = purchases;
	}

	/**
	 * The list itself; the sample's returns a copy.
	 */
	public List<Purchase> getAllPurchases() {
		return mPurchases;
	}
}
