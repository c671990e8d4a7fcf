/*
 * Binds fragment_confirm_drawer: a LinearLayout root with four buttons, one EditText and six
 * TextViews, all required. Callers get a binding either from inflate, which creates the tree from
 * the layout resource, or from bind, which works on a tree that already exists. bind resolves all
 * eleven children in a fixed order and returns only when every lookup succeeds, so each public
 * field is non-null for the binding's life. The first failed lookup aborts with an exception
 * carrying that id's resource name.
 */
package com.misano.squid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misano.squid.R;

public final class FragmentConfirmDrawerBinding implements ViewBinding {
  /**
   * Held privately and exposed only through getRoot, typed as LinearLayout so callers need no
   * cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnConfirmAlipay;

  @NonNull
  public final AppCompatButton btnConfirmBalancePay;

  @NonNull
  public final AppCompatButton btnConfirmCouponValidate;

  @NonNull
  public final AppCompatButton btnConfirmWxpay;

  /**
   * The only input view in this layout; this class stores the reference and never reads its text.
   */
  @NonNull
  public final EditText etConfirmCoupon;

  @NonNull
  public final TextView tvConfirmDays;

  @NonNull
  public final TextView tvConfirmFinalAmount;

  @NonNull
  public final TextView tvConfirmPrice;

  @NonNull
  public final TextView tvConfirmProductName;

  @NonNull
  public final TextView tvConfirmTraffic;

  @NonNull
  public final TextView tvConfirmTrafficLabel;

  /**
   * Only bind calls this, after each of the eleven lookups has returned a non-null view.
   */
  private FragmentConfirmDrawerBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnConfirmAlipay, @NonNull AppCompatButton btnConfirmBalancePay,
      @NonNull AppCompatButton btnConfirmCouponValidate, @NonNull AppCompatButton btnConfirmWxpay,
      @NonNull EditText etConfirmCoupon, @NonNull TextView tvConfirmDays,
      @NonNull TextView tvConfirmFinalAmount, @NonNull TextView tvConfirmPrice,
      @NonNull TextView tvConfirmProductName, @NonNull TextView tvConfirmTraffic,
      @NonNull TextView tvConfirmTrafficLabel) {
    this.rootView = rootView;
    this.btnConfirmAlipay = btnConfirmAlipay;
    this.btnConfirmBalancePay = btnConfirmBalancePay;
    this.btnConfirmCouponValidate = btnConfirmCouponValidate;
    this.btnConfirmWxpay = btnConfirmWxpay;
    this.etConfirmCoupon = etConfirmCoupon;
    this.tvConfirmDays = tvConfirmDays;
    this.tvConfirmFinalAmount = tvConfirmFinalAmount;
    this.tvConfirmPrice = tvConfirmPrice;
    this.tvConfirmProductName = tvConfirmProductName;
    this.tvConfirmTraffic = tvConfirmTraffic;
    this.tvConfirmTrafficLabel = tvConfirmTrafficLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConfirmDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container until something
    // adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConfirmDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here whatever the argument says, so inflate returns the new root
    // instead of parent; the explicit addView below attaches it when asked.
    View root = inflater.inflate(R.layout.fragment_confirm_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConfirmDrawerBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id still in "id".
    int id;
    missingId: {
      // Lookups run in the order below, and a layout missing several of these views reports only
      // the first. For example, without both btn_confirm_wxpay and tv_confirm_days, the message
      // names btn_confirm_wxpay.
      id = R.id.btn_confirm_alipay;
      AppCompatButton btnConfirmAlipay = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmAlipay == null) {
        break missingId;
      }

      id = R.id.btn_confirm_balance_pay;
      AppCompatButton btnConfirmBalancePay = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmBalancePay == null) {
        break missingId;
      }

      id = R.id.btn_confirm_coupon_validate;
      AppCompatButton btnConfirmCouponValidate = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmCouponValidate == null) {
        break missingId;
      }

      id = R.id.btn_confirm_wxpay;
      AppCompatButton btnConfirmWxpay = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmWxpay == null) {
        break missingId;
      }

      // findChildViewById returns an unchecked generic type. A view with this id that is not an
      // EditText therefore throws ClassCastException at this assignment instead of reaching the
      // null check.
      id = R.id.et_confirm_coupon;
      EditText etConfirmCoupon = ViewBindings.findChildViewById(rootView, id);
      if (etConfirmCoupon == null) {
        break missingId;
      }

      id = R.id.tv_confirm_days;
      TextView tvConfirmDays = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmDays == null) {
        break missingId;
      }

      id = R.id.tv_confirm_final_amount;
      TextView tvConfirmFinalAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmFinalAmount == null) {
        break missingId;
      }

      id = R.id.tv_confirm_price;
      TextView tvConfirmPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmPrice == null) {
        break missingId;
      }

      id = R.id.tv_confirm_product_name;
      TextView tvConfirmProductName = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmProductName == null) {
        break missingId;
      }

      id = R.id.tv_confirm_traffic;
      TextView tvConfirmTraffic = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmTraffic == null) {
        break missingId;
      }

      id = R.id.tv_confirm_traffic_label;
      TextView tvConfirmTrafficLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmTrafficLabel == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout's top element is not a
      // LinearLayout.
      return new FragmentConfirmDrawerBinding((LinearLayout) rootView, btnConfirmAlipay,
          btnConfirmBalancePay, btnConfirmCouponValidate, btnConfirmWxpay, etConfirmCoupon,
          tvConfirmDays, tvConfirmFinalAmount, tvConfirmPrice, tvConfirmProductName,
          tvConfirmTraffic, tvConfirmTrafficLabel);
    }
    // The message uses the full resource name (package, type and entry) rather than the integer
    // id, so the failure names the view as written in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
