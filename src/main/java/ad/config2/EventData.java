/*
 * Carries the fields of one ad event as strings, plus a free-form ext object; toString is its only
 * logic.
 */
package ad.config2;

public class EventData {
    public String adType; //广告类型
    public String adId; //广告 id
    public String resId; //广告资源 id
    public String adPos;
    public String adSource;
    public String mediaId;
    public String extra;
    public Object ext;
    public String realExposePos;//真实广告位
    public String actionType; //交互类型
    public String lengthTime; //时长
    public String readMode; //阅读模式
    public String startType;
    public String skipType;
    public String scheduleId;
    public String failReason;

    @Override
    public String toString() {
        // Keys come in a fixed snake_case order that differs from the field order. extra is not
        // printed. ext is wrapped in quotes here, unlike in AudioEventData, and null fields print
        // as the text null.
        return "EventData{" +
                "ad_type='" + adType + '\'' +
                ", res_id='" + resId + '\'' +
                ", ad_pos='" + adPos + '\'' +
                ", action_type='" + actionType + '\'' +
                ", ad_source='" + adSource + '\'' +
                ", media_id='" + mediaId + '\'' +
                ", ad_id='" + adId + '\'' +
                ", fail_reason='" + failReason + '\'' +
                ", schedule_id='" + scheduleId + '\'' +
                ", start_type='" + startType + '\'' +
                ", length_time='" + lengthTime + '\'' +
                ", read_mode='" + readMode + '\'' +
                ", skip_type='" + skipType + '\'' +
                ", ext='" + ext + '\'' +
                ", real_expose_pos='" + realExposePos + '\'' +
                '}';
    }
}
