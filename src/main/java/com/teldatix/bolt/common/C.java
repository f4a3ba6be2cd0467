/*
 * Holds the Kakao client credentials, redirect URI and preference file name that KakaoManager
 * reads.
 */
package com.teldatix.bolt.common;

public class C {
    public static String CLIENT_ID = "YOUR_CLIENT_ID";
    public static String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /**
     * Computed once when the class loads, from the value CLIENT_ID has then, so reassigning
     * CLIENT_ID later does not change this URI.
     */
    public static String CLIENT_REDIRECT_URI = "kakao" + CLIENT_ID + "://exec";
    public static final String PREF_KEY = "boltkakao.teldatix.auth.pref.key";
}
