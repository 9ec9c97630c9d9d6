/*
 * Fallback string filter that accepts every value; PluginLoader uses it when no type-2 plugin is
 * created.
 */
package sdk.fallback;

import sdk.core.StrictStringFilter;

public class DefaultVerifier implements StrictStringFilter
{
    public DefaultVerifier()
    {
    }

    @Override
    public boolean accept(String value)
    {
        return true;
    }
}
