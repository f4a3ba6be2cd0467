/*
 * Maps each sku to its purchase. IabHelper fills it during an inventory query, and callers look
 * purchases up by sku.
 */
package com.teldatix.bolt.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases that the billing service reported, by sku.
 */
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	/**
	 * A second purchase with the same sku replaces the first, and getPurchase returns null for an
	 * sku that was never added.
	 */
	void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
