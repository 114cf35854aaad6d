package com.zalnera.dac.logclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the log client's LogUrlGenerator: the base of the generators that turn log
 * parameters into the URL or POST body for one log source. Parameters are joined as a query
 * string, "key=value&" each, URL-encoded.
 */
public abstract class LogUrlGenerator {

    private final DataLogSource logSource;

    public LogUrlGenerator(DataLogSource logSource) {
        this.logSource = logSource;
    }

    public DataLogSource getLogSource() {
        return logSource;
    }

    public byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        try {
            gz.write(data);
        } finally {
            gz.close();
        }
        return out.toByteArray();
    }

    public void appendUrlParam(StringBuilder sb, Map.Entry<String, String>[] params) {
        for (Map.Entry<String, String> e : params) {
            if (e == null || e.getKey() == null) {
                continue;
            }
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue())).append('&');
        }
    }

    private static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public abstract String getLogUrl(Map.Entry<String, String>[] urlParams,
                                     Map.Entry<String, String>[] args, Object... userInfo);

    public abstract PostResult getPostResult(Map.Entry<String, String>[] urlParams,
                                             Map.Entry<String, String>[] args, boolean compress, Object... userInfo);
}
