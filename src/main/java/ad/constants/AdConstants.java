/*
 * Shared int and String constants in one flat class. It holds event codes in the 200s, 400s, 500s,
 * 600s and 700s, negative codes from -1 to -15, numeric type strings, parameter keys, action
 * strings, directory names and millisecond values. Constants of different kinds are interleaved,
 * so a constant's position says nothing about its group; look them up by name.
 */
package ad.constants;

public class AdConstants {

    /**
     * Each event code's name repeats its value, so EVENT_CODE_703 is 703. Renaming or changing one
     * means updating both together.
     */
    public static final int EVENT_CODE_703 = 703;

    public static final int CODE_3 = 3;


    public static final int EVENT_CODE_704 = 704;

    public static final int CODE_NEG_1 = -1;



    public static final int EVENT_CODE_705 = 705;

    public static final int CODE_NEG_2 = -2;



    public static final int EVENT_CODE_706 = 706;

    public static final int CODE_NEG_3 = -3;



    public static final int EVENT_CODE_707 = 707;

    public static final int CODE_NEG_4 = -4;

    public static final int EVENT_CODE_708 = 708;

    public static final int CODE_NEG_5 = -5;


    public static final int EVENT_CODE_709 = 709;

    public static final int CODE_NEG_6 = -6;


    /**
     * EVENT_CODE_219_B and EVENT_CODE_219 further down both hold 219, so a comparison against
     * either matches the same value.
     */
    public static final int EVENT_CODE_219_B = 219;

    public static final int CODE_NEG_7 = -7;


    public static final int EVENT_CODE_220 = 220;

    public static final int CODE_NEG_8 = -8;



    public static final int EVENT_CODE_221 = 221;

    public static final int CODE_NEG_9 = -9;



    public static final int EVENT_CODE_222 = 222;

    public static final int CODE_NEG_10 = -10;



    public static final int EVENT_CODE_223 = 223;

    public static final int CODE_NEG_11 = -11;


    /**
     * TYPE_1 through TYPE_13 are the decimal strings "1" to "13". Compare them with equals, since
     * they are strings and not ints.
     */
    public static final String TYPE_1 = "1";

    public static final int CODE_NEG_12 = -12;


    public static final String TYPE_2 = "2";

    public static final int CODE_NEG_13 = -13;


    public static final String TYPE_3 = "3";

    public static final int CODE_NEG_14 = -14;


    public static final String TYPE_4 = "4";

    public static final int CODE_NEG_15 = -15;


    public static final String TYPE_5 = "5";

    /**
     * BOOK_ID_KEY and BOOK_ID_PARAM_KEY differ only in spelling, bookId versus book_id, so they
     * are not interchangeable as map or parameter keys.
     */
    public static final String BOOK_ID_KEY = "bookId";

    public static final String TYPE_6 = "6";

    public static final String BOOK_ID_PARAM_KEY = "book_id";

    public static final String TYPE_7 = "7";

    public static final String BOOK_NAME_KEY = "bookName";

    public static final String TYPE_8 = "8";

    public static final String TYPE_9 = "9";

    public static final String TYPE_10 = "10";

    public static final String TYPE_11 = "11";

    public static final String TYPE_12 = "12";

    public static final String TYPE_13 = "13";


    public static final String AD_INFO_KEY = "adinfo";



    public static final int EVENT_CODE_602 = 602;

    public static final String AD_TYPE_KEY = "adType";


    public static final int EVENT_CODE_502 = 502;

    public static final String BID_ID_KEY = "bidId";


    public static final int EVENT_CODE_503 = 503;

    public static final String AD_DETAIL_ACTION = "zyAdDetail";


    public static final int EVENT_CODE_504 = 504;

    public static final String RESTART_VIDEO_ACTION = "restart play video";


    public static final int EVENT_CODE_505 = 505;
    public static final String REST_VIDEO_DETAIL_FLAG_ACTION = "rest_video_detail_flag_action";

    public static final int EVENT_CODE_205 = 205;
    public static final String BEFORE_RELEASE_ACTION = "before_release";

    public static final int EVENT_CODE_206 = 206;
    public static final String AD_ACTIVITY_NAME_VALUE = "ADActivity";


    public static final int EVENT_CODE_207 = 207;
    public static final String REWARD_VIDEO_AD_ACTIVITY_NAME = "RewardVideoAdActivity";


    public static final int EVENT_CODE_208 = 208;
    public static final String NATIVE_EXPRESS_AD_MODULE = "NativeExpressAdM";


    public static final int EVENT_CODE_209 = 209;
    public static final String CONTENT_CACHE_MANAGER_NAME = "ContentCacheManager";


    public static final int EVENT_CODE_210 = 210;
    public static final String VIDEO_CACHE_DIR = "videocache";


    public static final int EVENT_CODE_211 = 211;
    public static final String VIDEO_PRECACHE_DIR = "videoprecache";


    public static final int EVENT_CODE_212 = 212;
    /**
     * Unlike the two video cache directory names, both APK directory names end with a slash. A
     * file name can therefore be appended to them directly, while the others need a separator.
     */
    public static final String ZY_AD_APK_DIR = "zyAdApk/";


    public static final int EVENT_CODE_213 = 213;
    public static final String OAPS_AD_APK_DIR = "oapsAdApk/";


    public static final int EVENT_CODE_214 = 214;
    public static final String AD_PACKAGE_NAME = "com.torbedor.ireader.zyadsdk.ad";


    public static final int EVENT_CODE_215 = 215;
    /**
     * The four meta material keys share the "meta.material." prefix and differ only in their
     * suffixes.
     */
    public static final String META_MATERIAL_CACHE_KEY = "meta.material.cache.key";


    public static final int EVENT_CODE_216 = 216;
    public static final String META_MATERIAL_LOAD_TIME_KEY = "meta.material.load.time";


    public static final int EVENT_CODE_217 = 217;
    public static final String META_MATERIAL_LOAD_FORCE_KEY = "meta.material.load.force";


    public static final int EVENT_CODE_219 = 219;
    public static final String META_MATERIAL_LOAD_FORCE_RETRY_KEY = "meta.material.load.force.retry";


    public static final int EVENT_CODE_218 = 218;

    /**
     * Declared in the order 1000, 1002, 1001 ms rather than in numeric order.
     */
    public static final int DELAY_1000_MS = 1000;

    public static final int EVENT_CODE_406 = 406;

    public static final int DELAY_1002_MS = 1002;

    public static final int EVENT_CODE_407 = 407;

    public static final int DELAY_1001_MS = 1001;

    /**
     * The two durations declared after this code are 12 × 60 × 60 × 1000 = 43,200,000 ms and 15 ×
     * 60 × 1000 = 900,000 ms. Both products stay within int range.
     */
    public static final int EVENT_CODE_408 = 408;

    //12个小时
    public static final int TWELVE_HOURS_MS = 60 * 60 * 12 * 1000;

    public static final int EVENT_CODE_700 = 700;

    //15分钟
    public static final int FIFTEEN_MINUTES_MS = 15 * 60 * 1000;


    public static final int EVENT_CODE_701 = 701;

    public static final int  VALUE_ONE = 1;


    public static final int EVENT_CODE_702 = 702;

    public static final int  VALUE_TWO = 2;


}
