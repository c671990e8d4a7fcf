/*
 * Binds a VeilRecyclerFrameView and a LinearLayout from fragment_planlist to final fields under a
 * ConstraintLayout root. The inflate overloads create the tree and pass it to bind. bind looks up
 * both ids and either returns the binding or throws, naming the first one missing.
 */
package com.misano.squid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misano.squid.R;
import com.skydoves.androidveil.VeilRecyclerFrameView;

public final class FragmentPlanlistBinding implements ViewBinding {
  /**
   * Unlike the other bindings, this one has a ConstraintLayout root, and both getRoot and the cast
   * in bind use that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final VeilRecyclerFrameView planListMainPart;

  @NonNull
  public final LinearLayout planListNoDataPart;

  private FragmentPlanlistBinding(@NonNull ConstraintLayout rootView,
      @NonNull VeilRecyclerFrameView planListMainPart, @NonNull LinearLayout planListNoDataPart) {
    this.rootView = rootView;
    this.planListMainPart = planListMainPart;
    this.planListNoDataPart = planListNoDataPart;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlanlistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlanlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_planlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlanlistBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still set.
    int id;
    missingId: {
      id = R.id.planListMainPart;
      // VeilRecyclerFrameView comes from the androidveil library; the lookup result is typed as
      // such, so the layout must declare that class or a subclass for this id.
      VeilRecyclerFrameView planListMainPart = ViewBindings.findChildViewById(rootView, id);
      if (planListMainPart == null) {
        break missingId;
      }

      id = R.id.planListNoDataPart;
      LinearLayout planListNoDataPart = ViewBindings.findChildViewById(rootView, id);
      if (planListNoDataPart == null) {
        break missingId;
      }

      // Casting to ConstraintLayout means a view tree whose root is another layout type throws
      // ClassCastException here.
      return new FragmentPlanlistBinding((ConstraintLayout) rootView, planListMainPart,
          planListNoDataPart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
