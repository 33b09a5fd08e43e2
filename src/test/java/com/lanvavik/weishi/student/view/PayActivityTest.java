/*
 * Robolectric tests of recharging through a pay SDK: a signed-in student picks the SDK on
 * PayActivity and taps recharge, and the SDK's own PayActivity is then built from the intent that
 * was started and run until its pay hub shows. The helpers chain into one another: sdkPayHub
 * clears the SDK's stored keys and order data and points HttpRequester at the billing server, then
 * calls rechargeWithSdk, which logs in, builds the recharge screen and calls payWithSdk, and
 * finally hub waits for the hub. The recharge field shares the recharge screen with the tests,
 * which check its toast, finishing state and result code once the SDK screen ends.
 */
package com.lanvavik.weishi.student.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fentenix.pay.mobile.iapppaysecservice.http.HttpRequester;
import com.fentenix.pay.mobile.iapppaysecservice.utils.SecureConfig;
import com.fentenix.payment.request.PayRequestManager;

import com.lanvavik.weishi.TestServer;
import com.lanvavik.weishi.student.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Recharge through the pay SDK, with the app's backend and the SDK's billing server as stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    /**
     * One object serves both the app's backend and, as server.pay, the SDK's billing server.
     */
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    /** Runs the main looper until done, moving its clock on 1 s a round. */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Wraps TestServer.idleUntil with a fixed step of 1000 ms.
        TestServer.idleUntil(1000, done);
    }

    /**
     * Set by rechargeWithSdk; payWithSdk reads it, so payWithSdk may run only after
     * rechargeWithSdk has set it.
     */
    private PayActivity recharge;

    /** A signed-in student recharges 10 yuan through the SDK: the SDK's pay screen, once started. */
    private Activity rechargeWithSdk() throws Exception {
        TestServer.loggedIn(1000, "13800000009");

        // The recharge screen is created only after login, so it starts with a signed-in user.
        recharge = Robolectric.buildActivity(PayActivity.class).setup().get();
        ((RadioButton) recharge.findViewById(R.id.activity_pay_payment_fentenix)).setChecked(true);
        // The SDK option must already be checked when recharge is tapped, because the tap reads
        // the choice.
        return payWithSdk();
    }

    /** Taps recharge on the recharge screen: the SDK's pay screen, once started. */
    private Activity payWithSdk() throws Exception {
        final PayActivity activity = recharge;
        activity.findViewById(R.id.activity_pay_recharge_button).performClick();
        // peek does not consume the intent, so getNextStartedActivity below returns the same one.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.fentenix.ui.PayActivity.class.getName(), started.getComponent().getClassName());
        // The SDK screen is built from the intent that was started, so it receives the order
        // extras the recharge screen put in it.
        return Robolectric.buildActivity(com.fentenix.ui.PayActivity.class, started).setup().get();
    }

    /** As a freshly installed SDK, with the billing stand-in as its server: the pay hub it shows. */
    private Activity sdkPayHub() throws Exception {
        // Empty keys, order info and pre-get data leave the SDK with nothing stored from an
        // earlier payment.
        SecureConfig.getInstance().setKeys("", "");
        PayRequestManager.getInstance().setOrderInfo("");
        PayRequestManager.getInstance().setPreGetData("");
        // HttpRequester.serverUrl is a static field, so the SDK's requests go to the billing
        // server's address from here on.
        HttpRequester.serverUrl = server.pay.url();
        return hub(1000, rechargeWithSdk());
    }

    /** Runs the pay screen until it shows the pay hub, moving the clock on by stepMillis a round. */
    private static Activity hub(long stepMillis, final Activity pay) throws Exception {
        // The wait also ends when the pay screen finishes, so a screen that gives up fails at the
        // assertion below instead of waiting on.
        TestServer.idleUntil(stepMillis, () -> pay.findViewById(R.id.tv_appname_aipay) != null || pay.isFinishing());
        assertNotNull("no pay hub", pay.findViewById(R.id.tv_appname_aipay));
        return pay;
    }

    @Test
    public void twoSdkPaymentsFromOneRechargeScreenEachReachThePayHubBeforeTheLoginWaitRunsOut() throws Exception {
        // The first payment reaches the hub and backs out; the second is started from the same
        // recharge screen.
        sdkPayHub().onBackPressed();
        Activity pay = payWithSdk();
        long start = SystemClock.uptimeMillis();
        // Worked: with 100 ms steps the hub must come within 610 rounds for the elapsed uptime to
        // stay under 61000 ms.
        hub(100, pay); // the pay screen waits up to 61 s for the SDK's pre-login
        assertTrue(SystemClock.uptimeMillis() - start < 61000);
    }

    private static ViewGroup root(Activity pay) {
        // The first child under the content frame is the view the SDK screen set, where its pages
        // are added.
        return (ViewGroup) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The first view under v of the type with the text. */
    private static <T extends TextView> T find(View v, Class<T> type, String text) {
        // The search is depth-first and visits the parent before its children, and the text must
        // match exactly; with "" the method finds the first empty field.
        if (type.isInstance(v) && ((TextView) v).getText().toString().equals(text)) return type.cast(v);
        // Only a ViewGroup has children; for any other view the loop does not run and the method
        // returns null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type, text);
            if (t != null) return t;
        }
        return null;
    }

    private static void clickPayType(Activity pay, int row) {
        ListView list = (ListView) pay.findViewById(R.id.ll_paytype_aipay);
        // The row view is built by the adapter and then clicked, so the row's own click listener
        // runs.
        list.getAdapter().getView(row, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sdkPayHubFromPricingAndCancelledPayTypeLeavesOrderUnpaid() throws Exception {
        final Activity pay = sdkPayHub();
        assertEquals("Student tutoring", ((TextView) pay.findViewById(R.id.tv_appname_aipay)).getText().toString());
        // The order's price of 10.00 shows first.
        assertEquals("10.00元", ((TextView) pay.findViewById(R.id.tv_price_aipay)).getText().toString());
        assertEquals("Account recharge 10.00", ((TextView) pay.findViewById(R.id.tv_feetype_aipay)).getText().toString());
        pay.findViewById(R.id.ll_feeinfo_aipay).performClick(); // the fee choices: the order's price, then the ware's others
        ListView fees = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Four fee choices: the order's price first, then the other prices on offer.
        assertEquals(4, fees.getAdapter().getCount());
        fees.performItemClick(null, 2, 2);
        // Choosing row 2 sets the price to 50.00.
        assertEquals("50.00元", ((TextView) pay.findViewById(R.id.tv_price_aipay)).getText().toString());
        final ListView types = (ListView) pay.findViewById(R.id.ll_paytype_aipay);
        assertEquals(1, types.getAdapter().getCount()); // the balance (0) and the pay account wait behind "More"

        clickPayType(pay, 0); // the bank card's plugin comes back cancelled: a new hub to choose again
        // The hub is rebuilt after the cancel, which puts a new list under the same id; comparing
        // against the old instance detects that.
        idleUntil(() -> pay.findViewById(R.id.ll_paytype_aipay) != types);
        pay.findViewById(R.id.tv_more_aipay).performClick();
        ListView more = (ListView) pay.findViewById(R.id.ll_paytype_aipay);
        // In the expanded list, row 1 is the balance.
        assertEquals("Balance", ((TextView) more.getAdapter().getView(1, null, more)).getText().toString());
        clickPayType(pay, 1); // the balance can't pay: refused
        // The refusal is found by the text of the latest dialog.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
                pay.getString(R.string.aipay_v_balance_laking)));

        pay.onBackPressed();
        assertTrue(pay.isFinishing());
        // Backing out of the SDK screen shows the cancelled-payment toast on the recharge screen,
        // which stays open without RESULT_OK.
        assertEquals(recharge.getString(R.string.hint_cancel_payment), ShadowToast.getTextOfLatestToast());
        assertFalse(recharge.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(recharge).getResultCode());
    }

    @Test
    public void sdkRegisterThenLoginFromTheAccountPage() throws Exception {
        final Activity pay = sdkPayHub();
        openAccountPage(pay);
        Dialog login = ShadowDialog.getLatestDialog();
        // The login dialog's button opens a second dialog, the register form.
        find(login.getWindow().getDecorView(), Button.class, "注册").performClick(); // to the register form
        Dialog register = ShadowDialog.getLatestDialog();
        assertNotSame(login, register);
        // The first empty field takes the name; once it is filled, the next call finds the
        // following empty field, the password.
        find(register.getWindow().getDecorView(), EditText.class, "").setText("lin01");
        find(register.getWindow().getDecorView(), EditText.class, "").setText("pw1234");
        find(register.getWindow().getDecorView(), Button.class, "注册").performClick();
        // The wait ends when the form has closed and the hub is showing again.
        idleUntil(() -> !register.isShowing() && pay.findViewById(R.id.tv_appname_aipay) != null);
        assertEquals("lin01注册成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, root(pay).getChildCount()); // priced again: one pay hub, not two

        openAccountPage(pay);
        final Dialog again = ShadowDialog.getLatestDialog();
        View form = again.getWindow().getDecorView();
        // Same rule as in the register form: the name goes into the first empty field and the
        // password into the next.
        find(form, EditText.class, "").setText("lin01");
        EditText password = find(form, EditText.class, "");
        password.setText("wrong1");
        find(form, Button.class, "登录").performClick();
        // A dialog newer than the form that has already closed means the rejected login request
        // has finished.
        idleUntil(() -> ShadowDialog.getLatestDialog() != again && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(again.isShowing()); // a wrong password is refused
        password.setText("pw1234");
        find(form, Button.class, "登录").performClick();
        // With the right password the form closes and the hub is shown again.
        idleUntil(() -> !again.isShowing() && pay.findViewById(R.id.tv_appname_aipay) != null);
        assertEquals(1, root(pay).getChildCount());
        assertFalse(pay.isFinishing());
    }

    /** The title bar's account button, then login: the login form. */
    private static void openAccountPage(Activity pay) {
        // The title bar's right button opens the account page, and its login button opens the
        // login form as a dialog.
        pay.findViewById(R.id.iv_rightbutton_aipay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        find(root(pay), Button.class, "登录").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serviceCenterOpensWithTheFaq() throws Exception {
        final Activity pay = sdkPayHub();
        pay.findViewById(R.id.iv_rightbutton_aipay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        find(root(pay), Button.class, "服务").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        find(root(pay), Button.class, "服务中心").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The service center shows its phone number at once.
        assertEquals("010-0000-0000", ((TextView) pay.findViewById(R.id.tv_phone_aipay)).getText().toString());
        final ListView faq = (ListView) pay.findViewById(R.id.faq_list);
        // The FAQ list gets its adapter only after its data arrives, so the test waits for it.
        idleUntil(() -> faq.getAdapter() != null);
        // Three FAQ entries, of which the first question is checked.
        assertEquals(3, faq.getAdapter().getCount());
        View row = faq.getAdapter().getView(0, null, faq);
        assertEquals("Why was my payment not completed?", ((TextView) row.findViewById(R.id.faq_question)).getText().toString());

        // The page's "Back" text returns to the hub, whose app name view is present again.
        find(root(pay), TextView.class, "Back").performClick(); // back to the hub
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(pay.findViewById(R.id.tv_appname_aipay));
    }

    @Test
    public void fentenixRechargeIsNotPaidWithoutPayServer() throws Exception {
        server.pay.stop();
        // The billing server is stopped but its address is kept, so the SDK's requests find
        // nothing listening there.
        HttpRequester.serverUrl = server.pay.url(); // nothing answers there
        final Activity pay = rechargeWithSdk();
        final PayActivity activity = recharge;
        // The SDK screen gives up and finishes by itself.
        idleUntil(() -> pay.isFinishing());
        // The recharge screen shows the status-99 message and stays open without RESULT_OK.
        assertEquals(activity.getString(R.string.alipay_status_99), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
