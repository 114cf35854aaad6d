/*
 * Checks that AdTimeline wraps a content Timeline of one period. The period it hands out carries
 * the given AdPlaybackState next to the content's own id, duration and offset in the window. Its
 * window takes the ad state's content duration only when the content window's duration is unset.
 * content builds the wrapped Timeline, and each test reads the result back through getPeriod and
 * getWindow. Content of more than one period is refused when the AdTimeline is made.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;

import org.junit.Test;

/** AdTimeline over the ExoPlayer stand-in: one content period that the player sees with its ad state. */
public class AdTimelineTest {

    /** Content of periods periods in one window, of windowUs (ExoPlayer's unset time when not known). */
    private static Timeline content(final int periods, final long windowUs) {
        // Each method answers the same way whatever index it is given, so only the period count
        // and the window duration differ between calls of content.
        return new Timeline() {
            @Override
            public int getWindowCount() {
                return 1;
            }

            @Override
            public Window getWindow(int windowIndex, Window window, boolean setTag, long defaultPositionProjectionUs) {
                // The duration passed in, the unset time included, is what the wrapped window
                // reports before AdTimeline looks at it.
                window.durationUs = windowUs;
                return window;
            }

            @Override
            public int getPeriodCount() {
                return periods;
            }

            @Override
            public Period getPeriod(int periodIndex, Period period, boolean setIds) {
                // Every index gets the same period: 60_000_000 us long, 5_000 us into window 0,
                // with null as the last argument.
                return period.set("content", "uid", 0, 60_000_000L, 5_000L, null);
            }
        };
    }

    @Test
    public void thePeriodCarriesTheAdStateAndAnUnknownWindowTakesTheContentDuration() {
        // The ad state's content duration of 90 s is longer than the 60 s period, so a 90 s window
        // below can come only from the ad state.
        AdPlaybackState ads = new AdPlaybackState(90_000_000L);
        AdTimeline timeline = new AdTimeline(content(1, -9223372036854775807L), ads);

        Timeline.Period period = timeline.getPeriod(0, new Timeline.Period(), true);
        assertSame(ads, period.adPlaybackState);
        assertEquals("content", period.id);
        assertEquals(60_000_000L, period.durationUs);
        assertEquals(5_000L, period.getPositionInWindowUs());
        // The content window is unset, so the window takes the ad state's 90_000_000 us and not
        // the period's 60_000_000 us.
        assertEquals(90_000_000L, timeline.getWindow(0, new Timeline.Window(), false, 0).durationUs);
        // A known window duration stays.
        assertEquals(30_000_000L, new AdTimeline(content(1, 30_000_000L), ads).getWindow(0, new Timeline.Window(), false, 0).durationUs);
    }

    @Test(expected = IllegalStateException.class)
    public void contentOfTwoPeriodsIsRefused() {
        // The refusal comes from the constructor itself, before any period or window is read.
        new AdTimeline(content(2, 1L), new AdPlaybackState(1L));
    }
}
