/*
 * Carries the data of one reward ad event: ad identity and placement, action, source, failure
 * reason and reading mode, plus a GiftExt with shared info. toString prints the fields under
 * snake_case keys and appends commonInfo's own text at the end.
 */
package ad.config2;

public class RewardEventData {

    /**
     * 广告类型
     */
    public String adType;

    public String resId;

    /**
     * 广告位置
     */
    public String adPos;

    public String actionType;

    /**
     * 广告商
     */
    public String adSource;

    public String stationUid;

    /**
     *  媒体id
     */
    public String mediaId;
    
    /**
     *  广告id
     */
    public String adId; 

    /**
     *  失败原因
     */
    public String failReason; 
    /**
     *  阅读模式
     */
    public String readMode; 

    public String extraField; 
    
    /**
     * toString calls commonInfo.toString() directly, so commonInfo has to be set before the event
     * is printed.
     */
    public GiftExt commonInfo;

    @Override
    public String toString() {
        // extraField is the only field left out of this text, and commonInfo's text follows
        // station_uid with no separator.
        return "RewardEventData{" +
                "ad_type='" + adType + '\'' +
                ", res_id='" + resId + '\'' +
                ", ad_pos='" + adPos + '\'' +
                ", action_type='" + actionType + '\'' +
                ", ad_source='" + adSource + '\'' +
                ", media_id='" + mediaId + '\'' +
                ", ad_id='" + adId + '\'' +
                ", fail_reason='" + failReason + '\'' +
                ", read_mode='" + readMode + '\'' +
                ", station_uid='" + stationUid + '\'' +
                commonInfo.toString() +
                '}';
    }
}
