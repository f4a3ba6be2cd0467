/*
 * Signs in to Kakao in setUp, then exercises GCMManager's registration and the push receiver under
 * Robolectric. A listener records every registration status into statuses. It is removed after
 * each test because the listener is added to GCMManager.getInstance(), which every test shares.
 */
package com.teldatix.bolt;

import static com.teldatix.bolt.UnityHostExample.launch;
import static com.teldatix.bolt.UnityHostExample.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.teldatix.bolt.common.KakaoManager;
import com.teldatix.bolt.push.GCMManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GCM registration through Kakao, unregistration, and a push shown as a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	MainActivity activity;
	List<Boolean> statuses = new ArrayList<Boolean>();
	/**
	 * Records true on registration and false on unregistration.
	 */
	GCMManager.IStatusListener listener = registered -> statuses.add(registered);

	@Before
	public void setUp() throws Exception {
		activity = launch().get();
		activity.Kakao_Ready();
		settle();
		activity.Kakao_LoginFirstUser();
		settle();
		GCMManager.getInstance().addListener(listener);
	}

	@After
	public void tearDown() {
		GCMManager.getInstance().removeListener(listener);
	}

	@Test
	public void registersOnceThenUnregisters() throws Exception {
		GCMManager.getInstance().register(activity, false);
		settle();
		// The registration id is handed to Kakao as the push token, and the device is marked
		// registered on the server.
		String id = GCMRegistrar.getRegistrationId(activity);
		assertTrue(id.startsWith("APA91"));
		assertEquals(id, KakaoManager.getKakao(activity).getPushToken());
		assertTrue(GCMRegistrar.isRegisteredOnServer(activity));
		assertEquals(Arrays.asList(true), statuses);

		// Counts the broadcasts so far; registering again while registered must send no new
		// broadcast and record no new status.
		int asked = shadowOf(activity.getApplication()).getBroadcastIntents().size();
		GCMManager.getInstance().register(activity, false);
		settle();
		assertEquals(asked, shadowOf(activity.getApplication()).getBroadcastIntents().size());

		GCMManager.getInstance().unregister(activity);
		settle();
		assertEquals(Arrays.asList(true, false), statuses);
		// Unregistering clears Kakao's push token.
		assertNull(KakaoManager.getKakao(activity).getPushToken());
	}

	@Test
	public void pushWithAMessageIsShownAndOneWithoutIsIgnored() throws Exception {
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Addressed to this app's package, with the package as the category.
		Intent push = new Intent(UnityHostExample.GCM_RECEIVE).setPackage(activity.getPackageName()).addCategory(activity.getPackageName());
		// A push without a message extra shows no notification.
		activity.sendBroadcast(new Intent(push).putExtra("other", "x"));
		settle();
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
		activity.sendBroadcast(new Intent(push).putExtra("message", "hello"));
		settle();
		Notification notification = shadowOf(notifications).getNotification(0);
		// The title is Bolt and the text is the message extra.
		assertEquals("Bolt", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("hello", notification.extras.getString(Notification.EXTRA_TEXT));
	}
}
