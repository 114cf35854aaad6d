// Stand-in for ExoPlayer 2.10's Assertions (ExoPlayer is not served by Maven Central).
package com.google.android.exoplayer2.util;

public final class Assertions {
    private Assertions() {
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
