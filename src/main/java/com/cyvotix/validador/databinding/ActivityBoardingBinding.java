/*
 * Gives typed, final access to the children of the activity_boarding layout, whose root is a
 * ConstraintLayout. inflate builds the tree and hands it to bind. bind checks 22 children in a
 * fixed order and calls the private constructor only when all are present; otherwise it throws a
 * NullPointerException naming the first absent ID. The included status-indicator layout is exposed
 * as its own nested binding, not as a plain View. The root itself is exposed twice, as getRoot()
 * and as the boarding field.
 */
package com.cyvotix.validador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvotix.validador.R;
import com.cyvotix.validador.utils.facepass.FaceView;
import com.cyvotix.validador.utils.facepass.camera.CameraPreview;

/**
 * Holds only references, assigned once. The binding belongs to one inflated tree and must be
 * rebuilt if the layout is inflated again.
 */
public final class ActivityBoardingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView. bind casts the root instead of searching for it, because
   * ViewBindings.findChildViewById searches only below the view it is given.
   */
  @NonNull
  public final ConstraintLayout boarding;

  @NonNull
  public final LinearLayout boardingCounterBlock;

  @NonNull
  public final ConstraintLayout bottomContainer;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final AppCompatButton btnFinishTrip;

  /**
   * Matched by ID alone. The generic lookup is cast to CameraPreview at assignment, so a view of
   * another class under this ID fails with ClassCastException rather than a missing-ID error.
   */
  @NonNull
  public final CameraPreview cameraPreview;

  @NonNull
  public final FaceView faceView;

  @NonNull
  public final FrameLayout headerOverlay;

  @NonNull
  public final ImageView ivFeedbackPhoto;

  @NonNull
  public final FrameLayout noticeContainer;

  @NonNull
  public final LinearLayout noticeContent;

  @NonNull
  public final LinearLayout queueContainer;

  @NonNull
  public final HorizontalScrollView queueScroll;

  @NonNull
  public final LinearLayout queueSection;

  /**
   * A binding object, not a View. Children of the included layout are reached through it, for
   * example statusIndicators.getRoot() for the include's top view.
   */
  @NonNull
  public final ViewStatusIndicatorsBinding statusIndicators;

  @NonNull
  public final FrameLayout statusIndicatorsOverlay;

  @NonNull
  public final TextView tvBoardingCounter;

  @NonNull
  public final TextView tvFeedbackName;

  @NonNull
  public final TextView tvFeedbackText;

  @NonNull
  public final TextView tvLineName;

  @NonNull
  public final TextView tvQueueFirst;

  @NonNull
  public final TextView tvQueueLast;

  @NonNull
  public final TextView tvTripTime;

  /**
   * Private; bind is the only caller. It passes the root twice, once as rootView and once as
   * boarding.
   */
  private ActivityBoardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout boarding, @NonNull LinearLayout boardingCounterBlock,
      @NonNull ConstraintLayout bottomContainer, @NonNull ImageButton btnBack,
      @NonNull AppCompatButton btnFinishTrip, @NonNull CameraPreview cameraPreview,
      @NonNull FaceView faceView, @NonNull FrameLayout headerOverlay,
      @NonNull ImageView ivFeedbackPhoto, @NonNull FrameLayout noticeContainer,
      @NonNull LinearLayout noticeContent, @NonNull LinearLayout queueContainer,
      @NonNull HorizontalScrollView queueScroll, @NonNull LinearLayout queueSection,
      @NonNull ViewStatusIndicatorsBinding statusIndicators,
      @NonNull FrameLayout statusIndicatorsOverlay, @NonNull TextView tvBoardingCounter,
      @NonNull TextView tvFeedbackName, @NonNull TextView tvFeedbackText,
      @NonNull TextView tvLineName, @NonNull TextView tvQueueFirst, @NonNull TextView tvQueueLast,
      @NonNull TextView tvTripTime) {
    this.rootView = rootView;
    this.boarding = boarding;
    this.boardingCounterBlock = boardingCounterBlock;
    this.bottomContainer = bottomContainer;
    this.btnBack = btnBack;
    this.btnFinishTrip = btnFinishTrip;
    this.cameraPreview = cameraPreview;
    this.faceView = faceView;
    this.headerOverlay = headerOverlay;
    this.ivFeedbackPhoto = ivFeedbackPhoto;
    this.noticeContainer = noticeContainer;
    this.noticeContent = noticeContent;
    this.queueContainer = queueContainer;
    this.queueScroll = queueScroll;
    this.queueSection = queueSection;
    this.statusIndicators = statusIndicators;
    this.statusIndicatorsOverlay = statusIndicatorsOverlay;
    this.tvBoardingCounter = tvBoardingCounter;
    this.tvFeedbackName = tvFeedbackName;
    this.tvFeedbackText = tvFeedbackText;
    this.tvLineName = tvLineName;
    this.tvQueueFirst = tvQueueFirst;
    this.tvQueueLast = tvQueueLast;
    this.tvTripTime = tvTripTime;
  }

  /**
   * Returns the ConstraintLayout root, the same instance held in boarding.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment; layout parameters written on the XML root are not
   * applied.
   */
  @NonNull
  public static ActivityBoardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBoardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false in the call, so the returned view is the new root and never the
    // parent. Attaching, when asked for, happens on the next line.
    View root = inflater.inflate(R.layout.activity_boarding, parent, false);
    // A null parent with attachToParent true makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves every required child, stopping at the first absent one. The order of the lookups
   * below is the order in which a missing view is detected and reported.
   */
  @NonNull
  public static ActivityBoardingBinding bind(@NonNull View rootView) {
    // Always holds the ID of the lookup in progress, so the error path can name the exact view
    // that was not found.
    int id;
    missingId: {
      // Done before any search, so a root that is not a ConstraintLayout fails with
      // ClassCastException before any child is checked.
      ConstraintLayout boarding = (ConstraintLayout) rootView;

      id = R.id.boardingCounterBlock;
      LinearLayout boardingCounterBlock = ViewBindings.findChildViewById(rootView, id);
      if (boardingCounterBlock == null) {
        break missingId;
      }

      id = R.id.bottomContainer;
      ConstraintLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnFinishTrip;
      AppCompatButton btnFinishTrip = ViewBindings.findChildViewById(rootView, id);
      if (btnFinishTrip == null) {
        break missingId;
      }

      // This ID is snake case, camera_preview, while the field is cameraPreview. Searching the
      // layout for the field name will not find the view.
      id = R.id.camera_preview;
      CameraPreview cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      // Like cameraPreview, this is a project class. A view of a different type under face_view
      // fails at the assignment's cast, not at the null check.
      id = R.id.face_view;
      FaceView faceView = ViewBindings.findChildViewById(rootView, id);
      if (faceView == null) {
        break missingId;
      }

      id = R.id.headerOverlay;
      FrameLayout headerOverlay = ViewBindings.findChildViewById(rootView, id);
      if (headerOverlay == null) {
        break missingId;
      }

      id = R.id.ivFeedbackPhoto;
      ImageView ivFeedbackPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivFeedbackPhoto == null) {
        break missingId;
      }

      id = R.id.noticeContainer;
      FrameLayout noticeContainer = ViewBindings.findChildViewById(rootView, id);
      if (noticeContainer == null) {
        break missingId;
      }

      id = R.id.noticeContent;
      LinearLayout noticeContent = ViewBindings.findChildViewById(rootView, id);
      if (noticeContent == null) {
        break missingId;
      }

      id = R.id.queueContainer;
      LinearLayout queueContainer = ViewBindings.findChildViewById(rootView, id);
      if (queueContainer == null) {
        break missingId;
      }

      id = R.id.queueScroll;
      HorizontalScrollView queueScroll = ViewBindings.findChildViewById(rootView, id);
      if (queueScroll == null) {
        break missingId;
      }

      id = R.id.queueSection;
      LinearLayout queueSection = ViewBindings.findChildViewById(rootView, id);
      if (queueSection == null) {
        break missingId;
      }

      // Only the top view of the include is checked here; it is looked up as a plain View because
      // its real type belongs to the nested binding.
      id = R.id.statusIndicators;
      View statusIndicators = ViewBindings.findChildViewById(rootView, id);
      if (statusIndicators == null) {
        break missingId;
      }
      // Built right after its null check, before the later lookups run. If this nested bind
      // throws, the IDs after it are never checked.
      ViewStatusIndicatorsBinding binding_statusIndicators = ViewStatusIndicatorsBinding.bind(statusIndicators);

      // Has an ID separate from statusIndicators above, so both views must exist for the binding
      // to succeed.
      id = R.id.statusIndicatorsOverlay;
      FrameLayout statusIndicatorsOverlay = ViewBindings.findChildViewById(rootView, id);
      if (statusIndicatorsOverlay == null) {
        break missingId;
      }

      id = R.id.tvBoardingCounter;
      TextView tvBoardingCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvBoardingCounter == null) {
        break missingId;
      }

      id = R.id.tvFeedbackName;
      TextView tvFeedbackName = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedbackName == null) {
        break missingId;
      }

      id = R.id.tvFeedbackText;
      TextView tvFeedbackText = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedbackText == null) {
        break missingId;
      }

      id = R.id.tvLineName;
      TextView tvLineName = ViewBindings.findChildViewById(rootView, id);
      if (tvLineName == null) {
        break missingId;
      }

      id = R.id.tvQueueFirst;
      TextView tvQueueFirst = ViewBindings.findChildViewById(rootView, id);
      if (tvQueueFirst == null) {
        break missingId;
      }

      id = R.id.tvQueueLast;
      TextView tvQueueLast = ViewBindings.findChildViewById(rootView, id);
      if (tvQueueLast == null) {
        break missingId;
      }

      id = R.id.tvTripTime;
      TextView tvTripTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTripTime == null) {
        break missingId;
      }

      // rootView is cast once more here, but it is the same object already checked and held in
      // boarding.
      return new ActivityBoardingBinding((ConstraintLayout) rootView, boarding, boardingCounterBlock,
          bottomContainer, btnBack, btnFinishTrip, cameraPreview, faceView, headerOverlay,
          ivFeedbackPhoto, noticeContainer, noticeContent, queueContainer, queueScroll, queueSection,
          binding_statusIndicators, statusIndicatorsOverlay, tvBoardingCounter, tvFeedbackName,
          tvFeedbackText, tvLineName, tvQueueFirst, tvQueueLast, tvTripTime);
    }
    // Converts the ID to a name such as com.cyvotix.validador:id/face_view when that view is
    // absent. getResources() is read from the root that was passed in.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as NullPointerException, not a resource exception, so callers that catch one type
    // will not catch the other.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
