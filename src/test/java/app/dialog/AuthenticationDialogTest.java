package app.dialog;

import static login.view.RegisterPhoneLoginTest.until;
import static login.view.RegisterPhoneLoginTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.u3d.main.GameMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import sdk.entry.LoginController;
import server.SdkServerStub;
import start.Host;

/**
 * Issue 5, real-name authentication where the program offers it (account dialog of the user
 * centre): setFcm sends the name and id number; the server's refusal is shown and the dialog stays.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationDialogTest {

    private SdkServerStub server;
    private GameMainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment.getView();
    }

    @Test
    public void realNameIsSentAndRecorded() throws Exception {
        activity = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        GameMainActivity.initGame(0);
        assertTrue("no initSuc", Host.waitFor("U3D_Mediation initSuc initSuc"));
        HttpURLConnection conn = (HttpURLConnection) new URL(server.getUrl() + "/passport.php").openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write("do=reg&uname=real1&pwd=secret1".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, conn.getResponseCode());
        conn.getInputStream().close();
        LoginController.getInstance().requestLogin(activity, "real1", "secret1", false, "1");
        assertTrue(Host.waitFor("U3D_Mediation loginSuc"));

        GameMainActivity.accountCenter();
        view(shown("twUserCenterDialog"), "eltator_tv_account").performClick();
        view(shown("twUserCenterDialog"), "eltator_tv_registration").performClick();
        View auth = shown("twAuthenticationDialog");
        ((EditText) view(auth, "eltator_et_authentication")).setText("张三");
        ((EditText) view(auth, "eltator_et_input_id")).setText("1101011990");
        view(auth, "eltator_btn_submit").performClick();
        until(() -> ShadowToast.showedToast("身份信息有误"));
        assertNull(server.getAccount("real1").realname);

        ((EditText) view(auth, "eltator_et_input_id")).setText("110101199001011234");
        view(auth, "eltator_btn_submit").performClick();
        until(() -> ShadowToast.showedToast("认证成功"));
        assertEquals("张三", server.getAccount("real1").realname);
        assertEquals("110101199001011234", server.getAccount("real1").idcard);
        until(() -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag("twAuthenticationDialog");
            return f == null || !f.isAdded();
        });
    }
}
