/*
 * Wires WithdrawFundsActivity's annotated fields and click handlers to the views in its layout.
 * The constructor looks up four views by id and assigns them to the activity's fields, then puts
 * debouncing click listeners on two views that call onUserMobileNoClick and onWithdrawFunds.
 * unbind undoes all of this and may run only once.
 */
package com.lorvono.bank.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvono.bank.R;

public class WithdrawFundsActivity_ViewBinding implements Unbinder {
  private WithdrawFundsActivity target;

  private View view7f0a01e6;

  private View view7f0a00d2;

  @UiThread
  public WithdrawFundsActivity_ViewBinding(WithdrawFundsActivity target) {
    // Uses the window's decor view as the root, so the ids are searched across the whole content
    // hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WithdrawFundsActivity_ViewBinding(final WithdrawFundsActivity target, View source) {
    this.target = target;

    View view;
    // Throws if a view id is missing or has the wrong type; the string names the field in that
    // error.
    target.tvUserMobileNo = Utils.findRequiredViewAsType(source, R.id.tv_user_mobile_no, "field 'tvUserMobileNo'", TextView.class);
    target.etWithdrawFunds = Utils.findRequiredViewAsType(source, R.id.et_withdraw_funds, "field 'etWithdrawFunds'", EditText.class);
    target.txtWalletBalance = Utils.findRequiredViewAsType(source, R.id.txtWalletBalance, "field 'txtWalletBalance'", TextView.class);
    target.tvUpdayeBankAccountMsg = Utils.findRequiredViewAsType(source, R.id.tvUpdayeBankAccountMsg, "field 'tvUpdayeBankAccountMsg'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_user_mobile_no, "method 'onUserMobileNoClick'");
    // Kept so unbind can remove the listener from this view.
    view7f0a01e6 = view;
    // Debouncing drops rapid repeat taps, so a double tap does not start two handlers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUserMobileNoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_withdraw_funds, "method 'onWithdrawFunds'");
    view7f0a00d2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWithdrawFunds();
      }
    });
  }

  @Override
  public void unbind() {
    WithdrawFundsActivity target = this.target;
    // A second unbind fails here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvUserMobileNo = null;
    target.etWithdrawFunds = null;
    target.txtWalletBalance = null;
    target.tvUpdayeBankAccountMsg = null;

    // Removing the listeners drops the lambdas that reference the activity.
    view7f0a01e6.setOnClickListener(null);
    view7f0a01e6 = null;
    view7f0a00d2.setOnClickListener(null);
    view7f0a00d2 = null;
  }
}
