/*
 * Binds the four views of activity_initial_backup under a LinearLayout root. inflate builds the
 * tree, optionally attaches it to a parent, and calls bind, which searches for each child by id
 * and throws a NullPointerException naming the first one missing.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvotix.validador.R;

public final class ActivityInitialBackupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * A second ProgressBar under its own id, distinct from progressBar; bind requires both.
   */
  @NonNull
  public final ProgressBar progressSpinner;

  @NonNull
  public final TextView tvPercentage;

  @NonNull
  public final TextView tvProgressText;

  private ActivityInitialBackupBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull ProgressBar progressSpinner,
      @NonNull TextView tvPercentage, @NonNull TextView tvProgressText) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.progressSpinner = progressSpinner;
    this.tvPercentage = tvPercentage;
    this.tvProgressText = tvProgressText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInitialBackupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInitialBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout root is returned and parent, if any, only supplies
    // layout params.
    View root = inflater.inflate(R.layout.activity_initial_backup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches in field order, and the first null skips the remaining lookups. With all four found,
   * the root is cast and the binding built.
   */
  @NonNull
  public static ActivityInitialBackupBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressSpinner;
      ProgressBar progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }

      id = R.id.tvPercentage;
      TextView tvPercentage = ViewBindings.findChildViewById(rootView, id);
      if (tvPercentage == null) {
        break missingId;
      }

      id = R.id.tvProgressText;
      TextView tvProgressText = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressText == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here rather than the
      // NullPointerException below.
      return new ActivityInitialBackupBinding((LinearLayout) rootView, progressBar, progressSpinner,
          tvPercentage, tvProgressText);
    }
    // Only a failed lookup reaches this point. For example, an absent tvPercentage reports
    // "com.cyvotix.validador:id/tvPercentage".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
