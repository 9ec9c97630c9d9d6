/*
 * Starts the game through GameMainActivity, opens the official login dialog and drives its
 * register and phone-code views with clicks. It reads back the server stub's records, Robolectric
 * toasts and logs, and the fragments the SDK adds by tag. start() must run before the dialog
 * helpers, because they look the dialog up on the activity it sets. Server switches such as bind
 * modes and login checks are set before start, since they shape what init and login return. The
 * captcha test reads TapVerificationView's private character boxes to tap each character where it
 * was drawn.
 */
package login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Host.askCode;
import static start.Host.until;
import static start.Host.view;

import android.app.DialogFragment;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.u3d.main.GameMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

import app.dialog.RegisterQuickDialog;
import app.support.AccountManager;
import app.support.MediaUtils;
import app.support.ResUtil;
import com.eltator.gamesdk.defineview.TapVerificationView;
import server.SdkServerStub;
import start.Host;

/**
 * From the Unity start (official route: the SDK's LoginDialog): quick register reaches
 * loginSuc with the new account and shows its credentials; phone-code login reaches loginSuc; the
 * tap captcha init asks for holds the login until it is passed.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterPhoneLoginTest {

    private SdkServerStub server;
    private GameMainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    /** The game starts, inits and asks the login (the official LoginDialog). */
    private void start() throws Exception {
        activity = Host.initGame().get();
        GameMainActivity.loginGame();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View loginDialogView() {
        // Looked up again after every view switch instead of being kept, since each click replaces
        // what the dialog shows.
        return Host.dialog(activity, "logindialog");
    }

    @Test
    public void oldVersionAccountIsSavedWithoutLoggingItsPassword() throws Exception {
        // An eltator_info value holding a JSON array of name-to-password maps, set before the game
        // starts; start() must turn old1 into a saved account.
        ResUtil.putString(RuntimeEnvironment.getApplication(), "eltator_info", "[{\"old1\":\"oldpwd1\"}]");
        start();
        assertNotNull(loginDialogView());
        assertTrue(AccountManager.hasSavedAccount("old1"));
        // No log line may carry the password, whatever its tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("oldpwd1"));
        }
    }

    @Test
    public void quickRegisterReachesLoginSuc() throws Exception {
        // the server asks new accounts to bind a phone after login
        server.setLoginBindMode(1);
        // These switches make the server ask for phone binding after login, which the end of this
        // test waits for.
        server.setBindPhoneModes(1, 0, 0);
        start();
        view(loginDialogView(), "eltator_tv_registeraccount").performClick();
        View root = loginDialogView();
        // The register view asks the server for a proposed account and then fills both fields, so
        // the test waits for the account field before reading them.
        assertTrue(Host.waitFor("do=fastreg"));
        EditText account = (EditText) view(root, "eltator_account_login_account");
        until(() -> account.getText().length() > 0);
        String uname = account.getText().toString();
        String pwd = ((EditText) view(root, "eltator_account_login_password")).getText().toString();
        assertFalse(uname.isEmpty());

        view(root, "eltator_account_login_reg").performClick();
        assertTrue(Host.waitFor("U3D_Mediation loginSuc"));
        SdkServerStub.Account created = server.getAccount(uname);
        assertNotNull(created);
        // The password the server stored must be the one shown in the field.
        assertEquals(pwd, created.pwd);
        assertTrue(Host.waitFor("U3D_Mediation loginSuc {\"uid\":\"" + created.uid + "\""));

        // the credentials dialog shows the account, saved its picture, and counts back to the game
        DialogFragment shown = (DialogFragment) activity.getFragmentManager().findFragmentByTag("twGiftBagDialog");
        assertNotNull(shown);
        View dialogView = shown.getDialog().getWindow().getDecorView();
        assertEquals(uname, ((TextView) view(dialogView, "eltator_account_hint")).getText().toString());
        assertEquals(pwd, ((TextView) view(dialogView, "eltator_psd_hint")).getText().toString());
        assertTrue(ShadowToast.showedToast("截图已存至相册"));
        // No bindPhoneSwitch request may be sent while the credentials dialog is up.
        assertEquals(0, Host.count("do=bindPhoneSwitch"));
        File[] pictures = new File(MediaUtils.getPictureDir(activity)).listFiles();
        assertTrue(pictures != null && pictures.length > 0 && pictures[pictures.length - 1].length() > 0);
        // Runs up to 80 rounds of 100 ms of both wall clock and looper time, about 8 seconds, for
        // the credentials dialog's countdown to close it. The loop stops early once the dialog is
        // gone.
        for (int i = 0; i < 80 && shown.getDialog() != null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(shown.getDialog() == null || !shown.getDialog().isShowing());
        // the bind check waited for the credentials dialog to close
        until(() -> activity.getFragmentManager().findFragmentByTag("bindPhoneSwitchDialogFragment") != null);
    }

    @Test
    public void credentialsPictureThatCannotBeSavedIsNotToldSaved() throws Exception {
        activity = Host.initGame().get();
        // the picture folder is a file, so no picture can be written into it
        File pictures = new File(MediaUtils.getPictureDir(activity));
        // Empties the picture folder and then replaces it with a plain file of the same path, so
        // the picture has nowhere to be written.
        File[] old = pictures.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        assertTrue(pictures.delete() && pictures.createNewFile());
        // Opens the credentials dialog directly with a made-up account, without any registration.
        RegisterQuickDialog.showRegisterDialog(activity, "quick1", "pwd111");
        View shown = Host.shown(activity, "twGiftBagDialog");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast("截图已存至相册"));
        // Pressing enter-game closes the credentials dialog so it is not left open.
        view(shown, "eltator_btn_entergame_afterregsuc").performClick();
    }

    private View officialPhoneView() {
        // Switches the login dialog to its phone view, which is then found under the same tag.
        view(loginDialogView(), "eltator_tv_phonelogin").performClick();
        return loginDialogView();
    }

    @Test
    public void phoneCodeLoginReachesLoginSuc() throws Exception {
        start();
        View root = officialPhoneView();
        // no number: the server's answer is shown
        view(root, "eltator_btn_getverificationcode").performClick();
        // The empty number is still sent; the server's msg comes back and is shown as a toast.
        assertTrue(Host.waitFor("\"msg\":\"手机号不能为空\""));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("手机号不能为空"));

        askCode(server, root, "13800000001");
        View codeButton = view(root, "eltator_btn_getverificationcode");
        // Once a code has been asked for, the button is disabled and its text ends in "s" while it
        // counts down.
        assertFalse("the get-code button counts down", codeButton.isEnabled());
        assertTrue(((TextView) codeButton).getText().toString().endsWith("s"));

        // a wrong code: the server's msg, no login
        String code = server.getCode("13800000001");
        ((EditText) view(root, "eltator_verificationcode_input")).setText(code.equals("000000") ? "111111" : "000000");
        // The wrong code is picked so it always differs from the real one: "111111" if the real
        // code is "000000", otherwise "000000". It must bring back the server's error msg and no
        // loginSuc.
        view(root, "eltator_btn_login_phonenum").performClick();
        assertTrue(Host.waitFor("\"msg\":\"验证码错误\""));
        until(() -> ShadowToast.showedToast("验证码错误"));
        assertEquals(0, Host.count("U3D_Mediation loginSuc"));

        ((EditText) view(root, "eltator_verificationcode_input")).setText(code);
        view(root, "eltator_btn_login_phonenum").performClick();
        assertTrue(Host.waitFor("U3D_Mediation loginSuc"));
        assertTrue(Host.waitFor("U3D_Mediation loginSuc {\"uid\":\"" + server.getAccount("13800000001").uid + "\""));
    }

    @Test
    public void captchaFailedThenPassed() throws Exception {
        // Turns on both login checks with a ten-character pool. The captcha shows four of its
        // characters, as tapChars asserts, and the shown text must be a run taken from the pool.
        server.setLoginChecks(1, 1, "甲乙丙丁戊己庚辛壬癸");
        start();
        View root = officialPhoneView();
        askCode(server, root, "13800000002");
        view(root, "eltator_btn_login_phonenum").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment captcha = (DialogFragment) activity.getFragmentManager().findFragmentByTag("verificationDialog");
        assertNotNull("no captcha", captcha);
        View captchaView = captcha.getDialog().getWindow().getDecorView();
        TapVerificationView tapView = (TapVerificationView) view(captchaView, "tapVerificationView");
        String text = ((TextView) view(captchaView, "tvVerifyText")).getText().toString();
        assertTrue("甲乙丙丁戊己庚辛壬癸".contains(text));

        // the characters tapped out of order: a new challenge, the login waits
        tapChars(tapView, 1, 0, 2, 3);
        // After the out-of-order taps the captcha stays open, and no check_login_phone_code
        // request has been sent.
        assertTrue(captcha.getDialog() != null && captcha.getDialog().isShowing());
        assertEquals(0, Host.count("do=check_login_phone_code"));

        // Tapping in text order passes the captcha, which lets the login through and closes the
        // dialog.
        tapChars(tapView, 0, 1, 2, 3);
        assertTrue(Host.waitFor("U3D_Mediation loginSuc"));
        assertTrue(captcha.getDialog() == null || !captcha.getDialog().isShowing());
    }

    /** Taps the challenge's characters (by their place in the text) where the view drew them. */
    @SuppressWarnings("unchecked")
    private static void tapChars(TapVerificationView tapView, int... order) throws Exception {
        Field field = TapVerificationView.class.getDeclaredField("charBoxes");
        field.setAccessible(true);
        // charBoxes is private, so it is read by reflection; the copy gives the loop a fixed list
        // of the four boxes.
        List<RectF> boxes = new ArrayList<>((List<RectF>) field.get(tapView));
        assertEquals(4, boxes.size());
        for (int i : order) {
            RectF box = boxes.get(i);
            // Only an ACTION_UP at each box's centre is sent, with zero times. The idle after the
            // loop runs whatever the taps posted.
            MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, box.centerX(), box.centerY(), 0);
            tapView.dispatchTouchEvent(up);
            up.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void realNameFlagWithoutCaptchaLetsRegisterGoOn() throws Exception {
        // The real-name flag is on but the captcha is off: registration must still reach loginSuc,
        // and no verificationDialog fragment may be added.
        server.setLoginChecks(1, 0, "");
        start();
        view(loginDialogView(), "eltator_tv_registeraccount").performClick();
        View root = loginDialogView();
        EditText account = (EditText) view(root, "eltator_account_login_account");
        until(() -> account.getText().length() > 0);
        view(root, "eltator_account_login_reg").performClick();
        assertTrue(Host.waitFor("U3D_Mediation loginSuc"));
        assertNull(activity.getFragmentManager().findFragmentByTag("verificationDialog"));
    }
}
