/*
 * Wraps an AdController in a fluent chain: most setters forward their value to one controller
 * setter when adDelegate is set and return self, so calls can be strung together, and they become
 * no-ops while adDelegate is null. adDelegate is a public field the caller must assign first;
 * values passed before that are not stored or replayed later. The read methods getTitle, isValid
 * and isWebLanding fall back to "", false and false when there is no delegate. Two request values,
 * adSourceTag and multiOaps, are kept on the chain itself.
 */
package ad.model;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ad.controller.AdController;
import app.nativead.AdBinder;

public class AdChain<T> {

    public AdController adDelegate;
    /**
     * Unchecked cast of this to the type parameter: a subclass declared as AdChain of itself gets
     * its own type back from every setter, so chained calls keep the subclass methods in reach.
     */
    public final T self = (T) this;

    public void destroy() {
        if (adDelegate != null) {
            adDelegate.destroy();
        }
    }

    /**
     * Reports the controller's slot id; the empty string means there is no delegate.
     */
    public String getTitle() {
        if (adDelegate != null) {
            return adDelegate.getSlotId();
        }

        return "";
    }

    /**
     * Valid means the controller reports loaded, so a chain with no delegate is not valid.
     */
    public boolean isValid() {
        if (adDelegate != null) {
            return adDelegate.isLoaded();
        }

        return false;
    }

    /**
     * Hands null to saveState; does nothing when there is no delegate.
     */
    public void clearListener() {
        if (adDelegate != null) {
            adDelegate.saveState(null);
        }
    }

    /**
     * Hands null to restoreState, the counterpart of clearListener; does nothing when there is no
     * delegate.
     */
    public void clearCallback() {
        if (adDelegate != null) {
            adDelegate.restoreState(null);
        }
    }

    /**
     * Binding is delegated whole; if adDelegate is still null the views stay unbound and no error
     * is raised.
     */
    public void registerView(ViewGroup adContainer, List<View> tapViews, List<View> impressionViews, AdBinder binder) {
        if (adDelegate != null) {
            adDelegate.bindView(adContainer, tapViews, impressionViews, binder);
        }
    }

    /**
     * Each with* setter passes its argument to the controller setter called in its body, which
     * differs from the with* name; for example withTitle reaches setDesc. Check the body before
     * relying on a name.
     */
    public T withTitle(String title) {
        if (adDelegate != null) {
            adDelegate.setDesc(title);
        }
        return self;
    }

    public T withSubtitle(String subtitle) {
        if (adDelegate != null) {
            adDelegate.setImageUrl(subtitle);
        }
        return self;
    }

    public T withIcon(String icon) {
        if (adDelegate != null) {
            adDelegate.setTag(icon);
        }
        return self;
    }

    public T withButton(String button) {
        if (adDelegate != null) {
            adDelegate.setTitle(button);
        }
        return self;
    }

    public T withDesc(String desc) {
        if (adDelegate != null) {
            adDelegate.setIconUrl(desc);
        }
        return self;
    }

    public T withImage(String image) {
        if (adDelegate != null) {
            adDelegate.setLabel(image);
        }
        return self;
    }

    public T withAutoPlay(boolean autoPlay) {
        if (adDelegate != null) {
            adDelegate.setEnabled(autoPlay);
        }
        return self;
    }

    public T withMute(boolean mute) {
        if (adDelegate != null) {
            adDelegate.setShowing(mute);
        }
        return self;
    }

    public T withCover(String cover) {
        if (adDelegate != null) {
            adDelegate.setAppName(cover);
        }
        return self;
    }

    public T withLogo(String logo) {
        if (adDelegate != null) {
            adDelegate.setPosId(logo);
        }
        return self;
    }

    public T withBackground(String background) {
        if (adDelegate != null) {
            adDelegate.setCoverUrl(background);
        }
        return self;
    }

    public T withTag(String tag) {
        if (adDelegate != null) {
            adDelegate.setPlacement(tag);
        }
        return self;
    }

    /**
     * Only style 1 makes the controller visible: withStyle(1) passes true, while 0, 2 or any other
     * value passes false.
     */
    public T withStyle(int style) {
        if (adDelegate != null) {
            adDelegate.setVisible(style == 1);
        }
        return self;
    }

    public T withClickable(boolean clickable) {
        if (adDelegate != null) {
            adDelegate.setAutoPlay(clickable);
        }
        return self;
    }

    public T withSkippable(boolean skippable) {
        if (adDelegate != null) {
            adDelegate.setClickable(skippable);
        }
        return self;
    }

    public T withExtra(String extra) {
        if (adDelegate != null) {
            adDelegate.setAppPackage(extra);
        }
        return self;
    }

    public T withHint(String hint) {
        if (adDelegate != null) {
            adDelegate.setDeepLink(hint);
        }
        return self;
    }

    public T withFooter(String footer) {
        if (adDelegate != null) {
            adDelegate.setLandingUrl(footer);
        }
        return self;
    }

    // Request parameters under the names the fetchers chain; each goes to the controller setter
    // that keeps it for the material request, as the with* setters and the other fetcher's
    // NativeExpressAd chain do. The source tag and the oaps flag have no such setter and are kept
    // here.
    public String adSourceTag;
    public boolean multiOaps;

    /**
     * setUserTag reaches the same setAppPackage call as withExtra, so when both are used the
     * controller receives the later call last. Each set* method below, except the last three,
     * likewise shares its controller setter with one with* method, so the order of calls matters.
     */
    public T setUserTag(String userTag) {
        if (adDelegate != null) {
            adDelegate.setAppPackage(userTag);
        }
        return self;
    }

    public T setPriority(String priority) {
        if (adDelegate != null) {
            adDelegate.setCoverUrl(priority);
        }
        return self;
    }

    public T setUsr(String usr) {
        if (adDelegate != null) {
            adDelegate.setDeepLink(usr);
        }
        return self;
    }

    public T setOaid(String oaid) {
        if (adDelegate != null) {
            adDelegate.setAppName(oaid);
        }
        return self;
    }

    public T setVaid(String vaid) {
        if (adDelegate != null) {
            adDelegate.setLandingUrl(vaid);
        }
        return self;
    }

    public T setSlotId(String slotId) {
        if (adDelegate != null) {
            adDelegate.setPosId(slotId);
        }
        return self;
    }

    public T setPositionId(String positionId) {
        if (adDelegate != null) {
            adDelegate.setDesc(positionId);
        }
        return self;
    }

    public T setScheduleId(String scheduleId) {
        if (adDelegate != null) {
            adDelegate.setPlacement(scheduleId);
        }
        return self;
    }

    public T setChannelKey(String channelKey) {
        if (adDelegate != null) {
            adDelegate.setLabel(channelKey);
        }
        return self;
    }

    public T setNetCache(boolean netCache) {
        if (adDelegate != null) {
            adDelegate.setClickable(netCache);
        }
        return self;
    }

    public T setBookId(String bookId) {
        if (adDelegate != null) {
            adDelegate.setTitle(bookId);
        }
        return self;
    }

    public T setBookName(String bookName) {
        if (adDelegate != null) {
            adDelegate.setIconUrl(bookName);
        }
        return self;
    }

    /**
     * Only an AdViewBase controller keeps the response flag; a null delegate or any other
     * controller type fails the instanceof test, and the call is ignored.
     */
    public T setRecordResponse(boolean recordResponse) {
        if (adDelegate instanceof ad.view.AdViewBase) {
            ((ad.view.AdViewBase) adDelegate).setKeepResponse(recordResponse);
        }
        return self;
    }

    /**
     * Because this value lives on the chain, this setter and setMultiOaps take effect even before
     * adDelegate is assigned.
     */
    public T setAdSourceTag(String adSourceTag) {
        this.adSourceTag = adSourceTag;
        return self;
    }

    public T setMultiOaps(boolean multiOaps) {
        this.multiOaps = multiOaps;
        return self;
    }

    /** A landing page on the web, as opposed to an app download. */
    public boolean isWebLanding() {
        // A null delegate, or one that is not an AdViewBase, counts as no web landing, so false
        // here does not by itself mean an app download.
        return adDelegate instanceof ad.view.AdViewBase && !((ad.view.AdViewBase) adDelegate).isDownloadAd();
    }
}
