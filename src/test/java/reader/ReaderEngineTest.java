/*
 * Exercises ReaderEngine over temporary files with an empty JNIHandler: opening books, caching
 * their info, and how the effect mode and enable flags it stores in its UICore part are adjusted.
 * ReaderTestApp and TestReadConfig are reached through the router that setUp initialises, and
 * TestReadConfig answers isImmersive from a static field the tests set before calling the engine.
 * core reads those stored int fields by reflection, since the test has no other way to see them.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.router.annotation.Module;
import com.torbedor.router.annotation.Route;
import com.torbedor.router.api.Router;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;

import reader.provider.ReadConfigProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReaderEngineTest.ReaderTestApp.class)
public class ReaderEngineTest {

    @Module("readertest")
    public static class ReaderTestApp extends Application {
    }

    /**
     * Static because the routed TestReadConfig has no link to the test instance; each test sets it
     * before the mode change it checks.
     */
    static boolean immersive;

    @Route(path = ReadConfigProvider.READ_CONFIG_PATH)
    public static class TestReadConfig implements ReadConfigProvider {
        public boolean isBoldText() { return false; }
        public boolean isFullScreen() { return false; }
        public boolean isBrightnessAuto() { return false; }
        public boolean isEyeProtect() { return false; }
        public boolean isImmersive() { return immersive; }
        public boolean isVolumeKeyTurn() { return false; }
        public int getSettingIndex() { return 0; }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ReaderEngine engine;

    @Before
    public void setUp() {
        // Initialised before each test so the read config route is registered when the engine asks
        // for it.
        Router.getInstance().init(RuntimeEnvironment.getApplication(), null);
        engine = new ReaderEngine(new JNIHandler() {
        });
    }

    /** What the engine core was last given, read from the core's own field. */
    private int core(String field) throws Exception {
        // getDeclaredField finds only fields declared on UICore itself, and getInt(engine) works
        // because ReaderEngine is a UICore.
        Field f = UICore.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.getInt(engine);
    }

    @Test
    public void epubAndChapterFilesOpenAndTheBookInfoIsCached() throws Exception {
        File book = tmp.newFile("a.epub");
        // An empty .epub file opened with type 5 still succeeds; its info wrapper is then created
        // once and kept, so both calls return one object.
        assertTrue(engine.appendFile(book.getPath(), 5, null));
        assertSame(engine.getBookInfoWrapper(), engine.getBookInfoWrapper());
        assertEquals(book.getPath(), engine.getBookInfoWrapper().bookInfo.mFilePath);
        // The opened book is also found by its path through the static lookup.
        assertEquals(book.getPath(), ReaderEngine.getBookByPath(book.getPath()).bookInfo.mFilePath);

        ReaderEngine chapters = new ReaderEngine(new JNIHandler() {
        });
        ZLError error = new ZLError();
        // A second engine opens an empty .txt with type 1 and leaves the error code at 0.
        assertTrue(chapters.appendFile(tmp.newFile("b.txt").getPath(), 1, error));
        assertEquals(0, error.code);
    }

    @Test
    public void aMissingFileFailsAndOnlyTheChapterPathReportsIt() {
        String missing = new File(tmp.getRoot(), "none.txt").getPath();
        ZLError error = new ZLError();
        // With type 5 the missing file fails but error.code stays 0, while type 2 sets it; neither
        // leaves book info behind.
        assertFalse(engine.appendFile(missing, 5, error));
        assertEquals(0, error.code);
        assertFalse(engine.appendFile(missing, 2, error));
        assertNotEquals(0, error.code);
        assertNull(engine.getBookInfoWrapper());
        assertNull(ReaderEngine.getBookByPath(missing));
    }

    @Test
    public void immersiveReadingTurnsSimulationIntoSlide() throws Exception {
        immersive = true;
        // In immersive mode simulation is swapped for slide, both in getEffectMode and in the core
        // field, while cover passes as given.
        engine.setConfigEffectMode(ReaderEngine.MODE_SIMULATION);
        assertEquals(ReaderEngine.MODE_SLIDE, engine.getEffectMode());
        assertEquals(ReaderEngine.MODE_SLIDE, core("configEffectMode"));
        engine.setConfigEffectMode(ReaderEngine.MODE_COVER);
        assertEquals(ReaderEngine.MODE_COVER, core("configEffectMode"));

        immersive = false;
        engine.setConfigEffectMode(ReaderEngine.MODE_SIMULATION);
        assertEquals(ReaderEngine.MODE_SIMULATION, engine.getEffectMode());
        assertEquals(ReaderEngine.MODE_SIMULATION, core("configEffectMode"));
    }

    @Test
    public void enableFlagsAreMaskedByLockAndBookType() throws Exception {
        // Before any book is open, 0x202 passes unchanged.
        engine.setConfigEnableFlag(0x202);
        assertEquals(0x202, core("configEnableFlag"));

        engine.appendFile(tmp.newFile("c.txt").getPath(), 1, new ZLError());
        engine.setConfigEnableFlag(0x202);
        // After opening a .txt with type 1, bit 0x200 is cleared: 0x202 becomes 0x2.
        assertEquals(0x2, core("configEnableFlag"));
        // Setting book type 24 keeps bit 0x200 again, so 0x202 passes whole.
        engine.getBookInfo().mBookType = 24;
        engine.setConfigEnableFlag(0x202);
        assertEquals(0x202, core("configEnableFlag"));

        engine.setLockFlags(true);
        engine.setConfigEnableFlag(0x203);
        // With the lock set, 0x203 becomes 0x231: bit 0x2 is cleared and 0x30 added, while 0x200
        // and 0x1 stay.
        assertEquals(0x231, core("configEnableFlag"));
    }
}
