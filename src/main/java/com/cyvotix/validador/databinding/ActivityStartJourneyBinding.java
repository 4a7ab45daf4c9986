/*
 * Binds the start-journey screen layout: two buttons, a progress bar, two spinners, a nested
 * status indicators binding, a LinearLayout container and two text views. Each inflate overload
 * inflates the layout unattached and passes the root to bind, which resolves the nine children by
 * id in a fixed order. The status indicators child is wrapped by ViewStatusIndicatorsBinding.bind
 * as soon as it is found, so its own views are reached through that nested object. A missing child
 * ends the lookup with a NullPointerException naming that view, and the root itself is cast to
 * LinearLayout.
 */
package com.cyvotix.validador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvotix.validador.R;

public final class ActivityStartJourneyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnStartJourney;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Spinner spinnerContract;

  @NonNull
  public final Spinner spinnerVehicle;

  @NonNull
  public final ViewStatusIndicatorsBinding statusIndicators;

  /**
   * Declared as a LinearLayout, so in bind the found view is cast to that type; a view of another
   * class at this id fails with ClassCastException.
   */
  @NonNull
  public final LinearLayout syncHintContainer;

  @NonNull
  public final TextView tvDriverName;

  @NonNull
  public final TextView tvError;

  private ActivityStartJourneyBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnCancel, @NonNull AppCompatButton btnStartJourney,
      @NonNull ProgressBar progressBar, @NonNull Spinner spinnerContract,
      @NonNull Spinner spinnerVehicle, @NonNull ViewStatusIndicatorsBinding statusIndicators,
      @NonNull LinearLayout syncHintContainer, @NonNull TextView tvDriverName,
      @NonNull TextView tvError) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnStartJourney = btnStartJourney;
    this.progressBar = progressBar;
    this.spinnerContract = spinnerContract;
    this.spinnerVehicle = spinnerVehicle;
    this.statusIndicators = statusIndicators;
    this.syncHintContainer = syncHintContainer;
    this.tvDriverName = tvDriverName;
    this.tvError = tvError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartJourneyBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartJourneyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_start_journey, parent, false);
    if (attachToParent) {
      // Attaching here rather than through the inflater keeps root pointing at the inflated
      // layout; parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartJourneyBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.btnCancel;
      AppCompatButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnStartJourney;
      AppCompatButton btnStartJourney = ViewBindings.findChildViewById(rootView, id);
      if (btnStartJourney == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.spinnerContract;
      Spinner spinnerContract = ViewBindings.findChildViewById(rootView, id);
      if (spinnerContract == null) {
        break missingId;
      }

      id = R.id.spinnerVehicle;
      Spinner spinnerVehicle = ViewBindings.findChildViewById(rootView, id);
      if (spinnerVehicle == null) {
        break missingId;
      }

      id = R.id.statusIndicators;
      View statusIndicators = ViewBindings.findChildViewById(rootView, id);
      if (statusIndicators == null) {
        break missingId;
      }
      // Built right after the null check, so the nested binding exists before the remaining three
      // lookups; a failure inside that bind comes out of this line.
      ViewStatusIndicatorsBinding binding_statusIndicators = ViewStatusIndicatorsBinding.bind(statusIndicators);

      id = R.id.syncHintContainer;
      LinearLayout syncHintContainer = ViewBindings.findChildViewById(rootView, id);
      if (syncHintContainer == null) {
        break missingId;
      }

      id = R.id.tvDriverName;
      TextView tvDriverName = ViewBindings.findChildViewById(rootView, id);
      if (tvDriverName == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      // All nine lookups passed. Fields are stored by argument position, so reordering this
      // argument list would silently swap same-typed views such as the two spinners or the two
      // buttons.
      return new ActivityStartJourneyBinding((LinearLayout) rootView, btnCancel, btnStartJourney,
          progressBar, spinnerContract, spinnerVehicle, binding_statusIndicators, syncHintContainer,
          tvDriverName, tvError);
    }
    // Example: with every view present except tvDriverName, id holds R.id.tvDriverName when the
    // block is left, and the message carries that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
