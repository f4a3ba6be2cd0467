package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Play licence library's policy; with a server that always refuses, it keeps nothing.
 */
public class ServerManagedPolicy {
	/**
	 * Ignores both; the library's policy loads saved licence state here.
	 */
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
