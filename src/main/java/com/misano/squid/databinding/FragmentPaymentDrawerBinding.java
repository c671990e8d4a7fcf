/*
 * Binds the three required views of fragment_payment_drawer, two buttons and an image view, to
 * final fields under a LinearLayout root. The inflate overloads build the tree and pass it to
 * bind. bind checks each id in turn and either builds the instance or throws, naming the first
 * absent view.
 */
package com.misano.squid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misano.squid.R;

public final class FragmentPaymentDrawerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnPaymentComplete;

  @NonNull
  public final AppCompatButton btnPaymentSaveToAlbum;

  /**
   * Declared as ImageView, so the layout may use ImageView or any subclass for this id; the
   * generic result of findChildViewById is cast to this type on assignment in bind.
   */
  @NonNull
  public final ImageView ivPaymentQrCode;

  private FragmentPaymentDrawerBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnPaymentComplete, @NonNull AppCompatButton btnPaymentSaveToAlbum,
      @NonNull ImageView ivPaymentQrCode) {
    this.rootView = rootView;
    this.btnPaymentComplete = btnPaymentComplete;
    this.btnPaymentSaveToAlbum = btnPaymentSaveToAlbum;
    this.ivPaymentQrCode = ivPaymentQrCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaymentDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaymentDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the root itself is returned; a null parent with
    // attachToParent true fails on the addView below.
    View root = inflater.inflate(R.layout.fragment_payment_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaymentDrawerBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still set.
    int id;
    // Checked in field order: the complete button, then save-to-album, then the QR image; if the
    // first two exist and the image is absent, id still holds iv_payment_qr_code when the block is
    // left.
    missingId: {
      id = R.id.btn_payment_complete;
      AppCompatButton btnPaymentComplete = ViewBindings.findChildViewById(rootView, id);
      if (btnPaymentComplete == null) {
        break missingId;
      }

      id = R.id.btn_payment_save_to_album;
      AppCompatButton btnPaymentSaveToAlbum = ViewBindings.findChildViewById(rootView, id);
      if (btnPaymentSaveToAlbum == null) {
        break missingId;
      }

      id = R.id.iv_payment_qr_code;
      ImageView ivPaymentQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivPaymentQrCode == null) {
        break missingId;
      }

      return new FragmentPaymentDrawerBinding((LinearLayout) rootView, btnPaymentComplete,
          btnPaymentSaveToAlbum, ivPaymentQrCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
