// Stand-in for ExoPlayer 2.10's AdsMediaSource (ExoPlayer is not served by Maven Central): only the ad-load error
// that the project's ad loader contract reports.
package com.google.android.exoplayer2.source.ads;

import java.io.IOException;

public final class AdsMediaSource {

    public static final class AdLoadException extends IOException {
        public AdLoadException(Exception cause) {
            super(cause);
        }
    }
}
