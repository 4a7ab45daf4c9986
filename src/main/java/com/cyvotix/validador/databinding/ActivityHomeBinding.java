/*
 * Binds the views of the activity_home layout to typed fields. inflate builds the tree from
 * R.layout.activity_home, optionally adds it to a parent, and passes the root to bind. bind looks
 * up each required child by id and either builds the binding or throws a NullPointerException that
 * names the first id it could not find. The root must be a ConstraintLayout because bind casts it,
 * and the statusIndicators child is wrapped in its own ViewStatusIndicatorsBinding rather than
 * kept as a view.
 */
package com.cyvotix.validador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvotix.validador.R;

public final class ActivityHomeBinding implements ViewBinding {
  /**
   * The top of the bound tree, returned by getRoot; typed ConstraintLayout because bind casts the
   * view it receives to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnAbrirViagem;

  @NonNull
  public final ImageButton btnConfiguracoes;

  @NonNull
  public final LinearLayout btnEncerrarJornada;

  @NonNull
  public final LinearLayout btnFecharViagem;

  @NonNull
  public final LinearLayout btnGradeHorarios;

  @NonNull
  public final LinearLayout btnTrocarContrato;

  @NonNull
  public final LinearLayout cardJourney;

  @NonNull
  public final View journeyDivider;

  /**
   * Holds a ViewStatusIndicatorsBinding built by bind from the view with id statusIndicators, so
   * that view's children are reached through the nested binding rather than a View field.
   */
  @NonNull
  public final ViewStatusIndicatorsBinding statusIndicators;

  @NonNull
  public final LinearLayout tripInfoRow;

  @NonNull
  public final TextView tvContract;

  @NonNull
  public final TextView tvDriverName;

  @NonNull
  public final TextView tvDriverRegister;

  @NonNull
  public final TextView tvEncerrarJornadaReason;

  @NonNull
  public final TextView tvFecharViagemReason;

  @NonNull
  public final TextView tvLine;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTripPill;

  @NonNull
  public final TextView tvTrocarContratoReason;

  @NonNull
  public final TextView tvVehicle;

  @NonNull
  public final TextView tvVersion;

  /**
   * Private, so bind is the only caller and every argument has already passed its null check;
   * arguments follow field order.
   */
  private ActivityHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnAbrirViagem, @NonNull ImageButton btnConfiguracoes,
      @NonNull LinearLayout btnEncerrarJornada, @NonNull LinearLayout btnFecharViagem,
      @NonNull LinearLayout btnGradeHorarios, @NonNull LinearLayout btnTrocarContrato,
      @NonNull LinearLayout cardJourney, @NonNull View journeyDivider,
      @NonNull ViewStatusIndicatorsBinding statusIndicators, @NonNull LinearLayout tripInfoRow,
      @NonNull TextView tvContract, @NonNull TextView tvDriverName,
      @NonNull TextView tvDriverRegister, @NonNull TextView tvEncerrarJornadaReason,
      @NonNull TextView tvFecharViagemReason, @NonNull TextView tvLine, @NonNull TextView tvTime,
      @NonNull TextView tvTripPill, @NonNull TextView tvTrocarContratoReason,
      @NonNull TextView tvVehicle, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnAbrirViagem = btnAbrirViagem;
    this.btnConfiguracoes = btnConfiguracoes;
    this.btnEncerrarJornada = btnEncerrarJornada;
    this.btnFecharViagem = btnFecharViagem;
    this.btnGradeHorarios = btnGradeHorarios;
    this.btnTrocarContrato = btnTrocarContrato;
    this.cardJourney = cardJourney;
    this.journeyDivider = journeyDivider;
    this.statusIndicators = statusIndicators;
    this.tripInfoRow = tripInfoRow;
    this.tvContract = tvContract;
    this.tvDriverName = tvDriverName;
    this.tvDriverRegister = tvDriverRegister;
    this.tvEncerrarJornadaReason = tvEncerrarJornadaReason;
    this.tvFecharViagemReason = tvFecharViagemReason;
    this.tvLine = tvLine;
    this.tvTime = tvTime;
    this.tvTripPill = tvTripPill;
    this.tvTrocarContratoReason = tvTrocarContratoReason;
    this.tvVehicle = tvVehicle;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned View is the layout's own root rather than
    // parent; parent only supplies layout params, and attaching happens in the next step.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a missing view throws with the root already added to parent.
    return bind(root);
  }

  /**
   * Searches for the 21 required children in field order, and the first null breaks out of the
   * labelled block so later ids are never searched. For example, with btnGradeHorarios and tvLine
   * both absent, only btnGradeHorarios is reported.
   */
  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.btnAbrirViagem;
      // findChildViewById is generic, so a view of another class under this id fails with
      // ClassCastException at the assignment instead of reaching the null check.
      AppCompatButton btnAbrirViagem = ViewBindings.findChildViewById(rootView, id);
      if (btnAbrirViagem == null) {
        break missingId;
      }

      id = R.id.btnConfiguracoes;
      ImageButton btnConfiguracoes = ViewBindings.findChildViewById(rootView, id);
      if (btnConfiguracoes == null) {
        break missingId;
      }

      id = R.id.btnEncerrarJornada;
      LinearLayout btnEncerrarJornada = ViewBindings.findChildViewById(rootView, id);
      if (btnEncerrarJornada == null) {
        break missingId;
      }

      id = R.id.btnFecharViagem;
      LinearLayout btnFecharViagem = ViewBindings.findChildViewById(rootView, id);
      if (btnFecharViagem == null) {
        break missingId;
      }

      id = R.id.btnGradeHorarios;
      LinearLayout btnGradeHorarios = ViewBindings.findChildViewById(rootView, id);
      if (btnGradeHorarios == null) {
        break missingId;
      }

      id = R.id.btnTrocarContrato;
      LinearLayout btnTrocarContrato = ViewBindings.findChildViewById(rootView, id);
      if (btnTrocarContrato == null) {
        break missingId;
      }

      id = R.id.cardJourney;
      LinearLayout cardJourney = ViewBindings.findChildViewById(rootView, id);
      if (cardJourney == null) {
        break missingId;
      }

      id = R.id.journeyDivider;
      // Typed as plain View, so any view class carrying this id passes.
      View journeyDivider = ViewBindings.findChildViewById(rootView, id);
      if (journeyDivider == null) {
        break missingId;
      }

      id = R.id.statusIndicators;
      // Fetched as a plain View because it is handed to the nested binding's bind instead of being
      // stored.
      View statusIndicators = ViewBindings.findChildViewById(rootView, id);
      if (statusIndicators == null) {
        break missingId;
      }
      // The nested bind runs before tripInfoRow and later ids are searched, so anything it throws
      // propagates from here first.
      ViewStatusIndicatorsBinding binding_statusIndicators = ViewStatusIndicatorsBinding.bind(statusIndicators);

      id = R.id.tripInfoRow;
      LinearLayout tripInfoRow = ViewBindings.findChildViewById(rootView, id);
      if (tripInfoRow == null) {
        break missingId;
      }

      id = R.id.tvContract;
      TextView tvContract = ViewBindings.findChildViewById(rootView, id);
      if (tvContract == null) {
        break missingId;
      }

      id = R.id.tvDriverName;
      TextView tvDriverName = ViewBindings.findChildViewById(rootView, id);
      if (tvDriverName == null) {
        break missingId;
      }

      id = R.id.tvDriverRegister;
      TextView tvDriverRegister = ViewBindings.findChildViewById(rootView, id);
      if (tvDriverRegister == null) {
        break missingId;
      }

      id = R.id.tvEncerrarJornadaReason;
      TextView tvEncerrarJornadaReason = ViewBindings.findChildViewById(rootView, id);
      if (tvEncerrarJornadaReason == null) {
        break missingId;
      }

      id = R.id.tvFecharViagemReason;
      TextView tvFecharViagemReason = ViewBindings.findChildViewById(rootView, id);
      if (tvFecharViagemReason == null) {
        break missingId;
      }

      id = R.id.tvLine;
      TextView tvLine = ViewBindings.findChildViewById(rootView, id);
      if (tvLine == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvTripPill;
      TextView tvTripPill = ViewBindings.findChildViewById(rootView, id);
      if (tvTripPill == null) {
        break missingId;
      }

      id = R.id.tvTrocarContratoReason;
      TextView tvTrocarContratoReason = ViewBindings.findChildViewById(rootView, id);
      if (tvTrocarContratoReason == null) {
        break missingId;
      }

      id = R.id.tvVehicle;
      TextView tvVehicle = ViewBindings.findChildViewById(rootView, id);
      if (tvVehicle == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Any root that is not a ConstraintLayout throws ClassCastException here, only after all
      // lookups succeed.
      return new ActivityHomeBinding((ConstraintLayout) rootView, btnAbrirViagem, btnConfiguracoes,
          btnEncerrarJornada, btnFecharViagem, btnGradeHorarios, btnTrocarContrato, cardJourney,
          journeyDivider, binding_statusIndicators, tripInfoRow, tvContract, tvDriverName,
          tvDriverRegister, tvEncerrarJornadaReason, tvFecharViagemReason, tvLine, tvTime,
          tvTripPill, tvTrocarContratoReason, tvVehicle, tvVersion);
    }
    // Reached only through a break, with id still holding the failed lookup. For an absent
    // tvVersion the message ends in "com.cyvotix.validador:id/tvVersion".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
