package ad.listener;

import ad.callback.AdCallback;

/**
 * The dialog-ad listener the app hands to SspAdManager.loadDialogAd. Failures arrive as onLoadFail.
 */
public interface DialogAdListener extends AdCallback
{
    void onLoadFail(int code, String msg);

    @Override
    default void onAdFail(int code, String msg) {
        onLoadFail(code, msg);
    }
}
