package com.umeng.socialize.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for the Umeng share SDK's base dialog (the SDK is not part of this project): a plain
 * Dialog.
 */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
    }
}
