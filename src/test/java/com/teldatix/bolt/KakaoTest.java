/*
 * Drives MainActivity's Kakao entry points under Robolectric and checks the messages sent to
 * Unity. The server's data comes from a temporary JSON file named by the kakao.server system
 * property. setUp writes one user, two app friends (one of them blocking messages) and one other
 * friend, then launches the activity and calls Kakao_Ready, which sends nothing while no one is
 * signed in. Tests read the last Unity message or slices of the message list by position, so the
 * order of messages matters.
 */
package com.teldatix.bolt;

import static com.teldatix.bolt.UnityHostExample.launch;
import static com.teldatix.bolt.UnityHostExample.settle;
import static com.teldatix.bolt.UnityHostExample.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.kakao.api.Kakao;
import com.teldatix.bolt.common.C;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Kakao sign-in, the user and friends, messages, payment, sign-out and unregistering. */
@RunWith(RobolectricTestRunner.class)
public class KakaoTest {
	MainActivity activity;
	File server;

	@Before
	public void setUp() throws Exception {
		server = File.createTempFile("kakao", ".json");
		Files.write(server.toPath(), ("{\"user\":" + user("1001", "Bolt Player", false)
				+ ",\"app_friends_info\":[" + user("2001", "App Friend", false) + "," + user("2002", "Quiet", true) + "]"
				+ ",\"friends_info\":[" + user("3001", "New Friend", false) + "]}").getBytes());
		// Set before the activity is launched, and pointing at the file written just above.
		System.setProperty("kakao.server", server.getPath());
		activity = launch().get();
		activity.Kakao_Ready();
		settle();
	}

	/**
	 * Builds one user entry; blocked sets message_blocked, and supported_device is always true.
	 */
	static String user(String id, String nickname, boolean blocked) {
		return "{\"user_id\":\"" + id + "\",\"nickname\":\"" + nickname + "\",\"profile_image_url\":\"http://localhost/" + id
				+ "\",\"message_blocked\":" + blocked + ",\"supported_device\":true}";
	}

	void signIn() throws Exception {
		activity.Kakao_LoginFirstUser();
		settle();
	}

	String last() {
		return unityMessages().get(unityMessages().size() - 1);
	}

	@Test
	public void firstUserSignsInAndIsSignedInAtTheNextStart() throws Exception {
		signIn();
		// A first sign-in sends FirstUser and then LoginCompleteSuccess.
		assertEquals(Arrays.asList("KakaoAPI.Unity_FirstUser: ", "KakaoAPI.Unity_LoginCompleteSuccess: "), unityMessages());
		SharedPreferences pref = activity.getSharedPreferences(C.PREF_KEY, Context.MODE_PRIVATE);
		String access = pref.getString("access_token", "");
		String refresh = pref.getString("refresh_token", "");
		// Each stored token is a 36-character core of hex digits and dashes with letter padding:
		// access has three letters before and two after, refresh two before and three after.
		assertTrue(access, access.matches("[a-s]{3}[0-9a-f-]{36}[a-s]{2}"));
		assertTrue(refresh, refresh.matches("[a-s]{2}[0-9a-f-]{36}[a-s]{3}"));

		activity = launch().get();
		activity.Kakao_Ready();
		settle();
		assertEquals("KakaoAPI.Unity_LoginCompleteSuccess: ", last());
		// After a new launch the cores are the same (characters 3 to 38 of the access token, 2 to
		// 37 of the refresh token), while the padding may change.
		assertEquals(access.substring(3, 39), pref.getString("access_token", "").substring(3, 39));
		assertEquals(refresh.substring(2, 38), pref.getString("refresh_token", "").substring(2, 38));

		int sent = unityMessages().size();
		// A new activity in the same process must send exactly one more message, and that message
		// is LoginCompleteSuccess.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get(); // reopened in the same process
		activity.Kakao_Ready();
		settle();
		assertEquals(sent + 1, unityMessages().size());
		assertEquals("KakaoAPI.Unity_LoginCompleteSuccess: ", last());
	}

	@Test
	public void localUserAndFriendsAreSent() throws Exception {
		activity.Kakao_LocalUser();
		settle();
		// Before sign-in, the local user request fails.
		assertTrue(last().startsWith("KakaoAPI.Unity_LoginUserCompleteFailed: "));
		signIn();
		activity.Kakao_LocalUser();
		settle();
		// Each user is sent as id, nickname with spaces turned to tabs, image url, message_blocked
		// and supported_device, one per line. subList(3, 8) skips the earlier failure and the two
		// sign-in messages.
		assertEquals(Arrays.asList("KakaoAPI.Unity_LocalUserCompleteSuccess: 1001\nBolt\tPlayer\nhttp://localhost/1001\nfalse\ntrue",
				"KakaoAPI.Unity_AddAppFriend: 2001\nApp\tFriend\nhttp://localhost/2001\nfalse\ntrue",
				"KakaoAPI.Unity_AddAppFriend: 2002\nQuiet\nhttp://localhost/2002\ntrue\ntrue",
				"KakaoAPI.Unity_AddFriend: 3001\nNew\tFriend\nhttp://localhost/3001\nfalse\ntrue",
				"KakaoAPI.Unity_AddFriendCompleteSuccess: "), unityMessages().subList(3, 8));

		// Rewritten without app_friends_info. The next request sends the local user at index 8,
		// and from index 9 only the other friend and the completion.
		Files.write(server.toPath(), ("{\"user\":" + user("1001", "Bolt Player", false) + ",\"friends_info\":[" + user("3001", "New Friend", false) + "]}").getBytes());
		activity.Kakao_LocalUser();
		settle();
		assertEquals(Arrays.asList("KakaoAPI.Unity_AddFriend: 3001\nNew\tFriend\nhttp://localhost/3001\nfalse\ntrue",
				"KakaoAPI.Unity_AddFriendCompleteSuccess: "), unityMessages().subList(9, unityMessages().size()));
	}

	@Test
	public void messagesReachOnlyFriendsWhoTakeThem() throws Exception {
		signIn();
		activity.Kakao_SendMessageInvite("3001\nCome and play\ntag");
		settle();
		assertEquals("KakaoAPI.Unity_SendMessageInviteCompleteSuccess: ", last());
		activity.Kakao_SendMessageInvite("2001\nCome and play");
		settle();
		assertTrue(last().startsWith("KakaoAPI.Unity_SendMessageInviteCompleteFailed: "));
		activity.Kakao_SendMessageHeart("2001 a heart for you");
		settle();
		assertEquals("KakaoAPI.Unity_SendMessageHeartCompleteSuccess: ", last());
		activity.Kakao_SendMessageHeart("2002 a heart for you");
		settle();
		assertTrue(last().startsWith("KakaoAPI.Unity_SendMessageHeartCompleteFailed: "));
	}

	@Test
	public void paymentCompletesOnlyForAPaidOrder() throws Exception {
		signIn();
		activity.Kakao_Payment("ORDER1");
		settle();
		assertTrue(last().startsWith("KakaoAPI.Unity_PaymentCompleteFailed: "));
		Kakao.setPaid("ORDER2");
		activity.Kakao_Payment("ORDER2");
		settle();
		assertEquals("KakaoAPI.Unity_PaymentCompleteSuccess: ", last());
	}

	@Test
	public void logoutClearsTheTokensAndUnregisterCompletes() throws Exception {
		signIn();
		activity.Kakao_Logout();
		settle();
		assertEquals("KakaoAPI.Unity_LogoutCompleteSuccess: ", last());
		assertFalse(activity.getSharedPreferences(C.PREF_KEY, Context.MODE_PRIVATE).contains("access_token"));
		activity.Kakao_Unregist();
		settle();
		assertEquals("KakaoAPI.Unity_UnregistCompleteSuccess: ", last());
	}
}
