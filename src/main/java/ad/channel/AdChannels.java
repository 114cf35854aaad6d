/*
 * Constant ad source keys compared against configured source names, and the fixed id that
 * ChannelAdPlatform.getCount returns.
 */
package ad.channel;

public class AdChannels {
    public static final int CHANNEL_ID = 700002;

    public static final String CHANNEL_KUAISHOU = "kuaishou";
    public static final String CHANNEL_QUTOUTIAO = "qutoutiao";
    public static final String CHANNEL_PPS = "pps";
    public static final String CHANNEL_YOUMENG = "youmeng";
    public static final String CHANNEL_YKY = "yky";
}
