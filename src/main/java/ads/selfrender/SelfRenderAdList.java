/*
 * Wraps a list of AdData records as one self-rendered ad unit, whose UI the host draws from
 * per-index accessors. Binding runs in two passes. bindContainerWithMap reports exposure, stamps
 * each shown item and installs a touch hook on the container that stores the latest down/up
 * coordinates in shared fields. bindViewWithMap then attaches one click listener per shown index.
 * Those listeners read the shared touch fields at click time, so the hook must be in place before
 * clicks arrive for the coordinates to be filled. Keys in the view maps are positions in adList.
 */
package ads.selfrender;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.app.PluginRely;
import com.torbedor.ireader.zyadsdk.comm.managers.OVApkDownloadMonitorManager;
import com.torbedor.utils.LOG;
import com.zy.base_module.render.SelfRenderContainer;

import ad.config2.AdRenderInfo;
import ad.config2.AppInfo;
import ad.config2.SelfRenderDownloadInfo;
import ad.core.AdJumpUtils;
import ad.core.AdReporter;
import ad.model.AdData;
import ad.render.BaseAd;
import ad.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import plugin.zhangyue.com.ad_core.R;

public class SelfRenderAdList extends BaseAd {
    public final List<AdData> adList;
    /**
     * Holds the AdRenderInfo built by getRenderInfo for each index. Entries are never removed, so
     * later edits to an AdData are not seen by cached entries.
     */
    public final HashMap<Integer, AdRenderInfo> viewModelCache;
    /**
     * These four fields hold the coordinates of the last down and up touches on the container as
     * integer strings. They are shared by every item in the list and stay null until the first
     * touch.
     */
    public String touchDownX;
    public String touchDownY;
    public String touchUpX;
    public String touchUpY;

    public SelfRenderAdList(List<AdData> adList) {
        this.adList = adList;
        viewModelCache = new HashMap<>();
        setAutoRender(true);
    }

    @Override
    public int getAdCount() {
        // A null list counts as zero ads.
        return adList == null ? 0 : adList.size();
    }

    /**
     * Only a null list or an index at or past the size is rejected here.
     */
    private boolean isIndexInvalid(int index) {
        return adList == null || index >= adList.size();
    }

    @Override
    public void bindContainerWithMap(Activity activity,
                         @NonNull SelfRenderContainer bindView,
                         @NonNull HashMap<Integer, List<View>> adViewInfo,
                         @Nullable HashMap<Integer, List<View>> renderViews,
                         AdInteractionListener listener) {
        // Exposure and onAdShow fire once for the whole list, before the loop and whether or not
        // any index has views.
        reportExpose();
        if (listener != null) {
            listener.onAdShow(this);
        }
        int size = adList.size();
        for (int i = 0; i < size; i++) {
            List<View> adViews = adViewInfo.get(i);
            // Indexes missing from the view map are skipped, so they get no monitor or creative
            // report.
            if (adViews == null) continue;
            AdData data = adList.get(i);
            data.screenOrientation = getAdStyleType();
            // sessionId gets the total list size as text; with 3 ads every shown item gets "3".
            data.sessionId = String.valueOf(adList.size());
            // Only the first item takes getRequestIndex(); the rest are fixed at 1.
            if (i == 0) {
                data.adTemplateType = getRequestIndex();
            } else {
                data.adTemplateType = 1;
            }

            AdReporter.reportMonitorUrls(data, getSourceName());
            AdReporter.reportCreativeNotify(data, getAdPosition());
            // The listener goes on the shared container, and each pass of the loop sets it again.
            // Returning false leaves the event unconsumed, so child views still receive it.
            bindView.setOnTouchEventListener(new SelfRenderContainer.OnTouchEventListener() {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    SelfRenderAdList.this.recordTouch(event);
                    return false;
                }
            });
        }
    }

    @Override
    public View createAdView(Activity act) {
        return null;
    }

    @Override
    public List<String> getImageUrls() {
        return null;
    }

    @Override
    public boolean isVideoAd() {
        return false;
    }

    @Override
    public int getImageMode() {
        return 114;
    }

    @Override
    public AdRenderInfo getRenderInfo(int index) {
        if (isIndexInvalid(index)) return null;

        // A cached entry returns the same object on every call for that index.
        AdRenderInfo cache = viewModelCache.get(index);
        if (cache != null) return cache;

        AdRenderInfo info = new AdRenderInfo();
        AdData data = adList.get(index);
        info.packageName = data.packageName;
        info.content = data.content;
        // Uses the first image URL, or "" when the list is null or empty.
        info.srcUrl = data.srcUrls == null || data.srcUrls.isEmpty() ? "" : data.srcUrls.get(0);

        AppInfo appInfo = data.appInfo;
        // The app fields, including appSize (taken from data, not appInfo), are filled only when
        // appInfo exists; otherwise they keep the AdRenderInfo defaults.
        if (appInfo != null) {
            info.appName = appInfo.appName;
            info.developer = appInfo.developer;
            info.appVersion = appInfo.appVersion;
            info.detailUrl = appInfo.detailUrl;
            info.privacyUrl = appInfo.privacyUrl;
            info.appSize = data.appSize;
        }
        viewModelCache.put(index, info);
        return info;
    }

    @Override
    public String getImageUrlAt(int index) {
        if (isIndexInvalid(index)) return null;

        AdData ad = adList.get(index);
        if (ad.srcUrls != null && !ad.srcUrls.isEmpty()) {
            return ad.srcUrls.get(0);
        }
        return null;
    }

    @Override
    public String getDescAt(int index) {
        if (isIndexInvalid(index)) return null;

        return adList.get(index).content;
    }

    @Override
    public String getButtonTextAt(int index) {
        String pkgName = getPackageName(index);
        // The label depends only on whether the package is installed. For an invalid index the
        // null package name is passed to AppUtils as is.
        return AppUtils.isPackageInstalled(PluginRely.getAppContext(), pkgName) ? "打开" : "下载";
    }

    public String getDeveloper(int index) {
        if (isIndexInvalid(index)) return null;
        // Returns null for an invalid index but "" when the item has no appInfo.
        return adList.get(index).appInfo == null ? "" : adList.get(index).appInfo.developer;
    }

    @Override
    public String getAppNameAt(int index) {
        if (isIndexInvalid(index)) return null;
        return adList.get(index).appInfo == null ? "" : adList.get(index).appInfo.appName;
    }

    public String getPackageName(int index) {
        if (isIndexInvalid(index)) return null;
        return adList.get(index).packageName;
    }

    public String getAppSize(int index) {
        if (isIndexInvalid(index)) return null;
        return adList.get(index).appSize;
    }

    public String getAppVersion(int index) {
        if (isIndexInvalid(index)) return null;
        return adList.get(index).appInfo == null ? "" : adList.get(index).appInfo.appVersion;
    }

    public void showPermissionPage(int index, Context ctx) {
        // Does nothing when the index is invalid, appInfo is null or detailUrl is empty. Otherwise
        // it builds a throwaway AdData carrying only a title and a one-URL dUrls list to open the
        // page.
        if (isIndexInvalid(index)) return;
        // 应用权限
        if (adList.get(index).appInfo != null) {
            String detailUrl = adList.get(index).appInfo.detailUrl;
            if (!TextUtils.isEmpty(detailUrl)) {
                AdData adData = new AdData();
                adData.title = "应用权限";
                adData.dUrls = new ArrayList<>();
                adData.dUrls.add(detailUrl);
                AdJumpUtils.startAdActivity(ctx, adData);
            }
        }
    }

    public void showPrivacyPolicy(int index, Context ctx) {
        // Same flow as showPermissionPage, but it opens privacyUrl.
        if (isIndexInvalid(index)) return;
        // 隐私政策
        if (adList.get(index).appInfo != null) {
            String privacyUrl = adList.get(index).appInfo.privacyUrl;
            if (!TextUtils.isEmpty(privacyUrl)) {
                AdData adData = new AdData();
                adData.title = "隐私协议";
                adData.dUrls = new ArrayList<>();
                adData.dUrls.add(privacyUrl);
                AdJumpUtils.startAdActivity(ctx, adData);
            }
        }
    }

    public void recordTouch(MotionEvent event) {
        // Only down and up are recorded, and move or cancel events leave the fields unchanged.
        // Coordinates are truncated to int, so an x of 12.7 is stored as "12".
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = String.valueOf((int) event.getX());
                touchDownY = String.valueOf((int) event.getY());
                break;

            case MotionEvent.ACTION_UP:
                touchUpX = String.valueOf((int) event.getX());
                touchUpY = String.valueOf((int) event.getY());
                break;

            default:
                break;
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
        // The parent binds first; then each index that has views gets one listener shared by all
        // of its views.
        super.bindViewWithMap(activity, bindView, mustViewInfo, renderViews, listener, loadListener, isLandingLoaded);
        int size = adList.size();
        for (int i = 0; i < size; i++) {
            List<View> adViews = mustViewInfo.get(i);
            if (adViews == null) continue;
            AdData data = adList.get(i);
            View.OnClickListener clickListener = createClickListener(i, data, listener, isLandingLoaded);
            for (View view : adViews) {
                // A view that already has a click listener keeps it, so rebinding doesn't replace
                // the first listener attached.
                if (view.hasOnClickListeners()) continue;
                view.setOnClickListener(clickListener);
            }
        }
    }

    public View.OnClickListener createClickListener(final int index,
                                                     final AdData ad,
                                                     final AdInteractionListener listener,
                                                     final boolean isLandingLoaded) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rapid repeat tap returns before any report or navigation.
                if (PluginRely.inQuickClick()) return;

                reportClick();
                // The shared touch strings are copied into these AdData fields at click time. If
                // no down/up has been seen yet, they are null.
                ad.adVisibleRatio = touchDownX;
                ad.adClickRatio = touchDownY;
                ad.adExposeTime = touchUpX;
                ad.adDurationLimit = touchUpY;
                ad.isAutoDownload = isLandingLoaded;
                // retryCount holds the one-based position, so index 0 gives 1.
                ad.retryCount = index + 1;
                ad.sourceName = getFallbackTag();
                AdReporter.reportClickUrls(ad, getSourceName());
                AdReporter.reportCreativeAsync(ad, getAdPosition());

                // Both branches run handleClick; an installed app additionally gets extra event 8
                // with only the package name.
                if (AppUtils.isPackageInstalled(v.getContext(), ad.packageName)) {
                    handleClick(v.getContext(), ad, listener);
                    if (listener != null) {
                        // 打开app
                        listener.onExtraEvent(8, ad.packageName);
                    }
                } else {
                    handleClick(v.getContext(), ad, listener);
                }
            }

            private void handleClick(Context context, AdData data, AdInteractionListener listener) {
                if (listener != null) {
                    String appName;
                    // Falls back to androidId when there is no appInfo.
                    if (data.appInfo != null) {
                        appName = data.appInfo.appName;
                    } else {
                        appName = data.androidId;
                    }
                    String srcUrl = data.srcUrls != null && data.srcUrls.size() > 0 ? data.srcUrls.get(0) : "";
                    listener.onExtraEvent(8, data.packageName, appName,
                            srcUrl, data.extData != null ? data.extData : "");
                }
                // A failure to start the download is logged and swallowed, so openAd below still
                // runs.
                try {
                    OVApkDownloadMonitorManager.getInstance().startDownload(context, data, listener);
                } catch (Throwable th) {
                    LOG.e(th);
                }
                AdJumpUtils.openAd(context, data, null);
            }
        };
    }

    public int getLogoResOf(int index) {
        // Logo choice depends on the item's `from` value; any other value falls back to
        // getAdIconRes, which is 0 here.
        if (adList.get(index) != null) {
            String downloadSource = adList.get(index).from;
            if ("OPPOAPP".equals(downloadSource)) {
                return R.drawable.zy_union_ad_logo_oppo_download;
            } else if ("VIVOAPP".equals(downloadSource)) {
                return R.drawable.zy_union_ad_logo_vivo_download;
            }
        }
        return getAdIconRes();
    }

    @Override
    public int getAdIconRes() {
        return 0;
    }


    @Override
    public String getSubTitle() {
        return null;
    }

    @Override
    public String getSdkType() {
        return null;
    }

    public boolean isFalseTouchRate() {
        // Only the first item's flag decides the answer; a null or empty list gives false.
        if (adList != null && adList.size() > 0) {
            LOG.D("is_false_touch_rate :", "" + adList.get(0).isFalseTouchRate);
            return adList.get(0).isFalseTouchRate;
        }
        return false;
    }

    @Override
    public String getAdFrom() {
        // The first item's `from` stands for the whole list; with no items, the parent's value is
        // used.
        if (adList != null && adList.size() > 0) {
            return adList.get(0).from;
        }
        return super.getAdFrom();
    }

    public boolean isSelfRender() {
        return true;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    public String getFallbackTag() {
        // A null or empty sourceName falls back to getAdNetwork().
        return TextUtils.isEmpty(sourceName) ? getAdNetwork() : sourceName;
    }

    @Override
    public void bindContainer(Activity activity, @NonNull SelfRenderContainer subBindView, @NonNull List<View> mustViews, @Nullable List<View> optionalViews, AdInteractionListener listener) {

    }

    @Override
    public SelfRenderDownloadInfo getDownloadInfo(int index) {
        // Returns the item's cacheInfo directly, or null for an invalid index.
        if (isIndexInvalid(index)) return null;
        return adList.get(index).cacheInfo;
    }
}
