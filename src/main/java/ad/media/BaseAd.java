package ad.media;

/**
 * The SDK's internal ad listener that RewardVideoManager keeps: it hands the reward video's show,
 * click and close on to its callback.
 */
public class BaseAd {

    private final RewardCallback callback;

    public BaseAd(RewardCallback callback) {
        this.callback = callback;
    }

    public void onShow() {
        callback.onShow();
    }

    public void onClick() {
        callback.onClick();
    }

    public void onClose() {
        callback.onClose();
    }
}
