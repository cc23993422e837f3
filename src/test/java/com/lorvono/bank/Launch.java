/*
 * Shared test helpers and one smoke test, run under Robolectric. signIn writes a session into the
 * default shared preferences. startLauncher builds and sets up the activity that the manifest
 * marks as the launcher. idleUntil polls the main looper until a condition holds. The start test
 * chains them and prints the toolbar title, toolbar balance and support number once the balance
 * view has text.
 */
package com.lorvono.bank;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start, hosted by Robolectric: signs in, opens the launcher activity, prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * These are the values signIn stores; the activity tests compare views and started intents
     * against them.
     */
    public static final String CALL_NUMBER = "+911800123456";
    public static final String WHATSAPP_NUMBER = "+919876543210";
    public static final String WHATSAPP_URL = "https://wa.me/919876543210";

    /** What sign-in writes, uncommitted. */
    public static SharedPreferences.Editor signIn(Context context) {
        // Returns the editor without committing, so callers can add keys such as "base_url_1"
        // before a single commit.
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("user_id", "1001")
                .putString("access_token", "token-1001")
                .putString("call_number", CALL_NUMBER)
                .putString("whatsapp_number", WHATSAPP_NUMBER)
                .putString("whatsapp_url", WHATSAPP_URL);
    }

    public static ActivityController<? extends Activity> startLauncher(Context context) throws Exception {
        // Under Robolectric this intent comes from the manifest's launcher entry, so the test
        // needs no activity class by name.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> activity = Class.forName(intent.getComponent().getClassName());
        // asSubclass throws if the class is not an Activity. setup() runs create, start,
        // post-create, resume and visible in order, so the activity is on screen when this
        // returns.
        return Robolectric.buildActivity(activity.asSubclass(Activity.class), intent).setup();
    }

    /** Runs the main looper, where Volley answers, until done or 15 s pass. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs at most 300 rounds of 50 ms, about 15 s in all. Sleeping first gives the network
        // thread time to post its answer, and idle() then runs it on the main looper.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks the condition once more, so a timeout fails the test instead of letting it go on
        // with stale views.
        assertTrue(done.getAsBoolean());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Committed before the activity starts, so its first preference reads see a signed-in
        // user.
        signIn(context).commit();
        Activity activity = startLauncher(context).get();
        // An empty balance view means the profile answer has not yet been applied.
        idleUntil(() -> !text(activity, R.id.txtWalletBalance).isEmpty());
        System.out.println("Title: " + text(activity, R.id.tv_toolbar_title));
        System.out.println("Balance: " + text(activity, R.id.tv_toolbar_wallet_balance));
        System.out.println("Support: " + text(activity, R.id.tv_user_mobile_no));
    }
}
