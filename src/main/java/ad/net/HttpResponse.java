package ad.net;

/** A response's body as text, as the HttpCallback users read it. */
public interface HttpResponse {
    String getBody();
}
