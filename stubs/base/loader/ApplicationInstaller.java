// Stand-in for base.loader.ApplicationInstaller, the app shell's loader that installs the game's code
// into the Application before it starts (outside code, not on Maven). Here the game's code is already
// on the class path, so installing only logs the Application it runs in.
package base.loader;

import android.app.Application;
import android.util.Log;

public class ApplicationInstaller {
    public static void install(Application application) {
        Log.i("ApplicationInstaller", "installed into " + application.getClass().getName());
    }
}
