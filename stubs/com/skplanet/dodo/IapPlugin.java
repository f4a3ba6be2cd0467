package com.skplanet.dodo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for T store's in-app purchase plugin and the store behind it. A payment is answered unpaid
 * (code "9100") unless a test's own call to setPaid has paid for that product; then with "0000", a txid
 * and a receipt that the store issued, which ReceiptVerifyServer knows. A command is answered from the
 * request it is given (its method and product ids); one the store cannot serve is answered with onError.
 */
public class IapPlugin {
	static final String[] COMMANDS = { "request_product_info", "request_purchase_history", "check_purchasability" };
	/** txid → "appid:receipt" of each receipt issued */
	static final Map<String, String> issued = new ConcurrentHashMap<String, String>();
	private static final Set<String> paid = ConcurrentHashMap.newKeySet();

	public interface RequestCallback {
		void onResponse(IapResponse data);

		void onError(String identifier, String code, String message);
	}

	public static IapPlugin getPlugin(Context context, String mode) {
		return new IapPlugin();
	}

	/** For tests only: the next payment for this product is made. */
	public static void setPaid(String productId) {
		paid.add(productId);
	}

	public Bundle sendPaymentRequest(String request, RequestCallback callback) {
		Uri params = Uri.parse("?" + request);
		String appid = params.getQueryParameter("appid");
		try {
			JSONObject result = new JSONObject().put("code", "9100").put("message", "payment not made");
			if (paid.remove(params.getQueryParameter("product_id"))) {
				String txid = "TX" + UUID.randomUUID().toString().replace("-", "");
				String receipt = UUID.randomUUID().toString();
				issued.put(txid, appid + ":" + receipt);
				result.put("code", "0000").put("message", "purchase completed").put("txid", txid).put("receipt", receipt);
			}
			callback.onResponse(new IapResponse(new JSONObject().put("method", "purchase").put("result", result).toString()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return requestId();
	}

	public Bundle sendCommandRequest(String request, RequestCallback callback) {
		Bundle req = requestId();
		try {
			JSONObject command = new JSONObject(request);
			String method = command.optString("method");
			JSONArray products = command.getJSONObject("param").getJSONArray("product_id");
			if (!Arrays.asList(COMMANDS).contains(method) || products.length() == 0) {
				callback.onError(req.getString("req.id"), "9999", "unknown command: " + method);
				return req;
			}
			JSONObject result = new JSONObject().put("code", "0000").put("message", method + " done")
					.put("count", products.length()).put("product", products);
			callback.onResponse(new IapResponse(new JSONObject().put("method", method).put("result", result).toString()));
		} catch (JSONException e) {
			callback.onError(req.getString("req.id"), "9999", "bad request: " + e.getMessage());
		}
		return req;
	}

	public void exit() {
	}

	private static Bundle requestId() {
		Bundle bundle = new Bundle();
		bundle.putString("req.id", UUID.randomUUID().toString());
		return bundle;
	}
}
