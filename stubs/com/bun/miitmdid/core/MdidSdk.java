package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.bun.miitmdid.supplier.IdSupplier;

/**
 * Stand-in for the MSA device-id SDK (the vendors' id services are not part of this project). It
 * answers from the device's ANDROID_ID: it is the OAID; VAID and AAID are empty. Like the SDK,
 * it answers later, on the main thread, and returns a result code at once (0 = asked).
 */
public class MdidSdk {
    public static final int RESULT_OK = 0;

    public int InitSdk(Context context, final IIdentifierListener listener) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(androidId != null && !androidId.isEmpty(), new IdSupplier() {
                    @Override
                    public String getOAID() {
                        return androidId;
                    }

                    @Override
                    public String getVAID() {
                        return "";
                    }

                    @Override
                    public String getAAID() {
                        return "";
                    }

                    @Override
                    public void shutDown() {
                    }
                });
            }
        });
        return RESULT_OK;
    }
}
