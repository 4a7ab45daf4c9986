/*
 * Binds the boarding passengers dialog layout, whose root is a FrameLayout holding a scroll view,
 * a LinearLayout container and a text view. Inflation goes through bind, which finds the three
 * children by id and throws a NullPointerException naming the first one that is absent. getRoot
 * returns the root typed as FrameLayout, and bind casts the root to that type.
 */
package com.cyvotix.validador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvotix.validador.R;

public final class DialogBoardingPassengersBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The binding references only this container, not any children later placed in it.
   */
  @NonNull
  public final LinearLayout passengersContainer;

  @NonNull
  public final ScrollView passengersScroll;

  @NonNull
  public final TextView tvPassengersEmpty;

  private DialogBoardingPassengersBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout passengersContainer, @NonNull ScrollView passengersScroll,
      @NonNull TextView tvPassengersEmpty) {
    this.rootView = rootView;
    this.passengersContainer = passengersContainer;
    this.passengersScroll = passengersScroll;
    this.tvPassengersEmpty = tvPassengersEmpty;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBoardingPassengersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBoardingPassengersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned view is the dialog root itself; attachment, if
    // requested, follows through addView.
    View root = inflater.inflate(R.layout.dialog_boarding_passengers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBoardingPassengersBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.passengersContainer;
      LinearLayout passengersContainer = ViewBindings.findChildViewById(rootView, id);
      if (passengersContainer == null) {
        break missingId;
      }

      id = R.id.passengersScroll;
      ScrollView passengersScroll = ViewBindings.findChildViewById(rootView, id);
      if (passengersScroll == null) {
        break missingId;
      }

      id = R.id.tvPassengersEmpty;
      TextView tvPassengersEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvPassengersEmpty == null) {
        break missingId;
      }

      // The root must be a FrameLayout; a root of any other type throws ClassCastException here.
      return new DialogBoardingPassengersBinding((FrameLayout) rootView, passengersContainer,
          passengersScroll, tvPassengersEmpty);
    }
    // Example: if passengersContainer is found but passengersScroll is not, id is
    // R.id.passengersScroll and tvPassengersEmpty is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
