package adplayer;

/**
 * Told when the player has rendered the first video frame.
 */
public interface FirstFrameListener
{
    void onFirstFrame();

    default void onFirstFrameRendered() {
        onFirstFrame();
    }
}
