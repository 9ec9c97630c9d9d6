package sdk.game.base.net.request;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * JsonCallback for beans rooted in CheckResultBean, with extra hooks: onRequestError(code, msg)
 * for the message a failure shows, onRequestReport(type, code, msg, url) and
 * onFailure(code, msg, url, postData) for failure reports. Report type 1 is an answer with ret
 * other than 1 (or an unreadable answer), type 2 a transport error.
 */
public abstract class ResponseCallback<T extends CheckResultBean> extends JsonCallback<T> {

    public static final int REPORT_SERVER = 1;
    public static final int REPORT_NETWORK = 2;

    /**
     * True only while onError runs, so onErrorDetail can tell a transport error (report 2) from a
     * server answer (report 1).
     */
    private boolean transportError;

    public ResponseCallback(Class<T> clazz) {
        super(clazz);
    }

    @Override
    protected void onError(int code, String msg) {
        transportError = true;
        // The finally resets the flag even if a hook throws, so a later server failure is not
        // reported as type 2.
        try {
            super.onError(code, msg);
        } finally {
            transportError = false;
        }
    }

    @Override
    public void onErrorDetail(int code, String msg, String url, String params) {
        super.onErrorDetail(code, msg, url, params);
        // Hooks run in a fixed order: the report, then the failure with its post data, then the
        // message hook.
        onRequestReport(transportError ? REPORT_NETWORK : REPORT_SERVER, String.valueOf(code), msg, url);
        onFailure(code, msg, url, params);
        onRequestError(code, msg);
    }

    public void onRequestError(int code, String msg) {
    }

    public void onRequestReport(int type, String code, String msg, String url) {
    }

    public void onFailure(int code, String msg, String url, String postData) {
    }
}
