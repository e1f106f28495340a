package com.cmcm.permission.sdk.semiautomatic.guide;

import android.content.Context;
import android.graphics.Rect;

/**
 * One way of hinting during the auto-fix; rect is the node to tap, in screen coordinates.
 */
interface ISemiAutomaticGuide {
    void show(Rect rect, int type);

    void hide();

    void destroy();

    void onInitGuide(Context context);
}
