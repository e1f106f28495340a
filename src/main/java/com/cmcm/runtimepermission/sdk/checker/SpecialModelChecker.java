/*
 * Permission checker for a fixed list of device models. hasPermission routes each request by
 * Build.MODEL and by the shape of the permission list to one of three checkers: the vendor
 * CheckBase from CMRuntimePermissionChecker, the strict checker, or the standard checker passed
 * in. Branches run in a fixed order, and an earlier match returns before later ones are tried. The
 * exception is one model branch that returns only on failure. isNeedDoubleCheck lets callers
 * decide whether to use this checker at all.
 */
package com.cmcm.runtimepermission.sdk.checker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.cmcm.permission.sdk.permissioncheck.CheckBase;
import com.yanzhenjie.permission.checker.PermissionChecker;
import com.yanzhenjie.permission.checker.StrictChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * 以下机型存在定制化问题，所以单独检测
 */
class SpecialModelChecker implements PermissionChecker {

    static final String[] NEED_DOUBLE_CHECK_MODEL = new String[] {
            "m3 note",// 摄像头
            "m5 note",// 摄像头
            "Redmi Note 3",// 摄像头
            "vivo Y75s",// 摄像头
            "vivo Y75A",// 存储
            "M2 E",// 联系人
            "vivo X6Plus D",// 存储
            "Redmi Note 5A",// 摄像头，联系人，麦克风,
            "OPPO R9s Plus"// 摄像头权限
    };

    private StandardChecker mStandardChecker;
    private StrictChecker mStrictChecker;

    SpecialModelChecker(StandardChecker standardChecker, StrictChecker strictChecker) {
        mStandardChecker = standardChecker;
        mStrictChecker = strictChecker;
    }

    /**
     * Uses exact equality with Build.MODEL, while hasPermission matches models by substring, so a
     * model string that merely contains a listed name is not selected here.
     */
    static boolean isNeedDoubleCheck() {
        String model = Build.MODEL;
        for (String item : NEED_DOUBLE_CHECK_MODEL) {
            if (TextUtils.equals(item, model)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasPermission(Context context, List<String> permissions) {
        // A null or empty list counts as granted.
        if (permissions == null || permissions.isEmpty()) {
            return true;
        }

        // For this model, any list containing audio or camera is judged entirely by the vendor
        // checker, including the other permissions in that list.
        if (Build.MODEL.contains("vivo X20A") && isCheckDiy(permissions)) {
            return checkDiyPermission(context, permissions);
        }

        // Passing this check does not return; control falls through to the camera, contact and
        // standard checks below.
        if (Build.MODEL.contains("vivo Y75A") && !checkVivoY75A(permissions, context)) {
            return false;
        }

        if (Build.MODEL.contains("Redmi Note 5A")) {
            return CMRuntimePermissionChecker.getInstance().check(permissions, context);
        }

        // A lone storage permission counts as granted. Otherwise the storage entries are removed
        // and the rest is checked by the vendor checker. So a list holding only both storage
        // permissions becomes empty, and CMRuntimePermissionChecker.check returns false for it.
        if (Build.MODEL.contains("vivo X6Plus D")) {
            if (permissions.size() == 1 && (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
                    || permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                return true;
            }
            List<String> list = new ArrayList<>();
            list.addAll(permissions);
            list.remove(Manifest.permission.READ_EXTERNAL_STORAGE);
            list.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return CMRuntimePermissionChecker.getInstance().check(list, context);
        }

        // A single camera permission goes through the brand/model specific camera check.
        boolean camera = permissions.contains(Manifest.permission.CAMERA) && permissions.size() == 1;
        if (camera) {
            return checkSpecialCameraPermission(context, permissions);
        }

        // Matches a list holding both contact permissions, with or without other entries, or
        // exactly one contact permission alone. One contact permission plus anything else falls to
        // the standard check.
        boolean contact = (permissions.contains(Manifest.permission.WRITE_CONTACTS) && permissions.contains(Manifest
                .permission.READ_CONTACTS)) || (permissions.size() == 1 && permissions.contains(Manifest.permission
                .WRITE_CONTACTS)) || (permissions.size() == 1 && permissions.contains(Manifest.permission
                .READ_CONTACTS));
        if (contact) {
            return checkSpecialContactPermission(context, permissions);
        }

        return mStandardChecker.standardCheck(context, permissions);
    }

    /**
     * specific for vivo, M2 E and Redmi Note 5A
     *
     * @param context     Context
     * @param permissions List<String>
     * @return boolean
     */
    private boolean checkSpecialContactPermission(Context context, List<String> permissions) {
        // The brand test and both model tests lead to the same vendor check; any other device, or
        // a null checker, falls back to the standard checker.
        CheckBase checker = CMRuntimePermissionChecker.getInstance().getChecker(context);
        if (Build.BRAND.toLowerCase().contains("vivo") && checker != null) {
            return checkContactWithChecker(permissions, checker);
        }
        if (Build.MODEL.contains("M2 E") && checker != null) {
            return checkContactWithChecker(permissions, checker);
        }

        if (Build.MODEL.contains("Redmi Note 5A") && checker != null) {
            return checkContactWithChecker(permissions, checker);
        }

        return mStandardChecker.standardCheck(context, permissions);
    }


    /**
     * 这几个机型存在定制化问题，所以单独处理
     * Xiaomi、vivo Y75s、OPPO R9s Plus 通过厂商检测获取，Meizu 使用严格检测
     *
     * @param context     Context
     * @param permissions List<String>
     * @return boolean
     */
    private boolean checkSpecialCameraPermission(Context context, List<String> permissions) {
        // Xiaomi matches by brand for any model, and Meizu goes through the strict checker.
        if (Build.BRAND.toLowerCase().contains("xiaomi")) {
            CheckBase checker = CMRuntimePermissionChecker.getInstance().getChecker(context);
            // A brand match with a null checker does not return; it falls through to the later
            // tests.
            if (checker != null) {
                return checker.getPermissionState(CheckBase.PERMISSION_CAMERA) == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (Build.BRAND.toLowerCase().contains("meizu")) {
            return mStrictChecker.hasPermission(context, permissions);
        }
        if (Build.MODEL.contains("vivo Y75s") || Build.MODEL.contains("OPPO R9s Plus")) {
            CheckBase checker = CMRuntimePermissionChecker.getInstance().getChecker(context);
            if (checker != null) {
                return checker.getPermissionState(CheckBase.PERMISSION_CAMERA) == PackageManager.PERMISSION_GRANTED;
            }
        }
        return mStandardChecker.standardCheck(context, permissions);
    }

    /**
     * Every permission is mapped and checked, but && skips further getPermissionState calls once
     * one is denied, so the remaining passes change nothing.
     */
    private boolean checkContactWithChecker(List<String> permissions, CheckBase checker) {
        boolean result = true;
        for (String item : permissions) {
            int id = CMRuntimePermissionChecker.getInstance().convertStr2Id(item);
            result = result && checker.getPermissionState(id) == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    private boolean checkVivoY75A(List<String> permissions, Context context) {
        boolean result = true;
        CheckBase checker = CMRuntimePermissionChecker.getInstance().getChecker(context);
        for (String item : permissions) {
            if (TextUtils.equals(item, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || TextUtils.equals(item, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                List<String> list = new ArrayList<>();
                list.add(item);
                // Storage entries are checked one at a time with the standard checker and every
                // other entry with the vendor checker; all must pass for true.
                result = result && mStandardChecker.standardCheck(context, list);
            } else {
                int id = CMRuntimePermissionChecker.getInstance().convertStr2Id(item);
                result = result && checker.getPermissionState(id) == PackageManager.PERMISSION_GRANTED;
            }
        }
        return result;
    }

    private boolean isCheckDiy(List<String> permissions) {
        if (permissions == null || permissions.isEmpty()) {
            return false;
        }
        return permissions.contains(Manifest.permission.RECORD_AUDIO) || permissions.contains(Manifest
                .permission.CAMERA);
    }

    /**
     * Unlike checkContactWithChecker, this returns at the first denial.
     */
    private boolean checkDiyPermission(Context context, List<String> permissions) {
        boolean result = true;
        CheckBase checker = CMRuntimePermissionChecker.getInstance().getChecker(context);
        for (String item : permissions) {
            int id = CMRuntimePermissionChecker.getInstance().convertStr2Id(item);
            result = result && checker.getPermissionState(id) == PackageManager.PERMISSION_GRANTED;
            if (!result) {
                return result;
            }
        }
        return result;
    }

    @Override
    public boolean hasPermission(Context context, String... permissions) {
        return false;
    }
}
