/*
 * Holds the configuration of one ad slot as a flat set of public fields plus nested value types,
 * which callers read and write directly with no validation here. Almost all members are plain
 * data. The only logic is the YES checks in StatusFlag and ShowNumSetCfg, the substring match in
 * ShowNumSetCfg.containsSource, the time-of-day test in TimeWindow, and toString methods for
 * logging. A TimeWindow parses its start and end strings lazily on the first isInWindow call and
 * caches the results in its own fields, so window objects carry state between calls.
 */
package ad.config2;

import ad.util.AdUtil;
import ad.util.StringUtils;
import com.zy.base_module.model.CfgPeriod;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SlotCfg {

    /**
     * TEXT_LINK_STYLE and TEXT_LINK_TYPE below hold the same string, so a string comparison
     * against either constant gives the same answer.
     */
    public static final String STRIP_ORANGE_STYLE = "STRIP_ORANGE";
    public static final String TEXT_LINK_STYLE = "TEXT_LINK"; // 文字链广告

    /**
     * These integer type codes are not interchangeable with AdSourceClicksBean's TYPE_ZERO to
     * TYPE_TWO, which are the strings "0" to "2".
     */
    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    /**
     * Plain uppercase size names; nothing in this class checks that size holds one of them.
     */
    public static final String SIZE_LONG = "LONG";
    public static final String SIZE_SHORT = "SHORT";

    public static final String  TEXT_LINK_TYPE = "TEXT_LINK";

    public static final String SIZE_BIG = "BIG";
    public static final String SIZE_SMALL = "SMALL";
    public static final String SIZE_MORE = "MORE";
    public static final String SIZE_HUGE = "HUGE";

    /**
     * Scope strings; neither ALL nor the two shelf values is checked against any field in this
     * class.
     */
    public static final String SCOPE_ALL = "ALL";
    public static final String SHELF_IN = "INSHELF";
    public static final String SHELF_OUT = "OUTSHELF";

    /**
     * Unless assigned, reference fields are null and numeric and boolean fields are zero or false,
     * so readers must handle a missing nested config such as adGuard or rewardCfg.
     */
    public AdGuardCfg  adGuard;
    public int  rewardCount;
    public List<ChapterCfg>  chapters;
    public List<ArpuGuardCfg>  arpuGuards;
    public int  rewardInterval;
    public int  maxRetry;
    public String version;
    public String title;
    public int  retryInterval;
    public boolean  isDominantSlowMode;
    public String content;
    public List<KeyValue> keyValues;
    public int  dominantInterval;
    public int  cacheTime;
    /**
     * StatusFlag fields such as readingTagFlag and shareCache are tested through isOn, which is
     * false when the flag's value is not exactly YES; the flag object itself may still be null.
     */
    public StatusFlag readingTagFlag;
    public int  dominantDelayTimeMs;
    public int weight;
    /**
     * Periods use the base module's CfgPeriod type; names and count sit beside them with no check
     * that count matches the list sizes.
     */
    public PeriodConfig  periodCfg;
    public boolean isShowClickReward;
    public String style;
    public int  intervalSequence;
    public boolean isEnabled;
    public String description;
    public CacheRule  cacheRule;
    public List<ClickRewardAcceptSource> acceptSources;
    public String ctaText;
    public List<TimeWindow> dailyWindows;
    public int adCount;
    public int lastShowTime;
    /**
     * Maps a string key to its own list of windows. The windows are shared objects, so the parse
     * state each one caches in isInWindow persists for as long as this map holds them.
     */
    public HashMap<String, List<TimeWindow>> windowsByKey;
    public int maxTimes;
    public int  retryCount;
    public String readingTagMode;
    public int expireSec;
    public String  size;
    public List<IntervalRule> intervalRules;
    public int width;
    public int clickLimit;
    public int pageSize;
    public int height;
    public AudioBookPreAd audioBookAd;
    public int fetchCount;
    public int  delayTime;
    public int  closeTimeSec;
    public int delayCount;
    public String  appId;
    public String  unitId;
    public int requestCount;
    public String tagText;
    public ShowPlan  showPlan;
    public String pageUrl;
    public String  iconUrl;
    public List<String> clickableSet;
    public int jumpCount;
    public String  labelText;
    public ClickableSetCfg clickableSetCfg;
    public String  iconText;
    public ShowNumSetCfg showNumSetCfg;
    public List<AnimationTimeBean> animationTime;
    public int  slotId;
    public int totalReward;
    public int  sceneId;
    /**
     * clickRewardAdSourceLimits, ctrAdSourceLimits and adSourceLimits share the AdSourceClicksBean
     * type, but each is a separate list and none is derived from another here.
     */
    public List<AdSourceClicksBean> clickRewardAdSourceLimits;
    public int  waitSec;
    public int appRewardId;
    /**
     * The only field with an initializer: a new SlotCfg reads true here until set otherwise, while
     * every other boolean starts false.
     */
    public boolean isAutoShow = true;
    public int webRewardId;
    public TaskCfg taskCfg;
    public int  stayTimeSec;
    public String  sourceName;
    public String  remark;
    public String  clickRewardText;
    public HomeFeed homeFeed;
    public int  minBalance;
    public int  totalClick;
    public DownloadFloatCfg downloadFloatCfg;
    public int  startChapter;
    public String  buttonText;
    public int cacheNumber;
    public int unexposeClick;
    public String  buttonType;
    public int  minCacheNumber;
    public boolean  isAdAnimation;
    public int  showIntervalMins;
    public int  priority;
    public String  adAnimationTitle;
    public int  showTimeSec;
    public int  limitCount;
    public int  dailyReadMins;
    public int showNum;
    public int  loopCount;
    public String  placement;
    public int  insertPosition;
    public int  rangeStart;
    public int  ctrTotalClick;
    public String imgUrl;
    public int  rangeEnd;
    public List<AdSourceClicksBean> ctrAdSourceLimits;
    public String  extraText;
    public int  clickTime;
    public int  rewardTaskLimit;
    public int bannerInterval;
    public int exposeCount;
    public int  pendingTimeoutMs;
    public int clickCount;
    public List<AdSourceGroup> adSourceGroups;
    public int delayRate;
    public int unexposeCount;
    public String  vendor;
    public int  extraTime;
    public int adFreeAmount;
    public String  channel;
    public int pageInterval;
    public int adFreeTime;
    public int scratchTime;
    public boolean  isSlowMode;
    public List<RateRange> slotItems;
    public String bannerId;
    public int  adDelayTimeMs;
    public String flowBannerId;
    public PrizeTaskCfg prizeTaskCfg;
    public int  slowModeStartChapter;
    public String  linkUrl;
    public String subTitle;
    public int  responseRate;
    public String imageTitle;
    public String subLabel;
    public int  showRate;
    public List<String>  tags;
    public int countDown;
    public String  rewardTaskTitle;
    public String caption;
    public List<ShowLimit> showLimits;
    public String startDate;
    public String feedId;
    public int sequence;
    public int maxPage;
    public int minPrice;
    public int startPage;
    public String relatedSlots;
    public StatusFlag shareCache;
    /**
     * shareCacheSwitch is a plain string kept beside the shareCache flag; only shareCache has the
     * isOn helper.
     */
    public String shareCacheSwitch;
    public int shareCacheCapacity;
    public List<ShowLimit> sourcePriorities;
    public int  vipTotalClick;
    public int extraAdCount;
    public List<ReadConfig.ProInfo> proInfo;
    public int adId;
    public int moreCount;
    public RewardCfg rewardCfg;
    public List<AdSourceClicksBean> adSourceLimits;
    public int rewardId;
    public NamedCount namedCount;
    public List<ReadConfig.AdStyle> adStyles;
    public int  amount;
    public int tabCount;

    @Override
    public String toString() {
        // Prints a fixed subset of fields for logging, with nested objects and lists shown through
        // their own toString. clickRewardAdSourceLimits appears as clkRewardAdSourceLimits and
        // showNumSetCfg as showNumSet, and a field added to the class does not appear until it is
        // added here.
        return "SlotCfg{" +
                "startChapter=" + startChapter +
                ", unexposeClick=" + unexposeClick +
                ", isAdAnimation=" + isAdAnimation +
                ", adAnimationTitle='" + adAnimationTitle + '\'' +
                ", dailyReadMins=" + dailyReadMins +
                ", ctrTotalClick=" + ctrTotalClick +
                ", ctrAdSourceLimits=" + ctrAdSourceLimits +
                ", delayRate=" + delayRate +
                ", pageInterval=" + pageInterval +
                ", isSlowMode=" + isSlowMode +
                ", adDelayTimeMs=" + adDelayTimeMs +
                ", slowModeStartChapter=" + slowModeStartChapter +
                ", responseRate=" + responseRate +
                ", showRate=" + showRate +
                ", isDominantSlowMode= " + isDominantSlowMode +
                ", dominantInterval= " + dominantInterval +
                ", dominantDelayTimeMs = " + dominantDelayTimeMs +
                ", isShowClickReward=" + isShowClickReward +
                ", animationTime=" + animationTime +
                ", totalReward=" + totalReward +
                ", clkRewardAdSourceLimits=" + clickRewardAdSourceLimits +
                ", appRewardId=" + appRewardId +
                ", webRewardId=" + webRewardId +
                ", stayTimeSec=" + stayTimeSec +
                ", clickRewardText='" + clickRewardText + '\'' +
                ", totalClick=" + totalClick +
                ", buttonText='" + buttonText + '\'' +
                ", buttonType='" + buttonType + '\'' +
                ", showIntervalMins=" + showIntervalMins +
                ", showTimeSec=" + showTimeSec +
                ", showNum=" + showNum +
                ", rewardId=" + rewardId +
                ", amount=" + amount +
                ", rewardCount=" + rewardCount +
                ", rewardInterval=" + rewardInterval +
                ", insertPosition=" + insertPosition +
                ", imgUrl=" + imgUrl +
                ", closeTimeSec=" + closeTimeSec +
                ", homeFeed=" + homeFeed +
                ", cacheNumber=" + cacheNumber +
                ", minCacheNumber=" + minCacheNumber +
                ", clickableSet=" + clickableSet +
                ", showNumSet=" + showNumSetCfg +
                '}';
    }

    public static class PeriodConfig {
        public List<String> names;
        public int count;
        public List<CfgPeriod> periods;
    }

    /**
     * Wraps a YES/NO string so callers test it through isOn instead of comparing strings
     * themselves.
     */
    public static class StatusFlag {
        public String value; // "YES" or "NO"

        public boolean isOn() {
            // Exact, case-sensitive comparison with the constant first, so a null value gives
            // false instead of throwing; "yes" or "Yes" also give false.
            return "YES".equals(value);
        }
    }

    public static class RewardCfg {
        public List<RewardRule> rules;
        public List<RewardItem> items;
        public int minCount;
        public int maxCount;
        public int score;
        public int level;
        public int dailyLimit;
        public String currency;
        public int totalLimit;
        public int gainCount;

        public static class RewardItem {
            /**
             * Item code values; code is a free string, and only these two values are named here.
             */
            public static final String GOLD_COIN_TYPE = "MARKET_GOLD_COIN";
            public static final String AD_FREE_TYPE = "AD_FREE";

            public String code;
            public String name;
            public int amount;
            public int count;
        }

        public static class RewardRule {
            public static final int TYPE_ONE = 1;
            public static final int TYPE_TWO = 2;
            public static final int TYPE_THREE = 3;
            public static final int TYPE_FOUR = 4;

            public int id;
            public int start;
            public int end;
            public String label;
            public int interval;
            public int delay;
            public int step;
            public int limit;
            public int max;
            public String desc;
        }
    }

    public static class RewardTask {
        public String title;
        public int count;
        public int sort;
        public String icon;
    }

    public static class ChapterCfg {
        public int index;
        public int size;
        public int weight;
        public int pageCount;
        public int startIndex;
        public String name;
        public String url;
        public int type;
        public List<RewardTask> tasks;
    }

    public static class ShowLimit {
        public String source;
        public int limit;
    }

    public static class ShowNumSetCfg { // 章末对联样式广告底部标签是否展示配置
        public String adSource;
        public String showFlag; // YES or NO
        public int showNum;
        public List<String> backgroundImgs;

        /**
         * Substring match rather than equality. With adSource "A,B", both "A" and "B" return true,
         * and so does any sourceName that is a fragment of adSource. It returns false early
         * whenever StringUtils.isNullString flags either string, so contains is not reached in
         * that case.
         */
        public boolean containsSource(String sourceName){
            if (StringUtils.isNullString(sourceName) || StringUtils.isNullString(adSource)){
                return false;
            }
            return adSource.contains(sourceName);
        }

        public boolean isShow(){
            // Same exact YES test as StatusFlag.isOn; a null showFlag gives false.
            return "YES".equals(showFlag);
        }

        @Override
        public String toString() {
            // showFlag prints under the label isShowCfg and backgroundImgs under another label, so
            // log searches must use these labels, not the field names.
            return "ShowNumSetCfg{" +
                    "adSource='" + adSource + '\'' +
                    ", isShowCfg='" + showFlag + '\'' +
                    ", showNum=" + showNum +
                    ", vivoBackgroundImgList=" + backgroundImgs +
                    '}';
        }
    }

    public static class ClickableSetCfg {
        public String adSource;
        public String clickAreaAll;

        @Override
        public String toString() {
            return "ClickableSetCfg{" +
                    "adSource='" + adSource + '\'' +
                    ", clickAreaAll='" + clickAreaAll + '\'' +
                    '}';
        }
    }

    public static class DownloadFloatCfg {
        public String floatTitle;
        public String floatContent;
        public String activeTitle;
        public int showCount;
        public int firstTriggerMin;
        public int triggerInterval;

        @Override
        public String toString() {
            return "DownloadFloatCfg{" +
                    "floatTitle='" + floatTitle + '\'' +
                    ", floatContent='" + floatContent + '\'' +
                    ", activeTitle='" + activeTitle + '\'' +
                    ", showCount=" + showCount +
                    ", firstTriggerMin=" + firstTriggerMin +
                    ", triggerInterval=" + triggerInterval +
                    '}';
        }
    }

    public static class ClickRewardAcceptSource {
        public String source;
        public int limit;

        @Override
        public String toString() {
            return "ClickRewardAcceptSource{" +
                    "source='" + source + '\'' +
                    ", limit=" + limit +
                    '}';
        }
    }

    public static class PrizeTaskCfg {
        public int showInterval;
        public int showLimits;

        @Override
        public String toString() {
            return "PrizeTaskCfg{" +
                    "showInterval='" + showInterval + '\'' +
                    ", showLimits='" + showLimits + '\'' +
                    '}';
        }
    }

    public static class HomeFeed {
        public String insertType;
        public String insertLocation;

        @Override
        public String toString() {
            return "HomeFeed{" +
                    "insertType='" + insertType + '\'' +
                    ", insertLocation='" + insertLocation + '\'' +
                    '}';
        }
    }

    public static class TaskCfg {
        /**
         * Named task levels; TaskItem.rewardType is a separate string with no check against them.
         */
        public static final String MEMBER_TYPE = "member";
        public static final String ADLESS_TYPE = "adless";
        public String level;
        public int totalCount;
        public List<TaskItem> tasks;

        public static class TaskItem {
            public int sequence;
            public String rewardType;
            public int rewardMinutes;

            @Override
            public String toString() {
                return "Task{" +
                        "序号=" + sequence +
                        ", 奖励类型='" + rewardType + '\'' +
                        ", 奖励时间（分钟）=" + rewardMinutes +
                        '}';
            }
        }
    }

    public static class ArpuGuardCfg {
        public int arpuStart;
        public int arpuEnd;
        /**
         * Plain string with no helper here, unlike StatusFlag, so callers compare it themselves.
         */
        public String isShowAd; //"YES"/"NO"
        public int pageInterval;
        public int timeIntervalSecond;

        @Override
        public String toString() {
            return "ArpuGuardCfgBean{" +
                    "arpuStart=" + arpuStart +
                    ", arpuEnd=" + arpuEnd +
                    ", isShowAd='" + isShowAd + '\'' +
                    ", pageInterval=" + pageInterval +
                    ", timeIntervalSecond=" + timeIntervalSecond +
                    '}';
        }
    }

    public static class AdGuardCfg {
        public String version;
        public String bookInfoUrl;
        public List<AdGuardFreq> adGuardFreqs;

        @Override
        public String toString() {
            return "AdGuardCfgBean{" +
                    "version='" + version + '\'' +
                    ", bookInfoUrl='" + bookInfoUrl + '\'' +
                    ", adGuardFreqs=" + adGuardFreqs +
                    '}';
        }

        public static class AdGuardFreq {
            public String id;
            public int lossStart;
            public int lossEnd;
            public String isShowAd; //"YES"/"NO"
            public int pageInterval;
            public int timeIntervalSecond;

            @Override
            public String toString() {
                return "AdGuardFreq{" +
                        "id=" + id +
                        ", lossStart=" + lossStart +
                        ", lossEnd=" + lossEnd +
                        ", isShowAd='" + isShowAd + '\'' +
                        ", pageInterval=" + pageInterval +
                        ", timeIntervalSecond=" + timeIntervalSecond +
                        '}';
            }
        }
    }

    /**
     * Start and end are kept as raw strings; unlike TimeWindow, this type has no parsing or range
     * test.
     */
    public static class AnimationTimeBean {
        public String startTime;
        public String endTime;

        @Override
        public String toString() {
            return "AnimationTimeBean{" +
                    "startTime='" + startTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    '}';
        }
    }

    /**
     * Inherits AdSourceClicksBean's toString, which prints only source and limit, so minLimit,
     * maxLimit and tag never appear in the logged text.
     */
    public static class AdSourceClicksPlus extends AdSourceClicksBean {
        public int minLimit;
        public int maxLimit;
    }

    public static class AdSourceGroup {
        public String sourceId;
        public String sourceName;
        public int priority;
        public int weight;
        public int limit;
        public List<AdSourceClicksPlus> clickLimits;
    }

    public static class AdSourceClicksBean {
        /**
         * String type codes, unlike SlotCfg's integer TYPE_ constants; nothing in this class
         * compares them with tag or any other field.
         */
        public static final String TYPE_ZERO = "0";
        public static final String TYPE_ONE = "1";
        public static final String TYPE_TWO = "2";
        public String source;
        public int limit;
        public String tag;

        @Override
        public String toString() {
            return "AdSourceClicksBean{" +
                    "source='" + source + '\'' +
                    ", limit=" + limit +
                    '}';
        }
    }

    public static class SourceLimit {
        public String source;
        public int limit;
    }

    public static class ShowPlan {
        public int showType;
        public String label;
        public List<SourceLimit> sourceLimits;
    }

    public static class AudioBookPreAd {
        public int triggerInterval; //触发贴片间隔时长
        public int forceInterval;   //触发强制贴片间隔时长
        public int forceCountdown;  //强制贴片倒计时时长
        public int showDuration;    //贴片展示时长

        @Override
        public String toString() {
            return "AudioBookPreAd{" +
                    "触发贴片间隔时长:" + triggerInterval +
                    ", 触发强制贴片间隔时长:" + forceInterval +
                    ", 强制贴片倒计时时长:" + forceCountdown +
                    ", 贴片展示时长:" + showDuration +
                    '}';
        }
    }

    public static class NamedCount {
        public String name;
        public int count;
    }

    public static class KeyValue {
        public String key;
        public String value;
    }

    /**
     * A daily time range given as start and end strings. parse turns them into numbers held in
     * startMs and endMs, which isInWindow compares directly with the result of AdUtil.toSeconds,
     * so they must be on that same scale whatever the field names suggest.
     */
    public static class TimeWindow {
        public String startTime;
        public String endTime;
        public List<RateRange> arpuGuards;
        public long startMs;
        public long endMs;
        /**
         * False until parse runs; isInWindow checks it so that parsing happens once per object, on
         * first use.
         */
        public boolean parsed;

        // 当前时刻是否落在 startTime ~ endTime 之间
        public boolean isInWindow(double value) {
            if (!parsed) {
                parse();
            }
            // Reads the device's local wall clock through Calendar's default time zone and keeps
            // only hour and minute, passing seconds as 0. The test therefore has minute
            // resolution: 21:59:59 counts as 21:59.
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(System.currentTimeMillis());
            long now = AdUtil.toSeconds(instance.get(Calendar.HOUR_OF_DAY), instance.get(Calendar.MINUTE), 0L);
            // Both ends are inclusive. If startMs is greater than endMs, the range spans midnight
            // and matches from the start to the end of the day and from midnight to the end.
            if (startMs > endMs) {
                // Example: start 22:00 and end 06:00 give startMs greater than endMs. At 23:30 the
                // first test holds and at 05:00 the second, while at 12:00 neither holds and the
                // result is false.
                return now >= startMs || now <= endMs;
            }
            // Normal case: with start 09:00 and end 18:00, both 09:00 and 18:00 match. When
            // startMs equals endMs, only that one minute matches.
            return now >= startMs && now <= endMs;
        }

        /**
         * parsed is set unconditionally, so whatever parseHmToSeconds returns is kept and never
         * retried.
         */
        public void parse() {
            // isInWindow parses only while parsed is false, so changing startTime or endTime after
            // the first call has no effect until parse is called again directly.
            startMs = AdUtil.parseHmToSeconds(startTime);
            endMs = AdUtil.parseHmToSeconds(endTime);
            parsed = true;
        }
    }

    /**
     * One of several source-plus-limit pairs in this class, alongside ShowLimit,
     * ClickRewardAcceptSource and SourceLimit, all with identical fields. They are distinct types,
     * so a list of one cannot be used as a list of another.
     */
    public static class AcceptLimit {
        public String source;
        public int limit;

        @Override
        public String toString() {
            return "AcceptLimit{" +
                    "source='" + source + '\'' +
                    ", limit=" + limit +
                    '}';
        }
    }

    /**
     * Holds size bounds, an expiry stored as a long, and per-source accept limits; no logic here
     * enforces them.
     */
    public static class CacheRule {
        public int minSize;
        public int cacheSize;
        public long expireMs;
        public List<AcceptLimit> acceptLimits;
    }

    public static class IntervalRule {
        public int id;
        public String name;
        public int start;
        public int end;
        public int interval;
    }

    /** "YES" turns on the splash's multi-winner bidding and its group self-render view. */
    public String taskKey;

    /** Incentive amount of a download ad: its unit and value. */
    public AmountCfg amountCfg;

    public static class AmountCfg {
        public String unit;
        public int value;
    }
}
