/*
 * Subclasses receive results only while the listener is not cancelled: the final onSuccess and
 * onFailure drop the call once the volatile cancelled flag is set, and otherwise forward to
 * handleSuccess or handleFailure.
 */
package net.garrobex;

import http.ApiResult;

public abstract class AbstractResponseListener<T> implements ResponseListener<T> {

    public volatile boolean cancelled;

    public abstract void handleFailure(ApiResult<T> error);

    public abstract void handleSuccess(ApiResult<T> response);

    @Override
    public final void onFailure(ApiResult<T> error) {
        if (cancelled) {
            return;
        }
        handleFailure(error);
    }

    @Override
    public final void onSuccess(ApiResult<T> response) {
        if (cancelled) {
            return;
        }
        handleSuccess(response);
    }

}
