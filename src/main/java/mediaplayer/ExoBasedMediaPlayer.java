package mediaplayer;

import android.content.Context;

/**
 * The default (PLAYER_IJK) player. The ExoPlayer library it is named after is not on this build's
 * class path, so it plays through the platform player like SystemMediaPlayer; hwDecode is kept
 * for the engine that honours it.
 */
public class ExoBasedMediaPlayer extends SystemMediaPlayer {

    public final boolean hwDecode;

    public ExoBasedMediaPlayer(Context context, boolean hwDecode) {
        this.hwDecode = hwDecode;
    }
}
