/*
 * Singleton controller for one-key permission fixing. It holds the AccessibilityClient a caller
 * registers and the Context it was created with. It decides whether the requested permissions can
 * be opened automatically through accessibility or must be opened by hand, and launches
 * OneKeyPermissionActivity with intent extras for that choice. It also passes the client's setting
 * texts to the UI, using fallbacks when there is no client or setting. Calls are expected in this
 * order: createInstance, registerUIActionHandler, then startOpenPermission or startFix, with
 * results reported through callBackMsg and destroyInstance releasing the client.
 */
package com.cmcm.permission.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cmcm.permission.sdk.accessibilityopen.AccessibilityFacadeActivity;
import com.cmcm.permission.sdk.action.PermissionFixMgr;
import com.cmcm.permission.sdk.client.AccessibilityClient;
import com.cmcm.permission.sdk.client.AccessibilityFixItem;
import com.cmcm.permission.sdk.client.AccessibilitySetting;
import com.cmcm.permission.sdk.communicator.SrvMessageHandlerImp;
import com.cmcm.permission.sdk.modle.AccessibilityInternalSetting;
import com.cmcm.permission.sdk.modle.rulebean.PermissionRuleBean;
import com.cmcm.permission.sdk.util.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class OneKeyPermissionController {
	/**
	 * Run-state codes ordered init (1), running (2), finished (3).
	 */
	public static final int RUN_STAT_INIT = 1;
	public static final int RUN_STAT_RUN = 2;
	public static final int RUN_STAT_FINISHED = 3;
	/**
	 * Global switch read first by openPermissionByAccessibility and set by
	 * forceManul()/forceAuto(); it is static, so it outlives destroyInstance, and volatile, so a
	 * write on one thread is seen by the others.
	 */
	public static volatile boolean forceManul;
	private String mRomCfgValue;
	public String getRomCfgValue() {
		return mRomCfgValue;
	}
	public void setRomCfgValue(String mRomCfgValue) {
		this.mRomCfgValue = mRomCfgValue;
	}
	/**
	 * Guarded by the class lock taken in createInstance and destroyInstance.
	 */
	private static OneKeyPermissionController mInstance = null;
	private AccessibilityClient mClient = null;
	private Context mContext = null;
	/**
	 * Defaults to 1 and is overwritten by startOpenPermission; the four start*UI launchers copy it
	 * into the "onekey_need_ui" extra.
	 */
	private int mNeedUI = 1;
	/**
	 * Searched by getItemByType; while it is empty every lookup returns null.
	 */
	private ArrayList<AccessibilityFixItem> mMatchedRulePermissions = new ArrayList<AccessibilityFixItem>();
	private OneKeyPermissionController(Context ctx) {
		mContext = ctx;
	}
	
	/**
	 * Only the first call uses ctx; a later call with another context still returns the instance
	 * built with the first one.
	 */
	public synchronized static OneKeyPermissionController createInstance(Context ctx) {
		if(mInstance == null) {
			mInstance = new OneKeyPermissionController(ctx);
		}
		return mInstance;
	}
	
	/**
	 * Destroys before clearing the reference, so the next createInstance builds a fresh controller
	 * with the context then given.
	 */
	public synchronized static void destroyInstance() {
		 
		if(mInstance != null) {
			mInstance.destroy();
			mInstance = null;
		}
		
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity; any launch exception
	 * is printed and swallowed.
	 */
	public static void startOneKeyPermissionActivity(Context appContext) {
		try {
			Intent in = new Intent();
			in.setClass(appContext, OneKeyPermissionActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing mContext makes returnOneKeyPermissionFixedUI do nothing afterwards.
	 */
	public void destroy() {
		if(mClient != null) {
			mClient.release();
		}
		mClient = null;
		mContext = null;
	}

	 
	public void returnOneKeyPermissionFixedUI() {
		if(mContext != null) {
			startOneKeyPermissionActivity(mContext);
		}
	}

	public void onAccessibilityUIFinished() {
		 
	}

	/**
	 * Keeps the result callback across client swaps: if client A had callback cb and client B
	 * arrives without one, B gets cb before it replaces A; a callback B already has is kept.
	 */
	public void registerUIActionHandler(AccessibilityClient client) {
		if (  mClient  != null  && mClient.getCallBack() != null && client != null && client.getCallBack() == null) {
			// 如果前一次设置过 callback，本次为空则继承。
			client.setResultCallback(  mClient.getCallBack()  );
		}
		mClient = client;
	}
	
	/**
	 * The callback is stored in PermissionFixMgr.sCallback before the background service is
	 * notified with the client's internal setting; any exception, such as from a null client or
	 * context, is printed, and the callback stays stored even though the service was not notified.
	 */
	public void startFix(PermissionFixMgr.OnPermissionFixedCallBack onPermissionFixedCallBack) {
		try {
			PermissionFixMgr.sCallback.set(onPermissionFixedCallBack);
			SrvMessageHandlerImp.getInstance(mContext.getApplicationContext()).notifyAccessibilityBgServiceStart(mClient.getAccessibilitySetting().getInternalSetting());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The do-while(false) lets each null check break out early, so a missing client, setting or
	 * internal setting yields scene 0.
	 */
	public int getScene()
	{
		int nScene = 0;
		
		do {
			if (null == mClient)
				break;

			AccessibilitySetting setting = mClient.getAccessibilitySetting();

			if (null == setting)
				break;

			AccessibilityInternalSetting internalSetting = setting.getInternalSetting();

			if (null == internalSetting)
				break;

			nScene = internalSetting.getScene();

		} while (false);

		return nScene;
	}

	private String getRequestEntranceFrom() {
		return mClient.getAccessibilitySetting().getRequestEntranceFrom();
	}

	/**
	 * Returns the setting's own list reference, or null when there is no client or setting.
	 */
	public List<PermissionRuleBean> getRequestPermissionList() {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().mRequestPermissionRuleList;
		}
		return null;
	}
	
	public boolean isClientEmpty() {
		return mClient == null;
	}
	
	/**
	 * Stops at the first rule whose status check does not return 3; an empty list gives false.
	 */
	public boolean isPermissionNeedFix() {
		boolean needFix = false;
		List<PermissionRuleBean> requestPermissionList = mClient.getAccessibilitySetting().mRequestPermissionRuleList;
		for (PermissionRuleBean permissionRuleBean : requestPermissionList) {
			if (PermissionHelper.checkPermissionStatus(mContext, permissionRuleBean.getType(), 3) != 3) { 
				needFix = true;  
				break;
			}
		}
		return needFix;
	} 

	/**
	 * The mNeedUI parameter shadows the field and is stored first so every launched intent carries
	 * it. Accessibility allowed with needScaned 0 gives guide_type 2 and scan 0. Accessibility
	 * allowed with any other needScaned gives guide_type 2 and scan 1. Otherwise the same split
	 * happens with guide_type 1.
	 */
	public void startOpenPermission(Context ctx, int needScaned, int mNeedUI) {
		this.mNeedUI = mNeedUI;
		boolean opened = openPermissionByAccessibility(ctx);
		if (opened) { // 可通过可访问性开启
			if (needScaned == 0)
				startAutoFixPermissionUI(ctx);
			else
				startScanAutoFixPermissionUI(ctx);
		} else {
			if (needScaned == 0)
				startManualFixPermissionUI(ctx);
			else
				startScanManualFixPermissionUI(ctx);
		}
	}

	public static void forceManul()
	{
		OneKeyPermissionController.forceManul = true;
	}

	public static void forceAuto()
	{
		OneKeyPermissionController.forceManul = false;
	}

	/***
	 * 判断是否通过可访问性开启权限
	 */
	private boolean openPermissionByAccessibility(Context context) {

		// Checks run in order: a forced manual switch, then a missing client, then a single rule,
		// then any rule without actions. The first check that matches chooses manual mode, and
		// passing all of them chooses accessibility.
		if(forceManul)
			return false;

		if (mClient == null) {
			return false;
		}

		if(checkIsSinglePermission()) { // 单个权限判断
			return false;
		}

		if(CheckPermissonActionManul()) {
			return false;
		}

		return true;
	}

	/**
	 * The listener launches the permission activity only when accessibility reports opened;
	 * otherwise nothing is started.
	 */
	public void guideToOpenAccessibility(Context ctx) {
		
		AccessibilityFacadeActivity.jumpToAccessibilitySetting(ctx, true, new AccessibilityFacadeActivity.AccessibilityStateListener() {
			@Override
			public void onAccessibilityOpenState(boolean opened) {
				if (opened) {
					startPermissionAccessibilityUI(ctx);
				}
			}
		}, getRequestEntranceFrom());
	}

	public void startPermissionAccessibilityUI(Context ctx) {
		startOneKeyPermissionActivity(ctx);
	}

	/**
	 * The four launchers differ only in guide_type (1 manual, 2 auto) and onekey_need_scan (0 or
	 * 1), and each swallows launch exceptions.
	 */
	public void startManualFixPermissionUI(Context ctx) { // 引导手动开启权限
		try {
			Intent in = new Intent();
			in.setClass(ctx, OneKeyPermissionActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.putExtra("guide_type", 1);
			in.putExtra("onekey_need_scan", 0);
			in.putExtra("onekey_need_ui", mNeedUI);
			ctx.startActivity(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startAutoFixPermissionUI(Context ctx) {
		try {
			Intent in = new Intent();
			in.setClass(ctx, OneKeyPermissionActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.putExtra("guide_type", 2);
			in.putExtra("onekey_need_scan", 0);
			in.putExtra("onekey_need_ui", mNeedUI);
			ctx.startActivity(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startScanManualFixPermissionUI(Context ctx) {
		try {
			Intent in = new Intent();
			in.setClass(ctx, OneKeyPermissionActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.putExtra("guide_type", 1);
			in.putExtra("onekey_need_scan", 1);
			in.putExtra("onekey_need_ui", mNeedUI);
			ctx.startActivity(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startScanAutoFixPermissionUI(Context ctx) {
		try {
			Intent in = new Intent();
			in.setClass(ctx, OneKeyPermissionActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.putExtra("guide_type", 2);
			in.putExtra("onekey_need_scan", 1);
			in.putExtra("onekey_need_ui", mNeedUI);
			ctx.startActivity(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the code to the current client's callback only when both exist, then logs it; a
	 * stack trace is printed either way.
	 */
	public void callBackMsg(int code) {
		if (mClient != null) {
			AccessibilityClient.IResultCallback callback = mClient.getCallBack();
			if (callback != null) {
				callback.onFinish(code);
				Log.e("CMShow", "------ finish ---------" + mClient.getCallBack());
			}
		}
		
		new Throwable().printStackTrace();
		
	}

	/**
	 * Linear scan that returns the first item containing the permission id, or null if none does.
	 */
	public AccessibilityFixItem getItemByType(int type) {
		for (int i = 0; i < mMatchedRulePermissions .size(); i++) {
			AccessibilityFixItem item =mMatchedRulePermissions.get(i);
			if (item.containPermissionID(type)) {
				return item;
			}
		}
		return null;
	}

	private boolean checkIsSinglePermission() { // 目前始终返回 false，单项规则不单独处理
		final int PERMISSION_ITEM_COUNT = 1;
		boolean isSingle = false;
		List<PermissionRuleBean> permissionRuleList = mClient.getAccessibilitySetting().mRequestPermissionRuleList;
		if(permissionRuleList != null && permissionRuleList.size() == PERMISSION_ITEM_COUNT ) {
		}
		return isSingle;
	}
	
	/**
	 * Returns true as soon as any rule has a null action list; a null or empty rule list gives
	 * false.
	 */
	private boolean CheckPermissonActionManul() {
		List<PermissionRuleBean> permissionRuleList = mClient.getAccessibilitySetting().mRequestPermissionRuleList;
		if(permissionRuleList == null) {
			return false;
		}
		
		for (PermissionRuleBean permissionRuleBean : permissionRuleList) {
			if(permissionRuleBean.getActionBeanList() == null) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * This getter and each text getter below it return the client setting's value, or "" when
	 * there is no client or setting.
	 */
	public String getScanProgressText() {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getScanProgressText();
		}
		return "";
	}

	public String getFixProgressText() {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getFixProgressText();
		}
		return "";
	}

	public String getProblemTitle() {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getProblemTitle();
		}
		return "";
	}

	public String getmProblemTitleManually() {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getProblemTitleManually();
		}
		return "";
	}
	
	public String getProblemButtonText() {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getProblemButtonText();
		}
		return "";
	}

	public String getmProblemButtonTextManually() {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getProblemButtonTextManually();
		}
		return "";
	}
	
	public String getSuccessTitle() {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getSuccessTitle();
		}
		return "";
	}

	public String getSuccessButtonText() {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getSuccessButtonText();
		}
		return "";
	}

	public String getFailTitle() {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getFailTitle();
		}
		return "";
	}

	public String getFailButtonText() {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getFailButtonText();
		}
		return "";
	}

	public String getProblemSubTitle() {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getProblemSubTitle();
		}
		return "";
	}
	
	public String getProblemSubTitleManually() {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getProblemSubTitleManually();
		}
		return "";
	}

	public String getSuccessSubTitle() {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getSuccessSubTitle();
		}
		return "";
	}

	public String getFailSubTitle() {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getFailSubTitle();
		}
		return "";
	}

	public String getScanProgressSubText() {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getScanProgressSubText();
		}
		return "";
	}

	public String getFixProgressSubText() {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getFixProgressSubText();
		}
		return "";
	}
	 
	public String getProblemItemTitleManually() {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getProblemItemTitleManually();
		}
		return "";
	}
	
	/**
	 * Same lookup as the text getters, but falls back to 0.
	 */
	public int getRiskTipCount() {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getRiskTipCount();
		}
		return 0;
	}
	
	/**
	 * Picks one of four getters. For example, success=false and isAuto=true calls
	 * getFailAutoText(type).
	 */
	public String getPermissionText(boolean success, boolean isAuto, int type)
	{
		return success
				? (isAuto ? getSuccessAutoText(type) : getSuccessManuallyText(type))
				: (isAuto ? getFailAutoText(type) : getFailManuallyText(type));
	}

	public String getSuccessAutoText(int type) {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getSuccessAutoText(type);
		}
		return "";
	}

	public String getFailAutoText(int type) {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getFailAutoText(type);
		}
		return "";
	}

	public String getSuccessManuallyText(int type) {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getSuccessManuallyText(type);
		}
		return "";
	}

	public String getFailManuallyText(int type) {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getFailManuallyText(type);
		}
		return "";
	}

	
	public String getManuallyGuideText(int type) {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getManuallyGuideText(type);
		}
		return "";
	}
	
	public String getProductName() {
		if (mClient != null && mClient.getAccessibilitySetting() != null) {
			return mClient.getAccessibilitySetting().getProductName();
		}
		return "";
	}
}
