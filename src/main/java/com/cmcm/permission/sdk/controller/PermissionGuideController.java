/*
 * Turns a permission rule into an on-screen guide in three steps: pick a numeric style, build the
 * tip lines, then start an activity or floating window for that style. A nonzero animation type on
 * the rule sets the style directly. Otherwise the style comes from the permission type plus device
 * and ROM checks. Tips come from the rule's own HTML strings, or from
 * PermissionGuideTipsController when the rule or its list is null. Style codes sit in bands: 1 for
 * the plain float window, 1001–1004 for step guides and 2000–2012 for vendor windows. The band
 * base is subtracted before an index is passed to an activity.
 */
package com.cmcm.permission.sdk.controller;

import android.content.Context;
import android.os.Build;
import android.text.Html;

import com.cmcm.permission.sdk.common.AccessibilityCommon;
import com.cmcm.permission.sdk.modle.PermissionGuideModle;
import com.cmcm.permission.sdk.modle.rulebean.PermissionRuleBean;
import com.cmcm.permission.sdk.ui.KPermissionGuideActivity;
import com.cmcm.permission.sdk.ui.MIUIGuideActivity;
import com.cmcm.permission.sdk.ui.PermissionGuideWindow;
import com.cmcm.permission.sdk.util.DeviceUtils;
import com.cmcm.permission.sdk.util.PhoneModelUtils;
import com.cmcm.permission.sdk.util.manufacturer.MeiZuUtil;
import com.cmcm.permission.sdk.util.manufacturer.OppoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限弹窗提示控制器 责任1. 选择出合适的win和tips 责任2.
 * 根据传入的tips,来显示提醒弹窗
 *
 */
public class PermissionGuideController {

	// 选择出需要的弹出窗的效果
	public static final int GUIDE_STYLE_LOCAL_DECIDE = 0;

	/**
	 * Default style, also returned for a null rule and for types with no dedicated branch.
	 */
	public static final int GUIDE_STYLE_FLOAT_WINDOW = 1; // 弹出小提示框


    // GUIDE_STYLE_LOCAL_DECIDE 的从1000开始
    public static final int GUIDE_STYLE_NOTIFICATION_GUIDE_RANGE = 1000; // GUIDE_STYLE_LOCAL_DECIDE 的偏移量
    /**
     * Offset by GUIDE_STYLE_NOTIFICATION_GUIDE_RANGE before reaching KPermissionGuideActivity, so
     * 1001 becomes 1, 1002 becomes 2 and 1004 becomes 4.
     */
    public static final int GUIDE_STYLE_SYS_SET_LAYER_HEIGHT = 1001; // 系统设置 =》弹出高层步骤提示
    public static final int GUIDE_STYLE_SYS_SET_LAYER_LOW = 1002; // 系统设置 =》弹出低层步骤提示
    public static final int GUIDE_STYLE_TYPE_USAGE_ACCESS_ENABLE= 1004; // 使用权限开启步骤提示

    /**
     * Equals GUIDE_STYLE_WINDOW_MIUI_V5, so MIUI V5 maps to index 0 and GUIDE_STYLE_WINDOW_OPPO_V3
     * (2012) to index 12.
     */
    public static final int GUIDE_STYLE_FLOATWINDOW_GUIDE_RANGE = 2000; // GUIDE_STYLE_NOTIFICATION_GUIDE_RANGE 的偏移量
    // miui
    public static final int GUIDE_STYLE_WINDOW_MIUI_V5 = 2000; // 小米v5权限弹窗
    public static final int GUIDE_STYLE_WINDOW_MIUI_V6 = 2001; // 小米v6以上权限弹窗
    public static final int GUIDE_STYLE_TRUST_MIUI_V5 = 2002; //小米v5权限授信引导
    public static final int GUIDE_STYLE_TRUST_MIUI_V6 = 2003; // 小米v6以上权限授信引导
    public static final int GUIDE_STYLE_TRUST_MIUI_V6_BETTER = 2004; // 小米v6以上权限更优授信引导

    public static final int GUIDE_STYLE_TRUST_ERROR = 2005; // 权限授信出错
    // emui
    public static final int GUIDE_STYLE_WINDOW_EMUI_E2 = 2006; // 华为E2权限弹窗
    public static final int GUIDE_STYLE_WINDOW_EMUI_E3 = 2007; // 华为E3权限弹窗
    public static final int GUIDE_STYLE_WINDOW_EMUI_E3_BETTER = 2008; // 华为E3权限更优权限弹窗
    public static final int GUIDE_STYLE_WINDOW_QIKU_ = 2009; // 奇酷权限授权弹窗

    public static final int GUIDE_STYLE_WINDOW_EMUI_E4 = 2010; // 华为E4权限引导
    public static final int GUIDE_STYLE_WINDOW_MEIZU = 2011; // 魅族权限引导

    public static final int GUIDE_STYLE_WINDOW_OPPO_V3 = 2012; // oppo权限引导


	/**
	 * The style must be chosen first, because the fallback tip text depends on it.
	 */
	public void showGuideView(Context context, PermissionRuleBean data) {

		// 选择合适的windows风格
		int windStyle = choseGuideViewStyle(data);
		// 填充合适的tips

        List<CharSequence> tips = fillGuideTips(context, windStyle, data);

		// 显示win
		showGuideViewImpl(context, windStyle, tips, data);
	}

    public List<CharSequence> fillGuideTips(Context context, int windStyle, PermissionRuleBean data) {
        // Falls back to resource tips; with a null rule the permission type passed is a fixed 1.
        if (data == null || data.getGuideTextList() == null) {
            return PermissionGuideTipsController.fillGuideTips(context, windStyle, data != null ? data.getType() : 1);
        }

        List<CharSequence> tips = new ArrayList<CharSequence>();
        // Null entries are skipped, and an empty text list yields an empty tip list instead of the
        // resource fallback.
        for (String item : data.getGuideTextList()) {
            if (item == null) {
                continue;
            }
            tips.add(Html.fromHtml(item));
        }
        return tips;
    }

    public int choseGuideViewStyle(PermissionRuleBean data) {
        int result = GUIDE_STYLE_FLOAT_WINDOW;
        if (data == null) {
            return result;
        }

        // A rule-supplied style overrides every device check and is not range-checked; a value no
        // case in showGuideViewImpl matches shows nothing.
        if (data.getGuideAnimationType() != 0) {
            return data.getGuideAnimationType();
        }

        // 按权限类型选择弹窗风格
        switch (data.getType()) {
            // The first matching ROM check wins, so EMUI versions are tested before MIUI, Meizu
            // and Oppo, and unmatched devices get the plain float window.
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_FLOATWINDOW:
                if (PhoneModelUtils.isEMUI2()) {
                    result =  GUIDE_STYLE_WINDOW_EMUI_E2;
                } else if (PhoneModelUtils.isEMUI3()) {
                    result = GUIDE_STYLE_WINDOW_EMUI_E3;
                } else if (PhoneModelUtils.isEMUI4x()) {
                    result = GUIDE_STYLE_WINDOW_EMUI_E4;
                } else if (PhoneModelUtils.isMiui() || PhoneModelUtils.isMiuiV5()) {
                    // Single V6/V7 MIUI builds get the V6 window and other MIUI builds the V5 one,
                    // while V8 and V9 reuse the V6 window below.
                    if (PhoneModelUtils.isSingleMiuiV6or7()) {
                        result = GUIDE_STYLE_WINDOW_MIUI_V6;
                    } else {
                        result = GUIDE_STYLE_WINDOW_MIUI_V5;
                    }
                } else if (PhoneModelUtils.isMiuiV8() || PhoneModelUtils.isMiuiV9()) {
                    result = GUIDE_STYLE_WINDOW_MIUI_V6;
                } else if (MeiZuUtil.isMeizuFlymeOverVersion(45)) {
                    result = GUIDE_STYLE_WINDOW_MEIZU;
                } else if (OppoHelper.isAboveColoerOSV3()) {
                    result = GUIDE_STYLE_WINDOW_OPPO_V3;
                } else {
                    result = GUIDE_STYLE_FLOAT_WINDOW;
                }
                break;
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_NOTIFICATION:
                // API 19 and above use the float window, exactly API 18 gets the high-layer steps
                // (1001), and anything older gets the low-layer steps (1002).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    result = GUIDE_STYLE_FLOAT_WINDOW;
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    result = GUIDE_STYLE_SYS_SET_LAYER_HEIGHT;
                } else {
                    result = GUIDE_STYLE_SYS_SET_LAYER_LOW;
                }
                break;

            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_APP_INFO:
                result = GUIDE_STYLE_TYPE_USAGE_ACCESS_ENABLE;
                break;

            // Listed explicitly, but it takes the same float-window result as the default branch.
            case AccessibilityCommon.ACCESSIBILITY_TYPE_ID_AUTO_START:
            default:
                result = GUIDE_STYLE_FLOAT_WINDOW;
                break;
        }

        return result;
    }


	public void showGuideViewImpl(Context context, int guideStyle, List<CharSequence> tips, PermissionRuleBean data) {
		switch (guideStyle) {
			case GUIDE_STYLE_WINDOW_MIUI_V5:
			case GUIDE_STYLE_WINDOW_MIUI_V6:
            case GUIDE_STYLE_TRUST_MIUI_V5:
            case GUIDE_STYLE_TRUST_MIUI_V6:
            case GUIDE_STYLE_TRUST_MIUI_V6_BETTER:
            case GUIDE_STYLE_TRUST_ERROR:
            case GUIDE_STYLE_WINDOW_EMUI_E2:
            case GUIDE_STYLE_WINDOW_EMUI_E3:
            case GUIDE_STYLE_WINDOW_EMUI_E3_BETTER:
            case GUIDE_STYLE_WINDOW_QIKU_:
            case GUIDE_STYLE_WINDOW_EMUI_E4:
            case GUIDE_STYLE_WINDOW_MEIZU:
            case GUIDE_STYLE_WINDOW_OPPO_V3:
                // 魅族显示一体化引导
                boolean isMeizu = MeiZuUtil.isMeizuFlymeOverVersion(45);

                // vivo不需要显示全屏图层
                if (DeviceUtils.isVivo()) {
                    // On vivo the floating window is shown without new tip data from this call, so
                    // the tips built for this style go unused on this path.
                    PermissionGuideWindow.getInstance().show();
                } else {
                    // 显示小米的权限弹框,根据枚举的值,传递正确的动画资源index
                    MIUIGuideActivity.toStart(context, guideStyle - GUIDE_STYLE_FLOATWINDOW_GUIDE_RANGE, isMeizu);
                }
                break;

            case GUIDE_STYLE_TYPE_USAGE_ACCESS_ENABLE:
            case GUIDE_STYLE_SYS_SET_LAYER_HEIGHT:
            case GUIDE_STYLE_SYS_SET_LAYER_LOW:
                // 显示第三方应用修改权限提示语
                KPermissionGuideActivity.toStart(context, guideStyle - GUIDE_STYLE_NOTIFICATION_GUIDE_RANGE, tips);
                PermissionGuideWindow.getInstance().showGuideStepWindow();
                break;
            case GUIDE_STYLE_FLOAT_WINDOW:
                // 显示悬浮窗的windows
                PermissionGuideModle modle = new PermissionGuideModle();
                modle.setGuideTipsText(tips);
                PermissionGuideWindow.getInstance().setGuideTipsData(modle);
                PermissionGuideWindow.getInstance().show();
                break;
            // Reached by unrecognised rule-supplied styles, which display nothing.
            default:
                break;
        }
	}
}
