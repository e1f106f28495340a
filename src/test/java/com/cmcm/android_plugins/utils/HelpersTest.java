package com.cmcm.android_plugins.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.cmcm.android_plugins.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A17: the helpers' rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpersTest {

    @Test
    public void deepLinkParseSplitsSchemeActionAndParams() {
        DeepLink link = DeepLink.parse(Constants.SCHEME + "://chapter?chapterId=3&npcId=a%20b");
        assertEquals(Constants.SCHEME, link.getScheme());
        assertEquals("chapter", link.getAction());
        assertEquals("3", link.getParams().get("chapterId"));
        assertEquals("a b", link.getParams().get("npcId"));
        assertNull(DeepLink.parse("chapter"));
    }

    @Test
    public void secToTimeSwitchesToHoursAndClamps() {
        assertEquals("00:00", FormatTimeUtils.secToTime(0));
        assertEquals("59:59", FormatTimeUtils.secToTime(3599));
        assertEquals("01:02:05", FormatTimeUtils.secToTime(3725));
        assertEquals("99:59:59", FormatTimeUtils.secToTime(360000));
    }
}
