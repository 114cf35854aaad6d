/*
 * Builds log upload requests for a DataLogSource, either as one GET URL or as a URL plus a POST
 * body. Both paths join the parameter entries into a query string and pass it through
 * encodeUrlParams. That method takes the UTF-8 bytes, can gzip them, adds the source's key bytes
 * one by one in a repeating cycle and Base64-encodes the result.
 */
package com.zalnera.dac.logclient;

import codec.Base64Encoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * URL生成器
 */
public class Base64LogUrlGenerator extends LogUrlGenerator {

    public Charset _charsetUtf8;

    /**
     * If the UTF-8 lookup throws, _charsetUtf8 stays null; nothing in this class reads it.
     */
    public Base64LogUrlGenerator(DataLogSource logSource) {
        super(logSource);
        try {
            _charsetUtf8 = Charset.forName("UTF-8");
        } catch (IllegalArgumentException e) {
        }
    }

    public String encodeUrlParams(String query, boolean compress) {
        byte[] bytes;
        try {
            // Falls back to the platform default charset only if UTF-8 is reported unsupported.
            bytes = query.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = query.getBytes();
        }
        if (compress) {
            try {
                // If gzip throws, the uncompressed bytes are sent as they are, with no error.
                bytes = gzip(bytes);
            } catch (IOException e) {
            }
        }
        byte[] key = getLogSource().getKeyBytes();
        int keyLen = key.length;
        // The key repeats over the data, and byte addition wraps: with a 3-byte key, data byte 4
        // gets key[1], and 0x7F + 0x01 becomes -128. A non-empty query with an empty key throws
        // ArithmeticException from i % 0.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] += key[i % keyLen];
        }
        return Base64Encoder.encode(bytes);
    }

    @Override
    public String getLogUrl(Map.Entry<String, String>[] urlParams,
                            Map.Entry<String, String>[] args, Object... userInfo) {
        StringBuilder sb = new StringBuilder();
        if (urlParams != null)
            appendUrlParam(sb, urlParams);
        if (args != null)
            appendUrlParam(sb, args);
        // Drops a single trailing '&' so the encoded payload ends at the last pair.
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '&') {
            sb.deleteCharAt(sb.length() - 1);
        }
        String baseUrl = getLogSource().getBaseUrl();
        // When userInfo is given, the base URL is used as a String.format pattern with userInfo as
        // its arguments. The encoded query is then appended directly, so the base URL must already
        // end in its query separator.
        if(userInfo != null && userInfo.length > 0){
            return String.format(baseUrl, userInfo) + encodeUrlParams(sb.toString(), false);
        }else{
            return baseUrl + encodeUrlParams(sb.toString(), false);

        }
    }

    @Override
    public PostResult getPostResult(Map.Entry<String, String>[] urlParams,
                                    Map.Entry<String, String>[] args, boolean compress, Object... userInfo) {
        StringBuilder sb = new StringBuilder();
        if (urlParams != null)
            appendUrlParam(sb, urlParams);
        if (args != null)
            appendUrlParam(sb, args);
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '&') {
            sb.deleteCharAt(sb.length() - 1);
        }
        String baseUrl = getLogSource().getBaseUrl();

        StringBuilder postString = new StringBuilder();
        // The POST body carries the log source name as key, c=gzip when compressed, and the
        // encoded data. The GET path never compresses.
        postString.append("key=" + getLogSource().name());
        if (compress) {
            postString.append("&c=gzip").append("&data=" + encodeUrlParams(sb.toString(), true));
        } else {
            postString.append("&data=" + encodeUrlParams(sb.toString(), false));
        }
        // The data goes in the body, so one trailing '?' is removed from the base URL before it is
        // formatted.
        if (baseUrl.length() > 0 && baseUrl.charAt(baseUrl.length() - 1) == '?') {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        if(userInfo != null && userInfo.length > 0){
            return new PostResult(String.format(baseUrl, userInfo), postString.toString());
        }else{
            return new PostResult(baseUrl, postString.toString());

        }
    }
}
