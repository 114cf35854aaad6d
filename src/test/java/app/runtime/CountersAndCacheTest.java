/*
 * Checks three pieces of runtime state under Robolectric. First, EventCounter's click and
 * impression tallies per name, along with HitCounter's per-key count. Then DataCache's list of
 * bundles per key, and how trimming leaves it. Last, CardGroup's reading of JSON, together with
 * HashUtil's hex and digest helpers.
 */
package app.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import app.card.CardGroup;
import app.util.HashUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CountersAndCacheTest {
    @Test
    public void eventCounterTalliesPerNameAndIgnoresEmptyNames() {
        EventCounter counter = new EventCounter();
        counter.recordClick("gdt");
        counter.recordClick("gdt");
        counter.recordImpression("gdt");
        // The empty name is not stored, which is why the counter map holds one entry below.
        counter.recordImpression("");
        EventCounter.Counts counts = counter.getCounts("gdt");
        assertEquals(2, counts.clicks);
        assertEquals(1, counts.impressions);
        // An unknown name gives zero counts instead of null, and asking does not add an entry, as
        // the size check that follows shows.
        assertEquals(0, counter.getCounts("csj").clicks);
        assertEquals(1, counter.counters.size());

        // nextCount returns the count before adding one, so the first call for a key gives 0 and
        // the next gives 1.
        assertEquals(0, HitCounter.nextCount("splash-load"));
        assertEquals(1, HitCounter.nextCount("splash-load"));
        // A null key gives 0 here without throwing.
        assertEquals(0, HitCounter.nextCount(null));
    }

    @Test
    public void dataCacheKeepsTheFirstBundleAndTrimsTheOldestAtFour() {
        DataCache.getInstance();
        Bundle first = new Bundle();
        DataCache.putBundle("book", "c1", first);
        // A second bundle under the same name c1 does not replace the first one.
        DataCache.putBundle("book", "c1", new Bundle());
        DataCache.putBundle("book", "c2", new Bundle());
        assertSame(first, DataCache.getBundle("book", "c1"));
        // With two entries, trimming keeps c1 in place.
        DataCache.trimCache("book");
        assertSame(first, DataCache.getBundle("book", "c1"));
        DataCache.putBundle("book", "c3", new Bundle());
        // With three entries, trimming still keeps all three and c1 stays first, so a key's list
        // is not cut below four entries and is ordered oldest first.
        DataCache.trimCache("book");
        assertEquals(3, DataCache.cache.get("book").size());
        assertEquals("c1", DataCache.cache.get("book").get(0).first);
        // An empty name gives null instead of any stored bundle.
        assertNull(DataCache.getBundle("book", ""));
    }

    @Test
    public void cardGroupReadsItsItemsAndHashesAreHex() throws Exception {
        // The item 3 is not an object, so only the one object item is read into the group.
        CardGroup group = CardGroup.fromJson(new JSONObject(
                "{\"title\":\"t\",\"deep_link\":\"app://x\",\"dUrl\":\"http://d\",\"items\":[{\"title\":\"a\"},3]}"));
        assertEquals("app://x", group.getDeepLink());
        assertEquals("http://d", group.getDownloadUrl());
        assertEquals(1, group.getItems().size());
        // A null JSON object gives a null group, not an empty one.
        assertNull(CardGroup.fromJson(null));

        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.md5Hex("abc".getBytes()));
        // A null string gives an empty string instead of throwing.
        assertEquals("", HashUtil.md5Hex((String) null));
        // hexToBytes and bytesToHex round-trip, with lowercase letters on the way out.
        assertEquals("ff01", HashUtil.bytesToHex(HashUtil.hexToBytes("ff01")));
    }
}
