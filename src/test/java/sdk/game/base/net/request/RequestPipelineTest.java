/*
 * Exercises the SDK's request pipeline against a local SDK server started for each test, with the
 * Unity host activity created first. send builds a passport request tagged with an action, records
 * which callback answered in result, and pumps the main looper until an answer arrives. The
 * remaining tests cover a plain GET, init finishing when no saved domain resolves or when
 * init_before fails, and keeping the password and token out of the log.
 */
package sdk.game.base.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltator.gamesdk.okhttp3.OkHttpManger;
import com.u3d.main.GameMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.dialog.NoticeDialog;
import app.support.PrefsUtils;
import sdk.core.SdkManager;
import sdk.game.entry.net.bean.CheckResultBean;
import server.SdkServerStub;
import start.Host;

/**
 * The request pipeline that init rests on (action under "do", answer parsed on the main
 * thread: ret 1 success, else onFailure with ret and msg; a dead server reaches onError), init
 * finishing when init_before fails, and the notice init shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPipelineTest {

    private SdkServerStub server;
    private GameMainActivity activity;
    /**
     * A single slot the callbacks write into; send waits until it becomes non-null, and each test
     * resets it to null between sends.
     */
    private final String[] result = new String[1];

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        activity = Robolectric.buildActivity(GameMainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The tag becomes the request's action, which the server sees as do=<action>. The loop idles
     * the main looper and sleeps 25 ms, up to 200 times (about 5 s), because the answer's callback
     * runs on the main looper only when idle is called.
     */
    private void send(String action) throws InterruptedException {
        RequestBuilder builder = RequestManager.getInstance().newPassportBuilder();
        builder.setTag(action);
        builder.build().start(new JsonCallback<CheckResultBean>(CheckResultBean.class) {
            @Override
            protected void onSuccess(CheckResultBean bean) {
                // Records whether the success callback ran on the main looper; the first assertion
                // expects main=true.
                result[0] = "success " + bean.getMsg() + " main=" + (Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            protected void onFailure(int code, String msg) {
                // Keeps any outcome already written, so onFailure never replaces an earlier
                // result.
                if (result[0] == null) {
                    result[0] = "failure " + code + " " + msg;
                }
            }

            @Override
            protected void onError(int code, String msg) {
                // The superclass handling runs first, and then the slot is overwritten with
                // "error" whatever it held.
                super.onError(code, msg);
                result[0] = "error";
            }
        });
        for (int i = 0; i < 200 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void answersReachTheirCallbackOnTheMainThread() throws Exception {
        // Init must report success before requests are sent, since the pipeline rests on what init
        // sets up.
        GameMainActivity.initGame(0);
        assertTrue(Host.waitFor("U3D_Mediation initSuc initSuc"));

        send("unlogin");
        assertTrue(Host.waitFor("do=unlogin"));
        assertEquals("success 退出成功 main=true", result[0]);

        result[0] = null;
        // The server now answers unlogin with a non-1 ret and this message, which reaches
        // onFailure as code 0.
        server.failAction("unlogin", "会话已过期");
        send("unlogin");
        assertEquals("failure 0 会话已过期", result[0]);

        result[0] = null;
        // With the server stopped, the request cannot connect and reaches onError; stopping it
        // again in tearDown is the same call made a second time.
        server.stop();
        send("unlogin");
        assertEquals("error", result[0]);
    }

    @Test
    public void getRequestIsSentWithItsParameters() throws Exception {
        // A synchronous GET made directly through OkHttpManger, outside RequestManager, to check
        // that the parameters travel on the query.
        String answer = OkHttpManger.getInstance().syncExecute(server.getUrl() + "/state.php", OkHttpManger.GetMethod, "do=state");
        assertTrue(answer, answer.startsWith("{\"ret\":1"));
        assertTrue(Host.waitFor("GET /state.php do=state"));
    }

    @Test
    public void initFinishesWhenNoDomainResolves() throws Exception {
        // the saved backup list holds one set of hosts, and neither it nor the primary resolves
        PrefsUtils.putPref(activity, "backupdoMaincode", 1);
        // Every "H" in the template becomes the server URL, so each host of the one backup set
        // points at the stub; none of the JSON keys contains an uppercase H.
        PrefsUtils.putPref(activity, "BACKUPDOMAIN", ("{\"ret\":1,\"lists\":[{\"apisdk\":\"H\",\"pay\":\"H\",\"gdtapi\":\"H\",\"www\":\"H\","
                + "\"msdk\":\"H\",\"api_sdk\":\"H\",\"payapi\":\"H\",\"userlg\":\"H\"}]}").replace("H", server.getUrl()));
        // The login answer carries a host-resolution error message, so the primary host looks
        // unresolvable too.
        server.failAction("login", "Unable to resolve host \"www\": No address associated with hostname");
        GameMainActivity.initGame(0);
        // Init still has to reach initSuc even though none of the domains resolves.
        assertTrue(Host.waitFor("U3D_Mediation initSuc initSuc"));
    }

    @Test
    public void initFinishesWhenInitBeforeFailsAndShowsTheNotice() throws Exception {
        // With no session, init goes on to request the news after init_before.
        SdkManager.getInstance().setSession(null); // a new process: nobody logged in, so init asks for news
        server.failAction("init_before", "服务器繁忙");
        // setNews supplies the notice that init then shows in a NoticeDialog under the tag
        // "notice".
        server.setNews(1, 2, "notice");
        GameMainActivity.initGame(0);
        assertTrue(Host.waitFor("U3D_Mediation initSuc initSuc"));
        assertTrue(Host.waitFor("do=news"));
        // Idles and sleeps 25 ms, up to 100 times, until the notice fragment has been added.
        for (int i = 0; i < 100 && activity.getFragmentManager().findFragmentByTag("notice") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        NoticeDialog notice = (NoticeDialog) activity.getFragmentManager().findFragmentByTag("notice");
        assertNotNull(notice);
        assertTrue(notice.getDialog().isShowing());
    }

    @Test
    public void loginLeavesPasswordAndTokenOutOfTheLog() throws Exception {
        GameMainActivity.initGame(0);
        assertTrue(Host.waitFor("U3D_Mediation initSuc initSuc"));
        Host.login(server, activity, "logged1", "secret9");
        String token = SdkManager.getInstance().getSession().getToken();
        // Every log line written during init and login is checked for the password and for the
        // session token.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("secret9") || item.msg.contains(token));
        }
    }
}
