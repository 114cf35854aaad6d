package ad.net;

/**
 * Result of one {@link HttpClient} request, delivered on the main thread. Three events: the
 * response (any HTTP status), the failure (no response), and the response's content length
 * (before the body is read, when the server sends one).
 * <p>
 * Implementers name these events differently (onResponse/onSuccess, onFailure/onError/
 * onException/onRequestFailed, onProgress/onContentLength/onTimeout) and take the request as
 * HttpMethod, HttpTask, Request or BaseRequest. The client calls the first method of each chain
 * below; every default hands on to the next name, so whichever one an implementer overrides
 * receives the event.
 */
public interface HttpCallback2 {

    default void onResponse(HttpMethod request, HttpResponse2 response) {
        onSuccess(request, response);
    }

    default void onSuccess(HttpMethod request, HttpResponse2 response) {
        onResponse((HttpTask) request, response);
    }

    default void onResponse(HttpTask request, HttpResponse2 response) {
        onResponse((Request) request, response);
    }

    default void onResponse(Request request, HttpResponse2 response) {
        onResponse((BaseRequest) request, response);
    }

    default void onResponse(BaseRequest request, HttpResponse2 response) {
    }

    default void onFailure(HttpMethod request, Exception e) {
        onError(request, e);
    }

    default void onError(HttpMethod request, Exception e) {
        onException((HttpTask) request, e);
    }

    default void onException(HttpTask request, Exception e) {
        onRequestFailed(request, e);
    }

    default void onRequestFailed(HttpTask request, Exception e) {
        onException((Request) request, e);
    }

    default void onException(Request request, Exception e) {
        onError(request, e);
    }

    default void onError(Request request, Exception e) {
        onFailure((BaseRequest) request, e);
    }

    default void onFailure(BaseRequest request, Exception e) {
    }

    default void onProgress(HttpMethod request, long contentLength) {
        onContentLength(request, contentLength);
    }

    default void onContentLength(HttpMethod request, long contentLength) {
        onTimeout(request, contentLength);
    }

    default void onTimeout(HttpMethod request, long contentLength) {
        onProgress((HttpTask) request, contentLength);
    }

    default void onProgress(HttpTask request, long contentLength) {
        onTimeout(request, contentLength);
    }

    default void onTimeout(HttpTask request, long contentLength) {
        onProgress((Request) request, contentLength);
    }

    default void onProgress(Request request, long contentLength) {
        onProgress((BaseRequest) request, contentLength);
    }

    default void onProgress(BaseRequest request, long contentLength) {
    }
}
