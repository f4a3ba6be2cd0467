/*
 * Drives MainActivity's T store payment and command entry points under Robolectric, after
 * InitTStoreIAP in development mode, and checks the messages sent to Unity. A payment succeeds
 * only for a product marked with IapPlugin.setPaid. Its receipt then goes to the verify server,
 * and Unity receives the VerifyReceipt text.
 */
package com.teldatix.bolt;

import static com.teldatix.bolt.UnityHostExample.launch;
import static com.teldatix.bolt.UnityHostExample.settle;
import static com.teldatix.bolt.UnityHostExample.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.skplanet.dodo.IapPlugin;
import com.teldatix.bolt.dev.guide.helper.ConverterFactory;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** T store payments, their receipts checked by the verify server, and commands. */
@RunWith(RobolectricTestRunner.class)
public class TStoreTest {
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = launch().get();
		activity.InitTStoreIAP("development");
		settle();
	}

	@Test
	public void unpaidPaymentIsCanceled() throws Exception {
		activity.PurchaseTStoreItem("APP01", "P001");
		settle();
		assertEquals(Collections.singletonList("IAPManager.PurchaseCanceledTStore: Purchase fail"), unityMessages());
	}

	@Test
	public void paidPaymentCompletesWithTheVerifiedReceipt() throws Exception {
		IapPlugin.setPaid("P002");
		activity.PurchaseTStoreItem("APP01", "P002");
		settle();
		assertEquals(Collections.singletonList("IAPManager.PurchaseCompleteTStore: status: 0, detail: 0000, message: receipt verified"), unityMessages());
	}

	@Test
	public void receiptUnknownToTheVerifyServerIsCanceled() throws Exception {
		// mUiHandler is private, so reflection is used to post a message with what 101 that
		// carries a parsed Response with code 0000 and a receipt the verify server doesn't know.
		Field handler = MainActivity.class.getDeclaredField("mUiHandler");
		handler.setAccessible(true);
		((Handler) handler.get(activity)).obtainMessage(101, ConverterFactory.getConverter()
				.fromJson("{\"result\":{\"code\":\"0000\",\"txid\":\"TX1\",\"receipt\":\"forged\"}}")).sendToTarget();
		settle();
		assertEquals(Collections.singletonList("IAPManager.PurchaseCanceledTStore: Purchase fail"), unityMessages());
	}

	@Test
	public void commandIsAnsweredOrRefusedByTheStore() throws Exception {
		// CommandRequest returns 0 here. Category 1 names request_purchase_history, and the answer
		// contains that command and the product id.
		assertEquals(0, activity.CommandRequest("APP01", "P001", "R1", 1));
		settle();
		String answer = unityMessages().get(0);
		assertTrue(answer, answer.startsWith("IAPManager.TStoreCommandComplete: ") && answer.contains("request_purchase_history") && answer.contains("P001"));
		// Category 9 is out of range, so the method is null and the store answers with failure.
		activity.CommandRequest("APP01", "P001", "R2", 9);
		settle();
		assertEquals("IAPManager.TStoreCommandFailed: failed", unityMessages().get(1));
	}

	@Test
	public void bodyThatIsNotJsonGivesNoResponse() {
		// Bodies that are not JSON give null from both parse methods instead of throwing.
		assertNull(ConverterFactory.getConverter().fromJson("payment failed"));
		assertNull(ConverterFactory.getConverter().fromJson2VerifyReceipt("<html>"));
	}
}
