package sdk.core;

import sdk.base.net.bean.RequestBean;

/**
 * Commands for an SDK view; visibility and orientation take Android constants.
 */
public interface SdkViewListener {

    void setOrientation(int orientation);

    void onRequest(RequestBean request);

    void setFullScreen(boolean fullScreen);

    void setVisibility(int visibility);

    void setClickable(boolean clickable);

    void setTheme(int res);
}
