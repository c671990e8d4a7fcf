/*
 * Binds the fragment_addonlist layout: a ConstraintLayout root holding a VeilRecyclerFrameView and
 * a LinearLayout, both required. inflate builds the view tree and hands it to bind. bind resolves
 * the two children in order and either returns a binding whose fields never change or throws,
 * naming the missing id.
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

public final class FragmentAddonlistBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final VeilRecyclerFrameView addonListMainPart;

  @NonNull
  public final LinearLayout addonListNoDataPart;

  private FragmentAddonlistBinding(@NonNull ConstraintLayout rootView,
      @NonNull VeilRecyclerFrameView addonListMainPart,
      @NonNull LinearLayout addonListNoDataPart) {
    this.rootView = rootView;
    this.addonListMainPart = addonListMainPart;
    this.addonListNoDataPart = addonListNoDataPart;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddonlistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddonlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; attaching happens separately, so the returned
    // view is the root that bind expects.
    View root = inflater.inflate(R.layout.fragment_addonlist, parent, false);
    // Passing true with a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddonlistBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id still in "id".
    int id;
    missingId: {
      // The list part is checked before the no-data part, so if both are missing, only the list
      // part's id is reported.
      id = R.id.addonListMainPart;
      VeilRecyclerFrameView addonListMainPart = ViewBindings.findChildViewById(rootView, id);
      if (addonListMainPart == null) {
        break missingId;
      }

      id = R.id.addonListNoDataPart;
      LinearLayout addonListNoDataPart = ViewBindings.findChildViewById(rootView, id);
      if (addonListNoDataPart == null) {
        break missingId;
      }

      // Throws ClassCastException when the root view is not a ConstraintLayout, for example if the
      // layout's top element changes type.
      return new FragmentAddonlistBinding((ConstraintLayout) rootView, addonListMainPart,
          addonListNoDataPart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
