/*
 * Receives an HttpCall's lifecycle: onStart before the request is sent, then onSuccess or
 * onFailure.
 */
package net.garrobex;

import http.ApiResult;
import http.HttpRequest;

public interface ResponseListener<T> {

    public void onSuccess(ApiResult<T> response);

    public void onFailure(ApiResult<T> error);

    public void onStart(HttpRequest<T> httpRequest);

}
