/*
 * Collects url, target path, timeouts, headers and params through chained setters; execute or
 * executePostForm then builds a fresh retrofit client and enqueues the call. Saver gets the result
 * on OkHttp's worker thread, streams the body into the file while calling update, and ends with
 * onComplete or onError. The call is kept in retrofitCall so a caller can cancel it, and a
 * cancelled call reports nothing.
 */
package com.torbedor.readBasics.net.network.request;

import com.torbedor.readBasics.net.network.callback.DownloadCallBack;
import com.torbedor.readBasics.net.network.exception.BaseException;
import com.torbedor.readBasics.net.network.response.ExceptionResponse;
import com.torbedor.readBasics.net.network.response.NetResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * A file download over retrofit: the body is streamed to savePath (appended to it when the server
 * answers 206 to a Range request), with progress, then the HTTP code is reported.
 */
public class DownloadRequest {

    interface Api {
        /**
         * Streaming keeps retrofit from reading the whole body into memory before the callback, so
         * the file is written in chunks as it arrives.
         */
        @Streaming
        @GET
        Call<ResponseBody> get(@Url String url, @HeaderMap Map<String, String> headers,
                               @QueryMap Map<String, String> params);

        @Streaming
        @FormUrlEncoded
        @POST
        Call<ResponseBody> postForm(@Url String url, @HeaderMap Map<String, String> headers,
                                    @FieldMap Map<String, String> params);
    }

    private final String url;
    private String savePath;
    /**
     * Left at 0, each timeout is off, as OkHttp treats 0 as no timeout.
     */
    private long connectTimeout;
    private long readTimeOut;
    private long writeTimeOut;
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> params = new HashMap<>();
    public Call<ResponseBody> retrofitCall;

    public DownloadRequest(String url) {
        this.url = url;
    }

    public DownloadRequest savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public DownloadRequest connectTimeout(long millis) {
        connectTimeout = millis;
        return this;
    }

    public DownloadRequest readTimeOut(long millis) {
        readTimeOut = millis;
        return this;
    }

    public DownloadRequest writeTimeOut(long millis) {
        writeTimeOut = millis;
        return this;
    }

    public DownloadRequest headers(Map<String, String> headers) {
        this.headers.putAll(headers);
        return this;
    }

    public DownloadRequest headers(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public DownloadRequest params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public DownloadRequest execute(DownloadCallBack<String> callBack) {
        // The same headers and params maps serve both verbs: params become the query string for
        // GET and form fields for POST.
        retrofitCall = api().get(url, headers, params);
        retrofitCall.enqueue(new Saver(callBack));
        return this;
    }

    public DownloadRequest executePostForm(DownloadCallBack<String> callBack) {
        retrofitCall = api().postForm(url, headers, params);
        retrofitCall.enqueue(new Saver(callBack));
        return this;
    }

    private Api api() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(HttpUrl.get(url).resolve("/"))
                .client(client)
                .callbackExecutor(Runnable::run)
                .build()
                .create(Api.class);
    }

    private class Saver implements Callback<ResponseBody> {
        private final DownloadCallBack<String> callBack;

        Saver(DownloadCallBack<String> callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            ResponseBody body = response.body();
            // Retrofit gives no body for a non-2xx code, so such a response writes nothing and
            // goes straight to onComplete with that code.
            if (body != null) {
                File file = new File(savePath);
                // Appends only when the server answered 206 and the file exists; any other success
                // rewrites the file from the start.
                boolean append = response.code() == 206 && file.exists();
                long done = append ? file.length() : 0;
                // Progress counts bytes already on disk: with 1000 bytes saved and a 500-byte
                // rest, done starts at 1000 and total is 1500. An unknown length of -1 gives a
                // total of -1.
                long total = body.contentLength() < 0 ? -1 : done + body.contentLength();
                File dir = file.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        callBack.update(done, total, false);
                    }
                    // One last update with done set to true comes before onComplete.
                    callBack.update(done, total, true);
                } catch (IOException e) {
                    // A failed read or write is reported as a failure, and onComplete is then not
                    // called.
                    onFailure(call, e);
                    return;
                }
            }
            callBack.onComplete(new NetResponse<>(response.code(), savePath));
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // A call cancelled by its caller (pause, stop) is no failure to report.
            if (call.isCanceled()) {
                return;
            }
            // Code -1 means there is no HTTP code; the message is the string "null" when the
            // throwable has none.
            callBack.onError(new ExceptionResponse(url), new BaseException(-1, String.valueOf(t.getMessage()), t));
        }
    }
}
