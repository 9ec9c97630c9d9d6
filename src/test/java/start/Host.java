package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.eltator.gamesdk.utils.Constants;
import com.u3d.main.GameMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import app.support.ResUtil;
import sdk.entry.LoginController;
import server.SdkServerStub;
import ui.floating.FloatingButtonWindow;

/**
 * What a start needs around the SDK under Robolectric: the server stand-in, the manifest setting
 * that points the SDK at it, the permissions a player grants, and the engine's console (stdout,
 * where the engine stand-ins print what they receive).
 */
public final class Host {

    /**
     * Captures stdout since the last startServer. It is shared by every test in the JVM and
     * guarded by its own monitor, since SDK threads print too.
     */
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
        // stdout is wrapped once per JVM; later calls keep the first wrapper, which still writes
        // through to the real stdout.
        if (original == null) {
            original = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    // Single bytes go through the chunk writer too, so both paths reach the
                    // console.
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    // whole chunks, so that surefire's console decodes a character's bytes together
                    original.write(b, off, len);
                    synchronized (console) {
                        console.write(b, off, len);
                    }
                }
            }, true));
        }
        synchronized (console) {
            // After the reset, waitFor and count see only output from this start on.
            console.reset();
        }
        return server;
    }

    /** The app's meta-data, as the SDK reads it from the manifest. */
    public static Bundle meta() {
        Application app = RuntimeEnvironment.getApplication();
        // The mutable package info is the one the SDK reads, so puts here must happen before the
        // SDK reads its meta-data.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    /** How many times the console shows text so far. */
    public static int count(String text) {
        String shown;
        synchronized (console) {
            shown = console.toString();
        }
        int n = 0;
        // Counts non-overlapping matches, for example "aa" in "aaa" counts 1.
        for (int i = shown.indexOf(text); i >= 0; i = shown.indexOf(text, i + text.length())) {
            n++;
        }
        return n;
    }

    /** Runs the main looper until the console shows text (true) or 10 s have gone by (false). */
    public static boolean waitFor(String text) throws InterruptedException {
        // 200 rounds of 50 ms of wall time, 10 s, so work on other threads gets real time to
        // print.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (console) {
                // Text printed earlier in the same test, since the last reset, also matches.
                if (console.toString().contains(text)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Runs the main looper until the condition holds (10 s at most), and asserts that it does. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before the first sleep, so one that already holds returns at
        // once.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The last check fails the test when 10 s pass without the condition holding.
        assertTrue(condition.getAsBoolean());
    }

    /** The Unity host comes up and the script calls initGame; returns once Unity has initSuc. */
    public static ActivityController<GameMainActivity> initGame() throws InterruptedException {
        ActivityController<GameMainActivity> controller = Robolectric.buildActivity(GameMainActivity.class).setup();
        GameMainActivity.initGame(0);
        assertTrue("no initSuc", waitFor("U3D_Mediation initSuc initSuc"));
        return controller;
    }

    /** Registers an account on the stand-in, as the register view does. */
    public static void register(SdkServerStub server, String uname, String pwd) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.getUrl() + "/passport.php").openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            // uname and pwd go into the form body as they are, without URL encoding.
            out.write(("do=reg&uname=" + uname + "&pwd=" + pwd).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());
        // Closing the response stream ends the exchange.
        conn.getInputStream().close();
    }

    /** Registers the account, logs it in as the account view does (no remembered password), waits for loginSuc. */
    public static void login(SdkServerStub server, Activity activity, String uname, String pwd) throws Exception {
        register(server, uname, pwd);
        // false means no remembered password; "1" is passed as it stands.
        LoginController.getInstance().requestLogin(activity, uname, pwd, false, "1");
        assertTrue("no loginSuc", waitFor("U3D_Mediation loginSuc"));
    }

    /** Asks a code for the phone and types what the SMS stand-in sent. */
    public static void askCode(SdkServerStub server, View root, String phone) throws Exception {
        ((EditText) view(root, "eltator_phonenum_input")).setText(phone);
        view(root, "eltator_btn_getverificationcode").performClick();
        // Waits for the stub's code line, then for the button to disable, before typing the code.
        assertTrue(waitFor("  code for " + phone + " = "));
        View codeButton = view(root, "eltator_btn_getverificationcode");
        until(() -> !codeButton.isEnabled());
        ((EditText) view(root, "eltator_verificationcode_input")).setText(server.getCode(phone));
    }

    /** The view with this resource id under root (asserted to be there). */
    public static View view(View root, String id) {
        View v = root.findViewById(ResUtil.getResId("id", id));
        assertNotNull(id, v);
        return v;
    }

    /** The window of the dialog fragment added with this tag (asserted to be there). */
    public static View dialog(Activity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** Runs the main looper, then the view of the fragment added with this tag (asserted to be there). */
    public static View shown(Activity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment.getView();
    }

    /** The button showing this text under v, or null. */
    public static Button button(View v, String text) {
        // contentEquals, since getText returns a CharSequence.
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return (Button) v;
        }
        // Depth-first; the first match in child order wins.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                Button b = button(g.getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** The float button is one window for the whole process: closes it as a logout would. */
    public static void closeFloatButton() {
        // Closing it here keeps the next start from finding the window still open.
        FloatingButtonWindow.getInstance().dismissWindow();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
