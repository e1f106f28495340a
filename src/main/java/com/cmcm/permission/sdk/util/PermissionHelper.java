/*
 * Reports whether various permission-like settings are granted by combining Android platform
 * checks with a vendor-specific checker chosen from the device manufacturer. A lazily created
 * singleton holds that checker, and the static helpers reach it through getInstance.
 * checkPermissionStatus maps a type id to one of the specific check methods and returns
 * STATE_SUCCESS, STATE_FAILED or a fallback the caller chooses. The checkPermission overloads,
 * isAllFixed and getCurrentFixIndex loop over type ids; the last two take their ids, in rule
 * order, from the AccessibilitySetting rules for an accessibility type. A device flag computed
 * once and cached decides how usage access is detected.
 */
package com.cmcm.permission.sdk.util;

import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.cmcm.permission.sdk.client.AccessibilitySetting;
import com.cmcm.permission.sdk.common.AccessibilityCommon;
import com.cmcm.permission.sdk.common.ApplicationContextInstance;
import com.cmcm.permission.sdk.modle.rulebean.PermissionRuleBean;
import com.cmcm.permission.sdk.permissioncheck.CheckBase;
import com.cmcm.permission.sdk.permissioncheck.CheckHuawei;
import com.cmcm.permission.sdk.permissioncheck.CheckMeiZu;
import com.cmcm.permission.sdk.permissioncheck.CheckOppo;
import com.cmcm.permission.sdk.permissioncheck.CheckVivo;
import com.cmcm.permission.sdk.permissioncheck.CheckXiaomi;
import com.cmcm.permission.sdk.ui.OneKeyPermissionController;
import com.cmcm.permission.sdk.util.preference.PreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class PermissionHelper {
    private static final String TAG = "PermissionHelper";
    /**
     * Three-state cache for isProblemDevice: DEVICE_NONE means not yet computed, and the other two
     * values hold the answer after the first call.
     */
    private static final int DEVICE_NONE = 0;
    private static final int DEVICE_NO_PROMBLEM = 1;
    private static final int DEVICE_PROBLEM = 2;

    public static final String PKG_USAGE_SETTING_ACTION = "android.settings.USAGE_ACCESS_SETTINGS";
    private static final String NOTI_ENABLED_LISTENERS = "enabled_notification_listeners";
    /**
     * Exact model ids, compared against the lower-cased Build.MODEL in isSonyM4; a model that only
     * contains one of these strings does not match.
     */
    private static final HashSet<String> sSonyM4List = new HashSet<>(Arrays.asList("e2303", "e2306", "e2353", "e2312", "e2333", "e2363"));
    public static int sCurrentPermission;
    private static PermissionHelper sInstance;
    private static int mIsProblemDevice;
    /**
     * Vendor checker chosen once in the constructor and shared by every static helper through
     * getInstance; the shown code never reassigns it.
     */
    private CheckBase mPermsssionCheck;
    /**
     * Double-checked creation: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static PermissionHelper getInstance() {
        if (sInstance == null) {
            synchronized (PermissionHelper.class) {
                if (sInstance == null) {
                    sInstance = new PermissionHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * The checker receives whatever context ApplicationContextInstance holds at the moment the
     * singleton is first built.
     */
    public PermissionHelper() {
        Context context = ApplicationContextInstance.getInstance().getContext();
        String mtk = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
        // Substring tests run in this fixed order and the first match wins; a manufacturer that
        // matches none falls back to the generic CheckBase.
        if (mtk.contains("huawei")) {
            mPermsssionCheck = new CheckHuawei(context);
        } else if (mtk.contains("oppo")) {
            mPermsssionCheck = new CheckOppo(context);
        }else if (mtk.contains("vivo") || mtk.contains("bbk")) {
            mPermsssionCheck = new CheckVivo(context);
        }else if (mtk.contains("xiaomi")) {
            mPermsssionCheck = new CheckXiaomi(context);
        }else if (mtk.contains("meizu")) {
            mPermsssionCheck = new CheckMeiZu(context);
        } else {
            mPermsssionCheck = new CheckBase(context);
        }
    }



    /**
     * True on API 19 and above.
     */
    public boolean isEnable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public boolean permissionCheckIsOpen(int permissionType) {
        // Only RESULT_ALLOW counts as open; any other state the vendor checker reports counts as
        // closed.
        return mPermsssionCheck.getPermissionState(permissionType) == CheckBase.RESULT_ALLOW;
    }

    public int getPermissionState(int permissionType) {
        return mPermsssionCheck.getPermissionState(permissionType);
    }

    public static void gotoDefaultPermissionGuide() {
    }

    /*---------------------------获取权限状态-------------------------------*/

    // 前置校验，有权限未就绪则返回 false

    public static boolean checkPermission(Context context, List<PermissionRuleBean> list) {
        // A missing context or an empty rule list has nothing to check, so the pre-check passes.
        if (context == null || list == null || list.size() == 0) {
            return true;
        }
        for (PermissionRuleBean bean : list) {
            // Null beans are skipped. Types that cannot be checked pass, because fixType is
            // STATE_SUCCESS.
            if (bean != null && (checkPermissionStatus(context, bean.getType(), AccessibilityCommon.STATE_SUCCESS)
                    != AccessibilityCommon.STATE_SUCCESS)) {
                return false;
            }
        }
        return true;
    }

    // 后置校验，权限未开启且属于权限组 40 时返回 false
    public static boolean checkPermission(Context context, int[] checkTypes) {
        // Nothing to check passes, matching the rule-list overload.
        if (context == null || checkTypes == null || checkTypes.length == 0) {
            return true;
        }
        for (int type : checkTypes) {
            // fixType STATE_SUCCESS makes a type that cannot be checked count as open, so such a
            // type never fails this loop.
            boolean isOpen = checkPermissionStatus(context, type, AccessibilityCommon.STATE_SUCCESS) == AccessibilityCommon.STATE_SUCCESS;
            // A closed type fails the check only if the vendor checker also reports it in group
            // 40; for example, a type that is closed but outside that group is passed over.
            boolean isTrue = isHavePermission(context, 40, type);
            if (!isOpen && isTrue) {
                return false;
            }

        }
        return true;
    }

    /**
     * 根据权限type获取权限状态
     *
     * @param context
     * @param permissionType 权限type
     * @param fixType        无法检测时返回的状态
     * @return
     */
    public static int checkPermissionStatus(Context context, int permissionType, int fixType) {
        // Status codes are STATE_SUCCESS for granted and STATE_FAILED for not granted. fixType is
        // returned for types that cannot be checked: type 5, type 13 before Android 6.0, and any
        // type not listed.
        switch (permissionType) {
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_FLOATWINDOW://悬浮窗
                if (checkFloatWindowPermission(context)) {
                    return AccessibilityCommon.STATE_SUCCESS;
                } else {
                    return AccessibilityCommon.STATE_FAILED;
                }
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_NOTIFICATION://通知
                // An empty package name makes checkNotificationPermission fall back to this app's
                // own package.
                if (checkNotificationPermission(context, "")) {
                    return AccessibilityCommon.STATE_SUCCESS;
                } else {
                    return AccessibilityCommon.STATE_FAILED;
                }
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_AUTO_START://自启
                // checkAutoStartPermission can read a stored flag through PreferencesUtils, so the
                // store is initialised with this context before the check.
                PreferencesUtils.getIns(context).init(context);
                if (checkAutoStartPermission()) {
                    return AccessibilityCommon.STATE_SUCCESS;
                } else {
                    return AccessibilityCommon.STATE_FAILED;
                }
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_APP_INFO://usage
                if (checkUsageAccessEnable(context)) {
                    return AccessibilityCommon.STATE_SUCCESS;
                } else {
                    return AccessibilityCommon.STATE_FAILED;
                }
            case 5://小米锁屏显示权限，不检测
                return fixType;

            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_ALLOW_NOTIFICATION://允许通知
                return checkAllowNotificationPermission(context) ? AccessibilityCommon.STATE_SUCCESS : AccessibilityCommon.STATE_FAILED;

            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_SHORTCUT://桌面快捷方式
                if (checkShortCutPermission()) {
                    return AccessibilityCommon.STATE_SUCCESS;
                } else {
                    return AccessibilityCommon.STATE_FAILED;
                }
            // 3 已开启 2 未修复 未开启
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_ACC://辅助功能
                if (checkAccessibilityPermission(context))
                    return AccessibilityCommon.STATE_SUCCESS;
                else
                    return AccessibilityCommon.STATE_FAILED;
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_OVERLAY_WINDOW://悬浮窗 android 6.0后可以单独检测
                // Below Android 6.0 overlay access is not checked separately, so the caller's
                // fallback is returned instead of the result of checkOverlayWindowPermission,
                // which would be true.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkOverlayWindowPermission(context)) {
                        return AccessibilityCommon.STATE_SUCCESS;
                    } else {
                        return AccessibilityCommon.STATE_FAILED;
                    }
                } else {
                    return fixType;
                }

            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_WRITE_SETTING://修改系统设置
                if (checkWriteSettingPermission(context)) {
                    return AccessibilityCommon.STATE_SUCCESS;
                } else {
                    return AccessibilityCommon.STATE_FAILED;
                }
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_SCREEN_LOCK_OVERLAY://锁屏
                // The preferences store is initialised with this context before the vendor checker
                // is asked about the screen-lock overlay.
                PreferencesUtils.getIns(context).init(context);
                if (checkScreenLockOverlayPermission(context)) {
                    return AccessibilityCommon.STATE_SUCCESS;
                } else {
                    return AccessibilityCommon.STATE_FAILED;
                }
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_START_BG_ACTIVITY://后台弹出应用界面
                return checkStartBgActivityPermission() ? AccessibilityCommon.STATE_SUCCESS : AccessibilityCommon.STATE_FAILED;
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_INSTEAD_DIAL://设置默认来电app
                return checkDialerInsteadPermission(context) ? AccessibilityCommon.STATE_SUCCESS : AccessibilityCommon.STATE_FAILED;
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ACCESSIBILITY_SERVICE://辅助功能权限
                return AccessibilityUtil.isAccessibilitySettingsOn(context) ? AccessibilityCommon.STATE_SUCCESS : AccessibilityCommon.STATE_FAILED;
        }
        return fixType;
    }



    /**
     * True only from Android 6.0 on, when the system's default dialer package equals the fixed
     * package name below; a missing TelecomManager or an older release gives false.
     */
    public static boolean checkDialerInsteadPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if(telecomManager == null){
                return false;
            }
            return "com.cheetah.cmshow".equals(telecomManager.getDefaultDialerPackage());
        } else {
            return false;
        }
    }

    public static boolean checkWriteSettingPermission(Context context) {
        if (context == null) {
            return false;
        }
        // Before Android 6.0 writing system settings is granted at install time, so no runtime
        // query is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.System.canWrite(context);
    }

    /**
     * 黑屏锁定权限
     *
     * @param context
     * @return
     */

    public static boolean checkScreenLockOverlayPermission(Context context) {
        // Reads the screen-lock overlay state from the vendor checker chosen in the constructor,
        // so the answer depends on the device manufacturer.
        PermissionHelper permissionHelper = getInstance();
        if(permissionHelper.mPermsssionCheck == null){
            return false;
        }
        // The vendor checker's state decides this.
        return getInstance().mPermsssionCheck.getPermissionState(CheckBase.PERMISSION_SCREEN_LOCK_OVERLAY)
                == CheckBase.RESULT_ALLOW;
    }

    /**
     * 后台弹出应用界面权限
     *
     * @return
     */
    public static boolean checkStartBgActivityPermission() {
        // Like checkScreenLockOverlayPermission, this asks the vendor checker, here for the
        // background-activity state.
        PermissionHelper permissionHelper = getInstance();
        if(permissionHelper.mPermsssionCheck == null){
            return false;
        }
        // The vendor checker's state decides this.
        return getInstance().mPermsssionCheck.getPermissionState(CheckBase.PERMISSION_START_BG_ACTIVITY)
                == CheckBase.RESULT_ALLOW;
    }

    /**
     * 允许通知开关
     *
     * @param context
     * @return
     */
    public static boolean checkAllowNotificationPermission(Context context) {
          // Reads the app-level notification toggle through the support library rather than the
          // notification-listener setting used by checkNotificationPermission.
          return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 悬浮窗权限
     *
     * @param context
     * @return
     */
    public static boolean checkFloatWindowPermission(Context context) {
        return FloatWindowsPermissionHelper.isAlertWindowPermissionOn(context);
    }

    /**
     * 快捷方式安装开关
     *
     * @return
     */
    public static boolean checkShortCutPermission() {
        // Stays false when ShortcutPermissionHelper finds no supported ROM, so shortcut
        // installation counts as not allowed on unrecognised ROMs.
        boolean result = false;
        ShortcutPermissionHelper.MatchRomInfo matchRomInfo = ShortcutPermissionHelper.getInstance(). matchSupportRom();
        if (matchRomInfo != null) {
            result = matchRomInfo.isAllowInstallShortCut();
        }
        return result;
    }
    /**
     * 检测是否有通知权限
     *
     * @return true 已获取 false 未获取
     */
    public static boolean checkNotificationPermission(Context context, String packageName) {
        // Any exception while reading the secure setting is printed and leaves the result false.
        boolean hasPermission = false;
        try {
            String pkgName = context.getPackageName();
            String flat = Settings.Secure.getString(context.getContentResolver(), NOTI_ENABLED_LISTENERS);
            // An empty or null packageName defaults to the caller's own package.
            if (TextUtils.isEmpty(packageName)) {
                packageName = pkgName;
            }
            // A null setting means no listener is enabled, so the result stays false.
            if (flat != null) {
                // The setting lists enabled listeners as "package/class" names joined by ':'; the
                // package must match one of them whole.
                for (String name : flat.split(":")) {
                    // Entries that do not parse into a component give null and are skipped; the
                    // loop continues after a match, which leaves the result true.
                    ComponentName component = ComponentName.unflattenFromString(name);
                    if (component != null && packageName.equals(component.getPackageName())) {
                        hasPermission = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasPermission;
    }

    /**
     * 自启权限
     *
     * @return
     */
    public static boolean checkAutoStartPermission() {
        // Auto-start counts as open when the vendor checker allows it, or when the stored
        // "cm_permission_auto_start" flag is true.
        return getInstance().permissionCheckIsOpen(CheckBase.PERMISSION_AUTO_START) ||
                PreferencesUtils.getIns(ApplicationContextInstance.getInstance().getContext()).
                        getBoolean("cm_permission_auto_start", false);
    }

    /**
     * 覆盖窗口权限
     * Android 6.0
     *
     * @param context
     * @return
     */
    public static boolean checkOverlayWindowPermission(Context context) {
        // Below Android 6.0 drawing overlays needs no runtime grant, so the method reports true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * 检测辅助功能的权限
     *
     * @param context 上下文
     * @return true 已获取 false 未获取
     */
    public static boolean checkAccessibilityPermission(Context context) {
        return AccessibilityUtil.isAccessibilitySettingsOn(context);
    }

    /**
     * 检测使用情况权限
     *
     * @param context
     * @return true 已打开  false 未打开
     */
    public static boolean checkUsageAccessEnable(Context context) {
        return isAppUsagePermissionGranted(context);
    }

    //检测权限 check方式
    public static boolean isHavePermission(Context context, int groupId, int pos) {
        // Delegates to the vendor checker, which decides whether the type at pos belongs to
        // groupId.
        PermissionHelper permissionHelper = getInstance();
        if(permissionHelper.mPermsssionCheck == null){
            return false;
        }
        return getInstance().mPermsssionCheck.isHavePermissionWithType(context, groupId, pos);
    }

    //是否是问题手机,sony M4 cooipad
    public static boolean isProblemDevice() {
        // After the first call the cached value answers directly, so Build.MODEL is read only once
        // per process.
        if (mIsProblemDevice != DEVICE_NONE) {
            return DEVICE_PROBLEM == mIsProblemDevice;
        }
        // Either model test marks the device as a problem device; the result is stored so later
        // calls skip both tests.
        mIsProblemDevice = (isSonyM4() || isCoolpad()) ? DEVICE_PROBLEM
                : DEVICE_NO_PROMBLEM;
        return DEVICE_PROBLEM == mIsProblemDevice;
    }



    private static boolean isSonyM4() {
        //忽略大小写
        final String model = Build.MODEL.toLowerCase();
        if (sSonyM4List.contains(model)) {
            return true;
        }
        return false;
    }

    private static boolean isCoolpad() {
        final String model = Build.MODEL.toLowerCase();

        // Substring match, so any model name containing the text counts.
        if (model.contains("coolpad")) {
            return true;
        }
        return false;
    }

    //Os 5 以上：问题机型查询使用记录，其他机型检查 AppOps
    public static boolean isAppUsagePermissionGranted(final Context context) {
        // Usage access only exists from Android 5.0, so older releases report it as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (context == null) {
                return false;
            }
            // Problem devices are judged by whether a usage query returns data instead of by the
            // AppOps mode.
            if (isProblemDevice()) {
                final long current = System.currentTimeMillis();
                // Subtracting uptime from the wall clock gives a start time close to the last
                // boot; for example, a clock of 1,000,000 ms and an uptime of 300,000 ms query the
                // window 700,000 to 1,000,000.
                long diff = current - SystemClock.uptimeMillis();
                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                List<UsageStats> statsList = usageStatsManager.queryUsageStats(
                        UsageStatsManager.INTERVAL_BEST, diff, current);
                // A null result or the shared empty-list instance counts as not granted; any other
                // returned list counts as granted.
                return (statsList != null && statsList != Collections.EMPTY_LIST);
            }
            final AppOpsManager appOpsManager = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow returns a mode instead of throwing when the op is refused.
            final int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), context.getPackageName());
            // Only MODE_ALLOWED is treated as granted, so MODE_DEFAULT and MODE_IGNORED both give
            // false.
            if (mode == AppOpsManager.MODE_ALLOWED) {
                return true;
            }
            return false;
        }

        return true;
    }

    //需要申请的权限是否都已不再处于未开启状态
    public static boolean isAllFixed(Context context, int accessibilityType) {
        List<Integer> permissionList = PermissionHelper.getRequestPermissionList(context, accessibilityType);
        for (Integer permissionId : permissionList) {
            // fixType STATE_FAILED makes types that cannot be checked count as unfixed, so any such
            // type keeps this false. An empty list returns true.
            int status = PermissionHelper.checkPermissionStatus(context, permissionId, AccessibilityCommon.STATE_FAILED);
            if (status == AccessibilityCommon.STATE_FAILED) {
                return false;
            }
        }
        return true;
    }
    //拿到当前accessibilityType 需要申请的权限列表
    public static List<Integer> getRequestPermissionList(Context context, int accessibilityType) {
        // A fresh settings object is built on every call, so the ids reflect the rules as
        // initSetting loads them now.
        AccessibilitySetting accessibilitySettings = new AccessibilitySetting();
        try {
            // A failing initSetting is printed and the method goes on with whatever rule list the
            // object holds afterwards.
            accessibilitySettings.initSetting(accessibilityType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<Integer> list = new ArrayList<>();
        // A null rule list gives an empty result, so callers never receive null.
        if (accessibilitySettings.mRequestPermissionRuleList == null) {
            return new ArrayList<>();
        }
        // Ids are added in rule order, which getCurrentFixIndex relies on to report a position.
        for (PermissionRuleBean permissionRuleBean : accessibilitySettings.mRequestPermissionRuleList) {
            list.add(permissionRuleBean.getType());
        }
        return list;
    }

    public static List<PermissionRuleBean> getRequestPermissionRuleList(Context context, int accessibilityType) {
        AccessibilitySetting accessibilitySettings = new AccessibilitySetting();
        try {
            accessibilitySettings.initSetting(accessibilityType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same loading as getRequestPermissionList, but the rule beans themselves are returned, so
        // callers such as isNeedManulFix can inspect their actions.
        if (accessibilitySettings.mRequestPermissionRuleList == null) {
            return new ArrayList<>();
        }
        return accessibilitySettings.mRequestPermissionRuleList;
    }

    //拿到当前修复到了第几个需要修复的权限
    public static int getCurrentFixIndex(Context context, int accessibilityType) {
        // Returns the 1-based position of the first permission not reported as STATE_SUCCESS (3);
        // e.g. statuses [3, 3, 2, 3] give 3. If all are granted it returns the list size, and an empty list
        // gives 0.
        List<Integer> list = getRequestPermissionList(context, accessibilityType);
        int currentIndex = 0;
        for (Integer permissionId : list) {
            // The counter is raised before the status check, so the failing entry's own position
            // is returned and the count starts at 1.
            currentIndex++;
            // fixType STATE_FAILED makes a type that cannot be checked stop the scan at its own
            // position.
            int status = checkPermissionStatus(context, permissionId, AccessibilityCommon.STATE_FAILED);
            if (status != AccessibilityCommon.STATE_SUCCESS) {
                break;
            }
        }
        return currentIndex;
    }


    /**
     * Returns false only when every rule has at least one action; for example, with two rules
     * where the second has an empty action list the result is true.
     */
    public static boolean isNeedManulFix(Context context, int accessibilityType) {
        // A global force flag on OneKeyPermissionController overrides every other test below.
        if(OneKeyPermissionController.forceManul){
            return true;
        }

        // Devices that DeviceUtils.isVivo reports always take the manual path, whatever their
        // rules contain.
        if(DeviceUtils.isVivo()){
            return true;
        }
        List<PermissionRuleBean>  permissionRuleBeanList = getRequestPermissionRuleList(context,accessibilityType);
        // With no rules there is nothing the automatic flow could act on, so the manual path is
        // required.
        if(permissionRuleBeanList == null|| permissionRuleBeanList.isEmpty() ){
            return true;
        }
        for(PermissionRuleBean permissionRuleBean :permissionRuleBeanList ){
            // One rule without any action is enough to require the manual path for the whole
            // accessibility type.
            if(permissionRuleBean.getActionBeanList() == null || permissionRuleBean.getActionBeanList().isEmpty()){
                return true;
            }
        }
        return false;
    }



}
