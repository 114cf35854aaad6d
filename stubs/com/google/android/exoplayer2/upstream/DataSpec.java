// Stand-in for ExoPlayer 2.10's DataSpec (ExoPlayer is not served by Maven Central): the URI of data to load.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
