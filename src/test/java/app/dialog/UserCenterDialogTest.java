/*
 * Exercises the user centre's screens with a player who logged in by password before each test.
 * setUp starts a new server stub, puts the game id, app key and channel 1 in the meta-data,
 * registers an account and logs in; the login must report success. Each test opens the centre as a
 * new dialog, clicks through by view id and fragment tag, and checks both the screen and what the
 * stub recorded. The main looper is paused, so posted UI work runs only when a test idles the
 * looper or waits with until, and those calls decide when dialogs appear.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Host.until;
import static start.Host.view;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import app.support.ResUtil;
import com.journeyapps.barcodescanner.custom.TWZxingHelper;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.widget.LiveChatView;
import com.u3d.main.GameMainActivity;
import sdk.entry.LoginController;
import sdk.game.entry.net.config.AppConfig;
import server.SdkServerStub;
import start.Host;

/**
 * The user centre's screens, opened from UserCenterDialog as the float button opens it
 * after a password login, clicked like a player, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UserCenterDialogTest {

    /**
     * Account registered in setUp and used by every test.
     */
    private static final String UNAME = "centre1";
    private static final String PWD = "secret1";

    private SdkServerStub server;
    private ActivityController<GameMainActivity> controller;
    private GameMainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // Set before initGame, so the game starts with these values.
        Host.meta().putInt("ELTATOR_GAME_ID", 1001);
        Host.meta().putString("ELTATOR_APP_KEY", "appkey1001");
        Host.meta().putInt("ELTATOR_CHANNELID", 1);
        controller = Host.initGame();
        activity = controller.get();
        Host.register(server, UNAME, PWD);
        LoginController.getInstance().requestLogin(activity, UNAME, PWD, false, "1");
        // setUp fails at once if the login never reports success, so no test runs without a
        // session.
        assertTrue("no loginSuc", Host.waitFor("U3D_Mediation loginSuc {\"uid\":\"" + server.getAccount(UNAME).uid + "\""));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        View account = openFromCentre("eltator_tv_account", "twUserCenterDialog");
        View change = click(account, "eltator_change_psd", "twUserCenterDialog");

        type(change, "eltator_old_psd", PWD);
        type(change, "eltator_new_psd", "newpass1");
        type(change, "eltator_again_new_psd", "newpass2");
        view(change, "eltator_btn_login_account").performClick();
        // No until here: the mismatch is caught on the form itself, and its toast is already shown
        // right after the click.
        assertTrue(ShadowToast.showedToast("您两次输入的密码不一致!"));

        type(change, "eltator_again_new_psd", "newpass1");
        // Advances the paused clock by 400 ms between the two submit clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        view(change, "eltator_btn_login_account").performClick();
        // The password stored by the stub shows that the change was sent and accepted.
        until(() -> "newpass1".equals(server.getAccount(UNAME).pwd));
        until(() -> ShadowToast.showedToast("密码修改成功"));

        // the old password is refused, the new one logs in
        String token = server.getAccount(UNAME).token;
        // A login with the old password must leave the token as it was; the token was saved just
        // before for that comparison.
        LoginController.getInstance().requestLogin(activity, UNAME, PWD, false, "1");
        // Waits for the second login sent with the old password: one from setUp and one just now.
        until(() -> countLogins(PWD) == 2);
        assertEquals(token, server.getAccount(UNAME).token);
        LoginController.getInstance().requestLogin(activity, UNAME, "newpass1", false, "1");
        // Only an accepted login changes the token, so a new value shows that the new password
        // worked.
        until(() -> !token.equals(server.getAccount(UNAME).token));
        // The success line must carry the uid and the new token.
        assertTrue(Host.waitFor("U3D_Mediation loginSuc {\"uid\":\"" + server.getAccount(UNAME).uid
                + "\",\"token\":\"" + server.getAccount(UNAME).token + "\"}"));
    }

    @Test
    public void phoneBindsWithTheCodeSentToIt() throws Exception {
        View account = openFromCentre("eltator_tv_account", "twUserCenterDialog");
        View bind = click(account, "eltator_tv_binding_phone", "twBindingPhoneDialog");

        type(bind, "eltator_account_phone", "13800000001");
        view(bind, "eltator_btn_get_code").performClick();
        // Waits until the stub has made a code for this number.
        until(() -> server.getCode("13800000001") != null);
        String code = server.getCode("13800000001");

        // A code chosen to differ from the real one, as in the other code tests.
        type(bind, "eltator_et_input_code", "000000".equals(code) ? "111111" : "000000");
        view(bind, "eltator_btn_bind_phone").performClick();
        until(() -> ShadowToast.showedToast("验证码错误"));
        // A wrong code must leave the account without a phone.
        assertEquals(null, server.getAccount(UNAME).phone);

        type(bind, "eltator_et_input_code", code);
        view(bind, "eltator_btn_bind_phone").performClick();
        until(() -> "13800000001".equals(server.getAccount(UNAME).phone));
        until(() -> ShadowToast.showedToast("绑定成功"));
    }

    @Test
    public void loginPromptsToBindPhoneInTheServersMode() throws Exception {
        // Bind mode 1 in the login reply makes the client prompt for a phone after login.
        server.setLoginBindMode(1);
        server.setBindPhoneModes(2, 0, 0);
        LoginController.getInstance().requestLogin(activity, UNAME, PWD, false, "1");
        until(() -> activity.getFragmentManager().findFragmentByTag("bindPhoneSwitchDialogFragment") != null);
        View prompt = shown("bindPhoneSwitchDialogFragment");
        // mode 2: the prompt cannot be closed, only answered
        assertEquals(View.GONE, view(prompt, "eltator_iv_close_dia").getVisibility());
        // Answering the prompt opens the bind screen, whose get-code button is then looked up.
        View bind = click(prompt, "eltator_tv_dialog_bind_phone", "twBindingPhoneDialog");
        view(bind, "eltator_btn_get_code");
    }

    @Test
    public void giftCodeIsCopiedAndKeptOverARecreate() throws Exception {
        // One gift code for the player, so the list should have exactly one row.
        server.addGiftCode(UNAME, "新手礼包", "2030-01-01", "金币x100", "GIFT-7788");
        View gifts = openFromCentre("eltator_tv_gift_bag", "twGiftBagDialog");
        // Opens the tab that holds the list of codes.
        view(gifts, "eltator_rb_select_case_number").performClick();
        ListView list = (ListView) view(gifts, "eltator_lv_number_case");
        until(() -> list.getAdapter().getCount() == 1);

        // the list is a tab of the gift bag, the code dialog opens in the gift bag's fragments;
        // recreated with the activity, it still shows its code
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating rebuilds the activity; the code dialog must come back as a child fragment of
        // the gift bag with its code still filled in.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        View codeView = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("twGiftBagDialog"))
                .getChildFragmentManager().findFragmentByTag("twGetGiftCodeDialog").getView();
        assertEquals("GIFT-7788", ((TextView) view(codeView, "eltator_tv_giftcode")).getText().toString());
        view(codeView, "eltator_getgiftcode_copy").performClick();
        // The copy button must put the code on the system clipboard.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-7788", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void payRecordsListThePaidOrdersOfThePickedMonth() throws Exception {
        // Three orders: 30 and 98 are then marked paid and 6 stays unpaid, so the list must show
        // two rows.
        String paid30 = payOrder("P30", 30);
        String unpaid6 = payOrder("P6", 6);
        String paid98 = payOrder("P98", 98);
        server.markPaid(paid30);
        server.markPaid(paid98);
        View records = openFromCentre("eltator_btn_pay_record", "twNoticeDialog");
        ListView list = (ListView) view(records, "eltator_lv_pay_record");
        until(() -> list.getAdapter().getCount() == 2);
        Set<String> amounts = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            // Rows are built through the adapter and collected in a set, so their order does not
            // matter.
            amounts.add(((TextView) view(list.getAdapter().getView(i, null, list), "eltator_tv_pay_record_money")).getText().toString());
        }
        // Amounts are shown with two decimals, so 30 appears as 30.00.
        assertEquals(new HashSet<>(Arrays.asList("30.00", "98.00")), amounts);
        assertTrue(server.getOrder(unpaid6) != null && !server.getOrder(unpaid6).paid);

        // another month than this one (the picker's default) has none
        int otherMonth = (Calendar.getInstance().get(Calendar.MONTH) + 1) % 12;
        View select = click(records, "eltator_img_select", "TwSelectPayRecordDialog");
        // Lets the picker dialog settle before its month row is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view(select, "eltator_rl_select_moon").performClick();
        // The month list lives in a popup window, found as the latest popup the application
        // showed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView months = (ListView) popup.getContentView().findViewById(ResUtil.getResId("id", "eltator_ls_select_payrecord_data"));
        // List positions match 0-based month indexes, so row otherMonth is that month.
        months.performItemClick(null, otherMonth, otherMonth);
        shadowOf(Looper.getMainLooper()).idle();
        view(select, "eltator_btn_getselect_payrecord_date").performClick();
        // No order falls in the other month, so the list becomes empty.
        until(() -> list.getAdapter().getCount() == 0);
        // The header shows the picked year and month as year-MM.
        assertEquals(String.format("%d-%02d", Calendar.getInstance().get(Calendar.YEAR), otherMonth + 1),
                ((TextView) view(records, "eltator_pay_record_date")).getText().toString());
    }

    /** Pays an order by Alipay on the pay screen (the Alipay stand-in leaves it unpaid); the stand-in's order id. */
    private String payOrder(String gameOrder, int price) throws Exception {
        // Opens the pay screen with the game's order JSON; only orderID and price change between
        // calls.
        GameMainActivity.payGame("{\"orderID\":\"" + gameOrder + "\",\"productName\":\"元宝\",\"productDesc\":\"元宝\","
                + "\"price\":" + price + ",\"serverId\":\"s1\",\"serverName\":\"一区\",\"roleId\":\"r1\",\"roleName\":\"剑客\","
                + "\"roleLevel\":\"10\",\"vip\":\"1\",\"extension\":\"ext\"}");
        View pay = shown("TwPayNewDialog");
        view(pay, "eltator_rb_ali_pay").performClick();
        view(pay, "eltator_btn_confirm_pay").performClick();
        // A one-element array lets the lambda below store the id it finds, because a captured
        // local must be effectively final.
        String[] orderid = new String[1];
        until(() -> {
            // Scans every order the stub received for the one whose orderid param is the game's
            // order id; the stub gives that order its own id.
            for (SdkServerStub.Order order : server.getOrders()) {
                if (gameOrder.equals(order.params.get("orderid"))) {
                    orderid[0] = order.orderid;
                }
            }
            // Done once the order exists and the pay dialog has closed, so the next payOrder does
            // not find the old pay dialog.
            return orderid[0] != null && activity.getFragmentManager().findFragmentByTag("TwPayNewDialog") == null;
        });
        return orderid[0];
    }

    @Test
    public void customerServiceShowsTheAnsweredContactsAndLiveChatLoadsItsPage() throws Exception {
        // Sets what the stub answers to getGameCss; the contact screen must show the first two
        // values.
        server.setGameCss("400-123-4567", "12345678", "grpK", "tw_gzh", 1);
        View centre = openCentre();
        TextView name = (TextView) view(centre, "eltator_tv_user_account");
        assertEquals(UNAME, name.getText().toString());
        assertTrue("the account name has no room", name.getWidth() > 0);
        // the centre has the answer once it marks the new message
        until(() -> view(centre, "tvNewMesg").getVisibility() == View.VISIBLE);
        view(centre, "eltator_tv_official_website").performClick();
        // The website item starts an activity whose url extra is the stub's website page.
        assertEquals(server.getUrl() + "/app/website.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        View contact = click(centre, "eltator_tv_customer_service", "twContactCustomerServicesDialog");
        assertEquals("400-123-4567", ((TextView) view(contact, "eltator_tv_call_phone")).getText().toString());
        assertEquals("12345678", ((TextView) view(contact, "eltator_tv_add_qq")).getText().toString());

        View chat = click(contact, "eltator_tvcontact_online", "liveChatDialog");
        // The chat page loads in a WebView added as the first child of that container.
        WebView chatView = (WebView) ((ViewGroup) view(chat, "llAddWebView")).getChildAt(0);
        assertEquals(server.getUrl() + "/app/chat.html", shadowOf(chatView).getLastLoadedUrl());
    }

    @Test
    public void scannedQrTokenLogsInAsThePlayerAndAnUnknownOneIsRefused() throws Exception {
        View centre = openCentre();
        // The scanner helper returns this text as the scanned code; the stub never issued it.
        TWZxingHelper.setCameraText("qr-not-issued");
        View confirm = click(centre, "eltator_btn_scan_qr", "TwQrLoginDialog");
        view(confirm, "eltator_btn_qr_login").performClick();
        // An unknown token is refused with a toast.
        until(() -> ShadowToast.showedToast("二维码无效或已使用"));

        String token = server.issueQrToken();
        TWZxingHelper.setCameraText(token);
        confirm = click(centre, "eltator_btn_scan_qr", "TwQrLoginDialog");
        view(confirm, "eltator_btn_qr_login").performClick();
        // The stub records which account confirmed the token, and the user centre closes
        // afterwards.
        until(() -> UNAME.equals(server.getQrLogin(token)));
        until(() -> activity.getFragmentManager().findFragmentByTag("twUserCenterDialog") == null);
    }

    @Test
    public void closedQrConfirmSendsNoMorePolls() throws Exception {
        String token = server.issueQrToken();
        TWZxingHelper.setCameraText(token);
        View confirm = click(openCentre(), "eltator_btn_scan_qr", "TwQrLoginDialog");
        view(confirm, "eltator_btn_qr_login").performClick();
        // the player leaves the confirm screen while the other screen waits
        view(confirm, "eltator_iv_close_dia").performClick();
        // About five seconds of real time, idling the looper every 50 ms so that any reply or
        // repeated poll would be handled; after that the token must still have no login.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(server.getQrLogin(token));
    }

    @Test
    public void liveChatFollowsALinkWhoseAddressHoldsTel() throws Exception {
        WebView chatView = new LiveChatView(activity);
        String hotel = server.getUrl() + "/app/hotel.html";
        // The address holds the letters tel inside hotel; the client must still load it in the
        // view as a page.
        shadowOf(chatView).getWebViewClient().shouldOverrideUrlLoading(chatView, hotel);
        assertEquals(hotel, shadowOf(chatView).getLastLoadedUrl());
    }

    @Test
    public void openedNoticeIsReportedRead() throws Exception {
        // Two notices, both unread, so the centre's red dot should show.
        server.addNotice("n1", "开服公告", "2026-12-01", server.getUrl() + "/notice/n1.html");
        server.addNotice("n2", "维护公告", "2026-12-02", server.getUrl() + "/notice/n2.html");
        View centre = openCentre();
        View redDot = view(centre, "eltator_iv_red_dot");
        until(() -> redDot.getVisibility() == View.VISIBLE);

        View notices = click(centre, "eltator_tv_announcement", "twNoticeDialog");
        DialogFragment noticeDialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("twNoticeDialog");
        // the new-notice page shows the first notice; a link in it opens behind the login prefix, encoded whole
        WebView newPage = (WebView) noticeDialog.getChildFragmentManager().findFragmentByTag("newMessageFragment")
                .getView().findViewById(ResUtil.getResId("id", "eltator_wv_notice"));
        until(() -> (server.getUrl() + "/notice/n1.html").equals(shadowOf(newPage).getLastLoadedUrl()));
        // A link followed inside the notice page starts a new activity instead of loading in
        // place.
        shadowOf(newPage).getWebViewClient().shouldOverrideUrlLoading(newPage, "https://act.example/a?x=1&y=2");
        String link = shadowOf(activity).getNextStartedActivity().getStringExtra("url");
        // The whole link, query included, is URL-encoded as the url parameter: the characters : /
        // ? = & become %3A %2F %3F %3D %26.
        assertTrue(link, link.startsWith("https://") && link.endsWith("&url=https%3A%2F%2Fact.example%2Fa%3Fx%3D1%26y%3D2"));

        view(notices, "eltator_rb_select_history").performClick();
        Fragment listFragment = noticeDialog.getChildFragmentManager().findFragmentByTag("noticeListFragment");
        ListView list = (ListView) listFragment.getView().findViewById(ResUtil.getResId("id", "listView"));
        // Both notices appear on the history tab.
        until(() -> list.getAdapter().getCount() == 2);

        for (int i = 0; i < 2; i++) {
            list.performItemClick(null, i, i);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(TwCommonWebActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(server.getUrl() + "/notice/n" + (i + 1) + ".html", page.getStringExtra("url"));
            String id = "n" + (i + 1);
            // Opening a notice must mark it read on the server for this player.
            until(() -> server.isNoticeRead(UNAME, id));
        }
        // every notice read: the user centre's red dot goes
        until(() -> redDot.getVisibility() == View.GONE);
    }

    @Test
    public void noticeTabsSwitchAfterTheActivityIsRecreated() throws Exception {
        click(openCentre(), "eltator_tv_announcement", "twNoticeDialog");
        // as after the process was killed in the background: the sign-in is gone with it
        AppConfig.loginResponse = null;
        // The tab switch must still work with no logged-in user in AppConfig.
        activity = controller.recreate().get();
        View notices = shown("twNoticeDialog");
        view(notices, "eltator_rb_select_history").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment listFragment = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("twNoticeDialog"))
                .getChildFragmentManager().findFragmentByTag("noticeListFragment");
        // The history tab's list fragment must be the visible one after the click.
        assertTrue(listFragment.isVisible());
    }

    @Test
    public void accountPageOpensAgreementsAndLogsOut() throws Exception {
        View account = openFromCentre("eltator_tv_account", "twUserCenterDialog");
        // Pairs of view id and the page path that each agreement link must open.
        String[][] links = {{"eltator_tv_agreement_privacy", "/app/yinsi.html"}, {"eltator_tv_agreement_service", "/app/xieyi.html"}};
        for (String[] link : links) {
            view(account, link[0]).performClick();
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(TwCommonWebActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(server.getUrl() + link[1], page.getStringExtra("url"));
        }

        view(account, "eltator_tv_unsubscribe").performClick();
        // Logging out is reported to the game as logoutSuc.
        assertTrue(Host.waitFor("U3D_Mediation logoutSuc"));
        // the account page and the user centre close with the session
        until(() -> activity.getFragmentManager().findFragmentByTag("twUserCenterDialog") == null);
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the user centre as the float button does. */
    private View openCentre() {
        // A new dialog with an empty argument Bundle, shown under the tag the tests look up.
        UserCenterDialog centre = new UserCenterDialog();
        centre.setArguments(new Bundle());
        centre.show(activity.getFragmentManager(), "twUserCenterDialog");
        return shown("twUserCenterDialog");
    }

    private View openFromCentre(String item, String tag) {
        return click(openCentre(), item, tag);
    }

    /**
     * Clicks a view by id and returns the view of the dialog that should now be shown under tag.
     */
    private View click(View root, String id, String tag) {
        view(root, id).performClick();
        return shown(tag);
    }

    /** The view of the newest dialog added with this tag. */
    private View shown(String tag) {
        return Host.shown(activity, tag);
    }

    private static void type(View root, String id, String text) {
        ((EditText) view(root, id)).setText(text);
    }

    /**
     * Counts the login requests the stub received with this exact password.
     */
    private int countLogins(String pwd) {
        int n = 0;
        for (SdkServerStub.Received r : server.getReceived()) {
            if ("login".equals(r.action) && pwd.equals(r.params.get("pwd"))) {
                n++;
            }
        }
        return n;
    }
}
