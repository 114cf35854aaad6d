/*
 * Holds a response's data, code, key, message and detail, plus the HttpRequest that produced it.
 */
package http;

public class ApiResult<T> {

    public T data;
    public int code;
    public String key;
    public String message;
    public String detail;

    public HttpRequest request;

    public void setRequest(HttpRequest request) {
        this.request = request;
    }

    public ApiResult(HttpRequest request) {
        this.request = request;
    }

    public ApiResult() {
    }
}
