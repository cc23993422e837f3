/*
 * Drives the launcher activity under Robolectric against a MockWebServer that stands in for the
 * base URL. MockWebServer serves queued responses in order, so each answer must be queued before
 * the action that sends its request. open() queues the profile answer, starts the activity, waits
 * for both balance views and consumes the recorded profile request. takeRequest then checks the
 * path of the next request and that its JSON body carries the signed-in user id and token. The
 * tests cover the balance reload, withdrawal with its checks and refusals, the support contacts,
 * the offline case and ButterKnife unbinding.
 */
package com.lorvono.bank.ui.activities;

import static com.lorvono.bank.Launch.idleUntil;
import static com.lorvono.bank.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lorvono.bank.Launch;
import com.lorvono.bank.R;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WithdrawFundsActivityTest {

    /**
     * As a rule, the server starts before each test and shuts down after it, so every test gets a
     * fresh queue and port.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // server.url("/") ends in a slash, so the app's request paths arrive as
        // "/profile_details.php" and "/withdraw.php".
        Launch.signIn(context).putString("base_url_1", server.url("/").toString()).commit();
    }

    private void answer(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    private void awaitBalance(Activity activity, String balance) throws InterruptedException {
        // Waits for the screen's balance and the toolbar's balance to both show the value, since
        // one may update before the other.
        idleUntil(() -> text(activity, R.id.txtWalletBalance).equals(balance)
                && text(activity, R.id.tv_toolbar_wallet_balance).equals(balance));
    }

    private JSONObject takeRequest(String path) throws Exception {
        // Blocks without a time limit and returns recorded requests oldest first, so a request
        // that is never sent stalls the test.
        RecordedRequest request = server.takeRequest();
        assertEquals(path, request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("1001", body.getString("userid"));
        assertEquals("token-1001", body.getString("api_access_token"));
        return body;
    }

    private ActivityController<? extends Activity> open() throws Exception {
        // The opening balance of 1500 is the base for the withdraw checks: 2000 is above it and
        // 1200 is within it.
        answer("{\"balance\":\"\u20b91500\"}");
        ActivityController<? extends Activity> controller = Launch.startLauncher(context);
        awaitBalance(controller.get(), "\u20b91500");
        // Consuming the profile request here keeps the next takeRequest aimed at the request the
        // test itself triggers.
        takeRequest("/profile_details.php");
        return controller;
    }

    /** Clicks once the last click's debounce has ended. */
    private static Dialog click(Activity activity, int view) {
        ShadowLooper.idleMainLooper();
        activity.findViewById(view).performClick();
        // Gives the most recently shown dialog, which may be an older one when the click opened
        // none.
        return getLatestDialog();
    }

    private static Dialog withdraw(Activity activity, String amount) {
        ((EditText) activity.findViewById(R.id.et_withdraw_funds)).setText(amount);
        return click(activity, R.id.btn_withdraw_funds);
    }

    private static void close(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // Each button checked this way must dismiss its own dialog.
        assertFalse(dialog.isShowing());
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog awaitDialogWith(int view) throws InterruptedException {
        // The latest dialog can first be another one whose findViewById gives null, so polling
        // goes on until the expected dialog is shown.
        idleUntil(() -> getLatestDialog().findViewById(view) != null);
        return getLatestDialog();
    }

    @Test
    public void opensAndLoadsTheBalanceOnEveryResume() throws Exception {
        ActivityController<? extends Activity> controller = open();
        Activity activity = controller.get();
        assertEquals("Withdraw Funds", text(activity, R.id.tv_toolbar_title));
        assertEquals(Launch.WHATSAPP_NUMBER, text(activity, R.id.tv_user_mobile_no));

        // Queued before resume because resuming sends a new profile request; "900" shows the view
        // is refilled, not left at 1500.
        answer("{\"balance\":\"\u20b9900\"}");
        controller.pause().resume();
        awaitBalance(activity, "\u20b9900");
        takeRequest("/profile_details.php");

        activity.findViewById(R.id.btn_back).performClick();
        // The toolbar back button must finish the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withdrawsAndReloadsTheBalanceOnceConfirmed() throws Exception {
        Activity activity = open().get();
        // Code 200 marks an accepted withdrawal; the app is expected to send the typed amount
        // unchanged as "1200".
        answer("{\"code\":200,\"msg\":\"Requested\"}");
        withdraw(activity, "1200");
        assertEquals("1200", takeRequest("/withdraw.php").getString("amount"));
        Dialog success = awaitDialogWith(R.id.btn_withdraw_success);
        // The amount field is cleared after success.
        assertEquals("", text(activity, R.id.et_withdraw_funds));

        // Closing the success dialog triggers a profile reload, so its answer of 300 (1500 - 1200)
        // is queued first.
        answer("{\"balance\":\"\u20b9300\"}");
        close(success, R.id.btn_withdraw_success);
        awaitBalance(activity, "\u20b9300");
        takeRequest("/profile_details.php");
    }

    @Test
    public void checksTheAmountBeforeSendingAndShowsARefusal() throws Exception {
        Activity activity = open().get();
        withdraw(activity, "");
        EditText amount = activity.findViewById(R.id.et_withdraw_funds);
        // An empty amount is caught on the field itself, with no dialog and no request.
        assertEquals("Invalid amount", amount.getError().toString());
        // 2000 is above the 1500 balance and 800 is refused by the minimum-amount dialog; neither
        // sends a request.
        close(withdraw(activity, "2000"), R.id.btn_insufficient_balance_ok);
        close(withdraw(activity, "800"), R.id.btn_minimum_amount_withdraw_ok);

        // Headers held back for 16 s; the 17 s sleep lets that exchange end.
        server.enqueue(new MockResponse().setHeadersDelay(16, TimeUnit.SECONDS));
        withdraw(activity, "1000");
        Thread.sleep(17000);
        // Two requests mean only the opening profile request and this withdraw reached the server,
        // so the three refused amounts sent nothing.
        assertEquals(2, server.getRequestCount());

        // For a code other than 200, the server's msg text is expected verbatim in the refusal
        // dialog.
        answer("{\"code\":403,\"msg\":\"Daily limit reached\"}");
        withdraw(activity, "1000");
        assertEquals("1000", takeRequest("/withdraw.php").getString("amount"));
        Dialog refusal = awaitDialogWith(R.id.tv_withdraw_amount_error_msg);
        assertEquals("Daily limit reached", dialogText(refusal, R.id.tv_withdraw_amount_error_msg));
        close(refusal, R.id.btn_withdraw_funds_error_ok);
    }

    private static void assertViewStarted(Activity activity, String uri) {
        // Pops the next started intent from the shadow's queue, so each check consumes one start,
        // and null means none is left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    @Test
    public void contactsSupportByCallOrWhatsApp() throws Exception {
        Activity activity = open().get();
        // Each tap on the support row opens the call-or-WhatsApp dialog again. Call starts a tel:
        // view for the call number, WhatsApp opens the stored URL, and close starts nothing.
        close(click(activity, R.id.ll_user_mobile_no), R.id.btn_call);
        assertViewStarted(activity, "tel:" + Launch.CALL_NUMBER);
        close(click(activity, R.id.ll_user_mobile_no), R.id.btn_whatsapp);
        assertViewStarted(activity, Launch.WHATSAPP_URL);
        close(click(activity, R.id.ll_user_mobile_no), R.id.btn_close_call_or_whatsapp);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutANetworkSaysSoAndSendsNothing() throws Exception {
        // A null active network makes CommonUtils.isConnected return false before any request is
        // made.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Launch.startLauncher(context);
        // android.R.id.message is the alert's message view, filled from R.string.no_internet.
        assertEquals("No internet connection.", dialogText(getLatestDialog(), android.R.id.message));
        // No answer is queued, and a one-second wait that returns null shows nothing was sent.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
    }

    @Test
    public void unbindClearsTheBindingsOnlyOnce() throws Exception {
        // The cast requires the launcher activity to be WithdrawFundsActivity.
        WithdrawFundsActivity activity = (WithdrawFundsActivity) Launch.startLauncher(context).get();
        // Binding again yields a fresh Unbinder for these same fields and listeners, so the test
        // can unbind without destroying the activity.
        Unbinder unbinder = ButterKnife.bind(activity);
        unbinder.unbind();
        assertNull(activity.tvUserMobileNo);
        assertNull(activity.etWithdrawFunds);
        assertNull(activity.txtWalletBalance);
        assertNull(activity.tvUpdayeBankAccountMsg);
        // Unbinding also removes the click listeners that the binding set on these views.
        assertFalse(activity.findViewById(R.id.ll_user_mobile_no).hasOnClickListeners());
        assertFalse(activity.findViewById(R.id.btn_withdraw_funds).hasOnClickListeners());
        // A ButterKnife unbinder works once; a second unbind throws IllegalStateException.
        assertThrows(IllegalStateException.class, unbinder::unbind);
    }
}
