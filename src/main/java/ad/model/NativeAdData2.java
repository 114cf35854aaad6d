/*
 * Holds the display data of one native ad and passes its view, lifecycle and listener calls on to
 * an AdController. bindResponse copies fields from an AdData into the public fields and copies its
 * URL lists into new ArrayLists. It then calls parseTemplateData, which can overwrite srcUrls,
 * title and related lists depending on the mark. Every call that goes to the provider first checks
 * it for null. The remaining getters build display choices from the stored strings, such as the
 * logo drawable and a numeric display code.
 */
package ad.model;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import ad.config2.AppInfo;
import ad.config2.SelfRenderDownloadInfo;
import ad.controller.AdController;
import ad.core.AdUtils;
import ad.listener.AdClickListener;
import ad.store.AdRuntime;
import ad.util.AdResIds;
import ad.util.AppEnv;
import ad.view.AdViewBase;
import app.card.CardGroup;
import app.card.CardItem;
import app.card.CardsVideo;
import app.card.OneDragTwo;
import app.nativead.AdBinder;
import com.torbedor.ireader.zyadsdk.comm.managers.NativeExpressAdM;
import com.torbedor.utils.LOG;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import plugin.zhangyue.com.ad_core.R;

public class NativeAdData2 implements Serializable {

    public static final long SERIAL_VERSION_UID = -3636377092178841075L;
    /**
     * 广告商
     **/
    public String from;
    public int place;
    public AppInfo adInfo;
    public ArrayList<String> srcUrls;
    public ArrayList<String> mzMurls;
    public String title;
    public String mark;
    public String iconUrl;
    public double price;
    public String adCode;
    public String description;
    public String adId;
    public String content;
    public String subTitle;
    public String sdkName;
    public String appName;
    public String floatTitle;
    public String fullScreen;
    public String channel;
    /**
     * Transient, so a deserialized copy keeps its data fields but has a null provider. Every
     * provider-backed method then does nothing or returns null or false.
     */
    public transient AdController provider;
    public String fromUrl;
    public String deepLink;
    public String fromLogo;
    public String interactionType;
    public String hasAdLogo;
    public String adType;
    public String extra;
    public int adSourceType;
    public boolean canDownload;
    public int downloadType;
    public int count;
    public boolean hasVideo;
    public boolean autoPlay;
    public ArrayList<String> subtitleList;
    public AdData adResponse;
    public ArrayList<String> images;
    public ArrayList<String> iconUrls;
    public Templates templates;
    public String adTag;

    /**
     * The provider may be null. The object still holds data, and the delegating methods turn into
     * no-ops.
     */
    public NativeAdData2(AdController provider) {
        this.provider = provider;
    }

    /**
     * Picks the template section to read from the mark. Marks other than 1-8, 1-9, 1-11 and 1-12
     * only store templates. A null templates, a null section or an empty item list leaves the
     * values already set by bindResponse in place.
     */
    private void parseTemplateData(AdData resp) {
        this.templates = resp.templates;
        // Six-grid layout: title becomes the group title, and srcUrls holds one picture URL per
        // item, in item order.
        if ("1-8".equals(resp.mark)) {
            if (templates != null) {
                CardGroup cardGroup = templates.getSixGrid();
                if (cardGroup != null) {
                    title = cardGroup.getTitle();
                    List<CardItem> items = cardGroup.getItems();
                    if (items != null && !items.isEmpty()) {
                        srcUrls = new ArrayList<>();
                        for (CardItem item : items) {
                            String picUrl = item.getPicUrl();
                            srcUrls.add(picUrl);
                        }
                    }
                }
            }
        } else if ("1-9".equals(resp.mark)) {
            if (templates != null) {
                OneDragTwo oneDragTwo = templates.getOneDragTwo();
                if (oneDragTwo != null) {
                    List<CardItem> items = oneDragTwo.getItems();
                    if (items != null && !items.isEmpty()) {
                        srcUrls = new ArrayList<>();
                        subtitleList = new ArrayList<String>();
                        images = new ArrayList<>();
                        // The three lists grow together, so index i in srcUrls, images and
                        // subtitleList describes the same item. Note that images receives the item
                        // titles, not picture URLs.
                        for (CardItem item : items) {
                            String picUrl = item.getPicUrl();
                            srcUrls.add(picUrl);
                            images.add(item.getTitle());
                            subtitleList.add(item.getSubTitle());
                        }
                    }
                }
            }
        } else if ("1-11".equals(resp.mark) || "1-12".equals(resp.mark)) {
            if (templates != null) {
                CardsVideo cardsVideo = templates.getCardsVideo();
                if (cardsVideo != null) {
                    // Video cards replace srcUrls with a single video URL and iconUrls with a
                    // single picture URL. iconUrl takes the card's text.
                    srcUrls = new ArrayList<>();
                    iconUrls = new ArrayList<>();
                    srcUrls.add(cardsVideo.getVideoUrl());
                    iconUrls.add(cardsVideo.getPicUrl());
                    iconUrl = cardsVideo.getText();
                }

            }
        }
    }


    public int getAdSourceType() {
        return adSourceType;
    }

    public ArrayList<String> getSrcUrls() {
        return srcUrls;
    }

    /**
     * Stores the click listener on the provider. Without a provider it is silently dropped.
     */
    public void setEventListener(AdClickListener adListener) {
        if (provider != null) {
            provider.setAdListener(adListener);
        }
    }

    public ArrayList<String> getSubtitleList() {
        return subtitleList;
    }

    public Templates getTemplates() {
        return templates;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public ArrayList<String> getIconUrls() {
        return iconUrls;
    }

    public String getSubTitle() {
        return subTitle;
    }

    /**
     * A null response leaves the object unchanged. The response reference itself is kept, so
     * setStartTime later writes into the caller's object. Several fields take differently named
     * sources: adId from height, subTitle from width, deepLink from iconTitle, canDownload from
     * isFalseTouchRate, hasVideo from isSkipEnabled.
     */
    public void bindResponse(AdData response) {
        if (null == response) return;

        this.adResponse = response;
        this.adId = response.height;
        this.subTitle = response.width;
        this.sdkName = response.appName;
        this.adCode = response.from;
        this.appName = response.appSize;
        this.floatTitle = response.floatTitle;
        this.fullScreen = response.fullScreen;
        this.title = response.title;
        this.channel = response.pid;
        this.content = response.content;
        this.fromUrl = response.icon;
        this.deepLink = response.iconTitle;
        this.fromLogo = response.fromLogo;
        this.from = response.from;
        this.interactionType = response.targetType;
        this.extra = response.reqId;
        this.price = response.price;
        this.hasAdLogo = response.hasAdLogo;
        this.adType = response.creativeType;
        this.adSourceType = response.sid;
        this.mark = response.mark;
        this.place = response.place;
        this.hasVideo = response.isSkipEnabled;
        this.adInfo = response.appInfo;
        this.downloadType = response.styleType;
        this.canDownload = response.isFalseTouchRate;
        this.autoPlay = response.isCache;

        // Copied element by element into a new list, so later changes to the response's list do
        // not reach this object. A null or empty source keeps whatever srcUrls held before.
        if (response.srcUrls != null && !response.srcUrls.isEmpty()) {
            srcUrls = new ArrayList<>();
            for (int i = 0; i < response.srcUrls.size(); i++) {
                srcUrls.add(response.srcUrls.get(i));
            }
        }

        if (response.mzMurls != null && !response.mzMurls.isEmpty()) {
            this.mzMurls = new ArrayList<>();
            for (int i = 0; i < response.mzMurls.size(); i++) {
                mzMurls.add(response.mzMurls.get(i));
            }
        }

        // Must run after the srcUrls copy and the title assignment, because template marks
        // overwrite both.
        parseTemplateData(response);
        this.description = response.ctr;
    }

    /**
     * Forwards to provider.setDownloadInfo.
     */
    public void setAdShowListener(SelfRenderDownloadInfo adListener) {
        if (provider != null) {
            provider.setDownloadInfo(adListener);
        }
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    /**
     * Forwards to provider.setVisible.
     */
    public void setSoundEnabled(boolean isVisible) {
        if (provider != null) {
            provider.setVisible(isVisible);
        }
    }

    /**
     * Compares case-insensitively, so both "2" and a null adType are handled without throwing;
     * null gives false.
     */
    public boolean isTypeTwo() {
        return "2".equalsIgnoreCase(adType);
    }

    public boolean canDownload() {
        return canDownload;
    }

    /**
     * Returns the provider's position id, or null when there is no provider.
     */
    public String getExtraInfo() {
        if (provider != null) {
            return provider.getPosId();
        }
        return null;
    }

    public void restoreState(Bundle savedInstanceState, String positionId) {
        if (provider != null) {
            // The tag is set before restoring, so the provider already has the position id while
            // it restores.
            provider.setTag(positionId);
            provider.restoreState(savedInstanceState);
        }
    }

    public void reportStart() {
        if (provider == null) return;
        // Only NativeExpressAdM providers report play start; other provider types ignore the call.
        if (provider instanceof NativeExpressAdM) {
            ((NativeExpressAdM) provider).reportPlayStart();
        }
    }

    public void setVideoMuted(boolean mute) {
        // instanceof is false for null, so no separate null check is needed.
        if (provider instanceof AdViewBase) {
            ((AdViewBase) provider).setMute(mute);
        }
    }

    /*
     * 获取广告是否可用
     */
    public boolean isAdAvailable() {
        // Returns false when there is no provider.
        if (provider != null) {
            return provider.isReady();
        }
        return false;
    }

    public void setStartTime(long time) {
        // Does nothing until bindResponse has stored a response.
        if (null != adResponse) {
            adResponse.requestStartTime = time;
        }
    }

    public AdData getAdResponse() {
        return adResponse;
    }

    /**
     * Starts from the DSP drawable. If from is non-empty and hasAdLogo is exactly "YES", the
     * network key picks a network logo. If hasAdLogo is "NO", the transparent small logo is used.
     * Any other case keeps the DSP drawable.
     */
    public int getLogoResource() {
        int source = R.drawable.zy_union_ad_logo_dsp;
        if (!TextUtils.isEmpty(getFrom()) && "YES".equals(hasAdLogo)) {
            // from uses "{##}" as a separator, and only the first segment is matched, upper-cased.
            // For example, "csj{##}abc" gives "CSJ" and so the CSJ logo. An unknown key keeps the
            // default.
            String[] split = getFrom().split("\\{##\\}");
            if (split != null && split[0] != null) {
                String key = split[0];
                switch (key.toUpperCase(Locale.ROOT)) {
                    case "GDT":
                        source = AdResIds.getGdtLogoResId();
                        break;
                    case "BAIDU":
                        source = AdResIds.getBaiduLogoResId();
                        break;
                    case "CSJ":
                        source = AdResIds.getCsjLogoResId();
                        break;
                    case "SHH":
                        source = AdResIds.getMsLogoResId();
                        break;
                    case "XUNFEI":
                    // Both spellings map to the same logo.
                    case "VOICEADS":
                        source = AdResIds.getXfLogoResId();
                        break;
                    case "INMOBI":
                        source = AdResIds.getInmobiLogoResId();
                        break;
                    default:
                        break;
                }
            }
        } else if ("NO".equals(hasAdLogo)) {
            source = R.drawable.zy_union_ic_union_logo_small_transparent;
        }
        return source;
    }

    public AppInfo getAdInfo() {
        return adInfo;
    }

    public String getSdkName() {
        return sdkName;
    }

    public void destroy() {
        if (provider != null) {
            provider.destroy();
        }
    }

    public String getAppName() {
        return appName;
    }

    public void saveState(Bundle outState) {
        if (provider != null) {
            provider.saveState(outState);
        }
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Returns null when there is no provider.
     */
    public View createAdView(Activity activity) {
        if (null != provider) {
            return provider.createView(activity);
        }
        return null;
    }

    public String getContent() {
        return this.content;
    }

    /**
     * Passes the container, click views, creative views and binder to the provider. Nothing is
     * registered without one.
     */
    public void registerViewForInteraction(ViewGroup adView, List<View> clickViews, List<View> creativeViews, AdBinder binder) {
        if (provider != null) {
            provider.bindView(adView, clickViews, creativeViews, binder);
        }
    }

    public String getFloatTitle() {
        return floatTitle;
    }

    public String getFrom() {
        return from;
    }

    public String getFromLogo() {
        // Returns a blank string for "NO" so callers show no source logo. Any other value returns
        // fromLogo as stored, which may be null.
        if ("NO".equals(hasAdLogo)) {
            return "";
        }
        return fromLogo;
    }

    public String getFullScreen() {
        return fullScreen;
    }

    public boolean hasAdLogo() {

        // The value is logged only in debuggable builds. The result is true only for exactly
        // "YES".
        if (AppEnv.isDebuggable()) {
            LOG.D("ad_has_logo", "zyad_union : haslogo" + hasAdLogo);
        }
        return "YES".equals(hasAdLogo);
    }

    public String getAdId() {
        return adId;
    }

    public String getFromUrl() {
        return fromUrl;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public int getDisplayCode() {
        // Returns 0 for an empty mark and for any mark without a case below.
        if (TextUtils.isEmpty(mark)) return 0;
        int displayCode = 0;
        switch (mark) {
            case "1-16":
                displayCode = 106;
                break;
            case "1-18":
                displayCode = 105;
                break;
            case "1-17":
                displayCode = 103;
                break;
            case "1-19":
                displayCode = 104;
                break;
            case "2-2":
                // For "2-2" the result depends on downloadType: 1 gives 103, and any other value
                // gives 104.
                if (downloadType == 1) {
                    displayCode = 103;
                } else {
                    displayCode = 104;
                }
                break;
            case "icon-square":
                // "icon-square" yields 109 only when the global ad config supports self download
                // and interactionType is "3"; otherwise it stays 0.
                if (AdRuntime.getInstance().getAdConfig().isSupportOapsSelfDownload() && "3".equals(interactionType)) {
                    displayCode = 109;
                }
                break;
            default:
                break;
        }
        return displayCode;
    }

    public String getFirstSrcUrl() {
        // Never returns null. It gives "" when the list is null or empty, or when its first
        // element is empty.
        String firstSrcUrl = "";
        if (srcUrls != null && !srcUrls.isEmpty() && !TextUtils.isEmpty(srcUrls.get(0))) {
            firstSrcUrl = srcUrls.get(0);
        }
        return firstSrcUrl;
    }

    public String getInteractionType() {
        return interactionType;
    }

    public String getMark() {
        return mark;
    }

    @Override
    @NonNull
    public String toString() {
        // Multi-line dump for logging. The srcUrls and mzMurls parts go through AdUtils.toString
        // and get no newline after them. templates prints blank when null.
        return " ZyNativeAd: \n" +
                " float_title: " + floatTitle + "\n" +
                " full_screen: " + fullScreen + "\n" +
                " title: " + title + "\n" +
                " content: " + content + "\n" +
                " from_logo: " + fromLogo + "\n" +
                " from: " + from + "\n" +
                " hasAdLogo: " + hasAdLogo + "\n" +
                " interactionType: " + interactionType + "\n" +
                " price: " + price + "\n" +
                " srcUrls: " + AdUtils.toString(srcUrls) +
                " mzMurl: " + AdUtils.toString(mzMurls) +
                " mark: " + mark + "\n" +
                " place: " + place + "\n" +
                " templates: " + (null != templates ? templates.toString() : "");
    }

    public ArrayList<String> getMzMurls() {
        return mzMurls;
    }

    public String getAdCode() {
        return adCode;
    }

    public int getPlace() {
        return place;
    }

    public double getPrice() {
        return price;
    }

    public String getExtra() {
        return extra;
    }

    public void setDisplayMode(int mode) {
        if (provider != null) {
            // Forwards the mode to provider.setDuration.
            provider.setDuration(mode);
        }
    }
}
