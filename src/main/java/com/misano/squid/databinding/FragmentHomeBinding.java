/*
 * Binds the fragment_home layout: a ConstraintLayout root and twenty-four required descendants,
 * namely thirteen TextViews, five LinearLayouts, three ImageViews, two Buttons and one
 * MaterialButton. inflate creates the tree from the layout resource and passes its root to bind;
 * bind also accepts a tree built elsewhere. bind walks the ids one by one and returns a binding
 * only after all twenty-four lookups succeed, so every public field is non-null and fixed for the
 * binding's life. The first missing id stops the walk and becomes the exception message. Each call
 * yields a separate binding; nothing is cached between calls.
 */
package com.misano.squid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.misano.squid.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as MaterialButton, so the element with this id must be that class or a subclass, or
   * the lookup assignment throws ClassCastException.
   */
  @NonNull
  public final MaterialButton connect;

  @NonNull
  public final TextView daysText;

  @NonNull
  public final TextView daysUnitText;

  @NonNull
  public final TextView modeText;

  /**
   * Lookups search the whole tree below the root, so notice_date and notice_title resolve whether
   * or not they sit inside this container.
   */
  @NonNull
  public final LinearLayout notice;

  @NonNull
  public final TextView noticeDate;

  @NonNull
  public final TextView noticeTitle;

  @NonNull
  public final LinearLayout planPart;

  @NonNull
  public final LinearLayout proxies;

  @NonNull
  public final ImageView proxyIcon;

  @NonNull
  public final LinearLayout proxyPart;

  @NonNull
  public final TextView proxyText;

  /**
   * Declared as plain Button, so any Button subclass in the layout satisfies this field;
   * refreshTrafficBtn works the same way.
   */
  @NonNull
  public final Button refreshDayBtn;

  @NonNull
  public final Button refreshTrafficBtn;

  @NonNull
  public final TextView resetDayText;

  @NonNull
  public final ImageView sideMenu;

  @NonNull
  public final ImageView sideShopping;

  @NonNull
  public final TextView subscribe;

  @NonNull
  public final LinearLayout subscribeContainer;

  @NonNull
  public final TextView totalText;

  @NonNull
  public final TextView totalUnitText;

  @NonNull
  public final TextView trafficDivideText;

  @NonNull
  public final TextView usedText;

  @NonNull
  public final TextView usedUnitText;

  /**
   * Arguments are positional, and thirteen of them are TextViews, so swapping two of them still
   * compiles and binds the wrong view to a field. Keep this order matched with the field list and
   * with the call at the end of bind.
   */
  private FragmentHomeBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton connect,
      @NonNull TextView daysText, @NonNull TextView daysUnitText, @NonNull TextView modeText,
      @NonNull LinearLayout notice, @NonNull TextView noticeDate, @NonNull TextView noticeTitle,
      @NonNull LinearLayout planPart, @NonNull LinearLayout proxies, @NonNull ImageView proxyIcon,
      @NonNull LinearLayout proxyPart, @NonNull TextView proxyText, @NonNull Button refreshDayBtn,
      @NonNull Button refreshTrafficBtn, @NonNull TextView resetDayText, @NonNull ImageView sideMenu,
      @NonNull ImageView sideShopping, @NonNull TextView subscribe,
      @NonNull LinearLayout subscribeContainer, @NonNull TextView totalText,
      @NonNull TextView totalUnitText, @NonNull TextView trafficDivideText,
      @NonNull TextView usedText, @NonNull TextView usedUnitText) {
    this.rootView = rootView;
    this.connect = connect;
    this.daysText = daysText;
    this.daysUnitText = daysUnitText;
    this.modeText = modeText;
    this.notice = notice;
    this.noticeDate = noticeDate;
    this.noticeTitle = noticeTitle;
    this.planPart = planPart;
    this.proxies = proxies;
    this.proxyIcon = proxyIcon;
    this.proxyPart = proxyPart;
    this.proxyText = proxyText;
    this.refreshDayBtn = refreshDayBtn;
    this.refreshTrafficBtn = refreshTrafficBtn;
    this.resetDayText = resetDayText;
    this.sideMenu = sideMenu;
    this.sideShopping = sideShopping;
    this.subscribe = subscribe;
    this.subscribeContainer = subscribeContainer;
    this.totalText = totalText;
    this.totalUnitText = totalUnitText;
    this.trafficDivideText = trafficDivideText;
    this.usedText = usedText;
    this.usedUnitText = usedUnitText;
  }

  /**
   * Returns the same root that bind received; callers typically hand it to the host as the content
   * view.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root stays detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so LayoutInflater returns the new root rather than parent; the
    // addView below does the attaching when asked. Passing attachToParent true with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id still in "id".
    int id;
    // Each step stores the id before the lookup, so a break leaves id pointing at the view that
    // was not found. Order matters only for reporting: a layout lacking both side_menu and
    // used_text reports side_menu.
    missingId: {
      id = R.id.connect;
      MaterialButton connect = ViewBindings.findChildViewById(rootView, id);
      if (connect == null) {
        break missingId;
      }

      id = R.id.days_text;
      TextView daysText = ViewBindings.findChildViewById(rootView, id);
      if (daysText == null) {
        break missingId;
      }

      id = R.id.days_unit_text;
      TextView daysUnitText = ViewBindings.findChildViewById(rootView, id);
      if (daysUnitText == null) {
        break missingId;
      }

      id = R.id.mode_text;
      TextView modeText = ViewBindings.findChildViewById(rootView, id);
      if (modeText == null) {
        break missingId;
      }

      id = R.id.notice;
      LinearLayout notice = ViewBindings.findChildViewById(rootView, id);
      if (notice == null) {
        break missingId;
      }

      id = R.id.notice_date;
      TextView noticeDate = ViewBindings.findChildViewById(rootView, id);
      if (noticeDate == null) {
        break missingId;
      }

      id = R.id.notice_title;
      TextView noticeTitle = ViewBindings.findChildViewById(rootView, id);
      if (noticeTitle == null) {
        break missingId;
      }

      id = R.id.plan_part;
      LinearLayout planPart = ViewBindings.findChildViewById(rootView, id);
      if (planPart == null) {
        break missingId;
      }

      id = R.id.proxies;
      LinearLayout proxies = ViewBindings.findChildViewById(rootView, id);
      if (proxies == null) {
        break missingId;
      }

      // The assignment casts the found view to ImageView; a view of another class with this id
      // throws ClassCastException rather than yielding null.
      id = R.id.proxy_icon;
      ImageView proxyIcon = ViewBindings.findChildViewById(rootView, id);
      if (proxyIcon == null) {
        break missingId;
      }

      id = R.id.proxy_part;
      LinearLayout proxyPart = ViewBindings.findChildViewById(rootView, id);
      if (proxyPart == null) {
        break missingId;
      }

      id = R.id.proxy_text;
      TextView proxyText = ViewBindings.findChildViewById(rootView, id);
      if (proxyText == null) {
        break missingId;
      }

      id = R.id.refresh_day_btn;
      Button refreshDayBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshDayBtn == null) {
        break missingId;
      }

      id = R.id.refresh_traffic_btn;
      Button refreshTrafficBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshTrafficBtn == null) {
        break missingId;
      }

      id = R.id.reset_day_text;
      TextView resetDayText = ViewBindings.findChildViewById(rootView, id);
      if (resetDayText == null) {
        break missingId;
      }

      id = R.id.side_menu;
      ImageView sideMenu = ViewBindings.findChildViewById(rootView, id);
      if (sideMenu == null) {
        break missingId;
      }

      id = R.id.side_shopping;
      ImageView sideShopping = ViewBindings.findChildViewById(rootView, id);
      if (sideShopping == null) {
        break missingId;
      }

      id = R.id.subscribe;
      TextView subscribe = ViewBindings.findChildViewById(rootView, id);
      if (subscribe == null) {
        break missingId;
      }

      id = R.id.subscribe_container;
      LinearLayout subscribeContainer = ViewBindings.findChildViewById(rootView, id);
      if (subscribeContainer == null) {
        break missingId;
      }

      id = R.id.total_text;
      TextView totalText = ViewBindings.findChildViewById(rootView, id);
      if (totalText == null) {
        break missingId;
      }

      id = R.id.total_unit_text;
      TextView totalUnitText = ViewBindings.findChildViewById(rootView, id);
      if (totalUnitText == null) {
        break missingId;
      }

      id = R.id.traffic_divide_text;
      TextView trafficDivideText = ViewBindings.findChildViewById(rootView, id);
      if (trafficDivideText == null) {
        break missingId;
      }

      id = R.id.used_text;
      TextView usedText = ViewBindings.findChildViewById(rootView, id);
      if (usedText == null) {
        break missingId;
      }

      id = R.id.used_unit_text;
      TextView usedUnitText = ViewBindings.findChildViewById(rootView, id);
      if (usedUnitText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top element is not a ConstraintLayout.
      return new FragmentHomeBinding((ConstraintLayout) rootView, connect, daysText, daysUnitText,
          modeText, notice, noticeDate, noticeTitle, planPart, proxies, proxyIcon, proxyPart,
          proxyText, refreshDayBtn, refreshTrafficBtn, resetDayText, sideMenu, sideShopping,
          subscribe, subscribeContainer, totalText, totalUnitText, trafficDivideText, usedText,
          usedUnitText);
    }
    // Example: if subscribe_container is absent, the loop stops there, and the message ends with
    // that id's full resource name, including its package and type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
