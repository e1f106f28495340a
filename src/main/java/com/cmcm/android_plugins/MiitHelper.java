/*
 * Asks the MdidSdk for device identifiers and passes them on as one text block. getDeviceIds
 * starts the SDK with this object as listener. The SDK answers through OnSupport, which formats
 * the OAID, VAID and AAID and hands the text to the updater given at construction.
 */
package com.cmcm.android_plugins;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {

    public MiitHelper(AppIdsUpdater updater) {
        _listener = updater;
    }

    public void getDeviceIds(Context cxt) {
        // Only the SDK's return code is logged here; the identifiers reach the updater through
        // OnSupport.
        int code = CallFromReflect(cxt);
        Log.d(getClass().getSimpleName(), "return value: " + code);
    }


    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    private int DirectCall(Context cxt) {
        return new MdidSdk().InitSdk(cxt, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // With no supplier, nothing is formatted and the updater is never called.
        if (_supplier == null) {
            return;
        }

        String oaid = _supplier.getOAID();//获取oaid
        String vaid = _supplier.getVAID();//获取vaid
        String aaid = _supplier.getAAID();//获取aaid

        StringBuilder builder = new StringBuilder();
        builder.append("support: ").append(isSupport ? "true" : "false").append("\n");
        builder.append("OAID: ").append(oaid).append("\n");
        builder.append("VAID: ").append(vaid).append("\n");
        builder.append("AAID: ").append(aaid).append("\n");
        String idstext = builder.toString();

        // The supplier is shut down after all three ids are read and before the updater runs. A
        // null updater just drops the text.
        _supplier.shutDown();
        if (_listener != null) {
            _listener.OnIdsAvalid(idstext);
        }
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(@NonNull String ids);
    }

    private AppIdsUpdater _listener;
}
