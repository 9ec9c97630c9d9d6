/*
 * Covers the Unity host after a password login: the account centre, logout, and the back key with
 * the exit dialog on and off. startAndLogin builds the host through Host.initGame and logs in
 * against the SDK server that setUp starts. tearDown closes the floating button and stops that
 * server. Each test then calls a GameMainActivity static entry and checks the fragments, session
 * and preferences that result, along with the lines Host.waitFor finds.
 */
package sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.u3d.main.GameMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.dialog.UserCenterDialog;
import app.support.AccountManager;
import app.support.PrefsUtils;
import app.support.ResUtil;
import sdk.core.SdkManager;
import sdk.game.entry.dialog.LoginDialog;
import sdk.game.entry.popup.SwitchPopup;
import server.SdkServerStub;
import start.Host;
import ui.floating.FloatingButtonWindow;

/**
 * From the Unity start after a password login: accountCenter opens the user centre,
 * logoutGame ends the session (logoutSuc, and the next loginGame asks again), and the back key
 * reaches exitResult true with and without the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLogoutExitTest {

    private SdkServerStub server;
    private GameMainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        // FloatingButtonWindow is reached through getInstance, so it is closed here to stop its
        // state carrying over into the next test.
        Host.closeFloatButton();
        server.stop();
    }

    private void startAndLogin(String uname, String pwd) throws Exception {
        // Host.initGame returns the controller of an activity whose init has been started, and
        // login then runs on that activity.
        activity = Host.initGame().get();
        Host.login(server, activity, uname, pwd);
    }

    @Test
    public void accountCenterOpensUserCentre() throws Exception {
        startAndLogin("centre1", "secret1");
        GameMainActivity.accountCenter();
        shadowOf(Looper.getMainLooper()).idle();
        // The user centre is a DialogFragment added under this tag.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("twUserCenterDialog");
        assertTrue(dialog instanceof UserCenterDialog);
        assertTrue(dialog.getDialog().isShowing());
        TextView account = (TextView) dialog.getDialog().findViewById(ResUtil.getResId("id", "eltator_tv_user_account"));
        // The account field shows the name used to log in.
        assertEquals("centre1", account.getText().toString());
    }

    @Test
    public void logoutEndsSessionAndNextLoginAsks() throws Exception {
        startAndLogin("leaver1", "secret1");
        // the player had ticked auto-login: without a logout the next login would go through the switch popup
        PrefsUtils.putPref(activity, "isautologin", true);
        ResUtil.putString(activity, "eltator_account", "leaver1");
        ResUtil.putString(activity, "eltator_password", "secret1");
        // The account is saved with its flag set to true, alongside the preferences above.
        AccountManager.saveAccount(activity, "leaver1", "secret1", true);

        GameMainActivity.logoutGame();
        // Logout must report logoutSuc, hide the floating button, clear auto-login and drop the
        // session.
        assertTrue(Host.waitFor("U3D_Mediation logoutSuc logout"));
        assertFalse(FloatingButtonWindow.getInstance().isShowing());
        assertFalse((Boolean) PrefsUtils.getPref(activity, "isautologin", true));
        assertNull(SdkManager.getInstance().getSession());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // past the fast-click guard
        GameMainActivity.loginGame();
        shadowOf(Looper.getMainLooper()).idle();
        // With the session gone, loginGame opens the full login dialog.
        assertTrue(activity.getFragmentManager().findFragmentByTag("logindialog") instanceof LoginDialog);
        // The switch popup is what an auto-login account would get, so it must not appear here.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SwitchPopup);
    }

    @Test
    public void backKeyWithExitDialogAsksThenExits() throws Exception {
        startAndLogin("exit1", "secret1");
        // Set after login, because the flag is read when the back key is handled.
        Host.meta().putBoolean("ELTATOR_SHOW_EXIT_DIALOG", true);
        // Both down and up are dispatched, as a real key press sends them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment exit = (DialogFragment) activity.getFragmentManager().findFragmentByTag("退出确认");
        assertNotNull(exit);
        // Nothing may reach the game before the player confirms in the dialog.
        assertFalse(Host.waitFor("U3D_Mediation exitResult"));
        ((AlertDialog) exit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the exit dialog sends exitResult true.
        assertTrue(Host.waitFor("U3D_Mediation exitResult true"));
    }

    @Test
    public void backKeyWithoutExitDialogExitsAtOnce() throws Exception {
        startAndLogin("exit2", "secret2");
        Host.meta().putBoolean("ELTATOR_SHOW_EXIT_DIALOG", false);
        // With the exit dialog turned off, onBackPressed sends exitResult true at once.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Host.waitFor("U3D_Mediation exitResult true"));
        // No exit confirmation fragment may have been added.
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("退出确认"));
    }

    @Test
    public void backPressAsksBeforeTheGameLeaves() throws Exception {
        startAndLogin("exit3", "secret3");
        Host.meta().putBoolean("ELTATOR_SHOW_EXIT_DIALOG", true);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment exit = (DialogFragment) activity.getFragmentManager().findFragmentByTag("退出确认");
        // The dialog is showing and the activity has not started finishing.
        assertTrue(exit.getDialog().isShowing());
        assertFalse(activity.isFinishing());
        ((AlertDialog) exit.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button closes the dialog without sending any exit result, and the activity
        // stays open.
        assertFalse(Host.waitFor("U3D_Mediation exitResult"));
        assertFalse(activity.isFinishing());
    }
}
