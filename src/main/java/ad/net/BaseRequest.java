package ad.net;

/**
 * One request of the ad layer's HTTP client: URL, method, body type and body. Built as an
 * {@link HttpRequest}; BaseRequest, Request, HttpTask and HttpMethod are the names callbacks
 * receive it under.
 */
public abstract class BaseRequest implements HttpTypes {

    /** Body types under the name some callers use. */
    public interface LengthMode {
        RequestBodyType TXT = RequestBodyType.TXT;
        RequestBodyType IMG = RequestBodyType.IMG;
        RequestBodyType FILE_LENGTH = RequestBodyType.FILE_LENGTH;
    }

    private final String url;
    private final HttpTypes.HttpMethod method;
    private final RequestBodyType bodyType;
    private final byte[] body;

    BaseRequest(String url, RequestBodyType bodyType, HttpTypes.HttpMethod method, byte[] body) {
        this.url = url;
        this.bodyType = bodyType == null ? RequestBodyType.TXT : bodyType;
        this.method = method == null ? HttpTypes.HttpMethod.GET : method;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public HttpTypes.HttpMethod getMethod() {
        return method;
    }

    public RequestBodyType getBodyType() {
        return bodyType;
    }

    public byte[] getBody() {
        return body;
    }

    @Override
    public String toString() {
        return method + " " + url;
    }
}
