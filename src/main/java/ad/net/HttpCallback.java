package ad.net;

/** An {@link HttpCallback2} that reads the response as {@link HttpResponse} in onSuccess. */
public interface HttpCallback extends HttpCallback2 {

    @Override
    default void onSuccess(HttpMethod request, HttpResponse2 response) {
        onSuccess(request, (HttpResponse) response);
    }

    default void onSuccess(HttpMethod request, HttpResponse response) {
    }
}
