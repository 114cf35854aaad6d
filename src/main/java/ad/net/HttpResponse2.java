package ad.net;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** A finished response: HTTP status and the whole body. */
public class HttpResponse2 implements HttpResponse {

    private final int code;
    private final byte[] bytes;
    private final Charset charset;
    private String text;

    public HttpResponse2(int code, byte[] bytes, Charset charset) {
        this.code = code;
        this.bytes = bytes == null ? new byte[0] : bytes;
        this.charset = charset == null ? StandardCharsets.UTF_8 : charset;
    }

    public int getCode() {
        return code;
    }

    public int getStatusCode() {
        return code;
    }

    public byte[] getBytes() {
        return bytes;
    }

    /** The body decoded with the response's charset (UTF-8 when none is given). */
    @Override
    public synchronized String getBody() {
        if (text == null) {
            text = new String(bytes, charset);
        }
        return text;
    }

    public String getContent() {
        return getBody();
    }
}
