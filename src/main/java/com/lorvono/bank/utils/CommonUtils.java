/*
 * Static helpers. One reports whether the active network is connected, reading the system service
 * through BankApplication's instance, so it takes no context but needs that application's onCreate
 * to have run. The other shows a no-internet alert over a given activity.
 */
package com.lorvono.bank.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import com.lorvono.bank.BankApplication;
import com.lorvono.bank.R;

public final class CommonUtils {

    public static boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                BankApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network, and that counts as
        // offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void showNoInternetDialog(Activity activity) {
        // The OK button has a null listener, so it only closes the alert.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.no_internet)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
