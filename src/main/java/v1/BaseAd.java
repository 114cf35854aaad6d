package v1;

/**
 * Holder of the player event that comes with a first-frame callback
 * (RecycledIMediaPlayer.RenderListener).
 */
public class BaseAd {

    public static class Event {
        /** elapsedRealtime of the event, in milliseconds. */
        public final long realtimeMs;

        public Event(long realtimeMs) {
            this.realtimeMs = realtimeMs;
        }
    }
}
