/*
 * Gives typed, final access to the children of the activity_ble_reader layout, so callers do not
 * look each view up by ID again. Both inflate overloads build the view tree and pass it to bind.
 * bind finds every required child by ID and only then calls the private constructor. If a child is
 * absent, the whole binding fails with an exception naming the first missing ID. An instance holds
 * view references and nothing else.
 */
package com.cyvotix.validador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvotix.validador.R;

/**
 * The fields are final and set once, so a binding stays tied to the one tree it was built from. A
 * re-inflated layout needs a new binding.
 */
public final class ActivityBleReaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnBack;

  @NonNull
  public final AppCompatButton btnConnect;

  @NonNull
  public final AppCompatButton btnForget;

  @NonNull
  public final AppCompatButton btnTestCard;

  @NonNull
  public final ProgressBar progressStatus;

  @NonNull
  public final View statusDot;

  @NonNull
  public final TextView tvLastRead;

  @NonNull
  public final TextView tvPairedInfo;

  @NonNull
  public final TextView tvStatus;

  /**
   * Private, so every instance comes from bind, which has already checked that each argument is
   * non-null.
   */
  private ActivityBleReaderBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton btnBack,
      @NonNull AppCompatButton btnConnect, @NonNull AppCompatButton btnForget,
      @NonNull AppCompatButton btnTestCard, @NonNull ProgressBar progressStatus,
      @NonNull View statusDot, @NonNull TextView tvLastRead, @NonNull TextView tvPairedInfo,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnConnect = btnConnect;
    this.btnForget = btnForget;
    this.btnTestCard = btnTestCard;
    this.progressStatus = progressStatus;
    this.statusDot = statusDot;
    this.tvLastRead = tvLastRead;
    this.tvPairedInfo = tvPairedInfo;
    this.tvStatus = tvStatus;
  }

  /**
   * Returns the same object that bind cast to LinearLayout, the top of the inflated tree.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the inflater makes no layout parameters for the root from the XML, and
   * nothing is attached.
   */
  @NonNull
  public static ActivityBleReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBleReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false here and done by hand below. With attachToRoot true, inflate would
    // return the parent instead of the new root. Passing the parent still lets the inflater build
    // the root's layout parameters.
    View root = inflater.inflate(R.layout.activity_ble_reader, parent, false);
    // attachToParent true needs a non-null parent; otherwise addView is called on null and throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the nine required children in a fixed order and returns a binding only when all nine
   * are found.
   */
  @NonNull
  public static ActivityBleReaderBinding bind(@NonNull View rootView) {
    // Set to each ID before its search, so after a break it still holds the ID that was not found.
    int id;
    // A null lookup breaks out of this labelled block to the error path. The block ends in a
    // return, so the code after it runs only on a break.
    missingId: {
      id = R.id.btnBack;
      AppCompatButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnConnect;
      AppCompatButton btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.btnForget;
      AppCompatButton btnForget = ViewBindings.findChildViewById(rootView, id);
      if (btnForget == null) {
        break missingId;
      }

      id = R.id.btnTestCard;
      AppCompatButton btnTestCard = ViewBindings.findChildViewById(rootView, id);
      if (btnTestCard == null) {
        break missingId;
      }

      id = R.id.progressStatus;
      ProgressBar progressStatus = ViewBindings.findChildViewById(rootView, id);
      if (progressStatus == null) {
        break missingId;
      }

      id = R.id.statusDot;
      View statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      id = R.id.tvLastRead;
      TextView tvLastRead = ViewBindings.findChildViewById(rootView, id);
      if (tvLastRead == null) {
        break missingId;
      }

      id = R.id.tvPairedInfo;
      TextView tvPairedInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvPairedInfo == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a LinearLayout, even when
      // every child was found.
      return new ActivityBleReaderBinding((LinearLayout) rootView, btnBack, btnConnect, btnForget,
          btnTestCard, progressStatus, statusDot, tvLastRead, tvPairedInfo, tvStatus);
    }
    // Turns the numeric ID into a resource name such as com.cyvotix.validador:id/tvStatus. If
    // several views are absent, only the first one in lookup order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
