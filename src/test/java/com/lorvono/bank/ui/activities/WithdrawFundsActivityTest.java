package com.lorvono.bank.ui.activities;

import static com.lorvono.bank.Launch.idleUntil;
import static com.lorvono.bank.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.lorvono.bank.Launch;
import com.lorvono.bank.R;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WithdrawFundsActivityTest {

    @Rule
    public final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        Launch.signIn(context).putString("base_url_1", server.url("/").toString()).commit();
    }

    private void answer(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    private void awaitBalance(Activity activity, String balance) throws InterruptedException {
        idleUntil(() -> text(activity, R.id.txtWalletBalance).equals(balance)
                && text(activity, R.id.tv_toolbar_wallet_balance).equals(balance));
    }

    private JSONObject takeRequest(String path) throws Exception {
        RecordedRequest request = server.takeRequest();
        assertEquals(path, request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("1001", body.getString("userid"));
        assertEquals("token-1001", body.getString("api_access_token"));
        return body;
    }

    private ActivityController<? extends Activity> open() throws Exception {
        answer("{\"balance\":\"\u20b91500\"}");
        ActivityController<? extends Activity> controller = Launch.startLauncher(context);
        awaitBalance(controller.get(), "\u20b91500");
        takeRequest("/profile_details.php");
        return controller;
    }

    @Test
    public void opensAndLoadsTheBalanceOnEveryResume() throws Exception {
        ActivityController<? extends Activity> controller = open();
        Activity activity = controller.get();
        assertEquals("Withdraw Funds", text(activity, R.id.tv_toolbar_title));
        assertEquals(Launch.WHATSAPP_NUMBER, text(activity, R.id.tv_user_mobile_no));

        answer("{\"balance\":\"\u20b9900\"}");
        controller.pause().resume();
        awaitBalance(activity, "\u20b9900");
        takeRequest("/profile_details.php");

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
