package sdk.game.base.net.request;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import sdk.game.base.app.AppUtil;
import app.http.HttpClient;
import sdk.game.base.net.config.AppConfig;
import app.domain.DomainManager;
import sdk.game.base.net.sign.SignUtil;
import sdk.game.base.ui.common.DeviceIdUtil;
import sdk.game.base.util.DeviceInfoUtil;
import sdk.game.base.util.MetaDataUtil;
import sdk.game.base.util.NetworkUtil;
import sdk.game.base.util.PrefsUtils;
import sdk.game.base.util.SignatureUtil;
import sdk.game.base.util.SystemInfoUtil;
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

    private String buildQuery(String url, Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                query.append(key).append("=").append(params.get(key)).append("&");
            }
        }
        return query.deleteCharAt(query.length() - 1).toString();
    }

    private void fillCommonParams() {
        String appId = AppConfig.appId;
        long time = System.currentTimeMillis();
        String sign = SignUtil.sign(AppConfig.signKey + time);

        if (url.equals(DomainManager.stateUrl)) {
            sign = SignUtil.sign(appId + time + AppConfig.mType);
        }
        Context context = AppConfig.context;
        if (context == null) {
            context = SdkManager.getInstance().getApplication();
        }

        String agentTypeId = "";
        String packageName = "";
        if (context != null) {
            packageName = context.getPackageName();
            if (MetaDataUtil.getMetaData(context, "AGENT_TYPE_ID") != null) {
                agentTypeId = "" + MetaDataUtil.getMetaData(context, "AGENT_TYPE_ID");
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
        if (GameSdk.isOfficialChannel()) {
            params.put("mnos", "" + DeviceInfoUtil.getMnos(context));

            params.put("memory", SystemInfoUtil.getMemory());
            params.put("remain_memory", SystemInfoUtil.getRemainMemory(context));

            params.put("cpu_name", SystemInfoUtil.getCpuName());
            params.put("cpu_max_frequency", SystemInfoUtil.getCpuMaxFrequency());
            params.put("cpu_count", "" + SystemInfoUtil.getCpuCount());

            params.put("disk_size", SystemInfoUtil.getDiskSize());
            params.put("remain_disk_size", SystemInfoUtil.getRemainDiskSize());

            params.put("resolution", SystemInfoUtil.getResolution(context));
            params.put("mac", NetworkUtil.getMacAddress(context));
        }

        if (AppConfig.desData != null) {
            params.put("des_data", AppConfig.desData);
        }

        if (SdkManager.getInstance().getEventListener() != null) {
            SdkManager.getInstance().getEventListener().getExtraParams();
            throw null;
        }

        //媒体信息
        params.put("media_site_id", (String) PrefsUtils.get(context, PrefsUtils.MEDIA_SITE_ID_KEY, ""));
    }

    private void fillBasicParams() {
        String appId = AppConfig.appId;
        long time = System.currentTimeMillis();
        String sign = SignUtil.sign(AppConfig.signKey + time);

        if (url.equals(DomainManager.stateUrl)) {
            sign = SignUtil.sign(appId + time + AppConfig.mType);
        }
        Context context = AppConfig.context;
        if (context == null) {
            context = SdkManager.getInstance().getApplication();
        }

        String agentTypeId = "";
        String packageName = "";
        if (context != null) {
            packageName = context.getPackageName();
            if (MetaDataUtil.getMetaData(context, "AGENT_TYPE_ID") != null) {
                agentTypeId = "" + MetaDataUtil.getMetaData(context, "AGENT_TYPE_ID");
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

        if (SdkManager.getInstance().getEventListener() != null) {
            SdkManager.getInstance().getEventListener().getExtraParams();
            throw null;
        }

        //媒体信息
        params.put("media_site_id", (String) PrefsUtils.get(context, PrefsUtils.MEDIA_SITE_ID_KEY, ""));
    }

    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder putParam(String key, String value) {
        if (params == null) {
            fillCommonParams();
        }
        params.put(key, value);
        return this;
    }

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

        Request request = new PostRequest(requestParams, interceptors);
        request.setRetryCount(HttpClient.postType);
        return request.build();
    }

    @Override
    public BaseRequestBuilder setTag(String tag) {
        return setTag(tag, false);
    }

    @Override
    public BaseRequestBuilder addParam(String key, String value) {
        return putParam(key, value);
    }

    public BaseRequestBuilder setTag(String tag, boolean hasDefaultParams) {
        if (params == null) {
            if (hasDefaultParams) {
                fillBasicParams();
            } else {
                fillCommonParams();
            }
        }
        if (!TextUtils.isEmpty(tag)) {
            params.put("", tag);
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
