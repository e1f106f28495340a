/*
 * Checks SpecialModelChecker, built from a StandardChecker and a StrictChecker, which according to
 * these asserts also looks at AppOps modes on some device models. device() sets maker, brand and
 * model through ShadowBuild and nulls the cached sInstance of CMRuntimePermissionChecker, so the
 * next check builds it again from the new values. appOp() sets an op's mode for this app's own uid
 * and package. ApplicationContextInstance must hold the app before any check runs.
 */
package com.cmcm.runtimepermission.sdk.checker;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.cmcm.permission.sdk.common.ApplicationContextInstance;
import com.yanzhenjie.permission.checker.StrictChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The per-model double check of runtime permissions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpecialModelCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built once per test instance, with both inner checkers passed in.
     */
    private final SpecialModelChecker checker = new SpecialModelChecker(new StandardChecker(), new StrictChecker());

    @Before
    public void setUp() {
        ApplicationContextInstance.getInstance().initContext(app);
    }

    private void device(String maker, String model) {
        ShadowBuild.setManufacturer(maker);
        ShadowBuild.setBrand(maker);
        ShadowBuild.setModel(model);
        // The reset is needed on every call, because modelBranches switches devices four times
        // within one test.
        ReflectionHelpers.setStaticField(CMRuntimePermissionChecker.class, "sInstance", null);
    }

    private void appOp(String op, int mode) {
        // The AppOps shadow keys each mode by op, uid and package, so only the app's own uid and
        // package name reach the checker's query.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(op, Process.myUid(), app.getPackageName(), mode);
    }

    private boolean has(String... permissions) {
        return checker.hasPermission(app, Arrays.asList(permissions));
    }

    @Test
    public void redmiNote5aCameraFollowsItsAppOp() {
        // isNeedDoubleCheck is true for this model. There, CAMERA fails even though it is granted,
        // as long as OPSTR_CAMERA is MODE_IGNORED.
        device("Xiaomi", "Redmi Note 5A");
        assertTrue(SpecialModelChecker.isNeedDoubleCheck());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        appOp(AppOpsManager.OPSTR_CAMERA, AppOpsManager.MODE_IGNORED);
        assertFalse(has(Manifest.permission.CAMERA));
        appOp(AppOpsManager.OPSTR_CAMERA, AppOpsManager.MODE_ALLOWED);
        assertTrue(has(Manifest.permission.CAMERA));
    }

    @Test
    public void modelBranches() {
        // On this vivo model, reading storage passes with no grant in this test. Adding the
        // ungranted CAMERA fails the whole list.
        device("vivo", "vivo X6Plus D");
        assertTrue(has(Manifest.permission.READ_EXTERNAL_STORAGE));
        assertFalse(has(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA));

        // MI 8 needs no double check, yet an ignored camera op still makes a granted CAMERA fail.
        device("Xiaomi", "MI 8");
        assertFalse(SpecialModelChecker.isNeedDoubleCheck());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        appOp(AppOpsManager.OPSTR_CAMERA, AppOpsManager.MODE_IGNORED);
        assertFalse(has(Manifest.permission.CAMERA));

        // Both contacts permissions are granted, but an ignored WRITE_CONTACTS op fails the pair
        // on this vivo model.
        device("vivo", "vivo Y66");
        appOp(AppOpsManager.OPSTR_WRITE_CONTACTS, AppOpsManager.MODE_IGNORED);
        assertFalse(has(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS));

        // On a Pixel the contacts pair passes once its op is allowed. RECORD_AUDIO fails because
        // it was never granted, and an empty list counts as having everything.
        device("Google", "Pixel");
        appOp(AppOpsManager.OPSTR_WRITE_CONTACTS, AppOpsManager.MODE_ALLOWED);
        assertTrue(has(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS));
        assertFalse(has(Manifest.permission.RECORD_AUDIO));
        assertTrue(has());
    }

    @Test
    public void vendorCheckOfNothingOrAnUnknownName() {
        List<String> none = Collections.emptyList();
        // The vendor checker treats an empty list as false, the opposite of hasPermission with no
        // names. It maps an unknown name to -1.
        assertFalse(CMRuntimePermissionChecker.getInstance().check(none, app));
        assertEquals(-1, CMRuntimePermissionChecker.getInstance().convertStr2Id("android.permission.NOT_A_PERMISSION"));
    }
}
