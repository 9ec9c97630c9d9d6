/*
 * Declares the fluent builder contract that RequestBuilder implements, plus the shared state it
 * fills: target url, tag, headers, parameter map, and the loading-dialog flag with its host
 * activity. Each setter returns the builder for chaining, and build() turns the collected state
 * into a RequestTask.
 */
package sdk.game.base.net.request;

import android.app.Activity;

import java.util.Map;

public abstract class BaseRequestBuilder {


    protected Activity activity;
    protected String url;//api接口
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;//参数
    protected boolean showLoading = false;//请求时是否显示进度条


    public BaseRequestBuilder() {
    }

    public abstract BaseRequestBuilder setTag(String tag);

    public abstract BaseRequestBuilder addParam(String key, String value);

    public abstract RequestTask build();


    /**
     * Both overloads record whether a loading dialog is shown and which activity hosts it; the
     * three-argument form also supplies the dialog text.
     */
    public abstract BaseRequestBuilder setLoading(boolean showLoading, Activity activity);

    public abstract BaseRequestBuilder setLoading(boolean showLoading, Activity activity, String dialogMessage);


}
