package com.cmcm.permission.sdk.modle;

import java.util.ArrayList;
import java.util.List;

/**
 * The tips a guide shows, one step each.
 */
public class PermissionGuideModle {
    private final List<CharSequence> mGuideTipsText = new ArrayList<>();

    public void setGuideTipsText(List<? extends CharSequence> tips) {
        mGuideTipsText.clear();
        if (tips != null) {
            mGuideTipsText.addAll(tips);
        }
    }

    public List<CharSequence> getGuideTipsText() {
        return mGuideTipsText;
    }
}
