/*
 * Binds the views of the fragment_invoice_drawer layout to typed final fields, so callers reach
 * them without repeated id lookups. Either inflate overload builds the view tree and hands it to
 * bind. bind can also be called directly on a tree inflated elsewhere. It looks up each required
 * child by id, casts the root to LinearLayout and calls the private constructor. Fields are set
 * once and never change, and getRoot returns the same root object on every call.
 */
package com.misano.squid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misano.squid.R;

public final class FragmentInvoiceDrawerBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed only through getRoot, which narrows the
   * ViewBinding return type to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnInvoiceDetailsPay;

  /**
   * Bound alongside tvInvoiceDetailsStartAt, so the row container and its text view can each be
   * reached separately; the same holds for the status row.
   */
  @NonNull
  public final TableRow trInvoiceDetailsStartAt;

  @NonNull
  public final TableRow trInvoiceDetailsStatus;

  @NonNull
  public final TextView tvInvoiceDetailsAmount;

  @NonNull
  public final TextView tvInvoiceDetailsCreatedAt;

  @NonNull
  public final TextView tvInvoiceDetailsExpiredAt;

  @NonNull
  public final TextView tvInvoiceDetailsOrderNo;

  @NonNull
  public final TextView tvInvoiceDetailsProductName;

  @NonNull
  public final TextView tvInvoiceDetailsStartAt;

  @NonNull
  public final TextView tvInvoiceDetailsStatus;

  /**
   * Only bind calls this, and only after every lookup has returned non-null, so no field is ever
   * null once an instance exists.
   */
  private FragmentInvoiceDrawerBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnInvoiceDetailsPay, @NonNull TableRow trInvoiceDetailsStartAt,
      @NonNull TableRow trInvoiceDetailsStatus, @NonNull TextView tvInvoiceDetailsAmount,
      @NonNull TextView tvInvoiceDetailsCreatedAt, @NonNull TextView tvInvoiceDetailsExpiredAt,
      @NonNull TextView tvInvoiceDetailsOrderNo, @NonNull TextView tvInvoiceDetailsProductName,
      @NonNull TextView tvInvoiceDetailsStartAt, @NonNull TextView tvInvoiceDetailsStatus) {
    this.rootView = rootView;
    this.btnInvoiceDetailsPay = btnInvoiceDetailsPay;
    this.trInvoiceDetailsStartAt = trInvoiceDetailsStartAt;
    this.trInvoiceDetailsStatus = trInvoiceDetailsStatus;
    this.tvInvoiceDetailsAmount = tvInvoiceDetailsAmount;
    this.tvInvoiceDetailsCreatedAt = tvInvoiceDetailsCreatedAt;
    this.tvInvoiceDetailsExpiredAt = tvInvoiceDetailsExpiredAt;
    this.tvInvoiceDetailsOrderNo = tvInvoiceDetailsOrderNo;
    this.tvInvoiceDetailsProductName = tvInvoiceDetailsProductName;
    this.tvInvoiceDetailsStartAt = tvInvoiceDetailsStartAt;
    this.tvInvoiceDetailsStatus = tvInvoiceDetailsStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInvoiceDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInvoiceDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params; attaching is
    // always false here and done by hand below, so the view returned is the layout root itself
    // rather than the parent.
    View root = inflater.inflate(R.layout.fragment_invoice_drawer, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; with a null parent this
      // dereference fails before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInvoiceDrawerBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still set.
    int id;
    // Lookups run in a fixed order, so when several views are missing the exception names the
    // earliest one; for example, with both tv_invoice_details_amount and tv_invoice_details_status
    // absent, the message reports the amount id.
    missingId: {
      id = R.id.btn_invoice_details_pay;
      AppCompatButton btnInvoiceDetailsPay = ViewBindings.findChildViewById(rootView, id);
      if (btnInvoiceDetailsPay == null) {
        break missingId;
      }

      id = R.id.tr_invoice_details_start_at;
      TableRow trInvoiceDetailsStartAt = ViewBindings.findChildViewById(rootView, id);
      if (trInvoiceDetailsStartAt == null) {
        break missingId;
      }

      id = R.id.tr_invoice_details_status;
      TableRow trInvoiceDetailsStatus = ViewBindings.findChildViewById(rootView, id);
      if (trInvoiceDetailsStatus == null) {
        break missingId;
      }

      id = R.id.tv_invoice_details_amount;
      TextView tvInvoiceDetailsAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceDetailsAmount == null) {
        break missingId;
      }

      id = R.id.tv_invoice_details_created_at;
      TextView tvInvoiceDetailsCreatedAt = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceDetailsCreatedAt == null) {
        break missingId;
      }

      id = R.id.tv_invoice_details_expired_at;
      TextView tvInvoiceDetailsExpiredAt = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceDetailsExpiredAt == null) {
        break missingId;
      }

      id = R.id.tv_invoice_details_order_no;
      TextView tvInvoiceDetailsOrderNo = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceDetailsOrderNo == null) {
        break missingId;
      }

      id = R.id.tv_invoice_details_product_name;
      TextView tvInvoiceDetailsProductName = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceDetailsProductName == null) {
        break missingId;
      }

      id = R.id.tv_invoice_details_start_at;
      TextView tvInvoiceDetailsStartAt = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceDetailsStartAt == null) {
        break missingId;
      }

      id = R.id.tv_invoice_details_status;
      TextView tvInvoiceDetailsStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceDetailsStatus == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new FragmentInvoiceDrawerBinding((LinearLayout) rootView, btnInvoiceDetailsPay,
          trInvoiceDetailsStartAt, trInvoiceDetailsStatus, tvInvoiceDetailsAmount,
          tvInvoiceDetailsCreatedAt, tvInvoiceDetailsExpiredAt, tvInvoiceDetailsOrderNo,
          tvInvoiceDetailsProductName, tvInvoiceDetailsStartAt, tvInvoiceDetailsStatus);
    }
    // Reached only through a break, so id holds the first lookup that returned null;
    // getResourceName turns it into a package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout missing any required view fails here at bind time, instead of leaving a null field
    // to surface at first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
