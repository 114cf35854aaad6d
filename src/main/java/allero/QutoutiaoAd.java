/*
 * Adapts a Qutoutiao IMultiAdObject to BaseAd. bindContainer binds the given views to the SDK
 * object and sends exposure and click to the reporting methods and then to the listener. Material
 * type picks the image mode, interaction type decides isInteractive, and release destroys the SDK
 * object while swallowing any throwable.
 */
package allero;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qumeng.advlib.core.IMultiAdObject;
import com.torbedor.utils.LOG;
import com.zy.base_module.render.SelfRenderContainer;

import java.util.List;

import ad.render.BaseAd;
import ad.util.AppEnv;
import plugin.zhangyue.com.shortplay.R;

/**
 * 趣头条广告
 **/
public class QutoutiaoAd extends BaseAd {

    /**
     * Used as the log tag only. getAdFrom reports "qutoutiao" instead.
     */
    public static final String SOURCE_NAME = "趣头条";
    /**
     * Only getAdTitle, getImageUrl, getMaterialType and getAppPackage guard against null. The
     * other methods call it directly.
     */
    public IMultiAdObject adObject;

    public QutoutiaoAd(IMultiAdObject adObject) {
        this.adObject = adObject;
    }

    @Override
    public void bindContainer(Activity activity, @NonNull final SelfRenderContainer container, @NonNull List<View> views, @Nullable List<View> clickViews, final AdInteractionListener listener) {

        // Exposure and click are reported before the listener is told. The listener may be null.
        // Failure callback onAdFailed is only logged, and only in debuggable builds.
        adObject.bindEvent(container, views, new IMultiAdObject.ADEventListener() {

            @Override
            public void onADExposed() {
                reportExpose();
                if (listener != null) {
                    listener.onAdShow(QutoutiaoAd.this);
                }
            }

            @Override
            public void onAdClick() {
                reportClick();
                if (listener != null) {
                    // The whole container is passed as the clicked view, because the SDK callback
                    // gives no view.
                    listener.onAdClicked(container, QutoutiaoAd.this);
                }
            }

            @Override
            public void onAdFailed(String s) {
                if (AppEnv.isDebuggable())
                    LOG.D(SOURCE_NAME, "onAdFailed: " + s);
            }
        });


    }

    @Override
    public String getAdTitle() {
        return adObject != null ? adObject.getTitle() : "";
    }

    @Override
    public String getAdDescription() {
        // Always empty, whatever the ad contains.
        return "";
    }

    @Override
    public String getImageUrl() {
        // Returns the first URL, or "" when the object or its list is null or empty.
        return adObject != null && adObject.getImageUrls() != null && adObject.getImageUrls().size() > 0 ? adObject.getImageUrls().get(0) : "";
    }

    @Override
    public List<String> getImageUrls() {
        return adObject.getImageUrls();
    }

    @Override
    public int getImageMode() {
        // Material types 1 and 2 map to 100, type 4 to 104 and type 9 to 103. Any other type, for
        // example 3, falls through to 0.
        if (adObject.getMaterialType() == 1 || adObject.getMaterialType() == 2)
            return 100;

        if (adObject.getMaterialType() == 4)
            return 104;

        if (adObject.getMaterialType() == 9)
            return 103;

        return 0;
    }

    @Override
    public String getMaterialType() {
        // Falls back to the base value when there is no object. Otherwise the numeric material
        // type is turned into text, for example 9 becomes "9".
        if (adObject == null)
            return super.getMaterialType();

        return String.valueOf(adObject.getMaterialType());
    }

    @Override
    public int getAdIconRes() {
        return R.drawable.zy_union_ic_logo_qtt;
    }

    @Override
    public String getAdFrom() {
        return "qutoutiao";
    }

    @Override
    public boolean isInteractive() {
        // True only for interaction types 0 and 2, so type 1, for example, is not interactive.
        return adObject.getInteractionType() == 2
                || adObject.getInteractionType() == 0;
    }


    @Override
    public View createAdView(Activity activity) {
        // Returns the SDK's video view, built with the given activity.
        return adObject.getVideoView(activity);
    }

    @Override
    public String getAppPackage() {
        return adObject != null ? adObject.getAppPackageName() : "";
    }

    @Override
    public void release() {
        super.release();
        // Any throwable from destroy is caught and dropped. The base release has already run, so
        // it cannot be skipped.
        try {
            adObject.destroy();
        } catch (Throwable e) {
        }
    }

}
