/*
 * Checks PluginInfoList's round trip through save and load, its lookups by name or alias, and how
 * add, register and remove change its entries. load reads the store file that writeStore fills
 * directly, which lets a test feed it entries save would never write. A callbacks object set
 * through RePluginConfig marks which plugins count as blocked while loading, and tearDown passes a
 * fresh config after each test.
 */
package plugin.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginCallbacks;
import com.qihoo360.replugin.RePluginConfig;
import com.qihoo360.replugin.model.PluginInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginInfoListTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        RePlugin.a.c(app, new RePluginConfig());
    }

    private static PluginInfo plugin(String json) throws Exception {
        return PluginInfo.b(new JSONObject(json));
    }

    /**
     * Writes the text as UTF-8 straight into the file load reads, bypassing save, so malformed or
     * empty content can be tested.
     */
    private void writeStore(String text) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(app.getDir("p_a", Context.MODE_PRIVATE), "p.l"));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    @Test
    public void savedPluginsLoadBackAndAreFoundByNameOrAlias() throws Exception {
        PluginInfoList list = new PluginInfoList();
        list.add(plugin("{\"name\":\"reader\",\"alias\":\"rd\",\"version\":1}"));
        list.add(plugin("{\"name\":\"web\"}"));
        // An alias finds the very same entry object as its name, both before and after a reload.
        assertSame(list.findByName("reader"), list.findByName("rd"));
        assertTrue(list.save(app));

        PluginInfoList loaded = new PluginInfoList();
        assertTrue(loaded.load(app));
        // Both saved entries come back; the version inside the reader entry's JSON survives the
        // round trip.
        assertEquals(2, loaded.toList().size());
        assertEquals(1, loaded.findByName("rd").getJSON().optInt("version"));
        assertSame(loaded.findByName("reader"), loaded.findByName("rd"));
        assertEquals("web", loaded.findByName("web").getName());
        // A null name finds nothing rather than throwing.
        assertNull(loaded.findByName(null));

        // Adding under a known name updates the existing entry: looking it up by the alias rd now
        // gives version 2.
        loaded.add(plugin("{\"name\":\"reader\",\"version\":2}"));
        assertEquals(2, loaded.findByName("rd").getJSON().optInt("version"));
        PluginInfo replacement = plugin("{\"name\":\"reader\",\"version\":3}");
        // Unlike add, register puts the given object itself in place, as assertSame shows.
        loaded.register(replacement);
        assertSame(replacement, loaded.findByName("reader"));
        loaded.remove("web");
        assertNull(loaded.findByName("web"));
    }

    @Test
    public void loadSkipsInvalidAndBlockedEntries() throws Exception {
        RePlugin.a.c(app, new RePluginConfig().setCallbacks(new RePluginCallbacks() {
            @Override
            public boolean isPluginBlocked(PluginInfo info) {
                return "blocked".equals(info.getName());
            }
        }));
        // Of four entries only ok survives: the first has no name, the second is blocked by the
        // callback, and 7 is not an object.
        writeStore(new JSONArray("[{\"alias\":\"nameless\"},{\"name\":\"blocked\"},{\"name\":\"ok\"},7]").toString());
        PluginInfoList list = new PluginInfoList();
        // Skipped entries do not make load fail; it still returns true.
        assertTrue(list.load(app));
        assertEquals(1, list.toList().size());
        assertEquals("ok", list.findByName("ok").getName());
    }

    @Test
    public void loadFailsWithoutAFileOrOnEmptyOrBadJson() throws Exception {
        // load returns false in each of three cases: no store file yet, an empty file and text
        // that is not JSON.
        assertFalse(new PluginInfoList().load(app));
        writeStore("");
        assertFalse(new PluginInfoList().load(app));
        writeStore("not json");
        assertFalse(new PluginInfoList().load(app));
    }
}
