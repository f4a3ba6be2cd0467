/*
 * Receives GCM callbacks: registration changes are passed to GCMManager to update the Kakao push
 * token, and incoming messages are logged and shown as a notification. Each follow-up step is
 * posted to a Handler instead of running inside the callback itself.
 */
package com.teldatix.bolt.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gcm.GCMBaseIntentService;
import com.kakao.api.Logger;
import com.teldatix.bolt.R;

import java.util.Set;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Created together with the service, so it posts to the looper of the thread that constructs
	 * the service rather than the worker thread that delivers the callbacks.
	 */
	private Handler handler = new Handler();

	/**
	 * Hands the sender id to the base class.
	 */
	public GCMIntentService() {
		super(CommonUtilities.SENDER_ID);
	}

	/**
	 * Method called on device registered
	 */
	@Override
	protected void onRegistered(final Context context, final String registrationId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				GCMManager.getInstance().registerKakaoPush(context, registrationId);
			}
		});
	}

	/**
	 * Method called on device unregistered.
	 */
	@Override
	protected void onUnregistered(final Context context, final String registrationId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				GCMManager.getInstance().unregisterKakaoPush(context, registrationId);
			}
		});
	}

	@Override
	protected void onError(Context context, String errorId) {
		// Errors are only logged; nothing is retried here.
		Logger.getInstance().e("Received error: " + errorId);
	}

	/**
	 * Method called on receiving a new message
	 */
	@Override
	protected void onMessage(final Context context, final Intent intent) {
		final String message = intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE);
        // Intents without a message extra are dropped before any logging or notification.
        if (message == null) {
            return;
        }
		Logger.getInstance().i("message received: " + message);
		
		Bundle bundle = intent.getExtras();
		Set<String> keys = bundle.keySet();
		
		Logger.getInstance().d("==========================================================");
		// Dumps every extra for debugging, one key per line.
		for (String key : keys) {
			Logger.getInstance().d(key + " : " + bundle.getString(key));
		}
		Logger.getInstance().d("==========================================================");
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				generateNotification(context, message);
			}
		});
		
	}

	private static void generateNotification(Context context, String message) {
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(R.string.app_name);
		// Auto-cancel removes the notification once the user taps it.
		Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message)
				.setWhen(when).setContentTitle(title).setContentText(message).setAutoCancel(true).build();
		
		// The fixed id 0 means each new message replaces the previous notification instead of
		// stacking below it.
		notificationManager.notify(0, notification);
	}
}
