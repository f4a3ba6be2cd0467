package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Play licence library's checker. Play's licence server cannot be had here, and its
 * stand-in always refuses: every check answers dontAllow. It needs and decodes no key.
 */
public class LicenseChecker {
	/** The server's answer: the application is not licensed. */
	static final int NOT_LICENSED = 0x0231;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		// Answers at once on the caller's thread; the library answers later.
		callback.dontAllow(NOT_LICENSED);
	}

	public synchronized void onDestroy() {
	}
}
