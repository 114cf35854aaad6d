package net;

/**
 * What an ad view hears back once its ad response is being loaded: the material bytes (and
 * whether they came from cache), a failure with its code and details, a refresh request and a
 * close.
 */
public interface HttpCallback {

    void onFail(Object[] args);

    void onMaterial(byte[] data);

    void onMaterial(boolean status, byte[] data);

    void onRefresh();

    void onClose();
}
