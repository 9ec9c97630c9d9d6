// Stand-in for the QR scanner plug-in (com.journeyapps.barcodescanner.custom.TWZxingHelper), which
// ZxingManager loads by reflection. This build has no camera scanner: a scan request is logged and
// nothing is scanned, so the listener is never called.
package com.journeyapps.barcodescanner.custom;

import android.util.Log;

import com.eltator.gamesdk.zxing.AbstractZxingHelper;
import com.eltator.gamesdk.zxing.IQRScanLoginSuccessListener;

public class TWZxingHelper extends AbstractZxingHelper {

    public TWZxingHelper() {
    }

    @Override
    public void startQRScan(IQRScanLoginSuccessListener listener) {
        Log.i("eltator", "TWZxingHelper stand-in: no QR scanner in this build, scan not started");
    }
}
