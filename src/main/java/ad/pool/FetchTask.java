/*
 * Runs one batch of ad sources in parallel and waits for them to finish. start hands fetch to
 * RequestThreadPool. fetch installs an AdReporter on each source, initializes every source, then
 * blocks on a CountDownLatch for at most five seconds. Each source's no-fill report (reportAd) or
 * loaded report (reportPlayback) counts the latch down, records a ReportItem in stats and forwards
 * to the TaskCallback; loaded ads are also collected in results. When the wait ends, the callback
 * gets onSuccess if any ad was collected and onFail otherwise.
 */
package ad.pool;

import android.content.Context;

import com.torbedor.utils.LOG;

import ad.AdReporter;
import ad.AdSource;
import ad.BaseRewardVideoAd;
import ad.core2.RequestThreadPool;
import ad.report.ReportGroup;
import ad.report.ReportItem;
import ad.util.AppEnv;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class FetchTask {
    public final String tag = "激励视频竞价：" + "Task@" + hashCode();
    public ArrayList<AdSource> fetchers;
    public ArrayList<BaseRewardVideoAd> results = new ArrayList<>();
    public int priority;
    public CountDownLatch latch;

    /**
     * The batch priority comes from the first source only, and an empty list leaves it at 0. stats
     * is already built here because field initializers run before the constructor body, even
     * though it is declared further down.
     */
    public FetchTask(ArrayList<AdSource> list) {
        fetchers = list;
        if (fetchers.size() > 0) {
            priority = fetchers.get(0).getPriority();
            stats.priority = priority;
        }
    }

    public interface TaskCallback {
        void onAdLoaded(BaseRewardVideoAd ad);

        void onSuccess();

        void onFail();

        void onTimeout();
    }

    /**
     * Returns at once; the whole fetch, including its blocking wait, runs on a RequestThreadPool
     * thread.
     */
    public void start(final Context context, final TaskCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                fetch(context, callback);
            }
        };

        RequestThreadPool.execute2(task);
    }

    public final ReportGroup stats = new ReportGroup();

    public void fetch(final Context context, final TaskCallback callback) {
        if (AppEnv.isDebuggable()) {
            LOG.I(tag, "请求个数 = " + fetchers.size());
        }

        // The latch holds one count per source, and only reportAd and reportPlayback count it
        // down. A source that reports only through reportEvent or reportError keeps the wait going
        // until the five-second limit. With an empty list the count is zero, so the await returns
        // at once and onFail follows.
        latch = new CountDownLatch(fetchers.size());
        int size = fetchers.size();
        for (int i = 0; i < size; i++) {
            final AdSource fetcher = fetchers.get(i);

            fetcher.setReporter(new AdReporter() {
                @Override
                public void reportEvent(String adName, String pos, int errCode, String msg) {
                    if (AppEnv.isDebuggable()) {
                        LOG.I(tag, "onVideoLoadError : pos = " + pos + ", source = " + adName + ", code = " + errCode + ", msg = " + msg);
                    }
                }

                @Override
                public void reportError(String adName, String pos) {
                    if (AppEnv.isDebuggable()) {
                        LOG.I(tag, " onTimeOut");
                    }
                }

                @Override
                public void reportAd(String adName, String pos, int errCode, String msg) {
                    if (AppEnv.isDebuggable()) {
                        LOG.I(tag, "onNoVideo : pos = " + pos + ", source = " + adName + ", code = " + errCode + ", msg = "
                                + msg);
                    }
                    ReportItem item = new ReportItem();
                    item.type = fetcher.getType();
                    // Event 1 marks a no-fill from this source; reportPlayback records event 2 for
                    // a loaded ad.
                    item.event = 1;
                    stats.add(item);

                    if (callback != null) {
                        callback.onTimeout();
                    }
                    // The latch is counted down after the callback, so the final onSuccess or
                    // onFail can't be reported before this callback returns, unless the wait has
                    // already run out.
                    latch.countDown();
                }

                // Fills the loaded ad from its source before collecting it. The price is the bid
                // price when that is positive and the configured price otherwise: a bid price of 0
                // with a price of 12 gives 12.
                @Override
                public void reportPlayback(String adName, final String pos, BaseRewardVideoAd item) {
                    if (AppEnv.isDebuggable()) {
                        LOG.I(tag, "onVideoLoad : pos = " + pos + ", source = " + adName + "\n" +
                                ("isBiddingOpen()：" + fetcher.isExpired()) + "\n" +
                                ("fetcher.getBidPrice()" + fetcher.getBidPrice()) + "\n" +
                                ("fetcher.getPrice():" + fetcher.getPrice()));
                    }

                    //先读取 bidPrice-竞价返回的价格
                    item.setPrice2(fetcher.getBidPrice() > 0 ? fetcher.getBidPrice() : fetcher.getPrice());
                    item.setReady(fetcher.isReady());
                    item.setPriority(fetcher.getPriority());

                    item.setBidToken(pos);
                    item.setAdType(fetcher.getType());
                    item.setAdId(fetcher.getAdId());

                    item.setFullScreen(fetcher.isExpired());

                    results.add(item);

                    ReportItem item2 = new ReportItem();
                    item2.type = fetcher.getType();
                    item2.event = 2;
                    stats.add(item2);

                    if (callback != null) {
                        callback.onAdLoaded(item);
                    }
                    latch.countDown();
                }
            });

            final int index = i;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    fetcher.init(context);
                    if (AppEnv.isDebuggable()) {
                        LOG.I(tag, "开始请求 index=" + index);
                    }
                }
            };

            // Every source except the last is initialized on the pool. The last runs on this
            // thread, which is already a pool thread when fetch is entered through start.
            if (i < size - 1) {
                RequestThreadPool.execute2(task);
            } else {
                task.run();
            }
        }

        long start = System.currentTimeMillis();
        try {
            // The await result is ignored, so after a timeout or an interrupt the outcome depends
            // only on how many ads reached results. Sources that report later still add to results
            // and call the callback.
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        long duration = System.currentTimeMillis() - start;

        if (AppEnv.isDebuggable()) {
            LOG.I(tag, "当前优先级请求任务完成，耗时 = " + duration + "返回个数 = " + results.size());
        }

        if (callback != null) {
            if (results.size() > 0) {
                callback.onSuccess();
            } else {
                callback.onFail();
            }
        }
    }

    public ReportGroup getStats() {
        return stats;
    }

    public int getPriority2() {
        return priority;
    }
}
