package ui.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.u3d.main.GameMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import app.dialog.FloatHideHintDialog;
import app.dialog.UserCenterDialog;
import app.support.ResUtil;
import server.SdkServerStub;
import start.Host;

/**
 * The float button a login shows. A tap opens the user centre, a drag is dropped at the
 * nearer screen edge (and kept there across a configuration change), and with the hide option
 * chosen in FloatHideHintDialog a flip of the device hides and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingButtonWindowTest {

    private SdkServerStub server;
    /**
     * Kept so tests can drive configuration changes and lifecycle steps on the same activity.
     */
    private ActivityController<GameMainActivity> controller;
    private GameMainActivity activity;
    /**
     * The img_floatwindows view inside the float window; touches go straight to it.
     */
    private View button;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        // Runs before the server stops so the process-wide window is dismissed even when a test
        // fails.
        Host.closeFloatButton();
        server.stop();
    }

    /**
     * initGame waits for initSuc and login registers, logs in and waits for loginSuc; only then
     * must the window be showing with the button visible.
     */
    private void startAndLogin(String uname) throws Exception {
        controller = Host.initGame();
        activity = controller.get();
        Host.login(server, activity, uname, "secret");
        assertTrue(FloatingButtonWindow.getInstance().isShowing());
        button = FloatingButtonWindow.getInstance().getContentView().findViewById(ResUtil.getResId("id", "img_floatwindows"));
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    /**
     * Down time and event time are both now; the event goes to the button itself rather than
     * through the window, and the looper is idled so work the touch posts has run before the test
     * checks.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        button.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The x the window manager was given for the float window, i.e. where the button sits on
     * screen.
     */
    private int windowX() {
        return ((WindowManager.LayoutParams) FloatingButtonWindow.getInstance().getContentView().getRootView().getLayoutParams()).x;
    }

    @Test
    public void tapOpensUserCentre() throws Exception {
        startAndLogin("float1");
        // A 2 px move between down and up is treated as a tap, as the opened centre shows.
        touch(MotionEvent.ACTION_DOWN, 10, 300);
        touch(MotionEvent.ACTION_UP, 12, 302);
        DialogFragment centre = (DialogFragment) activity.getFragmentManager().findFragmentByTag("twUserCenterDialog");
        assertTrue(centre instanceof UserCenterDialog);
        assertTrue(centre.getDialog().isShowing());
    }

    @Test
    public void firstTapOnShrunkButtonOnlyRestoresIt() throws Exception {
        startAndLogin("float5");
        Thread.sleep(3500); // the button shrinks to its edge icon after 3 s untouched
        shadowOf(Looper.getMainLooper()).idle();
        touch(MotionEvent.ACTION_DOWN, 10, 300);
        touch(MotionEvent.ACTION_UP, 12, 302);
        // The first tap after shrinking only restores the button, so no centre fragment exists
        // yet; the identical second tap opens it.
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("twUserCenterDialog"));
        touch(MotionEvent.ACTION_DOWN, 10, 300);
        touch(MotionEvent.ACTION_UP, 12, 302);
        assertTrue(activity.getFragmentManager().findFragmentByTag("twUserCenterDialog") instanceof UserCenterDialog);
    }

    @Test
    public void runningEventReachesUserCentre() throws Exception {
        server.startGameEvent(server.getUrl() + "/event.gif", server.getUrl() + "/event.html");
        startAndLogin("float3");
        touch(MotionEvent.ACTION_DOWN, 10, 300);
        touch(MotionEvent.ACTION_UP, 12, 302);
        DialogFragment centre = (DialogFragment) activity.getFragmentManager().findFragmentByTag("twUserCenterDialog");
        View envelope = centre.getDialog().findViewById(ResUtil.getResId("id", "eltator_iv_envelope"));
        assertEquals(View.VISIBLE, envelope.getVisibility());
    }

    @Test
    public void dragSnapsToNearerEdge() throws Exception {
        startAndLogin("float2");
        // Worked case: with width 320 and size 48, a drop at 220 is nearer the right edge, so x
        // becomes 320 - 48 = 272.
        int width = (int) ResUtil.getRealScreenWidth(activity);
        int size = button.getWidth();
        touch(MotionEvent.ACTION_DOWN, 10, 300);
        touch(MotionEvent.ACTION_MOVE, width - 100, 200);
        touch(MotionEvent.ACTION_UP, width - 100, 200);
        assertEquals(width - size, windowX());

        // turned to landscape the button stays at the right edge of the wider screen
        RuntimeEnvironment.setQualifiers("+land");
        // After the change the x is recomputed from the wider landscape width, keeping the button
        // at the right edge.
        controller.configurationChange();
        int landWidth = (int) ResUtil.getRealScreenWidth(activity);
        assertTrue(landWidth > width);
        assertEquals(landWidth - size, windowX());

        // Dropped at landWidth / 2 - 40, left of the middle (e.g. 200 of 480), so it snaps to the
        // left edge, x = 0.
        touch(MotionEvent.ACTION_DOWN, landWidth - 20, 200);
        touch(MotionEvent.ACTION_MOVE, landWidth / 2 - 40, 200);
        touch(MotionEvent.ACTION_UP, landWidth / 2 - 40, 200);
        assertEquals(0, windowX());
    }

    /**
     * Sends z of -9.81 then +9.81, about one g face down and face up, to every registered
     * listener; per the test, one such pair toggles the button once.
     */
    private void flip(SensorManager sensors) {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (float z : new float[]{-9.81f, 9.81f}) {
            SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, z}).build();
            shadowOf(sensors).sendSensorEventToListeners(event);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void navigationBarCountsAsSoftKeys() throws Exception {
        activity = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics app = new DisplayMetrics();
        display.getMetrics(app);
        // the screen is a navigation bar taller than the app's area
        shadowOf(display).setRealHeight(app.heightPixels + 48);
        assertTrue(ResUtil.hasSoftKeys(activity));
    }

    @Test
    public void chosenHideFollowsTheFlips() throws Exception {
        startAndLogin("float4");
        // the device has an accelerometer
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // flip() asks for the default accelerometer, which the shadow manager has only once this
        // sensor is added.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        // the user centre's "hide the float button" dialog, hiding chosen
        new FloatHideHintDialog().show(activity.getFragmentManager(), "twFloatHideHintDialog");
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment hint = (DialogFragment) activity.getFragmentManager().findFragmentByTag("twFloatHideHintDialog");
        // Choosing hide makes the button INVISIBLE, not GONE, so its window keeps its place.
        hint.getDialog().findViewById(ResUtil.getResId("id", "eltator_tv_dialog_hide_float")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, button.getVisibility());

        // First flip shows the button, second hides it again.
        flip(sensors);
        assertEquals(View.VISIBLE, button.getVisibility());
        flip(sensors);
        assertEquals(View.INVISIBLE, button.getVisibility());
        // the game going to the background and back leaves the hiding to the flips
        controller.pause().stop().restart().start().resume();
        // A full pause-to-resume cycle does not show the hidden button again.
        assertEquals(View.INVISIBLE, button.getVisibility());
    }
}
