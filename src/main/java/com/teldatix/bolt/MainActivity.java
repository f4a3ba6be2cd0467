/*
 * Connects a Unity game to Android services: Google Play license checks, Google in-app billing, a
 * T store IAP plugin with receipt confirmation over HTTP, and the Kakao social SDK. The public
 * methods are the entry points. Every outcome goes back to the game through
 * UnityPlayer.UnitySendMessage, to the IAPManager or KakaoAPI objects, and never as a return
 * value. Google purchases flow from PurchaseGoogleItem through onActivityResult, the purchase
 * listener and the consume listener, then signature checks, and only then to the game. T store
 * payments flow from PaymentRequest through the plugin callback, message 101 on mUiHandler and
 * ReceiptConfirm. InitTStoreIAP and Kakao_Ready each start a looper thread, and their setup must
 * finish before the matching purchase or Kakao calls are made.
 */
package com.teldatix.bolt;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;

import com.android.Utils;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.teldatix.bolt.common.KakaoManager;
import com.teldatix.bolt.dev.guide.helper.ConverterFactory;
import com.teldatix.bolt.dev.guide.pdu.Response;
import com.teldatix.bolt.dev.guide.pdu.VerifyReceipt;
import com.teldatix.bolt.util.IabHelper;
import com.teldatix.bolt.util.IabResult;
import com.teldatix.bolt.util.Inventory;
import com.teldatix.bolt.util.Purchase;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so it happens ahead of the Unity player's own setup.
		Utils.Start2(this);
		super.onCreate(savedInstanceState);
		
		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		// Try to use more data here. ANDROID_ID is a single point of attack.
		String deviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// Construct the LicenseChecker with a policy.
		mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
				new AESObfuscator(SALT, getPackageName(), deviceId)),
				BASE64_PUBLIC_KEY);

	}

	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.main, menu);
	        return true;
	    }
	 
	 /**
	  * The result comes back later, on MyLicenseCheckerCallback, and not from this call.
	  */
	 public void CheckLVLLicense()
	 {
	    mChecker.checkAccess(mLicenseCheckerCallback);
	 }
	
	 public void GetAndroidDeviceId()
	 {
		 // The ID is sent to Unity rather than returned, the same way as every other result in
		 // this class.
		 String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		 UnityPlayer.UnitySendMessage("IAPManager", "ResAndroidDeviceId", android_id);
		 
	 }
	 
		/**
		 * If any of the three strings is null or empty, this returns false without touching the
		 * crypto classes. Otherwise a malformed key makes generatePublicKey throw
		 * IllegalArgumentException, which is not caught here, and a wrong signature gives false.
		 */
		public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
			boolean ret = false;
			if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(base64PublicKey) && !TextUtils.isEmpty(signature)) {
			    PublicKey publicKey = generatePublicKey(base64PublicKey);
			    ret = verify(publicKey, signedData, signature);
			} else {
			    Log.e(TAG, "Purchase verification failed: missing data.");
			}
			return ret;
		}
		/**
		 * Generates a PublicKey instance from a string containing the Base64-encoded public key.
		 *
		 * @param encodedPublicKey Base64-encoded public key
		 * @throws IllegalArgumentException if encodedPublicKey is invalid
		 */
		public static PublicKey generatePublicKey(String encodedPublicKey) {
		        try {
		            // The decoded bytes must be an X.509 SubjectPublicKeyInfo structure. Any other
		            // structure raises InvalidKeySpecException, which is logged and rethrown as
		            // IllegalArgumentException.
		            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
		            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
		            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		        } catch (NoSuchAlgorithmException e) {
		            // "RSA" is guaranteed to be available.
		            throw new RuntimeException(e);
		        } catch (InvalidKeySpecException e) {
		            Log.e(TAG, "Invalid key specification.");
		            throw new IllegalArgumentException(e);
		        }
		}
		/**
		 * Verifies that the signature from the server matches the computed signature on the data.
		 * Returns true if the data is correctly signed.
		 *
		 * @param publicKey public key associated with the developer account
		 * @param signedData signed data from server
		 * @param signature server signature
		 * @return true if the data and signature match
		 */
		public static boolean verify(PublicKey publicKey, String signedData, String signature) {
		        Signature sig;
		        try {
		            // signedData is hashed as getBytes() in the platform default charset, so it
		            // must be the exact text that was signed. Checked crypto exceptions are logged
		            // and turned into false.
		            sig = Signature.getInstance(SIGNATURE_ALGORITHM);
		            sig.initVerify(publicKey);
		            sig.update(signedData.getBytes());
		            // A signature string that is not valid Base64 throws from Base64.decode, and
		            // this method does not catch that exception.
		            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
		                Log.e(TAG, "Signature verification failed.");
		                return false;
		            }
		            return true;
		        } catch (NoSuchAlgorithmException e) {
		            Log.e(TAG, "NoSuchAlgorithmException.");
		        } catch (InvalidKeyException e) {
		            Log.e(TAG, "Invalid key specification.");
		        } catch (SignatureException e) {
		            Log.e(TAG, "Signature exception.");
		        }
		        return false;
		}
	 
	 
	 /**
	  * Stays null until InitVibrator runs, so Vibrate called earlier throws NullPointerException.
	  */
	 Vibrator m_Vibrator = null;
	 public void InitVibrator()
	 {
		 m_Vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
	 }
	 
     /**
      * dur is in milliseconds; for example, 500 buzzes for half a second.
      */
     public void Vibrate(long dur)
     {
    	 m_Vibrator.vibrate(dur);
     }
     
     public void GetAndroidDeviceLanguage()
     {
    	 // Sends the ISO 639 language code of the default locale, such as "en", not the full
    	 // locale with its country.
    	 String lang = Locale.getDefault().getLanguage();
		 UnityPlayer.UnitySendMessage("IAPManager", "ResAndroidDeviceLanguage", lang);
     }
	 
	 @Override
		public void onDestroy() {
			super.onDestroy();

			// Unbinds the licensing service. mHelper and mPlugin are released and set to null, so
			// later callbacks see no live billing objects.
			mChecker.onDestroy();
			
			if (mHelper != null) 
				mHelper.dispose();
			mHelper = null;
			if( mPlugin != null)
			{
				mPlugin.exit();
				mPlugin = null;
			}
		}
	 
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			Log.d("test", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
			
			// Only RC_REQUEST results go to IabHelper, which returns false when it has no purchase
			// flow waiting; those unclaimed results fall through to the superclass.
			if (requestCode == RC_REQUEST) {
				// Pass on the activity result to the helper for handling
				if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
					// not handled, so handle it ourselves
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
			else
			{
			    // kakao and loginResponseHandler are still null until Kakao_Ready has run
			    // Kakao_Init, so the flag guards this call. super.onActivityResult still runs
			    // afterwards in every case.
			    if (m_bKakaoInit)
			    {
			    	kakao.onActivityResult(requestCode, resultCode, data, this, loginResponseHandler);
			    }
			    
			    super.onActivityResult(requestCode, resultCode, data);
			}
			
		}
	 
	 
	 
     /**
      * purchaseItemList holds one SKU per line; for example, "gem_10\ngem_50" gives two entries.
      * Both the key and the list are kept for later inventory and signature checks.
      */
     public void InitGoogleIAP(String base64EncodedPublicKey, String purchaseItemList)
     {
    	 m_GooglePublicKey = base64EncodedPublicKey;
    	 
    	 
    	 m_GooglePurchaseItems = purchaseItemList.split("\n");
    	 
    	 Log.d("test", "GPch Items");
    	 for(int c=0;c<m_GooglePurchaseItems.length;c++)
    	 {
    		 Log.d("test", "purchaseItem="+m_GooglePurchaseItems[c]);
    	 }
    	 Log.d("test", "GPch Items -End-");
    		 
    		 
    		 
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		mHelper.enableDebugLogging(false);
		
		// Setup finishes asynchronously. On success the game is told first, then the inventory
		// query starts, so any items left owned from earlier sessions get consumed.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) 
				{
					InitGoogleIAPFailed(" " + result);
				}
				else
				{
					InitGoogleIAPSuccess();
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
				
			}
		});
     }
     
     /**
      * The purchase result comes back through onActivityResult into mPurchaseFinishedListener. The
      * call needs InitGoogleIAP to have finished setup, and payload travels with the purchase.
      */
     public void PurchaseGoogleItem(String idstr, String payload)
     {
    	 
    	 mHelper.launchPurchaseFlow(this, idstr, RC_REQUEST, mPurchaseFinishedListener, payload);
     }
     
     String [] m_GooglePurchaseItems;
     
    /**
     * For each known SKU, an owned purchase in state 0 is consumed. mConsumeFinishedListener then
     * reports it to the game as a normal completion, so the game receives pending items on
     * startup. Any other state is only logged and the item stays owned. A failed query is ignored
     * without a message.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
    {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
	 	{
	 		Log.d("test", "mGotInventory");

	 		if (result.isFailure()) 
	 		{
	 			
	 		} 
			else
			{
	 			// m_GooglePurchaseItems is set in InitGoogleIAP before this listener can run,
	 			// because the query starts only after setup.
	 			for(int c=0;c<m_GooglePurchaseItems.length;c++)
	 			{
		 			// Consume any owned purchase of a known item.
				 	Purchase purchaseItem = inventory.getPurchase(m_GooglePurchaseItems[c]);
					if(purchaseItem != null && verifyDeveloperPayload(purchaseItem))
					{
						Log.d("test", "We have gas. Consuming it.");
						
						int pstate = purchaseItem.getPurchaseState();
						if(pstate == 0)
						{
							Log.d("test", "---consume normal ----");
							mHelper.consumeAsync(purchaseItem, mConsumeFinishedListener);
						}
						else
						{
							Log.d("test", "--consume - refunded---"+pstate);
						}
					}
	 			}
			 }
 		}
	};
    
	/**
	 * A successful purchase is not reported yet. It is consumed first, so the game hears of it
	 * only once the SKU can be bought again.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
    {
	 	public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	 	{
	 		if (result.isFailure()) 
	 		{
				GooglePurchaseResultFailed("error " + result);
				return;
	 		} else 
	 		{
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
	{
		public void onConsumeFinished(Purchase purchase, IabResult result) 
		{
			if (result.isSuccess())
			{
				// The original JSON is the signed data, and the signature is checked against it in
				// GooglePurchaseResultSuccess.
				GooglePurchaseResultSuccess(purchase.getSku(), purchase.getSignature(),purchase.getOriginalJson());
			} 
			else 
			{
				GooglePurchaseResultFailed("error " + result);
			}
		}
	};
	
	void InitGoogleIAPSuccess()
	{
		UnityPlayer.UnitySendMessage("IAPManager", "InitIAPSuccess", "");
	}
	void InitGoogleIAPFailed(String err)
	{
		UnityPlayer.UnitySendMessage("IAPManager", "InitIAPFailed", err);
		
		
	}
	/**
	 * The signature is checked twice with the same key and data. The three messages go out only
	 * when both checks pass, in the order signature, JSON, SKU, so the game has both strings when
	 * PurchaseComplete arrives. An empty m_GooglePublicKey makes verifyPurchase return false and
	 * takes the failure path.
	 */
	void GooglePurchaseResultSuccess(String idstr, String strSignature, String strJson)
	{
		
		if(verifyPurchase(m_GooglePublicKey, strJson, strSignature) == true)
		{
			PublicKey pk = generatePublicKey(m_GooglePublicKey);
			
			if(verify(pk, strJson,strSignature) == true)
			{
				UnityPlayer.UnitySendMessage("IAPManager", "PurchaseCompleteSignature", strSignature);
				UnityPlayer.UnitySendMessage("IAPManager", "PurchaseCompleteJson", strJson);
				UnityPlayer.UnitySendMessage("IAPManager", "PurchaseComplete", idstr);
				
			}
		}
		else
		{
			GooglePurchaseResultFailed("error");
		}
		
	}
	void GooglePurchaseResultFailed(String err)
	{
		UnityPlayer.UnitySendMessage("IAPManager", "PurchaseCanceled", err);
	}
	
	void TStorePurchaseResultSuccess(String sign)
	{
		UnityPlayer.UnitySendMessage("IAPManager", "PurchaseCompleteTStore", sign);
	}
	void TStorePurchaseResultFailed(String err)
	{
		UnityPlayer.UnitySendMessage("IAPManager", "PurchaseCanceledTStore", err);
	}
	boolean verifyDeveloperPayload(Purchase p) 
	{
    	String payload = p.getDeveloperPayload();
		return true;
    }
	
	/**
	 * Handler() binds to the looper of the calling thread; InitTStoreIAP calls this on its own
	 * looper thread, so handleMessage runs there. Code 110 carries the command response text built
	 * by CommandRequest. Code 101 carries the Response of a successful payment. Every other code,
	 * such as 100 or 200, reaches default and is dropped.
	 */
	void CreateTStoreHandler()
    {
    	mUiHandler = new Handler() {

			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 110:
					String msgstr = (String) msg.obj;
					UnityPlayer.UnitySendMessage("IAPManager", "TStoreCommandComplete", msgstr);
					break;
				case 101:
					Response result = (Response) msg.obj;
					// Builds the confirmation request from appId, which PaymentRequest stores
					// before the payment, and from the transaction ID and receipt of the response.
					// ReceiptConfirm posts it and reports the final outcome to the game.
					JSONObject obj = new JSONObject();
					try 
					{
						obj.put("appid", appId);
						obj.put("txid", result.result.txid);
						obj.put("signdata", result.result.receipt);
						
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						TStorePurchaseResultFailed("Purchase fail");
					}
					ReceiptConfirm rc = new ReceiptConfirm();
					rc.execute(obj.toString());
					break;
					
				default:
					break;
				}
			}
		};
    }
	
    /**
     * Stays null until the InitTStoreIAP thread calls CreateTStoreHandler. The plugin callbacks
     * post to it, so T store requests made earlier would fail.
     */
    private Handler mUiHandler  = null;
    private CommandRequestUtil mCommandRequestUtil;
    private PaymentRequestUtil mPaymentRequestUtil;
    private IapPlugin mPlugin = null;
    public Activity mActivity;
    
    /**
     * Looper.loop() never returns, so this thread stays alive and keeps serving mUiHandler. Setup
     * happens asynchronously, so mPlugin and mUiHandler can still be null right after this method
     * returns.
     */
    public void InitTStoreIAP( final String pluginmode)
    {
    	// handler 와 plugin 생성을 위해서 새로운 쓰레드를 만든다.
    	Thread t = new Thread(new Runnable() {
    		public void run() {
    			Looper.prepare(); 
    			mCommandRequestUtil = new CommandRequestUtil();
        		mPaymentRequestUtil = new PaymentRequestUtil();
        		CreateTStoreHandler();    	
        		mPlugin = IapPlugin.getPlugin( MainActivity.this, pluginmode);
        		mActivity = MainActivity.this;
        		Looper.loop();
       	    }
    	});   	
    	
    	t.start();
    	Log.d("test", "TStore IAP Inited");
    }
    
    /**
     * PaymentRequest runs on the main thread after 2000 ms. A negative return reports failure at
     * once, and the plugin callback reports later outcomes on its own.
     */
    public void PurchaseTStoreItem(final String appid, final String pid)
    {
		Log.d("test", "purchase-- = "+pid);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() 
   	 	{
   	 		@Override
   	 		public void run() 
   	 		{
   	 			int r = PaymentRequest(appid, pid);
   	 			if( r < 0)
   	 			{
   	 				TStorePurchaseResultFailed("Error");
   	 			}
           }
   	 	},
   	 	2000); 
    	
        
    }
    
	/**
	 * The return value only says whether the plugin accepted the request: -1 for a null bundle or
	 * a missing or empty "req.id", else 0. The purchase outcome arrives later in onResponse.
	 * onError only changes ret_code.
	 */
	public int PaymentRequest(String app_id, String pid) 
	{
		ret_code = 0;

		appId = app_id;
		
		String parameter = mPaymentRequestUtil.makePaymentRequest(app_id, pid, "", "", "");
		
    	Bundle req = mPlugin.sendPaymentRequest(parameter, new IapPlugin.RequestCallback() 
    	{
    		public void onResponse(IapResponse data) 
			{
				// A missing body or a length of zero or less counts as a failed purchase.
				if (data == null || data.getContentLength() <= 0) 
				{
					TStorePurchaseResultFailed("Purchase fail");
					mUiHandler.obtainMessage(100,"onResponse() response data is null").sendToTarget();
					return;
				}

				// Only result code "0000" counts as success. Any other code reports failure, and
				// the successful Response goes to the handler as message 101 to start receipt
				// confirmation.
				final Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());

				if (response == null) 
				{
					TStorePurchaseResultFailed("Purchase fail");
					mUiHandler.obtainMessage(100,"onResponse() invalid response data").sendToTarget();
					return;
				}

				// 응답 코드가 실패면...
				if (!response.result.code.equals("0000")) 
				{
					TStorePurchaseResultFailed("Purchase fail");
					mUiHandler.obtainMessage(200,"Failed to request to purchase a item");
					return;
				}
			
				// 응답 코드가 성공이면...
				mUiHandler.obtainMessage(101, response).sendToTarget();
			}
    		
    		public void onError(String identifier, String code, String message) 
			{
    			ret_code = -1;
    		}
		});
    	
    	if (req == null)
    	{
			ret_code = -1;
			
    		return ret_code;
    	}    
    	
    	String mRequestId = req.getString("req.id");
		if (mRequestId == null || mRequestId.length() == 0)
		{
			ret_code = -1;
			
			return ret_code;
		}
		
		return ret_code;
	}    
	
	/**
	 * category and reqId go into makeCommandRequest. The return is 0 when the plugin gives a
	 * non-empty "req.id" and -1 otherwise, and the response text reaches the game through handler
	 * message 110.
	 */
	int CommandRequest(String app_id, String pid, String reqId, int category) 
	{
		int ret = -1;
		
		String parameter = mCommandRequestUtil.makeCommandRequest(app_id, pid, reqId, category);

		Bundle req = mPlugin.sendCommandRequest(parameter,new IapPlugin.RequestCallback() {

			public void onResponse(IapResponse data) 
			{
				// An empty response returns here without telling the game.
				if (data == null || data.getContentLength() == 0) 
				{
					return;
				}

				Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());
				
				// The text joins the raw JSON and the parsed Response, one per line.
				StringBuffer sb = new StringBuffer("onResponse() \n");
				sb.append("From:" + data.getContentToString()).append("\n")
						.append("To:" + response.toString());

				mUiHandler.obtainMessage(110, sb.toString()).sendToTarget();
			}

			public void onError(String identifier, String code, String message) 
			{
				
				UnityPlayer.UnitySendMessage("IAPManager", "TStoreCommandFailed", "failed");
				mUiHandler.obtainMessage(100,"onError() identifier:" + identifier + " code:" + code + " msg:" + message).sendToTarget();
				
			}
		});
		
		
		if (req == null)
		{
			return ret;
		}

		String mRequestId = req.getString("req.id");
		if (mRequestId == null || mRequestId.length() == 0) 
		{
			return ret;
		} 
		else 
		{
			ret = 0;
		}
		
		return ret;
	}
	
	/**
	 * Set only once, on the Kakao_Ready thread, and read by onActivityResult to know whether kakao
	 * exists.
	 */
	boolean m_bKakaoInit = false;
	/**
	 * Built by Kakao_Ready and passed to every heart message, so Kakao_SendMessageHeart needs
	 * Kakao_Ready to have run first.
	 */
	private ArrayList<Map<String, String>> metaInfo = null;
	// 카카오톡 클라이언트 객체 
    public Kakao kakao = null;
    
  //핸들러
    public KakaoResponseHandler localUserHandler = null;
    public KakaoResponseHandler loginResponseHandler = null;
    public KakaoResponseHandler sendMessageInviteHandler = null;
    public KakaoResponseHandler sendMessageHeartHandler = null;
    public KakaoResponseHandler kakaoLogoutHandler = null;
    public KakaoResponseHandler kakaoUnregistHandler = null;
    public KakaoResponseHandler kakaoPaymentHandler = null;
	
	/**
	 * Gets the client, then builds the response handlers the Kakao_ methods use. localUserHandler
	 * is not built here; localUser builds it on each call.
	 */
	void Kakao_Init()
	{
        kakao = KakaoManager.getKakao(getApplicationContext());	
        
        CreateLoginResponder();
        CreateSendMessageInviteHandler();
        CreateSendMessageHeartHandler();
        CreateLogoutHandler();
        CreateUnregistHandler();
        CreatePaymentHandler();
        
	}
	
	public void Kakao_Ready()
	{
        // One map per platform, Android and iOS, each with an executeurl key.
        metaInfo = new ArrayList<Map<String, String>>();
        Map<String, String> metaInfoAndroid = new HashMap<String, String>(1);
        metaInfoAndroid.put("os", "android");
        metaInfoAndroid.put("executeurl", "");
        
        metaInfo.add(metaInfoAndroid);
        
        Map<String, String> metaInfoIos = new HashMap<String, String>(1);
        metaInfoIos.put("os", "ios");
        metaInfoIos.put("executeurl", "");
        
        metaInfo.add(metaInfoIos);

		// Each call starts a looper thread and runs the check after 30 ms. The first call
		// initialises Kakao, and that thread keeps looping. Later calls quit their own looper
		// after the runnable ends. Every call then reports: existing tokens mean
		// LoginCompleteSuccess, otherwise Unity_FirstUser, after which the game can call
		// Kakao_LoginFirstUser.
		Thread t = new Thread(new Runnable() {
    		public void run() {
    			Looper.prepare(); 
    			
        		new Handler().postDelayed(new Runnable()
        		{
                    public void run() 
                    {
                    	if(m_bKakaoInit == false)
                    	{
                    		m_bKakaoInit = true;
                    		Kakao_Init();
                    	}
                    	else
                    	{
                    		Looper.myLooper().quit();
                    	}
                    	
                    	if(kakao.hasTokens()) 
                    	{
                    		//이미 로그인 되있다...
                    		Unity_LoginComplete(true,"");
                    	}
                    	else
                    	{
                            UnityPlayer.UnitySendMessage("KakaoAPI", "Unity_FirstUser", "");
    					}                   
                    }
        		}, 30);
        		

        		            
        		Looper.loop();
       	    }
    	});
    	      
    	t.start();
	}
	
	/**
	 * Like the other Kakao_ calls below, this posts to the main looper with a 2000 ms delay. It
	 * needs Kakao_Ready to have set up kakao and the handlers, and the result comes back through
	 * the matching handler.
	 */
	public void Kakao_Logout()
	{
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() 
   	 	{
			public void run() 
    		{
				kakao.logout(kakaoLogoutHandler);
    		} 
    	 
    		     	 
       	},2000); 
	}
	
	public void Kakao_Unregist()
	{
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() 
   	 	{
			public void run() 
    		{
				kakao.unregister(kakaoUnregistHandler);
    		}    
           }
   	 	,2000); 
	}
	
	public void Kakao_Payment(final String orderId)
	{
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() 
   	 	{
			public void run() 
    		{
				kakao.payment(orderId, kakaoPaymentHandler);
    		}    
           }
   	 	,2000); 
	}
	
	public void Kakao_LoginFirstUser()
	{
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() 
   	 	{
			public void run() 
    		{
				kakao.login(MainActivity.this, loginResponseHandler);
    		} 
    	 
    		
       	},2000); 
	}
	
	public void Kakao_LocalUser()
	{
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() 
   	 	{
			public void run() 
    		{
				localUser();
    		} 
    	 
    		
       	},2000); 
	}
	
	public void Kakao_SendMessageInvite(String deliveryMsg)
	{
		// deliveryMsg must have at least two lines, because arr[0] and arr[1] are read without a
		// check. A third and fourth line become tag1 and tag2; for example, "a\nb\nx" sets tag1 to
		// x and no tag2.
		final String [] arr = deliveryMsg.split("\n");
		
		HashMap<String, Object> metaInfoInvite = new HashMap<String, Object>(2);
        metaInfoInvite.put("executeurl", "item=0001&count=1"); 
        if (arr.length >= 3) metaInfoInvite.put("tag1", arr[2]);
        if (arr.length >= 4) metaInfoInvite.put("tag2", arr[3]);
        
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() 
   	 	{
			public void run() 
    		{
				kakao.sendLinkMessage(MainActivity.this.getApplicationContext(), sendMessageInviteHandler, arr[0], arr[1], metaInfoInvite);
    		} 
    	 
    		
       	},2000); 
	}
	
	public void Kakao_SendMessageHeart(String deliveryMsg)
	{
		// The first space-separated token is the receiver, and the trimmed rest is the message
		// text. For example, "12345 Have a heart" gives receiver 12345 and message "Have a heart".
		final String [] arr = deliveryMsg.split(" ");
		
		final String message = deliveryMsg.substring(arr[0].length()).trim();
		
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() 
   	 	{
			public void run() 
    		{
				kakao.sendMessage(MainActivity.this.getApplicationContext(), sendMessageHeartHandler, arr[0], false, message, metaInfo);
    		} 
    	 
    		
       	},2000); 
	}
	
    /**
     * Each Create*Handler method maps onComplete and onError to one Unity_ reporter. On error, the
     * detail text holds the HTTP status, the Kakao status and the result JSON.
     */
    private void CreatePaymentHandler()
    {
    	kakaoPaymentHandler= new KakaoResponseHandler(getApplicationContext()) {
    		@Override
    		protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                Unity_PaymentComplete(false,"onError() - httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
    		}
    		
    		@Override
    		protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
    			Unity_PaymentComplete(true,"");
    			
    		}
    	};
    }
    
    private void CreateLogoutHandler()
    {
        kakaoLogoutHandler = new KakaoResponseHandler(this) {
        	
            @Override
            public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                Unity_LogoutComplete(true,"");
            }

            @Override
            public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
            	Unity_LogoutComplete(false,"onError() - httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
            }
        };
    }
    
    private void CreateUnregistHandler()
    {
        kakaoUnregistHandler = new KakaoResponseHandler(this) {
            @Override
            public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
            	Unity_UnregistComplete(true,"");
            }
            @Override
            public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
            	Unity_UnregistComplete(false,"onError() - httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);                
            }
        };
    }
    
    
    private void CreateSendMessageInviteHandler()
    {
    	sendMessageInviteHandler = new KakaoResponseHandler(getApplicationContext()) {
            @Override
            public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
        		Unity_SendMessageInviteComplete(true,"");        		
            }

            @Override
            public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
            	Unity_SendMessageInviteComplete(false,"onError() - httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
            }
        };
    }
    
    private void CreateSendMessageHeartHandler()
    {
    	sendMessageHeartHandler = new KakaoResponseHandler(getApplicationContext()) {
            @Override
            public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
        		Unity_SendMessageHeartComplete(true,"");        		
            }

            @Override
            public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
            	Unity_SendMessageHeartComplete(false,"onError() - httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
            }
        };
    }
    
    
    
    /**
     * The Unity_ reporters send an empty string on success and the error detail on failure, except
     * Unity_LocalUserComplete, which sends its data either way.
     */
    private void Unity_PaymentComplete(boolean bSuccess, String _data)
    {
    	if(bSuccess)
    	{
    		UnityPlayer.UnitySendMessage("KakaoAPI", "Unity_PaymentCompleteSuccess", "");
    	}
    	else
    	{
    		UnityPlayer.UnitySendMessage("KakaoAPI", "Unity_PaymentCompleteFailed", _data);
    	}
    }
    private void Unity_LogoutComplete(boolean bSuccess, String _data)
    {
    	if(bSuccess)
    	{
    		UnityPlayer.UnitySendMessage("KakaoAPI", "Unity_LogoutCompleteSuccess", "");
    	}
    	else
    	{
    		UnityPlayer.UnitySendMessage("KakaoAPI", "Unity_LogoutCompleteFailed", _data);
    	}    	
    }
    private void Unity_UnregistComplete(boolean bSuccess, String _data)
    {
    	if(bSuccess)
    	{
    		UnityPlayer.UnitySendMessage("KakaoAPI", "Unity_UnregistCompleteSuccess", "");
    	}
    	else
    	{
    		UnityPlayer.UnitySendMessage("KakaoAPI", "Unity_UnregistCompleteFailed", _data);
    	}    	
    }
    private void Unity_SendMessageInviteComplete(boolean bSuccess, String _data)
    {
    	if(bSuccess)
    	{
    		UnityPlayer.UnitySendMessage("KakaoAPI", "Unity_SendMessageInviteCompleteSuccess", "");
    	}
    	else
    	{
    		UnityPlayer.UnitySendMessage("KakaoAPI", "Unity_SendMessageInviteCompleteFailed", _data);
    	}    	
    }
    private void Unity_SendMessageHeartComplete(boolean bSuccess, String _data)
    {
    	if(bSuccess)
    	{
    		UnityPlayer.UnitySendMessage("KakaoAPI", "Unity_SendMessageHeartCompleteSuccess", "");
    	}
    	else
    	{
    		UnityPlayer.UnitySendMessage("KakaoAPI", "Unity_SendMessageHeartCompleteFailed", _data);
    	}    	
    }
    
    private void Unity_LoginComplete(boolean bSuccess, String _data)
    {
    	if(bSuccess)
    	{
    		UnityPlayer.UnitySendMessage("KakaoAPI", "Unity_LoginCompleteSuccess", "");
    	}
    	else
    	{
    		UnityPlayer.UnitySendMessage("KakaoAPI", "Unity_LoginCompleteFailed", _data);
    	}
    }
    private void Unity_LocalUserComplete(boolean bSuccess, String _data)
    {
    	if(bSuccess)
    	{
    		UnityPlayer.UnitySendMessage("KakaoAPI", "Unity_LocalUserCompleteSuccess", _data);
    	}
    	else
    	{
    		UnityPlayer.UnitySendMessage("KakaoAPI", "Unity_LoginUserCompleteFailed", _data);
    	}
    }
    
    /**
     * Called once per friend record, before Unity_AddFriendComplete marks the end of the list.
     */
    private void Unity_AddAppFriend(String _data)
    {
		UnityPlayer.UnitySendMessage("KakaoAPI", "Unity_AddAppFriend", _data);
    }
    private void Unity_AddFriend(String _data)
    {
		UnityPlayer.UnitySendMessage("KakaoAPI", "Unity_AddFriend", _data);
    }
    private void Unity_AddFriendComplete(boolean bSuccess, String _data)
    {
    	if(bSuccess)
    	{
    		UnityPlayer.UnitySendMessage("KakaoAPI", "Unity_AddFriendCompleteSuccess", "");
    	}
    	else
    	{
    		UnityPlayer.UnitySendMessage("KakaoAPI", "Unity_AddFriendCompleteFailed", _data);
    	}
    }
    
	private void CreateLoginResponder()
	{
		loginResponseHandler = new KakaoResponseHandler(getApplicationContext()) {
            @Override
            public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
        		Log.d("test", "---login gtrue android");
                Unity_LoginComplete(true,"");
            }

            @Override
            public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
        		Log.d("test", "---login error--lgid");
                Unity_LoginComplete(false,"onError() - httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
            }
        };
	}
	
	/**
	 * On success it sends five newline-joined fields: ID, nickname, image URL, message-blocked
	 * flag and supported-device flag. Spaces in the nickname become tabs, so "Blue Fox" is sent as
	 * "Blue\tFox". Loading the friends list then starts.
	 */
	private void CreatelocalUserHandler()
	{
    	localUserHandler = new KakaoResponseHandler(getApplicationContext()) {
            @Override
            public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
            	Unity_LocalUserComplete(false,"onError() - httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
            }

            @Override
            public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                String userid = result.optString("user_id");
                String nickname = result.optString("nickname").replace(" ", "\t");
                String imageurl = result.optString("profile_image_url");
                String messageblocked = result.optString("message_blocked");
                String supporteddevice = result.optString("supported_device");
                Unity_LocalUserComplete(true,userid+"\n"+nickname+"\n"+imageurl+"\n"+messageblocked+"\n"+supporteddevice);
                friends();
            }
        };
	}
	
    /**
     * The handler is rebuilt on every call and then passed to the request.
     */
    private void localUser() 
    {
    	CreatelocalUserHandler();
        kakao.localUser(localUserHandler);
    }
    
    /**
     * Either array may be missing. If both keys are absent, no records are sent. Each object entry
     * in app_friends_info goes to Unity_AddAppFriend, each in friends_info goes to
     * Unity_AddFriend, in the same five-field format as the local user, and entries that are not
     * objects are skipped. Unity_AddFriendComplete(true) always ends a successful reply.
     */
    private void friends() 
    {
    	KakaoResponseHandler friendsHandler = new KakaoResponseHandler(getApplicationContext()) {
            @Override
            public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
            	Unity_AddFriendComplete(false,"onError() - httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
            }  
            @Override
            public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
            	boolean bProc = true;
            	if(result.has("app_friends_info") == false && result.has("friends_info") == false)
            	{
            		bProc = false;
            	}
            	
            	if(bProc) 
            	{
	                JSONArray appFriendArray = result.optJSONArray("app_friends_info");
	                JSONArray friendArray = result.optJSONArray("friends_info");
	                
	                
	                for(int i=0,n=appFriendArray==null?0:appFriendArray.length();i<n;i++)
	                {
	                	JSONObject user = appFriendArray.optJSONObject(i);
	                	if(user != null)
	                	{
		                	String userid = user.optString("user_id");
		                	String nickname = user.optString("nickname").replace(" ", "\t");
		                	String imageurl = user.optString("profile_image_url");
		                	String messageblocked = user.optString("message_blocked");
		                	String supporteddevice = user.optString("supported_device");
		                	Unity_AddAppFriend(userid+"\n"+nickname+"\n"+imageurl+"\n"+messageblocked+"\n"+supporteddevice);
	                	}
	                }
	                

	                for(int i=0,n=friendArray==null?0:friendArray.length();i<n;i++)
	                {
	                	JSONObject user = friendArray.optJSONObject(i);
	                	if(user != null)
	                	{
		                	String userid = user.optString("user_id");
		                	String nickname = user.optString("nickname").replace(" ", "\t");
		                	String imageurl = user.optString("profile_image_url");
		                	String messageblocked = user.optString("message_blocked");
		                	String supporteddevice = user.optString("supported_device");
		                	Unity_AddFriend(userid+"\n"+nickname+"\n"+imageurl+"\n"+messageblocked+"\n"+supporteddevice);
	                	}
	                }
            	}
                
                Unity_AddFriendComplete(true,"");
                
            }
        };
        
        kakao.friends(friendsHandler);
    }
    
    /**
     * Set by InitGoogleIAP and used for every signature check of a Google purchase.
     */
    String m_GooglePublicKey = "";
    // Debug tag, for logging
    private static final String TAG = "IABUtil/Security";

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    
    // The helper object
    IabHelper mHelper = null;
    

	/**
	 * Static so that the handler for message 101 can read the app ID stored by the last
	 * PaymentRequest.
	 */
	static String appId;
	static int ret_code;

    private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;

	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0,
		0, 0, 0, 0, 0};
	
	/**
	 * allow and dontAllow do nothing if the activity is finishing. applicationError sends nothing,
	 * so in that case the game gets no license message.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback 
	{

		@Override
		public void allow(int policyReason) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			UnityPlayer.UnitySendMessage("IAPManager", "LVLLicenseAllow", "0");
		}

		@Override
		public void dontAllow(int policyReason) 
		{
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}

			UnityPlayer.UnitySendMessage("IAPManager", "LVLLicenseDontAllow", "0");
			

		}

		@Override
		public void applicationError(int errorCode) 
		{
		}

	}
	
	/**
	 * doInBackground posts the JSON to the verification URL, taken from the tstore.verify.url
	 * system property or the built-in default. It returns the response body only for HTTP 200 with
	 * a body, and null on any other status or exception.
	 */
	private class ReceiptConfirm extends AsyncTask<String, Void, String> 
	{
		@Override
		protected String doInBackground(String... params) {

			HttpClient client = new DefaultHttpClient();

			// MERCHANT SERVER - Signature 검증 및 1회성 상품 구매 처리.
			String DEV_SERVER_URL = System.getProperty("tstore.verify.url", "https://iapdev.tstore.co.kr/digitalsignconfirm.iap");
			HttpPost httpPostRequest = new HttpPost(DEV_SERVER_URL);

			try {
				// The body is sent as UTF-8 JSON. If the charset fails, the request goes out
				// without a body.
				StringEntity se = new StringEntity(params[0], "UTF-8");
				httpPostRequest.setEntity(se);

				httpPostRequest.setHeader("Content-type", "application/json");

			} catch (UnsupportedCharsetException e) {

				e.printStackTrace();
			}

			try {
				HttpResponse resp = client.execute(httpPostRequest);
				if (resp.getStatusLine().getStatusCode() == 200) {
					HttpEntity respEntity = resp.getEntity();
					if (respEntity != null) {
						try {
							InputStream ins = respEntity.getContent();
							return convertStreamToString(ins);

						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			return null;
		}

		final String convertStreamToString(InputStream input) throws IOException 
		{
			// Reads one byte at a time until end of stream, then decodes the bytes with the
			// platform default charset.
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			int byteChar = input.read();
			while (byteChar != -1) {
				bao.write(byteChar);
				byteChar = input.read();
			}
			;
			return bao.toString();
		}
		
		protected void onPostExecute(String resultStr) 
		{
			// Status 0 with detail "0000" reports success with the parsed receipt. Status 0 with
			// another detail sends nothing. Any non-zero status reports failure, as does an empty
			// or null body.
			if (!TextUtils.isEmpty(resultStr)){	

				
				VerifyReceipt result = ConverterFactory.getConverter().fromJson2VerifyReceipt(resultStr);
				if (result.status == 0){

					if (result.detail.equalsIgnoreCase("0000")) {

						TStorePurchaseResultSuccess(result.toString());
					}

				}
				else{	
					
					TStorePurchaseResultFailed("Purchase fail");
					
					// status 9 with detail other than 1000/9100: invalid CPID, UTID or transaction info
					if (result.status == 9) {
						if (!result.detail.equalsIgnoreCase("1000")) 
						{

							if (!result.detail.equalsIgnoreCase("9100")) {
							}
						}

					}

				}
			}
			else
			{
				TStorePurchaseResultFailed("E-receipt verification fail");
			}
		}
		
   }
	
}
