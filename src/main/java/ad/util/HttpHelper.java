/*
 * Sends HTTP requests asynchronously. Every entry point ends in sendRequest, which passes the URL
 * through PluginRely.appendURLParam, wraps it with the body type, method and bytes in an
 * HttpRequest, and hands that to HttpClient.send with the callback. The GET and POST helpers
 * differ only in method, body type and data, and GET sends null data.
 */
package ad.util;

import com.torbedor.app.PluginRely;

import ad.net.HttpCallback2;
import ad.net.HttpClient;
import ad.net.HttpRequest;
import ad.net.HttpTypes;

public class HttpHelper {

    public static void sendRequest(
            String url,
            HttpTypes.RequestBodyType type,
            HttpTypes.HttpMethod httpMethod,
            byte[] sendData,
            HttpCallback2 callback) {
        url = PluginRely.appendURLParam(url);
        HttpRequest httpRequest = new HttpRequest(url, type, httpMethod, sendData);
        HttpClient.send(httpRequest, callback);
    }

    public static void sendRequestAndTxt(final String url, HttpTypes.HttpMethod httpMethod, byte[] sendData, final HttpCallback2 callback) {
        sendRequest(url, HttpTypes.RequestBodyType.TXT, httpMethod, sendData, callback);
    }

    public static void getAsync(String url, final HttpCallback2 callback) {
        // The URL goes through appendURLParam here and again inside sendRequest, as in the other
        // helpers below.
        sendRequestAndTxt(PluginRely.appendURLParam(url), HttpTypes.HttpMethod.GET, null, callback);
    }

    public static void getWithType(String url, HttpTypes.RequestBodyType type, final HttpCallback2 callback) {
        sendRequest(PluginRely.appendURLParam(url), type, HttpTypes.HttpMethod.GET, null, callback);
    }

    public static void postAsync(String url, byte[] data, final HttpCallback2 callback) {

        sendRequestAndTxt(PluginRely.appendURLParam(url), HttpTypes.HttpMethod.POST, data, callback);
    }

    public static void postWithType(String url, HttpTypes.RequestBodyType type, byte[] data, final HttpCallback2 callback) {
        sendRequest(PluginRely.appendURLParam(url), type, HttpTypes.HttpMethod.POST, data, callback);
    }
}
