/*
 * Holds shared string keys, parameter names, source identifiers, log tags, message texts and
 * numeric codes as public static final fields, with no methods or logic of its own. Among the
 * shown files, the image loader reads four of the numeric codes to build download errors. Every
 * other member is a plain value whose meaning lies with the code that reads it.
 */
package ad.image;

/**
 * Every field here is a compile-time constant of String or primitive type, so javac copies its
 * value into each class that reads it. After a value changes, every dependent class must be
 * recompiled, or it keeps the old value.
 */
public class AdConstants {
    /**
     * The string keys that follow are matched with String.equals, which is case-sensitive, so the
     * stored text decides what a key matches, not the constant's name.
     */
    public static final String AD_WALL_KEY = "AD_WALL";// 广告墙
    public static final String READ_END_KEY = "READ_END"; // 阅读结束-广告
    public static final String READ_END_GROUP_KEY ="READ_ENDGROUP"; //阅读结束-广告组
    public static final String POS_ALL_KEY ="POS_ALL"; //  所有 position
    public static final String READ_CPT_TEXT_KEY ="READ_CPT_TEXT"; // 阅读CPT 文本
    public static final String BOOKSHELF_POP_KEY ="BOOKSHELF_POP"; // 书架弹窗
    public static final String FIRST_SCREEN_PAGES_KEY ="FIRSTSCREEN_PAGES"; // 首屏广告位
    public static final String PAGES_KEY ="PAGES"; // 广告位
    public static final String PAGES_GROUP_KEY ="PAGES_GROUP"; // 广告位广告组
    public static final String PAGES_BANNER_MIX_KEY ="PAGES_BANNER_MIX"; // 广告位, 获取的是BANNER混插节点
    public static final String VIDEO_CACHE_KEY ="VIDEO_CACHE"; //  视频缓存
    public static final String VIDEO_PLAYER_MASK_KEY ="VIDEO_PLAYER_MASK";
    public static final String VIVO_FEED_LABEL ="【VI-VO信息流】";
    public static final String VIVO_UNION_LABEL ="【VI-VO联盟】";
    public static final String VIVO_BRAND_LABEL ="【VI-VO品牌】";
    public static final String INSERT_CONTENT_TOP_KEY = "INSERTCONTENT_TOP"; // 插入正文-顶部
    public static final String INSERT_CONTENT_BOTTOM_KEY = "INSERTCONTENT_BOTTOM"; // 插入正文-底部
    public static final String YM_VIDEO_FEED_KEY = "YM_VIDEO_FEED"; //YM视频信息流
    // 广告配置项
    public static final String PARAM_SKIP_TIME = "PARAM_SKIP_TIME";
    /**
     * The stored text differs from the constant's name by one letter, so callers must use the
     * constant itself rather than rebuild the key from its name.
     */
    public static final String PARAM_SLOGAN_HEIGHT = "PARAM_SLOGEN_HEIGHT";

    public static final String SP_MEDIA_ID_KEY ="SP_KEY_MEDIA_ID";

    public static final String SCREEN_KEY = "SCREEN";
    public static final String SCREEN_KEY_1 = "SCREEN_1";

    /**
     * These numeric position types do not form an unbroken run: 326–330, 336–343, 355, 368 and 369
     * have no constant. Membership therefore cannot be checked with one range test such as 321 <=
     * t && t <= 370.
     */
    public static final int POS_TYPE_321 = 321;
    public static final int POS_TYPE_322 = 322;
    public static final int POS_TYPE_323 = 323;
    public static final int POS_TYPE_324 = 324;
    public static final int POS_TYPE_325 = 325;
    public static final int POS_TYPE_331 = 331;
    public static final int POS_TYPE_332 = 332;
    public static final int POS_TYPE_333 = 333;
    public static final int POS_TYPE_334 = 334;
    public static final int POS_TYPE_335 = 335;
    public static final int POS_TYPE_344 = 344;
    public static final int POS_TYPE_345 = 345;
    public static final int POS_TYPE_346 = 346;
    public static final int POS_TYPE_347 = 347;
    public static final int POS_TYPE_348 = 348;
    public static final int POS_TYPE_349 = 349;
    public static final int POS_TYPE_350 = 350;
    public static final int POS_TYPE_351 = 351;
    public static final int POS_TYPE_352 = 352;
    public static final int POS_TYPE_353 = 353;
    public static final int POS_TYPE_354 = 354;
    public static final int POS_TYPE_356 = 356;
    public static final int POS_TYPE_357 = 357;
    public static final int POS_TYPE_358 = 358;
    public static final int POS_TYPE_359 = 359;
    public static final int POS_TYPE_360 = 360;
    public static final int POS_TYPE_361 = 361;
    public static final int POS_TYPE_362 = 362;
    public static final int POS_TYPE_363 = 363;
    public static final int POS_TYPE_364 = 364;
    public static final int POS_TYPE_365 = 365;
    public static final int POS_TYPE_366 = 366;
    public static final int POS_TYPE_367 = 367;
    public static final int POS_TYPE_370 = 370;
    /**
     * Numeric codes run from 197 through 220 with 206 absent, and two _B names below repeat values
     * already in this run.
     */
    public static final int AD_CODE_197 = 197;
    public static final int AD_CODE_198 = 198;
    public static final int AD_CODE_199 = 199;
    public static final int AD_CODE_200 = 200;
    public static final int AD_CODE_201 = 201;
    public static final int AD_CODE_202 = 202;
    public static final int AD_CODE_203 = 203;
    public static final int AD_CODE_204 = 204;
    public static final int AD_CODE_205 = 205;
    public static final int AD_CODE_207 = 207;
    public static final int AD_CODE_208 = 208;
    /**
     * Same value as AD_CODE_208, so the two names are interchangeable in comparisons. A switch
     * cannot list both as case labels, because duplicate case labels do not compile.
     */
    public static final int AD_CODE_208_B = 208;
    public static final int AD_CODE_209 = 209;
    public static final int AD_CODE_210 = 210;
    public static final int AD_CODE_211 = 211;
    public static final int AD_CODE_212 = 212;
    public static final int AD_CODE_213 = 213;
    public static final int AD_CODE_214 = 214;
    public static final int AD_CODE_215 = 215;
    public static final int AD_CODE_216 = 216;
    public static final int AD_CODE_217 = 217;
    public static final int AD_CODE_218 = 218;
    public static final int AD_CODE_219 = 219;

    /**
     * Same value as AD_CODE_218, with the same effect on comparisons and switch labels as
     * AD_CODE_208_B.
     */
    public static final int AD_CODE_218_B = 218;
    public static final int AD_CODE_220 = 220;
    /**
     * The image loader passes four codes in this group to AdUtil.createAdError. It uses 407 when
     * loadImage gets a null or empty URL, 406 when the HTTP request fails, 408 when the response
     * has no bytes, and 502 when reading or caching the response throws.
     */
    public static final int AD_CODE_406 = 406;// 图片下载失败
    public static final int AD_CODE_407 = 407; // 无效url
    public static final int AD_CODE_408 = 408; // byte空
    public static final int AD_CODE_499 = 499;
    public static final int AD_CODE_502 = 502; //图片处理异常
    public static final int AD_CODE_503 = 503;
    public static final int AD_CODE_602 = 602;

    /**
     * Position types continue here after POS_TYPE_370 as an unbroken run from 371 to 377.
     */
    public static final int POS_TYPE_371 = 371;
    public static final int POS_TYPE_372 = 372;
    public static final int POS_TYPE_373 = 373;
    public static final int POS_TYPE_374 = 374;
    public static final int POS_TYPE_375 = 375;
    public static final int POS_TYPE_376 = 376;
    public static final int POS_TYPE_377 = 377;
    public static final String DEBUG_VIVO_AD_KEY ="sp_debug_vivo_ad_use_test"; // 广告debug: sp_debug_vivo_ad_use_test

    public static final String UNKNOWN_ERROR_MSG = "未知错误";
    public static final String SDK_NOT_INITIALIZED_MSG = "sdk 初始化未完成";
    public static final String NETWORK_ERROR_MSG = "网络错误";
    public static final String SDK_FILL_RATE_ERROR_MSG = "代码位id-sdk填充率预估不可请求";
    public static final String AD_LOAD_CONDITION_MSG = "广告加载条件不满足";
    public static final String CONCURRENT_PARAM_CHECK_MSG = "并发参数校验失败";
    public static final String BID_TOO_LOW_MSG = "出价太低";
    public static final String AD_CACHED_MSG = "广告已缓存";
    public static final String NO_FETCHER_MSG = "ssp卡片流广告无fetcher";
    public static final String CARD_FEED_MATERIAL_FAIL_MSG = "ssp卡片流获取素材失败";
    public static final String RESOURCE_MISSING_MSG = "资源缺失";
    public static final String RESOURCE_LOAD_TIMEOUT_MSG = "资源加载超时";
    public static final String UNSUPPORTED_REQUEST_MSG = "不支持请求";
    public static final String NO_MATCHING_STRATEGY_MSG = "无满足要求的策略";
    public static final String CSJ_SDK_FETCH_FAIL_MSG = "获取穿山甲sdk失败";
    public static final String DRAW_RENDER_ERROR_MSG = "Draw模板广告渲染失败";
    /**
     * These tokens are delimited by double underscores, and String matching is exact and
     * case-sensitive, so each token must be reproduced verbatim, underscores included. "__REQ__"
     * does not occur inside "__REQID__", and "__BID__" does not occur inside "__BIDID__". A
     * replace of the shorter token therefore leaves the longer one intact.
     */
    public static final String REQ_PLACEHOLDER = "__REQ__";
    public static final String REQ_ID_PLACEHOLDER  = "__REQID__";
    public static final String BID_PLACEHOLDER  = "__BID__";
    public static final String BID_ID_PLACEHOLDER  = "__BIDID__";
    public static final String PRICE_PLACEHOLDER  = "__PRI__";
    public static final String CY_CTYPE_PLACEHOLDER  = "__CY_CTYPE__";
    public static final String POS_CONTROL_MSG = "代码位id控制";
    public static final String APP_DISTRIBUTION_SOURCE_MSG = "应用分发广告源";
    public static final String UNSUPPORTED_AD_TYPE_MSG = "不支持此类型广告";
    public static final String AD_CONTAINER_EMPTY_MSG = "广告容器为空";
    public static final String BANNER_NO_MATERIAL_MSG = "Banner广告无素材";
    public static final String NO_AD_MSG = "无广告";
    public static final String ZY_AD_DETAIL = "zyAdDetail";
    public static final String NO_FILL_MSG = "请求成功，但没有广告填充";
    public static final String TIMEOUT_MSG = "请求成功，但超时时间已到，不符合显示条件";
    public static final String PARSE_ERROR_MSG = "请求成功，但是数据解析异常";
    public static final String VIDEO_TYPE = "video";
    public static final String SPLASH_TYPE = "splash";
    public static final String CHANNEL_CARD_VIDEO_TYPE = "channel_card_video";
    public static final String INTER_TYPE = "inter";

    /**
     * These bundle and parameter keys mix snake_case and camelCase values. Each must be used
     * exactly as written, since a key spelled any other way names a different entry.
     */
    public static final String SPLASH_REWARD_REPORT_URL_PARAM = "splash_reward_report_url"; // 开屏广告Reward值上报URL
    public static final String SPLASH_REWARD_ID_PARAM = "splash_reward_id"; // 开屏广告Reward标记
    public static final String BUNDLE_NEED_RESULT_PARAM = "bundle_param_need_result"; // 打开 activity是否需要result参数
    public static final String FULL_SCREEN_PARAM = "fullScreen";
    public static final String CHANNEL_CARD_VIDEO_BUNDLE_KEY = "key_bundle_channel_card_video"; // 频道视频跳转传递视频
    public static final String REWARD_TO_INSERT_PARAM = "rewardToInsert";

    /**
     * Source identifiers come in mixed case, and they are distinct strings even where two differ
     * only in case.
     */
    public static final String OPPO_SOURCE = "OPPO";
    public static final String OPPO_BRAND_SOURCE = "oppobrand";
    public static final String OPPO_UNION_SOURCE = "oppounion";
    public static final String OPPO_AD_SDK_SOURCE = "oppoadsdk";
    public static final String OPPO_ADVANCE_SOURCE = "oppoadvance";
    public static final String OPPO_OAPS_KEY = "oppo_oaps";
    public static final String GDT_SOURCE = "gdt";
    public static final String CSJ_SOURCE = "csj";
    public static final String CHUANYUE_BRAND_SOURCE = "CHUANYUEBRAND";
    public static final String FENG_LAN_SOURCE = "fenglanSDK";
    public static final String INMOBI_SOURCE = "INMOBI";
    public static final String APPICAD_SOURCE = "appicad";
    public static final String JDGG_SOURCE = "JDGG";
    public static final String JDZT_SOURCE = "JDZT";
    public static final String SLJH_SOURCE = "sljh";
    public static final String PPS_SOURCE = "pps";
    public static final String YOUMENG_SOURCE = "youmeng";
    public static final String BS_SOURCE = "BS";
    public static final String FENFA_SOURCE = "FENFA";
    public static final String QUTOUTIAO_SOURCE = "qutoutiao";
    public static final String BAIDU_SOURCE = "baidu";
    public static final String AIQIYI_SOURCE = "aiqiyi";
    public static final String KUAISHOU_SOURCE = "kuaishou";
    /**
     * SSP_UPPER_SOURCE and SSP_LOWER_SOURCE differ only in case, so equals treats them as
     * different. Code meant to accept both must test each or use equalsIgnoreCase.
     */
    public static final String SSP_UPPER_SOURCE = "SSP";
    public static final String SSP_LOWER_SOURCE = "ssp";
    public static final String UNKNOWN_SOURCE = "unknown";
    public static final String SOGOU_SOURCE = "SOUGOU";
    public static final String VIVO_UNION_BANNER_SOURCE = "vivounionbanner";
    public static final String VIVO_UNION_SOURCE = "vivounion";
    public static final String VIVO_BRAND_SOURCE = "vivobrand";
    public static final String VIVO_FEED_SOURCE = "vivofeed";
    public static final String YKY_SOURCE = "yky";
    public static final String RENDER_ACTION = "render";
    public static final String RESOURCE_ERROR_MSG = "资源错误"; // 资源错误

    /**
     * Most log tags start with ssp_. DOWNLOAD_APK_TAG contains a space, and FL_SDK_MEDIA_VIEW_TAG
     * uses a different prefix, so a filter on ssp_ misses FL_SDK_MEDIA_VIEW_TAG.
     */
    public static final String CPS_TAG = "ssp_cps";
    public static final String PP_TAG = "ssp_pp";
    public static final String WX_MINI_TAG = "ssp_wx_mini"; // 微信小程序广告
    public static final String SPLASH_BID_TAG = "ssp_splash_bid"; // 开屏广告—bid
    public static final String SPLASH_TAG = "ssp_splash"; // 开屏广告
    public static final String SPLASH_LOAD_TAG = "ssp_splash_load";
    public static final String LINT_SCREEN_TAG = "ssp_lint_screen";
    public static final String CY_VIDEO_TAG = "ssp_cy_video";
    public static final String API_REWARD_VIDEO_TAG = "ssp_api_reward_video";
    public static final String UNION_SDK_TAG = "ssp_unionSdk";
    public static final String FETCH_APP_LIST_TAG = "ssp_fetch_app_list";
    public static final String CACHE_MATERIAL_TAG = "ssp_cache_material";
    public static final String SPECIAL_CUSTOM_TAG = "ssp_special_custom";
    public static final String DOWNLOAD_APK_TAG = "ssp_download apk";
    public static final String FL_SDK_MEDIA_VIEW_TAG = "tag_fl_sdk_media_view";

    /**
     * This constant and the next hold identical text, so a message alone cannot show which one
     * produced it.
     */
    public static final String NATIVE_RENDER_ERROR_MSG = "原生模板广告渲染失败"; // 原生模板广告渲染失败
    public static final String NATIVE_RENDER_FAIL_MSG = "原生模板广告渲染失败"; // 原生模板广告渲染失败

    public static final String SDK_REPORT_TAG = "ssp_sdk_report";
    public static final String EVENT_REPORT_TAG = "ssp_event_report";
    public static final String PRELOAD_REPORT_TAG = "ssp_preload_report";
    public static final String REWARD_VIDEO_REPORT_TAG = "ssp_reward_video_report";
    /**
     * Same text as WX_MINI_TAG, so entries logged under the two names cannot be told apart by tag.
     */
    public static final String WX_MINI_REPORT_TAG = "ssp_wx_mini";

    public static final String ERR_CODE_DISABLED_MSG = "代码位id-错误码禁用控制"; // 错误码禁用控制
    public static final String ZYSDK_NOT_INIT_MSG = "ZYSDK未初始化错误";
    public static final String AD_INDEX_PARAM = "ad_index";
    public static final String CPD_REQUEST_NUMBER_PARAM = "cpd_request_number";
    public static final String PLACE_PARAM = "place";
    public static final String IS_CACHE_PARAM = "is_cache";
    public static final String MARK_PARAM = "mark";
    public static final String STYLE_PARAM = "style";

    public static final String DEVICE_A1_KEY = "device_a1";
    public static final String DEVICE_A2_KEY = "device_a2";
    public static final String DEVICE_A3_KEY = "device_a3";

    /**
     * These are single-digit strings from "0" to "7". Compare them with equals, because a string
     * built at run time, such as one parsed from input, is not the same object as the literal.
     */
    public static final String ZERO_VALUE = "0";
    public static final String ONE_VALUE = "1";
    public static final String TWO_VALUE = "2";
    public static final String THREE_VALUE = "3";
    public static final String FOUR_VALUE = "4";
    public static final String FIVE_VALUE = "5";
    public static final String SIX_VALUE = "6";
    public static final String SEVEN_VALUE = "7";

    public static final int ERR_CODE_100 = 100;
    public static final int ERR_CODE_101 = 101;
    public static final int ERR_CODE_NEG_206 = -206;

    /**
     * Text forms of ERR_CODE_100, ERR_CODE_101 and AD_CODE_200. An int code must first be
     * converted, for example String.valueOf(100) gives "100", before it can equal one of these.
     */
    public static final String CODE_100_STR = "100";
    public static final String CODE_101_STR = "101";
    public static final String CODE_200_STR = "200";

    public static final int CODE_4000 = 4000;
    public static final int CODE_4001 = 4001;
    /**
     * ZERO_INT_B repeats ZERO_INT, and ONE_INT_B and ONE_INT_C repeat ONE_INT. A switch may use
     * only one name per value as a case label.
     */
    public static final int ZERO_INT = 0;
    public static final int ZERO_INT_B = 0;
    public static final int ONE_INT = 1;
    public static final int ONE_INT_B = 1;
    public static final int ONE_INT_C = 1;
    public static final int FIVE_INT = 5;
    /**
     * A long of 3500 milliseconds, that is 3.5 seconds.
     */
    public static final long MILLIS_3500 = 3500L;
    public static final boolean BOOL_TRUE = true;


    public static final String USER_MIS_TOUCH_COUNT_PARAM = "user_mis_touch_count";
    public static final String USER_MIS_TOUCH_TIME_PARAM = "user_mis_touch_time";

    public static final String SDK_VERSION_PARAM = "sdkVersion";
    public static final String HOST_VERSION_PARAM = "hostVersion";
    public static final String PAGE_NAME_PARAM = "pageName";
    public static final String PAGE_KEY_PARAM = "pageKey";
    public static final String POSITION_PARAM  = "position";
    public static final String VIDEO_STATUS_PARAM = "videoStatus";

    /**
     * BOOK_ID_PARAM and BOOK_ID_CAMEL_PARAM name distinct keys, book_id and bookId, so a value
     * stored under one is not found under the other.
     */
    public static final String BOOK_PRICE_KEY = "bookPrice";
    public static final String BOOK_NAME_PARAM = "bookName";
    public static final String BOOK_ID_PARAM = "book_id";
    public static final String BOOK_ID_CAMEL_PARAM = "bookId";

    public static final String KEY_PARAM = "key";
    public static final String CLICK_TYPE_PARAM = "click_type"; // 点击类型
    public static final String REAL_POS_PARAM = "real_pos"; // 真实来源位置
    public static final String CH_KEY_PARAM = "ch_key";

    public static final String NET_CACHE_KEY_PARAM = "net_cache_key";
    public static final String NET_RECORD_RESPONSE_PARAM = "net_record_response";
    public static final String NET_MULTI_OAPS_PARAM = "net_multi_oaps";
    public static final String PAGE_NUMBER_PARAM = "page_number"; // 页码数
    public static final String BIZ_CODE_PARAM = "biz_code";
    public static final String SLOT_REQ_ID_PARAM = "slot_reqId";
    public static final String VERSION_31 ="31";
    public static final String VIDEO_PROGRESS_PARAM = "video_progress";
    public static final String CUSTOM_VIEW_SKIP_PARAM = "custom_view_skip";
    /**
     * Slot strings compare as text, so in String order "1-10" sorts before "1-7" because '1'
     * precedes '7'. Sort or range-check them only after parsing the numbers.
     */
    public static final String AD_SLOT_1_7 ="1-7";
    public static final String AD_SLOT_1_8 ="1-8";
    public static final String AD_SLOT_1_9 ="1-9";
    public static final String AD_SLOT_1_10 ="1-10";
    public static final String AD_SLOT_1_11 ="1-11";
    public static final String AD_SLOT_1_12 ="1-12";
    public static final String AD_SLOT_1_16 ="1-16";
    public static final String AD_SLOT_1_17 ="1-17";
    public static final String AD_SLOT_1_18 ="1-18";
    public static final String AD_SLOT_1_19 ="1-19";
    public static final String AD_SLOT_2_2 ="2-2";
    /**
     * These platform names have the same values as CSJ_SOURCE, GDT_SOURCE and SSP_LOWER_SOURCE, so
     * each pair matches the same input.
     */
    public static final String CSJ_PLATFORM = "csj";
    public static final String GDT_PLATFORM = "gdt";
    public static final String SSP_PLATFORM = "ssp";
    public static final String ICON_SQUARE_STYLE = "icon-square";
    /**
     * Both constants are declared in one statement, and their values equal FOUR_VALUE and
     * THREE_VALUE.
     */
    public static final String CPD_REQUEST_RESULT_FOUR = "4",
            CPD_REQUEST_RESULT_THREE = "3";
}
