/*
 * Carries one audio ad event. toString prints every field under a snake_case key, quoting the
 * strings and printing ext through its own toString, so null fields show as the text null.
 */
package ad.config2;

public class AudioEventData {
    public String adType; //广告类型
    public String adPos; //广告位置
    public String actionType; //交互类型
    public String adSource; //广告来源
    public String mediaId;
    public Object ext;

    @Override
    public String toString() {
        return "AudioEventData{" +
                "ad_type='" + adType + '\'' +
                ", ad_pos='" + adPos + '\'' +
                ", action_type='" + actionType + '\'' +
                ", ad_source='" + adSource + '\'' +
                ", media_id='" + mediaId + '\'' +
                ", ext=" + ext +
                '}';
    }
}
