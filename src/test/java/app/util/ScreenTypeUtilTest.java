/*
 * Checks each notch test of ScreenTypeUtil under Robolectric, reading false on the default device
 * and true for one of them once its system property is overridden to "1". resetProperties clears
 * the overrides after every test, so a property set here cannot reach another test.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenTypeUtilTest {
    @After
    public void resetProperties() {
        ShadowSystemProperties.reset();
    }

    @Test
    public void notchesAreReadFromTheVendorsProperties() {
        Context context = RuntimeEnvironment.getApplication();
        // The default Robolectric device sets none of the properties these four checks read, so
        // each reads false.
        assertFalse(ScreenTypeUtil.hasXiaomiNotch(context));
        assertFalse(ScreenTypeUtil.hasVivoNotch(context));
        assertFalse(ScreenTypeUtil.hasHuaweiNotch(context));
        assertFalse(ScreenTypeUtil.hasOppoNotch(context));

        // Only the property the first check reads is overridden, so this one test flips to true.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(ScreenTypeUtil.hasXiaomiNotch(context));
    }
}
