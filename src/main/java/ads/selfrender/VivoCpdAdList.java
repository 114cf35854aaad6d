/*
 * Specializes the native adapter for a list of app ads and adds install-manager bookkeeping. After
 * the parent binds, it reports exposure for shown items. On a tap it sends click and install-start
 * reports, and it registers a download progress listener per package, which release() later
 * removes. Its own click listener replaces whatever sits on each creative anchor. That listener
 * reports the click, then opens an installed app, or, only when a network is active, opens the ad
 * and starts install tracking. The ads list and the downX..upY touch fields come from the parent
 * class.
 */
package ads.selfrender;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.app.PluginRely;
import com.zy.base_module.render.SelfRenderContainer;

import ad.core.AdClickHandler;
import ad.core.AdReporter;
import ad.model.AdData;
import ad.util.AppUtils;
import ad.util.DeviceInfo;
import app.galdarix.AdInstallManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import plugin.zhangyue.com.ad_core.R;

public class VivoCpdAdList extends NativeAdAdapter {
    public static final String VALUE_YES = "YES";
    public static final String VIVO_SSP_TAG = "ssp#VIVOCPD";

    public VivoCpdAdList(List<AdData> adList) {
        super(adList);
    }

    @Override
    public void bindContainerWithMap(Activity activity, @NonNull SelfRenderContainer bindView, @NonNull HashMap<Integer, List<View>> mustViewInfo, @Nullable HashMap<Integer, List<View>> optionalViewInfo, AdInteractionListener listener) {
        super.bindContainerWithMap(activity, bindView, mustViewInfo, optionalViewInfo, listener);
        // Collects the ads for indexes that have views; the map size only sizes the list.
        List<AdData> appAdList = new ArrayList<>(mustViewInfo.size());
        int size = ads.size();
        for (int i = 0; i < size; i++) {
            List<View> adViews = mustViewInfo.get(i);
            if (adViews == null) continue;

            AdData ad = ads.get(i);
            appAdList.add(ad);
        }
        // Sends one batched exposure report for every shown ad.
        AdInstallManager.getInstance().reportExposure(appAdList, getSourceName());
    }

    public void shuffleAds() {
        if (ads != null) {
            // Shuffles in place, which changes which ad each index refers to. It has to run before
            // binding, since the view maps are keyed by index.
            Collections.shuffle(ads);
        }
    }

    @Override
    public void bindViewWithMap(Activity activity,
                                @NonNull SelfRenderContainer bindView,
                                @NonNull HashMap<Integer, List<View>> mustViewInfo,
                                @Nullable HashMap<Integer, List<View>> renderViews,
                                AdInteractionListener listener,
                                AdLoadListener loadListener,
                                boolean isLandingLoaded) {
        super.bindViewWithMap(activity, bindView, mustViewInfo, renderViews, listener, loadListener, isLandingLoaded);
    }

    @Override
    public void bindContainer(Activity activity, @NonNull SelfRenderContainer subBindView, @NonNull List<View> mustViews, @Nullable List<View> optionalViews, AdInteractionListener listener) {

    }

    @Override
    public void release() {
        // Install-manager listeners are removed for each ad before the parent's release runs.
        for (int i = 0; i < ads.size(); i++) {
            AdInstallManager.getInstance().removeListener(ads.get(i));
        }

        super.release();
    }

    @Override
    public void bindCreativeView(View anchor, int index, AdData ad, AdInteractionListener listener) {
        super.bindCreativeView(anchor, index, ad, listener);
        // Replaces any listener the parent set on the anchor; clickLabel is null and
        // isLandingLoaded is true.
        anchor.setOnClickListener(createClickListener(index, ad, listener, null, true));
    }

    @Override
    public View.OnClickListener createClickListener(final int index,
                                                    final AdData ad,
                                                    final AdInteractionListener listener,
                                                    final TextView clickLabel,
                                                    final boolean isLandingLoaded) {
        return new View.OnClickListener() {
            // the click is reported only once per listener
            public boolean hasReported;

            @Override
            public void onClick(View v) {
                if (PluginRely.inQuickClick()) return;

                // The click is counted before the network check, so an offline tap is still
                // reported here even though handleClick is skipped.
                reportClick();
                ad.isAutoDownload = isLandingLoaded;
                ad.retryCount = index + 1;
                ad.sourceName = getSourceName();
                if (AppUtils.isPackageInstalled(v.getContext(), ad.packageName)) {
                    handleClick(v.getContext(), ad, listener);
                    if (listener != null) {
                        // 打开app
                        listener.onExtraEvent(2, ad.packageName);
                    }
                } else {
                    int activeNetworkCode = DeviceInfo.getActiveNetworkCode(v.getContext());
                    // A code of -1 counts as no network: event 6 fires, and the ad is neither
                    // opened nor tracked for install.
                    if (activeNetworkCode == -1) {
                        if (listener != null) {
                            // 网络未连接
                            listener.onExtraEvent(6);
                        }
                        return;
                    }
                    handleClick(v.getContext(), ad, listener);
                    // Install tracking starts only after handleClick has opened the ad.
                    AdInstallManager.getInstance().onInstallStart(ad, getSourceName());
                }

            }

            private void handleClick(Context context, AdData data, AdInteractionListener listener) {
                if (listener != null) {
                    String appName;
                    if (data.appInfo != null) {
                        appName = data.appInfo.appName;
                    } else {
                        appName = data.androidId;
                    }
                    String srcUrl = data.srcUrls != null && data.srcUrls.size() > 0 ? data.srcUrls.get(0) : "";
                    listener.onExtraEvent(4, data.packageName, appName, srcUrl,
                            data.extData != null ? data.extData : "");
                }

                // The ad opens on every click, while the detailed click report and the
                // install-manager click go out only on the first.
                AdClickHandler.openAd(context, data, null);
                if (!hasReported) {
                    hasReported = true;

                    // Copies the parent's touch coordinates into these AdData fields just before
                    // the one-time report.
                    data.adVisibleRatio = downX;
                    data.adClickRatio = downY;
                    data.adExposeTime = upX;
                    data.adDurationLimit = upY;
                    data.screenOrientation = getAdStyleType();
                    AdReporter.reportClick(data);

                    AdInstallManager.getInstance().reportClick(data, index, getSourceName());
                }
            }
        };
    }

    /**
     * 开始监听ad的下载进度
     */
    @Override
    public void onDownloadListenerCreated(AdData ad, DownloadProgressListener progressListener) {
        // Listeners are keyed by package name, so ads sharing a package share one registration
        // key.
        AdInstallManager.getInstance().addListener(ad.packageName, progressListener);
    }

    @Override
    public int getImageMode() {
        return 113;
    }

    @Override
    public int getAdIconRes() {
        return R.drawable.zy_union_ad_logo_dsp;
    }

    @Override
    public String getAdFrom() {
        return super.getAdFrom();
    }

}
