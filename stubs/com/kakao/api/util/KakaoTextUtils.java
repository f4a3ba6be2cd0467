package com.kakao.api.util;

import android.text.TextUtils;

/**
 * Stand-in for the Kakao SDK's text helper.
 */
public class KakaoTextUtils {
	public static boolean isEmpty(CharSequence str) {
		return TextUtils.isEmpty(str);
	}
}
