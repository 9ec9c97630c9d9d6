/*
 * Declares the activity callbacks a plugin can receive. SdkManager keeps registered
 * implementations in a list, and each of its dispatch methods calls the matching method on every
 * listener in registration order.
 */
package sdk.core;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface ActivityLifecycleListener {

    /**
     * Receives the permission-result arguments exactly as they were passed to
     * SdkManager.dispatchRequestPermissionsResult.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 重新启动
     */
    void onRestart();

    /**
     * 启动
     */
    void onStart();

    void onConfigurationChanged(Configuration newConfig);

    void onNewIntent(Intent intent);

    void onResume();

    void onWindowFocusChanged(boolean hasFocus);

    /**
     * 暂停
     */
    void onPause();

    /**
     * 停止
     */
    void onStop();

    /**
     * 销毁
     */
    void onDestroy();

    /**
     * 保存
     */
    void onSaveInstanceState(Bundle outState);

}
