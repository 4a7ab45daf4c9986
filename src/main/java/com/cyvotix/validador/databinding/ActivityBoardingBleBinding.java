/*
 * Gives typed, final access to the children of the activity_boarding_ble layout, whose root is a
 * LinearLayout. Both inflate overloads create the tree and delegate to bind. bind checks 19
 * children by ID in a fixed order and builds the binding only when all are found; otherwise it
 * throws a NullPointerException naming the first missing ID. The included status-indicator layout
 * is exposed as a nested binding. The root appears both as getRoot() and as rootBoarding.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvotix.validador.R;

/**
 * Instances hold only view references set once in the constructor. They stay valid only for the
 * view tree passed to bind.
 */
public final class ActivityBoardingBleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout boardingCounterBlock;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final AppCompatButton btnFinishTrip;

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
   * Same object as rootView. The root is cast, not searched for, because findChildViewById looks
   * only at descendants.
   */
  @NonNull
  public final LinearLayout rootBoarding;

  /**
   * Exposed as a binding of the included layout; its inner views are reached through this object,
   * not through a View.
   */
  @NonNull
  public final ViewStatusIndicatorsBinding statusIndicators;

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

  @NonNull
  public final LinearLayout waitingContainer;

  /**
   * Private; reached only through bind. The root arrives twice, as rootView and as rootBoarding.
   */
  private ActivityBoardingBleBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout boardingCounterBlock, @NonNull ImageButton btnBack,
      @NonNull AppCompatButton btnFinishTrip, @NonNull ImageView ivFeedbackPhoto,
      @NonNull FrameLayout noticeContainer, @NonNull LinearLayout noticeContent,
      @NonNull LinearLayout queueContainer, @NonNull HorizontalScrollView queueScroll,
      @NonNull LinearLayout queueSection, @NonNull LinearLayout rootBoarding,
      @NonNull ViewStatusIndicatorsBinding statusIndicators, @NonNull TextView tvBoardingCounter,
      @NonNull TextView tvFeedbackName, @NonNull TextView tvFeedbackText,
      @NonNull TextView tvLineName, @NonNull TextView tvQueueFirst, @NonNull TextView tvQueueLast,
      @NonNull TextView tvTripTime, @NonNull LinearLayout waitingContainer) {
    this.rootView = rootView;
    this.boardingCounterBlock = boardingCounterBlock;
    this.btnBack = btnBack;
    this.btnFinishTrip = btnFinishTrip;
    this.ivFeedbackPhoto = ivFeedbackPhoto;
    this.noticeContainer = noticeContainer;
    this.noticeContent = noticeContent;
    this.queueContainer = queueContainer;
    this.queueScroll = queueScroll;
    this.queueSection = queueSection;
    this.rootBoarding = rootBoarding;
    this.statusIndicators = statusIndicators;
    this.tvBoardingCounter = tvBoardingCounter;
    this.tvFeedbackName = tvFeedbackName;
    this.tvFeedbackText = tvFeedbackText;
    this.tvLineName = tvLineName;
    this.tvQueueFirst = tvQueueFirst;
    this.tvQueueLast = tvQueueLast;
    this.tvTripTime = tvTripTime;
    this.waitingContainer = waitingContainer;
  }

  /**
   * Returns the LinearLayout root, identical to rootBoarding.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, no layout parameters are made for the root and nothing is attached.
   */
  @NonNull
  public static ActivityBoardingBleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBoardingBleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the layout root. Passing parent still
    // lets the inflater size the root for that container.
    View root = inflater.inflate(R.layout.activity_boarding_ble, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Runs the lookups in a fixed order and returns only when all required views are present. The
   * first null ends the search and reaches the error path.
   */
  @NonNull
  public static ActivityBoardingBleBinding bind(@NonNull View rootView) {
    // Assigned before every lookup, so after a break it still names the view that failed.
    int id;
    // Each null check breaks out of this labelled block. Only the final return leaves it normally,
    // so the error code after it runs only on a break.
    missingId: {
      id = R.id.boardingCounterBlock;
      LinearLayout boardingCounterBlock = ViewBindings.findChildViewById(rootView, id);
      if (boardingCounterBlock == null) {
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

      // The root is cast here, after the first nine lookups. If a child earlier in the list is
      // absent, the missing-ID error is raised first. A root that is not a LinearLayout fails with
      // ClassCastException only after those nine succeed.
      LinearLayout rootBoarding = (LinearLayout) rootView;

      // The include's top view is located as a plain View. Its concrete type is left to the nested
      // binding.
      id = R.id.statusIndicators;
      View statusIndicators = ViewBindings.findChildViewById(rootView, id);
      if (statusIndicators == null) {
        break missingId;
      }
      // Built right after its null check. If this nested bind throws, the text views and
      // waitingContainer are never checked.
      ViewStatusIndicatorsBinding binding_statusIndicators = ViewStatusIndicatorsBinding.bind(statusIndicators);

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

      // Last required lookup. If only this view is absent, every earlier one was found and the
      // message names waitingContainer.
      id = R.id.waitingContainer;
      LinearLayout waitingContainer = ViewBindings.findChildViewById(rootView, id);
      if (waitingContainer == null) {
        break missingId;
      }

      // rootView is cast again here, but it is the same object held in rootBoarding.
      return new ActivityBoardingBleBinding((LinearLayout) rootView, boardingCounterBlock, btnBack,
          btnFinishTrip, ivFeedbackPhoto, noticeContainer, noticeContent, queueContainer,
          queueScroll, queueSection, rootBoarding, binding_statusIndicators, tvBoardingCounter,
          tvFeedbackName, tvFeedbackText, tvLineName, tvQueueFirst, tvQueueLast, tvTripTime,
          waitingContainer);
    }
    // Gives a name such as com.cyvotix.validador:id/waitingContainer for the absent view, looked
    // up through the resources of the given root.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
