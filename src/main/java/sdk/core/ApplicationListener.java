/*
 * Receives application-level events: SdkManager builds implementations from manifest metadata in
 * attachContext, then forwards attach, create and configuration changes to them.
 */
package sdk.core;

import android.content.Context;
import android.content.res.Configuration;

public interface ApplicationListener {

    /**
     * 监听Application onCreate()调用
     */
    void onAppCreate();

    void onAppConfigurationChanged(Configuration newConfig);

    /**
     * @see android.app.Application#attachBaseContext(Context)
     */
    void onAttachBaseContext(Context base);

}
