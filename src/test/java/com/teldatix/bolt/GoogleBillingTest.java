/*
 * Runs MainActivity's Google billing entry points under Robolectric against PlayBillingService,
 * which bindStore binds in place of the Play service, and checks the messages sent to Unity. Each
 * test makes a new RSA key pair. The public key goes to InitGoogleIAP and purchases are signed
 * with the private key, so signatures verify unless a different key signs. init must run before
 * any purchase so that setup has finished, and settle is called after each step before asserting.
 */
package com.teldatix.bolt;

import static com.teldatix.bolt.UnityHostExample.bindStore;
import static com.teldatix.bolt.UnityHostExample.launch;
import static com.teldatix.bolt.UnityHostExample.settle;
import static com.teldatix.bolt.UnityHostExample.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayBillingService;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Google Play billing through IabHelper, against Play's billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest {
	KeyPair keys;
	PlayBillingService store;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// Signing below uses SHA1withRSA, which matches this key type.
		generator.initialize(1024);
		keys = generator.generateKeyPair();
		store = new PlayBillingService(RuntimeEnvironment.getApplication());
		controller = launch();
		activity = controller.get();
	}

	/**
	 * Holds the fields that Purchase reads. The token is token-<sku>, so the later consume has a
	 * non-empty token to send.
	 */
	static String purchase(String sku) {
		return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\",\"purchaseState\":0,\"developerPayload\":\"p1\"}";
	}

	static String sign(String data, PrivateKey key) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(data.getBytes());
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	void init() throws Exception {
		bindStore(store);
		// The sku list is separated by newlines; sku.a and sku.b are the listed items.
		activity.InitGoogleIAP(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), "sku.a\nsku.b");
		settle();
	}

	@Test
	public void ownedPurchaseOfAListedSkuIsConsumedAtSetup() throws Exception {
		String json = purchase("sku.b");
		String signature = sign(json, keys.getPrivate());
		store.setPaid(json, signature);
		init();
		assertEquals(Arrays.asList("IAPManager.InitIAPSuccess: ", "IAPManager.PurchaseCompleteSignature: " + signature,
				"IAPManager.PurchaseCompleteJson: " + json, "IAPManager.PurchaseComplete: sku.b"), unityMessages());
		// After the consume, the store lists no owned items.
		assertTrue(store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
		controller.pause().stop().destroy();
		// Destroying the activity unbinds exactly one connection, the billing one.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void unpaidPurchaseIsCanceled() throws Exception {
		init();
		activity.PurchaseGoogleItem("sku.a", "p1");
		settle();
		assertTrue(unityMessages().get(1).startsWith("IAPManager.PurchaseCanceled: error IabResult"));
	}

	@Test
	public void paidPurchaseCompletesFromTheActivityResult() throws Exception {
		init();
		// Marked paid only after init, so setup finds nothing owned and the purchase must complete
		// through the activity result.
		store.setPaid(purchase("sku.a"), sign(purchase("sku.a"), keys.getPrivate()));
		activity.PurchaseGoogleItem("sku.a", "p1");
		// The buy intent that was started for result carries the answer that onActivityResult
		// passes on.
		Intent result = shadowOf(activity).getNextStartedActivityForResult().intent;
		activity.onActivityResult(MainActivity.RC_REQUEST, Activity.RESULT_OK, result);
		settle();
		assertEquals("IAPManager.PurchaseComplete: sku.a", unityMessages().get(unityMessages().size() - 1));
	}

	@Test
	public void purchaseSignedWithAnotherKeyIsNotCompleted() throws Exception {
		KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		store.setPaid(purchase("sku.a"), sign(purchase("sku.a"), other.getPrivate()));
		init();
		assertEquals(Collections.singletonList("IAPManager.InitIAPSuccess: "), unityMessages());
		activity.PurchaseGoogleItem("sku.a", "p1");
		activity.onActivityResult(MainActivity.RC_REQUEST, Activity.RESULT_OK, shadowOf(activity).getNextStartedActivityForResult().intent);
		settle();
		assertFalse(String.join("|", unityMessages()).contains("PurchaseComplete"));
		assertTrue(unityMessages().get(1).startsWith("IAPManager.PurchaseCanceled: "));
	}

	@Test
	public void setupWithNoBillingServiceFails() throws Exception {
		// With the bind action made unbindable, bindService fails and setup reports failure at
		// once.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		activity.InitGoogleIAP(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), "sku.a");
		settle();
		assertTrue(unityMessages().get(0).startsWith("IAPManager.InitIAPFailed: "));
	}
}
