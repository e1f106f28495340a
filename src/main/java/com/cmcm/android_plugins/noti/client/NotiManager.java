/*
 * Client-side singleton that binds to the notification service once init is called and forwards
 * each Noti to it over the AIDL interface. mStatus moves through three states: idle until init,
 * binding between init and onServiceConnected, and bound afterwards. While binding, putNoti parks
 * notis in a small map keyed by type id, and onServiceConnected sends every parked noti to the
 * service and then empties the map. A disconnect drops the state back to idle, after which putNoti
 * only logs until init is called again.
 */
package com.cmcm.android_plugins.noti.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cmcm.android_plugins.noti.INotiManager;
import com.cmcm.android_plugins.noti.Noti;
import com.cmcm.android_plugins.noti.NotiHelper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class NotiManager {

    private static final String Tag = "NotiManager";

    private static final int status_idle = 0; // 闲置
    private static final int status_binding = 1; // 已经调用bindService，正处于绑定中
    private static final int status_binded = 2; // 已成功绑定

    /**
     * Caps the number of distinct type ids held while binding; a noti whose type id is already
     * parked can still replace its entry when the map is full.
     */
    private static final int PENDING_NOTI_MAX_SIZE = 5; // pending队列的长度

    private static final Object mLock = new Object();

    private volatile static NotiManager sInstance = null;
    private Context mApplicationCtx;

    // 异步操作.绑定状态
    private AtomicInteger mStatus = new AtomicInteger();

    private volatile INotiManager mService;

    /**
     * 当bindService已被调用, 但服务并未连接成功,
     * 这时putNoti需进入缓存队列.
     *
     * 当服务已连接成功, 这时用户再调用putNoti后，noti不必进入缓存队列,
     * 直接调用AidlInterface#putNoti。
     *
     * 缓存队列在onServiceConnected时全部提交并清空。
     */
    private final LinkedHashMap<Long, Noti> mPendingNotis = new LinkedHashMap<>(PENDING_NOTI_MAX_SIZE, 0.75f, false);
    /**
     * Guards mPendingNotis between putNoti on caller threads and onServiceConnected, so parking
     * and draining never interleave.
     */
    private final Object mLockForPendingNotis = new Object();

    /**
     * Double-checked locking: the volatile sInstance lets the unlocked first check see a fully
     * built instance, and the second check inside mLock stops two racing threads from each
     * creating one.
     */
    public static NotiManager getInstance() {
        if (sInstance == null) {
            synchronized (mLock) {
                if (sInstance == null) {
                    sInstance = new NotiManager();
                }
            }
        }
        return sInstance;
    }

    private NotiManager() {
        mStatus.set(status_idle);
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is set before the status, so a putNoti that reads bound finds it.
            mService = INotiManager.Stub.asInterface(service);
            mStatus.set(status_binded);

            // Draining under the same lock as putNoti means a noti parked just before the status
            // changed is still sent here. A RemoteException on one entry is printed, the remaining
            // entries are still sent, and then all entries are cleared.
            synchronized (mLockForPendingNotis) {
                for (Map.Entry<Long, Noti> entry : mPendingNotis.entrySet()) {
                    if (entry == null) continue;
                    if (entry.getValue() == null) continue;

                    try {
                        mService.putNoti(entry.getValue());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                mPendingNotis.clear(); // 清空缓存队列
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // mService keeps its old value, but putNoti reads it only in the bound state, so later
            // calls log and drop the noti until init binds again.
            mStatus.set(status_idle);
            Log.e(Tag, "#onServiceDisconnected");
        }
    };

    public void init(Context ctx) {
        if (ctx == null) {
            Log.e(Tag, "#init application context is null!!!");
            return;
        }

        // The status becomes binding before bindService is called, so notis put before the
        // connection arrives are parked rather than refused.
        mStatus.set(status_binding);

        // The application context outlives any activity passed in, so the binding does not depend
        // on that activity.
        mApplicationCtx = ctx.getApplicationContext();
        NotiHelper.bindNotiManagerService(mApplicationCtx, mConnection);
    }

    /**
     * push a new noti.
     * @param noti
     */
    public void putNoti(Noti noti) {
        Log.e(Tag, "#putNoti");
        if (noti == null) {
            Log.d(Tag, "#putNoti: noti is null.");
            return;
        }

        switch (mStatus.get()) {
            case status_idle:
                Log.e(Tag, "#putNoti: can't put noti, please call init()");
                break;
            case status_binding:
                synchronized (mLockForPendingNotis) {
                    // Example with the map full at 5 entries: a noti whose type id is already a
                    // key replaces that entry, while a noti with a sixth new type id is refused
                    // and logged. Keys are type ids, so replacement works even when the Noti
                    // objects are different instances.
                    if (mPendingNotis.containsKey(noti.getNotiTypeId()) // 不能写成containsValue
                            || mPendingNotis.size() < PENDING_NOTI_MAX_SIZE) {

                        mPendingNotis.put(noti.getNotiTypeId(), noti);
                    } else {
                        Log.e(Tag, "#putNoti: the count of pending noti reached maximum(" + PENDING_NOTI_MAX_SIZE + ").");
                    }
                }
                break;
            case status_binded:
                try {
                    // The call goes straight to the remote service; on a RemoteException the noti
                    // is neither parked nor retried.
                    mService.putNoti(noti);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
