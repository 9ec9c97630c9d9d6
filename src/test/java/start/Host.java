package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.eltator.gamesdk.utils.Constants;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import server.SdkServerStub;

/**
 * What a start needs around the SDK under Robolectric: the server stand-in, the manifest setting
 * that points the SDK at it, the permissions a player grants, and the engine's console (stdout,
 * where the engine stand-ins print what they receive).
 */
public final class Host {

    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private static PrintStream original;

    private Host() {
    }

    /** Starts the server stand-in, points the SDK at it and grants the SDK's permissions. */
    public static SdkServerStub startServer() throws IOException {
        SdkServerStub server = SdkServerStub.start();
        meta().putString("ELTATOR_SERVER_URL", server.getUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Constants.PERMISSIONS);
        if (original == null) {
            original = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    original.write(b);
                    synchronized (console) {
                        console.write(b);
                    }
                }
            }, true));
        }
        synchronized (console) {
            console.reset();
        }
        return server;
    }

    /** The app's meta-data, as the SDK reads it from the manifest. */
    public static Bundle meta() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    /** How many times the console shows text so far. */
    public static int count(String text) {
        String shown;
        synchronized (console) {
            shown = console.toString();
        }
        int n = 0;
        for (int i = shown.indexOf(text); i >= 0; i = shown.indexOf(text, i + text.length())) {
            n++;
        }
        return n;
    }

    /** Runs the main looper until the console shows text (true) or 10 s have gone by (false). */
    public static boolean waitFor(String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (console) {
                if (console.toString().contains(text)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }
}
