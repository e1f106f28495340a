/*
 * Checks what ServiceProcessApplication does on start in the ":service" process. The NOTI table
 * exists in DBManager's database, and NotiManagerService is the next started service. The public
 * report values hold an openid entry, and a pickmylove_ser_act row with is_new=1 is reported.
 */
package com.cmcm.android_plugins.app;

import android.app.Application;
import android.database.Cursor;

import com.cmcm.android_plugins.manager.DBManager;
import com.cmcm.android_plugins.noti.server.NotiManagerService;
import com.cmcm.android_plugins.run.ServiceProcessApplication;
import com.cmplay.internalpush.CMPReportUtils;
import com.cmplay.kinfoc.report.UnityInfocUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The same app started in the ":service" process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServiceProcessApplication.class)
public class ServiceProcessStartTest {

    @Test
    public void serviceStartOpensDbStartsNotiServiceAndReportsFirstActive() {
        Application app = RuntimeEnvironment.getApplication();
        // sqlite_master lists every table, so a row named NOTI shows the schema was created at
        // start; try-with-resources closes the cursor.
        try (Cursor c = DBManager.getDb().rawQuery("SELECT name FROM sqlite_master WHERE name = 'NOTI'", null)) {
            assertTrue(c.moveToFirst());
        }
        assertEquals(NotiManagerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Only the "openid=" prefix is checked, since nothing has set an open id in this new app.
        assertTrue(UnityInfocUtil.getExtralPublicValues().contains("openid="));
        assertTrue(CMPReportUtils.reportedRows.contains("pickmylove_ser_act is_new=1"));
    }
}
