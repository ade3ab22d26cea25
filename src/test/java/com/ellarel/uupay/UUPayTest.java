/*
 * Exercises UUPay's pay flow through AppActivity: how a TN is obtained, the plugin intent that
 * carries it, and the codes Lua gets back. startApp resets the TN URL and the Lua call list before
 * building the activity. After pay, pluginStart pumps the main looper until the TN work either
 * starts the plugin or shows an alert. Plugin results are fed back with receiveResult, which
 * reaches UUPay through AppActivity.onActivityResult.
 */
package com.ellarel.uupay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unionpay.uppay.PayActivity;

import java.lang.reflect.Field;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import console.TnServer;

@RunWith(RobolectricTestRunner.class)
public class UUPayTest {
    private AppActivity app;

    /** Starts the app with the TN setting pointing at tnUrl (statics outlive a test here). */
    private void startApp(String tnUrl) throws Exception {
        Field url = UUPay.class.getDeclaredField("TN_URL_01");
        url.setAccessible(true);
        url.set(null, tnUrl);
        Cocos2dxLuaJavaBridge.CALLS.clear();
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Waits for the TN thread's message, then gives the plugin's start. */
    private IntentForResult pluginStart() throws InterruptedException {
        // Up to 100 rounds of 50 ms; null comes back when an alert appeared instead of a start, or
        // after about 5 s.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
            if (started != null || ShadowAlertDialog.getLatestAlertDialog() != null) {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void payGoesThroughThePluginAndReportsUnpaid() throws Exception {
        // A TN is given, so the plugin must start with it unchanged even though nothing answers on
        // this URL.
        startApp("http://127.0.0.1:9/sim/gettn");
        UUPay.pay("201612181230450000001", 21);
        IntentForResult started = pluginStart();
        assertEquals("201612181230450000001", started.intent.getStringExtra("tn"));
        Activity pay = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        shadowOf(app).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        // The plugin's own result reaches Lua as 99, then the release, and an alert with the fixed
        // message below stays up.
        assertEquals("[lua 21 <- 99, lua 21 released]", Cocos2dxLuaJavaBridge.CALLS.toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("用户取消了支付", message());

        UUPay.pay("1", 23);
        // A pay_result of success maps to 0.
        shadowOf(app).receiveResult(pluginStart().intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.contains("lua 23 <- 0"));
    }

    @Test
    public void emptyTnFetchesOneFromTheTnServer() throws Exception {
        startApp(TnServer.start());
        UUPay.pay("", 22);
        String tn = pluginStart().intent.getStringExtra("tn");
        // An empty TN is fetched from the TnServer, and the fetched one has 21 characters, like
        // the TN given above.
        assertEquals(21, tn.length());
    }

    @Test
    public void tnServerThatDoesNotAnswerShowsTheErrorDialog() throws Exception {
        startApp("http://127.0.0.1:9/sim/gettn");
        UUPay.pay("", 22);
        pluginStart();
        // With an empty TN and no answer from the URL, the error alert appears and no plugin
        // starts.
        assertEquals("网络连接失败,请重试!", message());
    }
}
