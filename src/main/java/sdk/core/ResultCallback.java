package sdk.core;

/**
 * The user (login) plugin contract: init (the exit hook), login and logout; accept tells whether
 * the plugin supports a named method.
 */
public interface ResultCallback extends StringFilter {

    void init();

    void login();

    void logout();


}
