/*
 * Drives the Cocos host activity under Robolectric with a paused main looper, so each test moves
 * time forward itself through idle while it polls the report server from the test thread. setUp
 * starts the report server and the SDK server, then writes the report server's URL into the host
 * metadata before any activity exists. Activities built through startActivity are recorded in
 * started, and tearDown waits for SDK init, ends each recorded activity and stops both servers.
 * The tests call the plugin's static bridge methods, then check the script handed to the engine
 * through Host.waitFor and Host.count, or the reports the server received.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import sdk.game.base.util.DeviceIdUtil;
import server.GameReportServerStub;
import server.SdkServerStub;
import start.Host;

/**
 * The Cocos host under Robolectric with the stand-ins: the Pangle ad service, the
 * ZLoading dialog, the Cocos engine (evalString prints the script), the game's report server and
 * the SDK's server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DSApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CocosHostTest {

    /**
     * Receives the game's reports; each test starts a fresh one in setUp and stops it in tearDown.
     */
    private GameReportServerStub reportServer;
    private SdkServerStub sdkServer;
    /**
     * Controllers built by startActivity, in build order, which tearDown ends one by one;
     * backgroundAfterInitReportsLogoutWithLoginTime builds its own controller outside this list
     * and ends it itself.
     */
    private final java.util.List<ActivityController<CocosAndroidPlugin>> started = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The report server must already be listening before its URL can be written into the
        // metadata below.
        reportServer = GameReportServerStub.start();
        sdkServer = Host.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = Host.meta();
        // Written before any activity is built, so the reports sent from onCreate already go to
        // this test's server.
        meta.putString("XYX_REPORT_URL", reportServer.getUrl());
        // On a device androidx.startup's provider attaches ProcessLifecycleOwner when the process
        // starts; Robolectric starts no providers, so the test does what that provider does.
        androidx.lifecycle.ProcessLifecycleOwner.init$lifecycle_process_release(app);
    }

    @After
    public void tearDown() throws InterruptedException {
        // The SDK's init, started by onCreate, ends before the activity does, as on a device where
        // the player stays past the first seconds.
        if (!started.isEmpty()) {
            // Skipped when no activity was started through startActivity, because in that case
            // nothing began an init that could set the flag.
            Host.until(() -> DSApplication.getApp().isTalvaRoInit);
        }
        // Ends each activity as the system would, so the process lifecycle (shared by the tests of
        // this class) sees every start matched by a stop.
        for (ActivityController<CocosAndroidPlugin> c : started) {
            // A RuntimeException from one controller is swallowed, so the remaining activities and
            // both servers still get shut down.
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already past that state
            }
        }
        // One simulated second lets delayed main-looper work run while the servers are still up,
        // such as ProcessLifecycleOwner's delayed stop dispatch.
        idle(Duration.ofSeconds(1));
        reportServer.stop();
        sdkServer.stop();
    }

    /**
     * setup() takes the activity through create, start and resume. Then one simulated second
     * passes, because with the looper paused nothing posted during onCreate runs until idle is
     * called.
     */
    private CocosAndroidPlugin startActivity() {
        ActivityController<CocosAndroidPlugin> controller = Robolectric.buildActivity(CocosAndroidPlugin.class).setup();
        started.add(controller);
        idle(Duration.ofSeconds(1)); // the preload is loaded and cached
        return controller.get();
    }

    /**
     * Runs every main-looper task that falls due within d of simulated time; with LooperMode
     * PAUSED this is the only way such tasks run.
     */
    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * Makes up to 100 passes 50 ms apart, about 5 s of real time, and returns the first report
     * whose event matches and, when key is non-null, whose key field equals value; it returns null
     * otherwise. Real sleeps are used because the reports reach the server over the network, and
     * idle does not advance that.
     */
    private Map<String, String> waitForReport(String event, String key, String value) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Map<String, String> r : reportServer.getReports()) {
                if (event.equals(r.get("event")) && (key == null || value.equals(r.get(key)))) {
                    return r;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Takes the most recent dialog Robolectric recorded and fails unless that dialog exists and is
     * showing.
     */
    private static Dialog videoDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no ad is showing", d);
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void completedVideoAnswersOne() throws Exception {
        startActivity();
        CocosAndroidPlugin.watchAds(1);
        // 100 ms of simulated time lets the posted ad show open its dialog.
        idle(Duration.ofMillis(100));
        Dialog video = videoDialog();
        // 16 simulated seconds play the video to its end, so the close button appears as it would
        // after a completed view.
        idle(Duration.ofSeconds(16)); // the whole video
        Button close = Host.button(video.getWindow().getDecorView(), "关闭");
        assertNotNull(close);
        close.performClick();
        idle(Duration.ofMillis(100));
        // The argument "1" is the answer the game gets for a video watched to the end.
        assertTrue(Host.waitFor("window.callAndroid.AndroidWatchAdBack(\"1\")"));
        // A completed view is expected to produce two ad reports, one with type 1 and one with
        // type 4.
        assertNotNull(waitForReport("ad", "type", "1"));
        assertNotNull(waitForReport("ad", "type", "4"));
    }

    @Test
    public void skippedVideoAnswersZero() throws Exception {
        startActivity();
        CocosAndroidPlugin.watchAds(2);
        idle(Duration.ofMillis(100));
        Dialog video = videoDialog();
        // Three seconds in, the skip button is pressed, and then the close button.
        idle(Duration.ofSeconds(3));
        Host.button(video.getWindow().getDecorView(), "跳过").performClick();
        Host.button(video.getWindow().getDecorView(), "关闭").performClick();
        idle(Duration.ofMillis(100));
        assertTrue(Host.waitFor("window.callAndroid.AndroidWatchAdBack(\"0\")"));
        // Checks that the skipped video did not also send the completed answer.
        assertEquals(0, Host.count("AndroidWatchAdBack(\"1\")"));
        assertNotNull(waitForReport("ad", "type", "3"));
    }

    @Test
    public void eventUploadReachesReportServer() throws Exception {
        startActivity();
        // Waits for the init report first, so the custom event is uploaded only after init has
        // run.
        assertNotNull(waitForReport("init", null, null));
        CocosAndroidPlugin.EventUpload("level_5");
        assertNotNull(waitForReport("custom", "event_id", "level_5"));
    }

    @Test
    public void getConfigDeliversServerArray() throws Exception {
        // Set before the activity starts, so whatever config request init or getConfig makes gets
        // this array.
        reportServer.setConfig("[{\"name\":\"gift\",\"on\":1}]");
        startActivity();
        CocosAndroidPlugin.getConfig();
        // The server's array comes back wrapped under "data", and the whole JSON is escaped into a
        // string literal inside the script.
        assertTrue(Host.waitFor("window.callAndroid.getConfigBack(\"{\\\"data\\\":[{\\\"name\\\":\\\"gift\\\",\\\"on\\\":1}]}\")"));
    }

    @Test
    public void backgroundAfterInitReportsLogoutWithLoginTime() throws Exception {
        // Kept out of started, so tearDown neither waits on init nor ends this activity a second
        // time.
        ActivityController<CocosAndroidPlugin> controller = Robolectric.buildActivity(CocosAndroidPlugin.class).setup();
        idle(Duration.ofSeconds(1));
        DSApplication app = DSApplication.getApp();
        // Alternates 50 ms of real sleep with 50 ms of looper time, up to 200 times (about 10 s),
        // because init needs network answers and main-thread work in turn.
        for (int i = 0; i < 200 && !app.isTalvaRoInit; i++) {
            Thread.sleep(50);
            idle(Duration.ofMillis(50));
        }
        assertTrue("SDK init did not report success", app.isTalvaRoInit);
        // Captured before the activity ends, so the logout report can be matched against this
        // exact login time.
        int loginTime = app.login_time;
        // Ending the only live activity moves the process to the background, and that move
        // triggers the logout report.
        controller.pause().stop().destroy();
        idle(Duration.ofSeconds(2)); // ProcessLifecycleOwner dispatches ON_STOP after its delay
        assertNotNull(waitForReport("logout", "login_time", String.valueOf(loginTime)));
    }

    @Test
    public void deviceIdCarriesSuffix() {
        CocosAndroidPlugin activity = startActivity();
        String id = DeviceIdUtil.getDeviceId(activity);
        // The game's id is DeviceIdUtil's id with AppConfig.deviceIdSuffix appended;
        // CallJavaTest(1) returns that same id with a fixed prefix in front.
        assertEquals(id + sdk.game.entry.net.config.AppConfig.deviceIdSuffix, CocosAndroidPlugin.getGameDeviceId());
        assertEquals("testsrt00001_" + id + sdk.game.entry.net.config.AppConfig.deviceIdSuffix, CocosAndroidPlugin.CallJavaTest(1));
    }

    @Test
    public void backTwiceGoesHome() {
        CocosAndroidPlugin activity = startActivity();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows the toast, so the activity keeps
        // running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        idle(Duration.ofMillis(10));
        assertEquals("再按一次返回桌面", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        // A second press 10 simulated ms later finishes the activity and starts the home screen
        // intent checked below.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
