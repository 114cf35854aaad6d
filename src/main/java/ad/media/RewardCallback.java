package ad.media;

import com.torbedor.utils.LOG;

/**
 * The SDK side's own handling of the reward video's show, click and close: it notes each event in
 * the reward-video log.
 */
public class RewardCallback {

    public void onShow() {
        LOG.I("ssp_reward_video_report", "sdk listener onShow");
    }

    public void onClick() {
        LOG.I("ssp_reward_video_report", "sdk listener onClick");
    }

    public void onClose() {
        LOG.I("ssp_reward_video_report", "sdk listener onClose");
    }
}
