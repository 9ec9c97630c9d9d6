/*
 * Assembles a signed form-style request: a parameter map is seeded with app, signing and device
 * fields, caller keys are added on top, and build() joins the map into a body and wraps it in
 * RequestParams, a PostRequest and finally a RequestTask. Seeding happens lazily on the first
 * putParam, addParam or setTag call, so whichever runs first decides between the full set from
 * fillCommonParams and the reduced set from fillBasicParams. The url must be set before that first
 * call, because both fill methods call url.equals and a null url throws NullPointerException.
 * Builder fields persist, so building twice reuses the same map, time and sign.
 */
package sdk.game.base.net.request;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import sdk.game.base.app.AppUtil;
import com.eltator.gamesdk.okhttp3.OkHttpManger;
import com.eltator.gamesdk.utils.FromMateDataUtils;
import sdk.game.entry.net.config.AppConfig;
import app.domain.DomainManager;
import app.support.DeviceInfo;
import app.support.ExternalBridge;
import app.support.PrefsUtils;
import sdk.util.Md5Util;
import sdk.game.base.util.DeviceIdUtil;
import sdk.game.base.util.DeviceInfoUtil;
import sdk.game.base.util.SignatureUtil;
import sdk.core.SdkManager;
import sdk.main.GameSdk;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class RequestBuilder extends BaseRequestBuilder {

    private List<Object> interceptors;

    private String queryString;
    private RequestParams requestParams;
    private String dialogMessage;

    public RequestBuilder() {

        interceptors = new ArrayList<>();
        dialogMessage = "";
    }

    public RequestBuilder(String url) {

        interceptors = new ArrayList<>();
        this.url = url;
        dialogMessage = "";
    }

    /**
     * Appends each entry as key=value& and then drops the last character, e.g. {do=login,
     * time=1234} gives "do=login&time=1234". Entry order follows IdentityHashMap iteration, not
     * insertion order. Values are appended unencoded, and a null value becomes the text "null".
     */
    private String buildQuery(String url, Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                query.append(key).append("=").append(params.get(key)).append("&");
            }
        }
        return query.deleteCharAt(query.length() - 1).toString();
    }

    /**
     * Builds the full seed set. The sign is MD5 of appKey followed by the millisecond time, e.g.
     * with time 1234 it is md5(appKey + "1234"); the same time value is also sent as "time".
     */
    private void fillCommonParams() {
        String appId = AppConfig.appId;
        long time = System.currentTimeMillis();
        String sign = Md5Util.md5(AppConfig.appKey + time);

        // The state endpoint uses a different signature, md5(appId + time + mType), instead of the
        // appKey-based one.
        if (url.equals(DomainManager.stateUrl)) {
            sign = Md5Util.md5(appId + time + AppConfig.mType);
        }
        // Falls back to the application held by SdkManager. If both are null, packageName and
        // agentTypeId stay empty, and the remaining helpers are still called with a null context.
        Context context = AppConfig.context;
        if (context == null) {
            context = SdkManager.getInstance().getApplication();
        }

        String agentTypeId = "";
        String packageName = "";
        if (context != null) {
            packageName = context.getPackageName();
            if (FromMateDataUtils.getObjectFromMateData(context, "AGENT_TYPE_ID") != null) {
                agentTypeId = "" + FromMateDataUtils.getObjectFromMateData(context, "AGENT_TYPE_ID");
            }
        }

        // IdentityHashMap compares keys by reference. String literals are interned, so a later put
        // with the same literal replaces the value. An equal key that is a different String
        // instance, such as one arriving through extraParams or a caller, is stored as a separate
        // entry, and both are written into the body.
        params = new IdentityHashMap<>();
        params.put("placeid", AppUtil.getPlaceId(context));

        params.put("agent_id", AppUtil.getAgentId(context));
        params.put("sign", sign);
        params.put("time", "" + time);

        params.put("appid", appId);

        params.put("", "android");
        params.put("mtype", AppConfig.mType);

        // 加入渠道
        if (!TextUtils.isEmpty(agentTypeId))
            params.put("agentTypeID", agentTypeId);

        //uuid
        params.put("uuid", DeviceIdUtil.getUuid(context));
        params.put("oaid", AppConfig.oaid);

        // app版本相关信息
        params.put("sdkversion", "4.6.5");
        params.put("sdkVersionCode", "465");
        params.put("appVersion", AppUtil.getVersionName(context));
        params.put("appVersionCode", String.valueOf(AppUtil.getVersionCode(context)));
        params.put("packageName", packageName);
        params.put("signatureMD5", SignatureUtil.getSignatureMd5(context));
        params.put("signatureSHA1", SignatureUtil.getSignatureSha1(context));
        params.put("signatureSHA256", SignatureUtil.getSignatureSha256(context));

        //设备信息
        params.put("devicebrand", DeviceInfoUtil.getBrand());
        params.put("model", DeviceInfoUtil.getModel());
        params.put("systemversion", DeviceInfoUtil.getSystemVersion());
        // Hardware, memory, storage, screen-resolution and MAC fields are added only when the
        // channel check in GameSdk returns true.
        if (GameSdk.isEltatorChannel()) {
            params.put("mnos", "" + DeviceInfoUtil.getMnos(context));

            params.put("memory", DeviceInfo.getTotalMemory());
            params.put("remain_memory", DeviceInfo.getAvailableMemory(context));

            params.put("cpu_name", DeviceInfo.getHardware());
            params.put("cpu_max_frequency", DeviceInfo.getCpuMaxFreq());
            params.put("cpu_count", "" + DeviceInfo.getCpuCoreCount());

            params.put("disk_size", DeviceInfo.getTotalStorage());
            params.put("remain_disk_size", DeviceInfo.getAvailableStorage());

            params.put("resolution", DeviceInfo.getScreenResolution(context));
            params.put("mac", ExternalBridge.getMacAddress(context));
        }

        if (AppConfig.desData != null) {
            params.put("des_data", AppConfig.desData);
        }

        // Session extras go in after the fixed fields, so a key with the same identity overrides a
        // seeded value; media_site_id is put afterwards and overrides an identical extras key in
        // turn.
        if (SdkManager.getInstance().getSession() != null) {
            Map<String, String> extraParams = SdkManager.getInstance().getSession().getExtraParams();
            if (extraParams != null) {
                params.putAll(extraParams);
            }
        }

        //媒体信息
        params.put("media_site_id", (String) PrefsUtils.getPref(context, PrefsUtils.mediaSiteId, ""));
    }

    /**
     * Same seeding as fillCommonParams, but without uuid, oaid and every device field (brand,
     * model, system version and the channel-only hardware data). It is reached only through
     * setTag(tag, true) while the map is still null.
     */
    private void fillBasicParams() {
        String appId = AppConfig.appId;
        long time = System.currentTimeMillis();
        String sign = Md5Util.md5(AppConfig.appKey + time);

        if (url.equals(DomainManager.stateUrl)) {
            sign = Md5Util.md5(appId + time + AppConfig.mType);
        }
        Context context = AppConfig.context;
        if (context == null) {
            context = SdkManager.getInstance().getApplication();
        }

        String agentTypeId = "";
        String packageName = "";
        if (context != null) {
            packageName = context.getPackageName();
            if (FromMateDataUtils.getObjectFromMateData(context, "AGENT_TYPE_ID") != null) {
                agentTypeId = "" + FromMateDataUtils.getObjectFromMateData(context, "AGENT_TYPE_ID");
            }
        }

        params = new IdentityHashMap<>();
        params.put("placeid", AppUtil.getPlaceId(context));

        params.put("agent_id", AppUtil.getAgentId(context));
        params.put("sign", sign);
        params.put("time", "" + time);

        params.put("appid", appId);

        params.put("", "android");
        params.put("mtype", AppConfig.mType);

        // 加入渠道
        if (!TextUtils.isEmpty(agentTypeId))
            params.put("agentTypeID", agentTypeId);

        // app版本相关信息
        params.put("sdkversion", "4.6.5");
        params.put("sdkVersionCode", "465");
        params.put("appVersion", AppUtil.getVersionName(context));
        params.put("appVersionCode", String.valueOf(AppUtil.getVersionCode(context)));
        params.put("packageName", packageName);
        params.put("signatureMD5", SignatureUtil.getSignatureMd5(context));
        params.put("signatureSHA1", SignatureUtil.getSignatureSha1(context));
        params.put("signatureSHA256", SignatureUtil.getSignatureSha256(context));

        if (AppConfig.desData != null) {
            params.put("des_data", AppConfig.desData);
        }

        if (SdkManager.getInstance().getSession() != null) {
            Map<String, String> extraParams = SdkManager.getInstance().getSession().getExtraParams();
            if (extraParams != null) {
                params.putAll(extraParams);
            }
        }

        //媒体信息
        params.put("media_site_id", (String) PrefsUtils.getPref(context, PrefsUtils.mediaSiteId, ""));
    }

    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Seeds the full common set if no parameter call came first. The caller's value is put
     * afterwards, so a literal key such as "time" replaces the seeded one.
     */
    public RequestBuilder putParam(String key, String value) {
        if (params == null) {
            fillCommonParams();
        }
        params.put(key, value);
        return this;
    }

    /**
     * With no parameter call, params stays null, queryString keeps its previous value (null on a
     * fresh builder), and the request carries a null body.
     */
    public RequestTask build() {
        if (params != null) {
            queryString = buildQuery(this.url, params);
        }

        requestParams = new RequestParams();
        requestParams.setUrl(this.url);
        requestParams.setActivity(this.activity);
        requestParams.setTag(this.tag);
        requestParams.setParams(params);
        requestParams.setHeaders(headers);
        requestParams.setBody(queryString);
        requestParams.setShowLoading(showLoading);
        requestParams.setMessage(dialogMessage);

        // Request's constructor copies url, tag, headers and body from requestParams, and throws
        // IllegalArgumentException when the url is null.
        Request request = new PostRequest(requestParams, interceptors);
        request.setRetryCount(OkHttpManger.PostMethod);
        return request.build();
    }

    /**
     * The one-argument form always asks for the full common seed set.
     */
    @Override
    public BaseRequestBuilder setTag(String tag) {
        return setTag(tag, false);
    }

    @Override
    public BaseRequestBuilder addParam(String key, String value) {
        return putParam(key, value);
    }

    /**
     * hasDefaultParams selects the reduced seed set only if the map is still null; after any
     * earlier putParam, addParam or setTag, the flag has no effect. A non-empty tag becomes the
     * "do" parameter, which RequestTask reads for logging and to decide whether a success closes
     * the loading dialog.
     */
    public BaseRequestBuilder setTag(String tag, boolean hasDefaultParams) {
        if (params == null) {
            if (hasDefaultParams) {
                fillBasicParams();
            } else {
                fillCommonParams();
            }
        }
        if (!TextUtils.isEmpty(tag)) {
            params.put("do", tag);
        }
        return this;
    }

    @Override
    public BaseRequestBuilder setLoading(boolean showLoading, Activity activity) {
        this.showLoading = showLoading;
        this.activity = activity;
        return this;
    }

    @Override
    public BaseRequestBuilder setLoading(boolean showLoading, Activity activity, String dialogMessage) {
        this.showLoading = showLoading;
        this.activity = activity;
        this.dialogMessage = dialogMessage;
        return this;
    }
}
