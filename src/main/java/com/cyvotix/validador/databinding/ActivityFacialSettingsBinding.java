/*
 * Binds the facial settings screen: inflate builds activity_facial_settings, and bind finds the
 * back button and a container layout under the root. bind returns them with the root in a holder
 * of final fields. Only bind creates the holder, and it throws instead of returning one when
 * either view is absent.
 */
package com.cyvotix.validador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvotix.validador.R;

public final class ActivityFacialSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backButton;

  /**
   * A LinearLayout found by ID inside the root; it is a separate view from the root itself, which
   * getRoot returns.
   */
  @NonNull
  public final LinearLayout containerLayout;

  private ActivityFacialSettingsBinding(@NonNull LinearLayout rootView, @NonNull Button backButton,
      @NonNull LinearLayout containerLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.containerLayout = containerLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFacialSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFacialSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_facial_settings, parent, false);
    // attachToParent true requires a non-null parent; root was inflated unattached, so this adds
    // it once.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFacialSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // backButton is checked before containerLayout, so when both are absent the exception names
    // backButton.
    missingId: {
      id = R.id.backButton;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.containerLayout;
      LinearLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      return new ActivityFacialSettingsBinding((LinearLayout) rootView, backButton, containerLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
