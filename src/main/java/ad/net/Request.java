package ad.net;

/** The request under the name some callbacks use; also holds the Method and ResourceType names. */
public abstract class Request extends BaseRequest {

    public interface Method {
        HttpTypes.HttpMethod GET = HttpTypes.HttpMethod.GET;
        HttpTypes.HttpMethod POST = HttpTypes.HttpMethod.POST;
    }

    public interface ResourceType {
        RequestBodyType TXT = RequestBodyType.TXT;
        RequestBodyType IMG = RequestBodyType.IMG;
        RequestBodyType FILE_LENGTH = RequestBodyType.FILE_LENGTH;
    }

    Request(String url, RequestBodyType bodyType, HttpTypes.HttpMethod method, byte[] body) {
        super(url, bodyType, method, body);
    }
}
