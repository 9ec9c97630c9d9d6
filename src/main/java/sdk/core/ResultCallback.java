package sdk.core;

/**
 * Outcome callback that also acts as a string filter.
 */
public interface ResultCallback extends StringFilter {

    void onSuccess();

    void onFailure();

    void onCancel();


}
