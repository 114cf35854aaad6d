/*
 * Turns one proxied interface call into an unsent HttpCall. The base URL gets a trailing slash,
 * and the method's Path value has its {name} placeholders filled from the call arguments. The
 * response class comes from the method's generic return type.
 */
package net.garrobex;

import com.zy.ad.net.retrofit.ano.Path;

import http.HttpRequest;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceMethod {

    public final static Pattern PATH_PARAM_PATTERN = Pattern.compile("\\{([a-zA-Z][a-zA-Z0-9_-]*)\\}");

    public final static String PATH_SEPARATOR = "/";

    public final static String SEGMENT_REGEX = "[a-zA-Z][a-zA-Z0-9_-]*";

    public ApiClient apiClient;
    public Method method;
    public Object[] args;

    public ServiceMethod(ApiClient apiClient, Method method, Object[] args) {
        this.apiClient = apiClient;
        this.method = method;
        this.args = args;
    }

    public <T> HttpCall<T> createCall() {
        String baseUrl = apiClient.getBaseUrl();
        if(!baseUrl.endsWith("/"))
            baseUrl += "/";
        String url = baseUrl + resolvePath();
        Class responseType = getResponseType();
        HttpRequest.Builder builder = new HttpRequest.Builder().setUrl(url).setResponseClass(responseType);
        HttpCall httpCall = new HttpCall<T>(builder);
        return httpCall;

    }

    public String resolvePath() {
        String annotationValue = method.getAnnotation(Path.class).value();
        Matcher matcher = PATH_PARAM_PATTERN.matcher(annotationValue);
        StringBuffer buffer = new StringBuffer();
        int pos = 0;
        // Placeholders are filled by position, not by name: "user/{id}/{tab}" with arguments 7 and
        // "x" gives "user/7/x"; extra arguments are ignored, and each placeholder needs one.
        while (matcher.find()) {
            String replacement = String.valueOf(args[pos++]);
            matcher.appendReplacement(buffer, replacement);
        }
        // With no placeholder the annotation value is returned unchanged.
        if (pos > 0) {
            matcher.appendTail(buffer);
            return buffer.toString();
        } else {
            return annotationValue;
        }
    }

    /**
     * 获取方法返回结果类型
     */
    public Class getResponseType() {
        // The return type must be parameterized with a class as its first argument, as
        // HttpCall<User> yields User.class; otherwise a cast fails.
        Type returnType = method.getGenericReturnType();
        ParameterizedType parameterizedType = (ParameterizedType) returnType;
        Type valueType = parameterizedType.getActualTypeArguments()[0];
        return (Class) valueType;
    }

}
