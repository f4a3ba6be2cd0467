/*
 * Wraps the IInAppBillingService binder. startSetup binds to the service and fills mService;
 * queryInventoryAsync, launchPurchaseFlow and consumeAsync all call through mService, so setup
 * must have connected before any of them runs. The inventory query and consume run on new threads
 * and post their listener calls to the main looper through mHandler. A purchase flow stores its
 * request code and listener, and handleActivityResult later matches the request code, checks the
 * answer and calls that listener once. Signatures are checked by MainActivity.verifyPurchase
 * against the key given to the constructor, and dispose unbinds and drops the service and any
 * pending listener.
 */
package com.teldatix.bolt.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.teldatix.bolt.MainActivity;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (API version 3): setup, the owned items, the purchase
 * flow and consumption. Async calls work off the main thread and report on it. Each purchase's
 * signature is checked against the key the helper was given.
 */
public class IabHelper {
	/**
	 * Codes 0 and 3 are the service's own. The negative codes are produced here for failures on
	 * the client side, and being negative keeps them apart from the service's codes.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;

	/**
	 * Passed on every service call; setup asks the service whether this version supports inapp
	 * items.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Keys under which the service puts its answers in a Bundle or in the result Intent.
	 */
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

	boolean mDebugLog = false;
	String mDebugTag = "IabHelper";
	Context mContext;
	String mSignatureBase64;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Request code of the pending purchase flow; handleActivityResult ignores results with any
	 * other code. It is 0 until the first flow starts.
	 */
	int mRequestCode;
	/**
	 * Listener of the pending purchase flow. It is cleared once it has been called, or by dispose.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;
	/**
	 * Tied to the main looper so that work on background threads can deliver listener calls on the
	 * main thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	public IabHelper(Context ctx, String base64PublicKey) {
		// Only the application context is kept, so the service binding doesn't depend on the
		// lifetime of the passed activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Binds to the billing service and asks it whether in-app billing is supported. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		// Kept in mServiceConn so that dispose can unbind the same connection later.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					// Any code other than 0 is passed on unchanged as the setup result, so the
					// listener sees the service's own reason.
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Setup successful." : "Error checking for billing v3 support."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			// Called when the service binds but returns no binder; this is reported the same way
			// as a missing service.
			@Override
			public void onNullBinding(ComponentName name) {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
			}
		};
		// The intent is pinned to the Play Store package, so only that package's service can
		// answer the bind.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// A false return means no connection will ever arrive. The listener is told at once, and
		// the connection is dropped so dispose has nothing to unbind.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose() {
		// Before setup, or on a second call, the connection is already null, so dispose only
		// clears fields.
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		// Dropping the listener means a purchase result that arrives after dispose reaches no one,
		// although handleActivityResult still returns true for it.
		mPurchaseListener = null;
	}

	/** Reads the owned items; only those whose signature matches the key are in the inventory. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Binder calls block until the service answers, so each query runs on its own new thread.
		new Thread(new Runnable() {
			public void run() {
				Inventory inv = new Inventory();
				IabResult result;
				try {
					Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt(RESPONSE_CODE);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
						ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
						// The data and signature lists are paired by index. A purchase whose
						// signature fails is logged and skipped, and the query still succeeds
						// without it.
						for (int i = 0; i < data.size(); i++) {
							if (MainActivity.verifyPurchase(mSignatureBase64, data.get(i), signatures.get(i))) {
								// Purchase can throw JSONException, which ends the loop with a
								// bad-response result. Items added before that point stay in inv
								// and are still delivered.
								inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
							} else {
								Log.w(mDebugTag, "Purchase signature verification FAILED: " + data.get(i));
							}
						}
						result = new IabResult(response, "Inventory refresh successful.");
					} else {
						result = new IabResult(response, "Error refreshing inventory (querying owned items).");
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				final Inventory finalInv = inv;
				// The listener is called on the main thread even after a failure, and it always
				// gets an inventory, which may be empty or partial.
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInv);
					}
				});
			}
		}).start();
	}

	/** Asks for a buy intent and starts it for result; handleActivityResult reads the answer. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			// extraData goes to the service with the buy request, alongside the sku and item type.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			// If the service refuses, the listener is called at once with its code and no flow is
			// left pending.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// The request code and listener are stored only once a buy intent exists, which is
			// what lets handleActivityResult recognise this flow's result.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The answer comes back through the activity's onActivityResult, which has to hand it
			// to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/** Reads the purchase flow's answer: response code, purchase data and its signature. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false tells the caller that the result belongs to some other request.
		if (requestCode != mRequestCode) return false;
		IabResult result;
		Purchase purchase = null;
		// Cancellation is checked before data, so a cancelled flow that returns no intent still
		// reports -1005 rather than a bad response.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else {
			// A missing RESPONSE_CODE extra counts as OK.
			int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			// Any result code other than OK or CANCELED, for example a custom code, gives -1006
			// even when the data is present.
			if (resultCode != Activity.RESULT_OK) {
				result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
			} else if (responseCode != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(responseCode, "Problem purchasing item.");
			} else if (!MainActivity.verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
			} else {
				try {
					purchase = new Purchase(purchaseData, dataSignature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		// The listener is taken and cleared before it is called, so each flow reports once. A
		// second result with the same request code returns true but reaches no one.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		if (listener != null) listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Consumes the purchase by its token, so that it can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				String token = purchase.getToken();
				// Purchase stores an empty string when purchaseToken is absent. Such a purchase
				// gets -1007 without any call to the service.
				if (TextUtils.isEmpty(token)) {
					result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
				} else {
					try {
						int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
						logDebug("Consume of sku " + purchase.getSku() + ": " + response);
						// The service's code is passed through unchanged; 0 means the item can be
						// bought again.
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase.getSku());
					}
				}
				final IabResult finalResult = result;
				// As with the inventory query, the listener runs on the main thread.
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	void logDebug(String msg) {
		// Debug lines are written only after enableDebugLogging(true). The warning for a failed
		// signature in the inventory query is logged either way.
		if (mDebugLog) Log.d(mDebugTag, msg);
	}
}
