/*
 * Parses a template JSON object into optional parts (banner, floats, icons, screen ads, grid,
 * cards, home feed, detail), setting each part only when its key holds an object, or an array for
 * oneDragTwo. The four screen ads share one accessor path: resolveDelegate picks the first
 * non-null of eyesOpen, delayScreen, potentScreen and screenLinkage. Every delegate setter, text
 * getter and feature flag goes through it, so when several are present only the first is ever read
 * or changed. With no screen ad, setters do nothing, text getters return "", flags return false
 * and getDelegateData returns null.
 */
package ad.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

import app.card.CardGroup;
import app.card.CardsVideo;
import app.card.OneDragTwo;
import ad.config2.EyeOpenParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class Templates implements Serializable {

    /**
     * Same value as WidgetFloat's serialVersionUID.
     */
    public static final long serialVersionUID = -5342972174859089246L;

    //渠道中部Banner
    public ChannelBanner channelCenterBanner;

    //浮层挂件
    public WidgetFloat widgetFloat;

    //icon浮层
    public PopupFloat popupIconFloat;

    //1min推荐
    public OneMinRecommend oneMinRecommend;

    public EyesOpen eyesOpen;

    public DelayScreenAd delayScreen;

    public PotentScreen potentScreen;

    // 营销icon
    public FeaturedIcon featuredIcon;

    // 男性icon
    public FeaturedIcon maleIcon;

    // 女性icon
    public FeaturedIcon femaleIcon;

    //联动屏
    public FeedScreen screenLinkage;

    //六宫格
    public CardGroup sixGrid;

    //一拖二卡片
    public OneDragTwo oneDragTwo;

    //卡片视频
    public CardsVideo cardsVideo;

    //首屏信息流卡片
    public AdAsset homeFeed;
    /**
     * Download, deep-link and effect-material data of the template ad; null when the response has
     * no "detail" object.
     */
    public AdDetail detail;

    /**
     * 依次取 eyesOpen、delayScreen、potentScreen、screenLinkage 中第一个非空的
     */
    public BaseScreenAd resolveDelegate() {
        // Order matters: an eyesOpen present in the JSON shadows every other screen ad for all
        // delegate calls below.
        if (this.eyesOpen != null) {
            return this.eyesOpen;
        }
        if (this.delayScreen != null) {
            return this.delayScreen;
        }
        if (this.potentScreen != null) {
            return this.potentScreen;
        }
        if (this.screenLinkage != null) {
            return this.screenLinkage;
        }
        return null;
    }

    /**
     * Returns null for null input; otherwise a Templates whose missing keys leave their fields
     * null.
     */
    public static Templates fromJson(JSONObject json) {
        Templates template = null;
        if (json != null) {
            template = new Templates();

            JSONObject detail = json.optJSONObject("detail");
            if (detail != null) {
                // org.json optString returns "" for a missing key, so the four AdDetail strings
                // are never null once detail exists.
                template.detail = new AdDetail();
                template.detail.downloadUrl = detail.optString("download_url");
                template.detail.deepLink = detail.optString("deep_link");
                template.detail.materialName = detail.optString("material_name");
                template.detail.materialUrl = detail.optString("material_url");
            }

            // Three icon keys share one parser; only featuredIcon appears in toString.
            JSONObject featuredIcon = json.optJSONObject("featuredIcon");
            if (featuredIcon != null) {
                template.featuredIcon = FeaturedIcon.fromJson(featuredIcon);
            }

            JSONObject maleIcon = json.optJSONObject("maleIcon");
            if (maleIcon != null) {
                template.maleIcon = FeaturedIcon.fromJson(maleIcon);
            }

            JSONObject femaleIcon = json.optJSONObject("femaleIcon");
            if (femaleIcon != null) {
                template.femaleIcon = FeaturedIcon.fromJson(femaleIcon);
            }

            //渠道中部Banner
            JSONObject channelBanner = json.optJSONObject("channelCenterBanner");
            if (channelBanner != null) {
                template.channelCenterBanner = ChannelBanner.parse(channelBanner);
            }

            //浮层挂件
            JSONObject topBanner = json.optJSONObject("widgetFloat");
            if (topBanner != null) {
                template.widgetFloat = WidgetFloat.fromJson(topBanner);
            }

            //icon浮层
            JSONObject iconFloat = json.optJSONObject("popupIconFloat");
            if (iconFloat != null) {
                template.popupIconFloat = PopupFloat.fromJson(iconFloat);
            }

            //1min推荐
            JSONObject oneMinRecommend = json.optJSONObject("oneMinRecommend");
            if (oneMinRecommend != null) {
                template.oneMinRecommend = OneMinRecommend.fromJson(oneMinRecommend);
            }

            JSONObject eyesOpen = json.optJSONObject("eyesOpen");
            if (eyesOpen != null) {
                template.eyesOpen = EyesOpen.fromJson(eyesOpen);
            }

            JSONObject potentScreen = json.optJSONObject("potentScreen");
            if (potentScreen != null) {
                template.potentScreen = PotentScreen.fromJson(potentScreen);
            }

            JSONObject delayScreen = json.optJSONObject("delayScreen");
            if (delayScreen != null) {
                template.delayScreen = DelayScreenAd.parse(delayScreen);
            }

            //联动屏
            JSONObject screenLinkage = json.optJSONObject("screenLinkage");
            if (screenLinkage != null) {
                template.screenLinkage = FeedScreen.fromJson(screenLinkage);
            }

            // 六宫格
            JSONObject sixGrid = json.optJSONObject("sixGrid");
            if (sixGrid != null) {
                template.sixGrid = CardGroup.fromJson(sixGrid);
            }

            // 一拖二卡片
            JSONArray oneDragTwo = json.optJSONArray("oneDragTwo");
            if (oneDragTwo != null) {
                template.oneDragTwo = OneDragTwo.fromJson(oneDragTwo);
            }

            // 卡片视频
            JSONObject cardsVideo = json.optJSONObject("cardsVideo");
            if (cardsVideo != null) {
                template.cardsVideo = CardsVideo.fromJson(cardsVideo);
            }

            // 首屏信息流卡片
            JSONObject homeFeed = json.optJSONObject("homeFeed");
            if (homeFeed != null) {
                template.homeFeed = AdAsset.fromJson(homeFeed);
            }
        }
        return template;
    }

    public void setListener(AdHolder listener) {
        // Sets the listener on the chosen screen ad only, not on any of the other parts.
        BaseScreenAd screenAd = resolveDelegate();
        if (screenAd != null) {
            screenAd.setListener(listener);
        }
    }

    public void setCardsVideo(CardsVideo cardsVideo) {
        this.cardsVideo = cardsVideo;
    }

    public void setSubtitle(String subtitle) {
        BaseScreenAd screenAd = resolveDelegate();
        if (screenAd != null) {
            // The subtitle is passed to the delegate's setOpenUrl.
            screenAd.setOpenUrl(subtitle);
        }
    }

    public void setTitleText(String title) {
        BaseScreenAd screenAd = resolveDelegate();
        if (screenAd != null) {
            // The title is passed to the delegate's setDeepLink.
            screenAd.setDeepLink(title);
        }
    }

    public void setOneDragTwo(OneDragTwo oneDragTwo) {
        this.oneDragTwo = oneDragTwo;
    }

    public void setPopupIconFloat(PopupFloat popupIconFloat) {
        this.popupIconFloat = popupIconFloat;
    }

    public void setShowFlag(boolean isShow) {
        BaseScreenAd screenAd = resolveDelegate();
        if (screenAd != null) {
            // The flag is passed to the delegate's setSkippable.
            screenAd.setSkippable(isShow);
        }
    }

    public void setSixGrid(CardGroup sixGrid) {
        this.sixGrid = sixGrid;
    }

    public void setWidgetFloat(WidgetFloat widgetFloat) {
        this.widgetFloat = widgetFloat;
    }


    public CardsVideo getCardsVideo() {
        return cardsVideo;
    }

    public ChannelBanner getChannelCenterBanner() {
        return channelCenterBanner;
    }

    public EyeOpenParams getDelegateData() {
        BaseScreenAd screenAd = resolveDelegate();
        // Null when no screen ad was parsed.
        return screenAd != null ? screenAd.getAdData() : null;
    }

    public FeaturedIcon getFeaturedIcon() {
        return featuredIcon;
    }

    public FeaturedIcon getFemaleIcon() {
        return femaleIcon;
    }

    public AdAsset getHomeFeed() {
        return homeFeed;
    }

    public FeaturedIcon getMaleIcon() {
        return maleIcon;
    }

    public OneDragTwo getOneDragTwo() {
        return oneDragTwo;
    }

    public OneMinRecommend getOneMinRecommend() {
        return oneMinRecommend;
    }

    public String getTitle() {
        BaseScreenAd screenAd = resolveDelegate();
        // Returns the delegate's getPicUrl, or "" when there is no delegate.
        return screenAd != null ? screenAd.getPicUrl() : "";
    }

    public String getDesc() {
        BaseScreenAd screenAd = resolveDelegate();
        // Returns the delegate's getVideoUrl, or "" when there is no delegate.
        return screenAd != null ? screenAd.getVideoUrl() : "";
    }

    public PopupFloat getPopupIconFloat() {
        return popupIconFloat;
    }

    public CardGroup getSixGrid() {
        return sixGrid;
    }

    public WidgetFloat getWidgetFloat() {
        return widgetFloat;
    }

    public boolean hasAnyFeature() {
        // True when any of the four delegate flags holds; isScreenLinked and isEffectEnabled are
        // not part of it.
        return isPotentEnabled() || isPrimaryEnabled() || isVideoEnabled() || isDelayEnabled();
    }

    public boolean isPrimaryEnabled() {
        BaseScreenAd screenAd = resolveDelegate();
        if (screenAd != null) {
            // Reports the delegate's isDelay.
            return screenAd.isDelay();
        }
        return false;
    }

    public AdDetail getDetail() {
        return detail;
    }

    /**
     * An effect template is one whose detail carries an effect material to play.
     */
    public boolean isEffectEnabled() {
        // Because optString yields "", {"detail":{}} gives false and
        // {"detail":{"material_url":"x"}} gives true; with no detail object it is false.
        return detail != null && detail.materialUrl != null && !detail.materialUrl.isEmpty();
    }

    public boolean hasHomeFeed() {
        return homeFeed != null;
    }

    public boolean isDelayEnabled() {
        BaseScreenAd screenAd = resolveDelegate();
        if (screenAd != null) {
            // Reports the delegate's isLink.
            return screenAd.isLink();
        }
        return false;
    }

    @NonNull
    @Override
    public String toString() {
        // Lists nine parts; maleIcon, femaleIcon, sixGrid, oneDragTwo, cardsVideo, homeFeed and
        // detail are left out.
        return "Templates: " +
                "\nchannelCenterBanner: " + (channelCenterBanner == null ? null : channelCenterBanner.toString()) +
                "\nwidgetFloat: " + (widgetFloat == null ? null : widgetFloat.toString()) +
                "\npopupFloat: " + (popupIconFloat == null ? null : popupIconFloat.toString()) +
                "\noneMinRecommend: " + (oneMinRecommend == null ? null : oneMinRecommend.toString()) +
                "\neyesOpen: " + (eyesOpen == null ? null : eyesOpen.toString()) +
                "\ndelayScreen: " + (delayScreen == null ? null : delayScreen.toString()) +
                "\npotentScreen: " + (potentScreen == null ? null : potentScreen.toString()) +
                "\nfeaturedIcon: " + (featuredIcon == null ? null : featuredIcon.toString()) +
                "\nscreenLinkage: " + (screenLinkage == null ? null : screenLinkage.toString());
    }

    public boolean isPotentEnabled() {
        BaseScreenAd screenAd = resolveDelegate();
        if (screenAd != null) {
            // Reports the delegate's isPolyEye.
            return screenAd.isPolyEye();
        }
        return false;
    }

    public boolean isVideoEnabled() {
        BaseScreenAd screenAd = resolveDelegate();
        if (screenAd != null) {
            // Reports the delegate's isPotent.
            return screenAd.isPotent();
        }
        return false;
    }

    public boolean isScreenLinked() {
        BaseScreenAd screenAd = resolveDelegate();
        if (screenAd != null) {
            // Reports the delegate's isFiveToTen.
            return screenAd.isFiveToTen();
        }
        return false;
    }

    public void refresh() {
        BaseScreenAd screenAd = resolveDelegate();
        if (screenAd != null) {
            // Refreshes only the selected screen ad.
            screenAd.refreshAd();
        }
    }
}
