/*
 * Holds one ResultCallback delegate: the type-1 plugin from SdkConfigLoader, or StubLoginCallback
 * when that is null. It forwards init, login, logout and method checks to the delegate.
 * loadDelegate must run first; before it, every call is a no-op and isValid returns false.
 */
package sdk.manager;

import android.util.Log;

import sdk.core.ResultCallback;
import sdk.core.SdkConfigLoader;
import sdk.fallback.StubLoginCallback;

public class LoginManager
{
    public static LoginManager getInstance()
    {
        if(instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void onInit()
    {
        if(delegate == null)
            return;
        delegate.init();
    }

    public boolean isValid(String methodName)
    {
        if(delegate == null)
            return false;
        else
            return delegate.accept(methodName);
    }

    public void loadDelegate()
    {
        // The cast throws ClassCastException if the created plugin is not a ResultCallback.
        delegate = (ResultCallback)SdkConfigLoader.getInstance().createPlugin(1);
        if(delegate == null)
            delegate = new StubLoginCallback();
    }

    public void startLogin()
    {
        if(delegate == null)
            return;
        Log.i("PlaySdk", "t login now");
        delegate.login();
    }

    public void logout()
    {
        if(delegate == null)
            return;
        delegate.logout();
    }

    private LoginManager()
    {
    }

    private static LoginManager instance;
    private ResultCallback delegate;
}
