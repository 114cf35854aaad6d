/*
 * Adapts a list of AdData records into one batch self-rendered ad. The index-based getters read
 * the record at a given position. bindViewWithMap gives each position that has click views a click
 * listener and a download progress listener. bindContainerWithMap reports exposure and starts
 * recording touch coordinates from the container. The nested AdClickListener decides, from
 * download state, install state and network code, whether to open the ad, hand a popup callback to
 * the listener, or stop, and reports each branch's status once per listener. The coordinates
 * stored by onTouchPosition are shared with the click listener, which copies them into its click
 * report, and release unbinds download listeners and empties the list.
 */
package ads.selfrender;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zy.base_module.render.SelfRenderContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ad.config2.AdRenderInfo;
import ad.config2.AppInfo;
import ad.config2.SelfRenderDownloadInfo;
import ad.core.AdClickHandler;
import ad.core.AdJumpUtils;
import ad.core.AdReporter;
import ad.model.AdData;
import ad.render.BaseAd;
import ad.util.AppUtils;
import ad.util.DeviceInfo;
import oaps.OapsDownloads;

import plugin.zhangyue.com.ad_core.R;

public class NativeAdAdapter extends BaseAd {
    /**
     * The ad records, one per position; every index-taking method reads this list, and release
     * clears it.
     */
    public final List<AdData> ads;
    /**
     * Built AdRenderInfo objects keyed by index, so getRenderInfo builds each position only once.
     */
    public final HashMap<Integer, AdRenderInfo> renderCache;

    public NativeAdAdapter(List<AdData> ads) {
        this.ads = ads;
        this.renderCache = new HashMap<>();

        // Flags this ad as a batch through the base class, since it serves several records at
        // once.
        setBatchAd(true);
    }

    /**
     * The single-ad getters here return null because content is exposed per index through the *At
     * and index-taking methods.
     */
    @Override
    public String getSdkType() {
        return null;
    }

    @Override
    public int getImageMode() {
        return 110;
    }

    @Override
    public String getAdTitle() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public List<String> getImageUrls() {
        return null;
    }

    @Override
    public int getAdIconRes() {
        return R.drawable.zy_union_ad_logo_dsp;
    }

    @Override
    public void bindContainer(Activity activity, @NonNull SelfRenderContainer vgContainer, @NonNull List<View> clickViews, @Nullable List<View> creativeViews, AdInteractionListener listener) {
    }

    @Override
    public View createAdView(Activity activity) {
        return null;
    }

    /**
     * True when the list is null or the index is at or past its size, e.g. with three ads index 3
     * is invalid; each per-index accessor then returns null or does nothing.
     */
    private boolean isInvalidIndex(int index) {
        return ads == null || index >= ads.size();
    }

    @Override
    public String getAppNameAt(int index) {
        if (isInvalidIndex(index)) {
            return null;
        }
        // A record without appInfo gives an empty string, while an invalid index gives null, so
        // callers can tell the two apart.
        return ads.get(index).appInfo == null ? "" : ads.get(index).appInfo.appName;
    }

    public String getAppVersion(int index) {
        if (isInvalidIndex(index)) {
            return null;
        }
        return ads.get(index).appInfo == null ? "" : ads.get(index).appInfo.appVersion;
    }

    public String getDeveloper(int index) {
        if (isInvalidIndex(index)) {
            return null;
        }
        return ads.get(index).appInfo == null ? "" : ads.get(index).appInfo.developer;
    }

    /**
     * Opens a page only when the record has appInfo with a non-empty detailUrl; a temporary AdData
     * carrying that single URL and a title is handed to AdJumpUtils.startAdActivity, otherwise
     * nothing happens.
     */
    public void openPermissionPage(int index, Context activity) {
        if (isInvalidIndex(index)) {
            return;
        }
        if (ads.get(index).appInfo != null) {
            String link = ads.get(index).appInfo.detailUrl;
            if (!TextUtils.isEmpty(link)) {
                AdData adData = new AdData();
                adData.title = "应用权限";
                adData.dUrls = new ArrayList<>();
                adData.dUrls.add(link);
                AdJumpUtils.startAdActivity(activity, adData);
            }
        }
    }

    /**
     * Same flow as openPermissionPage, but with privacyUrl and its own title.
     */
    public void openPrivacyPage(int index, Context activity) {
        if (isInvalidIndex(index)) {
            return;
        }
        if (ads.get(index).appInfo != null) {
            String link = ads.get(index).appInfo.privacyUrl;
            if (!TextUtils.isEmpty(link)) {
                AdData adData = new AdData();
                adData.title = "隐私协议";
                adData.dUrls = new ArrayList<>();
                adData.dUrls.add(link);
                AdJumpUtils.startAdActivity(activity, adData);
            }
        }
    }

    public String getAppSize(int index) {
        if (isInvalidIndex(index)) {
            return null;
        }
        // Returned as the raw string; parseDiscountedPrice parses this same field as a number.
        return ads.get(index).appSize;
    }

    @Override
    public SelfRenderDownloadInfo getDownloadInfo(int index) {
        if (isInvalidIndex(index)) {
            return null;
        }
        return ads.get(index).cacheInfo;
    }

    public String getPackageName(int index) {
        if (isInvalidIndex(index)) {
            return null;
        }
        return ads.get(index).packageName;
    }

    @Override
    public String getImageUrlAt(int index) {
        if (isInvalidIndex(index)) {
            return null;
        }
        AdData data = ads.get(index);
        // Only the first source URL is used; an empty or null list gives null.
        if (data.srcUrls != null && !data.srcUrls.isEmpty()) {
            return data.srcUrls.get(0);
        }
        return null;
    }

    @Override
    public String getDescAt(int index) {
        if (isInvalidIndex(index)) {
            return null;
        }
        return ads.get(index).content;
    }

    public void setRewardShown(int index, boolean isReward) {
        if (isInvalidIndex(index)) {
            return;
        }
        // PopupCallback reads this flag when choosing its status text, and the direct-open branch
        // of AdClickListener clears it.
        ads.get(index).isRewardShown = isReward;
    }

    @Override
    public AdRenderInfo getRenderInfo(int index) {
        if (isInvalidIndex(index)) {
            return null;
        }
        // Once cached, the same object is returned, so changes to the record after the first call
        // are not reflected.
        AdRenderInfo info = renderCache.get(index);
        if (info != null) {
            return info;
        }

        info = new AdRenderInfo();
        AdData data = ads.get(index);
        info.packageName = data.packageName;
        info.content = data.content;
        if (data.srcUrls != null && !data.srcUrls.isEmpty()) {
            info.srcUrl = data.srcUrls.get(0);
        } else {
            // An empty string rather than null when there are no source URLs.
            info.srcUrl = "";
        }

        AppInfo appInfo = data.appInfo;
        // Without appInfo the app fields, including appSize, stay unset on the new info.
        if (appInfo != null) {
            info.appName = appInfo.appName;
            info.developer = appInfo.developer;
            info.appVersion = appInfo.appVersion;
            info.detailUrl = appInfo.detailUrl;
            info.privacyUrl = appInfo.privacyUrl;
            info.appSize = data.appSize;
        }
        renderCache.put(index, info);

        return info;
    }

    @Override
    public int getAdCount() {
        // Zero for a null list and also after release, which clears the list.
        return ads == null ? 0 : ads.size();
    }

    @Override
    public String getAdFrom() {
        // The first record's from value stands for the whole batch; an empty or null list gives
        // "".
        return ads == null || ads.isEmpty() ? "" : ads.get(0).from;
    }

    public boolean supportsMultiAd() {
        return true;
    }

    public boolean supportsDownload() {
        return true;
    }

    public boolean supportsAppInfo() {
        return true;
    }

    /**
     * Last ACTION_DOWN and ACTION_UP coordinates as integer strings, written by onTouchPosition
     * and copied into the click report by trackAndOpen; null until a touch is seen.
     */
    public String downX, downY, upX, upY;

    /**
     * Reports exposure on every call, adds a status when adPosition is "READ_END", notifies the
     * listener, reports a monitor for each index that has click views, then installs the touch
     * callback; ads must be non-null here because size() is read directly.
     */
    @Override
    public void bindContainerWithMap(Activity activity, @NonNull SelfRenderContainer vgContainer, @NonNull HashMap<Integer, List<View>> clickViewMap, @Nullable HashMap<Integer, List<View>> creativeViewMap, AdInteractionListener listener) {
        reportExpose();

        if ("READ_END".equals(adPosition)) {
            reportStatus(373, "曝光");
        }

        // 为曝光做一次回调
        if (listener != null) {
            listener.onAdShow(this);
        }

        int size = ads.size();
        for (int i = 0; i < size; i++) {
            AdData adData = ads.get(i);
            List<View> pages = clickViewMap.get(i);
            if (pages != null) {
                adData.screenOrientation = getAdStyleType();
                if ("PAGES".equals(adPosition)) {
                    // In the "PAGES" position the text tells whether more than one view is
                    // clickable, e.g. two views report the whole-area text, one view the
                    // button-only text with the source appended.
                    reportStatus(356, pages.size() > 1 ? "全区域可点" : "仅按钮可点-" + getAdFrom());
                }
                AdReporter.reportMonitor(adData);
            }
        }

        // From here on, each touch the container passes to this callback updates the shared
        // coordinates that a later click report reads.
        vgContainer.setTouchCallback(new SelfRenderContainer.TouchCallback() {
            @Override
            public boolean onTouch(MotionEvent motionEvent) {
                onTouchPosition(motionEvent);
                return false;
            }
        });
    }

    public void onTouchPosition(MotionEvent v) {
        // Only down and up update fields, so move and cancel leave earlier values in place; x
        // 123.7 is stored as "123".
        switch (v.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = String.valueOf((int) v.getX());
                this.downY = String.valueOf((int) v.getY());
                break;
            case MotionEvent.ACTION_UP:
                this.upX = String.valueOf((int) v.getX());
                this.upY = String.valueOf((int) v.getY());
                break;
        }
    }

    /**
     * One instance per ad index, created by createClickListener and shared by all click views of
     * that index. Each flag lets one report fire at most once per instance, while openAd and
     * reportClick run on every trackAndOpen call.
     */
    public static class AdClickListener implements View.OnClickListener {
        private final NativeAdAdapter adapter;
        private final AdInteractionListener listener;
        private final TextView textView;
        private final AdData adData;
        private final int position;
        /**
         * Guards the detailed click report with coordinates and click links; each other flag
         * guards one reportStatus code.
         */
        private boolean reported;
        private boolean clickReported;
        private boolean installingReported;
        private boolean downloadReported;
        private boolean openReported;
        private boolean noNetworkReported;
        private boolean popupReported;
        private boolean preloadReported;
        private boolean triggerReported;

        public AdClickListener(NativeAdAdapter adapter, AdInteractionListener l, TextView btnView, AdData data, int pos) {
            this.adapter = adapter;
            this.listener = l;
            this.textView = btnView;
            this.adData = data;
            this.position = pos;
        }

        /**
         * Opens the ad and reports the click; click tracking is sent only once.
         */
        private void trackAndOpen(Context context, AdData adData, AdInteractionListener listener) {
            if (listener != null) {
                AppInfo appInfo = adData.appInfo;
                // The name is the app name, or androidId when the record has no appInfo; the
                // source is the first source URL or "".
                String pkgName = appInfo == null ? adData.androidId : appInfo.appName;
                String src = adData.srcUrls != null && adData.srcUrls.size() > 0 ? adData.srcUrls.get(0) : "";
                listener.onExtraEvent(4, adData.packageName, pkgName, src, adData.clickUrls, adData.cacheInfo);
            }

            // These fields are refilled from OapsDownloads on every call, with a new trace id,
            // before AdClickHandler.openAd receives the record.
            adData.apkName = OapsDownloads.defaultType();
            adData.pluginVersion = OapsDownloads.oapsCodeOf(adData);
            adData.bid = OapsDownloads.newTraceId();
            AdClickHandler.openAd(context, adData, null);

            // Runs on every open; only the block below is one-shot.
            adapter.reportClick();

            if (reported) {
                return;
            }
            reported = true;

            // Coordinates from the last touch are written into these record fields as strings;
            // they are null if no touch was recorded.
            adData.adVisibleRatio = adapter.downX;
            adData.adClickRatio = adapter.downY;
            adData.adExposeTime = adapter.upX;
            adData.adDurationLimit = adapter.upY;
            adData.screenOrientation = adapter.getAdStyleType();
            AdReporter.reportClick(adData);
            if (adData.clickUrls != null) {
                // Set to "3" only when click URLs exist, after openAd has already been called.
                adData.pluginVersion = "3";
                AdReporter.reportLinks(adData.clickUrls);
            }
            if ("PAGES".equals(getPointType(adapter))) {
                adapter.reportStatus(366, "点击布点上报");
            }
        }

        @Override
        public void onClick(View v) {
            // Checks run in order: an installing or finished download stops; started or preparing
            // opens; an installed package opens and relabels the button; code -1 stops; code 3
            // opens at once; any other code hands a PopupCallback to the listener. Statuses are
            // reported only when adPosition is "PAGES".
            if ("PAGES".equals(getClickType(adapter)) && !clickReported) {
                clickReported = true;
                adapter.reportStatus(364, "点击");
            }
            if (listener != null) {
                // Tells the listener whether the tapped view is the button passed in as textView
                // or some other view.
                listener.onExtraEvent(7, adData.packageName, v == textView ? "button" : "view", adData.cacheInfo);
            }
            SelfRenderDownloadInfo downloadInfo = adData.cacheInfo;
            if (downloadInfo != null) {
                // An installing or finished download is not opened again; the click only reports
                // status.
                if (downloadInfo.isInstalling() || adData.cacheInfo.isFinished()) {
                    if ("PAGES".equals(getInstallingType(adapter)) && !installingReported) {
                        installingReported = true;
                        adapter.reportStatus(358, "安装中");
                    }
                    return;
                }

                // A started or preparing download still goes through trackAndOpen and is reported
                // once.
                if (adData.cacheInfo.isStarted() || adData.cacheInfo.isPreparing()) {
                    trackAndOpen(v.getContext(), adData, listener);
                    if ("PAGES".equals(getDownloadType(adapter)) && !downloadReported) {
                        downloadReported = true;
                        adapter.reportStatus(359, "下载中 或 准备中");
                    }
                    return;
                }
            }

            // Reached only when download info is null or in none of the states checked above.
            if (AppUtils.isPackageInstalled(v.getContext(), adData.packageName)) { // 跳转到相应的App
                trackAndOpen(v.getContext(), adData, listener);
                if (textView != null) {
                    textView.setText("打开");
                }
                if ("PAGES".equals(getOpenType(adapter)) && !openReported) {
                    openReported = true;
                    adapter.reportStatus(360, "打开");
                }
                if (listener != null) {
                    listener.onExtraEvent(2, adData.packageName);
                }
                return;
            }

            // 判断是否有网
            int network = DeviceInfo.getActiveNetworkCode(v.getContext());
            // A code of -1 is treated as no network: the listener gets event 6 and nothing opens.
            if (network == -1) {
                if (listener != null) {
                    listener.onExtraEvent(6);
                }
                if ("PAGES".equals(getNoNetworkType(adapter)) && !noNetworkReported) {
                    noNetworkReported = true;
                    adapter.reportStatus(361, "无网");
                }
                return; // 无网
            }

            // With a null listener this branch neither opens nor reports, since no popup can be
            // handed over.
            if (network != 3) {
                if (listener != null) {
                    PopupCallback callback = new PopupCallback(this, v);
                    // The listener receives the value from parseDiscountedPrice, a callback that
                    // opens the ad when run, the package and the index.
                    listener.onExtraEvent(5, getDiscountedPrice(adapter, adData), callback, adData.packageName, position);
                    if ("PAGES".equals(getPopupType(adapter)) && !popupReported) {
                        popupReported = true;
                        adapter.reportStatus(362, "非wifi，显示弹窗");
                    }
                }
            } else {
                // Network code 3 skips the popup, clears the reward flag and opens the ad
                // immediately.
                adData.isRewardShown = false;
                trackAndOpen(v.getContext(), adData, listener);
                if ("PAGES".equals(getTriggerType(adapter)) && !triggerReported) {
                    triggerReported = true;
                    adapter.reportStatus(365, "触发点击");
                }
            }
        }

        /**
         * Used for popup window
         */
        public static class PopupCallback implements Runnable {
            private final AdClickListener clickListener;
            private final View view;

            public PopupCallback(AdClickListener l, View v) {
                this.clickListener = l;
                this.view = v;
            }

            @Override
            public void run() {
                clickListener.trackAndOpen(view.getContext(), clickListener.adData, clickListener.listener);
                if ("PAGES".equals(getShowType(clickListener.adapter))) {
                    if (!clickListener.preloadReported) {
                        clickListener.preloadReported = true;
                        clickListener.adapter.reportStatus(363, clickListener.adData.isRewardShown ? "非wifi，wifi预约下载" : "非wifi，直接下载");
                    }
                }
            }
        }
    }

    /**
     * Parses appSize and, with download info, keeps the share left: appSize "2000" and
     * getPercent() 25 give 2000 * 75 = 150000, then / 100 = 1500. A null or non-numeric appSize,
     * or any other throw, gives 0.
     */
    private long parseDiscountedPrice(AdData adData) {
        long price;
        try {
            price = Long.parseLong(adData.appSize);
            if (adData.cacheInfo != null) {
                price = (long) (price * (100.0f - adData.cacheInfo.getPercent())) / 100;
            }
        } catch (Throwable ignored) {
            price = 0;
        }
        return price;
    }

    @Override
    public void bindViewWithMap(Activity activity, @NonNull SelfRenderContainer vgContainer,
                                @NonNull HashMap<Integer, List<View>> clickViewMap,
                                @Nullable HashMap<Integer, List<View>> creativeViewMap,
                                AdInteractionListener listener, AdLoadListener ll, boolean isCreateOmSdk) {
        super.bindViewWithMap(activity, vgContainer, clickViewMap, creativeViewMap, listener, ll, isCreateOmSdk);

        int size = ads.size();
        for (int i = 0; i < size; i++) {
            AdData adData = ads.get(i);
            List<View> pages = clickViewMap.get(i);
            TextView btnView = null;
            if (pages != null) {
                if (creativeViewMap != null) {
                    List<View> creatives = creativeViewMap.get(i);
                    if (creatives != null) {
                        for (View v : creatives) {
                            // When several creatives are TextViews, each is labelled from install
                            // state and the last one becomes btnView; bindCreativeView runs for
                            // every creative.
                            if (v instanceof TextView) {
                                btnView = (TextView) v;
                                if (AppUtils.isPackageInstalled(activity, adData.packageName)) {
                                    btnView.setText("打开");
                                } else {
                                    btnView.setText("安装");
                                }
                            }
                            bindCreativeView(v, i, adData, listener);
                        }
                    }
                }

                View.OnClickListener clickListener = createClickListener(i, adData, listener, btnView, isCreateOmSdk);
                for (View v : pages) {
                    // Views that already have a click listener keep it, so binding again does not
                    // replace listeners set earlier.
                    if (!v.hasOnClickListeners()) {
                        v.setOnClickListener(clickListener);
                    }
                }

                // Built with the button found above, or null when the creatives hold no TextView.
                DownloadProgressListener sDownloadProgressListener = new DownloadProgressListener(null, btnView, listener);
                sDownloadProgressListener.setInfo(adData);
                sDownloadProgressListener.setUrl(getSourceName());
                // Stored on the record so release can detach it through unbindDownloadListener.
                adData.downloadListener = sDownloadProgressListener;

                // Subclass hook, called after the listener is attached to the record.
                onDownloadListenerCreated(adData, sDownloadProgressListener);
            }
        }
    }

    /**
     * Empty hook, called for every creative view of an index.
     */
    public void bindCreativeView(View creative, int position, AdData info, AdInteractionListener l) {
        // hook
    }

    /**
     * Overridable factory; the sdkEnable flag is not used here.
     */
    public View.OnClickListener createClickListener(int position, AdData info, AdInteractionListener listener, TextView btnView, boolean sdkEnable) {
        return new AdClickListener(this, listener, btnView, info, position);
    }

    public void onDownloadListenerCreated(AdData info, DownloadProgressListener l) {
        // hook
    }

    public String getSourceName() {
        // sourceName falls back to getAdNetwork() when null or empty.
        return TextUtils.isEmpty(sourceName) ? getAdNetwork() : sourceName;
    }

    @Override
    public void release() {
        super.release();

        int size = ads.size();
        for (int i = 0; i < size; i++) {
            AdData data = ads.get(i);
            data.unbindDownloadListener();
        }
        ads.clear();
    }

    /**
     * All nine get*Type helpers return adPosition, so every status check compares the same field
     * with "PAGES".
     */
    private static String getClickType(NativeAdAdapter adapter) {
        return adapter.adPosition;
    }

    private static String getInstallingType(NativeAdAdapter adapter) {
        return adapter.adPosition;
    }

    private static String getPointType(NativeAdAdapter adapter) {
        return adapter.adPosition;
    }

    private static String getDownloadType(NativeAdAdapter adapter) {
        return adapter.adPosition;
    }

    private static String getOpenType(NativeAdAdapter adapter) {
        return adapter.adPosition;
    }

    private static String getNoNetworkType(NativeAdAdapter adapter) {
        return adapter.adPosition;
    }

    private static String getShowType(NativeAdAdapter adapter) {
        return adapter.adPosition;
    }

    private static String getPopupType(NativeAdAdapter adapter) {
        return adapter.adPosition;
    }

    private static String getTriggerType(NativeAdAdapter adapter) {
        return adapter.adPosition;
    }

    /**
     * Static bridge used by AdClickListener to reach the private price parser.
     */
    private static long getDiscountedPrice(NativeAdAdapter adapter, AdData adData) {
        return adapter.parseDiscountedPrice(adData);
    }
}
