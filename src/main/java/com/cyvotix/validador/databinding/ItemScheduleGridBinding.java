/*
 * Binds one schedule grid item layout and exposes its root twice: as the private root returned by
 * getRoot and as the public itemRoot field. bind takes the root itself as itemRoot without any id
 * lookup. It then finds the four text views by id and throws a NullPointerException naming the
 * first one that is missing. Both inflate overloads return a binding whose root is the inflated
 * item, never the parent.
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

public final class ItemScheduleGridBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView; bind sets it by casting the root, so it is never null while the
   * binding exists.
   */
  @NonNull
  public final LinearLayout itemRoot;

  @NonNull
  public final TextView tvDeparture;

  @NonNull
  public final TextView tvLineTitle;

  @NonNull
  public final TextView tvNextHint;

  @NonNull
  public final TextView tvState;

  private ItemScheduleGridBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout itemRoot,
      @NonNull TextView tvDeparture, @NonNull TextView tvLineTitle, @NonNull TextView tvNextHint,
      @NonNull TextView tvState) {
    this.rootView = rootView;
    this.itemRoot = itemRoot;
    this.tvDeparture = tvDeparture;
    this.tvLineTitle = tvLineTitle;
    this.tvNextHint = tvNextHint;
    this.tvState = tvState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemScheduleGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemScheduleGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_schedule_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemScheduleGridBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      // The root is taken as itemRoot directly, with no id lookup, so this step can never reach
      // the missing-view path. A root that is not a LinearLayout throws ClassCastException here,
      // before any child is checked.
      LinearLayout itemRoot = (LinearLayout) rootView;

      id = R.id.tvDeparture;
      TextView tvDeparture = ViewBindings.findChildViewById(rootView, id);
      if (tvDeparture == null) {
        break missingId;
      }

      id = R.id.tvLineTitle;
      TextView tvLineTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLineTitle == null) {
        break missingId;
      }

      id = R.id.tvNextHint;
      TextView tvNextHint = ViewBindings.findChildViewById(rootView, id);
      if (tvNextHint == null) {
        break missingId;
      }

      id = R.id.tvState;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      // rootView is cast again, giving the same object already held as itemRoot.
      return new ItemScheduleGridBinding((LinearLayout) rootView, itemRoot, tvDeparture, tvLineTitle,
          tvNextHint, tvState);
    }
    // Only the four text view ids can reach here, since itemRoot is never looked up; for example,
    // a missing tvState leaves id at R.id.tvState.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
