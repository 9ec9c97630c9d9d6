package start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;

import org.cocos2dx.javascript.CocosAndroidPlugin;
import org.cocos2dx.javascript.DSApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.GameReportServerStub;
import server.SdkServerStub;

/**
 * The Cocos-hosted program's start (README): DSApplication and CocosAndroidPlugin come up under
 * Robolectric, the SDK initialises against its server stand-in, and the engine's part is played:
 * the game script calls watchAds(1) and the player watches the rewarded video to the end and
 * closes it. What JS receives is printed by the engine stand-in as "[Cocos JS] ..."; the game's
 * reports show as "[game report server] report ...".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DSApplication.class)
public class CocosStart {

    @Test
    public void start() throws Exception {
        SdkServerStub server = Host.startServer();
        GameReportServerStub reports = GameReportServerStub.start();
        // This is set before the activity starts, so the SDK reads the report URL from the
        // meta-data.
        Host.meta().putString("XYX_REPORT_URL", reports.getUrl());
        // On a device androidx.startup's provider attaches ProcessLifecycleOwner when the process
        // starts; Robolectric starts no providers, so the start does what that provider does.
        androidx.lifecycle.ProcessLifecycleOwner.init$lifecycle_process_release(RuntimeEnvironment.getApplication());
        try {
            Robolectric.buildActivity(CocosAndroidPlugin.class).setup();
            DSApplication app = DSApplication.getApp();
            // At most 200 rounds of 50 ms, 10 s in all; the loop stops early once the flag is set.
            for (int i = 0; i < 200 && !app.isTalvaRoInit; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // Printed before the assertion, so a failed run still shows the state.
            System.out.println("[start] SDK initialised: isTalvaRoInit=" + app.isTalvaRoInit + " login_time=" + app.login_time);
            assertTrue(app.isTalvaRoInit);

            System.out.println("[start] JS calls watchAds(1)");
            CocosAndroidPlugin.watchAds(1);
            // 500 ms of looper time lets the ad's dialog appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Dialog video = ShadowDialog.getLatestDialog();
            assertNotNull(video);
            // idleFor advances Robolectric's clock, so the 16 s pass without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16)); // the whole video
            Button close = Host.button(video.getWindow().getDecorView(), "关闭");
            assertNotNull(close);
            close.performClick();
            assertTrue(Host.waitFor("window.callAndroid.AndroidWatchAdBack(\"1\")"));
            // Only waited for, not asserted: the report line is shown but does not fail the start.
            Host.waitFor("event=ad, position_id=1, type=4");
        } finally {
            reports.stop();
            server.stop();
        }
    }
}
