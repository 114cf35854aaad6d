/*
 * Keeps a temporary per-id ban on ad placements after an ad source reports certain error codes.
 * recordBan and recordBanWithMessage check that the placement type is in banTypes and the (code,
 * message) pair is listed for the source, then addBan stamps the id with the current
 * elapsedRealtime. isBanned later reports true while that stamp is younger than the ban duration
 * and removes it once expired. Both paths go through refreshBanState, so bans exist only while the
 * current minute of day lies inside a configured TimeRange. addBan and isBanned touch
 * banStartTimes only while holding the errorCodesBySource lock.
 */
package com.zy.base_module.fetcher;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.torbedor.utils.LOG;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import ad.config2.PlacementCfg.TimeRange;

import ad.util.AppEnv;
import ad.util.TimeUtils;

/**
 * @desc: 错误码熔断管理器
 */
public class ErrorCodeBanManager {
    public static final String TAG = "ErrorCodeBanManager";
    /**
     * 支持错误码熔断的广告位
     */
    public static final HashSet<String> banTypes = new HashSet<>(
            Arrays.asList("PAGES", "READ_END", "PAGES_GROUP", "READ_ENDGROUP")
    );
    /**
     * 广点通错误码
     */
    public static final HashSet<ErrorCode> gdtErrorCodes = new HashSet<>(
            Arrays.asList(new ErrorCode(102006), new ErrorCode(109502))
    );
    /**
     * 穿山甲错误码
     */
    public static final HashSet<ErrorCode> csjErrorCodes = new HashSet<>(
            Arrays.asList(new ErrorCode(-8, "广告请求频率过高"), new ErrorCode(20001, "reason: 112"), new ErrorCode(20001, "reason: 228"))
    );
    /**
     * 锋澜错误码
     */
    public static final HashSet<ErrorCode> fenglanErrorCodes = new HashSet<>(
            Collections.singletonList(new ErrorCode(102007))
    );
    /**
     * 广告源ErrorCode集合
     */
    public static final HashMap<String, HashSet<ErrorCode>> errorCodesBySource = new HashMap<>();
    static {
        // Keys must equal the source string passed to isBanned and recordBan; a source with no
        // entry is never recorded or banned.
        errorCodesBySource.put("gdt", gdtErrorCodes);
        errorCodesBySource.put("csj", csjErrorCodes);
        errorCodesBySource.put("fenglanSDK", fenglanErrorCodes);
    }
    /**
     * 投放id - 熔断开始时刻
     */
    public static final HashMap<String, Long> banStartTimes = new HashMap<>();

    /**
     * 添加投放id
     *
     * @param duration        熔断时间, 单位s
     */
    public static boolean addBan(String id, int duration, List<TimeRange> timeRanges) {
        // A non-positive duration or an empty id stores nothing and reports that no ban was
        // started.
        if (duration <= 0 || TextUtils.isEmpty(id)) {
            return false;
        }
        synchronized (errorCodesBySource) {
            // Outside every active time range no ban is recorded, and refreshBanState has already
            // dropped any stamp left for this id.
            if (!refreshBanState("addBanId", timeRanges, id)) {
                return false;
            }

            // An existing stamp is kept rather than renewed, so repeated errors during a ban do
            // not extend it; true is returned only for a newly started ban.
            if (!banStartTimes.containsKey(id)) {
                // 该投放不在熔断期间，添加到熔断缓存里
                banStartTimes.put(id, SystemClock.elapsedRealtime());
                return true;
            }
            return false;
        }
    }

    public static boolean isInBanPeriod(String operation, List<TimeRange> timeRanges, String id) {
        // Null or empty ranges mean banning is inactive for this id, not always on.
        if(timeRanges == null || timeRanges.isEmpty()) {
            if (AppEnv.isDebuggable()) {
                LOG.I(TAG, operation + "-错误码判断, 生效时间段未配置！, 投放id: " + id);
            }
            return false;
        }
        // 生效时间判断
        long timeMin = TimeUtils.currentMinuteOfDay();
        // Ranges are tested in list order, and any single match is enough.
        for (TimeRange timeRange : timeRanges) {
            if (timeRange.contains(timeMin)) {
                if (AppEnv.isDebuggable()) {
                    LOG.I(TAG, operation + "-错误码判断, 生效时间段：有符合的时间段！！！" + timeRange + ", 投放id: " + id);
                }
                return true;
            }
        }
        if (AppEnv.isDebuggable()) {
            LOG.I(TAG, operation + "-错误码判断, 生效时间段：全部不符合！, 投放id: " + id);
        }
        return false;
    }

    /**
     * @param id 投放Id
     * @param banDuration 熔断时间，单位s
     * @return 该投放是否被熔断
     */
    public static boolean isBanned(String type, String source, String id, int banDuration, List<TimeRange> timeRanges) {
        // These checks run before taking the lock, so an unlisted type or source returns without
        // touching shared state.
        if (banDuration <= 0 || TextUtils.isEmpty(id)) {
            return false;
        }
        if (!banTypes.contains(type)) {
            return false;
        }
        HashSet<ErrorCode> errorCodes = errorCodesBySource.get(source);
        if (errorCodes == null || errorCodes.isEmpty()) {
            return false;
        }
        synchronized (errorCodesBySource) {
            if (!refreshBanState("isBanId", timeRanges, id)) {
                return false;
            }
            // 生效时间段内，判断是否发生熔断
            Long firstFailTime = banStartTimes.get(id);
            if (firstFailTime == null) {
                // 未记录熔断
                return false;
            }
            // Example: with banDuration 60 and a stamp taken 45,000 ms ago, 45,000 < 60,000, so
            // the id stays banned. At 60,000 ms or more, the stamp is removed and false is
            // returned.
            long durationFromFail = Math.abs(SystemClock.elapsedRealtime() - firstFailTime);
            if (durationFromFail >= banDuration * 1000L) {
                // 超出熔断时间，移除id
                banStartTimes.remove(id);
                if (AppEnv.isDebuggable()) {
                    LOG.I(TAG, "超出熔断时间, 移除id！, 投放id: " + id + ", 熔断时间(秒): " + banDuration);
                }
                return false;
            }
            // 在熔断时间内，生效！
            if (AppEnv.isDebuggable()) {
                LOG.I(TAG, "熔断时间之内, 生效！, 投放id: " + id + ", 熔断时间(秒): " + banDuration);
            }
            return true;
        }
    }

    /**
     * Returns whether the current minute lies in a configured range and removes the id's stamp
     * when it does not. It reads and changes banStartTimes without locking, so callers hold the
     * errorCodesBySource lock as addBan and isBanned do.
     */
    public static boolean refreshBanState(String operation, List<TimeRange> timeRanges, String id) {
        boolean isInBanPeriod = ErrorCodeBanManager.isInBanPeriod(operation, timeRanges, id);
        // When the window is open but no stamp exists, the mismatch only logs; nothing is added
        // here.
        if(banStartTimes.containsKey(id) != isInBanPeriod) {
            if (AppEnv.isDebuggable()) {
                LOG.I(TAG, operation + "-错误码判断, 发生生效时间段切换, 移除已缓存的投放id: " + id + ", 现在是否在生效时间段内: " + isInBanPeriod);
            }
            if(!isInBanPeriod) {
                banStartTimes.remove(id);
            }
        }
        return isInBanPeriod;
    }

    /**
     * 记录广告错误码
     *
     * @param errorCode       广告源错误码, 例：广点通(int) / 穿山甲(int)
     * @param id              投放Id
     * @param banDuration     熔断时间，单位s
     */
    public static void recordErrorCode(String type, String source, int errorCode, String id, int banDuration, List<TimeRange> timeRanges) {
        // Passing a null message means only listed codes without a message can match, because
        // equality also compares msg.
        recordBan(type, source, errorCode, null, id, banDuration, timeRanges);
    }

    /**
     * 根据错误码和错误信息记录熔断
     *
     * @param errorCode       广告源错误码, 例：广点通(int) / 穿山甲(int)
     * @param errorMsg        广告源错误信息, 例：穿山甲(String)
     * @param id              投放Id
     * @param banDuration     熔断时间，单位s
     */
    public static void recordBan(String type, String source, int errorCode, String errorMsg, String id, int banDuration, List<TimeRange> timeRanges) {
        if (!banTypes.contains(type)) {
            return;
        }
        HashSet<ErrorCode> errorCodes = errorCodesBySource.get(source);
        if (errorCodes == null || errorCodes.isEmpty()) {
            return;
        }
        // The set lookup relies on ErrorCode equals and hashCode covering both code and msg. An
        // entry listed with a message matches only that exact text.
        ErrorCode errorCodeObj = new ErrorCode(errorCode, errorMsg);
        if (errorCodes.contains(errorCodeObj)) {
            if(addBan(id, banDuration, timeRanges)) {
                if (AppEnv.isDebuggable()) {
                    LOG.I(TAG, "添加熔断id" + ", 广告位: " + type + ", 广告源: " + source + ", 记录错误码: " + errorCodeObj + ", 投放id: " + id + ", 熔断时间(秒): " + banDuration);
                }
            }
        }
    }


    /**
     * 根据错误码和错误信息记录熔断
     *
     * @param errorCode       广告源错误码, 例：广点通(int) / 穿山甲(int)
     * @param errorMsg        广告源错误信息, 例：穿山甲(String)
     * @param id              投放Id
     * @param banDuration     熔断时间，单位s
     * @param source          广告源名称
     */
    public static void recordBanWithMessage(String type, String source, int errorCode, String errorMsg, String id, int banDuration, List<TimeRange> timeRanges) {
        // For the csj source, only the text before the first "  message:" marker is kept, so "A
        // message: B" becomes "A" and can match a listed code-and-message pair.
        if ("csj".equals(source) && !TextUtils.isEmpty(errorMsg)) {
            try {
                String[] split = errorMsg.split("  message:");
                // If the message is only the marker, split returns an empty array and split[0]
                // throws; the catch then leaves errorMsg as it was.
                errorMsg = split[0];
            } catch (Throwable ignored) {
            }
        }
        recordBan(type, source, errorCode, errorMsg, id, banDuration, timeRanges);
    }

    /**
     * Equality and hash cover both fields, so (5, null) and (5, "x") are distinct set entries.
     */
    @Keep
    public static class ErrorCode {
        public int code;
        public String msg;


        public ErrorCode(int code) {
            this.code = code;
        }

        public ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            ErrorCode errorCode = (ErrorCode) obj;
            // Objects.equals treats two null messages as equal, so a code-only entry matches a
            // lookup made with a null message.
            return code == errorCode.code && Objects.equals(msg, errorCode.msg);
        }

        @Override
        public int hashCode() {
            return Objects.hash(code, msg);
        }

        @Override
        public String toString() {
            return "ErrorCode{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }
}
