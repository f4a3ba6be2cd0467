package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licence library's callback: how a licence check answers.
 */
public interface LicenseCheckerCallback {
	void allow(int policyReason);

	void dontAllow(int policyReason);

	void applicationError(int errorCode);
}
