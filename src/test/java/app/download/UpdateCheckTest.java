/*
 * Runs the SDK init against the local server for several update answers and checks what the
 * activity ends up with. Each test sets the answer with setUpdate. Then startGame builds
 * GameMainActivity, calls initGame and pumps the main looper until the server has logged an
 * "update" request, and pumps again so the reply is handled. The results are read by the
 * "versionUpdateDialog" tag from the fragment manager, and from the queues of started activities
 * and services. Each test starts its own server and stops it afterwards.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import com.eltator.gamesdk.Service.TwDownLoadService;
import com.u3d.main.GameMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.support.ResUtil;
import server.SdkServerStub;
import start.Host;

/**
 * The update check that init runs: the server stand-in's update answer decides what
 * UpdateChecker does. Types "2" and "3" show VersionUpdateDialog with the tip and the type under
 * the names the dialog reads; type "1" downloads silently through TwDownLoadService; no update
 * shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = sdk.core.SdkApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UpdateCheckTest {

    private SdkServerStub server;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, so received requests and the update answer do not carry
        // over.
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the game and its SDK init, and runs the main looper until init has asked for updates. */
    private GameMainActivity startGame() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // show dialogs.
        GameMainActivity activity = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        // The static entry point, called as the game script would call it.
        GameMainActivity.initGame(0);
        // At most 200 rounds of 50 ms, about ten seconds; if no request arrives the loop just ends
        // and the later assertions fail.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean asked = false;
            for (SdkServerStub.Received r : server.getReceived()) {
                // Each round scans every received request, so one "update" action anywhere in the
                // log ends the wait.
                asked |= "update".equals(r.action);
            }
            if (asked) {
                break;
            }
            Thread.sleep(50);
        }
        // the answer is delivered on the main looper
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of sleep then idle, about one second, give the reply time to arrive
            // and its posted work time to run.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void forcedUpdateShowsDialogWithTip() throws Exception {
        server.setUpdate(1, "3", "新版本 1.1：修复问题", server.getUrl() + "/files/game-1.1.apk", "1.1", "0");
        GameMainActivity activity = startGame();
        Fragment dialog = activity.getFragmentManager().findFragmentByTag("versionUpdateDialog");
        assertNotNull("no update dialog", dialog);
        // The dialog gets its values as arguments under the keys "UpdateType", "UpdateTip" and
        // "downloadPath".
        assertEquals("3", dialog.getArguments().getString("UpdateType"));
        assertEquals("新版本 1.1：修复问题", dialog.getArguments().getString("UpdateTip"));
        assertEquals(server.getUrl() + "/files/game-1.1.apk", dialog.getArguments().getString("downloadPath"));
    }

    @Test
    public void browserTypeUpdateOpensItsAddress() throws Exception {
        String page = server.getUrl() + "/app/website.html";
        server.setUpdate(1, "2", "新版本 1.1", page, "1.1", "1");
        GameMainActivity activity = startGame();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("versionUpdateDialog");
        assertNotNull("no update dialog", dialog);
        // Looks up the confirm view by resource name through ResUtil; getDialog is non-null only
        // if the dialog was created.
        dialog.getDialog().findViewById(ResUtil.getResId("id", "eltator_tv_confirm")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Confirming a type "2" update must open the page address as a VIEW intent.
        assertEquals(page, browser.getDataString());
        // After the click, a "tipsDialog" fragment must also be present.
        assertNotNull("no tips dialog", activity.getFragmentManager().findFragmentByTag("tipsDialog"));
    }

    @Test
    public void silentUpdateStartsDownloadService() throws Exception {
        String url = server.getUrl() + "/files/game-1.1.apk";
        // Type "1" with an empty tip: no dialog is expected, only a service start.
        server.setUpdate(1, "1", "", url, "1.1", "0");
        GameMainActivity activity = startGame();
        assertNull(activity.getFragmentManager().findFragmentByTag("versionUpdateDialog"));
        Intent service = null;
        Intent next;
        // Drains every started service intent and keeps the last one aimed at TwDownLoadService,
        // so other services started by init are skipped.
        while ((next = shadowOf(activity).getNextStartedService()) != null) {
            if (TwDownLoadService.class.getName().equals(next.getComponent().getClassName())) {
                service = next;
            }
        }
        assertNotNull("download service not started", service);
        // The URL goes under "downloadTaskId" and the type under "downloadTaskType", the same
        // extras DownloadInstallTest sends.
        assertEquals(url, service.getStringExtra("downloadTaskId"));
        assertEquals("1", service.getStringExtra("downloadTaskType"));
    }

    @Test
    public void noUpdateShowsNothing() throws Exception {
        server.setUpdate(0, "", "", "", "", "");
        GameMainActivity activity = startGame();
        assertNull(activity.getFragmentManager().findFragmentByTag("versionUpdateDialog"));
        Intent next;
        // Drains every started service and fails on any TwDownLoadService; an empty queue passes.
        while ((next = shadowOf(activity).getNextStartedService()) != null) {
            assertTrue(!TwDownLoadService.class.getName().equals(next.getComponent().getClassName()));
        }
    }
}
