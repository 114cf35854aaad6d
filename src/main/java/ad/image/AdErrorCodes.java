/*
 * Pairs five numeric error codes, 10000 through 10004, each with a message constant beside it. A
 * code and its message are separate fields, so changing one leaves the other as it was.
 */
package ad.image;

public class AdErrorCodes {
    public static final int PARAM_ERROR_CODE = 10000; // 参数问题
    public static final String PARAM_ERROR_MSG = "参数错误";

    public static final int PLAY_ERROR_CODE = 10001; // 播放问题
    public static final String PLAY_ERROR_MSG = "播放错误";

    public static final int LOAD_REWARD_ERROR_CODE = 10002; // 加载错误
    public static final String LOAD_REWARD_ERROR_MSG = "加载激励视频广告错误";

    public static final int NO_REWARD_TYPE_CODE = 10003; // 无 reward 类型
    public static final String NO_REWARD_TYPE_MSG = "没有符合的Reward类型!!!";

    public static final int NO_STRATEGY_CODE = 10004; // 无 strategy 策略
    public static final String NO_STRATEGY_MSG = "没有符合的有效的策略!!!";
}
