/*
 * Reuses a dialog of a given class for each activity class and hands it back on repeated requests.
 * getDialog looks the dialog up by activity class and dialog class; otherwise it builds one by
 * reflection, wraps the caller's dismiss listener and stores the dialog. When the dialog is
 * dismissed, the wrapper removes it from the map, and destroy dismisses and drops every dialog of
 * an activity class. All map access locks on mDialogs.
 */
package com.zenvevan.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.ArraySet;

import com.zenvevan.utils.HandlerUtils;
import com.umeng.socialize.view.BaseDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DialogHelper {

    private static DialogHelper sInstance = null;

    /**
     * Keyed by activity class, not by instance, so two live instances of the same activity share
     * one set of dialogs.
     */
    private final Map<Class<? extends Activity>, Set<BaseDialog>> mDialogs = new HashMap<>();

    public static synchronized DialogHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DialogHelper();
        }
        return sInstance;
    }

    private BaseDialog getDialog(Class<? extends Activity> clazz,
            Class<? extends BaseDialog> dialogClazz) {
        synchronized (mDialogs) {
            Set<BaseDialog> list = mDialogs.get(clazz);
            if (list != null && !list.isEmpty()) {
                return findDialog(list, dialogClazz);
            }
        }
        return null;
    }

    private BaseDialog findDialog(Set<? extends BaseDialog> dialogs,
            Class<? extends BaseDialog> dialogClazz) {
        for (BaseDialog dialog : dialogs) {
            // Matches the exact class by name; a subclass of dialogClazz does not match.
            if (TextUtils.equals(dialog.getClass().getName(), dialogClazz.getName())) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Removes this dialog instance from the activity class that holds it, then stops.
     */
    private void removeDialog(BaseDialog dialog) {
        synchronized (mDialogs) {

            if (mDialogs.isEmpty()) {
                return;
            }
            Set<Class<? extends Activity>> activitySet = mDialogs.keySet();
            for (Class<? extends Activity> activityClass : activitySet) {
                Set<BaseDialog> dialogs = mDialogs.get(activityClass);
                if (dialogs != null && dialogs.remove(dialog)) {
                    return;
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public <T extends BaseDialog> T getDialog(Activity activity, Class<T> dialogClazz,
            DialogInterface.OnDismissListener listener) {
        // Reuses a dialog already stored for this activity class and dialog class; the listener
        // argument is then ignored.
        BaseDialog dialog = getDialog(activity.getClass(), dialogClazz);
        if (dialog == null) {
            try {
                // A (Context) constructor is tried first; any failure there falls back to a
                // (Context, int) constructor with 0 as the int.
                try {
                    dialog = dialogClazz.getConstructor(Context.class).newInstance(activity);
                } catch (Exception e) {
                    dialog = dialogClazz.getConstructor(Context.class, int.class)
                            .newInstance(activity, 0);
                }
                // The wrapper calls the caller's listener and then removes the dialog, so a
                // dismissed dialog is built anew on the next request.
                dialog.setOnDismissListener(new DismissListener(listener));
                synchronized (mDialogs) {
                    Set<BaseDialog> set = mDialogs.get(activity.getClass());
                    if (set == null) {
                        // android.util.ArraySet needs API 23, matching the @RequiresApi level on
                        // the public methods.
                        set = new ArraySet<>();
                    }
                    set.add(dialog);
                    mDialogs.put(activity.getClass(), set);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // If construction fails, the exception is printed and null is returned.
        return (T) dialog;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public <T extends BaseDialog> T getDialog(Activity activity, Class<T> dialogClazz) {
        return getDialog(activity, dialogClazz, null);
    }

    private final class DismissListener implements DialogInterface.OnDismissListener {

        private DialogInterface.OnDismissListener mInternal;

        DismissListener(DialogInterface.OnDismissListener onDismissListener) {
            mInternal = onDismissListener;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mInternal != null) {
                mInternal.onDismiss(dialog);
            }

            if (dialog instanceof BaseDialog) {
                BaseDialog baseDialog = (BaseDialog) dialog;
                // The listener is cleared before removal, so the dialog drops its reference to
                // this wrapper.
                baseDialog.setOnDismissListener(null);
                removeDialog(baseDialog);
            }

        }
    }

    public void destroy(Activity activity) {
        synchronized (mDialogs) {
            Set<BaseDialog> set = mDialogs.get(activity.getClass());
            if (set != null && !set.isEmpty()) {
                for (BaseDialog next : set) {
                    next.dismiss();
                }
                // The whole entry is removed here, whatever the dismiss listeners do later.
                mDialogs.remove(activity.getClass());
            }
        }

    }

    public static void safeDismissDialog(final Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }

        // On the main thread the dialog is dismissed at once; elsewhere the dismiss is posted to
        // the main handler, and in both cases exceptions are ignored.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            };
            HandlerUtils.getMainHandler().post(runnable);
        }
    }

}
