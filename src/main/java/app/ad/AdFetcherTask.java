/*
 * Wraps one SelfRenderAdFetcher as a bid task that loads ads, stamps them with the fetcher's
 * metadata, and ranks itself against other tasks by bid price. startRequest checks the caller's
 * parameters, gives the request a new token, and starts request.show with an inner callback. On
 * success the callback copies request fields onto each ad, stores the list in ads, sets fetchTime,
 * and calls listener.onSuccess. On failure, or when the parameters don't match, it calls
 * listener.onFailed through onError. Once the bid is decided, getWinAds sets the fetching flag,
 * setFinished passes the finished state to every stored ad, and cancel destroys the request.
 */
package app.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.torbedor.utils.LOG;

import java.util.ArrayList;
import java.util.List;

import ad.cache.AdCacheManager2;
import ad.core2.SspAdManager;
import ad.fetch.SelfRenderAdFetcher;
import ad.agent.ConcurrentFetcherAgent;
import ad.util.AdUtil;
import ad.util.AppEnv;
import ad.render.BaseAd;
import ad.callback.AdFetchCallback;
import sdk.report.EventReporter;
import weight.ShowWeighted;

public class AdFetcherTask implements BidTask, ShowWeighted {
    public final String LOG_TAG = "ssp_AdFetcherTask";
    /**
     * 广告源
     */
    public final SelfRenderAdFetcher request;
    /**
     * 回调
     */
    public BidTaskListener<AdFetcherTask> listener;
    /**
     * 广告优先级
     */
    public int priority;
    /**
     * 是否开启竞价
     */
    public boolean bidEnabled;
    /**
     * true:广告任务已失效
     */
    public boolean winner;
    /**
     * 任务取消标志位
     */
    public boolean cancelled;
    /**
     * true:广告任务竞价成功
     */
    public boolean fetching;

    /**
     * Stays 0 until the first successful load. After that it holds the cache expire time for this
     * position and source, and getEnterTime returns it.
     */
    public long fetchTime = 0;

    /**
     * Stays null until a successful load. Each new load replaces the whole list, even with a null
     * list.
     */
    public List<BaseAd> ads;
    /**
     * Taken from params[1] in startRequest. setLoadResults copies it to other tasks, and release
     * sets it to null.
     */
    public AdFetchCallback adListener;

    public AdFetcherTask(SelfRenderAdFetcher request) {
        this.request = request;
        this.bidEnabled = request.isBiddingEnabledFlag();
        this.priority = request.getAdType();

    }

    @Override
    public List<BaseAd> getPoolAds(Object... params) {
        return ads;
    }

    @Override
    public void setLoadResults(ArrayList arrayList) {
        if (arrayList != null && !arrayList.isEmpty()) {
            for (AdFetcherTask cur : (ArrayList<AdFetcherTask>) arrayList) {
                cur.setAdListener(adListener);
            }
        }
    }

    /**
     * 上报竞价结果
     */
    @Override
    public void reportStatus(String sdkName, String price) {

        // The bidding flag is sent as 1 when enabled and 0 otherwise.
        request.reportBidMonitor(sdkName, price, bidEnabled ? 1 : 0);
    }

    @Override
    public void setTrackParam(String event, String originPrice) {
        String from = request.getTitle();

        // A task titled "ssp" that has a bid sid reports under that sid, which onAdFetched sets.
        // Any other task reports under its title.
        EventReporter.reportEvent("ssp".equals(request.getTitle()) && !TextUtils.isEmpty(request.getBidSid())
                        ? request.getBidSid() : from, "", request.getAdPosition(), event,
                request.getSourceId(), request.getPriority(),
                originPrice, request.getScheduleId() , "", "", "");

    }

    @Override
    public String getSourceKey() {
        return request.getCodeId();
    }

    @Override
    public String getSource() {
        return request.getTitle();
    }

    /**
     * 释放监听对象
     */
    @Override
    public void release() {
        // Only adListener is released. The bid listener and the stored ads stay in place.
        adListener = null;
    }


    public void setAdListener(AdFetchCallback adListener) {
        this.adListener = adListener;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    /**
     * true:广告任务竞价成功
     *
     * @return the success
     */
    @Override
    public boolean isBidSuccess() {
        return fetching;
    }

    public void setFetching(boolean fetching) {
        this.fetching = fetching;
    }

    @Override
    public long getEnterTime() {
        return fetchTime;
    }

    @Override
    public List<BaseAd> getWinAds(Object... params) {
        // Winning marks the task as bid-successful. The params are ignored, and the ads are
        // returned as stored, which may be null.
        setFetching(true);
        if (AppEnv.isDebuggable()) {
            LOG.E(LOG_TAG, "广告源: " + request.getTitle() + " codeId: " + request.getSourceId() + " 胜出 ");
        }
        return ads;
    }

    /**
     * true:广告任务处于无效状态
     */
    @Override
    public boolean isEmpty() {
        return winner;
    }

    /**
     * 标记广告任务已失效
     */
    @Override
    public void setFinished(boolean finished) {
        this.winner = finished;
        // Every stored ad gets the same finished state as the task, so the ads follow the task
        // being marked finished.
        if (ads != null && ads.size() > 0) {
            for (BaseAd ad : ads) {
                ad.setFinished(finished);
            }
        }
    }

    /**
     * 取消任务
     */
    @Override
    public void cancel(boolean force) {
        if (AppEnv.isDebuggable()) {
            LOG.E(LOG_TAG, "广告源: " + request.getTitle() + " cancel " + force);
        }
        // The flag is set before the request is destroyed. A startRequest that comes later stops
        // before it makes a new token.
        this.cancelled = true;
        request.onDestroy();
    }

    @Override
    public int compareBid(BidTask bidTask) {
        // compareBid and compareTo both cast, so comparing against another BidTask type throws
        // ClassCastException.
        return compareAd((AdFetcherTask) bidTask);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Two tasks are equal when their requests carry equal tokens. startRequest makes a new
        // token on each run, so equality holds only between tasks from the same attempt.
        if (obj instanceof AdFetcherTask) {
            AdFetcherTask dst = (AdFetcherTask) obj;
            return request.getRequestTokenValue().equals(dst.request.getRequestTokenValue());
        }
        return super.equals(obj);
    }

    @Override
    public int compareTo(Object o) {
        return compareAd((AdFetcherTask) o);
    }

    /**
     * Ranks by bid price, highest first. A null dst, or a dst without a request, gives 1.
     */
    public int compareAd(@Nullable AdFetcherTask dst) {
        if (dst == null || dst.request == null) {
            return 1;
        }

        if (AppEnv.isDebuggable()) {
            LOG.E(LOG_TAG, ">>> compareTo <<< \n" +
                    "src_adSource: " + request.getTitle() + "\n" +
                    "src_codeId: " + request.getSourceId() + "\n" +
                    "src_pos: " + request.getAdPosition() + "\n" +
                    "src_bidPrice: " + request.getBidPriceValue() + "\n VS \n" +
                    "dst_adSource: " + dst.request.getTitle() + "\n" +
                    "dst_codeId: " + dst.request.getSourceId() + "\n" +
                    "dst_pos: " + dst.request.getAdPosition() + "\n" +
                    "dst_bidPrice: " + dst.request.getBidPriceValue() + "\n");
        }

        // For example, a price of 5.0 against 3.0 gives a diff of 2.0, which returns -1, so this
        // task sorts ahead. Equal prices return 0.
        double diff = request.getBidPriceValue() - dst.request.getBidPriceValue();
        // 价格高的排在前面
        if (diff > 0) {
            return -1;
        } else if (diff < 0) {
            return 1;
        }
        return 0;
    }


    @Override
    public SelfRenderAdFetcher getResult() {
        return this.request;
    }

    /**
     * Returns "ssp" for one specific title and the plain title for any other. It returns an empty
     * string when there is no request.
     */
    private String getAdSource2() {
        if (request == null) {
            return "";
        }
        if (!TextUtils.isEmpty(request.getTitle()) && request.getTitle().equals("CHUANYUEBRAND")) {
            return "ssp";
        }
        return request.getTitle();
    }

    private void recordFetchStart() {
        // This is the cache lookup key, so a task with that specific title reads its expire time
        // under "ssp".
        fetchTime = AdCacheManager2.getInstance().getExpireTime(request.getAdPosition(), getAdSource2());

        StringBuilder sb = new StringBuilder();
        sb.append("\n当前任务广告位: ").append(request.getAdPosition()).append("\n");
        sb.append("当前任务reqId: ").append(request.getRequestTokenValue()).append("\n");
        sb.append("当前任务广告源 : ").append(request.getTitle()).append("\n");
        sb.append("=================================================");
    }

    @Override
    public void setListener(BidTaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(int who, String msg) {
        if (listener != null) {
            listener.onFailed(this, who, msg);
        }

    }

    /**
     * 开始并发请求广告
     *
     * @param agent  并发请求代理
     * @param params 任务参数列表
     */
    @Override
    public void startRequest(ConcurrentFetcherAgent agent, Object... params) {
        // The fetching flag is reset before anything else, so a task from an earlier round doesn't
        // still look like a winner.
        setFetching(false);
        // onAdded comes first even when the task is cancelled or the parameters turn out invalid.
        // A cancelled task then gets no onSuccess or onFailed.
        if (listener != null) {
            // 需要提前监听
            listener.onAdded(this);
        }

        if (cancelled) {
            return;
        }
        // A new token for each attempt. It is written to every ad and used by equals.
        request.setRequestToken(AdUtil.generateUuid());
        // The params must be exactly [Activity, AdFetchCallback, container, Integer]. params[3] is
        // only type-checked. When request.isAdReady() is true, params[2] may be null or some other
        // type, but a non-null value that is not a ViewGroup makes the cast below throw.
        if (params.length == 4 && params[0] instanceof Activity
                && params[1] instanceof AdFetchCallback
                && params[3] instanceof Integer
                && (request.isAdReady() || params[2] instanceof ViewGroup)) {

            this.adListener = (AdFetchCallback) params[1];

            if (AppEnv.isDebuggable()) {
                LOG.E(LOG_TAG, "广告源: 【" + request.getTitle() + "】 开始加载广告 ");
            }
            // The inner callback, not the caller's listener, receives the load result. The
            // container from params[2] is passed in with false.
            request.show((Activity) params[0], agent, new AdFetchCallback<BaseAd>() {

                @Override
                public void onFail(int code, String msg) {
                    if (AppEnv.isDebuggable()) {
                        LOG.E(LOG_TAG, "广告源: " + request.getTitle() + " 加载失败 onFail code: " + code + " msg: " + msg);
                    }
                    AdFetcherTask.this.onError(code, msg);
                }

                @Override
                public void onAdFetched(List<BaseAd> adList) {
                    if (AppEnv.isDebuggable()) {
                        LOG.E(LOG_TAG, "loadAd success ！\n============== onAdFetched ================ \n广告源: 【" + request.getTitle() + "】 加载成功 onAdFetched\n广告位置 :" + request.getAdPosition()
                                + "\n支持摇一摇？ :" + request.getTag()
                                + "\n============================================= ");

                    }
                    // Without a bid listener the fetched ads are not stamped or stored.
                    if (listener != null) {
                        if (adList != null) {
                            for (int i = 0; i < adList.size(); i++) {
                                // Each ad gets the request's metadata. minPrice is the ad's own
                                // bid price when positive and the request's price otherwise: an ad
                                // bid of 0 with a request price of 12.5 gives 12.5. adWidth is 0
                                // unless bidding is enabled.
                                adList.get(i).setEcpm(request.getSlotCount()).
                                        setExposeUrls(request.getExposeUrls()).
                                        setTag(request.getTag()).
                                        setTrackUrls(request.getTrackUrls()).
                                        setRequestToken(request.getRequestTokenValue()).
                                        setAdPosition(request.getAdPosition()).
                                        setSourceId(request.getSourceId()).
                                        setAdType(request.getPriority()).
                                        setScheduleId(request.getScheduleId()).
                                        setMinPrice(adList.get(i).getBidPrice() > 0 ? adList.get(i).getBidPrice() : request.getBidPriceValue()).
                                        setAdIndex(request.getAdIndex()).
                                        setMaterialId(request.getDebugInfo()).
                                        setRealSourceId(request.getRealSourceId()).
                                        setAdUnitId(request.getAdUnitId()).
                                        setReportUrl(request.getReportUrl()).
                                        setBidRank(request.getBidRank()).
                                        setPriceRule(request.getPriceRule()).
                                        setCardId(request.getCardId()).
                                        setAdStyle(request.getAdStyle()).
                                        setMaterialUrl(request.getMaterialUrl()).
                                        setAdHeight(request.getAdHeight()).
                                        setTraceId(request.getTraceId()).
                                        setStrategy(SspAdManager.getStrategy(request.getAdPosition())).
                                        setAdWidth(request.isBiddingEnabledFlag() ? request.getAdWidth() : 0).
                                        setBiddingEnabled(request.isBiddingEnabledFlag()).
                                        setShowType(request.getShowType()).
                                        setExtraData(request.getExtraData()).
                                        setAdChannel(request.getAdChannel()).
                                        // The ad's reports name its position here; the fetcher's code id is its group's bids address.
                                        setCodeId(request.getAdPosition()).
                                        setRequestStartTime(agent.loadStartTime).
                                        setLayoutType(request.getLayoutType()).
                                        setSlotRank(request.getSlotRank());
                                // For an "ssp" task, each ad overwrites the request's bid sid and
                                // status, so the last ad's values are what setTrackParam reports.
                                if ("ssp".equals(request.getTitle())) {
                                    request.setBidSid(adList.get(i).getAdFrom());
                                    request.setBidStatus(adList.get(i).getBidType());
                                } else {
                                    try {
                                        // A schedule id that is not numeric, for example an empty
                                        // string, throws NumberFormatException. That is logged,
                                        // and the ad's numeric schedule id stays unset.
                                        adList.get(i).setScheduleIdNumber(Integer.parseInt(request.getScheduleId()));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        ads = adList;
                        // fetchTime is set before onSuccess, so the listener can already read
                        // getEnterTime.
                        recordFetchStart();
                        listener.onSuccess(AdFetcherTask.this);
                    }
                }
            }, (ViewGroup) params[2], false);


        } else {
            if (AppEnv.isDebuggable()) {
                LOG.E(LOG_TAG, " params.length != 3 " + (params.length != 3) + " !(params[0] instanceof Activity) "
                        + (params.length < 1 || !(params[0] instanceof Activity)) + " !(params[1] instanceof IAdFetchListener"
                        + (params.length < 2 || !(params[1] instanceof AdFetchCallback))
                        + " !mAbsAdFetcher.isBannerFetcher() && !(params[2] instanceof ViewGroup) "
                        + (!request.isAdReady() && (params.length < 3 || !(params[2] instanceof ViewGroup))));
            }

            // A failed parameter check reports failure in the same way a load error does, with
            // this fixed code.
            this.onError(216, "并发参数校验失败");

        }

    }
}
