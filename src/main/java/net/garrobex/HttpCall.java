/*
 * Sends one request and turns the reply into an ApiResult for a ResponseListener. execute builds
 * the request from the builder, calls onStart, then hands the URL plus parameter string to
 * PluginRely. The reply's JSON envelope becomes the result, and its data field is parsed into the
 * response class. HTTP codes of 400 or more, and server codes other than 0 and 1, are reported as
 * special events. Results reach the listener through deliver and dispatch, on the main thread
 * unless synchronous is set. The chained setters change the builder, so they only matter before
 * execute.
 */
package net.garrobex;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.torbedor.app.PluginRely;
import com.torbedor.app.net.api.HttpResponse;
import com.torbedor.app.net.api.IHttpListener;

import http.ApiResult;
import http.HttpRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class HttpCall<T> {

    /**
     * Result codes set locally; dispatch treats CODE_SUCCESS and CODE_LOCAL as success and every
     * other code, including a server code of 1, as failure.
     */
    public final static int CODE_SUCCESS = 0;
    public final static int CODE_LOCAL = -1;
    public final static int CODE_NET_ERROR = -2;
    public final static int CODE_CANCELLED = -3;
    public final static int CODE_PARSE_ERROR = -4;

    public HttpRequest.Builder requestBuilder;

    public boolean synchronous;

    public Handler mainHandler;

    public HttpCall(HttpRequest.Builder<T> requestBuilder) {
        this.requestBuilder = requestBuilder;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    private void dispatch(final ResponseListener<T> listener, final ApiResult<T> result) {
        boolean b = result.code == CODE_LOCAL || result.code == CODE_SUCCESS;
        // When synchronous, callbacks run on whatever thread the PluginRely callback uses;
        // otherwise they are posted to the main looper.
        if (synchronous) {
            if (b) {
                listener.onSuccess(result);
            } else {
                listener.onFailure(result);
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (b) {
                        listener.onSuccess(result);
                    } else {
                        listener.onFailure(result);
                    }
                }
            });
        }
    }

    public void execute(final ResponseListener<T> listener) {
        // A null builder returns without calling the listener at all.
        if (requestBuilder == null) {
            return;
        }
        final HttpRequest httpRequest = requestBuilder.build();

        if (listener != null) {
            listener.onStart(httpRequest);
        }

        try {
            // The two parts are joined with a literal '&' and nothing else.
            final String url = httpRequest.getUrl() + "&" + httpRequest.getParamString();

            PluginRely.getUrlString(url, new IHttpListener() {
                @Override
                public void onSuccess(@NotNull HttpResponse res) throws IOException {
                    int code = res.getCode();
                    String result = res.getBody().getString();
                    // A status of 400 or higher is only reported; the body still goes through the
                    // parsing below.
                    if (code >= 400) {
                        Map<String, String> extra = new HashMap<>();
                        extra.put("req_url", url);
                        extra.put("resp_data", result);
                        PluginRely.captureSpecialEvent("接口报警:响应码错误:传阅策略:" + res.getCode(), "http_error", extra);
                    }
                    if (listener != null) {
                        ApiResult<T> retObj = new ApiResult<>();
                        try {
                            // With a null or Void response class the body is not parsed, and the
                            // result keeps ApiResult's defaults.
                            if (httpRequest.getResponseClass() != Void.class && null != httpRequest.getResponseClass()) {
                                retObj = JSON.parseObject(result, ApiResult.class);
                                try {
                                    // Server codes 0 and 1 are not reported. Any other is reported.
                                    if (retObj.code != 0 && retObj.code != 1) {
                                        Map<String, String> extra = new HashMap<>();
                                        extra.put("url", url);
                                        extra.put("resp_data", result);
                                        PluginRely.captureSpecialEvent("接口报警:code错误:传阅策略:" + retObj.code, "http_error", extra);
                                    }
                                } catch (Throwable ignored) {

                                }
                                Class clazz = httpRequest.getResponseClass();
                                retObj.key = result;
                                // The payload is the envelope's data field; key keeps the raw body.
                                retObj.data = (T)JSON.parseObject(JSON.parseObject(result).getString("data"), clazz);
                            }
                            retObj.setRequest(httpRequest);
                            // dispatch sees the code the server sent.
                            retObj.detail = "net success";
                            deliver(HttpCall.this, listener, retObj);

                        } catch (Exception e) {
                            // A null envelope from parsing is replaced, so the CODE_PARSE_ERROR
                            // result can still be delivered; any fields already set on the result
                            // are kept.
                            if (retObj == null) {
                                retObj = new ApiResult<>();
                            }
                            retObj.code = CODE_PARSE_ERROR;
                            retObj.detail = "解析json错误 ";
                            deliver(HttpCall.this, listener, retObj);
                        }
                    }
                }

                @Override
                public void onFail(@NotNull Exception e) {
                    if (listener != null) {
                        ApiResult<T> retObj = new ApiResult(httpRequest);
                        retObj.code = CODE_NET_ERROR;
                        retObj.data = null;
                        retObj.detail = "网络异常";
                        deliver(HttpCall.this, listener, retObj);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions while building the URL or starting the request are only printed; the
            // listener, already told onStart, gets no result.
            e.printStackTrace();
        }
    }

    public HttpCall<T> setHeaders(HashMap<String, String> headers) {
        requestBuilder.setHeaders(headers);
        return this;
    }

    public HttpCall<T> setParams(HashMap<String, String> params) {
        requestBuilder.setSignParams(params);
        return this;
    }

    public HttpCall<T> setEncrypt(boolean isEncrypt) {
        requestBuilder.setAppendUrlParam(isEncrypt);
        return this;
    }

    public HttpCall<T> setCacheable(boolean cacheable) {
        requestBuilder.setRecordResponse(cacheable);
        return this;
    }

    public HttpCall<T> setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
        return this;
    }

    public HttpCall<T> setRetry(boolean retry) {
        requestBuilder.setCacheEnabled(retry);
        return this;
    }

    /**
     * The pair goes through addParam, the same path addHeaders uses for each entry.
     */
    public HttpCall<T> addHeader(String k, String v) {
        requestBuilder.addParam(k, v);
        return this;
    }

    public HttpCall<T> addHeaders(HashMap<String, String> headers) {
        // A null map is ignored; each entry is added with addParam in the map's iteration order.
        if (headers != null) {
            Iterator<String> iterator = headers.keySet().iterator();
            while (iterator.hasNext()) {
                String k = iterator.next();
                String v = headers.get(k);
                requestBuilder.addParam(k, v);
            }
        }
        return this;
    }

    /**
     * Static entry point used from the anonymous callback, so both parse outcomes and network
     * failures go through dispatch.
     */
    public static void deliver(HttpCall call, ResponseListener listener, ApiResult apiResult) {
        call.dispatch(listener, apiResult);
    }
}
