/*
 * Wraps a Timeline that has one period and one window, so that every period it hands out carries
 * the given AdPlaybackState. Playback then sees ad groups on top of the content. When the wrapped
 * timeline leaves the window duration unset, the duration falls back to the ads' content duration.
 */
package ads;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ForwardingTimeline;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.util.Assertions;

public final class AdTimeline extends ForwardingTimeline {
	
	public final AdPlaybackState adPlaybackState;

    public AdTimeline(Timeline timeline, AdPlaybackState adPlaybackState) {
        super(timeline);
        // Construction fails with IllegalStateException unless the wrapped timeline has exactly
        // one period and one window.
        Assertions.checkState(timeline.getPeriodCount() == 1);
        Assertions.checkState(timeline.getWindowCount() == 1);
        this.adPlaybackState = adPlaybackState;
    }

    @Override
    public Period getPeriod(int periodIndex, Period period, boolean setIds) {
    	// Fills the caller's Period from the wrapped timeline, then sets it again with the same
    	// ids, window index, duration and window offset, this time with adPlaybackState attached.
    	timeline.getPeriod(periodIndex, period, setIds);
        period.set(period.id, period.uid, period.windowIndex, period.durationUs,
        		period.getPositionInWindowUs(), adPlaybackState);
        return period;
    }

    @Override
    public Window getWindow(int windowIndex, Window window, boolean setTag,
            long defaultPositionProjectionUs) {
    	Window window2 = super.getWindow(windowIndex, window, setTag,
        		defaultPositionProjectionUs);
        // This value is ExoPlayer's C.TIME_UNSET; an unknown window duration is replaced by
        // contentDurationUs from the ad playback state.
        if (window2.durationUs == -9223372036854775807L) {
        	window2.durationUs = adPlaybackState.contentDurationUs;
        }
        return window2;
    }

}
