package ad.listener;

/**
 * Lifecycle events a fetcher (T) reports to the agent that created it.
 */
public interface AdLifecycleListener<T>
{
    void onPosIdChanged(String posId);

    /**
     * The fetcher's ad was shown; codeId is its code position.
     */
    default void onShow(String codeId) {
    }

    /**
     * The fetcher failed; the agent may start the next one.
     */
    default void notifyAgentFail(T fetcher) {
    }

    default void onExposure(String codeId) {
        onShow(codeId);
    }

    default void onAdExposed(String codeId) {
        onShow(codeId);
    }
}
