/*
 * Builds a URI that another app can use to open a file. On API 24 and above it comes from
 * FileProvider with the authority "<package>.provider"; on older versions it is a plain file URI.
 * A fixed package name is used when the context reports an empty one.
 */
package com.cmcm.android_plugins.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

public class PickFileProvider extends FileProvider {
    /**
     * 构建文件的uri, API 24及以上通过FileProvider, 否则直接用Uri.fromFile.
     *
     * @param context          上下文
     * @param mediaFileDirPath mediaFile的路径
     * @return Uri
     */
    public static Uri generateFileProviderUri(@NonNull Context context, @NonNull File mediaFileDirPath) {
        String pkg = context.getPackageName();
        if (TextUtils.isEmpty(pkg)) {
            pkg = "com.comics.pickmylove";
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FileProvider throws IllegalArgumentException when the file lies outside the paths
            // configured for this authority.
            uri = FileProvider.getUriForFile(context, pkg + ".provider", mediaFileDirPath);
        } else {
            uri = Uri.fromFile(mediaFileDirPath);
        }
        return uri;
    }
}
