package sdk.game.base.net.request;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Everything one request carries from RequestBuilder to Request: url, form body, headers, the
 * params map it was built from, and the loading-dialog settings.
 */
public class RequestParams {

    private String url;
    private Activity activity;
    private Object tag;
    /**
     * The map the body was built from. prepare never rebuilds the body from it.
     */
    private Map<String, String> params;
    private Map<String, String> headers;
    /**
     * The form body as sent: null until set, "" after prepare.
     */
    private String body;
    /**
     * With message, this is the text of the loading dialog shown while the request runs.
     */
    private boolean showLoading;
    private String message;

    public RequestParams() {
    }

    /**
     * Called by Request before it reads the body: a missing body becomes the empty form and missing
     * headers an empty map.
     */
    public void prepare() {
        if (headers == null) {
            headers = new HashMap<>();
        }
        if (body == null) {
            body = "";
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * Never returns null. An empty map is created and kept, so headers put into the returned map
     * are sent.
     */
    public Map<String, String> getHeaders() {
        if (headers == null) {
            headers = new HashMap<>();
        }
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        // Null is allowed; getHeaders or prepare replaces it with an empty map.
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
