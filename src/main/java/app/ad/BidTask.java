/*
 * Declares a bid task that requests ads through a concurrent fetcher agent, reports success or
 * failure to a listener, ranks itself against other tasks with compareBid, and hands back either
 * winning ads or ads for pooling.
 */
package app.ad;

import java.util.List;

import ad.AdFetcher;
import ad.agent.ConcurrentFetcherAgent;
import ad.fetch.BaseAdFetcher;
import ad.render.BaseAd;

/**
 * 多线程任务：外部顶层广告接口。
 */
public interface BidTask<T extends BidTask, F extends BaseAdFetcher> extends Comparable<T>, AdFetcher<T, F>
{
    String getSourceKey();
    void setTrackParam(String key, String value);
    int compareBid(T task);
    boolean isBidSuccess();
    void cancel(boolean userinterrupt);
    void reportStatus(String sdkStatus, String bidStatus);
    List<BaseAd> getWinAds(Object... params);
    List<BaseAd> getPoolAds(Object... params);
    void setListener(BidTaskListener<T> listener);
    void onError(int code, String message);

    void startRequest(ConcurrentFetcherAgent agent, Object... params);
}
