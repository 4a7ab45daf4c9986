/*
 * Binds one row layout made of four text views under a LinearLayout root. bind finds them by id in
 * field order and throws a NullPointerException naming the first one that is absent. When a parent
 * is given, the row is attached through addView after inflation, so the returned binding always
 * wraps the row root, not the parent. This lets several rows go into one container, each with its
 * own binding.
 */
package com.cyvotix.validador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvotix.validador.R;

public final class ItemBoardingPassengerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvItemName;

  @NonNull
  public final TextView tvItemNote;

  @NonNull
  public final TextView tvItemOutcome;

  @NonNull
  public final TextView tvItemTime;

  private ItemBoardingPassengerBinding(@NonNull LinearLayout rootView, @NonNull TextView tvItemName,
      @NonNull TextView tvItemNote, @NonNull TextView tvItemOutcome, @NonNull TextView tvItemTime) {
    this.rootView = rootView;
    this.tvItemName = tvItemName;
    this.tvItemNote = tvItemNote;
    this.tvItemOutcome = tvItemOutcome;
    this.tvItemTime = tvItemTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBoardingPassengerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBoardingPassengerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false still lets the inflater build layout params for that
    // parent, so the row keeps its XML sizing once it is added below.
    View root = inflater.inflate(R.layout.item_boarding_passenger, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBoardingPassengerBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.tvItemName;
      TextView tvItemName = ViewBindings.findChildViewById(rootView, id);
      if (tvItemName == null) {
        break missingId;
      }

      id = R.id.tvItemNote;
      TextView tvItemNote = ViewBindings.findChildViewById(rootView, id);
      if (tvItemNote == null) {
        break missingId;
      }

      id = R.id.tvItemOutcome;
      TextView tvItemOutcome = ViewBindings.findChildViewById(rootView, id);
      if (tvItemOutcome == null) {
        break missingId;
      }

      id = R.id.tvItemTime;
      TextView tvItemTime = ViewBindings.findChildViewById(rootView, id);
      if (tvItemTime == null) {
        break missingId;
      }

      // All four fields are TextViews, so argument order alone decides which field each view lands
      // in.
      return new ItemBoardingPassengerBinding((LinearLayout) rootView, tvItemName, tvItemNote,
          tvItemOutcome, tvItemTime);
    }
    // Example: a row layout lacking tvItemOutcome leaves id at R.id.tvItemOutcome, so tvItemTime
    // is never looked up and the message names tvItemOutcome.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
