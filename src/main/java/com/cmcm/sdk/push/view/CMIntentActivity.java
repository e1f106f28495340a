/*
 * Takes the intent from a push click, reports feedback through PushUtil, and then either forwards
 * that same intent to the component named in its "_to" extra or falls back to the app's launcher
 * activity. onCreate reads the "_platform", "_pushid", "_type" and "_to" extras. It then rewrites
 * the intent's target class, strips the routing extras, lets applyFixMap turn string extras into
 * typed ones, and starts the intent. An exception on the way ends in launchHome plus a feedback
 * report with code -2, and each path finishes this activity.
 */
package com.cmcm.sdk.push.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcm.sdk.push.PushUtil;
import com.cmcm.sdk.utils.LogUtil;

/**
 * 处理推送点击后的跳转意图，转发到目标Activity或首页
 */
public class CMIntentActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String pushId = "";
		String platform = "";
		try {
			Intent intent = getIntent();
			// A missing intent is still reported with code -2, an empty push id and the
			// still-empty platform.
			if(intent==null){
				PushUtil.getInstance().reportFeedback(CMIntentActivity.this,-2,"",null,platform,1);
				launchHome();
				return;
			}
			LogUtil.debug("CMIntentActivity toUri:"+intent.toUri(0));
			platform =intent.getStringExtra("_platform");
			 String to = intent.getStringExtra("_to");
			pushId = intent.getStringExtra("_pushid");
			LogUtil.debug("_to:"+to);
			LogUtil.debug("pushid:"+pushId);
			// Code 2 is reported before "_type" is read, so pushes sent to the launcher are
			// reported as well.
			if(!TextUtils.isEmpty(pushId)){
				PushUtil.getInstance().reportFeedback(CMIntentActivity.this,2,pushId,null,platform,1);
			}
			String linkType = intent.getStringExtra("_type");
			if("launcher".equalsIgnoreCase(linkType)){
				launchHome();
				return;
			}
			
			if(TextUtils.isEmpty(to)){
				if("intent".equalsIgnoreCase(linkType)){
					PushUtil.getInstance().reportFeedback(CMIntentActivity.this,-2,pushId,null,platform,1);
				}
				launchHome();
				return;
			}
			
			// A slash splits "_to" into a package from the first piece and a class from the last.
			// For example, "com.a/x/com.a.Main" targets class "com.a.Main" in package "com.a",
			// while "com.a.Main/" leaves one piece, which is resolved against this app's package.
			if(to.contains("/")){
				String[] className = to.split("/");
				int l = className.length;
				if(l>1){
					intent.setClassName(className[0], className[l-1]);
				}else{
					intent.setClassName(CMIntentActivity.this, className[0]);
				}
			}else{
				intent.setClassName(CMIntentActivity.this, to);
			}

			// Removing the routing keys keeps them out of the target activity's extras; a failure
			// here is ignored.
			try {// 激活意图协议相关的KEY从extra中移除
				intent.removeExtra("_to");
				intent.removeExtra("_type");
			} catch (Exception e1) {
			}

			String key_fixmap = intent.getStringExtra("_fixmap");
			if(!TextUtils.isEmpty(key_fixmap)){
				applyFixMap(key_fixmap,intent);
			}
			
			LogUtil.debug("CMIntentActivity toUri2 :"+intent.toUri(0));
			finish();
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.debug("chatch exception");
			launchHome();
			PushUtil.getInstance().reportFeedback(CMIntentActivity.this,-2,pushId,null,platform,1);
		}
	}

	private void applyFixMap(String fixmap,Intent intent){
		LogUtil.debug("fixmap:"+fixmap);
		// "_fixmap" holds comma-separated key=type pairs, so "count=i,price=d" replaces the string
		// extras "count" and "price" with an int and a double. Unknown types are skipped, a failed
		// parse keeps the string extra, and "b" turns any text but "true" into false.
		String[] inputs = fixmap.split(",");
        int length = inputs.length;
        if(length > 0){
        	for(int i=0; i< length;i++){
        		String input = inputs[i];
        		String[] pair = input.split("=");
        		if(pair.length > 1){
        			String key = pair[0];
        			String type = pair[1];
        			String value = intent.getStringExtra(key);
        			try{
        				switch(type){
						case "d":
							intent.putExtra(key,Double.parseDouble(value));
							break;
						case "i":
							intent.putExtra(key,Integer.parseInt(value));
							break;
						case "f":
							intent.putExtra(key,Float.parseFloat(value));
							break;
						case "b":
							intent.putExtra(key,Boolean.parseBoolean(value));
							break;
						default:
							break;
						}
        			}catch (Exception e){

					}
        		}
        	}
        }
        intent.removeExtra("_fixmap");
	}

	private void launchHome() {
		finish();
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(intent);
		LogUtil.debug("跳转到首页");
	}
}
