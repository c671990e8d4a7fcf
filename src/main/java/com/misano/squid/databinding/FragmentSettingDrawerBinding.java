/*
 * Binds ten views of fragment_setting_drawer, nine LinearLayouts and one TextView, to final fields
 * under a LinearLayout root. Either inflate overload leads into bind, which resolves every id in
 * declared order before calling the private constructor. Callers therefore get either all views or
 * an exception, never a partly filled binding. The instance holds no other state.
 */
package com.misano.squid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misano.squid.R;

public final class FragmentSettingDrawerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each entry is typed as LinearLayout, so the layout must use LinearLayout or a subclass for
   * these ids, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout settingAbout;

  @NonNull
  public final LinearLayout settingAccount;

  @NonNull
  public final LinearLayout settingBattery;

  @NonNull
  public final LinearLayout settingCustomerService;

  @NonNull
  public final LinearLayout settingFeedback;

  @NonNull
  public final LinearLayout settingInvoiceList;

  @NonNull
  public final LinearLayout settingLikeApp;

  @NonNull
  public final LinearLayout settingLogout;

  @NonNull
  public final LinearLayout settingRefreshNode;

  /**
   * The only TextView field; the other nine views are LinearLayouts.
   */
  @NonNull
  public final TextView settingUsername;

  /**
   * Argument order matches field order; since all but the last parameter share the LinearLayout
   * type, swapping two of them in the call in bind would still compile and silently mix up the
   * views.
   */
  private FragmentSettingDrawerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout settingAbout, @NonNull LinearLayout settingAccount,
      @NonNull LinearLayout settingBattery, @NonNull LinearLayout settingCustomerService,
      @NonNull LinearLayout settingFeedback, @NonNull LinearLayout settingInvoiceList,
      @NonNull LinearLayout settingLikeApp, @NonNull LinearLayout settingLogout,
      @NonNull LinearLayout settingRefreshNode, @NonNull TextView settingUsername) {
    this.rootView = rootView;
    this.settingAbout = settingAbout;
    this.settingAccount = settingAccount;
    this.settingBattery = settingBattery;
    this.settingCustomerService = settingCustomerService;
    this.settingFeedback = settingFeedback;
    this.settingInvoiceList = settingInvoiceList;
    this.settingLikeApp = settingLikeApp;
    this.settingLogout = settingLogout;
    this.settingRefreshNode = settingRefreshNode;
    this.settingUsername = settingUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent and no attach; the caller must attach the
    // returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is this layout's root, which bind needs to cast;
    // attaching happens separately below when asked.
    View root = inflater.inflate(R.layout.fragment_setting_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingDrawerBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still set.
    int id;
    // Ten lookups run in order from setting_about to setting_username; with setting_logout and
    // setting_username both absent, the break happens at setting_logout and that name ends up in
    // the message.
    missingId: {
      id = R.id.setting_about;
      LinearLayout settingAbout = ViewBindings.findChildViewById(rootView, id);
      if (settingAbout == null) {
        break missingId;
      }

      id = R.id.setting_account;
      LinearLayout settingAccount = ViewBindings.findChildViewById(rootView, id);
      if (settingAccount == null) {
        break missingId;
      }

      id = R.id.setting_battery;
      LinearLayout settingBattery = ViewBindings.findChildViewById(rootView, id);
      if (settingBattery == null) {
        break missingId;
      }

      id = R.id.setting_customer_service;
      LinearLayout settingCustomerService = ViewBindings.findChildViewById(rootView, id);
      if (settingCustomerService == null) {
        break missingId;
      }

      id = R.id.setting_feedback;
      LinearLayout settingFeedback = ViewBindings.findChildViewById(rootView, id);
      if (settingFeedback == null) {
        break missingId;
      }

      id = R.id.setting_invoice_list;
      LinearLayout settingInvoiceList = ViewBindings.findChildViewById(rootView, id);
      if (settingInvoiceList == null) {
        break missingId;
      }

      id = R.id.setting_like_app;
      LinearLayout settingLikeApp = ViewBindings.findChildViewById(rootView, id);
      if (settingLikeApp == null) {
        break missingId;
      }

      id = R.id.setting_logout;
      LinearLayout settingLogout = ViewBindings.findChildViewById(rootView, id);
      if (settingLogout == null) {
        break missingId;
      }

      id = R.id.setting_refresh_node;
      LinearLayout settingRefreshNode = ViewBindings.findChildViewById(rootView, id);
      if (settingRefreshNode == null) {
        break missingId;
      }

      id = R.id.setting_username;
      TextView settingUsername = ViewBindings.findChildViewById(rootView, id);
      if (settingUsername == null) {
        break missingId;
      }

      return new FragmentSettingDrawerBinding((LinearLayout) rootView, settingAbout, settingAccount,
          settingBattery, settingCustomerService, settingFeedback, settingInvoiceList,
          settingLikeApp, settingLogout, settingRefreshNode, settingUsername);
    }
    // id still holds the failed lookup here because every path to this line is a break out of the
    // block above; a successful run returns inside it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
