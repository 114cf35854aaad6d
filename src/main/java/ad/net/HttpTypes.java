package ad.net;

/**
 * The request method and body type of the ad layer's HTTP client. The request classes inherit
 * these, so they are also reachable as BaseRequest.HttpMethod, HttpTask.HttpMethod,
 * HttpMethod.RequestBodyType and so on.
 */
public interface HttpTypes {

    enum HttpMethod {
        GET, POST
    }

    /**
     * TXT: a form body sent chunked; FILE_LENGTH: the body sent with a fixed Content-Length;
     * IMG: a download whose length is reported through the progress callback.
     */
    enum RequestBodyType {
        TXT, IMG, FILE_LENGTH
    }
}
