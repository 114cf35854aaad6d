/*
 * Error code and message the loader reports when host config disables this path.
 */
package rewardvideo;

public class RewardVideoErrors {

    public static final int ERROR_NOT_SUPPORTED = 90001;

    public static final String ERROR_NOT_SUPPORTED_MESSAGE = "不支持API Reward Video AD";

}
