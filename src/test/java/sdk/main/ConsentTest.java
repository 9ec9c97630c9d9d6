/*
 * Tests the consent steps of the Unity host's init against a local SDK server: the temporary and
 * install agreements that stand between init and login, the agreement rows in the login dialog,
 * exiting on refusal, and the missing-permission dialog. Each test sets the server's answers,
 * calls startInit, then polls the main looper for dialogs by tag, clicks their views by resource
 * name and checks which actions reached the server. The DefaultDialog tests check that its shared
 * instance keeps no earlier caller's settings and is added only once.
 */
package sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.u3d.main.GameMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;

import app.dialog.DefaultDialog;
import app.support.PrefsUtils;
import app.support.ResUtil;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.twpermissions.Permissions;
import com.eltator.gamesdk.twpermissions.PermissionsObserver;
import server.SdkServerStub;
import start.Host;

/**
 * From the Unity start: the agreements init asks for gate login, refusing the
 * temporary agreement exits, and the missing-permission dialog asks again before init goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /**
     * The two storage permissions, in the order that the denied result arrays below follow.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    private SdkServerStub server;
    private GameMainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // the SDK's own log, so Host.waitFor sees where init stops
        ShadowLog.stream = System.out;
    }

    @After
    public void tearDown() {
        // Resets the log stream so later test classes do not print to stdout.
        ShadowLog.stream = null;
        server.stop();
    }

    /**
     * Builds and sets up the host activity first, because initGame needs it to show its dialogs.
     */
    private void startInit() {
        activity = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        GameMainActivity.initGame(0);
    }

    /** The dialog under tag once the main looper shows it (up to 3 s), else null. */
    private DialogFragment dialog(String tag) throws InterruptedException {
        // Makes up to 60 passes of idle followed by a 50 ms real sleep, since the dialog may wait
        // on a server answer that arrives off the main looper.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                return (DialogFragment) fragment;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Looks the view up by its resource name, clicks it, then idles so that whatever the click
     * posted runs before the caller checks.
     */
    private void click(DialogFragment dialog, String id) {
        dialog.getDialog().findViewById(ResUtil.getResId("id", id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether init went on to its "init" action. */
    private boolean initAsked() {
        // Scans every action the server received.
        for (SdkServerStub.Received request : server.getReceived()) {
            if ("init".equals(request.action)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The login dialog is added under "logindialog" when loginGame gets past the agreement gates.
     */
    private boolean loginOpens() {
        GameMainActivity.loginGame();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentByTag("logindialog") != null;
    }

    @Test
    public void loginStaysClosedUntilAgreementsAccepted() throws Exception {
        // With these server answers, init stops at the temporary agreement dialog, which the next
        // lines check.
        server.setInitBefore(1, 1);
        server.setInitAgreement(1, 0);
        startInit();
        assertTrue(Host.waitFor("PermissionDataManager first"));
        DialogFragment temporary = dialog("TwTemporaryAgreementDialog");
        assertTrue(temporary.getDialog().isShowing());
        // While the temporary agreement is pending, login stays closed and no init action has
        // reached the server.
        assertFalse(loginOpens());
        assertFalse(initAsked());

        // accepting the temporary agreement lets init go on; init then asks the install agreement
        click(temporary, "eltator_tv_dialog_right");
        // Init has now succeeded, yet login remains closed until the install agreement is
        // accepted.
        assertTrue(Host.waitFor("U3D_Mediation initSuc initSuc"));
        DialogFragment install = dialog("TwAgreementDialog");
        assertTrue(install.getDialog().isShowing());
        assertFalse(loginOpens());

        // Once the install agreement is accepted, loginGame finally opens.
        click(install, "eltator_agreement_tv_agree");
        assertTrue(loginOpens());
    }

    @Test
    public void treatyShowsAgreementRowsWhoseLinkOpensAgreementPage() throws Exception {
        // These answers skip the blocking agreements and make the login dialog show the agreement
        // row instead.
        server.setInitAgreement(0, 1);
        startInit();
        assertTrue(Host.waitFor("U3D_Mediation initSuc initSuc"));
        assertTrue(loginOpens());
        DialogFragment login = dialog("logindialog");
        assertEquals(View.VISIBLE, login.getDialog().findViewById(ResUtil.getResId("id", "ilAcceptAgreement")).getVisibility());
        click(login, "eltator_tv_accept_agreement");
        // The agreement link opens TwCommonWebActivity on the server's agreement page.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(TwCommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.getUrl() + "/app/xieyi.html", page.getStringExtra("url"));
        // logging in waits for the ticked agreement, on either login view
        click(login, "eltator_btn_login_account");
        assertEquals("请先阅读并同意用户及隐私协议", ShadowToast.getTextOfLatestToast());

        click(login, "eltator_tv_phonelogin");
        assertEquals(View.VISIBLE, login.getDialog().findViewById(ResUtil.getResId("id", "ilAcceptAgreement")).getVisibility());
        click(login, "eltator_btn_login_phonenum");
        assertEquals("请先阅读并同意用户及隐私协议", ShadowToast.getTextOfLatestToast());
        // Once the box is ticked, the phone login goes past the agreement check and stops at the
        // missing verification code.
        click(login, "eltator_cb_accept_agreement");
        click(login, "eltator_btn_login_phonenum");
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        // registering waits for the ticked agreement
        click(login, "eltator_tv_registeraccount");
        click(login, "eltator_account_login_reg");
        assertEquals("请先阅读并同意用户及隐私协议", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("removal")
    public void refusingTemporaryAgreementExits() throws Exception {
        // Brings init to the temporary agreement dialog, as in the first test.
        server.setInitBefore(1, 1);
        startInit();
        assertTrue(Host.waitFor("PermissionDataManager first"));
        DialogFragment temporary = dialog("TwTemporaryAgreementDialog");
        // System.exit would end the test JVM: stop it where the code calls it
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(temporary, "eltator_tv_dialog_lift");
            fail("refusing did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally, whether the exit was caught or not.
            System.setSecurityManager(null);
        }
        // Refusing leaves the agreement preference empty, so nothing is recorded as accepted.
        assertEquals("", PrefsUtils.getPref(activity, "agreement", ""));
    }

    @Test
    public void belowAndroid6EveryPermissionCountsAsGranted() throws Exception {
        // A plain Activity is enough, because Permissions only needs some activity to check
        // against.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        int sdk = Build.VERSION.SDK_INT;
        boolean[] granted = {false};
        // SDK_INT is set to 22 for the call and restored in finally, so other tests see the real
        // level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            // Below API 23 permissions are granted at install, so ensureEach is expected to call
            // onGranted without asking.
            new Permissions(plain).ensureEach(new PermissionsObserver() {
                @Override
                public void onGranted() {
                    granted[0] = true;
                }

                @Override
                public void onDenied() {
                }

                @Override
                public void onNext(com.eltator.gamesdk.twpermissions.Permission permission) {
                }

                @Override
                public void onComplete(String permissionsNotGranted) {
                }
            }, STORAGE);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(granted[0]);
    }

    @Test
    public void missingPermissionDialogAsksAgainThenInitFinishes() throws Exception {
        // With these answers init goes straight to the permission request, as the lines below
        // check.
        server.setInitBefore(0, 0);
        Application app = RuntimeEnvironment.getApplication();
        // Storage starts out denied, so init has to ask for it.
        shadowOf(app).denyPermissions(STORAGE);
        startInit();
        // the player refuses storage in the system's request
        assertTrue(Host.waitFor("requestPermissionsFromFragment"));
        // Robolectric records the system's permission request as an activity started for a result.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        // The request comes from a fragment tagged "eltator"; denying means feeding its result
        // directly, with request code 42 and both permissions refused.
        Fragment requester = activity.getFragmentManager().findFragmentByTag("eltator");
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        requester.onRequestPermissionsResult(42, STORAGE, denied);
        DialogFragment missing = dialog("onAuthResult");
        assertNotNull(missing);
        // While permission is missing, init has not sent its init action.
        assertFalse(initAsked());

        // while the system would explain again, the button asks again; the player refuses again
        for (String permission : STORAGE) {
            // With a rationale available, the dialog's button asks again through the system
            // request rather than opening settings.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        click(missing, "eltator_tv_dialog_lift");
        // The button dismisses the dialog before asking again.
        assertFalse(missing.isAdded());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        requester.onRequestPermissionsResult(42, STORAGE, denied);
        missing = dialog("onAuthResult");
        assertNotNull(missing);

        // "don't ask again": the button opens the app's settings, where the player grants
        for (String permission : STORAGE) {
            // With no rationale, the system will not ask again, so the button has to open the
            // app's settings page instead.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        click(missing, "eltator_tv_dialog_lift");
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(app).grantPermissions(STORAGE);
        // Returning from settings with RESULT_CANCELED still lets init finish, because the
        // permissions are now granted.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(Host.waitFor("U3D_Mediation initSuc initSuc"));
    }

    @Test
    public void defaultDialogShownAgainHasNoneOfTheEarlierCallersSettings() throws Exception {
        startInit();
        assertTrue(Host.waitFor("U3D_Mediation initSuc initSuc"));
        int[] clicks = {0};
        // The first caller sets a left listener and hides the right button on the shared instance.
        DefaultDialog.getInstance().setLeftListener(v -> clicks[0]++).setHideRight(true)
                .show(activity.getFragmentManager(), "first");
        dialog("first").dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // The second show takes the instance again and sets only the content, so the right button
        // must be visible and a left click must not reach the first listener.
        DefaultDialog.getInstance().setContent("second").show(activity.getFragmentManager(), "second");
        DialogFragment second = dialog("second");
        assertEquals(View.VISIBLE, second.getDialog().findViewById(ResUtil.getResId("id", "eltator_tv_dialog_right")).getVisibility());
        click(second, "eltator_tv_dialog_lift");
        assertEquals(0, clicks[0]);
        // Clicking left dismisses the second dialog.
        assertFalse(second.isAdded());
    }

    @Test
    public void defaultDialogShownTwiceAtOnceIsAddedOnce() throws Exception {
        startInit();
        assertTrue(Host.waitFor("U3D_Mediation initSuc initSuc"));
        DefaultDialog.getInstance().setContent("once").show(activity.getFragmentManager(), "once");
        // The second show comes before the looper runs the first, under the same tag, yet only one
        // dialog is added and shown.
        DefaultDialog.getInstance().show(activity.getFragmentManager(), "once");
        DialogFragment once = dialog("once");
        assertTrue(once.getDialog().isShowing());
        once.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
