package com.eltator.gamesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Host.askCode;
import static start.Host.until;
import static start.Host.view;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.u3d.main.GameMainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.support.ResUtil;
import server.SdkServerStub;
import sdk.social.tencent.auth.login.QqLogin;
import start.Host;

/**
 * The Tencent route (ELTATOR_ISTENCENT: TwLoginDialog_tencent) and the channel route
 * (ELTATOR_LOGO 1: TwLoginDialog_qudao), from the Unity start: quick register, phone-code login,
 * and the QQ / WeChat buttons reach loginSuc.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRoutesTest {

    private SdkServerStub server;
    private GameMainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        // QqLogin is a singleton. Clearing its signed-in user keeps it out of later tests.
        QqLogin.getInstance().signInAs(null);
        server.stop();
    }

    private View start(String metaKey, Object value) throws Exception {
        // The meta value is stored as a boolean or a string according to the type passed. The QQ
        // and WeChat app ids are set on every start.
        if (value instanceof Boolean) {
            Host.meta().putBoolean(metaKey, (Boolean) value);
        } else {
            Host.meta().putString(metaKey, (String) value);
        }
        Host.meta().putString("ELTATOR_QQAPPID", "qq1001");
        Host.meta().putString("ELTATOR_WXAPPID", "wx1001");
        activity = Host.initGame().get();
        GameMainActivity.loginGame();
        shadowOf(Looper.getMainLooper()).idle();
        // One idle after loginGame is enough to show the dialog tagged "logindialog".
        return dialogView("logindialog");
    }

    private View dialogView(String tag) {
        return Host.dialog(activity, tag);
    }

    /** The register view fills in the proposed account; pressing register logs it in. */
    private void registerProposedAccount(View root) throws Exception {
        // the register view comes with the answer to searchUserByGame
        until(() -> root.findViewById(ResUtil.getResId("id", "eltator_account_login_account")) != null);
        EditText account = (EditText) view(root, "eltator_account_login_account");
        // The account field is filled only when the proposed account arrives, so its text is read
        // only once it is non-empty.
        until(() -> account.getText().length() > 0);
        String uname = account.getText().toString();
        view(root, "eltator_account_login_reg").performClick();
        assertTrue(Host.waitFor("U3D_Mediation loginSuc"));
        // The first wait shows that some loginSuc arrived. The second shows that it carries the
        // uid the server gave that proposed name.
        assertTrue(Host.waitFor("U3D_Mediation loginSuc {\"uid\":\"" + server.getAccount(uname).uid + "\""));
    }

    @Test
    public void tencentRouteRegistersANewPlayer() throws Exception {
        // no saved account on this device: the dialog opens on the register view
        View root = start("ELTATOR_ISTENCENT", true);
        // The register view asks the server with searchUserByGame before it proposes an account.
        assertTrue(Host.waitFor("do=searchUserByGame"));
        registerProposedAccount(root);
    }

    @Test
    public void tencentRoutePhoneCodeLogin() throws Exception {
        View root = start("ELTATOR_ISTENCENT", true);
        view(root, "eltator_img_verificationcode").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The phone-code view is found under the tag "2".
        View phone = dialogView("2");
        askCode(server, phone, "13700000001");
        view(phone, "eltator_btn_login_phonenum").performClick();
        assertTrue(Host.waitFor("U3D_Mediation loginSuc"));
        assertTrue(Host.waitFor("U3D_Mediation loginSuc {\"uid\":\"" + server.getAccount("13700000001").uid + "\""));
    }

    @Test
    public void qqAndWeChatSignInReachLoginSucWithTheirOwnAccount() throws Exception {
        // The user is set before the start, so the QQ button later has someone signed in.
        QqLogin.getInstance().signInAs("alice");
        // an account login first: the sign-in after it must not report that account
        registerProposedAccount(start("ELTATOR_ISTENCENT", true));
        Thread.sleep(350); // no second tap within GameSdk.login's 300 ms fast-click guard (wall clock)
        GameMainActivity.loginGame();
        shadowOf(Looper.getMainLooper()).idle();
        // the saved account would log in again: the player switches to the login dialog
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest popup is the saved-account one. Its switch button opens the login dialog
        // instead of logging in again.
        view(popup.getContentView(), "eltator_btn_switch_account").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        view(dialogView("logindialog"), "eltator_img_qqlogin").performClick();
        // Waits for a count of 2, because the earlier account login already produced one loginSuc.
        until(() -> Host.count("U3D_Mediation loginSuc") == 2);
        SdkServerStub.Account qq = signedInAccount();
        // For the QQ login, the uid sent to the game is the account's uname, not its uid field,
        // followed by its token.
        assertTrue(Host.waitFor("U3D_Mediation loginSuc {\"uid\":\"" + qq.uname + "\",\"token\":\"" + qq.token + "\"}"));

        // the dialog closed; the next login asks again and WeChat signs in the same user under its own openid
        Thread.sleep(350); // no second tap within GameSdk.login's 300 ms fast-click guard (wall clock)
        GameMainActivity.loginGame();
        shadowOf(Looper.getMainLooper()).idle();
        view(dialogView("logindialog"), "eltator_img_wxlogin").performClick();
        until(() -> Host.count("U3D_Mediation loginSuc") == 3);
        SdkServerStub.Account wx = signedInAccount();
        // WeChat must yield a different account from QQ, because accounts are looked up by the
        // openid in each verify request.
        assertTrue(!wx.uname.equals(qq.uname));
        assertTrue(Host.waitFor("\"token\":\"" + wx.token + "\"}"));
    }

    /** The account the last login verify was for (the extension's openid). */
    private SdkServerStub.Account signedInAccount() throws Exception {
        SdkServerStub.Received verify = null;
        for (SdkServerStub.Received r : server.getReceived()) {
            // Later matches overwrite earlier ones, so the most recent getToken request is used.
            if (r.path.endsWith("/user/getToken/")) {
                verify = r;
            }
        }
        assertNotNull(verify);
        return server.getAccount(new JSONObject(verify.params.get("extension")).getString("openid"));
    }

    @Test
    public void channelRouteRegistersAndOffersPhoneBinding() throws Exception {
        View root = start("ELTATOR_LOGO", "1");
        // The channel dialog opens on another view, so the register link must be pressed first.
        view(root, "eltator_tv_registeraccount").performClick();
        registerProposedAccount(dialogView("logindialog"));
        // the credentials dialog's "go bind" opens the phone binding
        View shown = dialogView("twGiftBagDialog");
        view(shown, "eltator_bindphone_afterregsuc").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialogView("twBindingPhoneDialog"));
    }

    @Test
    public void channelRoutePhoneCodeLogin() throws Exception {
        View root = start("ELTATOR_LOGO", "1");
        view(root, "eltator_tv_phonelogin").performClick();
        View phone = dialogView("logindialog");
        askCode(server, phone, "13700000002");
        view(phone, "eltator_btn_login_phonenum").performClick();
        assertTrue(Host.waitFor("U3D_Mediation loginSuc"));
        // Exactly one loginSuc carries this account's uid, so a phone-code login must not be
        // reported twice.
        assertEquals(1, Host.count("U3D_Mediation loginSuc {\"uid\":\"" + server.getAccount("13700000002").uid + "\""));
    }
}
