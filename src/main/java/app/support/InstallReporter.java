/*
 * Sends two one-time reports to the backend. The first is an install report carrying an encoded
 * device snapshot; the second sends AppConfig.desData to the simulator URL. Each is skipped when
 * its preference flag already records success or when the network is down. The flag is written
 * only in onSuccess, so failed or server-rejected requests are tried again the next time the
 * method runs. The flags live in the preferences file managed by PrefsUtils.
 */
package app.support;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

import sdk.game.entry.net.bean.CheckResultBean;
import sdk.game.entry.net.config.AppConfig;
import app.domain.DomainManager;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.base.net.request.ResponseCallback;
import sdk.game.base.app.AppUtil;
import app.report.ReportSdk;
import sdk.util.Base64Encoder;

public class InstallReporter {

    private static InstallReporter instance;

    /**
     * Created lazily on the first call.
     */
    public static InstallReporter getInstance() {
        if (instance == null) {
            instance = new InstallReporter();
        }
        return instance;
    }

    private InstallReporter() {
    }

    public void reportInstall(final Context context) {
        String flag = (String) PrefsUtils.getPref(context, "tanwanflag" + AppConfig.appId, "no");
        // Appending "" turns a null preference into "null", so only a stored "yes" skips the
        // report. The key includes AppConfig.appId, so each app id reports at most once
        // successfully.
        if ("yes".equals(flag + "")) {
            return;
        }

        if (!AppUtil.isNetworkAvailable(context)) {
            return;
        }

        String desData = null;
        JSONObject desDataJson = ExternalBridge.getSafeEnv(context);
        if (desDataJson != null) {
            // The "virtual" entry is removed before the snapshot is Base64-encoded, so it is not
            // sent.
            desDataJson.remove("virtual");
            desData = Base64Encoder.encode(desDataJson.toString());
        }

        RequestBuilder requestBuilder = RequestManager.getInstance().newRequestBuilder();
        requestBuilder.setUrl(DomainManager.androidLogUrl);
        requestBuilder.setTag("install");
        requestBuilder.addParam("action", "install");
        // With no snapshot the request still goes out, only without des_data. The Base64 text is
        // URL-encoded because it can contain +, / and =.
        if (!TextUtils.isEmpty(desData)) {
            try {
                String encode = URLEncoder.encode(desData, "utf-8");
                requestBuilder.putParam("des_data", encode);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        requestBuilder.build().start(new ResponseCallback<CheckResultBean>(CheckResultBean.class) {

            @Override
            public void onFailure(int errorCode, String errorMessage, String url, String postData) {
                super.onFailure(errorCode, errorMessage, url, postData);
                // Transport failures are forwarded to ReportSdk under code 101, in addition to the
                // base handling.
                ReportSdk.getInstance().reportFailure(101, errorCode, errorMessage, url, postData);
            }

            @Override
            protected void onSuccess(CheckResultBean checkResultBean) {
                PrefsUtils.putPref(context, "tanwanflag" + AppConfig.appId, "yes");
            }

            // Server-side errors are ignored and leave the flag unset, so the report is tried
            // again later.
            @Override
            protected void onError(int serverCode, String serverMessage) {
            }
        });
    }

    public void reportSimulator(final Context context) {
        // Nothing is sent unless AppConfig.desData has been filled in.
        if (TextUtils.isEmpty(AppConfig.desData)) return;
        String flag = (String) PrefsUtils.getPref(context, "SIMULATOR", "");
        // Putting "" first keeps a null value from throwing. Only the exact marker string skips
        // the report.
        if (("" + flag).equals("SIMULATOR")) {
            return;
        }
        if (!AppUtil.isNetworkAvailable(context)) {
            return;
        }
        RequestBuilder requestBuilder = RequestManager.getInstance().newRequestBuilder();
        requestBuilder.setUrl(DomainManager.simulatorUrl);
        requestBuilder.putParam("des_data", AppConfig.desData);
        requestBuilder.build().start(new ResponseCallback<CheckResultBean>(CheckResultBean.class) {

            @Override
            protected void onSuccess(CheckResultBean checkResultBean) {
                PrefsUtils.putPref(context, "SIMULATOR", "SIMULATOR");
            }

            @Override
            protected void onError(int serverCode, String serverMessage) {
            }
        });
    }

}
