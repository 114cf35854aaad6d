package ad.config2;

/**
 * The first reward placement of a position's first strategy group, as SspAdManager.getStrategyInfo
 * hands it to the host: daily show count, interval, start chapter, show time and bid type.
 */
public class StrategyInfo {
    public int castRate;
    public int castInterval;
    public int minCount;
    public int maxCount;
    public String startChapter;
    public String showTime;
    public String bidType;
    public String url;
    public String remark;
}
