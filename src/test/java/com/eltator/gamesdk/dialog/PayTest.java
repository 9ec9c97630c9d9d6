/*
 * Drives payments the way the Unity script does: each test calls GameMainActivity.payGame with an
 * order JSON, finds the TwPayNewDialog fragment, picks a route and confirms. It then checks what
 * the SDK server stub recorded, the local order table, and how many payResult lines reached
 * U3D_Mediation. setUp gives every test a fresh stub and a logged-in player, and tearDown clears
 * the static paid flags of both pay plugins. The looper is paused, so posted UI work only runs
 * when a test idles it, which is why clicks are followed by idle or runOn.
 */
package com.eltator.gamesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.heepay.plugin.api.HeepayPlugin;
import com.u3d.main.GameMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import app.support.ResUtil;
import com.eltator.twsdk.ZFTSdk;
import server.SdkServerStub;
import start.Host;

/**
 * Pay from the game: Unity payGame → the pay screen → a route → the pay stand-in's
 * answer → U3D_Mediation payResult, once per payment.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PayTest {

    /**
     * The %s takes the order id. The literal "\"price\":6," must stay exactly as written, because
     * fractionalPriceIsOrderedInFull swaps that text for 6.5. A price of 6 is what the dialog
     * shows as 金额：6.0元.
     */
    private static final String ORDER = "{\"orderID\":\"%s\",\"productName\":\"60钻石\",\"productDesc\":\"60钻石礼包\","
            + "\"price\":6,\"serverId\":\"s1\",\"serverName\":\"一区\",\"roleId\":\"r1\",\"roleName\":\"剑客\","
            + "\"roleLevel\":\"10\",\"vip\":\"1\",\"extension\":\"ext\"}";

    private SdkServerStub server;
    private GameMainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // Order matters: the activity must exist before initGame(0), and init must report initSuc
        // before the login, so every test starts from the logged-in player "payer".
        activity = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        GameMainActivity.initGame(0);
        assertTrue(Host.waitFor("U3D_Mediation initSuc"));
        Host.login(server, activity, "payer", "secret");
    }

    @After
    public void tearDown() {
        // setPaid is static on both plugins, so a flag set by one test would carry into the next
        // unless it is reset here.
        HeepayPlugin.setPaid(false);
        ZFTSdk.setPaid(false);
        server.stop();
    }

    /** The pay screen payGame opens, or null. */
    private TwPayNewDialog payGame(String orderId) {
        GameMainActivity.payGame(String.format(ORDER, orderId));
        // With the looper paused, payGame's posted work has not run yet; idling lets the fragment
        // be added so the lookup by tag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        return (TwPayNewDialog) activity.getFragmentManager().findFragmentByTag("TwPayNewDialog");
    }

    private View view(TwPayNewDialog dialog, String id) {
        return dialog.getDialog().findViewById(ResUtil.getResId("id", id));
    }

    private void installWeChat() {
        // Registers com.tencent.mm with Robolectric's package manager. The tests that call this
        // confirm without touching a radio button, so they pay through the route the dialog
        // selected by default.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** Waits for the result, then lets the looper run on to show that no second one follows. */
    private int resultsAfterWaiting(String result) throws InterruptedException {
        // Host.count counts every matching line seen so far in the test, so callers compare
        // against a running total rather than a per-call number.
        assertTrue("no " + result, Host.waitFor(result));
        runOn();
        return Host.count(result);
    }

    private static void runOn() throws InterruptedException {
        // Twenty rounds of idle plus a 50 ms sleep give about one second of wall clock. That is
        // long enough for answers from background threads to be posted and run on the paused
        // looper, so a late duplicate result would show in the count.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void payGameShowsOrderAndCancelReportsOncePerPayment() throws Exception {
        TwPayNewDialog dialog = payGame("G1");
        assertNotNull(dialog);
        assertEquals("金额：6.0元", ((TextView) view(dialog, "eltator_tv_price")).getText().toString());
        assertEquals("60钻石礼包", ((TextView) view(dialog, "eltator_tv_product_dec")).getText().toString());
        assertEquals(View.VISIBLE, view(dialog, "eltator_rb_wx_pay").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "eltator_rb_ali_pay").getVisibility());

        // Alipay: the order goes to the stand-in, the Alipay stand-in answers "user left unpaid"
        view(dialog, "eltator_rb_ali_pay").performClick();
        view(dialog, "eltator_btn_confirm_pay").performClick();
        assertEquals(1, resultsAfterWaiting("U3D_Mediation payResult 33"));
        boolean recorded = false;
        // Using |= keeps the flag set once any order matches, so later orders in the list cannot
        // clear it.
        for (SdkServerStub.Order order : server.getOrders()) {
            recorded |= "alipay_aop".equals(order.action) && "G1".equals(order.params.get("orderid"))
                    && "6".equals(order.params.get("paymoney")) && !order.paid;
        }
        assertTrue(recorded);
        // The unpaid answer leaves no row behind in the local order table.
        assertNull(OrderDbUtils.getDefault().queryFirstOrderInfo(activity));

        // the next payment reports again: the player closes the pay screen
        dialog = payGame("G2");
        view(dialog, "eltator_iv_close_dia").performClick();
        // Two in total: the one from G1 above plus the one from closing the G2 screen.
        assertEquals(2, resultsAfterWaiting("U3D_Mediation payResult 33"));
    }

    @Test
    public void fractionalPriceIsOrderedInFull() throws Exception {
        GameMainActivity.payGame(String.format(ORDER, "G8").replace("\"price\":6,", "\"price\":6.5,"));
        shadowOf(Looper.getMainLooper()).idle();
        TwPayNewDialog dialog = (TwPayNewDialog) activity.getFragmentManager().findFragmentByTag("TwPayNewDialog");
        view(dialog, "eltator_rb_ali_pay").performClick();
        view(dialog, "eltator_btn_confirm_pay").performClick();
        // Waits for the first order to reach the server before reading get(0); the stub is new for
        // this test, so index 0 is this order, and its paymoney must be "6.5", not a whole number.
        Host.until(() -> !server.getOrders().isEmpty());
        assertEquals("6.5", server.getOrders().get(0).params.get("paymoney"));
        // the unpaid answer closes the payment, leaving no order behind for the next test
        resultsAfterWaiting("U3D_Mediation payResult 33");
    }

    @Test
    public void payTypesComeFromRetPayType() throws Exception {
        server.setPayTypes(0, 1);
        // The stub's pay types only reach the client in an init answer. Init is therefore run
        // again, and the test waits until the answer with "wxpay":0 has been printed and processed
        // before it opens the pay screen.
        GameMainActivity.initGame(0);
        assertTrue(Host.waitFor("\"wxpay\":0"));
        runOn();
        TwPayNewDialog dialog = payGame("G3");
        assertEquals(View.GONE, view(dialog, "eltator_rb_wx_pay").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "eltator_rb_ali_pay").getVisibility());
        assertTrue(((RadioButton) view(dialog, "eltator_rb_ali_pay")).isChecked());
    }

    @Test
    public void failuresReportElevenOnce() throws Exception {
        // the order request is refused
        server.failAction("alipay_aop", "下单失败");
        TwPayNewDialog dialog = payGame("G4");
        view(dialog, "eltator_rb_ali_pay").performClick();
        view(dialog, "eltator_btn_confirm_pay").performClick();
        assertEquals(1, resultsAfterWaiting("U3D_Mediation payResult 11"));

        // ZFT answers unpaid: it reports fail and the pay screen reports it again; the game gets one
        installWeChat();
        server.setWxPlatform("3");
        dialog = payGame("G5");
        view(dialog, "eltator_btn_confirm_pay").performClick();
        // The running total is 2, not 3: the ZFT plugin and the pay screen both report the
        // failure, but the game receives it only once.
        assertEquals(2, resultsAfterWaiting("U3D_Mediation payResult 11"));
    }

    @Test
    public void testSetPaidReportsTenAndAsksBindPhone() throws Exception {
        installWeChat();
        server.setWxPlatform("0");
        // Makes the Heepay plugin answer paid, so this test expects one 10 and some request with
        // action bindPhoneSwitch.
        HeepayPlugin.setPaid(true);
        TwPayNewDialog dialog = payGame("G6");
        view(dialog, "eltator_btn_confirm_pay").performClick();
        assertEquals(1, resultsAfterWaiting("U3D_Mediation payResult 10"));
        boolean asked = false;
        for (SdkServerStub.Received r : server.getReceived()) {
            asked |= "bindPhoneSwitch".equals(r.action);
        }
        assertTrue(asked);
    }

    @Test
    public void webPayOrderWaitsInTheOrderTable() throws Exception {
        installWeChat();
        server.setWxPlatform("2");
        TwPayNewDialog dialog = payGame("G7");
        view(dialog, "eltator_btn_confirm_pay").performClick();
        // the stand-in's answer to the order carries the pay page
        assertTrue(Host.waitFor("/pay/h5.php"));
        runOn();
        ShadowActivity shadow = shadowOf((Activity) activity);
        // The pay page is opened as TwWebReActivity with a pay_url on the stub's own address. The
        // order waits in the local table as G7 until the page returns.
        Intent page = shadow.getNextStartedActivity();
        assertNotNull(page);
        assertEquals("com.eltator.gamesdk.activity.TwWebReActivity", page.getComponent().getClassName());
        assertTrue(page.getStringExtra("pay_url").startsWith(server.getUrl()));
        assertEquals("G7", OrderDbUtils.getDefault().queryFirstOrderInfo(activity).getOrderId());

        // back from the pay page without paying
        shadow.receiveResult(page, Activity.RESULT_CANCELED, null);
        assertEquals(1, resultsAfterWaiting("U3D_Mediation payResult 11"));
        assertNull(OrderDbUtils.getDefault().queryFirstOrderInfo(activity));
    }
}
