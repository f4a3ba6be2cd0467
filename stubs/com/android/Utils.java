package com.android;

import android.app.Activity;

/**
 * Stand-in for outside code that cannot be had; what it did at start is unknown, so it does nothing.
 */
public class Utils {
	public static void Start2(Activity activity) {
	}
}
