package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play's side of the in-app billing service. Billing is supported, and it answers
 * unpaid: nothing is owned and a buy request ends canceled, as no payment can be made here. Only a
 * test's own call to setPaid makes a purchase paid; its buy intent then carries the result that Play's
 * payment screen would hand back.
 */
public class PlayBillingService extends IInAppBillingService.Stub {
	private final Context context;
	/** sku → purchase JSON, its signature, its token */
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	public PlayBillingService(Context context) {
		this.context = context;
	}

	/** For tests only: the purchase in this JSON (with productId and purchaseToken) is paid and owned. */
	public synchronized void setPaid(String purchaseJson, String signature) throws JSONException {
		JSONObject o = new JSONObject(purchaseJson);
		owned.put(o.getString("productId"), new String[] { purchaseJson, signature, o.getString("purchaseToken") });
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		String[] paid = owned.get(sku);
		// An unpaid SKU gets code 1 at once with no BUY_INTENT, where Play returns a buy intent
		// and a cancel comes only as the payment screen's result.
		if (paid == null) {
			bundle.putInt("RESPONSE_CODE", 1); // user canceled: nothing was paid
			return bundle;
		}
		// An owned SKU gets a buy intent here, where Play answers code 7, item already owned.
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", paid[0]).putExtra("INAPP_DATA_SIGNATURE", paid[1]);
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, result, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned.keySet()));
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Iterator<String[]> it = owned.values().iterator(); it.hasNext();) {
			if (it.next()[2].equals(purchaseToken)) {
				it.remove();
				return 0;
			}
		}
		return 8; // item not owned
	}
}
