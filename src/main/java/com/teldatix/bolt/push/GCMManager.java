package com.teldatix.bolt.push;

import android.content.Context;
import android.os.Handler;

import com.google.android.gcm.GCMRegistrar;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.kakao.api.Logger;
import com.kakao.api.util.KakaoTextUtils;
import com.teldatix.bolt.common.KakaoManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class GCMManager {
	private static GCMManager instance = null;
	private ArrayList<IStatusListener> listeners;

	/**
	 * GCMManager 인스턴스를 반환합니다.
	 */
	public static GCMManager getInstance() {
		// Double-checked creation; the lock is only taken while no instance exists yet.
		if (instance == null) {
			synchronized (GCMManager.class) {
				if (instance == null) instance = new GCMManager();
			}
		}
		return instance;
	}
	
	private GCMManager() {
	}
	
	public void addListener(IStatusListener listener) {
		// The list is created on the first add; notifying with no listeners does nothing.
		if (listeners == null) listeners = new ArrayList<IStatusListener>();
		listeners.add(listener); 
	}
	
	public void removeListener(IStatusListener listener) {
		if (listeners != null) listeners.remove(listener);
	}
	
	private void notifyAllListeners(final boolean registerd) {
		// The Handler binds to the calling thread's Looper, so listeners run on that thread after
		// the current work ends.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (listeners != null) {
					for (IStatusListener listener : listeners) {
						listener.onStatusChanged(registerd);
					}
				}
			}
		});
	}

	/**
	 * 카카오를 통한 푸시를 받기 위해 GCM 서버에 등록 요청을 합니다.<br>
	 * GCMRegistrar 클래스를 통해 registrationId가 없거나, refresh를 강제 요청할 경우 재등록을 시도합니다.<br>
	 * GCMRegistrar setRegisteredOnServer(false) 상태인 경우에는 카카오 서버에 재등록을 시도합니다.
	 *
	 * @param force GCM 서버에 refresh를 강제 요청할 경우 true, 그렇지 않은 경우 false
	 */
	public void register(Context context, boolean force) {
		checkNotNull(CommonUtilities.SENDER_ID, "SENDER_ID");
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);

		final String registrationId = GCMRegistrar.getRegistrationId(context);
		// An empty id or force asks GCM for a new id; onRegistered then forwards it to Kakao.
		if (registrationId.equals("") || force) {
			GCMRegistrar.register(context, CommonUtilities.SENDER_ID);
		} else {
			if (GCMRegistrar.isRegisteredOnServer(context)) {
				Logger.getInstance().i("gcm already registerd.");
			} else {
				// There is already a GCM id but Kakao has no record of it, so only the Kakao step
				// is repeated.
				registerKakaoPush(context, registrationId);
			}
		}
	}
	public void unregister(Context context) {
		// 카카오 푸시 서버에 등록된 푸시 토큰을 제거합니다.
		final Kakao kakao = KakaoManager.getKakao(context);
		// Uses the token Kakao holds, not GCMRegistrar's id, so a changed GCM id does not block
		// removal.
		String registrationId = kakao.getPushToken();
		unregisterKakaoPush(context, registrationId);
	}
	
	/**
	 * 카카오 푸시 서버에 registrationId를 등록합니다.<br>
	 * 등록이 성공하면 GCMRegistrar.setRegisteredOnServer(context, true)로 설정합니다.
	 */
	void registerKakaoPush(final Context context, final String registrationId) {
		// Without an id there is nothing to send, so no request is made.
		if (KakaoTextUtils.isEmpty(registrationId)) return;
		final Kakao kakao = KakaoManager.getKakao(context);
		try {
			kakao.registerPushToken(registrationId, new KakaoResponseHandler(context) {
				@Override
				protected void onError(int httpStatus, int kakaoStatus, JSONObject resut) {
				}
	
				@Override
				protected void onComplete(int httpStatus, int kakaoStatus, JSONObject resut) {
					// The server flag is only set when the status is success and the Kakao token
					// still matches this id, so an older reply cannot mark a newer id.
					if (kakaoStatus == 0 && registrationId.equals(kakao.getPushToken())) {
						GCMRegistrar.setRegisteredOnServer(context, true);
						notifyAllListeners(true);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 카카오 푸시 서버에 등록한 registrationId를 제거합니다.<br>
	 * 제거가 성공할 경우 GCMRegistrar.setRegisteredOnServer(context, false)로 설정합니다.<br>
	 * registrationId가 존재하지 않으면 카카오 요청을 하지 않고 GCMRegistrar.setRegisteredOnServer(context, false)로 설정합니다.<br>
	 */
	void unregisterKakaoPush(final Context context, String registrationId) {
		if (!KakaoTextUtils.isEmpty(registrationId)) {
			final Kakao kakao = KakaoManager.getKakao(context);
			kakao.unregisterPushToken(new KakaoResponseHandler(context) {
				@Override
				protected void onError(int httpStatus, int kakaoStatus, JSONObject resut) {
				}

				@Override
				protected void onComplete(int httpStatus, int kakaoStatus, JSONObject resut) {
					if (kakaoStatus == 0) {
						GCMRegistrar.setRegisteredOnServer(context, false);
						notifyAllListeners(false);
					}
				}
			});
		} else {
			// With no id the local state is reset at once, and listeners are still told false.
			GCMRegistrar.setRegisteredOnServer(context, false);
			notifyAllListeners(false);
		}
	}
	
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(name + " is null!!");
		}
	}
	
	public interface IStatusListener {
		public void onStatusChanged(boolean registerd);
	}

}
