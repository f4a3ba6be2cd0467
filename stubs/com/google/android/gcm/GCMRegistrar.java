package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the GCM client library's registrar, with its state in private preferences. register
 * also plays GCM's part: it answers with a new registration id, sent to the app as GCM's registration
 * intent.
 */
public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	/** Every device here has GCM. */
	public static void checkDevice(Context context) {
	}

	/** The app must declare a receiver for GCM's registration intent. */
	public static void checkManifest(Context context) {
		Intent registration = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName()).addCategory(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(registration, 0).isEmpty()) {
			throw new IllegalStateException("No receiver allowed to receive " + ACTION_REGISTRATION);
		}
	}

	public static void register(Context context, String... senderIds) {
		context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
				.addCategory(context.getPackageName()).putExtra("registration_id", "APA91" + UUID.randomUUID().toString().replace("-", "")));
	}

	public static String getRegistrationId(Context context) {
		// Gives the stored id as is, where GCM's library gives "" once the app's version code
		// differs from the one stored with it.
		return prefs(context).getString("regId", "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		prefs(context).edit().putString("regId", registrationId).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean("onServer", flag).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
