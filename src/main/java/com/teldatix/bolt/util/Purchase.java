/*
 * Parses the purchase JSON once in the constructor and keeps both the raw text and its signature,
 * so the exact signed string can be passed on later.
 */
package com.teldatix.bolt.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, read from the purchase JSON that the billing service signed.
 */
public class Purchase {
	String mSku;
	int mPurchaseState;
	String mDeveloperPayload;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		// Text that is not a JSON object throws JSONException to the caller. Missing keys don't
		// throw: optString gives an empty string and optInt gives 0.
		JSONObject o = new JSONObject(mOriginalJson);
		mSku = o.optString("productId");
		mPurchaseState = o.optInt("purchaseState");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
		mSignature = signature;
	}

	public String getSku() { return mSku; }
	public int getPurchaseState() { return mPurchaseState; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getToken() { return mToken; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }
}
