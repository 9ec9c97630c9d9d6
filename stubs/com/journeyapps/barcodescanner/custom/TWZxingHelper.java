// Stand-in for the QR scanner plug-in (com.journeyapps.barcodescanner.custom.TWZxingHelper), which
// ZxingManager loads by reflection. The camera stands in as a text its caller puts in front of it
// (setCameraText): a scan reads that text once as the code's login token and opens the SDK's
// confirm screen (TwQrLoginDialog) with it; the screen's success goes on to the scan's listener.
// With no text in front of the camera the scan is cancelled and nothing opens.
package com.journeyapps.barcodescanner.custom;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.eltator.gamesdk.dialog.TwQrLoginDialog;
import com.eltator.gamesdk.zxing.AbstractZxingHelper;
import com.eltator.gamesdk.zxing.IQRScanLoginSuccessListener;

import sdk.game.entry.net.config.AppConfig;

public class TWZxingHelper extends AbstractZxingHelper {

    private static volatile String cameraText;

    public TWZxingHelper() {
    }

    /** The text of the code in front of the camera for the next scan (null: none). */
    public static void setCameraText(String text) {
        cameraText = text;
    }

    @Override
    public void startQRScan(final IQRScanLoginSuccessListener listener) {
        String token = cameraText;
        cameraText = null;
        if (token == null) {
            Log.i("eltator", "TWZxingHelper stand-in: nothing in front of the camera, scan cancelled");
            return;
        }
        Log.i("eltator", "TWZxingHelper stand-in: scanned " + token);
        Bundle args = new Bundle();
        args.putString(TwQrLoginDialog.QR_TOKEN, token);
        TwQrLoginDialog dialog = new TwQrLoginDialog();
        dialog.setArguments(args);
        dialog.setQrLoginSuccessListener(new TwQrLoginDialog.QrLoginSuccessListener() {
            @Override
            public void qrLoginSuccess() {
                listener.qrLoginSuccess();
            }
        });
        dialog.show(((Activity) AppConfig.context).getFragmentManager(), "TwQrLoginDialog");
    }
}
