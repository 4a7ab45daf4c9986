/*
 * Holds typed references to the views of the schedule grid screen layout, so callers need no id
 * lookups of their own. Either inflate overload ends in bind, which looks up each required child
 * by id in a fixed order. For the status indicators child, bind hands that subtree to
 * ViewStatusIndicatorsBinding.bind, which gives it its own nested binding. The first child not
 * found stops the lookup, and bind throws a NullPointerException carrying that id's resource name,
 * so a layout missing any view fails at bind time rather than on later use.
 */
package com.cyvotix.validador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvotix.validador.R;

public final class ActivityScheduleGridBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnBack;

  @NonNull
  public final AppCompatButton btnRefresh;

  @NonNull
  public final RecyclerView rvGrid;

  /**
   * A nested binding over the statusIndicators child rather than a plain view reference, so that
   * child's own views are reached as fields of this object.
   */
  @NonNull
  public final ViewStatusIndicatorsBinding statusIndicators;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  private ActivityScheduleGridBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton btnBack,
      @NonNull AppCompatButton btnRefresh, @NonNull RecyclerView rvGrid,
      @NonNull ViewStatusIndicatorsBinding statusIndicators, @NonNull TextView tvEmpty,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnRefresh = btnRefresh;
    this.rvGrid = rvGrid;
    this.statusIndicators = statusIndicators;
    this.tvEmpty = tvEmpty;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScheduleGridBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScheduleGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached, passing parent only so the inflater can build layout params for
    // it. Inflating with attachToRoot true would return the parent instead of the inflated root,
    // and bind needs the root.
    View root = inflater.inflate(R.layout.activity_schedule_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScheduleGridBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.btnBack;
      AppCompatButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      AppCompatButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.rvGrid;
      RecyclerView rvGrid = ViewBindings.findChildViewById(rootView, id);
      if (rvGrid == null) {
        break missingId;
      }

      id = R.id.statusIndicators;
      View statusIndicators = ViewBindings.findChildViewById(rootView, id);
      if (statusIndicators == null) {
        break missingId;
      }
      // Any failure inside ViewStatusIndicatorsBinding.bind comes out of this line, before tvEmpty
      // and the remaining views are looked up.
      ViewStatusIndicatorsBinding binding_statusIndicators = ViewStatusIndicatorsBinding.bind(statusIndicators);

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new ActivityScheduleGridBinding((LinearLayout) rootView, btnBack, btnRefresh, rvGrid,
          binding_statusIndicators, tvEmpty, tvSubtitle, tvTitle);
    }
    // id still holds the last value assigned, which is the one whose lookup returned null. For
    // example, if btnBack and btnRefresh are found but rvGrid is not, id is R.id.rvGrid and the
    // message carries rvGrid's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
