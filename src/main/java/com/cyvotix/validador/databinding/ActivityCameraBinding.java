/*
 * Wraps the camera screen's layout: inflate builds the view tree from activity_camera and passes
 * its root to bind, which finds the action bar, the two image views and the camera preview under
 * that root and stores them in final fields. Callers keep the returned object and reach the root
 * through getRoot and the children through its public fields.
 */
package com.cyvotix.validador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvotix.validador.R;
import com.cyvotix.validador.ui.widget.EasyActionbar;
import com.cyvotix.validador.utils.facepass.camera.CameraPreview;

public final class ActivityCameraBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EasyActionbar actionbar;

  @NonNull
  public final ImageView backFront;

  @NonNull
  public final CameraPreview preview;

  @NonNull
  public final ImageView takePhoto;

  private ActivityCameraBinding(@NonNull LinearLayout rootView, @NonNull EasyActionbar actionbar,
      @NonNull ImageView backFront, @NonNull CameraPreview preview,
      @NonNull ImageView takePhoto) {
    this.rootView = rootView;
    this.actionbar = actionbar;
    this.backFront = backFront;
    this.preview = preview;
    this.takePhoto = takePhoto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for root, and
    // attaching is left to the next step. That step needs parent to be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id naming the first
    // absent view. For example, with actionbar present and back_front absent, the block exits at
    // back_front, and preview and take_photo are never searched.
    missingId: {
      id = R.id.actionbar;
      EasyActionbar actionbar = ViewBindings.findChildViewById(rootView, id);
      if (actionbar == null) {
        break missingId;
      }

      id = R.id.back_front;
      ImageView backFront = ViewBindings.findChildViewById(rootView, id);
      if (backFront == null) {
        break missingId;
      }

      id = R.id.preview;
      CameraPreview preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.take_photo;
      ImageView takePhoto = ViewBindings.findChildViewById(rootView, id);
      if (takePhoto == null) {
        break missingId;
      }

      // The cast requires the root of the bound tree to be a LinearLayout; any other view type
      // fails here with a ClassCastException.
      return new ActivityCameraBinding((LinearLayout) rootView, actionbar, backFront, preview,
          takePhoto);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
