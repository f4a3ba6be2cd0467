package com.kakao.api;

import android.util.Log;

/**
 * Stand-in for the Kakao SDK's logger: logs with android.util.Log under the tag "Kakao".
 */
public class Logger {
	private static final Logger instance = new Logger();

	public static Logger getInstance() {
		return instance;
	}

	public void d(String msg) {
		Log.d("Kakao", msg);
	}

	public void i(String msg) {
		Log.i("Kakao", msg);
	}

	public void e(String msg) {
		Log.e("Kakao", msg);
	}
}
