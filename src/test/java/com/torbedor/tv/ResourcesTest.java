package com.torbedor.tv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** The resource pipeline: aapt's R ids resolve in the resource APK that Robolectric loads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {
    @Test
    public void appResourcesResolveThroughGeneratedR() {
        assertEquals("Torbedor TV", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
