/*
 * Abstract SdkListener with empty bodies for the permission-result and new-intent callbacks,
 * leaving the rest to subclasses such as NoOpListener.
 */
package app.report.base;

import android.content.Intent;

import app.report.SdkListener;

/**
 * 无内容回调监听
 */
public abstract class EmptyListener implements SdkListener {
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }




    @Override
    public void onNewIntent(Intent intent) {

    }
}
