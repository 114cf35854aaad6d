package ad.net;

/** The request under the name some callbacks use; also holds the RequestMethod name. */
public abstract class HttpMethod extends HttpTask {

    public interface RequestMethod {
        HttpTypes.HttpMethod GET = HttpTypes.HttpMethod.GET;
        HttpTypes.HttpMethod POST = HttpTypes.HttpMethod.POST;
    }

    HttpMethod(String url, RequestBodyType bodyType, HttpTypes.HttpMethod method, byte[] body) {
        super(url, bodyType, method, body);
    }
}
