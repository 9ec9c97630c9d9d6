/*
 * Checks an update download from the start of the service to the install intent, with the test
 * writing the file between two checkpoints. setUp builds a 64 KiB payload, offers it on the local
 * server, registers the downloads provider package and subscribes a watcher to the event bus.
 * tearDown removes the watcher and stops the server. The test finds the queued request through the
 * id kept in preferences, writes half the file and expects a 50 event, then writes the rest,
 * broadcasts completion and expects a 100 event and an install intent. The looper is paused, so
 * each stage idles the main looper before it asserts.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.eltator.gamesdk.Service.TwDownLoadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.support.PrefsUtils;
import common.event.DownloadProgress;
import event.dispatch.EventDispatcher;
import server.SdkServerStub;
import start.Host;

/**
 * The update download: TwDownLoadService hands the URL to DownloadHelper, which queues
 * it on the system DownloadManager; the test plays the system's download service (it fetches the
 * file the server stand-in offers, writes it where the request says, updates the progress and sends
 * ACTION_DOWNLOAD_COMPLETE). Progress goes out on the event bus, and at the end the install
 * intent is started for the downloaded file through the SDK's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DownloadInstallTest {

    private SdkServerStub server;
    /**
     * The update payload of 65536 bytes, each set to 7 in setUp, so the length of the finished
     * file can be checked against it.
     */
    private final byte[] apk = new byte[64 * 1024];
    /**
     * Every progress event the watcher gets, in order of arrival; the assertions read only the
     * last one.
     */
    private final List<DownloadProgress> progress = new ArrayList<>();

    /** Subscriber on the SDK's bus, as the download dialog is. */
    public class ProgressWatcher {
        public void onEventMainThread(DownloadProgress p) {
            // The list is never cleared, so the last entry is always the newest event.
            progress.add(p);
        }
    }

    /**
     * The same instance is registered in setUp and unregistered in tearDown.
     */
    private final ProgressWatcher watcher = new ProgressWatcher();

    @Before
    public void setUp() throws Exception {
        // Filled before it is handed to the server, so the served file carries these bytes.
        Arrays.fill(apk, (byte) 7);
        server = Host.startServer();
        // Type "3" matches the downloadTaskType the test puts on the service intent.
        server.offerUpdateFile("3", "新版本 1.1", "game-1.1.apk", apk, "1.1");
        // The device's download provider, which DownloadHelper checks is enabled.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        // Puts a PackageInfo under the downloads provider name into the shadow package manager, so
        // the check noted above finds that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
        // Subscribes before the service starts, so the first progress event is not missed.
        EventDispatcher.getInstance().register(watcher);
    }

    @After
    public void tearDown() {
        // The dispatcher is a shared instance, so the watcher has to be removed or it would stay
        // subscribed into later tests.
        EventDispatcher.getInstance().unregister(watcher);
        server.stop();
    }

    /**
     * Reads the whole response body over a plain URL connection, doing the network part of the
     * system download.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void downloadReachesHundredAndStartsInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = server.getUrl() + "/files/game-1.1.apk";
        Intent start = new Intent(app, TwDownLoadService.class)
                .putExtra("downloadTaskId", url)
                .putExtra("downloadTaskType", "3");
        // Flags 0 and start id 1; the request is expected to be queued by the end of this call.
        Robolectric.buildService(TwDownLoadService.class, start).create().startCommand(0, 1);

        DownloadManager dm = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDm = shadowOf(dm);
        // Exactly one request must be queued.
        assertEquals(1, shadowDm.getRequestCount());
        // The download id is read from preferences under "downloadTaskId", with 0 if it is
        // missing; the intent extra that carried the URL uses the same key name.
        long id = (Long) PrefsUtils.getPref(app, "downloadTaskId", 0L);
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowDm.getRequest(id));
        assertEquals(url, request.getUri().toString());

        // The system downloads the first half.
        byte[] body = fetch(request.getUri().toString());
        // Writes to the destination the request names, so the service picks the file location and
        // the test follows it.
        File dest = new File(request.getDestination().getPath());
        dest.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(dest)) {
            out.write(body, 0, body.length / 2);
        }
        // With 65536 bytes, bytes so far is 32768, and the percent expected below is 32768 * 100 /
        // 65536 = 50.
        request.setTotalSize(body.length);
        request.setBytesSoFar(body.length / 2);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // Waits longer than one poller tick; idle then runs the work queued on the paused main
        // looper, so posted progress reaches the watcher.
        Thread.sleep(1500); // the progress poller ticks every second
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no progress posted", !progress.isEmpty());
        assertEquals(50, progress.get(progress.size() - 1).getProgress());

        // ... then the rest, and says it is done.
        try (FileOutputStream out = new FileOutputStream(dest, true)) {
            // Appends from offset 32768; taking length minus half as the count keeps odd lengths
            // complete.
            out.write(body, body.length / 2, body.length - body.length / 2);
        }
        request.setBytesSoFar(body.length);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Carries the same id the service stored, as the system's completion broadcast would.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Moves the paused looper clock forward 100 ms and runs what becomes due, including the
        // completion handling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // The file length must equal the full payload, which shows both writes went to the same
        // file.
        assertEquals(apk.length, dest.length());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull("no install intent", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The authority is the package name plus ".eltator.FileProvider", so the installer gets a
        // content URI and not a file path.
        assertEquals(app.getPackageName() + ".eltator.FileProvider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("game-1.1.apk"));
        // The final event, not one in between, must report 100 and STATUS_SUCCESSFUL.
        DownloadProgress last = progress.get(progress.size() - 1);
        assertEquals(100, last.getProgress());
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, last.getStatus());
    }
}
