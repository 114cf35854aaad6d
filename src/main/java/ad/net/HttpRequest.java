package ad.net;

/**
 * A request to send with {@link HttpClient#enqueue}. A null body sends none; the body type
 * defaults to TXT.
 */
public class HttpRequest extends HttpMethod {

    public HttpRequest(String url, HttpTypes.HttpMethod method, byte[] body) {
        super(url, RequestBodyType.TXT, method, body);
    }

    public HttpRequest(String url, RequestBodyType bodyType, HttpTypes.HttpMethod method, byte[] body) {
        super(url, bodyType, method, body);
    }
}
