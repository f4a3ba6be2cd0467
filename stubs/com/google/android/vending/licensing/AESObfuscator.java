package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licence library's obfuscator of stored licence answers; none are stored here.
 */
public class AESObfuscator {
	/**
	 * Ignores its arguments; the library derives an AES key from them.
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
