/*
 * Unit checks of the shared helpers under Robolectric with a plain Application: deep-link parsing,
 * local-URL extras, observer registration and time formatting. They also check that both
 * PreferenceHelper implementations persist fields and that a new helper reads them back.
 */
package com.cmcm.android_plugins.utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.cmcm.android_plugins.AndroidUtils;
import com.cmcm.android_plugins.Constants;
import com.cmcm.android_plugins.preference.helper.PreferenceHelper;
import com.cmcm.android_plugins.preference.interfaces.IPreferenceHelper;
import com.cmcm.common.base.AbsScribe;
import com.cmcm.common.base.IObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The helpers' rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpersTest {

    @Test
    public void deepLinkParseSplitsSchemeActionAndParams() {
        // "%20" in a parameter value is expected decoded to a space.
        DeepLink link = DeepLink.parse(Constants.SCHEME + "://chapter?chapterId=3&npcId=a%20b");
        assertEquals(Constants.SCHEME, link.getScheme());
        assertEquals("chapter", link.getAction());
        assertEquals("3", link.getParams().get("chapterId"));
        assertEquals("a b", link.getParams().get("npcId"));
        // A string with no scheme separator parses to null.
        assertNull(DeepLink.parse("chapter"));
    }

    @Test
    public void localUrlExtrasKeepOnlySingleEqualsPairs() {
        Map<String, String> expected = new HashMap<>();
        expected.put("a", "1");
        // Only "a=1" survives: "b" has no '=', "c=x=y" has two, and "d=" has an empty value.
        assertEquals(expected, AndroidUtils.getExtrasFromLocalUrl("a=1&b&c=x=y&d="));
    }

    @Test
    public void scribeAddsAnObserverOnce() {
        // toString is overridden to expose the observer list, so the assertions can check its
        // contents.
        AbsScribe<IObserver> scribe = new AbsScribe<IObserver>() {
            @Override
            public String toString() {
                return getObservers().toString();
            }
        };
        IObserver observer = new IObserver() {
            @Override
            public String toString() {
                return "o";
            }
        };
        scribe.scribe(observer);
        // Subscribing the same observer twice still leaves one entry.
        scribe.scribe(observer);
        assertEquals("[o]", scribe.toString());
        scribe.unScribe(observer);
        assertEquals("[]", scribe.toString());
    }

    @Test
    public void timeDescriptionsAndDayCounts() {
        assertEquals("1分钟前", FormatTimeUtils.transformTimeToDesc(-5));
        assertEquals("2小时前", FormatTimeUtils.transformTimeToDesc(7200));
        // The expected values fit whole-unit truncation: 29 days gives 4 weeks, not 4.14, and 362
        // days gives 12 months.
        assertEquals("4周前", FormatTimeUtils.transformTimeToDesc(29 * 86400L));
        assertEquals("12月前", FormatTimeUtils.transformTimeToDesc(362 * 86400L));
        assertEquals("刚刚", FormatTimeUtils.transformCommentTime(30, 0));
        // The two dates are only two hours apart but fall on different calendar days, and the
        // expected count is 1; the Date constructor takes the year minus 1900.
        assertEquals(1, FormatTimeUtils.getDaysBetween(new Date(2026 - 1900, 0, 1, 23, 0), new Date(2026 - 1900, 0, 2, 1, 0)));
        // A null date gives -1.
        assertEquals(-1, FormatTimeUtils.getDaysBetween(null, new Date()));
        Date start = new Date(1000);
        // A time equal to the start bound is not in scope, while 2000, strictly between 1000 and
        // 3000, is.
        assertFalse(FormatTimeUtils.isInScope(start, new Date(3000), start));
        assertTrue(FormatTimeUtils.isInScope(start, new Date(3000), new Date(2000)));
    }

    /** A target with the field types that the helper stores under another type. */
    public static class Fields {
        private double ratio;
        private short level;
        private byte[] blob;
        private char grade;

        void set(double ratio, short level, byte[] blob, char grade) {
            this.ratio = ratio;
            this.level = level;
            this.blob = blob;
            this.grade = grade;
        }
    }

    /** Both settings helpers (the plug-ins' and the login app layer's) store a field and read it back. */
    @Test
    public void preferenceHelpersStoreAndReloadEveryFieldType() {
        Application app = RuntimeEnvironment.getApplication();
        // Each Supplier call makes a new helper, and the two implementations use different names,
        // "fields" and "app_fields".
        storesAndReloads(() -> new PreferenceHelper<>(app, Fields.class, "fields"));
        storesAndReloads(() -> new com.zenvevan.settings.PreferenceHelper<>(app, Fields.class, "app_fields"));
    }

    /** A helper syncs the fields; a new one, as on a later run, reads them back. */
    private static void storesAndReloads(Supplier<IPreferenceHelper<Fields>> helpers) {
        IPreferenceHelper<Fields> helper = helpers.get();
        helper.getTarget().set(0.5, (short) 7, new byte[]{1, 2, 3}, 'x');
        // syncAll stores the target's fields; only a later, fresh helper shows whether they
        // persisted.
        helper.syncAll();
        // A second helper from the supplier stands for a later run and reloads the stored values
        // into its own target.
        Fields reloaded = helpers.get().getTarget();
        assertEquals(0.5, reloaded.ratio, 0);
        assertEquals(7, reloaded.level);
        assertArrayEquals(new byte[]{1, 2, 3}, reloaded.blob);
        assertEquals('x', reloaded.grade);
    }

    @Test
    public void secToTimeSwitchesToHoursAndClamps() {
        // Below an hour the format is mm:ss, so 3599 s gives 59:59.
        assertEquals("00:00", FormatTimeUtils.secToTime(0));
        assertEquals("59:59", FormatTimeUtils.secToTime(3599));
        // 3725 s is 1 h 2 min 5 s, which switches the format to hh:mm:ss.
        assertEquals("01:02:05", FormatTimeUtils.secToTime(3725));
        // 360000 s is 100 hours, which the expected value caps at 99:59:59.
        assertEquals("99:59:59", FormatTimeUtils.secToTime(360000));
    }
}
