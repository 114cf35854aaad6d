package ad.model;

import java.io.Serializable;

/**
 * The reward-video part of an AdData ("reward_video" in the ad response).
 */
public class AdDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public String description;
    public String iconUrl;
    public String coverUrl;
    public String videoUrl;
    public String videoDuration;
    /**
     * Seconds before the video may be skipped.
     */
    public String skipDuration;
    public String expireTime;
    public String downloadUrl;
    /**
     * Which areas react to a click ("1": the video, the download strip and the button).
     */
    public String clickFocus;
    public String guide;
    public String reqId;
    public String deepLink;
    public String materialName;
    public String materialUrl;
}
