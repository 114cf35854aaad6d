/*
 * Shared constants for the networking code: failure texts, numeric result, mode and error codes,
 * header names, two probe addresses and parameter keys. Several numeric groups reuse the same
 * small integers, so a value alone does not show which group it belongs to. lastReportTime is the
 * only mutable field.
 */
package ad.util;

public class NetConstants {
    /**
     * Failure texts; any code matching on them depends on the exact characters, so a value changes
     * only together with every comparison against it.
     */
    public static final String NET_INVALID = "net invalid";

    public static final String CONNECT_TIMEOUT = "connect timeout";
    public static final String RECV_TIMEOUT = "recv timeout";
    public static final String STATUS_UNKNOWN_ERROR = "status unknow error";
    public static final String STATUS_481_ERROR = "status 481 error";
    public static final String RECV_BODY_ERROR = "recv body error";
    public static final String FILE_WRITE_ERROR = "file write error";
    public static final String WML_ERROR = "wml error";
    public static final String CHUNKED_ERROR = "chunked error";
    public static final String LOCATION_MAX_ERROR = "location max";
    public static final String GZIP_FAIL = "gzip fail";
    public static final String DNS_FAIL = "dns fail";
    public static final String REQUEST_HEADER_ERROR = "requst header error";
    public static final String URL_ERROR = "url error";
    public static final String STATUS_PARSE_ERROR = "status parse error";
    public static final String STATUS_4XX_ERROR = "status 4xx error";
    public static final String STATUS_5XX_ERROR = "status 5xx error";
    public static final String STATUS_304_ERROR = "status 304 error";
    public static final String RESPONSE_HEADER_ERROR = "response header error";


    /**
     * Result codes 1 to 7, then 998 and 999.
     */
    public static final int RESULT_CODE_1 = 1;
    public static final int RESULT_CODE_2 = 2;
    public static final int RESULT_CODE_3 = 3;
    public static final int RESULT_CODE_4 = 4;
    public static final int RESULT_CODE_5 = 5;
    public static final int RESULT_CODE_6 = 6;
    public static final int RESULT_CODE_7 = 7;
    public static final int RESULT_CODE_998 = 998;
    public static final int RESULT_CODE_999 = 999;

    /*head*/
    public static final String HEADER_USER_AGENT = "User-Agent";
    /**
     * Header names as sent on the wire; HTTP header names are case-insensitive by the standard.
     */
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_ACCEPT = "Accept";
    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";


    public static final String HEADER_SERVER = "Server";
    /**
     * Holds the same text as HEADER_CONTENT_TYPE, so both names refer to one header.
     */
    public static final String HEADER_CONTENT_TYPE_RESP = "Content-Type";
    public static final String HEADER_CONTENT_RANGE = "Content-Range";
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";
    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
    public static final String HEADER_CACHE_CONTROL = "Cache-Control";
    public static final String HEADER_LAST_MODIFIED = "Last-Modified";
    public static final String HEADER_ETAG = "Etag";
    public static final String HEADER_DATE = "Date";
    public static final String HEADER_EXPIRES = "Expires";
    public static final String PROBE_IP_ONE = "10.0.0.172";
    public static final String PROBE_IP_TWO = "10.0.0.200";


    public static final int REQUEST_MODE_0 = 0;
    public static final int REQUEST_MODE_1 = 1;
    public static final int REQUEST_MODE_2 = 2;
    public static final int REQUEST_MODE_3 = 3;


    /**
     * ERROR_CODE_0 and ERROR_CODE_ZERO_ALT are both 0, and the 1 and 2 pairs match the same way,
     * so a comparison against either name accepts the same value.
     */
    public static final int ERROR_CODE_0 = 0;
    public static final int ERROR_CODE_1 = 1;
    public static final int ERROR_CODE_2 = 2;
    /**
     * The only negative code in this class.
     */
    public static final int ERROR_CODE_NEG1 = -1;
    public static final int ERROR_CODE_ZERO_ALT = 0;
    public static final int ERROR_CODE_ONE_ALT = 1;
    public static final int ERROR_CODE_TWO_ALT = 2;
    public static final int ERROR_CODE_THREE = 3;
    public static final int ERROR_CODE_FOUR = 4;
    public static final int ERROR_CODE_FIVE = 5;
    public static final int ERROR_CODE_SIX = 6;
    public static final int ERROR_CODE_SEVEN = 7;
    public static final int ERROR_CODE_EIGHT = 8;
    public static final int ERROR_CODE_NINE = 9;
    public static final int ERROR_CODE_TEN = 10;
    public static final int ERROR_CODE_ELEVEN = 11;


    /**
     * The common errors run from 1 through 18, then jump to 699.
     */
    public static final int COMMON_ERROR_1 = 1;
    public static final int COMMON_ERROR_2 = 2;
    public static final int COMMON_ERROR_3 = 3;
    public static final int COMMON_ERROR_4 = 4;
    public static final int COMMON_ERROR_5 = 5;
    public static final int COMMON_ERROR_6 = 6;
    public static final int COMMON_ERROR_7 = 7;
    public static final int COMMON_ERROR_8 = 8;
    public static final int COMMON_ERROR_9 = 9;
    public static final int COMMON_ERROR_10 = 10;
    public static final int COMMON_ERROR_11 = 11;
    public static final int COMMON_ERROR_12 = 12;
    public static final int COMMON_ERROR_13 = 13;
    public static final int COMMON_ERROR_14 = 14;
    public static final int COMMON_ERROR_15 = 15;
    public static final int COMMON_ERROR_16 = 16;
    public static final int COMMON_ERROR_17 = 17;
    public static final int COMMON_ERROR_18 = 18;
    public static final int COMMON_ERROR_699 = 699;


    /**
     * The ERROR_TYPE values skip 2, and types 1 and 3 are marked deprecated.
     */
    public static final int ERROR_TYPE_0 = 0;

    @Deprecated
    public static final int ERROR_TYPE_1 = 1;

    @Deprecated
    public static final int ERROR_TYPE_3 = 3;

    public static final int ERROR_TYPE_4 = 4;
    public static final int ERROR_TYPE_5 = 5;
    public static final int ERROR_TYPE_6 = 6;
    public static final int ERROR_TYPE_7 = 7;
    public static final int ERROR_TYPE_8 = 8;
    public static final int ERROR_TYPE_9 = 9;
    public static final int ERROR_TYPE_10 = 10;
    public static final int ERROR_TYPE_11 = 11;
    public static final int ERROR_TYPE_12 = 12;
    public static final int ERROR_TYPE_13 = 13;


    /* Param key */
    public static final String KEY_TYPE = "type";
    /**
     * Parameter key strings; the constant names can change freely, but changing a value changes
     * the key text that every user writes or reads.
     */
    public static final String KEY_HOST = "host";
    public static final String KEY_IP = "ip";
    public static final String KEY_API = "api";
    public static final String KEY_QUERY = "query";
    public static final String KEY_ERROR_DETAIL = "error_detail";
    public static final String KEY_ERROR_NAME = "error_name";
    public static final String KEY_FIXED = "fixed";
    public static final String KEY_MORE = "more";
    public static final String KEY_CODE = "code";
    public static final String KEY_LOCAL_IP = "localIP";
    public static final String KEY_LOCAL_DNS = "localDNS";
    public static final String KEY_LOCAL_GATEWAY = "localGateway";
    public static final String KEY_PING = "ping";
    public static final String KEY_TRACEROUTE = "traceroute";

    /**
     * Mutable static shared by every caller; it starts at 0 and is guarded by no lock.
     */
    public static long lastReportTime = 0;
}
