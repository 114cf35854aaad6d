/*
 * Serializable holder for one request's URL, headers, extra values and a POST-form flag, kept in
 * public fields with thin accessors. DownloadTask.startRequest builds one per request and reads
 * back only its URL and Range header.
 */
package download;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RequestParams implements Serializable {

    public static final long serialVersionUID = 5923428928478619075L;

    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_FAILURE = 1001;

    public String url;
    // 扩展附加信息
    public Map<String, Object> extras = new HashMap<>();
    // 请求头
    public Map<String, String> headers = new HashMap<>();
    public boolean postForm = false;

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public void putHeader(String key, String value) {
        headers.put(key, value);
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    public String getHeader(String key) {
        return headers.get(key);
    }

    public boolean getPostForm() {
        return postForm;
    }

    public void setPostForm(boolean postForm) {
        this.postForm = postForm;
    }

}
