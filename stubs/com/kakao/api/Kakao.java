package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Kakao SDK's client and Kakao's server; the sign-in service is not rebuilt. login shows
 * no screen: it issues tokens. The server's data comes from the JSON file named by the system property
 * kakao.server: {"user": {...}, "app_friends_info": [...], "friends_info": [...]}. The payment is a billing
 * service: it answers unpaid unless a test's own call to setPaid has paid for that order.
 */
public class Kakao {
	public enum LogLevel { Release }

	public interface KakaoTokenListener {
		void onSetTokens(String accessToken, String refreshToken);
	}

	private static final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
	private String accessToken;
	private String refreshToken;
	private String pushToken;
	private KakaoTokenListener tokenListener;

	/**
	 * Keeps none of its arguments, where the Kakao SDK's client uses them to identify the app in
	 * its requests.
	 */
	public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
	}

	/** The stand-in's Logger logs at every level. */
	public void setLogLevel(LogLevel level) {
	}

	public void setTokenListener(KakaoTokenListener listener) {
		tokenListener = listener;
	}

	public synchronized void setTokens(String accessToken, String refreshToken) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		if (tokenListener != null) tokenListener.onSetTokens(accessToken, refreshToken);
	}

	public synchronized boolean hasTokens() {
		return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken);
	}

	public void login(Activity activity, KakaoResponseHandler handler) {
		setTokens(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		handler.onComplete(200, 0, new JSONObject());
	}

	/** No login screen is shown, so there is no result to read. */
	public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, KakaoResponseHandler handler) {
	}

	public void logout(KakaoResponseHandler handler) {
		setTokens(null, null);
		handler.onComplete(200, 0, new JSONObject());
	}

	public void unregister(KakaoResponseHandler handler) {
		pushToken = null;
		setTokens(null, null);
		handler.onComplete(200, 0, new JSONObject());
	}

	public void localUser(KakaoResponseHandler handler) {
		JSONObject server = server(handler);
		if (server != null) handler.onComplete(200, 0, server.optJSONObject("user"));
	}

	public void friends(KakaoResponseHandler handler) {
		JSONObject server = server(handler);
		if (server == null) return;
		try {
			handler.onComplete(200, 0, new JSONObject().put("app_friends_info", server.optJSONArray("app_friends_info"))
					.put("friends_info", server.optJSONArray("friends_info")));
		} catch (JSONException e) {
			error(handler, 500, e.getMessage());
		}
	}

	/** The invite, to a friend who does not use the app yet. */
	public void sendLinkMessage(Context context, KakaoResponseHandler handler, String receiverId, String message, HashMap<String, Object> metaInfo) {
		send(handler, "friends_info", receiverId, message);
	}

	/** A message to a friend who uses the app. */
	public void sendMessage(Context context, KakaoResponseHandler handler, String receiverId, boolean secret, String message, ArrayList<Map<String, String>> metaInfo) {
		send(handler, "app_friends_info", receiverId, message);
	}

	public void registerPushToken(String pushToken, KakaoResponseHandler handler) {
		if (!signedIn(handler)) return;
		this.pushToken = pushToken;
		handler.onComplete(200, 0, new JSONObject());
	}

	public void unregisterPushToken(KakaoResponseHandler handler) {
		if (!signedIn(handler)) return;
		pushToken = null;
		handler.onComplete(200, 0, new JSONObject());
	}

	public String getPushToken() {
		return pushToken;
	}

	public void payment(String orderId, KakaoResponseHandler handler) {
		if (!signedIn(handler)) return;
		if (paidOrders.remove(orderId)) handler.onComplete(200, 0, new JSONObject());
		else error(handler, 402, "order " + orderId + " is not paid");
	}

	/** For tests only: the order is paid. */
	public static void setPaid(String orderId) {
		paidOrders.add(orderId);
	}

	private void send(KakaoResponseHandler handler, String list, String receiverId, String message) {
		JSONObject server = server(handler);
		if (server == null) return;
		JSONArray friends = server.optJSONArray(list);
		for (int i = 0; friends != null && i < friends.length(); i++) {
			JSONObject friend = friends.optJSONObject(i);
			if (friend != null && friend.optString("user_id").equals(receiverId)) {
				if (friend.optBoolean("message_blocked")) error(handler, 403, "the receiver blocks messages");
				else if (TextUtils.isEmpty(message)) error(handler, 400, "empty message");
				else handler.onComplete(200, 0, new JSONObject());
				return;
			}
		}
		error(handler, 400, receiverId + " is not in " + list);
	}

	/** The server's data, for a signed-in user; else the handler is told why not and null is given. */
	private JSONObject server(KakaoResponseHandler handler) {
		if (!signedIn(handler)) return null;
		try {
			return new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("kakao.server", ""))), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			error(handler, 500, "no server data (-Dkakao.server): " + e);
			return null;
		}
	}

	private boolean signedIn(KakaoResponseHandler handler) {
		if (hasTokens()) return true;
		error(handler, 401, "not signed in");
		return false;
	}

	private static void error(KakaoResponseHandler handler, int status, String message) {
		JSONObject result = new JSONObject();
		try {
			result.put("status", -status).put("message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		handler.onError(status, -status, result);
	}
}
