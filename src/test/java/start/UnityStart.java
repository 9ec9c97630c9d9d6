package start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.u3d.main.GameMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.support.ResUtil;
import server.SdkServerStub;

/**
 * The Unity-hosted program's start (README): GameMainActivity comes up under Robolectric and the
 * engine's part is played: the game script calls initGame and loginGame; the player registers an
 * account in the login dialog; the script sends role data, asks for a payment (the player closes
 * the pay screen), opens the account centre and logs out; then the player presses back and
 * confirms the exit. What Unity receives is printed by the UnityPlayer stand-in as
 * "U3D_Mediation method arg".
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {

    private GameMainActivity activity;

    @Test
    public void start() throws Exception {
        // Must run before the activity is built: it writes the server URL into the meta-data the
        // SDK reads and clears the captured console, so later waits see only this run's output.
        SdkServerStub server = Host.startServer();
        try {
            activity = Robolectric.buildActivity(GameMainActivity.class).setup().get();
            step("initGame(0)");
            GameMainActivity.initGame(0);
            // waitFor gives up after 200 rounds of 50 ms, about 10 s, and then this assertion
            // fails.
            assertTrue(Host.waitFor("U3D_Mediation initSuc initSuc"));

            step("loginGame(); the player registers an account in the login dialog");
            GameMainActivity.loginGame();
            idle();
            click(dialog("logindialog"), "eltator_tv_registeraccount");
            assertTrue(Host.waitFor("do=fastreg"));
            EditText account = (EditText) view(dialog("logindialog"), "eltator_account_login_account");
            // The fast-register answer fills the account field later; this polls up to 100 × 50 ms
            // (5 s) until it has text, and if it stays empty the register click below still goes
            // ahead.
            for (int i = 0; i < 100 && account.length() == 0; i++) {
                idle();
                Thread.sleep(50);
            }
            click(dialog("logindialog"), "eltator_account_login_reg");
            assertTrue(Host.waitFor("U3D_Mediation loginSuc"));

            step("submitExtendData(role data of two roles)");
            GameMainActivity.submitExtendData("{\"dataType\":3,\"serverID\":\"s1\",\"serverName\":\"一区\","
                    + "\"roleID\":\"r1\",\"roleName\":\"剑客\",\"roleLevel\":\"10\",\"rct\":\"1700000000\"}");
            GameMainActivity.submitExtendData("{\"dataType\":4,\"serverID\":\"s2\",\"serverName\":\"二区\","
                    + "\"roleID\":\"r2\",\"roleName\":\"法师\",\"roleLevel\":\"88\",\"rct\":\"1700000500\"}");

            step("payGame(order); the player closes the pay screen");
            GameMainActivity.payGame("{\"orderID\":\"G1\",\"productName\":\"60钻石\",\"productDesc\":\"60钻石礼包\","
                    + "\"price\":6,\"serverId\":\"s1\",\"serverName\":\"一区\",\"roleId\":\"r1\",\"roleName\":\"剑客\","
                    + "\"roleLevel\":\"10\",\"vip\":\"1\",\"extension\":\"ext\"}");
            // Lets the pay dialog fragment be committed; dialog() has no null check and would
            // throw NullPointerException if the tag were not yet there.
            idle();
            click(dialog("TwPayNewDialog"), "eltator_iv_close_dia");
            assertTrue(Host.waitFor("U3D_Mediation payResult"));

            step("accountCenter()");
            GameMainActivity.accountCenter();
            idle();
            // Only prints whether the centre is present; the next line casts and dismisses it, so
            // it is closed before logout.
            step("the user centre shows: " + (activity.getFragmentManager().findFragmentByTag("twUserCenterDialog") != null));
            ((DialogFragment) activity.getFragmentManager().findFragmentByTag("twUserCenterDialog")).dismiss();

            step("logoutGame()");
            GameMainActivity.logoutGame();
            assertTrue(Host.waitFor("U3D_Mediation logoutSuc"));

            step("the player presses back and confirms the exit");
            // Both DOWN and UP are dispatched, as a real key press delivers them; the exit
            // confirmation then appears as a fragment tagged "退出确认".
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            idle();
            DialogFragment exit = (DialogFragment) activity.getFragmentManager().findFragmentByTag("退出确认");
            ((AlertDialog) exit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(Host.waitFor("U3D_Mediation exitResult"));
        } finally {
            server.stop();
        }
    }

    private static void step(String what) {
        System.out.println("[Unity script] " + what);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View dialog(String tag) {
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /**
     * Unlike Host.view this asserts nothing: a missing id gives null and click() then throws
     * NullPointerException.
     */
    private static View view(View root, String id) {
        return root.findViewById(ResUtil.getResId("id", id));
    }

    /**
     * Runs the looper after the click so fragment transactions and posted work it starts are done
     * before the next lookup.
     */
    private static void click(View root, String id) {
        view(root, id).performClick();
        idle();
    }
}
