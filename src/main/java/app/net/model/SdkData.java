package app.net.model;

/**
 * Session values GameSdk keeps after a login: the user's level and token from the login answer.
 */
public class SdkData {

    private int level;

    private String token;

    /**
     * Level starts at 0 and token at null until set.
     */
    public SdkData() {
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
