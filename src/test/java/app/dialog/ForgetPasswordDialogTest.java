/*
 * Runs the forgot-password path end to end against a server stub. An account with a bound phone is
 * created before the game starts, the login dialog is opened, and a code is requested for that
 * phone. A wrong code must not open the reset dialog. Once the get-code countdown has run out, a
 * second code opens it and the new password is set. Logins through the same login view then show
 * that the old password fails and the new one succeeds.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Host.until;
import static start.Host.view;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.u3d.main.GameMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.SdkServerStub;
import start.Host;

/**
 * Forgot password from the official account login: the code sent to the account's phone
 * opens the reset, a wrong code does not, and afterwards the new password logs in, the old not.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordDialogTest {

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

    private View dialogView(String tag) {
        return Host.dialog(activity, tag);
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        Host.register(server, "forget1", "oldpass1");
        // The reset form is later filled with this same account and phone pair.
        server.setPhone("forget1", "13900000001");

        activity = Host.initGame().get();
        GameMainActivity.loginGame();
        // Runs the work posted to the main looper, so the login dialog is attached before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View login = dialogView("logindialog");
        view(login, "eltator_login_forget_password").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View forget = dialogView("twForgetPsdDialog");
        ((EditText) view(forget, "eltator_input_account")).setText("forget1");
        ((EditText) view(forget, "eltator_input_phone")).setText("13900000001");
        View getCode = view(forget, "eltator_btn_get_code");
        getCode.performClick();
        // A disabled button shows that the request went out and its countdown began.
        until(() -> !getCode.isEnabled());
        String code = server.getCode("13900000001");

        // a wrong code: the server's msg, no reset screen
        ((EditText) view(forget, "eltator_et_input_code")).setText(code.equals("000000") ? "111111" : "000000");
        // The typed code is chosen to differ from the real one: 111111 if the stub's code is
        // 000000, otherwise 000000.
        view(forget, "eltator_btn_bind_phone").performClick();
        // Waits for the refusal in the logged reply before checking the toast and that no reset
        // dialog was added.
        assertTrue(Host.waitFor("\"msg\":\"验证码错误\""));
        until(() -> ShadowToast.showedToast("验证码错误"));
        assertNull(activity.getFragmentManager().findFragmentByTag("twSetPsdDialog"));

        // the SMS stand-in's code: a new password for forget1
        // the get-code button comes back when its countdown is over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        // A new code is requested, and the code now on record is the one typed.
        getCode.performClick();
        until(() -> !getCode.isEnabled());
        ((EditText) view(forget, "eltator_et_input_code")).setText(server.getCode("13900000001"));
        view(forget, "eltator_btn_bind_phone").performClick();
        until(() -> activity.getFragmentManager().findFragmentByTag("twSetPsdDialog") != null);
        View reset = dialogView("twSetPsdDialog");
        ((EditText) view(reset, "eltator_input_newpsd")).setText("newpass1");
        ((EditText) view(reset, "eltator_input_newpsd_again")).setText("newpass1");
        view(reset, "eltator_btn_set_psd").performClick();
        until(() -> ShadowToast.showedToast("密码重置成功"));
        // A successful reset also closes the forgot-password dialog.
        until(() -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag("twForgetPsdDialog");
            return f == null || !f.isAdded();
        });

        // the old password no longer logs in, the new one does
        ((EditText) view(login, "eltator_account_login_account")).setText("forget1");
        ((EditText) view(login, "eltator_account_login_password")).setText("oldpass1");
        // The login dialog stayed open under the reset dialogs, so its fields are reused here.
        view(login, "eltator_btn_login_account").performClick();
        assertTrue(Host.waitFor("\"msg\":\"密码错误\""));
        until(() -> ShadowToast.showedToast("密码错误"));
        // The refused login must not report success to the game.
        assertEquals(0, Host.count("U3D_Mediation loginSuc"));
        ((EditText) view(login, "eltator_account_login_password")).setText("newpass1");
        view(login, "eltator_btn_login_account").performClick();
        // The success line has to carry the account's uid from the stub.
        assertTrue(Host.waitFor("U3D_Mediation loginSuc {\"uid\":\"" + server.getAccount("forget1").uid + "\""));
    }
}
