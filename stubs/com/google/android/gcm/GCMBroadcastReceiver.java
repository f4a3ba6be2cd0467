package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's receiver: hands each GCM intent to the app's GCM service.
 */
public abstract class GCMBroadcastReceiver extends BroadcastReceiver {
	protected abstract String getGCMIntentServiceClassName(Context context);

	@Override
	public final void onReceive(Context context, Intent intent) {
		// No wake lock is held here, unlike GCM's library.
		context.startService(new Intent(intent).setClassName(context, getGCMIntentServiceClassName(context)));
	}
}
