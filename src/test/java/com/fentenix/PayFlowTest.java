/*
 * Robolectric tests of the pay SDK with no reachable pay server. One test backs out of the pay
 * screen, and one checks the order signature. One prices an order against a local HttpServer that
 * signs its reply, and one lays out the charge amount grid in landscape. Static settings are
 * changed along the way: PrereadManager.status, HttpRequester.serverUrl, the manager's order info
 * and the setting passed with 0 and 1. Only the last of these is put back, in a finally block.
 */
package com.fentenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.LinearLayout;

import com.fentenix.mpay.a.b;
import com.fentenix.mpay.ifmgr.c;
import com.fentenix.mpay.ifmgr.d;
import com.fentenix.pay.mobile.iapppaysecservice.callback.RequestCallback;
import com.fentenix.pay.mobile.iapppaysecservice.http.HttpRequester;
import com.fentenix.pay.mobile.iapppaysecservice.preread.PrereadManager;
import com.fentenix.pay.mobile.iapppaysecservice.preread.PrereadStatus;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.protocol.bean.PayChannel;
import com.fentenix.pay.mobile.protocol.request.PassportQueryRequest;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;
import com.fentenix.pay.mobile.protocol.response.PricingResponse;
import com.fentenix.payment.request.PayRequestManager;
import com.fentenix.ui.ChargeAmountView;
import com.fentenix.ui.PayActivity;
import com.fentenix.ui.util.ResourceUtil;
import com.lanvavik.weishi.TestServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pay SDK entry and its pay screen, with the pay server not reachable. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    /**
     * These are instance fields, and JUnit makes a new instance for each test method, so every
     * test starts with both at 0. The callback writes to them from inside the anonymous class.
     */
    int calls, code;

    /**
     * Builds an order with appid app1, waresid 1 and price 500, and returns the string that the
     * tests pass to the pay entry and to the signature check. The 500 is what
     * orderSignatureChecksDataAndKey replaces to get altered data.
     */
    private static String order(String key) {
        b order = new b();
        order.a("appid", "app1");
        order.a("waresid", Integer.valueOf(1));
        order.a("price", Integer.valueOf(500));
        return order.a(key);
    }

    @Test
    public void backOnPayScreenCancelsOnce() {
        PrereadManager.status = PrereadStatus.RUNNING; // the background login has no outcome yet
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Counts every callback and keeps only the last return code, so the assertions can tell a
        // single callback from a repeated one.
        d.a(host, order("k"), new c() {
            @Override
            public void a(int retCode, String signValue, String reserved) {
                calls++;
                code = retCode;
            }
        });
        // Robolectric does not launch the started activity by itself. The pay screen is built from
        // the intent that the host recorded as its next started activity, which carries the extras
        // the pay entry put in.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        pay.onBackPressed();
        // Back is followed by a failure on the same screen. The assertions require exactly one
        // callback, with code 1003 from the back press, and the screen finishing.
        pay.onPayFailed();
        assertEquals(1, calls);
        assertEquals(1003, code);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void orderSignatureChecksDataAndKey() {
        String signed = order("k");
        assertTrue(b.a(signed, "k"));
        assertFalse(b.a(signed, "other"));
        // Replacing "500" with "1" alters the data after signing (any other "500" in the string
        // changes too). The original key must then no longer pass.
        assertFalse(b.a(signed.replace("500", "1"), "k"));
        assertFalse(b.a(null, "k"));
    }

    /** Prices an order against a pay server of the test's own that signs its reply with sign. */
    private BaseResponse price(final boolean goodSign) throws Exception {
        // Only ASCII characters, so body.length() equals the byte count sent as the content
        // length.
        final String body = "{\"commandId\":32774,\"resultCode\":0,\"transId\":\"t1\"}";
        // Port 0 lets the system choose a free port. It is read back from the server's address
        // when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pay/", ex -> {
            String key = PayRequestManager.getInstance().getOrderInfo();
            // The header is the digest of key, body and key, where key is the order info the
            // manager holds when the request arrives ("orderkey", set below). With goodSign false,
            // the leading key becomes "x" and the digest no longer matches.
            ex.getResponseHeaders().add("Body-Sign", DesProxy.digest((goodSign ? key : "x") + body + key));
            ex.sendResponseHeaders(200, body.length());
            ex.getResponseBody().write(body.getBytes());
            ex.close();
        });
        server.start();
        HttpRequester.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/pay/";
        // A one-element array, so the anonymous callback can hand its response out to this method.
        final BaseResponse[] reply = new BaseResponse[1];
        try {
            PayRequestManager.getInstance().setOrderInfo("orderkey");
            PayRequestManager.getInstance().sendRequest(Robolectric.buildActivity(Activity.class).setup().get(),
                    new PassportQueryRequest(order("k")), new RequestCallback() {
                        @Override
                        public void onResult(BaseResponse response) {
                            reply[0] = response;
                        }
                    });
            // Runs the main looper without moving the sandbox clock until the callback has stored
            // a response, for up to about 30 s.
            TestServer.idleUntil(() -> reply[0] != null);
        } finally {
            // Stopped in finally, so a timeout does not leave the port bound for the next call of
            // price.
            server.stop(0);
        }
        return reply[0];
    }

    @Test
    public void replyCountsOnlyWithTheServersSign() throws Exception {
        // A reply with a wrong sign is expected to come back as 996, not as the server's
        // resultCode 0. The correctly signed reply yields 0 and a PricingResponse whose transId t1
        // comes from the body.
        assertEquals(996, price(false).getRetCode());
        BaseResponse ok = price(true);
        assertEquals(0, ok.getRetCode());
        assertEquals("t1", ((PricingResponse) ok).getTransId());
    }

    @Test
    public void chargePageOpensInLandscape() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        d.a(host, 0, "app1"); // landscape: 4 columns
        try {
            PayChannel channel = new PayChannel();
            channel.type = 15;
            channel.name = "card";
            ChargeAmountView view = new ChargeAmountView(host, null, false, channel);
            LinearLayout rows = (LinearLayout) view.findViewById(ResourceUtil.getId(host, "v_charge_values"));
            assertEquals(3, rows.getChildCount()); // 11 presets in 4 columns
            assertEquals(4, ((LinearLayout) rows.getChildAt(2)).getChildCount());
        } finally {
            // Runs even when an assertion fails, so the value 0 set above is not left in place for
            // tests that run later in the same JVM.
            d.a(host, 1, "app1");
        }
    }
}
