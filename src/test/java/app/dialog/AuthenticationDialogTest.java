/*
 * Drives the real-name form as a player would, against a server stub started anew for each test.
 * The player logs in, opens the account page of the user centre, goes to registration and submits
 * twice. The first try uses a 10-digit id: it expects the refusal toast and checks that the stub
 * kept no real name. The second uses an 18-digit id: it expects the name and id to be stored and
 * the dialog to be gone.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static start.Host.until;
import static start.Host.view;

import android.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.u3d.main.GameMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.SdkServerStub;
import start.Host;

/**
 * Real-name authentication where the program offers it (account dialog of the user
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
        // Stopping the stub after each test lets the next test start its own.
        server.stop();
    }

    private View shown(String tag) {
        return Host.shown(activity, tag);
    }

    @Test
    public void realNameIsSentAndRecorded() throws Exception {
        activity = Host.initGame().get();
        // The user centre needs a logged-in player, so the login comes first.
        Host.login(server, activity, "real1", "secret1");

        GameMainActivity.accountCenter();
        view(shown("twUserCenterDialog"), "eltator_tv_account").performClick();
        view(shown("twUserCenterDialog"), "eltator_tv_registration").performClick();
        View auth = shown("twAuthenticationDialog");
        ((EditText) view(auth, "eltator_et_authentication")).setText("张三");
        ((EditText) view(auth, "eltator_et_input_id")).setText("1101011990");
        view(auth, "eltator_btn_submit").performClick();
        until(() -> ShadowToast.showedToast("身份信息有误"));
        // A refused submit must leave the account unchanged on the server.
        assertNull(server.getAccount("real1").realname);

        ((EditText) view(auth, "eltator_et_input_id")).setText("110101199001011234");
        view(auth, "eltator_btn_submit").performClick();
        until(() -> ShadowToast.showedToast("认证成功"));
        assertEquals("张三", server.getAccount("real1").realname);
        assertEquals("110101199001011234", server.getAccount("real1").idcard);
        // The dialog counts as closed when its fragment has been removed or is no longer added.
        until(() -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag("twAuthenticationDialog");
            return f == null || !f.isAdded();
        });
    }
}
