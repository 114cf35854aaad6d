/*
 * Provider interface with a fixed lookup path. Callers set an auth token and a result callback,
 * load whole content or a page by offset and length, receive items of type T through LoadCallback,
 * and read raw bytes chunk by chunk.
 */
package app.drm;

import com.torbedor.router.api.IProvider;

/**
 * DRM 服务接口
 *
 * @param <T> 加载回调返回的数据类型
 */
public interface DrmService<T> extends IProvider {
    String SERVICE_PATH = "/reader/DrmServiceProviderImpl";

    /**
     * 加载资源
     */
    void loadContent(int sourceType, boolean getFromCache, LoadCallback<T> callback);

    /**
     * 分页加载
     */
    void requestPage(int offset, int length, boolean getFromCache, LoadCallback<T> callback);

    /**
     * 分片读取数据
     */
    byte[] readChunk(int index, int offset);


    interface LoadCallback<T> {
        void onItem(T t);
        void onError();

        void onSuccess(String msg);
    }

    void setCallback(ResultCallback resultCallback);

    void setAuthToken(boolean isOpenVip, String token);

    interface ResultCallback {
        void onSuccess(String msg);

        void onError();
    }

}
