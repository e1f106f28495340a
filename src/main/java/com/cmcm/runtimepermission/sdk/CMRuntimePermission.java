/*
 * Static entry point for runtime permission checks and requests. Permission names are checked
 * directly through AndPermission. Integer ids are first mapped to names by scanning the public
 * constants of RuntimePermissionNames for a matching CMPermissionIDsTarget value. A request builds
 * a RuntimePermissionHelper and attaches a client that drives the UI class registered through init
 * before forwarding to the caller's callback, then starts the request. init must run before a
 * request for its view class to be used, because each client creates its view when it is
 * constructed.
 */
package com.cmcm.runtimepermission.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cmcm.permission.sdk.util.LogUtils;
import com.cmcm.wrapper.CMPermissionIDsTarget;
import com.cmcm.wrapper.RuntimePermissionNames;
import com.yanzhenjie.permission.AndPermission;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 权限检测类，检测权限和动态申请等功能
 */
public class CMRuntimePermission {

    /**
     * View class read by CMRuntimePermissionClient from the same package; it stays null until init
     * is called, and then no UI is shown.
     */
    static Class<? extends IRuntimePermissionView> sView;

    /**
     * 初始化权限申请过程中的显示UI
     * <p> The class is instantiated through its no-arg constructor. </p>
     * @param view the implement of {@link IRuntimePermissionView}
     */
    public static void init(Class<? extends IRuntimePermissionView> view) {
        sView = view;
    }

    public static boolean checkPermission(Context context, String... permissions) {
        return AndPermission.hasPermissions(context, permissions);
    }

    /**
     * Unlike the varargs overload, this one gives false for a null context or an empty id array.
     * Ids that map to no name are dropped, so {known, unknown} checks only the known name, and an
     * all-unknown array gives false.
     */
    public static boolean checkPermission(Context context, int[] permissionIDs) {
        if (context == null || permissionIDs == null || permissionIDs.length == 0) {
            return false;
        }

        String[] permissions = convertId2Names(permissionIDs);
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        return checkPermission(context, permissions);
    }

    public static boolean checkAlwaysDeniedPermission(Context context, String... permissions) {
        return AndPermission.hasAlwaysDeniedPermission(context, permissions);
    }

    private static IRuntimePermissionHelper getHelper(Activity activity, boolean isNeedGotoSettingPage,
                                                      final IRuntimePermissionHelper.IRuntimePermissionClient callback,
                                                      String[] permissions) {
        IRuntimePermissionHelper helper = new RuntimePermissionHelper(activity);
        // Each override calls super first, so the registered view is shown or dismissed before the
        // caller hears of the result. onGotoSettingPage is not overridden, so the caller's
        // onGotoSettingPage is never reached through this client.
        CMRuntimePermissionClient client = new CMRuntimePermissionClient(activity, isNeedGotoSettingPage, permissions) {

            @Override
            public void onSuccessful() {
                super.onSuccessful();
                if (callback == null) {
                    return;
                }
                callback.onSuccessful();
            }

            @Override
            public void onFailed(IRuntimePermissionHelper helper, String[] deniedPermissions) {
                super.onFailed(helper, deniedPermissions);
                if (callback == null) {
                    return;
                }
                callback.onFailed(helper, deniedPermissions);
            }

            @Override
            public void onSetFailed(IRuntimePermissionHelper helper, String[] deniedPermissions) {
                super.onSetFailed(helper, deniedPermissions);
                if (callback == null) {
                    return;
                }
                callback.onSetFailed(helper, deniedPermissions);
            }
        };

        helper.setPermissionClient(client);
        return helper;
    }

    /**
     * 检测一组权限并语境发起申请过程
     * @param permissions 权限列表
     * @param context Activity的上下文引用
     * @param isNeedGotoSettingPage 当申请权限过程中被拒绝，是否需要给出跳转设置界面选项，否的话，强制进行权限申请
     * @param callback 权限申请后的回调，包括成功、失败、跳转到设置界面
     */
    public static void checkAndRequestPermission(String[] permissions, Activity context, boolean isNeedGotoSettingPage,
                                          IRuntimePermissionHelper.IRuntimePermissionClient callback) {
        // A new helper and client are made on every call, so view state is not shared between
        // requests; unlike the id overload, nothing here checks for null.
        IRuntimePermissionHelper helper = getHelper(context, isNeedGotoSettingPage, callback, permissions);
        helper.request(permissions);
    }

    /**
     * 检测一组权限并语境发起申请过程
     * @param permissionIDs 权限id
     * @param context Activity的上下文引用
     * @param isNeedGotoSettingPage 当申请权限过程中被拒绝，是否需要给出跳转设置界面选项，否的话，强制进行权限申请
     * @param callback 权限申请后的回调，包括成功、失败、跳转到设置界面
     */
    public static void checkAndRequestPermission(int[] permissionIDs, Activity context, boolean isNeedGotoSettingPage,
                                                 IRuntimePermissionHelper.IRuntimePermissionClient callback) {
        // Returns without calling the callback when input is missing or when no id maps to a known
        // name.
        if (permissionIDs == null || permissionIDs.length == 0 || context == null) {
            return;
        }
        String[] permission = convertId2Names(permissionIDs);
        if (permission == null || permission.length == 0) {
            return;
        }
        checkAndRequestPermission(permission, context, isNeedGotoSettingPage, callback);
    }

    /**
     * id转成权限
     * @param permissionIDs 权限id
     */
    private static String[] convertId2Names(int[] permissionIDs) {
        if (permissionIDs == null || permissionIDs.length == 0) {
            return null;
        }
        // Names are collected in id order and unknown ids are skipped, so ids {a, b, c} with b
        // unmatched give a two-element array holding the names of a and c. When none match, the
        // result is an empty array, not null.
        List<String> nameList = new ArrayList<>(permissionIDs.length);
        for (int id : permissionIDs) {
            String name = getNamesById(id);
            if (!TextUtils.isEmpty(name)) {
                nameList.add(name);
            }
        }

        String[] ret = new String[nameList.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = nameList.get(i);
        }
        return ret;
    }

    /**
     * 权限id转成权限名字
     * @param permissionID 权限id
     */
    private static String getNamesById(int permissionID) {
        // Get all fields
        Field[] fields = (RuntimePermissionNames.class).getFields();
        // getFields returns only public fields, including inherited ones.
        if (fields == null || fields.length == 0) {
            return null;
        }

        // Loop to get all fields of class.
        for( Field field : fields) {
            LogUtils.e("CM", " --- " + field.isAnnotationPresent(CMPermissionIDsTarget.class));
            // The first field whose annotation value equals the id wins. field.get(null) reads it
            // as a static field, and an access failure is printed while the scan moves on to later
            // fields.
            CMPermissionIDsTarget target = field.getAnnotation(CMPermissionIDsTarget.class);
            if (target != null && target.value() == permissionID) {
                try {
                    return field.get(null).toString();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when no annotated field carries this id.
        return null;
    }

    /**
     * 权限名字转换成id
     * @param name 权限名
     * @return 权限id
     */
    public static int getIdByName(String name) {
        // Get all fields
        Field[] fields = (RuntimePermissionNames.class).getFields();
        if (fields == null || fields.length == 0) {
            return -1;
        }

        // Loop to get all fields of class.
        for( Field field : fields) {
            try {
                // Fields are compared by their string value, and TextUtils.equals treats two nulls
                // as equal. A field whose value matches but has no annotation is passed over and
                // the scan continues; -1 means there was no annotated match.
                if (!TextUtils.equals(field.get(null).toString(), name)) {
                    continue;
                }
                CMPermissionIDsTarget target = field.getAnnotation(CMPermissionIDsTarget.class);
                if (target != null) {
                    return target.value();
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 检测一组权限并语境发起申请过程
     * @param permissions 权限列表
     * @param context Activity的上下文引用
     * @param isNeedGotoSettingPage 当申请权限过程中被拒绝，是否需要给出跳转设置界面选项，否的话，强制进行权限申请
     */
    public static void checkAndRequestPermission(String[] permissions, Activity context, boolean isNeedGotoSettingPage) {
        // With a null callback, only the registered view reacts to the outcome.
        checkAndRequestPermission(permissions, context, isNeedGotoSettingPage, null);
    }
}
