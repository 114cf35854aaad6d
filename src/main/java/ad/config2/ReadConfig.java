/*
 * Holds the reading-time ad configuration as plain public fields, with nested types for poll
 * strategies, display time windows, per-ad-source settings and weighted ad styles. PollStrategy
 * and AdStyle define value equality in which a null string counts as equal to an empty one, and
 * their hash codes keep to that rule. The fastjson annotations on AdSourceConfig and TimeRange fix
 * the order of keys when those types are serialized. The outer toString prints a subset of the
 * fields for logging.
 */
package ad.config2;

import android.annotation.SuppressLint;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.List;
import java.util.Objects;

import weight.ShowWeighted;

/**
 * 阅读时长配置
 */
public class ReadConfig {

    public String configVersion;
    //阅读时长区间(小时)
    public int readHourStart;
    public int readHourEnd;

    //阅读时长区间(分钟)
    public int readMinuteStart;
    public int readMinuteEnd;

    //当日阅读时长限制(分钟)
    public int dailyReadLimitMins;

    /**
     * Defaults to true, so ads stay on unless something sets this to false.
     */
    public boolean isShowAd = true;

    public String sceneKey;

    public String adPosition;

    public String channelCode;

    public String adSlotName;


    public String readOptions;

    //翻页次数
    public int pageInterval;
    //是否开启广告动画
    public boolean isAdAnimation;
    //广告动画标题
    public String adAnimationTitle;

    public int unexposeClick;


    public int showIntervalMins;
    public int delayRate;
    public int startChapter;

    public int showNum;
    public int showTimeSec;
    public int totalClick;
    public String buttonType;

    public boolean isShowClickReward; //是否展示点击奖励

    public int retryCount;
    public int splashDuration;

    public String ratio;
    public String templateId;
    public String callbackUrl;

    public double bidFloor;
    public int minReadSeconds;
    public int cacheSize;
    public String landingUrl;
    public String adAnimationText;
    public String adTag;
    public List<SlotCfg.AnimationTimeBean> animationTime;

    public int reserveNum;
    public int clickDelay;
    public int timeoutSec;
    public int showTimeSec2;
    public double mBidFloor;
    public List<ShowCfgTime> showTimeList;

    public int readLimit;

    public int maxAdShowCount;
    public int adShowInterval;
    public int maxClickCount;

    public int dailyShowLimit;
    public int clickInterval;
    public int loadCount;
    public int showPriority;

    public AdBeans.ConfigBean configBean;

    public int intervalUnClickDays;//上次点击距今天数
    public int touchClickCount;
    public List<String> pkgBlackList;
    public int touchDailyReadMins;
    public TimeRange dateRange;

    public List<TimeRange> timeRangeList;

    /**
     * Per-ad-source settings; each AdSourceConfig names its source through adSourceCode.
     */
    public List<AdSourceConfig> usrAllAreaClickList;

    public List<AdSourceConfig> usrAutoDownloadList;
    public AdSourceConfig usrAutoOpenSet;

    //轮询策略
    public List<PollStrategy> pollStrategies;

    /**
     * 轮询策略配置
     */
    public static class PollStrategy {

        //轮询优先级
        public int priority;

        //广告区域大小
        public String adAreaSize;

        //广告按钮样式
        public String adButtonStyle;

        //激励视频入口样式
        public String rewardVideoEntryStyle;

        //插页间隔
        public int interstitialInterval;

        //插页时间间隔
        public int interstitialTimeInterval;

        //轮询间隔
        public int pollInterval;

        //福利章节
        public int welfareChapter;

        //广告样式
        public List<AdStyle> styles;

        /**
         * The three null-safe getters map a missing string to "", and equals compares through
         * them, so a strategy with a null field equals one with "" in that field.
         */
        public String getAdButtonStyle() {
            return (adButtonStyle == null) ? "" : adButtonStyle;
        }

        public String getAdAreaSize() {
            return (adAreaSize == null) ? "" : adAreaSize;
        }

        public String getRewardVideoEntryStyle() {
            return (rewardVideoEntryStyle == null) ? "" : rewardVideoEntryStyle;
        }

        /**
         * The lint suppression covers the java.util.Objects call in this method.
         */
        @SuppressLint("NewApi")
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Compares exact classes rather than using instanceof, so an instance of a subclass
            // never equals a PollStrategy.
            if (o == null || PollStrategy.class != o.getClass()) return false;
            PollStrategy strategy = (PollStrategy) o;
            // All nine fields must match; styles goes through Objects.equals, so both null counts
            // as equal, while two lists must hold equal AdStyle entries in the same order.
            return interstitialInterval == strategy.interstitialInterval &&
                    interstitialTimeInterval == strategy.interstitialTimeInterval &&
                    pollInterval == strategy.pollInterval &&
                    priority == strategy.priority &&
                    welfareChapter == strategy.welfareChapter &&
                    getAdAreaSize().equals(strategy.getAdAreaSize()) &&
                    getAdButtonStyle().equals(strategy.getAdButtonStyle()) &&
                    getRewardVideoEntryStyle().equals(strategy.getRewardVideoEntryStyle()) &&
                    Objects.equals(styles, strategy.styles);
        }

        @Override
        public int hashCode() {
            // Reads the raw fields yet stays consistent with equals, because "".hashCode() is 0,
            // the same value used for null: adAreaSize null and adAreaSize "" both start result at
            // 0. The repeated 31 * result may overflow int, which only wraps and does not matter
            // for hashing.
            int result = adAreaSize != null ? adAreaSize.hashCode() : 0;
            result = 31 * result + (adButtonStyle != null ? adButtonStyle.hashCode() : 0);
            result = 31 * result + (rewardVideoEntryStyle != null ? rewardVideoEntryStyle.hashCode() : 0);
            result = 31 * result + interstitialInterval;
            result = 31 * result + interstitialTimeInterval;
            result = 31 * result + pollInterval;
            result = 31 * result + priority;
            result = 31 * result + welfareChapter;
            result = 31 * result + (styles != null ? styles.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // Each entry ends with \r\n, so log output shows one field per line, with the
            // separating comma at the start of the next line.
            return "轮询策略" + "{" +
                    "轮询优先级 = " + priority + "\r\n" +
                    ", 广告区域大小 = " + adAreaSize + "\r\n" +
                    ", 广告按钮样式 = " + adButtonStyle + "\r\n" +
                    ", 激励视频入口样式 = " + rewardVideoEntryStyle + "\r\n" +
                    ", 插页间隔 = " + interstitialInterval + "\r\n" +
                    ", 插页时间间隔（秒）= " + interstitialTimeInterval + "\r\n" +
                    ", 轮询间隔（分）= " + pollInterval + "\r\n" +
                    ", 福利章节 = " + welfareChapter + "\r\n" +
                    ", styles = " + styles + "\r\n" +
                    '}';
        }
    }

    /**
     * 阅读配置时间
     */
    public static class ShowCfgTime {
        // 开始
        public String startTime;
        // 结束
        public String endTime;
        //翻页次数
        public int pageInterval;

        public int timeIntervalSecond;

        @Override
        public String toString() {
            return "ShowCfgTimeBean{" +
                    "startTime='" + startTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", pageInterval='" + pageInterval + '\'' +
                    ", timeIntervalSecond='" + timeIntervalSecond + '\'' +
                    '}';
        }
    }

    /**
     * The orders list fixes the key order fastjson writes for this type, so serialized output
     * starts with adSourceCode and ends with timeRangeList, whatever the field declaration order.
     */
    @JSONType(orders = {"adSourceCode", "autoDownload", "autoOpenCount", "dailyReadMins"
            , "pkgBlackList", "dateRange", "timeRangeList"})
    public static class AdSourceConfig {
        public String adSourceCode;//广告商ID
        public String autoDownload;
        public int autoOpenCount;
        public int dailyReadMins;

        public List<String> pkgBlackList;

        public TimeRange dateRange;

        public List<TimeRange> timeRangeList;

        @Override
        public String toString() {
            return "cpd 广告源配置 {" +
                    "adSourceCode='" + adSourceCode + '\'' +
                    ", autoDownload='" + autoDownload + '\'' +
                    ", autoOpenCount=" + autoOpenCount +
                    ", dailyReadMins=" + dailyReadMins +
                    ", pkgBlackList=" + pkgBlackList +
                    ", dateRange=" + dateRange +
                    ", timeRangeList=" + timeRangeList +
                    '}';
        }
    }

    /**
     * The ordinal values 1 and 2 make fastjson write start before end.
     */
    public static class TimeRange {
        //开始
        @JSONField(ordinal = 1)
        public String start;
        //结束
        @JSONField(ordinal = 2)
        public String end;

        @Override
        public String toString() {
            return "TimeRange{" +
                    "start='" + start + '\'' +
                    ", end='" + end + '\'' +
                    '}';
        }
    }

    /**
     * 广告样式
     */
    public static class AdStyle implements ShowWeighted {

        /**
         * 广告样式
         */
        public String adStyle;

        /**
         * 广告按钮样式
         */
        public String adBtnStyle;

        /**
         * 福利入口样式
         */
        public String rewardVideoBtnStyle;

        //展示的权重值
        public int showPer;

        /**
         * Weight read through ShowWeighted; it is returned as stored, with no clamp, so zero or
         * negative weights pass through unchanged.
         */
        @Override
        public int getShowPer() {
            return showPer;
        }

        /**
         * Like PollStrategy's getters, these map null to "" so that equals treats null and ""
         * alike.
         */
        public String getAdBtnStyle() {
            return (adBtnStyle == null) ? "" : adBtnStyle;
        }

        public String getAdStyle() {
            return (adStyle == null) ? "" : adStyle;
        }

        public String getRewardVideoBtnStyle() {
            return (rewardVideoBtnStyle == null) ? "" : rewardVideoBtnStyle;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || AdStyle.class != o.getClass()) return false;
            AdStyle adStyle1 = (AdStyle) o;
            // showPer must match exactly, and the three strings are compared through the null-safe
            // getters.
            return showPer == adStyle1.showPer &&
                    getAdStyle().equals(adStyle1.getAdStyle()) &&
                    getAdBtnStyle().equals(adStyle1.getAdBtnStyle()) &&
                    getRewardVideoBtnStyle().equals(adStyle1.getRewardVideoBtnStyle());
        }

        @Override
        public int hashCode() {
            // Stays consistent with equals for the same reason as PollStrategy.hashCode: a null
            // string contributes 0, just as "" does.
            int result = adStyle != null ? adStyle.hashCode() : 0;
            result = 31 * result + (adBtnStyle != null ? adBtnStyle.hashCode() : 0);
            result = 31 * result + (rewardVideoBtnStyle != null ? rewardVideoBtnStyle.hashCode() : 0);
            result = 31 * result + showPer;
            return result;
        }

        @Override
        public String toString() {
            return "Styles{" +
                    "adStyle='" + adStyle + '\'' +
                    ", adBtnStyle='" + adBtnStyle + '\'' +
                    ", rewardVideoBtnStyle='" + rewardVideoBtnStyle + '\'' +
                    ", showPer=" + showPer +
                    '}';
        }
    }


    @Override
    public String toString() {

        // Covers only part of the fields: bidding, slot naming, show limits and poll strategies,
        // among others, are not printed.
        return "ReadCfgBean{" +
                "阅读时长区间(小时) = [" + readHourStart + " , " + readHourEnd + "]" +
                "阅读时长区间(分钟) = [" + readMinuteStart + " , " + readMinuteEnd + "]" +
                ", 当日阅读时长限制(分钟) =" + dailyReadLimitMins +
                ", isShowAd='" + isShowAd +
                ", pageInterval=" + pageInterval +
                ", isAdAnimation=" + isAdAnimation +
                ", adAnimationTitle='" + adAnimationTitle +
                ", unexposeClick=" + unexposeClick +
                ", showIntervalMins=" + showIntervalMins +
                ", delayRate=" + delayRate +
                ", startChapter=" + startChapter +
                ", showNum=" + showNum +
                ", showTimeSec=" + showTimeSec +
                ", totalClick=" + totalClick +
                ", buttonType='" + buttonType + '\'' +
                ", isShowClickReward=" + isShowClickReward +
                ", animationTime=" + animationTime +
                ", intervalUnClickDays=" + intervalUnClickDays +
                ", touchClickCount=" + touchClickCount +
                ", pkgBlackList=" + pkgBlackList +
                ", touchDailyReadMins=" + touchDailyReadMins +
                ", dateRange=" + dateRange +
                ", timeRangeList=" + timeRangeList +
                ", usrAllAreaClickList=" + usrAllAreaClickList +
                ", usrAutoDownloadList=" + usrAutoDownloadList +
                ", usrAutoOpenSet=" + usrAutoOpenSet +
                '}';
    }

    /** A product-info entry of the reading config; the server sends it, nothing reads its members. */
    public static class ProInfo {
    }
}
