/*
 * A single no-argument callback; it has no method for a failed scan.
 */
package com.eltator.gamesdk.zxing;

/**
 * 扫码登录成功回调（与 TwQrLoginDialog.QrLoginSuccessListener 同义）
 */
public interface IQRScanLoginSuccessListener {

    void qrLoginSuccess();
}
