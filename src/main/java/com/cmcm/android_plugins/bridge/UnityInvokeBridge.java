/*
 * Carries commands between processes of the same app as a broadcast guarded by a permission built
 * from the package name. setOpenId puts a command code and the open id in an intent and broadcasts
 * it; in a process that has called initialize, the registered receiver checks the action, reads
 * the code and passes it to dispatchCommand. For the update command, updateOpenId writes the id to
 * Settings and then runs InfocConfigs.initPublicValues. initialize must run in the receiving
 * process before a command is sent, or that process has no receiver for it.
 */
package com.cmcm.android_plugins.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.android_plugins.app.AppEntry;
import com.cmcm.android_plugins.infoc.InfocConfigs;
import com.cmcm.android_plugins.preference.impl.Settings;

/**
 * Description: the bridge for unity call from background process or any process.<p/>
 * Note : {@link #initialize(Context)} must be called before commands can be received.
 */
@Keep
public class UnityInvokeBridge {
    private static final String TAG = UnityInvokeBridge.class.getSimpleName();

    /**
     * The same action is used by setOpenId to send, by the IntentFilter in initialize and by the
     * check in onReceive; all three must match for a command to arrive.
     */
    private static final String ACTION_REMOTE_COMMAND = "unity.invoke.action.command";
    /**
     * Signature permission declared in the manifest: only this app's processes send and receive
     * the commands. It is appended to the package name.
     */
    private static final String PERMISSION_REMOTE_COMMAND_SUFFIX = ".permission.UNITY_INVOKE";

    /**
     * Set by initialize to the receiver it registers; each call to initialize creates and
     * registers a new one.
     */
    private static BroadcastReceiver mRemoteReceiver;

    /**
     * Intent extra keys; OPEN_ID is also the Settings key under which updateOpenId stores the
     * value.
     */
    public interface Extra {
        String OPEN_ID = "extra_open_id";
        String COMMAND = "_extra_command";
    }


    /**
     * Command codes carried in the COMMAND extra; -1 is not used because onReceive reads it as the
     * missing-code value.
     */
    public interface Command {
        int COMMAND_UPDATE_OPEN_ID = 1;
    }


    /**
     * initialize remote command bridge
     */
    public static void initialize(Context context) {
        // A null context registers nothing, so this process will not receive later commands.
        if (context == null) {
            return;
        }
        mRemoteReceiver = new UnityMessageBridgeReceiver();
        IntentFilter filter = new IntentFilter(ACTION_REMOTE_COMMAND);
        // With the permission passed as broadcastPermission, only senders holding it reach this
        // receiver; for package com.example the name is com.example.permission.UNITY_INVOKE.
        context.registerReceiver(mRemoteReceiver, filter,
                context.getPackageName() + PERMISSION_REMOTE_COMMAND_SUFFIX, null);
    }


    private static final class UnityMessageBridgeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops null intents and any action other than ACTION_REMOTE_COMMAND.
            if (intent == null || !TextUtils.equals(intent.getAction(), ACTION_REMOTE_COMMAND)) {
                return;
            }
            // Gives -1 when the extra is absent, and dispatchCommand ignores that value.
            final int command = intent.getIntExtra(Extra.COMMAND, -1);
            Log.e(TAG, "--- service process receive command = " + command);
            dispatchCommand(command, intent);
        }
    }


    /**
     * dispatch the command with intent.
     */
    private static void dispatchCommand(int command, Intent intent) {
        if (command == -1) {
            return;
        }

        // A code with no matching case is ignored.
        switch (command) {
            case Command.COMMAND_UPDATE_OPEN_ID:
                updateOpenId(intent);
                break;
        }
    }

    /**
     * update open id from intent extra.
     */
    private static void updateOpenId(Intent intent) {
        if (intent == null) {
            return;
        }

        // Without the OPEN_ID extra the stored value is left as is; an extra that is present but
        // null is passed on as null.
        if (!intent.hasExtra(Extra.OPEN_ID)) {
            return;
        }

        final String openId = intent.getStringExtra(Extra.OPEN_ID);
        Settings.get().setStringValue(Extra.OPEN_ID, openId);

        // Runs after the Settings write, so anything initPublicValues reads from Settings already
        // sees the new id.
        InfocConfigs.initPublicValues(AppEntry.getContext());

        Log.e(TAG, "--- service call update openId = " + openId);

    }

    /**
     * Sending side: it stores nothing locally, so the id takes effect only in processes whose
     * receiver handles the broadcast, including this one if it called initialize.
     */
    public static void setOpenId(String openId) {
        final Intent intent = new Intent(ACTION_REMOTE_COMMAND);
        intent.putExtra(Extra.OPEN_ID, openId);
        intent.putExtra(Extra.COMMAND, Command.COMMAND_UPDATE_OPEN_ID);
        AppEntry.getContext().sendBroadcast(intent,
                AppEntry.getContext().getPackageName() + PERMISSION_REMOTE_COMMAND_SUFFIX);
        Log.d(TAG, "-- unity process call setOpenId = " + openId);
    }
}
