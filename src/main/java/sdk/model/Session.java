package sdk.model;

import sdk.core.SdkManager;

import java.util.Map;

/**
 * The user of a verified login, the "info" of the verify answer: {"account":"...","status":1,"token":"..."},
 * optionally with "extraParams" that every later request of the session carries (RequestBuilder).
 * save() makes it the SDK's current session (SdkManager.getSession() is non-null while logged in).
 */
public class Session
{

    public Session()
    {
    }

    public String getAccount()
    {
        return account;
    }

    public int getStatus()
    {
        return status;
    }

    public String getToken()
    {
        return token;
    }

    public void setAccount(String account)
    {
        this.account = account;
    }

    /**
     * Returns the map itself, so changes made by the caller reach the session.
     */
    public Map<String, String> getExtraParams()
    {
        return extraParams;
    }

    /**
     * Replaces whatever session SdkManager currently holds.
     */
    public void save()
    {
        SdkManager.getInstance().setSession(this);
    }

    private String account;
    /**
     * Fields keep Java defaults (null, 0) until they are set.
     */
    private int status;
    private String token;
    private Map<String, String> extraParams;
}
