/*
 * Declares an ad loader bound to an ExoPlayer and a view group. Its nested listener receives
 * AdPlaybackState updates, playback start and stop, and ad load errors with their DataSpec.
 */
package ads;

import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public interface AdLoader {

	void start(ExoPlayer player, AdEventListener adEventListener, ViewGroup adViewGroup);

	interface AdEventListener {

		void onAdPlaybackStateUpdated(AdPlaybackState adPlaybackState);
		
		void onPlaybackStarted();

    	void onPlaybackStopped();
    	
		void onAdLoadError(AdsMediaSource.AdLoadException error, DataSpec dataSpec);

	}

	void setSkippedAdGroups(int... skippedAdGroups);

	/**
	 * Receives the ad group index and ad index of the failed ad, with the IOException behind the
	 * failure.
	 */
	void handleError(int adGroupIndex, int adIndex, IOException e);

	void stop();

	void release();
}
