/*
 * Points the GCM broadcast receiver at GCMIntentService, so delivered intents start that service.
 */
package com.teldatix.bolt.push;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GCMIntentService.class.getCanonicalName();
	}
}
