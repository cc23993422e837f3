/*
 * Base class for the app's activities. onCreate keeps the activity itself and a PrefManager in
 * protected fields for subclasses. setUpToolbar passes the layout's four toolbar views to a
 * callback. A single progress dialog is created on first use and reused by later show and dismiss
 * calls.
 */
package com.lorvono.bank.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvono.bank.R;
import com.lorvono.bank.utils.PrefManager;

public abstract class BaseAppCompactActivity extends AppCompatActivity {

    /**
     * Points at this same object, so anonymous classes and listeners inside a subclass can use it
     * as the activity.
     */
    protected AppCompatActivity mActivity;
    protected PrefManager mPrefManager;
    private ProgressDialog mProgressDialog;

    public interface ToolbarCallback {
        void onToolbar(ImageView btnBack, TextView tvTitle, ImageView ivWallet, TextView tvWalletBalance);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are set only here, after super.onCreate, so a subclass can use them once its
        // own onCreate has called super.
        mActivity = this;
        mPrefManager = new PrefManager(this);
    }

    /** After setContentView, as the layout holds the toolbar. */
    protected void setUpToolbar(ToolbarCallback callback) {
        // findViewById gives null for an id the current layout lacks, so the callback can receive
        // nulls.
        callback.onToolbar(findViewById(R.id.btn_back), findViewById(R.id.tv_toolbar_title),
                findViewById(R.id.iv_wallet), findViewById(R.id.tv_toolbar_wallet_balance));
    }

    protected void showProgressDialog() {
        // Built lazily and kept, so repeated calls show the same dialog. Making it not cancelable
        // means the back key cannot hide it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        // If no dialog was ever shown, this does nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
