package sdk.game.base.net.request;

/**
 * What RequestTask reports, always on the main thread: the raw answer of an HTTP 200
 * (onSuccess), a transport error with its code (onError: 0 = no connection / IO error,
 * 301 = empty body, 303 = unreadable answer, 555 = no network, else the HTTP status) and, for
 * the errors the user should see, onFailure with the same code and message.
 */
public abstract class RequestCallback {

    /** The request this callback answers; set by RequestTask when the request starts. */
    protected Request request;

    /**
     * Package-private, so only code in this package can bind a request to the callback.
     */
    void setRequest(Request request) {
        this.request = request;
    }

    public abstract void onSuccess(String data, String url, Request request);

    /**
     * Both hooks are empty by default, so a subclass overrides only the reports it needs.
     */
    protected void onFailure(int code, String msg) {
    }

    protected void onError(int code, String msg) {
    }
}
