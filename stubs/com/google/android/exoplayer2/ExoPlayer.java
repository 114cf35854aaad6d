// Stand-in for ExoPlayer 2.10's player interface (ExoPlayer is not served by Maven Central); the project only
// passes it to its ad loaders.
package com.google.android.exoplayer2;

public interface ExoPlayer {
}
