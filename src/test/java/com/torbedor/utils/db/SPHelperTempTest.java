/*
 * Checks that SPHelperTemp reads and writes the private "sp_temp" SharedPreferences file, and
 * returns the given default for a key never written. ContextUtils.init supplies the application
 * before getInstance is called, because the test runs with a plain Application.
 */
package com.torbedor.utils.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.torbedor.utils.ContextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SPHelperTempTest {
    @Test
    public void valuesPersistInTheAppsPreferences() {
        Application app = RuntimeEnvironment.getApplication();
        ContextUtils.init(app);
        SPHelperTemp prefs = SPHelperTemp.getInstance();
        assertFalse(prefs.getBoolean("net_warn_key", false));
        prefs.setBoolean("net_warn_key", true);
        prefs.setLong("last_launch", 42L);
        // Reading the file directly shows the write was persisted, not only held inside the
        // helper.
        assertTrue(app.getSharedPreferences("sp_temp", Context.MODE_PRIVATE).getBoolean("net_warn_key", false));
        assertEquals(42L, prefs.getLong("last_launch", 0));
        assertEquals(7, prefs.getInt("absent", 7));
    }
}
