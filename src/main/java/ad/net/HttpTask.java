package ad.net;

/** The request under the name some callbacks use. */
public abstract class HttpTask extends Request {

    HttpTask(String url, RequestBodyType bodyType, HttpTypes.HttpMethod method, byte[] body) {
        super(url, bodyType, method, body);
    }
}
