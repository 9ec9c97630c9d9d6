package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.eltator.logreport.sdk.MediaChannel;
import com.u3d.main.GameMainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Map;

import app.support.ErrorLogUtils;
import sdk.core.CrashHandler;
import server.SdkServerStub;
import start.Host;

/**
 * In the Unity-hosted program: the role data the game submits reaches the report
 * plug-in ReportSdk loads (the media channel stand-in); a recorded crash is uploaded by the next start and cleared only once the stand-in
 * accepts it; the install report goes out once; a failed request is logged to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = sdk.core.SdkApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReportSdkTest {

    private static final String LOG_PATH = "/log/sdkErrorLog.php";

    private SdkServerStub server;
    /**
     * The Robolectric application, used to write and read the crash log.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // External storage is reported as mounted before any start, so code that checks the
        // storage state sees it as usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int count(String pathOrAction) {
        int n = 0;
        for (SdkServerStub.Received r : server.getReceived()) {
            // A request counts if its action equals the key or its path ends with it. This way one
            // helper counts action requests ("update", "install") and path requests (LOG_PATH).
            if (pathOrAction.equals(r.action) || r.path.endsWith(pathOrAction)) {
                n++;
            }
        }
        return n;
    }

    /** Runs the main looper until the stand-in has had n requests of this kind, then lets answers land. */
    private void waitForRequests(String pathOrAction, int n) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s, because the paused looper runs only here. If the
        // count never reaches n, the assertion below fails with "no " and the key.
        for (int i = 0; i < 200 && count(pathOrAction) < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("no " + pathOrAction, count(pathOrAction) >= n);
        // About 1 s more, so answers posted back to the main looper are handled before the caller
        // checks their effects.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The first log the stand-in accepted with this type, or null. */
    private Map<String, String> errorLog(String type) {
        // Returns the first match, so with several logs of one type the earliest accepted one
        // wins.
        for (Map<String, String> log : server.getErrorLogs()) {
            if (type.equals(log.get("type"))) {
                return log;
            }
        }
        return null;
    }

    /** A start of the game: the activity comes up and the script calls initGame (init ends asking for updates). */
    private void startGame(int nth) throws InterruptedException {
        Robolectric.buildActivity(GameMainActivity.class).setup();
        GameMainActivity.initGame(0);
        // nth is the running total of update requests, since getReceived keeps every request of
        // the test: a second start waits for 2, not 1.
        waitForRequests("update", nth);
    }

    /** The JSON of the last submitExtendData report that reached the media channel plug-in ReportSdk loads. */
    private static JSONObject lastRoleReport() throws Exception {
        JSONObject last = null;
        for (String line : MediaChannel.received()) {
            // Later lines overwrite earlier ones, so the most recent report is returned. The
            // result is null when none arrived.
            if (line.startsWith("report submitExtendData ")) {
                last = new JSONObject(line.substring("report submitExtendData ".length()));
            }
        }
        return last;
    }

    @Test
    public void submitExtendDataReachesReportPlugin() throws Exception {
        Robolectric.buildActivity(GameMainActivity.class).setup();
        // No initGame here: the role report must reach the plug-in without init having run.
        GameMainActivity.submitExtendData("{\"dataType\":3,\"serverID\":\"s1\",\"roleID\":\"r9\","
                + "\"roleName\":\"阿飞\",\"roleLevel\":\"12\",\"rct\":\"1700000000\",\"guildrolename\":\"长老\"}");
        JSONObject got = lastRoleReport();
        assertNotNull("no role data reported", got);
        assertEquals(3, got.getInt("dataType"));
        assertEquals("阿飞", got.getString("roleName"));
        // The string field rct "1700000000" is reported as the number roleCreateTime 1700000000.
        // The other fields keep their names.
        assertEquals(1700000000L, got.getLong("roleCreateTime"));
        assertEquals("长老", got.getString("guildrolename"));

        // This report has no guildrolename. lastRoleReport must return it rather than the first
        // report.
        GameMainActivity.submitExtendData("{\"dataType\":4,\"serverID\":\"s8\",\"roleID\":\"r2\","
                + "\"roleName\":\"Alice_Mage\",\"roleLevel\":\"88\",\"rct\":\"1700000500\"}");
        got = lastRoleReport();
        assertEquals("Alice_Mage", got.getString("roleName"));
        assertEquals("88", got.getString("roleLevel"));
        assertEquals("s8", got.getString("serverID"));
    }

    @Test
    public void crashLogIsUploadedByNextStartAndClearedOnlyWhenAccepted() throws Exception {
        // the crash handler's record step (uncaughtException itself ends the process)
        CrashHandler.getInstance().saveCrashLog(CrashHandler.buildErrorReport(
                CrashHandler.collectDeviceInfo(app), new IllegalStateException("boom in game")));
        String log = ErrorLogUtils.readCrashLog(app);
        assertTrue(log, log.contains("boom in game") && log.contains("MODEL="));

        // The log endpoint refuses the upload. The crash log must then survive until an upload is
        // accepted.
        server.failAction(LOG_PATH, "保存失败");
        startGame(1);
        waitForRequests(LOG_PATH, 1);
        assertNotNull("a refused upload cleared the log", ErrorLogUtils.readCrashLog(app));

        server.clearFailure(LOG_PATH);
        // The second start waits for 2 update requests, because the first start's request is still
        // counted.
        startGame(2);
        Map<String, String> sent = errorLog("3");
        assertTrue(sent.get("msg").contains("boom in game"));
        // Once the upload is accepted, reading the crash log gives null.
        assertNull("log kept after upload", ErrorLogUtils.readCrashLog(app));
    }

    @Test
    public void installReportIsSentOnceAcrossTwoStarts() throws Exception {
        startGame(1);
        startGame(2);
        // Both starts share the app's stored state, so the install report is counted once across
        // them.
        assertEquals(1, count("install"));
    }

    @Test
    public void failedRequestReachesLogEndpoint() throws Exception {
        // The install request fails with this message. The failure log of type "101" must carry
        // that message.
        server.failAction("install", "激活失败");
        startGame(1);
        waitForRequests(LOG_PATH, 1);
        Map<String, String> sent = errorLog("101");
        assertNotNull("no failure log", sent);
        assertTrue(sent.get("msg"), sent.get("msg").contains("激活失败"));
    }
}
