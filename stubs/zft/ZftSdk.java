// Stand-in for the ZFT pay SDK's entry class zft.ZftSdk (a vendor pay SDK that no Maven registry serves).
// Only what the SDK calls: init(Activity) when the own channel starts. It records the activity it was
// started with; it takes no payment.
package zft;

import android.app.Activity;
import android.util.Log;

public class ZftSdk {

    private static Activity activity;

    public static void init(Activity act) {
        activity = act;
        Log.i("ZftSdk", "init " + act);
    }
}
