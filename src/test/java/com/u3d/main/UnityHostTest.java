/*
 * Runs the Unity-facing entry points of GameMainActivity (initGame, loginGame) against the SDK
 * server stub and checks the U3D_Mediation lines that get printed. Each test gets a fresh stub
 * with channel id 1 in the app meta-data. tearDown closes the floating button, a window reached
 * through a singleton, and stops the stub. Tests either use Host.initGame and Host.login for a
 * ready session, or build the saved-account state by hand before calling loginGame. The looper is
 * paused, so timed steps such as the switch popup's countdown only run when a test advances the
 * looper clock.
 */
package com.u3d.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import app.support.AccountManager;
import app.support.PrefsUtils;
import app.support.ResUtil;
import sdk.entry.LoginController;
import sdk.main.GameSdk;
import server.SdkServerStub;
import start.Host;
import ui.floating.FloatingButtonWindow;

/**
 * The Unity host under Robolectric with the SDK's server stand-in: what the Unity
 * script calls (initGame, loginGame) and what U3D_Mediation receives, printed by the UnityPlayer
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UnityHostTest {

    private SdkServerStub server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // Set before any test starts the game, so init reads channel id 1.
        Host.meta().putInt("ELTATOR_CHANNELID", 1);
    }

    @After
    public void tearDown() {
        Host.closeFloatButton();
        server.stop();
    }

    @Test
    public void initGameReachesInitSuc() throws Exception {
        // Passes as long as Host.initGame returns without throwing; the test carries no assertion
        // of its own.
        Host.initGame();
    }

    @Test
    public void passwordLoginReachesLoginSuc() throws Exception {
        ActivityController<GameMainActivity> controller = Host.initGame();
        // what the account view sends once the player pressed "登录" (remember-password unticked)
        Host.login(server, controller.get(), "player1", "secret1");
        // the uid and the token the stand-in gave this login
        SdkServerStub.Account account = server.getAccount("player1");
        // The uid and token must match the ones the stub issued for player1.
        assertTrue(Host.waitFor("U3D_Mediation loginSuc {\"uid\":\"" + account.uid + "\",\"token\":\"" + account.token + "\"}"));

        // the float button hides in the background and shows again when the game is back in front
        View button = FloatingButtonWindow.getInstance().getContentView().findViewById(ResUtil.getResId("id", "img_floatwindows"));
        assertEquals(View.VISIBLE, button.getVisibility());
        // Visibility follows the activity: pause and stop hide the button as INVISIBLE, not GONE,
        // and restart and resume show it again.
        controller.pause().stop();
        assertEquals(View.INVISIBLE, button.getVisibility());
        controller.restart().resume();
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void rememberedPasswordStaysOffSharedStorage() throws Exception {
        ActivityController<GameMainActivity> controller = Host.initGame();
        Host.register(server, "player5", "secret5");
        // The fourth argument, true, asks to remember the password.
        LoginController.getInstance().requestLogin(controller.get(), "player5", "secret5", true, "1");
        assertTrue(Host.waitFor("U3D_Mediation loginSuc"));
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Both copies of logininfo.ini on external storage, in the shared eltator folder and in
        // the package-named folder, must hold the name but not the password.
        for (String file : new String[]{sd + "/eltator/logininfo/logininfo.ini", sd + "/" + controller.get().getPackageName() + "/logininfo/logininfo.ini"}) {
            String content = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            assertTrue(content, content.contains("player5") && !content.contains("secret5"));
        }
        // the login view still fills the remembered password
        assertEquals("secret5", AccountManager.loadAppDirAccounts().get(0).getPassword());
    }

    @Test
    public void wrongPasswordGivesNoLogin() throws Exception {
        ActivityController<GameMainActivity> controller = Host.initGame();
        Host.register(server, "player3", "secret3");
        LoginController.getInstance().requestLogin(controller.get(), "player3", "wrong", false, "1");
        // waitFor is expected to give up and return false, since the wrong password must produce
        // no loginSuc.
        assertTrue(!Host.waitFor("U3D_Mediation loginSuc"));
    }

    @Test
    public void savedAccountLogsInThroughSwitchPopup() throws Exception {
        ActivityController<GameMainActivity> controller = Host.initGame();
        Host.register(server, "player2", "secret2");
        GameMainActivity activity = controller.get();
        // Saved credentials, the auto-login flag and an AccountManager entry together make
        // loginGame offer the switch popup for player2 instead of the login dialog.
        ResUtil.putString(activity, "eltator_account", "player2");
        ResUtil.putString(activity, "eltator_password", "secret2");
        PrefsUtils.putPref(activity, "isautologin", true);
        AccountManager.saveAccount(activity, "player2", "secret2", true);

        GameMainActivity.loginGame();
        shadowOf(Looper.getMainLooper()).idle();
        // A single idle shows the popup but does not run its countdown; that only happens once
        // idleFor advances the paused looper's clock by four seconds.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());

        // the countdown ends and the saved account logs in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        SdkServerStub.Account account = server.getAccount("player2");
        assertTrue(Host.waitFor("U3D_Mediation loginSuc {\"uid\":\"" + account.uid + "\""));
    }

    @Test
    public void loginAskedBeforeInitEndsIsReplayed() throws Exception {
        Host.register(server, "player4", "secret4");
        // Built directly rather than through Host.initGame, so that loginGame can be called before
        // init has answered.
        ActivityController<GameMainActivity> controller = Robolectric.buildActivity(GameMainActivity.class).setup();
        GameMainActivity activity = controller.get();
        ResUtil.putString(activity, "eltator_account", "player4");
        ResUtil.putString(activity, "eltator_password", "secret4");
        PrefsUtils.putPref(activity, "isautologin", true);
        AccountManager.saveAccount(activity, "player4", "secret4", true);

        // the SDK singleton outlives a test: start it as a new process would, before any init
        Field platform = GameSdk.class.getDeclaredField("loginPlatform");
        platform.setAccessible(true);
        platform.set(GameSdk.getInstance(), "");

        GameMainActivity.initGame(0);
        // Called right after initGame(0) with no wait, so the SDK shows its wait toast and holds
        // the request. After initSuc, four seconds of looper time let the held login finish
        // through the popup countdown for player4.
        GameMainActivity.loginGame();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("正在初始化，请稍后"));
        assertTrue(Host.waitFor("U3D_Mediation initSuc initSuc"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        SdkServerStub.Account account = server.getAccount("player4");
        assertTrue(Host.waitFor("U3D_Mediation loginSuc {\"uid\":\"" + account.uid + "\""));
    }
}
