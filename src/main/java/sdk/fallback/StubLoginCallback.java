/*
 * No-op login callback: init, login and logout do nothing and accept returns true for any string,
 * so LoginManager works without a configured plugin.
 */
package sdk.fallback;

import sdk.core.ResultCallback;

public class StubLoginCallback implements ResultCallback
{

    public StubLoginCallback()
    {
    }

    @Override
    public void init()
    {
    }

    @Override
    public void logout()
    {
    }

    @Override
    public boolean accept(String value)
    {
        return true;
    }

    @Override
    public void login()
    {
    }
}
