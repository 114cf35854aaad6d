package ad.media;

import com.torbedor.utils.LOG;

/**
 * The SDK side's own handling of the reward video's click and close: it notes each event in the
 * reward-video log.
 */
public class RewardCallback {

    public void onClick() {
        LOG.I("ssp_reward_video_report", "sdk listener onClick");
    }

    public void onClose() {
        LOG.I("ssp_reward_video_report", "sdk listener onClose");
    }
}
