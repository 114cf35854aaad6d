/*
 * Checks that a Cues source returns the text of cues overlapping a time window in added order, and
 * that getLines lists every cue.
 */
package subtitles;

import static org.junit.Assert.assertEquals;

import cues.Cues;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class CuesTest {
    @Test
    public void linesBetweenAreTheCuesOverlappingTheWindow() {
        Cues cues = new Cues();
        cues.add(0, 1_000_000, "one");
        cues.add(1_000_000, 2_500_000, "two");
        cues.add(2_000_000, 3_000_000, "three");
        TimedCueSource source = cues.getSource();

        // The window 2_000_000 to 2_100_000 lies inside two (which runs to 2_500_000) and starts
        // where three starts, so both come back; one ended at 1_000_000.
        assertEquals(Arrays.asList("two", "three"), source.getLinesBetween(2_000_000, 2_100_000));
        // Touching an edge is no overlap: two starts at this window's end and is left out, and in
        // the next window three ends at its start, so nothing is returned.
        assertEquals(Collections.singletonList("one"), source.getLinesBetween(500_000, 1_000_000));
        assertEquals(Collections.emptyList(), source.getLinesBetween(3_000_000, 4_000_000));
        assertEquals(Arrays.asList("one", "two", "three"), cues.getLines());
    }
}
