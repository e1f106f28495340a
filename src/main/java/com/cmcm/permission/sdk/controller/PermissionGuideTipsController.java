/*
 * Builds default guide tip lines from string resources for rules that carry no text of their own.
 * The public entry delegates to fillGuideTipsImpl. That method sends the vendor window styles, the
 * float window and any unknown style to fillTipsForFloatGuide, which chooses lines by permission
 * type and device. It builds lists around the product name for the three system-settings step
 * styles. Every line goes through Html.fromHtml, so resources and product text may carry markup.
 */
package com.cmcm.permission.sdk.controller;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import com.cmcm.permission.R;
import com.cmcm.permission.sdk.common.AccessibilityCommon;
import com.cmcm.permission.sdk.ui.OneKeyPermissionController;
import com.cmcm.permission.sdk.util.DeviceUtils;
import com.cmcm.permission.sdk.util.manufacturer.MeiZuUtil;
import com.cmcm.permission.sdk.util.manufacturer.VivoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择合适的引导提示语
 *
 */
public class PermissionGuideTipsController {

    public static List<CharSequence> fillGuideTips(Context context, int guideStyle, int type) {
        return fillGuideTipsImpl(context, guideStyle, type);
    }

    private static List<CharSequence> fillGuideTipsImpl(Context context, int guideStyle, int type) {
        // Only the two system-settings branches fill this list; every other branch returns a list
        // built elsewhere.
        List<CharSequence> list = null;
        switch (guideStyle) {
            case PermissionGuideController.GUIDE_STYLE_WINDOW_MIUI_V5:
            case PermissionGuideController.GUIDE_STYLE_WINDOW_MIUI_V6:
            case PermissionGuideController.GUIDE_STYLE_TRUST_MIUI_V5:
            case PermissionGuideController.GUIDE_STYLE_TRUST_MIUI_V6:
            case PermissionGuideController.GUIDE_STYLE_TRUST_MIUI_V6_BETTER:
            case PermissionGuideController.GUIDE_STYLE_TRUST_ERROR:
            case PermissionGuideController.GUIDE_STYLE_WINDOW_EMUI_E2:
            case PermissionGuideController.GUIDE_STYLE_WINDOW_EMUI_E3:
            case PermissionGuideController.GUIDE_STYLE_WINDOW_EMUI_E3_BETTER:
            case PermissionGuideController.GUIDE_STYLE_WINDOW_EMUI_E4:
            case PermissionGuideController.GUIDE_STYLE_WINDOW_MEIZU:
            case PermissionGuideController.GUIDE_STYLE_WINDOW_QIKU_:
            case PermissionGuideController.GUIDE_STYLE_WINDOW_OPPO_V3:
                return fillTipsForFloatGuide(context, type);

            case PermissionGuideController.GUIDE_STYLE_SYS_SET_LAYER_LOW:
                list = new ArrayList<CharSequence>();
                // Low-layer steps always yield two entries: the title resource formatted with the
                // product name, then the product name alone.
                list.add(Html.fromHtml(context.getString(R.string.accessibility_tip_title, OneKeyPermissionController.createInstance(context).getProductName())));
                list.add(Html.fromHtml(OneKeyPermissionController.createInstance(context).getProductName()));
                return list;
            case PermissionGuideController.GUIDE_STYLE_SYS_SET_LAYER_HEIGHT:
            case PermissionGuideController.GUIDE_STYLE_TYPE_USAGE_ACCESS_ENABLE:
                list = new ArrayList<CharSequence>();
                // High-layer and usage-access styles start with the product name and add the
                // manual guide text for the type only when it is non-empty, giving one or two
                // entries.
                list.add(Html.fromHtml(OneKeyPermissionController.createInstance(context).getProductName()));

                String guideText = OneKeyPermissionController.createInstance(context).getManuallyGuideText(type);
                if (!TextUtils.isEmpty(guideText)) {
                    list.add(Html.fromHtml(guideText));
                }

                return list;

            // The float window and the default branch use the same builder as the vendor styles,
            // so every style outside the step guides shares fillTipsForFloatGuide.
            case PermissionGuideController.GUIDE_STYLE_FLOAT_WINDOW: {
                return fillTipsForFloatGuide(context, type);
            }
            default:
                return fillTipsForFloatGuide(context, type);
        }
    }

    private static List<CharSequence> fillTipsForFloatGuide(Context context, int type) {
        // Returned to the caller even when no branch adds a line, as in the floating-window case
        // below.
        List<CharSequence> list = new ArrayList<CharSequence>();

        // 按权限类型选择提示语
        switch (type) {
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_FLOATWINDOW:
                // Floating-window permission gets a line only when the vivo FunTouch check passes;
                // otherwise the result is an empty list.
                if (VivoHelper.isAboveFunTouchOSV2_5()) {
                    list.add(Html.fromHtml(context.getResources().getString(R.string.vivo__detail_permission_guide_tips_step_one)));
                }
                break;
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_NOTIFICATION:
                list.add(Html.fromHtml(context.getResources().getString(R.string.permission_guide_tips)));
                break;
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_AUTO_START:
                // The Samsung test on API 23+ runs before the vivo test. Both give a vendor first
                // step followed by the shared step two, and other devices get the single generic
                // tip.
                if(DeviceUtils.isSamsung() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    list.add(Html.fromHtml(context.getResources().getString(R.string.samsung_permission_guide_tips_step_one)));
                    list.add(Html.fromHtml(context.getResources().getString(R.string.common_permission_guide_tips_step_two)));
                }else if (VivoHelper.isAboveFunTouchOSV2_5()) {
                    list.add(Html.fromHtml(context.getResources().getString(R.string.vivo_permission_guide_tips_step_one)));
                    list.add(Html.fromHtml(context.getResources().getString(R.string.common_permission_guide_tips_step_two)));
                } else {
                    list.add(Html.fromHtml(context.getResources().getString(R.string.permission_guide_tips)));
                }
                break;
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_ACC:
                // Accessibility permission gets the two-step Meizu text on Meizu devices and the
                // single generic tip elsewhere.
                if (MeiZuUtil.isMeizu()) {
                    list.add(Html.fromHtml(context.getResources().getString(R.string.meizu_permission_guide_tips_step_one)));
                    list.add(Html.fromHtml(context.getResources().getString(R.string.common_permission_guide_tips_step_two)));
                } else {
                    list.add(Html.fromHtml(context.getResources().getString(R.string.permission_guide_tips)));
                }
                break;
            default:
                // Any other type gets the single generic tip.
                list.add(Html.fromHtml(context.getResources().getString(R.string.permission_guide_tips)));
                break;
        }
        return list;
    }
}
