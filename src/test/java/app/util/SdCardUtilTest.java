/*
 * Checks SdCardUtil's directory, path and free-space answers against Robolectric's shadowed
 * storage state and StatFs. setUp resets the two cached static fields before each test, so no
 * cached mount state or directory carries over from another test. Space figures come from the
 * StatFs stats registered for the card's path.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdCardUtilTest {

    @Before
    public void setUp() {
        SdCardUtil.sdCardState = -1;
        SdCardUtil.sdCardDir = null;
    }

    @Test
    public void aMountedCardGivesTheExternalDirAndItsFreeSpace() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String dir = Environment.getExternalStorageDirectory().toString();
        assertEquals(dir, SdCardUtil.getSdCardDir());
        // The path is the directory plus a trailing separator, and the StatFs stats below are
        // registered on that exact string.
        assertEquals(dir + File.separator, SdCardUtil.getSdCardPath());

        // 2560 blocks of 4096 bytes are 10 MB: not more than MIN_SPACE_MB.
        ShadowStatFs.registerStats(SdCardUtil.getSdCardPath(), 100000, 2560, 2560);
        assertEquals(10, SdCardUtil.getAvailableMb());
        // The byte count is the 2560 available blocks times the 4096-byte block size: 10_485_760
        // bytes.
        assertEquals(2560L * 4096, SdCardUtil.getAvailableBytes());
        assertFalse(SdCardUtil.hasEnoughSpace());

        // 38400 blocks of 4096 bytes are 157_286_400 bytes, which is 150 MB.
        ShadowStatFs.registerStats(SdCardUtil.getSdCardPath(), 100000, 38400, 38400);
        assertEquals(150, SdCardUtil.getAvailableMb());
        assertTrue(SdCardUtil.hasEnoughSpace());
        assertTrue(SdCardUtil.hasSpaceFor(50));
        assertFalse(SdCardUtil.hasSpaceFor(50.5));
    }

    @Test
    public void withoutACardThereIsNoDirAndNoSpace() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Stats are registered at the root, yet the answers below are still empty and zero, so
        // without a mounted card no space is read.
        ShadowStatFs.registerStats(File.separator, 100000, 38400, 38400);
        // An empty string, not null, stands for no directory.
        assertEquals("", SdCardUtil.getSdCardDir());
        assertEquals(0, SdCardUtil.getAvailableMb());
        assertEquals(0, SdCardUtil.getAvailableBytes());
        assertFalse(SdCardUtil.hasEnoughSpace());

        // The unmounted state is cached until a check without the cache.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The fresh check also replaces the cached state, so isSdCardMounted then answers true.
        assertFalse(SdCardUtil.isSdCardMounted());
        assertTrue(SdCardUtil.checkSdCardMounted(false));
        assertTrue(SdCardUtil.isSdCardMounted());
    }
}
