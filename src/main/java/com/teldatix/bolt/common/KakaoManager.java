/*
 * Builds one shared Kakao client on first use, restores saved tokens from private preferences, and
 * installs a listener that saves every later token change. Stored tokens carry random letter
 * padding, which getKakao strips again when it reads them, so the write offsets and read offsets
 * must stay in step.
 */
package com.teldatix.bolt.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kakao.api.Kakao;

import java.util.Random;

public class KakaoManager {
	private static Kakao kakao;
	
	/**
	 * Later calls return the cached client at once, so the listener and the restored tokens are
	 * set only on the first call.
	 */
	public static Kakao getKakao(Context context) {
		if (kakao != null)
			return kakao;
		
		try {
			kakao = new Kakao(context, C.CLIENT_ID, C.CLIENT_SECRET, C.CLIENT_REDIRECT_URI);
		} catch (Exception e) {
			e.printStackTrace();
		}
		kakao.setLogLevel(Kakao.LogLevel.Release);
		
		final SharedPreferences pref = context.getSharedPreferences(C.PREF_KEY, Context.MODE_PRIVATE);
		Kakao.KakaoTokenListener tokenListener = new Kakao.KakaoTokenListener() {
			@Override
			public void onSetTokens(String accessToken, String refreshToken) {
				if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
					String saltedAccessToken = "";
					String saltedRefreshToken = "";

					Random random = new Random();
					for ( int Index = 0; Index < 3; Index++ ) {
						// nextInt(19) yields 0 to 18, so each pad character is a lowercase letter
						// from 'a' to 's'.
						int randomValue = random.nextInt(19) + 97;
						saltedAccessToken += (char)randomValue;
					}

					saltedAccessToken += accessToken;

					for ( int Index = 0; Index < 2; Index++ ) {
						int randomValue = random.nextInt(19) + 97;
						saltedAccessToken += (char)randomValue;
					}

					for ( int Index = 0; Index < 2; Index++ ) {
						int randomValue = random.nextInt(19) + 97;
						saltedRefreshToken += (char)randomValue;
					}

					saltedRefreshToken += refreshToken;

					for ( int Index = 0; Index < 3; Index++ ) {
						int randomValue = random.nextInt(19) + 97;
						saltedRefreshToken += (char)randomValue;
					}

					pref.edit()
							.putString("access_token", saltedAccessToken)
							.putString("refresh_token", saltedRefreshToken)
							.commit();
				} else {
					// An empty or missing token clears both keys, so a later first call restores
					// nulls.
					pref.edit()
							.remove("access_token")
							.remove("refresh_token")
							.commit();
				}
			}
		};
		kakao.setTokenListener(tokenListener);
		
		String accessToken = pref.getString("access_token", null);
		String refreshToken = pref.getString("refresh_token", null);
		// Strip the random padding added when the tokens were stored
		if (accessToken != null) {
			int accessTokenLength = accessToken.length();
			if (accessTokenLength > 5) {
				// Drops the 3 leading and 2 trailing pad characters, so a stored "abcTOKENde"
				// becomes "TOKEN"; strings of 5 or fewer characters pass through unchanged.
				accessToken = accessToken.substring(3, accessTokenLength - 2);
			}
		}
		
		if (refreshToken != null) {
			int refreshTokenLength = refreshToken.length();
			if (refreshTokenLength > 5) {
				// Mirrors the refresh padding, which is 2 characters in front and 3 behind.
				refreshToken = refreshToken.substring(2, refreshTokenLength - 3);
			}
		}
		
		kakao.setTokens(accessToken, refreshToken);
		return kakao;
	}
}
