/*
 * Holds the process-wide push entry point: a lazily created singleton that keeps the chosen vendor
 * push client, the application context and an automatic activity reporter. getInstance(String)
 * installs the vendor client for "oppo", "vivo", "huawei" or "mipush". initialize, register,
 * unregister and the reg-ID getters then delegate to that client, so a platform must be chosen
 * before they are used. initAutoPoster listens for connectivity changes, locale changes and a
 * repeating alarm, and posts delayed runnables that call ReportManager.reportActive on a worker
 * thread. The shared mIsRunning flag keeps those reports from overlapping, and uninitAutoPoster
 * undoes the registration.
 */
package com.cmcm.sdk.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.cmcm.brand.huawei.HuaweiPush;
import com.cmcm.brand.oppo.OppoPush;
import com.cmcm.brand.vivo.VivoPush;
import com.cmcm.brand.xiaomi.XiaomiHelper;
import com.cmcm.brand.xiaomi.XiaomiPush;
import com.cmcm.sdk.inter.OnStateListener;
import com.cmcm.sdk.push.bean.PushConfig;
import com.cmcm.sdk.push.bean.PushRegistry;
import com.cmcm.sdk.push.service.PushService;
import com.cmcm.sdk.push.service.PushServiceImpl;
import com.cmcm.sdk.report.ReportManager;
import com.cmcm.sdk.utils.DeviceInfo;
import com.cmcm.sdk.utils.LogUtil;
import com.cmcm.sdk.utils.PushUtils;

import java.util.List;
import java.util.Random;

/**
 *
 *  推送接口类
 */

public class PushUtil {
    private static PushUtil mInstance = null;
    private PushRegister mPush = null;
    private Context mAppContext = null;
    private Handler mHandler = null;
    /**
     * Holds the time of the last scheduled network-change report. Starting at 0 lets the first
     * qualifying change through.
     */
    private long receiveNetTime = 0L;
    /**
     * mReceiver compares this spacing against receiveNetTime to throttle network-triggered
     * reports.
     */
    private long receiveNetGap = 1800000L;	// 30分钟
    private static final int MAX_REG_ATTEMPTS = 1;
    private static final int MAX_MSG_ATTEMPTS = 1;
    /**
     * Counts how many network-change runs may still try the Xiaomi re-registration. Each such run
     * decrements it, so there are at most two attempts per process.
     */
    private int reRegTime = 2;

    /**
     * Seven days in milliseconds, 604,800,000. The int product of the first four factors,
     * 86,400,000, fits in an int before the long multiply by 7L.
     */
    public static final long DEFAULT_ON_SERVER_LIFESPAN_MS = 1000 * 60 * 60 * 24 * 7L;
    /**
     * 22 hours expressed in seconds, 79,200, as returned by getMaxGap.
     */
    public static final int mMaxGap = 22 * 60 * 60;
    public static final int sMaxRatio = 100;

    /**
     * Created on the first call to loadPushService and shared across the process.
     */
    private static PushService mService;
    /**
     * The repeating alarm fires a broadcast with this action, which mActivityReceiver listens for.
     * The same action and request code 0 rebuild the PendingIntent that uninitAutoPoster cancels.
     */
    private static final String TIMER_ACTION = "com.cmcm.sdk.push.ActivityTimer";
    /** Android 12 targets must state a PendingIntent's mutability; nothing fills these in. */
    private static final int TIMER_FLAGS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;

    private PushUtil() {
    }

    /**
     * Creates the singleton if needed and then always replaces the vendor client. Calling it with
     * a different type therefore switches platforms for every holder of the instance.
     */
    public static synchronized PushUtil getInstance(String pushType) {
        if(null == mInstance) {
            mInstance = new PushUtil();
        }
        initPlatformPush(pushType);
        return mInstance;
    }

    /**
     * Returns the singleton without touching the vendor client, for callers such as
     * PushMessageFilter that need only the feedback methods.
     */
    public static synchronized PushUtil getInstance() {
        if(null == mInstance) {
            mInstance = new PushUtil();
        }
        return mInstance;
    }

    /**
     * Relies on mInstance already existing, which getInstance(String) ensures by creating it
     * first. An unrecognised type leaves the current client in place.
     */
    public static void initPlatformPush(String pushType) {
        switch (pushType) {
            case "oppo":
                mInstance.mPush = new OppoPush();
                break;
            case "vivo":
                mInstance.mPush = new VivoPush();
                break;
            case "huawei":
                mInstance.mPush = new HuaweiPush();
                break;
            case "mipush":
                mInstance.mPush = new XiaomiPush();
                break;
        }
    }

    /**
     * Stores the context that register and the reporters use later, loads PushConfig, and
     * initializes the vendor client if one has been chosen. A null context does nothing.
     */
    public void initialize(Context context) {
        if(null != context) {
            mAppContext = context;
            PushConfig.getInstance(context);
            if (mInstance != null && mInstance.mPush != null) {
                mInstance.mPush.initialize(context);
            }
        }
    }

    public static synchronized PushService loadPushService() {
        if (mService == null) {
            mService = new PushServiceImpl();
        }
        return mService;
    }

    public Context getApplicationContext() {
        return mAppContext;
    }

    public void register(String platform) {

        // getInstance(platform) also installs the client for this platform before it is registered
        // below. PushConfig is fetched with the context saved by initialize.
        PushConfig config = PushConfig.getInstance(getInstance(platform).getApplicationContext());
        if(null == config || !config.isValid()) {
            // An invalid configuration stops registration with an unchecked exception.
            throw new RuntimeException("init assets cmpush_config file error !");
        } else {
            // 记录选择的平台
            List<String> listPlatform = PushRegistry.getInstance().getPlatformList();
            // The network-change runnable checks this recorded platform list for "mipush" before
            // attempting re-registration.
            listPlatform.add(platform);
            mPush.register(mAppContext);
        }
    }

    public void unregister() {
        mPush.unregister(mAppContext);
    }

    public PushRegister getRegister() {
        return mPush;
    }

    public void reportFeedback(final Context cxt, final int localId, final String pushid, final String msgid, final String pushdata, int platform) {
        // Feedback is sent only when at least one of pushid or msgid is present, and the result
        // callback is ignored.
        if (!TextUtils.isEmpty(pushid) || !TextUtils.isEmpty(msgid)) {
            ReportManager.getInstance().reportFeedback(cxt, localId, pushid, msgid, null, pushdata, platform, null, new OnStateListener() {
                @Override public void OnResult(boolean result) {
                }
            });
        }
    }

    public void reportFeedbackFCM(final Context cxt, final int localId, final String pushid, final String msgid, String token, int platform) {
        if (!TextUtils.isEmpty(pushid) || !TextUtils.isEmpty(msgid)) {
            // Works like reportFeedback, but passes the token, and the fixed string "fcm" where
            // reportFeedback passes the push data.
            ReportManager.getInstance().reportFeedback(cxt, localId, pushid, msgid, token, "fcm", platform, null, new OnStateListener() {
                @Override public void OnResult(boolean result) {
                }
            });
        }
    }

    public String getRegId(Context cxt) {
        return mPush.getRegId(cxt);
    }

    public long getRegTime(Context cxt) {
        return mPush.getRegTime(cxt);
    }

    /**
     * 初始化自动上报功能，在APP启动后，调该函数
     */
    public void initAutoPoster(Context context) {
        // Runs once until uninitAutoPoster clears mHandler. The handler uses the main looper, so
        // the posted runnables run on the main thread.
        if (null != context && null == mHandler) {
            mAppContext = context;
            mHandler = new Handler(mAppContext.getMainLooper());
            try {
                // 广播接收者
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                mAppContext.registerReceiver(mReceiver, filter);
                IntentFilter localeFilter = new IntentFilter();
                localeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
                // mReceiver is registered under two filters, connectivity and locale, and branches
                // on the action.
                mAppContext.registerReceiver(mReceiver, localeFilter);

                // 定时接收者
                IntentFilter filterAlarm = new IntentFilter();
                filterAlarm.addAction(TIMER_ACTION);
                mAppContext.registerReceiver(mActivityReceiver, filterAlarm);
                Intent taskIntent = new Intent();
                taskIntent.setAction(TIMER_ACTION);
                // Request code 0, the TIMER_ACTION intent and TIMER_FLAGS must match those in
                // uninitAutoPoster for its cancel to find this alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mAppContext, 0, taskIntent, TIMER_FLAGS);
                AlarmManager alarmMgr = (AlarmManager)mAppContext.getSystemService(Context.ALARM_SERVICE);
                long initDelay = 3 * 1000;
                long repeatTime = getAutoPosterRepeatTime();
                LogUtil.debug("INIT  ="+ System.currentTimeMillis() + " DELAY =" + initDelay + " REPEAT : " + repeatTime);
                if (null != alarmMgr) {
                    // RTC does not wake the device, so a tick that falls during sleep is delivered
                    // at the next wake. The first tick comes 3 seconds after setup, then every 3
                    // to 5 hours.
                    alarmMgr.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + initDelay, repeatTime, pendingIntent);
                }

            } catch (Exception e) {
                // A failure partway through setup leaves mHandler set, so a later call does not
                // retry the setup.
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消自动上报功能，在APP关闭前，调该函数
     */
    public void uninitAutoPoster(Context context) {
        if (null != context && null != mHandler) {
            try {
                context.unregisterReceiver(mReceiver);
                context.unregisterReceiver(mActivityReceiver);
                // Removing the queued runnables keeps a pending 30-second or 100-second report
                // from running after teardown.
                mHandler.removeCallbacks(mPostRunnableAlarm);
                mHandler.removeCallbacks(mPostRunnableNetChange);
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (null != alarmMgr) {
                    alarmMgr.cancel(PendingIntent.getBroadcast(context, 0, new Intent(TIMER_ACTION), TIMER_FLAGS));
                }
                // Clearing the handler re-enables initAutoPoster and makes both receivers skip
                // scheduling.
                mHandler = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private long getAutoPosterRepeatTime() {
        Random rand = new Random();
        // nextInt(3) returns 0 to 2, giving 3 to 5 hours. For example, 4 hours yields 4 ×
        // 3,600,000 = 14,400,000 ms, and the largest product, 18,000,000, stays within int range.
        int hourtime = rand.nextInt(3) + 3;// 3 ~ 5 小时
        return hourtime * 60 * 60 * 1000;
    }

    private boolean regidEmpty(Context context) {
        StringBuilder builder = new StringBuilder();
        PushUtils.appendRegIds(context, builder);
        // An empty string from appendRegIds means no registration ID exists yet, and both
        // receivers then skip reporting.
        return TextUtils.isEmpty(builder.toString());
    }

    public static long getMaxGap() {
        return mMaxGap;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.debug("广播监听：" + action);
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) { // 网络发生变化的广播接收器(需要权限)android.permission.ACCESS_NETWORK_STATE
                    if (regidEmpty(context)) {
                        return;
                    }

                    if (null != mHandler) {
                        LogUtil.debug("网络状态发生变化");
                        long currentTime = System.currentTimeMillis();
                        long range = currentTime - receiveNetTime;
                        // A report is scheduled only if none is running, the network is up, and
                        // more than 30 minutes have passed since the last scheduled one.
                        // receiveNetTime is updated when the report is scheduled, not when it
                        // finishes.
                        if (!mIsRunning && PushUtils.isNetworkAvailable(context) && range > receiveNetGap) {		// 距离上次有变化超过30分钟再尝试上报
                            receiveNetTime = currentTime;
                            LogUtil.debug("30秒后触发网络事件");
                            // The 30-second delay runs on the main-thread handler before the
                            // worker thread starts.
                            mHandler.postDelayed(mPostRunnableNetChange, 30000L);
                        }
                    }

                } else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                    // 本地环境改变时也需要调用一次reportActive
                    LogUtil.debug("本地环境发生变化");
                    LogUtil.debug(""+DeviceInfo.getLocale(context));
                    // A locale change reports activity at once, bypassing the throttle and the
                    // mIsRunning guard.
                    ReportManager.getInstance().reportActive(getApplicationContext(), "", null, 1, new OnStateListener() {
                        @Override public void OnResult(boolean result) {
                        }
                    });
                }
            }
        }
    };

    private BroadcastReceiver mActivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(TIMER_ACTION)) { // 定时发送器

                // Alarm ticks are dropped when no reg ID exists, when the poster was torn down, or
                // while a report is in flight.
                if (regidEmpty(context)) {
                    return;
                }

                if (null != mHandler) {
                    if (!mIsRunning) {
                        // 延时100秒执行
                        LogUtil.debug(" ====定时触发：" + System.currentTimeMillis());
                        mHandler.postDelayed(mPostRunnableAlarm, 100000L);
                    }
                }

            }
        }

    };

    /**
     * Shared by both runnables. It is set before the worker thread starts and cleared in the
     * reportActive callback, so another trigger is skipped until that call completes.
     */
    private volatile boolean mIsRunning = false;
    private Runnable mPostRunnableNetChange = new Runnable() {
        private final Object lock = new Object();

        @Override
        public void run() {
            // run() executes on the main looper, so this check and the set below cannot interleave
            // with the other runnable's check.
            if (!mIsRunning) {
                synchronized (lock) {
                    LogUtil.debug("Auto report 网络变化" + System.currentTimeMillis());
                    mIsRunning = true;
                    new Thread() {
                        @Override public void run() {
                            LogUtil.debug("========执行网络变化上报=====");
                            // The first two network-change runs may try the Xiaomi
                            // re-registration. Once reRegTime reaches 0, every run just reports
                            // activity.
                            if(reRegTime > 0) {
                                --reRegTime;
                                List<String> listPlatform = PushRegistry.getInstance().getPlatformList();
                                // 判断是否为小米平台， 并且regid为空，若是，则重注册
                                if (listPlatform.contains("mipush")) {
                                    XiaomiHelper xiaomiHelper = XiaomiHelper.getInstance(getApplicationContext());
                                    if (TextUtils.isEmpty(xiaomiHelper.getRegId())) {
                                        LogUtil.debug("========对小米平台进行补救=====");
                                        // Re-registering replaces the report on this run. The flag
                                        // is cleared directly because no report callback will
                                        // clear it.
                                        loadPushService().register(getApplicationContext(), "mipush");
                                        mIsRunning = false;
                                    } else {
                                        // 调用上报接口
                                        ReportManager.getInstance().reportActive(getApplicationContext(), "", null, 1, new OnStateListener() {
                                            @Override public void OnResult(boolean result) {
                                                mIsRunning = false;
                                            }
                                        });
                                    }
                                } else {
                                    // 调用上报接口
                                    ReportManager.getInstance().reportActive(getApplicationContext(), "", null, 1, new OnStateListener() {
                                        @Override public void OnResult(boolean result) {
                                            mIsRunning = false;
                                        }
                                    });
                                }

                            } else {
                                // 调用上报接口
                                ReportManager.getInstance().reportActive(getApplicationContext(), "", null, 1, new OnStateListener() {
                                    @Override public void OnResult(boolean result) {
                                        mIsRunning = false;
                                    }
                                });
                            }
                        }
                    }.start();
                }

            }
        }

    };

    private Runnable mPostRunnableAlarm = new Runnable() {
        private final Object lock = new Object();

        @Override
        public void run() {
            if (!mIsRunning) {
                synchronized (lock) {
                    LogUtil.debug("Auto report 定时" + System.currentTimeMillis());
                    mIsRunning = true;
                    // The report call runs off the main thread, and only its callback clears
                    // mIsRunning.
                    new Thread() {
                        @Override public void run() {
                            LogUtil.debug("========执行定时上报=====");
                            // 调用上报接口
                            ReportManager.getInstance().reportActive(getApplicationContext(), "", null, 1, new OnStateListener() {
                                @Override public void OnResult(boolean result) {
                                    mIsRunning = false;
                                }
                            });
                        }
                    }.start();
                }

            }
        }

    };
}
