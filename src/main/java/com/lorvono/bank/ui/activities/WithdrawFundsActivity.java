/*
 * Runs a withdrawal screen. It reloads the user's wallet balance from the server each time the
 * screen resumes, checks an entered amount against that balance and a minimum of 1000, then posts
 * a withdrawal request. onCreate binds the views and keeps the toolbar's balance view in
 * mTvWalletBalance. getUserDetails fills that view and txtWalletBalance from profile_details.php,
 * and onWithdrawFunds later parses the balance back out of mTvWalletBalance, so the check uses
 * whatever the latest fetch wrote there. Each result is shown in a non-cancelable dialog with a
 * custom layout, and closing the success dialog fetches the balance again. A contact row opens a
 * dialog that offers to dial a number or open a WhatsApp link, both read from preferences.
 */
package com.lorvono.bank.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorvono.bank.R;
import com.lorvono.bank.ui.BaseAppCompactActivity;
import com.lorvono.bank.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawFundsActivity extends BaseAppCompactActivity {

    /**
     * Log tag for the Volley error responses of both requests.
     */
    private String TAG = "WithdrawFundsActivity";

    @BindView(R.id.tv_user_mobile_no)
    TextView tvUserMobileNo;

    @BindView(R.id.et_withdraw_funds)
    EditText etWithdrawFunds;

    @BindView(R.id.txtWalletBalance)
    TextView txtWalletBalance;

    @BindView(R.id.tvUpdayeBankAccountMsg)
    TextView tvUpdayeBankAccountMsg;

    /**
     * Toolbar balance view handed over by setUpToolbar. getUserDetails writes it, and
     * onWithdrawFunds reads it as the balance to validate against.
     */
    TextView mTvWalletBalance;
    /**
     * Each show method replaces its field with a new dialog, and the button listener dismisses
     * through that field.
     */
    private AlertDialog withdrawSuccessDialog,
            withdrawFundsErrorDialog,
            minimumWithdrawAmountDialog,
            insufficientBalanceDialog,
            callOrWhatsAppDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_funds);

        // Binding must follow setContentView, because the ids are looked up in the inflated
        // layout; the @BindView fields stay null until then.
        ButterKnife.bind(this);

        // The toolbar callback hands over its views; only the balance view is kept beyond this
        // lambda.
        setUpToolbar((btnBack, tvTitle, ivWallet, tvWalletBalance) -> {
            mTvWalletBalance = tvWalletBalance;
            tvTitle.setText(getString(R.string.withdraw_funds));

            btnBack.setOnClickListener(view -> onBackPressed());
        });

        // A TextView set to marquee scrolls its text only while it is selected.
        tvUpdayeBankAccountMsg.setSelected(true);
        // Shows the WhatsApp number from preferences as the contact number; the call action uses a
        // separate call number.
        tvUserMobileNo.setText(mPrefManager.getWhatsAppNumber());

    }

    /**
     * Builds a fresh contact dialog on each tap. The listeners are attached after show(), which is
     * fine because the views already exist in the inflated dialogView.
     */
    @OnClick(R.id.ll_user_mobile_no)
    void onUserMobileNoClick() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_call_or_whatsapp, null);
        dialogBuilder.setView(dialogView);

        callOrWhatsAppDialog = dialogBuilder.create();
        // Back press and outside taps do not close it; only the close button or one of the two
        // actions dismisses it.
        callOrWhatsAppDialog.setCancelable(false);

        //noinspection ConstantConditions
        callOrWhatsAppDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        callOrWhatsAppDialog.show();

        ImageView btnCloseCallOrWhatsApp = dialogView.findViewById(R.id.btn_close_call_or_whatsapp);
        btnCloseCallOrWhatsApp.setOnClickListener(view -> callOrWhatsAppDialog.dismiss());

        RelativeLayout btnCall = dialogView.findViewById(R.id.btn_call);
        btnCall.setOnClickListener(v -> {
            Intent dialIntent = new Intent(Intent.ACTION_VIEW);
            // ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather than
            // placing the call.
            dialIntent.setData(Uri.parse("tel:" + mPrefManager.getCallNumber()));
            startActivity(dialIntent);

            callOrWhatsAppDialog.dismiss();
        });

        RelativeLayout btnWhatsApp = dialogView.findViewById(R.id.btn_whatsapp);
        btnWhatsApp.setOnClickListener(v -> {
            openWhatsApp(mPrefManager.getWhatsAppUrl());

            callOrWhatsAppDialog.dismiss();
        });

    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it.
     */
    private void openWhatsApp(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Refetches on every resume, including on return from the dialer or WhatsApp. When offline it
     * only shows the no-internet dialog, and the balance views keep their previous text.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(CommonUtils.isConnected()) {
            getUserDetails();
        } else {
            CommonUtils.showNoInternetDialog(this);
        }
    }

    /**
     * Posts userid and the access token to profile_details.php. On success the "balance" string is
     * copied verbatim into both balance views. A JSON or network error is only logged, and the
     * progress dialog is dismissed on both paths.
     */
    private void getUserDetails() {
        showProgressDialog();
        // A new request queue is created on every call.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        JSONObject object = new JSONObject();
        try {
            object.put("userid", mPrefManager.getUserId());
            object.put("api_access_token", mPrefManager.getAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, mPrefManager.getBaseUrl1().concat("profile_details.php"), object,
                response -> {
                    dismissProgressDialog();
                    try {
                        mTvWalletBalance.setText(response.getString("balance"));
                        txtWalletBalance.setText(response.getString("balance"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            dismissProgressDialog();
            Log.i(TAG, error.toString());
        });

        queue.add(jsonObjectRequest);
        // 15 second timeout with Volley's default retry count; this request only reads data.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    /**
     * Checks run in this order: empty text, then balance, then minimum. For example, with a
     * balance of 2500 an entry of 1200 is submitted and 800 shows the minimum dialog. With a
     * balance of 300 an entry of 500 shows insufficient balance, not the minimum dialog.
     */
    @OnClick(R.id.btn_withdraw_funds)
    void onWithdrawFunds() {
        if (!etWithdrawFunds.getText().toString().equals("")) {

            int walletBalance = Integer.parseInt(mTvWalletBalance.getText().toString().replace("\u20b9", ""));
            int withdrawAmount = Integer.parseInt(etWithdrawFunds.getText().toString());

            if (walletBalance >= withdrawAmount) {
                if (withdrawAmount >= 1000) {
                    // Sends the text exactly as typed rather than the parsed int, so an entry of
                    // "01200" passes the checks as 1200 but reaches the server as "01200".
                    withdrawFunds(etWithdrawFunds.getText().toString());
                } else {
                    showMinimumWithdrawAmount();
                }
            } else {
                showInsufficientBalance();
            }
        } else {
            etWithdrawFunds.setError("Invalid amount");
        }
    }

    /**
     * Posts userid, token and amount to withdraw.php. Success or failure is decided by the "code"
     * field in the response body, not by the HTTP status.
     */
    private void withdrawFunds(String amount) {
        showProgressDialog();
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        JSONObject object = new JSONObject();
        try {
            object.put("userid", mPrefManager.getUserId());
            object.put("api_access_token", mPrefManager.getAccessToken());
            object.put("amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, mPrefManager.getBaseUrl1().concat("withdraw.php"), object,
                response -> {
                    dismissProgressDialog();
                    try {
                        // If "code" or "msg" is missing, the JSONException is only logged and no
                        // dialog appears.
                        if (response.getInt("code") == 200) {
                            // Clearing the field only on success keeps the entered amount
                            // available for another try after a failure.
                            etWithdrawFunds.setText("");
                            showWithdrawFundSuccess();
                        } else {
                            showWithdrawFundFailure(response.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            dismissProgressDialog();
            Log.i(TAG, error.toString());
        });

        queue.add(jsonObjectRequest);
        // Zero retries, so Volley does not resend the withdrawal POST after a timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Shows the server's "msg" text in a non-cancelable error dialog; OK only dismisses it.
     */
    private void showWithdrawFundFailure(String erroMsg) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_withdrawal_funds_error, null);
        dialogBuilder.setView(dialogView);

        withdrawFundsErrorDialog = dialogBuilder.create();
        withdrawFundsErrorDialog.setCancelable(false);

        //noinspection ConstantConditions
        withdrawFundsErrorDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        withdrawFundsErrorDialog.show();

        TextView tvWithdrawAmountErroMsg = dialogView.findViewById(R.id.tv_withdraw_amount_error_msg);
        tvWithdrawAmountErroMsg.setText(erroMsg);

        Button btnWithdrawAmountError = dialogView.findViewById(R.id.btn_withdraw_funds_error_ok);
        btnWithdrawAmountError.setOnClickListener(view -> withdrawFundsErrorDialog.dismiss());
    }

    /**
     * Shown when the entered amount exceeds the parsed balance; OK only dismisses.
     */
    private void showInsufficientBalance() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_insufficient_balance, null);
        dialogBuilder.setView(dialogView);

        insufficientBalanceDialog = dialogBuilder.create();
        insufficientBalanceDialog.setCancelable(false);

        //noinspection ConstantConditions
        insufficientBalanceDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        insufficientBalanceDialog.show();

        Button btnInsufficientBalance = dialogView.findViewById(R.id.btn_insufficient_balance_ok);
        btnInsufficientBalance.setOnClickListener(view -> insufficientBalanceDialog.dismiss());
    }

    /**
     * Shown when the amount is within the balance but below 1000.
     */
    private void showMinimumWithdrawAmount() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_minimum_withdraw_amount, null);
        dialogBuilder.setView(dialogView);

        minimumWithdrawAmountDialog = dialogBuilder.create();
        minimumWithdrawAmountDialog.setCancelable(false);

        //noinspection ConstantConditions
        minimumWithdrawAmountDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        minimumWithdrawAmountDialog.show();

        Button btnMinimumAmount = dialogView.findViewById(R.id.btn_minimum_amount_withdraw_ok);
        btnMinimumAmount.setOnClickListener(view -> minimumWithdrawAmountDialog.dismiss());
    }

    /**
     * The success dialog's button refreshes the balance so both views show the amount after the
     * withdrawal, then closes the dialog.
     */
    private void showWithdrawFundSuccess() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_withdraw_fund_success, null);
        dialogBuilder.setView(dialogView);

        withdrawSuccessDialog = dialogBuilder.create();
        withdrawSuccessDialog.setCancelable(false);

        //noinspection ConstantConditions
        withdrawSuccessDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        withdrawSuccessDialog.show();

        Button btnWithdrawSuccess = dialogView.findViewById(R.id.btn_withdraw_success);
        btnWithdrawSuccess.setOnClickListener(view -> {
            getUserDetails();
            withdrawSuccessDialog.dismiss();
        });
    }
}
