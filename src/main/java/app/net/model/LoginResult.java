package app.net.model;

import org.json.JSONObject;

/**
 * The login that GameSdk hands to the game's onLoginResult (message 36): the channel id and the
 * message SdkManager sent with it, {"uid":"...","token":"..."} of the verified user.
 */
public class LoginResult {

    private String channelId;

    private String msg;

    public LoginResult(String channelId, String msg) {
        this.channelId = channelId;
        this.msg = msg;
    }

    public String getUserID() {
        return readField("uid");
    }

    public String getToken() {
        return readField("token");
    }

    private String readField(String name) {
        try {
            // Each call parses msg afresh. optString gives "" for a missing key.
            return new JSONObject(msg).optString(name);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
