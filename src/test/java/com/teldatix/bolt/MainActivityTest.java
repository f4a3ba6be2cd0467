/*
 * Launches MainActivity under Robolectric and checks the plain device helpers: the options menu,
 * the licence check answer, the device id and language reported to Unity, and the length of a
 * vibration.
 */
package com.teldatix.bolt;

import static com.teldatix.bolt.UnityHostExample.launch;
import static com.teldatix.bolt.UnityHostExample.settle;
import static com.teldatix.bolt.UnityHostExample.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Launch and the options menu, the licence check, the device's id and language, vibration. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void launchShowsSettingsInTheOptionsMenu() throws Exception {
		MainActivity activity = launch().get();
		// A PopupMenu supplies a real Menu for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
	}

	@Test
	public void licenceCheckIsRefusedAndDeviceFactsAreSent() throws Exception {
		MainActivity activity = launch().get();
		// Set before the calls so that the language message reads ko.
		Locale.setDefault(Locale.KOREA);
		activity.CheckLVLLicense();
		activity.GetAndroidDeviceId();
		activity.GetAndroidDeviceLanguage();
		settle();
		// The messages arrive in call order, and the licence check answers LVLLicenseDontAllow
		// with 0.
		assertEquals(Arrays.asList("IAPManager.LVLLicenseDontAllow: 0",
				"IAPManager.ResAndroidDeviceId: " + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID),
				"IAPManager.ResAndroidDeviceLanguage: ko"), unityMessages());
	}

	@Test
	public void vibratesForTheGivenTime() throws Exception {
		MainActivity activity = launch().get();
		activity.InitVibrator();
		activity.Vibrate(300);
		// The shadow vibrator records the duration asked for, in milliseconds.
		assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}
}
