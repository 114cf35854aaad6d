/*
 * Describes one ad placement read from configuration, with small predicates that compare string
 * fields against fixed codes. The rate has two layers: defaultRate from configuration and optRate,
 * which applyOptAlgo redraws on each call. getRate prefers optRate unless it is -1. pickRate takes
 * a price from the ssp report item when that price is positive, or from priceFactor otherwise, and
 * looks it up in rangeCfgs through AdUtil. The nested AlgoCfg and TimeRange parse their text on
 * first use and cache the result in fields.
 */
package ad.config2;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import ad.report.ReportItem;
import ad.store.AdRuntime;
import ad.util.AdUtil;
import ad.util.AppEnv;
import ad.util.CommonUtils;
import ad.util.ThreadRandom;
import ad.util.TimeUtils;

import com.torbedor.utils.LOG;
import com.zy.base_module.model.CfgPeriod;

import java.util.List;

public class PlacementCfg {

    public static class Span {
        public String startText;
        public String endText;
        public long startMillis;
        public long endMillis;

        /**
         * Only the two text bounds feed the hash, which computeHash reaches through
         * spanList.hashCode(); spans with the same text hash alike whatever their millis.
         */
        @Override
        public int hashCode() {
            int hashCode = startText != null ? startText.hashCode() : 0;
            return 31 * hashCode + (endText != null ? endText.hashCode() : 0);
        }
    }

    public String badge;
    public String canSkip;
    public String delayText;
    public String jumpUrl;
    public String sdkName;
    public String bidKey;
    public String enabledFlag;
    public AlgoCfg algoCfg;
    public String brand;
    public List<String> blockList;
    public String groupId;
    public String groupName;
    public int platform;

    public String pkgId;
    public int weight;
    public String sceneTag;
    public int rank;
    public String adStyle;
    public String adSource;
    public String typeCode;
    public String posId;
    public String slotType;
    public int fullScreen;
    public List<Integer> weekDays;
    public List<Span> spanList;
    public String region;
    public double priceFactor;
    public String adName;
    public String cacheKey;
    public int maxCount;
    public int sortIndex;
    public int maxFloor;
    public String layout;
    public int retryCount;
    public String sceneKey;
    public int showRate;
    public int adVariant;
    public List<String> packageList;
    public String sizeKey;
    public List<String> channelList;
    public String channel;
    public List<Integer> hours;
    public ReportItem ssp;
    public int minFloor;
    public String subtitle;
    public String adFormat;
    public String slotName;
    public String cover;
    public String orientation;
    public String footer;
    public int timeout;
    public int minCount;
    public List<String> blackList;
    public List<String> whiteList;
    public String slotKey;
    public List<TimeRange> timeRanges;
    public List<RateRange> rangeCfgs;
    public int cfgA;
    public int cfgB;
    public int cfgC;

    public String autoPlay;
    public String extraJson;

    /**
     * A value of -1 on either field means no value; getRate checks optRate first and falls back to
     * defaultRate.
     */
    public int defaultRate = -1;
    public int optRate = -1;

    public static final String TYPE_1 = "1";
    public static final String TYPE_2 = "2";
    public static final String TYPE_3 = "3";
    public static final String TYPE_4 = "4";
    public static final String TYPE_5 = "5";
    public static final String TYPE_6 = "6";
    public static final String TYPE_8 = "8";
    public static final String TYPE_9 = "9";
    public static final String TYPE_10 = "10";
    public static final String TYPE_11 = "11";

    public static final int FLAG_ON = 1;
    public static final int FLAG_OFF = 0;

    public void applyOptAlgo() {
        // nextFloat is uniform in [0, 1), so about one call in ten hits. A draw of 0.07 is below p
        // = 0.1 and sets optRate to 3. A draw of 0.42 resets optRate to -1, clearing any 3 left by
        // an earlier call, so getRate returns defaultRate.
        float random = ThreadRandom.getThreadRandom().nextFloat();
        final float p = 0.1f;

        if (random < p) {
            if (AppEnv.isDebuggable()) {
                LOG.I("gUrl_ssp_sdk_report", "optAlgo 概率" + random + " <" + p + ", 命中, 设置为3");
            }
            optRate = 3;
        } else {
            if (AppEnv.isDebuggable()) {
                LOG.I("gUrl_ssp_sdk_report", "optAlgo 概率" + random + " >=" + p + ", 未命中, 用接口值:" + defaultRate);
            }
            optRate = -1;
        }

        // Whichever branch ran, the ssp item, when present, receives the resulting rate.
        if (ssp != null) {
            ssp.setOptAlgo(getRate());
        }
    }

    public int computeHash() {
        // A 31-multiplier hash over ten fields, with a null field adding 0. Rates, weights, limits
        // and the other fields take no part, so placements that differ only there hash alike.
        int result = adName != null ? adName.hashCode() : 0;
        result = 31 * result + (posId != null ? posId.hashCode() : 0);
        result = 31 * result + (pkgId != null ? pkgId.hashCode() : 0);
        result = 31 * result + (adSource != null ? adSource.hashCode() : 0);
        result = 31 * result + (sdkName != null ? sdkName.hashCode() : 0);
        result = 31 * result + (sceneKey != null ? sceneKey.hashCode() : 0);
        result = 31 * result + (adStyle != null ? adStyle.hashCode() : 0);
        result = 31 * result + (weekDays != null ? weekDays.hashCode() : 0);
        result = 31 * result + (spanList != null ? spanList.hashCode() : 0);
        result = 31 * result + (sceneTag != null ? sceneTag.hashCode() : 0);
        return result;
    }

    public String getPkgId() {
        return pkgId;
    }

    public int getDelayMillis() {
        // Null or empty text yields 0 without parsing.
        if (TextUtils.isEmpty(delayText)) {
            return 0;
        }
        return CommonUtils.parseIntSafe(delayText);
    }

    public List<TimeRange> getTimeRanges() {
        return timeRanges;
    }

    public int getRate() {
        // optRate wins when it is 0 or more. For example, optRate 3 gives 3; optRate -1 with
        // defaultRate 5 gives 5; and both at -1 give -1.
        if (optRate > -1) {
            return optRate;
        }
        return defaultRate;
    }

    public boolean isEnabled() {
        // Exact, case-sensitive match, so "yes" counts as disabled.
        return "YES".equals(enabledFlag);
    }

    public boolean isNotPlatform() {
        return platform != 1;
    }

    public int pickRate() {
        double price;
        // A bid price of 0 or less falls back to priceFactor; e.g. ssp.price 0 with priceFactor
        // 2.5 looks up 2.5 in rangeCfgs.
        if (ssp != null && ssp.price > 0) {
            price = ssp.price;
        } else {
            price = priceFactor;
        }
        return AdUtil.findPriceRegionShowTime(rangeCfgs, price, false);
    }

    public boolean isType9() {
        return TYPE_9.equals(typeCode);
    }

    public boolean isType8() {
        return TYPE_8.equals(typeCode);
    }

    public boolean isType2() {
        return TYPE_2.equals(typeCode);
    }

    public boolean isTrueFlag() {
        // Case-insensitive, unlike the YES checks, so "TRUE" also passes.
        return "true".equalsIgnoreCase(autoPlay);
    }

    public boolean isCsj() {
        return "csj".equals(adSource);
    }

    public boolean isYes() {
        return "YES".equals(canSkip);
    }

    public boolean hasRate() {
        // Any non-zero value, negative ones included, counts as having a rate.
        return showRate != 0;
    }

    public boolean isType6() {
        return TYPE_6.equals(typeCode);
    }

    public boolean isFull() {
        return "full".equals(adStyle);
    }

    public boolean isGdt() {
        return "gdt".equals(adSource);
    }

    public boolean isType4() {
        return TYPE_4.equals(typeCode);
    }

    public boolean isType3() {
        return TYPE_3.equals(typeCode);
    }

    public boolean isType10() {
        return TYPE_10.equals(typeCode);
    }

    public boolean isType5() {
        return TYPE_5.equals(typeCode);
    }

    // The stored schedule keeps the "ssp" field (the bid monitor), not this flag under the same name.
    @JSONField(serialize = false)
    public boolean isSsp() {
        return "ssp".equals(adSource);
    }

    public boolean isType1() {
        return TYPE_1.equals(typeCode);
    }

    public boolean isType11() {
        return TYPE_11.equals(typeCode);
    }

    public boolean isFullScreen() {
        return fullScreen == FLAG_ON;
    }

    public boolean isValidAd() {
        // Both checks must pass; AdUtil's check on groupId and groupName runs only when the host
        // reports adSource as enabled.
        return AdRuntime.getHost().isSourceEnabled(adSource) && AdUtil.isWithinTimeRange(groupId, groupName);
    }

    public static class AlgoCfg {
        public String name;
        public String rate;
        public String source;
        public List<CfgPeriod> periods;
        public int maxCount;
        public int minCount;
        public boolean enabled;

        /**
         * transient keeps the cached number out of Java serialization; 0.0 marks it as not yet
         * parsed.
         */
        public transient double rateValue = 0.0;

        public double getRateValue() {
            // Parses only while the cache is 0.0. Because the check below replaces 0 with 0.026,
            // the parse runs at most once per object. Any failure, a null rate included, is
            // swallowed and leaves 0.
            if (rateValue == 0.0) {
                try {
                    rateValue = Double.parseDouble(rate);
                } catch (Throwable ignored) {
                }
            }
            // Values outside (0, 1] become 0.026 and are cached. For example, "1.5", "0" or
            // unparsable text all yield 0.026, while "0.3" yields 0.3.
            if (rateValue <= 0 || rateValue > 1) {
                rateValue = 0.026;
            }
            return rateValue;
        }

        public boolean isPeriodValid() {
            return CfgPeriod.isTimeValid(periods);
        }
    }

    /**
     * Bounds are parsed on first use with TimeUtils.parseTimeToMinutes. Despite their names,
     * startMillis and endMillis hold that method's result, so contains must be given a value on
     * the same scale.
     */
    public static class TimeRange {
        public String startText;
        public String endText;
        public long startMillis;
        public long endMillis;
        public boolean parsed;

        public boolean contains(long timestamp) {
            // Only parseBounds sets parsed, so text changed after the first call is not reparsed
            // unless parsed is cleared.
            if (!parsed) {
                parseBounds();
            }
            // A start above the end wraps around: start 1320 and end 360 match 1400 and 100 but
            // not 700. Both bounds are inclusive in either case.
            if (startMillis > endMillis) {
                return timestamp >= startMillis || timestamp <= endMillis;
            }
            return timestamp >= startMillis && timestamp <= endMillis;
        }

        public void parseBounds() {
            startMillis = TimeUtils.parseTimeToMinutes(startText);
            endMillis = TimeUtils.parseTimeToMinutes(endText);
            parsed = true;
        }

        @Override
        public String toString() {
            return "{start='" + startText + "', end='" + endText + "'}";
        }
    }
}
