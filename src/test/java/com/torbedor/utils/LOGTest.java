/*
 * Checks that LOG passes every call to the registered monitor as level name, tag and message,
 * while LOG.init decides whether lines also reach logcat, observed through ShadowLog. The monitor
 * and the enabled flag are set through static calls, so reset restores both after each test.
 */
package com.torbedor.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LOGTest {
    @After
    public void reset() {
        LOG.setLogMonitor(null);
        LOG.init(true);
    }

    @Test
    public void monitorSeesEveryLineWithItsLevelAndLogcatOnlyWhileEnabled() {
        List<String> seen = new ArrayList<>();
        LOG.setLogMonitor((tag, msg, level) -> seen.add(level + " " + tag + " " + msg));
        LOG.init(false);
        LOG.D("ad", "load");
        // A non-string message is turned into text: 3 becomes "3".
        LOG.I("ad", 3);
        LOG.E("ad", new IllegalStateException("boom"));
        assertEquals(3, seen.size());
        assertEquals("DEBUG ad load", seen.get(0));
        assertEquals("INFO ad 3", seen.get(1));
        assertEquals(true, seen.get(2).startsWith("ERROR ad java.lang.IllegalStateException: boom"));
        // With init(false), nothing reaches logcat for the tag, even though the monitor saw all
        // three lines.
        assertEquals(0, ShadowLog.getLogsForTag("ad").size());

        LOG.init(true);
        LOG.e("创意接口异常：", new RuntimeException("x"));
        // The two-argument e logs under the tag "LOG" and joins the message and the exception
        // trace with a newline. The monitor count rises to 4, so this call also reaches the
        // monitor.
        assertEquals(1, ShadowLog.getLogsForTag("LOG").size());
        assertEquals(true, ShadowLog.getLogsForTag("LOG").get(0).msg.startsWith("创意接口异常：\njava.lang.RuntimeException: x"));
        assertEquals(4, seen.size());
    }
}
