package sdk.model;

public class Session
{

    public Session()
    {
    }

    public String getAccount()
    {
        throw null;
    }

    public int getStatus()
    {
        throw null;
    }

    public String getToken()
    {
        throw null;
    }

    public void setAccount(String account)
    {
        throw null;
    }
}
