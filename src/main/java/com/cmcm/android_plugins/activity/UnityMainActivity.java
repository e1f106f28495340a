/*
 * Hosts the Unity player and passes data from the launching intent on to the Unity side. Both
 * onCreate and onNewIntent send their intent through initIntent. initIntent copies the extras into
 * the PushInfoManager singleton, asks it for a combined push string and passes that string to the
 * "InfocController" Unity object. A relaunch from a local notification is first reported as a
 * click and then forwarded the same way. The back key is consumed and turned into a Unity message,
 * so it does not close the activity.
 */
package com.cmcm.android_plugins.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.bun.miitmdid.core.JLibrary;
import com.cmcm.android_plugins.UnityUtils;
import com.cmcm.android_plugins.manager.PushInfoManager;
import com.cmcm.android_plugins.report.pickmylove_active_noti;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class UnityMainActivity extends UnityPlayerActivity {
    private final String TAG = "UnityMainActivity";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // JLibrary is set up with the base context right after it is attached, before onCreate
        // runs.
        JLibrary.InitEntry(base);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        Intent intent = getIntent();

        initIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // Only intents carrying the boolean extra is_local_noti set to true count as local
        // notification clicks; a missing extra reads as false, so other relaunches skip the
        // report.
        if(intent != null && intent.getBooleanExtra("is_local_noti",false)){
            //点击本地通知上报
            String notiId = intent.getStringExtra("notiId");
            pickmylove_active_noti.reportAll(notiId, pickmylove_active_noti.ACTION_CLICK);
        }

        initIntent(intent);
    }

    /**
     * Runs on the first launch and on each new intent. setAction always receives whatever the
     * extra holds, null included. notiId and chapterId are passed on only when they are non-empty.
     */
    private void initIntent(Intent intent){

        if(intent != null) {
            try {
                String targetIntent = intent.toUri(Intent.URI_INTENT_SCHEME);
                Log.d(TAG, "initIntent intentUri from cmpush " + targetIntent);

                String action = intent.getStringExtra("action");
                String notiId = intent.getStringExtra("notiId");

                Log.d(TAG, "action = " + action);
                PushInfoManager.Instance().setAction(action);
                if(!TextUtils.isEmpty(notiId)) {
                    PushInfoManager.Instance().setNotiId(notiId);
                }

                // type and npcId are read only for the "myphone" action, and chapterId only for
                // "chapter"; any other action passes on just the action and notiId.
                if("myphone".equals(action)) {
                    String type = intent.getStringExtra("type");
                    String npcId = intent.getStringExtra("npcId");
                    PushInfoManager.Instance().setType(type);
                    PushInfoManager.Instance().setNpcId(npcId);

                    Log.d(TAG, "type = " + type);
                    Log.d(TAG, "npcId = " + npcId);
                } else if("chapter".equals(action)) {
                    String chapterId = intent.getStringExtra("chapterId");
                    if(!TextUtils.isEmpty(chapterId)) {
                        PushInfoManager.Instance().setChapterId(chapterId);
                    }
                }
                // The push string goes to Unity on every call, even when no known action was
                // found; any exception in this block is printed and the activity carries on.
                String pushString = PushInfoManager.Instance().GetPushInfo();
                UnityUtils.invokeUnity("InfocController", "ReceivePushIntentMessage", pushString);
                Log.d(TAG, "send pushinfo = " + pushString);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "initIntent intent =  null");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checks the event's own key code. Returning true marks back as handled, so the default
        // handler does not finish the activity and the Unity "AndroidMessageHandler" decides what
        // happens.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            UnityPlayer.UnitySendMessage("AndroidMessageHandler", "OnClickBack", "");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
