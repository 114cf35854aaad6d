/*
 * Describes an HTTP request that is assembled through the nested Builder and turns its url, query
 * params and signature string into request text. Builder collects the url, headers, params and
 * flags, and it encodes the signature map as soon as setSignParams runs. build then copies every
 * field into a new HttpRequest. getFullUrl and getParamString both join params as
 * key=encoded-value pairs and put the signature string after them. getFullUrl and getUrl may also
 * pass the url through PluginRely.appendURLParam, and on some paths they store that result back
 * into the url field.
 */
package http;

import android.text.TextUtils;

import com.torbedor.app.PluginRely;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest<T> {

    public String url;
    public HashMap<String, String> headers;
    public HashMap<String, Object> params;
    public int requestType;
    public String signParams;
    public boolean cacheEnabled;
    public boolean recordResponse;
    public Class responseClass;
    /**
     * When true, the url is passed through PluginRely.appendURLParam before it is returned.
     */
    public boolean appendUrlParam;

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public int getRequestType() {
        return requestType;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isRecordResponse() {
        return recordResponse;
    }

    public Class getResponseClass() {
        return responseClass;
    }

    public String getFullUrl() {
        // A query string is built only when the url is non-empty and there is at least one param.
        // Otherwise the url is returned unchanged, or only run through appendURLParam.
        if (!TextUtils.isEmpty(url) && params != null && params.size() != 0) {
            if (appendUrlParam){
                // The extended url is written back into the field, so every later getFullUrl or
                // getUrl call passes the already-extended url through appendURLParam again.
                url = PluginRely.appendURLParam(url);
            }
            StringBuilder sb = new StringBuilder(url);
            // Picks the separator: "a/b?x=1" gets "&" and "a/b" gets "?".
            if (url.contains("?")) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            for (String key : params.keySet()) {
                // Only values are URL-encoded, and String.valueOf turns a null value into the text
                // "null". Pair order follows HashMap iteration, not insertion order.
                sb.append(key).append("=").append(URLEncoder.encode(String.valueOf(params.get(key)))).append("&");
            }
            // Removes the trailing "&" left by the loop. params is non-empty here, so there is
            // always one to remove.
            sb.delete(sb.length() - 1, sb.length());
            // signParams was already encoded by Builder.setSignParams and is appended as is.
            if (!TextUtils.isEmpty(signParams)) {
                sb.append("&").append(signParams);
            }
            return sb.toString();
        }

        if (appendUrlParam){
            return PluginRely.appendURLParam(url);
        }

        return url;
    }

    public String getUrl() {
        // With an empty url the appendURLParam result is only returned, not stored.
        if (TextUtils.isEmpty(url)){
            return appendUrlParam ? PluginRely.appendURLParam(url) : url;
        }

        if (appendUrlParam){
            url =  PluginRely.appendURLParam(url);
        }
        return url;
    }

    public String getParamString(){
        StringBuilder sb = new StringBuilder();
        if (params != null && params.size() > 0){
            for (String key : params.keySet()) {
                sb.append(key).append("=").append(URLEncoder.encode(String.valueOf(params.get(key)))).append("&");
            }
        }
        // The trailing "&" is removed only when a pair was written. With no params but a non-empty
        // signParams, the result starts with "&".
        if (sb.length() > 0){
            sb.delete(sb.length() - 1, sb.length());
        }

        if (!TextUtils.isEmpty(signParams)) {
            sb.append("&").append(signParams);
        }
        return sb.toString();
    }

    public static class Builder<T> {
        public HashMap<String, String> headers;
        public HashMap<String, Object> params;
        public String url;
        public String signParams;
        public boolean cacheEnabled;
        public boolean recordResponse;
        public Class responseClass;
        public boolean appendUrlParam;

        public Builder() {
            // params stays null until addParam is first called. setHeaders may replace this map,
            // even with null.
            headers = new HashMap<>();
        }

        public Builder<T> setHeaders(HashMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public HttpRequest<T> build() {
            HttpRequest<T> request = new HttpRequest<T>();
            request.url = url;
            request.params = params;
            request.signParams = signParams;
            request.recordResponse = recordResponse;
            request.cacheEnabled = cacheEnabled;
            request.headers = headers;
            request.responseClass = responseClass;
            request.appendUrlParam = appendUrlParam;
            return request;
        }

        public Builder<T> setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        public Builder<T> setRecordResponse(boolean recordResponse) {
            this.recordResponse = recordResponse;
            return this;
        }

        public Builder<T> addParam(String key, Object param) {
            // Null or empty keys are ignored, and a repeated key overwrites the earlier value.
            if (TextUtils.isEmpty(key)){
                return this;
            }

            if (params == null){
                params = new HashMap<String, Object>();
            }
            params.put(key, param);
            return this;
        }

        public Builder<T> setResponseClass(Class responseClass) {
            this.responseClass = responseClass;
            return this;
        }


        public Builder<T> setSignParams(HashMap<String, String> params) {
            if (params == null){
                return this;
            }
            // The caller's map is handed to PluginRely.addSignParam before it is read, so whatever
            // entries it holds afterwards are the ones encoded.
            PluginRely.addSignParam(params);
            StringBuilder sb = new StringBuilder(10);
            sb.setLength(0);

            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry == null) continue;

                String key = entry.getKey(),
                        value = entry.getValue();
                // Pairs with an empty key or value are skipped.
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }

                sb.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()) + "&");
            }

            String s = sb.toString();
            // Drops the trailing "&"; if no pair survived, signParams becomes empty. For example,
            // {a=1, b=""} gives "a=1".
            this.signParams = (s.length() < 1) ? "" : s.substring(0,s.length() - 1);
            return this;
        }


        public Builder<T> setAppendUrlParam(boolean appendUrlParam) {
            this.appendUrlParam = appendUrlParam;
            return  this;
        }

        public Builder<T> setUrl(String url) {
            this.url = url;
            return this;
        }
    }
}
