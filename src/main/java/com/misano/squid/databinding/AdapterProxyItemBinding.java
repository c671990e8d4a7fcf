/*
 * Wraps one inflated adapter_proxy_item layout: a FrameLayout root and four required child views,
 * which callers reach through fields instead of repeated lookups. Both inflate overloads end in
 * bind. bind looks up each child by id in a fixed order and builds the object only once every one
 * is found; otherwise it throws, naming the first absent id.
 */
package com.misano.squid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misano.squid.R;

public final class AdapterProxyItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView delay;

  @NonNull
  public final TextView delayNum;

  @NonNull
  public final LinearLayout nodeItemLayout;

  @NonNull
  public final TextView prefix;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private AdapterProxyItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView delay,
      @NonNull TextView delayNum, @NonNull LinearLayout nodeItemLayout, @NonNull TextView prefix) {
    this.rootView = rootView;
    this.delay = delay;
    this.delayNum = delayNum;
    this.nodeItemLayout = nodeItemLayout;
    this.prefix = prefix;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterProxyItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterProxyItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching, because LayoutInflater would
    // otherwise return the parent rather than the new root, and bind needs the root; parent still
    // supplies layout params. Passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.adapter_proxy_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterProxyItemBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id still in "id".
    int id;
    missingId: {
      id = R.id.delay;
      ImageView delay = ViewBindings.findChildViewById(rootView, id);
      if (delay == null) {
        break missingId;
      }

      id = R.id.delayNum;
      TextView delayNum = ViewBindings.findChildViewById(rootView, id);
      if (delayNum == null) {
        break missingId;
      }

      id = R.id.nodeItemLayout;
      LinearLayout nodeItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (nodeItemLayout == null) {
        break missingId;
      }

      id = R.id.prefix;
      TextView prefix = ViewBindings.findChildViewById(rootView, id);
      if (prefix == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a FrameLayout.
      return new AdapterProxyItemBinding((FrameLayout) rootView, delay, delayNum, nodeItemLayout,
          prefix);
    }
    // Example: if delayNum is absent, the block exits with id equal to R.id.delayNum, and the
    // message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
