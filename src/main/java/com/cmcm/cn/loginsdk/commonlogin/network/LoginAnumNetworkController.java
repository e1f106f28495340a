/*
 * Singleton that sends the SDK-token login request and turns its outcome into calls on a
 * LoginAnumNetworkRequestCallback. doSdkLogin builds JSON parameters from the app's version code,
 * the channel and the token, passes them to LoginNetworkInterfaces, and routes a parsed response
 * to handleResponse and a transport error to handleErrorResponse. The context and channel given on
 * first use are kept for the life of the instance.
 */
package com.cmcm.cn.loginsdk.commonlogin.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cmcm.cn.loginsdk.commonlogin.bean.LoginNetworkErrorcode;
import com.cmcm.cn.loginsdk.commonlogin.bean.LoginResponseBaseBean;
import com.cmcm.cn.loginsdk.commonlogin.utils.UserUtils;
import com.cmcm.cn.loginsdk.volley.Response;
import com.cmcm.cn.loginsdk.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAnumNetworkController {
	private Context mContext;
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile LoginAnumNetworkController sInstance;
	public static String NETWORK_ERROR_MSG = "网络错误";
	private LoginNetworkInterfaces mInterfaces;

	private String mChannel;

	private LoginAnumNetworkController(Context context, String channel) {
		super();
		mContext = context;
		mInterfaces = new LoginNetworkInterfaces(context);
		mChannel = channel;
	}

	/**
	 * Only the first call's context and channel are used; later arguments are ignored.
	 */
	public static LoginAnumNetworkController getInstance(Context context,
			String channel) {
		if (sInstance == null) {
			synchronized (LoginAnumNetworkController.class) {
				if (sInstance == null) {
					sInstance = new LoginAnumNetworkController(context, channel);
				}
			}
		}

		return sInstance;
	}

	private void handleResponse(LoginResponseBaseBean responseBean,
			LoginAnumNetworkRequestCallback callback) {
		// A null response returns without calling the callback, so the caller gets neither success
		// nor failure.
		if (responseBean == null) {
			return;
		}

		if (responseBean.getCode() == LoginNetworkErrorcode.ERROR_SUCCESS) {
			callback.onSuccess(responseBean);
		} else {
			// A target-user-not-exist code logs the local user out before the failure is reported.
			if (responseBean.getCode() == LoginNetworkErrorcode.ERROR_TARGET_USER_NOT_EXIST){
				UserUtils.logout(mContext);
			}

			callback.onFail(responseBean.getCode(), responseBean.getMsg());
		}

	}

	/**
	 * Every transport error becomes ERROR_NETWORK_FAIL with the fixed message, dropping the
	 * VolleyError details.
	 */
	private void handleErrorResponse(LoginAnumNetworkRequestCallback callback) {
		callback.onFail(LoginNetworkErrorcode.ERROR_NETWORK_FAIL,
				NETWORK_ERROR_MSG);
	}

	/**
	 * Base parameters for requests made before login; an exception while filling them leaves a
	 * partly filled object, which is still returned.
	 */
	private JSONObject generateNotLoginPostParams() {
		JSONObject params = new JSONObject();
		try {
			params.put("apkversion", getApkVersion());
			params.put("apkchannel", getApkChannel());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return params;
	}

	private String getApkVersion() {
		PackageManager pm = mContext.getPackageManager();
		// Stays 0 when the package lookup fails, so the request then reports version "0".
		int versionCode = 0;
		try {
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return String.valueOf(versionCode);
	}

	public String getApkChannel() {
		return mChannel;
	}

	public void doSdkLogin(
			final LoginAnumNetworkRequestCallback<LoginAccountsSdkLoginBeanLogin> callback,
			String accessToken) {
		JSONObject params = generateNotLoginPostParams();
		try {
			params.put("token", accessToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mInterfaces.requestAccountsSdkLogin(
				new Response.Listener<LoginAccountsSdkLoginBeanLogin>() {
					@Override
					public void onResponse(
							LoginAccountsSdkLoginBeanLogin responseBean) {
						handleResponse(responseBean, callback);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handleErrorResponse(callback);
					}
				}, params);
	}
}
