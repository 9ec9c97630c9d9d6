/*
 * Holds the values a request is sent with, copied from RequestParams at construction, plus a retry
 * count that build() hands to a new RequestTask.
 */
package sdk.game.base.net.request;

import java.util.Map;

import app.support.LogUtils;

public class Request {

    protected RequestParams requestParams;
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected String body;
    private int retryCount;

    protected Request(RequestParams requestParams) {
        this.requestParams = requestParams;
        this.url = requestParams.getUrl();
        this.tag = requestParams.getTag();
        this.headers = requestParams.getHeaders();
        // prepare() runs before getBody(), so the stored body is whatever RequestParams holds
        // after preparing; the null-url check comes after both calls.
        requestParams.prepare();
        this.body = requestParams.getBody();
        if (requestParams.getUrl() == null) {
            LogUtils.error("url can not be null.");
            throw new IllegalArgumentException("url can not be null.");
        }

    }

    public RequestTask build() {
        return new RequestTask(this, retryCount);
    }

    /**
     * Returns this for chaining; the count only reaches a RequestTask created by a later build().
     */
    public Request setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }
}
