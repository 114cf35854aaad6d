// Stand-in for ExoPlayer 2.10's AdPlaybackState (ExoPlayer is not served by Maven Central): the ad state of one
// period; the project reads its content duration.
package com.google.android.exoplayer2.source.ads;

public final class AdPlaybackState {
    public final long contentDurationUs;

    public AdPlaybackState(long contentDurationUs) {
        this.contentDurationUs = contentDurationUs;
    }
}
