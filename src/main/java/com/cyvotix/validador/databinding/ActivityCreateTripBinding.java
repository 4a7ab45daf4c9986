/*
 * Binds the trip-creation screen from activity_create_trip: inflate builds the tree and passes its
 * root to bind. bind finds the buttons, spinners, progress views, hint and label texts under that
 * root and hands them to a private constructor as one holder of final fields. One child,
 * statusIndicators, is not kept as a raw view but wrapped in its own ViewStatusIndicatorsBinding,
 * so its inner views are reached through that nested object. Lookups stop at the first absent view
 * and report its resource name instead of building a partial holder.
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

/**
 * Instances exist only through bind, since the constructor is private; each public field is
 * assigned once and refers to a view inside the tree returned by getRoot.
 */
public final class ActivityCreateTripBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnBackToMenu;

  @NonNull
  public final AppCompatButton btnEndJourney;

  @NonNull
  public final AppCompatButton btnStartTrip;

  @NonNull
  public final TextView labelServiceVariant;

  /**
   * loadProgressBar and progressBar are found by different IDs, so they are separate views and
   * changing one does not affect the other.
   */
  @NonNull
  public final ProgressBar loadProgressBar;

  @NonNull
  public final LinearLayout loadProgressContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Spinner spinnerContract;

  @NonNull
  public final Spinner spinnerLine;

  @NonNull
  public final Spinner spinnerLineHour;

  @NonNull
  public final Spinner spinnerServiceVariant;

  @NonNull
  public final Spinner spinnerVehicle;

  /**
   * Holds a binding, not a view: bind wraps the view found at R.id.statusIndicators, so callers go
   * through this object's own fields to reach the included views.
   */
  @NonNull
  public final ViewStatusIndicatorsBinding statusIndicators;

  @NonNull
  public final LinearLayout syncHintContainer;

  @NonNull
  public final TextView tvContractLabel;

  @NonNull
  public final TextView tvEndOfBlockHint;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvLoadProgress;

  @NonNull
  public final TextView tvSyncHint;

  @NonNull
  public final TextView tvSyncRefusalWarning;

  @NonNull
  public final TextView tvVehicleLabel;

  /**
   * The parameter order must match the argument order in bind exactly. Many parameters share a
   * type (eight TextViews, five Spinners, three buttons), so a swap would still compile and wire
   * the wrong view to a field.
   */
  private ActivityCreateTripBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnBackToMenu, @NonNull AppCompatButton btnEndJourney,
      @NonNull AppCompatButton btnStartTrip, @NonNull TextView labelServiceVariant,
      @NonNull ProgressBar loadProgressBar, @NonNull LinearLayout loadProgressContainer,
      @NonNull ProgressBar progressBar, @NonNull Spinner spinnerContract, @NonNull Spinner spinnerLine,
      @NonNull Spinner spinnerLineHour, @NonNull Spinner spinnerServiceVariant,
      @NonNull Spinner spinnerVehicle, @NonNull ViewStatusIndicatorsBinding statusIndicators,
      @NonNull LinearLayout syncHintContainer, @NonNull TextView tvContractLabel,
      @NonNull TextView tvEndOfBlockHint, @NonNull TextView tvError, @NonNull TextView tvLoadProgress,
      @NonNull TextView tvSyncHint, @NonNull TextView tvSyncRefusalWarning,
      @NonNull TextView tvVehicleLabel) {
    this.rootView = rootView;
    this.btnBackToMenu = btnBackToMenu;
    this.btnEndJourney = btnEndJourney;
    this.btnStartTrip = btnStartTrip;
    this.labelServiceVariant = labelServiceVariant;
    this.loadProgressBar = loadProgressBar;
    this.loadProgressContainer = loadProgressContainer;
    this.progressBar = progressBar;
    this.spinnerContract = spinnerContract;
    this.spinnerLine = spinnerLine;
    this.spinnerLineHour = spinnerLineHour;
    this.spinnerServiceVariant = spinnerServiceVariant;
    this.spinnerVehicle = spinnerVehicle;
    this.statusIndicators = statusIndicators;
    this.syncHintContainer = syncHintContainer;
    this.tvContractLabel = tvContractLabel;
    this.tvEndOfBlockHint = tvEndOfBlockHint;
    this.tvError = tvError;
    this.tvLoadProgress = tvLoadProgress;
    this.tvSyncHint = tvSyncHint;
    this.tvSyncRefusalWarning = tvSyncRefusalWarning;
    this.tvVehicleLabel = tvVehicleLabel;
  }

  /**
   * Returns the root typed as LinearLayout rather than the View that ViewBinding declares, so
   * callers can use LinearLayout methods without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateTripBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root comes back detached and the
    // caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateTripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing false lets the inflater read layout parameters from parent
    // without adding root. The next branch does the adding and needs parent non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_create_trip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateTripBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block is the only exit for a missing view: every failed lookup breaks out of
    // it, and only full success returns from inside it. Lookups follow field-name order, so if
    // spinnerLine and tvError were both absent, id would hold R.id.spinnerLine at the break and
    // the later views would not be searched.
    missingId: {
      id = R.id.btnBackToMenu;
      AppCompatButton btnBackToMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnBackToMenu == null) {
        break missingId;
      }

      id = R.id.btnEndJourney;
      AppCompatButton btnEndJourney = ViewBindings.findChildViewById(rootView, id);
      if (btnEndJourney == null) {
        break missingId;
      }

      id = R.id.btnStartTrip;
      AppCompatButton btnStartTrip = ViewBindings.findChildViewById(rootView, id);
      if (btnStartTrip == null) {
        break missingId;
      }

      id = R.id.labelServiceVariant;
      TextView labelServiceVariant = ViewBindings.findChildViewById(rootView, id);
      if (labelServiceVariant == null) {
        break missingId;
      }

      id = R.id.loadProgressBar;
      ProgressBar loadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadProgressBar == null) {
        break missingId;
      }

      id = R.id.loadProgressContainer;
      LinearLayout loadProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadProgressContainer == null) {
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

      id = R.id.spinnerLine;
      Spinner spinnerLine = ViewBindings.findChildViewById(rootView, id);
      if (spinnerLine == null) {
        break missingId;
      }

      id = R.id.spinnerLineHour;
      Spinner spinnerLineHour = ViewBindings.findChildViewById(rootView, id);
      if (spinnerLineHour == null) {
        break missingId;
      }

      id = R.id.spinnerServiceVariant;
      Spinner spinnerServiceVariant = ViewBindings.findChildViewById(rootView, id);
      if (spinnerServiceVariant == null) {
        break missingId;
      }

      id = R.id.spinnerVehicle;
      Spinner spinnerVehicle = ViewBindings.findChildViewById(rootView, id);
      if (spinnerVehicle == null) {
        break missingId;
      }

      id = R.id.statusIndicators;
      // Found as a plain View because the field stores a binding, not a widget type.
      View statusIndicators = ViewBindings.findChildViewById(rootView, id);
      if (statusIndicators == null) {
        break missingId;
      }
      // The nested bind runs in the middle of the sequence, before syncHintContainer is searched,
      // so any check it makes on its own children happens before the remaining lookups here.
      ViewStatusIndicatorsBinding binding_statusIndicators = ViewStatusIndicatorsBinding.bind(statusIndicators);

      id = R.id.syncHintContainer;
      LinearLayout syncHintContainer = ViewBindings.findChildViewById(rootView, id);
      if (syncHintContainer == null) {
        break missingId;
      }

      id = R.id.tvContractLabel;
      TextView tvContractLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvContractLabel == null) {
        break missingId;
      }

      id = R.id.tvEndOfBlockHint;
      TextView tvEndOfBlockHint = ViewBindings.findChildViewById(rootView, id);
      if (tvEndOfBlockHint == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvLoadProgress;
      TextView tvLoadProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadProgress == null) {
        break missingId;
      }

      id = R.id.tvSyncHint;
      TextView tvSyncHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncHint == null) {
        break missingId;
      }

      id = R.id.tvSyncRefusalWarning;
      TextView tvSyncRefusalWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncRefusalWarning == null) {
        break missingId;
      }

      id = R.id.tvVehicleLabel;
      TextView tvVehicleLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvVehicleLabel == null) {
        break missingId;
      }

      // Arguments are passed in the constructor's parameter order, with the nested binding in the
      // place of the raw statusIndicators view.
      return new ActivityCreateTripBinding((LinearLayout) rootView, btnBackToMenu, btnEndJourney,
          btnStartTrip, labelServiceVariant, loadProgressBar, loadProgressContainer, progressBar,
          spinnerContract, spinnerLine, spinnerLineHour, spinnerServiceVariant, spinnerVehicle,
          binding_statusIndicators, syncHintContainer, tvContractLabel, tvEndOfBlockHint, tvError,
          tvLoadProgress, tvSyncHint, tvSyncRefusalWarning, tvVehicleLabel);
    }
    // Reached only through a break, so id is the last ID assigned, which is the ID of the view
    // whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
