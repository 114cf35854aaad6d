package ad.config2;

/**
 * What a renderer shows for one self-render ad: text, main image and the app's download facts.
 * Fields stay null until the ad list that builds it fills them.
 */
public class AdRenderInfo {
    public String packageName;
    public String content;
    public String srcUrl;
    public String appName;
    public String developer;
    public String appVersion;
    public String detailUrl;
    public String privacyUrl;
    public String appSize;
}
