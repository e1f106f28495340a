/*
 * Reports storage readable only when the external storage directory exists, is readable, has a
 * positive modification time and can be listed.
 */
package com.cmcm.runtimepermission.sdk.checker;

import android.os.Environment;

import java.io.File;

/**
 * 存储读取检测，通过系统接口读取SD卡目录，读取失败说明读取功能被禁用了
 */
class StorageReadTest implements PermissionTest {

    @Override
    public boolean test() throws Throwable {
        File file = Environment.getExternalStorageDirectory();
        return file.exists() && file.canRead() && file.lastModified() > 0 && file.list() != null;
    }
}
