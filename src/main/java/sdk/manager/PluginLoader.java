/*
 * Lazy singleton that loads plugin type 2 from SdkConfigLoader as a StrictStringFilter, falling
 * back to DefaultVerifier, which accepts every string, when none is returned.
 */
package sdk.manager;

import sdk.core.SdkConfigLoader;
import sdk.core.StrictStringFilter;
import sdk.fallback.DefaultVerifier;

public class PluginLoader
{

    public static PluginLoader getInstance()
    {
        if(instance == null)
            instance = new PluginLoader();
        return instance;
    }

    public void loadFallback()
    {
        fallback = (StrictStringFilter)SdkConfigLoader.getInstance().createPlugin(2);
        if(fallback == null)
            fallback = new DefaultVerifier();
    }

    private PluginLoader()
    {
    }

    private static PluginLoader instance;
    private StrictStringFilter fallback;
}
