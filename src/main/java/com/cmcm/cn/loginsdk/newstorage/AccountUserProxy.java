/*
 * Keeps login account records in a local "userinfo" table through DataBaseOperation. When
 * Utils.isCMApp is false, it also writes them to, and reads them from, a shared content provider
 * at the "/user" path. Lookups take the row marked login=1. If none exists locally on such an app
 * at API 16 or above, the provider is asked instead, and the account it returns is written back
 * locally once an access token is obtained for it. Saving drops any local row with the same
 * nickname, clears the login flag on every row, then inserts the new row flagged as logged in.
 * Most text fields are encoded with CyptoUtils on write and decoded on read.
 */
package com.cmcm.cn.loginsdk.newstorage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.callback.AccessTokenObtentionCallback;
import com.cmcm.cn.loginsdk.login.cloud.CloudDataProcess;
import com.cmcm.cn.loginsdk.util.Utils;
import com.cmcm.cn.loginsdk.util.security.CyptoUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountUserProxy {
	/**
	 * Reassigned to a fresh instance on every getAccountUserProxy call, so callers do not share
	 * one object.
	 */
	private static AccountUserProxy mAUP;
	/**
	 * Reused buffer: getHistoryLoginInfomation clears and refills it and returns this same list,
	 * so a list returned earlier is emptied by the next call.
	 */
	private  List<UserInfoBean> userInfoBeans;
	
	private Context mCtx;
	private final String PREX = "content://";
	private DataBaseOperation  mDataOperationHelper;
	/**
	 * 1000*60 = 60000 as int, then the 60l operand moves the rest to long: 60000*60*24*30*2 =
	 * 5,184,000,000 ms (60 days), which is beyond the int maximum of 2,147,483,647.
	 */
	public static long INTERVAL_TIME = 1000*60l*60*24*30*2;//2个月
    /**
     * Login type assumed when a row's usertype column cannot be read.
     */
    private static final int TYPE_WEIXIN = 1;
	private AccountUserProxy(Context ctx){
		mCtx = ctx;
		mDataOperationHelper = new DataBaseOperation(ctx);
	}
	public static AccountUserProxy getAccountUserProxy(Context ctx){
		synchronized(AccountUserProxy.class){
			mAUP = new AccountUserProxy(ctx);
		}
		return mAUP;
	}
	
	private Uri uriParse(){
    	return Uri.parse(PREX + AccountSourceProvider.AUTORITY + "/user");
	}
	

	/** 获取登录的用户  */
	public UserInfoBean getLoginAccount(){
		// Reads only the first local login=1 row. When checkCMAccount allows it, the provider row
		// is returned at once, while its local copy is written only later, in the token callback.
		// Any exception leaves ui at whatever it held.
		Cursor cs = null;
		UserInfoBean ui = null;
		String selection = "login = ?";
		String selectionArg[] = {"1"};
		try{
				cs = mDataOperationHelper.query("userinfo", 
						null, selection, selectionArg, null, null, null);
				ui = getCursorInfos(cs);
				if(checkCMAccount(ui)){
					// The local cursor must be closed here because cs is reassigned, and the
					// finally block closes only the last cursor.
					if(null != cs){
						cs.close();
					}
					cs = mCtx.getContentResolver().query(uriParse(), null, selection, selectionArg, null, null);
					ui = getCursorInfos(cs);
					insertLocalDBForAccessToke(ui);
				}
		}catch(Throwable e){
			e.printStackTrace();
		}finally{
			if(null != cs && !cs.isClosed()){
				cs.close();
			}
		}
		return ui;
	}
	
	/**
	 * Same flow as getLoginAccount, but the provider fallback does not depend on the logout state.
	 */
	public UserInfoBean getThirdLoginAccount() {
		Cursor cs = null;
		UserInfoBean ui = null;
		String selection = "login = ?";
		String selectionArg[] = {"1"};
		try{
				cs = mDataOperationHelper.query("userinfo", 
						null, selection, selectionArg, null, null, null);
				ui = getCursorInfos(cs);
				if(checkCMThirdAccount(ui)){
					if(null != cs){
						cs.close();
					}
					cs = mCtx.getContentResolver().query(uriParse(), null, selection, selectionArg, null, null);
					ui = getCursorInfos(cs);
					insertLocalDBForAccessToke(ui);
				}
		}catch(Throwable e){
			e.printStackTrace();
		}finally{
			if(null != cs && !cs.isClosed()){
				cs.close();
			}
		}
		return ui;
	}
	private boolean checkCMThirdAccount(UserInfoBean ui) {
		// Provider fallback only for non-CM apps, with no local login row, on API 16 (JELLY_BEAN)
		// or higher.
		if(!Utils.isCMApp(mCtx) && null == ui && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			return true;
		}
		return false;
	}
	private boolean checkCMAccount(UserInfoBean ui) {
		// Like checkCMThirdAccount, but it also requires AppSaveAccountInfoUtils.isLogOut to
		// report true.
		if(!Utils.isCMApp(mCtx) && 
				AppSaveAccountInfoUtils.isLogOut(mCtx) && null == ui
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			return true;
		}
		return false;
	}
	
	/**是否是第一次登录*/
	public boolean isFirsLogin(){
		// Looks at any row regardless of the login flag. The single-row reader applies no expiry
		// check, so an expired row still makes this return false.
		Cursor cs = null;
		UserInfoBean ui = null;
		try{
				cs = mDataOperationHelper.query("userinfo", 
						null,null,null,null,null,null);
				ui = getCursorInfos(cs);
		}catch(Throwable e){
			e.printStackTrace();
		}finally{
			if(null != cs && !cs.isClosed()){
				cs.close();
			}
		}
		return null == ui;
	}
	/** 是否登录过账号 */
	public boolean isHasLogin(){
		Cursor cs = null;
		UserInfoBean ui = null;
		String selection = "login = ?";
		String selectionArg[] = {"1"};
		try{
				cs = mDataOperationHelper.query("userinfo", 
						null, selection, selectionArg, null, null, null);
				ui = getCursorInfos(cs);
		}catch(Throwable e){
			e.printStackTrace();
		}finally{
			if(null != cs && !cs.isClosed()){
				cs.close();
			}
		}
		return null != ui;
	}
	
	/**插入用户信息*/
	public void  insertUser(UserInfoBean ui){
		if(null == ui){
			return;
		}
		insertDB(ui);
		
	}
	/**插入本地和cm的db*/
	private void insertDB(UserInfoBean ui){
		// Order matters: the same-nickname row is removed before the new row is inserted. The
		// shared provider copy is written only when not running as the CM app.
		deleteSameInfo(ui);
		insertLocalDB(ui);
		if(!Utils.isCMApp(mCtx)){
			insertCMDB(mCtx.getContentResolver(),ui);
		}
	}
	
	/**查询，如果原本有相同的信息，就去删除本地db的已有消息*/
	private void deleteSameInfo(UserInfoBean ui) {
		if(null == ui){
			return;
		}
		
		// This list omits expired rows and, for non-CM apps, includes provider rows. A match found
		// only among those still triggers a delete that acts on local rows alone.
		List<UserInfoBean> listBeans = getHistoryLoginInfomation();
		if(!(null == listBeans || listBeans.isEmpty())){
			for(UserInfoBean u:listBeans ){
				if(u.getNickName().equals(ui.getNickName())){
					deleteItemForName(ui);
					break;
				}
			}
		}
	}
	/**更新登录者信息*/
	private void updateLoginInfo() {
		// Turns every logged-in row into a history row; no rows are removed.
		ContentValues values = new ContentValues();
		values.put("login", "0");
		String selection = "login = ?";
		String selectionArg[] = {"1"};
		mDataOperationHelper.update("userinfo", values, selection, selectionArg);
	}

	/**重新登录时更新对应的登录者信息*/
	public void updateLoginInfo(UserInfoBean ui) {
		// Sets login=1 on every row with that nickname, without clearing the flag on other rows.
		if(ui == null || TextUtils.isEmpty(ui.getNickName())){
			return;
		}
		ContentValues values = new ContentValues();
		values.put("login", "1");
		String selection = "nickName=?";
		String selectionArg[] = {ui.getNickName()};
			mDataOperationHelper.update("userinfo", values, selection, selectionArg);
	}
	/**删除过期的登录信息*/
	public void deleteLoginInfoForInvaildTime(UserInfoBean ui){
		if(null == ui){
			return;
		}
		// The passed user is only a non-null gate. Every login=1 row is deleted, whatever its
		// login time.
		deleteItem();
	}
	
	private void deleteItem(){
		String where = "login = ?";
		String whereArgs[] = {"1"};
		mDataOperationHelper.delete("userinfo", where, whereArgs);
	}
	
	/**删除原有的相同的nick记录*/
	private void deleteItemForName(UserInfoBean ui){
		if(null == ui){
			return;
		}
		String where = "nickName=?";
		String[] whereArgs = {ui.getNickName()};
		mDataOperationHelper.delete("userinfo", where, whereArgs);
	}
	/**插入本地信息，并且是覆盖上一次的用户信息*/
	private void insertLocalDB(UserInfoBean ui){
		if(null ==ui){
			return;
		}
		// Clearing the flags first leaves the row inserted below as the only logged-in one.
		updateLoginInfo();
		
		ContentValues values = new ContentValues();
		initLocalUserInfo(ui, values);
		// The access token is stored only locally; initUserInfo never writes it, so provider rows
		// lack it.
		values.put("accestoken", CyptoUtils.encode(ui.getAccessToken()));
		mDataOperationHelper.insert("userinfo", null, values);
	}
	/**重新获取异步获取accessToken,补全db*/
	private void insertLocalDBForAccessToke(final UserInfoBean ui) {
		if( null == mCtx || null == ui || TextUtils.isEmpty(ui.getToken())){
			return;
		}
		// Flags are cleared before the token result. If onError fires, no row is inserted and none
		// stays marked logged in.
		updateLoginInfo();
		new CloudDataProcess(mCtx).procressToken(ui.getToken(), new AccessTokenObtentionCallback() {
			@Override
			public void onError(String error) {

			}

			@Override
			public void onObtention(String accessToken) {
				// An empty token or a missing context discards the result, so nothing is saved.
				if(TextUtils.isEmpty(accessToken) || null == mCtx){
					return;
				}
				ContentValues values = new ContentValues();
				values.put("accestoken", CyptoUtils.encode(accessToken));
				initLocalUserInfo(ui, values);
				mDataOperationHelper.insert("userinfo", null, values);
			}
		});
	}

	/**
	 * Logging out keeps the rows as history and only clears the login flag.
	 */
	public void removeAllLoginMsg(){
		updateLoginInfo();
	}

	
	/**插入cmapp的provider db*/
	private void insertCMDB(ContentResolver cr,UserInfoBean ui){
		// The shared copy is written with login "0" and without userflag or the access token. Any
		// provider failure is swallowed.
		if(null == cr || null == ui){
			return;
		}
		
		try{
			ContentValues values = new ContentValues();
			values.put("login", "0");
			initUserInfo(ui, values);
			cr.insert(uriParse(), values);
		}catch(Throwable e){
			/**provider没有写开放不抛出，直接不处理*/
			e.printStackTrace();
		}
	}
	/**获取当前app之前的历史登录数据，包括当前的登录账号*/
	public List<UserInfoBean> getHistoryLoginInfomation(){
		// Distinct query with the newest _id first. Expired rows are skipped while the cursor is
		// read.
		if(null == userInfoBeans){
			userInfoBeans = new ArrayList<UserInfoBean>();
		}
		userInfoBeans.clear();
		Cursor cs = null;
		try{
				cs = mDataOperationHelper.query(true, "userinfo", 
						null, null, null, null, null, "_id"+" DESC", null);
				if(!Utils.isCMApp(mCtx))
					userInfoBeans = getRemoveTheSameInfo(getCursorInfos(userInfoBeans,cs));
				else
					userInfoBeans =  getCursorInfos(userInfoBeans,cs);
		}catch(Throwable e){
			e.printStackTrace();
		}finally{
			if(null != cs && !cs.isClosed()){
				cs.close();
			}
		}
		return userInfoBeans;
	}
	/**本地db信息跟当前app登录信息相同时，不给分享 */
	private List<UserInfoBean> getRemoveTheSameInfo(List<UserInfoBean> list){
		// Returns the list unchanged when there is no resolver, the API is below 16, the cursor is
		// null, or the provider gives no unexpired rows. Otherwise provider rows are appended
		// after the local ones, newest first. A provider row is skipped only if some local row has
		// both the same account id and the same nickname: for local (A, x), provider (A, x) is
		// skipped but (A, y) is added.
		List<UserInfoBean> newdatas = new ArrayList<UserInfoBean>();
		ContentResolver cr = mCtx.getContentResolver();
		Cursor cs = null;
		try{
			if (null == cr) {
				return list;
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) {
				return list;
			}
			cs = cr.query(uriParse(), null, null, null, "_id"+" desc", null);
			if(null == cs){
				return list;
			}
			List<UserInfoBean> user = getCursorInfos(newdatas, cs);
			if (null == user || user.isEmpty()) {
				return list;
			}
			
			//如果不同在进行插入到list中
			List<UserInfoBean> shared = new ArrayList<UserInfoBean>();
			for (UserInfoBean mainUser : user) {
				boolean differsFromAll = true;
				for(UserInfoBean subUser : list){
					if(!isNoSameAccount(subUser,mainUser)){
						differsFromAll = false;
						break;
					}
				}
				if (differsFromAll) {
					shared.add(mainUser);
				}
			}
			list.addAll(shared);
			
		}catch(Throwable e){
			e.printStackTrace();
		}finally{
			if (cs != null) {
				cs.close();
			}
		}
		return list;
	}
	
	/**
	 * Returns true when either the account id or the nickname differs.
	 */
	private boolean isNoSameAccount(UserInfoBean localUser,UserInfoBean sharedUser){
		if(!localUser.getAccountId().equals(sharedUser.getAccountId())
				|| !localUser.getNickName().equals(sharedUser.getNickName())
				){
			return true;
		}
		return false;
	}
	
	/**
	 * A negative count never occurs, so that check does not filter anything. With 0 rows, the
	 * do-while still calls addToUsers once on an invalid position; getSingleUserInfo then fails
	 * and returns null, so nothing is added. With 3 rows it adds rows 0, 1 and 2. A null cursor
	 * throws at getCount and is left to the caller's catch.
	 */
	private List<UserInfoBean> getCursorInfos(List<UserInfoBean> users,Cursor cs){
		if(null == users){
			return null;
		}
		int len = cs.getCount();
		if(len < 0){
			return null;
		}
		cs.moveToFirst();
		if(len == 1){
			addToUsers(cs,users);
		}else{
			do{
				addToUsers(cs,users);
			}while(cs.moveToNext());
		}
		return users;
	}
	
	private void addToUsers(Cursor cs,List<UserInfoBean> users){
		if(null == cs || null == users){
			return;
		}
		UserInfoBean ui = getSingleUserInfo(cs);
		/**先移除过期的userinfo*/
		if(null != ui && !isInvailedTime(ui)){
			users.add(ui);
		}
	}
	
	private boolean isInvailedTime(UserInfoBean ui){
		if(null == ui){
			return false;
		}
		long time = System.currentTimeMillis();
		
		// Expired when the elapsed time is 60 days or more. A login time of 0 makes the elapsed
		// time equal to the current epoch milliseconds, so such rows always count as expired.
		return ((time - ui.getLoginTime()) >= INTERVAL_TIME)?true:false;
	}
	
	/**
	 * Only the first row is used and expiry is not checked. A null or empty cursor makes the read
	 * throw, which yields null.
	 */
	private UserInfoBean getCursorInfos(Cursor cs){
		try{
			int len = cs.getCount();
			if(len < 0){
				return null;
			}
			cs.moveToFirst();
			return getSingleUserInfo(cs);
		}catch(Throwable t){
			return null;
		}
	}
	
	/**
	 * If any field other than usertype and logintime cannot be read or decoded, the whole row
	 * yields null.
	 */
	private UserInfoBean getSingleUserInfo(Cursor cs){
		UserInfoBean ui = null;
		if(null != cs){
			try{
				ui = new UserInfoBean();
				ui.setAccountId(CyptoUtils.decode(cs.getString(cs.getColumnIndex("accountId"))));
				ui.setNickName(cs.getString(cs.getColumnIndex("nickName")));
				ui.setHeadIconUrl(cs.getString(cs.getColumnIndex("headIconUrl")));
				ui.setGender(CyptoUtils.decode(cs.getString(cs.getColumnIndex("gender"))));
				ui.setLocation(CyptoUtils.decode(cs.getString(cs.getColumnIndex("location"))));
				ui.setToken(CyptoUtils.decode(cs.getString(cs.getColumnIndex("token"))));
				try{
					// A missing or unreadable usertype defaults to TYPE_WEIXIN.
					ui.setLoginType(cs.getInt(cs.getColumnIndex("usertype")));
				}catch(Throwable t){
					ui.setLoginType(TYPE_WEIXIN);
				}
				// The fallback of 0 makes the row expired when read in a list.
				try{
					ui.setLoginTime(cs.getLong(cs.getColumnIndex("logintime")));
				}catch(Throwable e){
					ui.setLoginTime(0l);
				}
				ui.setUserPackName(cs.getString(cs.getColumnIndex("userflag")));
				ui.setHeadSid(CyptoUtils.decode(cs.getString(cs.getColumnIndex("usersid"))));
				ui.setHeadSig(CyptoUtils.decode(cs.getString(cs.getColumnIndex("usersig"))));
				ui.setAccessToken(CyptoUtils.decode(cs.getString(cs.getColumnIndex("accestoken"))));
			}catch(Throwable e){
				return null;
			}
		}
		return ui;
	}
	
	/**
	 * Marks the row logged in and stamps it with this app's package name, which is read back as
	 * the user package name.
	 */
	private void initLocalUserInfo(UserInfoBean ui,ContentValues values){
		if(null == ui || null == values){
			return;
		}
		values.put("login", "1");
		values.put("userflag", mCtx.getPackageName());
		initUserInfo(ui, values);
	}
	
	/**
	 * nickName stays unencoded, which lets the nickName=? selections match it. headIconUrl,
	 * usertype and logintime are also stored as they are.
	 */
	private void initUserInfo(UserInfoBean ui,ContentValues values){
		if(null == ui || null == values){
			return;
		}
		values.put("accountId", CyptoUtils.encode(ui.getAccountId()));
		values.put("nickName", ui.getNickName());
		values.put("headIconUrl", ui.getHeadIconUrl());
		values.put("gender", CyptoUtils.encode(ui.getGender()));
		values.put("location", CyptoUtils.encode(ui.getLocation()));
		values.put("token",CyptoUtils.encode(ui.getToken()));
		values.put("usertype", ui.getLoginType());
		values.put("usersid",CyptoUtils.encode(ui.getHeadSid()));
		values.put("usersig",CyptoUtils.encode(ui.getHeadSig()));
		values.put("logintime",ui.getLoginTime());
	}
	
}
