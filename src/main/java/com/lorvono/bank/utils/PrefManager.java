/*
 * Reads the signed-in session (user id and access token), the base URL and the support contacts
 * from the default shared preferences. Each getter returns the stored string, or a default when
 * the key is absent.
 */
package com.lorvono.bank.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorvono.bank.R;

/** The app's settings and session; sign-in, not part of this code, writes them. */
public class PrefManager {

    private final Context mContext;
    private final SharedPreferences mPreferences;

    public PrefManager(Context context) {
        mContext = context;
        // Uses the same default preferences file that the tests' signIn writes into.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getUserId() {
        // A missing key gives the empty string rather than null, as do the other session and
        // contact getters.
        return mPreferences.getString("user_id", "");
    }

    public String getAccessToken() {
        return mPreferences.getString("access_token", "");
    }

    public String getBaseUrl1() {
        // This is the only getter with a non-empty default: R.string.base_url_1 applies until the
        // "base_url_1" key is written. The tests write that key to point requests at a local
        // server.
        return mPreferences.getString("base_url_1", mContext.getString(R.string.base_url_1));
    }

    public String getWhatsAppNumber() {
        return mPreferences.getString("whatsapp_number", "");
    }

    public String getCallNumber() {
        return mPreferences.getString("call_number", "");
    }

    public String getWhatsAppUrl() {
        return mPreferences.getString("whatsapp_url", "");
    }
}
