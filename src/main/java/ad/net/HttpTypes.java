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
     * TXT: a text request (the default); IMG: an image download, read from the response's bytes;
     * FILE_LENGTH: a POST body streamed with its length fixed up front.
     */
    enum RequestBodyType {
        TXT, IMG, FILE_LENGTH
    }
}
