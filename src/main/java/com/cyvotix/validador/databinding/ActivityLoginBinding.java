/*
 * Binds the views of activity_login to typed fields under a LinearLayout root. inflate builds the
 * tree from R.layout.activity_login, attaches it to a parent only when asked, and passes the root
 * to bind. bind checks 14 required children in field order, stopping at the first missing one and
 * throwing a NullPointerException that names its id. The statusIndicators child is kept as a
 * ViewStatusIndicatorsBinding, so its inner views are reached through that nested binding.
 */
package com.cyvotix.validador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvotix.validador.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnCpfCancel;

  @NonNull
  public final AppCompatButton btnCpfLogin;

  @NonNull
  public final AppCompatButton btnDriverLogin;

  @NonNull
  public final LinearLayout cpfContainer;

  @NonNull
  public final EditText etCpf;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout readinessContainer;

  /**
   * A nested binding, not a View, built in bind from the view with id statusIndicators.
   */
  @NonNull
  public final ViewStatusIndicatorsBinding statusIndicators;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvTenantBadge;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final TextView tvWaitingHint;

  @NonNull
  public final LinearLayout waitingContainer;

  /**
   * Private, so instances come only from bind, after every argument has passed its null check.
   */
  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton btnCpfCancel,
      @NonNull AppCompatButton btnCpfLogin, @NonNull AppCompatButton btnDriverLogin,
      @NonNull LinearLayout cpfContainer, @NonNull EditText etCpf, @NonNull ImageView imgLogo,
      @NonNull ProgressBar progressBar, @NonNull LinearLayout readinessContainer,
      @NonNull ViewStatusIndicatorsBinding statusIndicators, @NonNull TextView tvError,
      @NonNull TextView tvTenantBadge, @NonNull TextView tvVersion, @NonNull TextView tvWaitingHint,
      @NonNull LinearLayout waitingContainer) {
    this.rootView = rootView;
    this.btnCpfCancel = btnCpfCancel;
    this.btnCpfLogin = btnCpfLogin;
    this.btnDriverLogin = btnDriverLogin;
    this.cpfContainer = cpfContainer;
    this.etCpf = etCpf;
    this.imgLogo = imgLogo;
    this.progressBar = progressBar;
    this.readinessContainer = readinessContainer;
    this.statusIndicators = statusIndicators;
    this.tvError = tvError;
    this.tvTenantBadge = tvTenantBadge;
    this.tvVersion = tvVersion;
    this.tvWaitingHint = tvWaitingHint;
    this.waitingContainer = waitingContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no parent-derived layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the layout root as the return value, and parent only supplies layout
    // params.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The 14 lookups run in field order, and a null at any step leaves the block with id unchanged,
   * so only that first missing view is reported. For example, if cpfContainer is absent, etCpf and
   * the later ids are never searched.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.btnCpfCancel;
      AppCompatButton btnCpfCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCpfCancel == null) {
        break missingId;
      }

      id = R.id.btnCpfLogin;
      AppCompatButton btnCpfLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnCpfLogin == null) {
        break missingId;
      }

      id = R.id.btnDriverLogin;
      AppCompatButton btnDriverLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnDriverLogin == null) {
        break missingId;
      }

      id = R.id.cpfContainer;
      LinearLayout cpfContainer = ViewBindings.findChildViewById(rootView, id);
      if (cpfContainer == null) {
        break missingId;
      }

      id = R.id.etCpf;
      // A view of another class under this id fails with ClassCastException at the assignment, not
      // at the null check.
      EditText etCpf = ViewBindings.findChildViewById(rootView, id);
      if (etCpf == null) {
        break missingId;
      }

      id = R.id.imgLogo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.readinessContainer;
      LinearLayout readinessContainer = ViewBindings.findChildViewById(rootView, id);
      if (readinessContainer == null) {
        break missingId;
      }

      id = R.id.statusIndicators;
      // Fetched as a plain View because it is only passed to the nested binding's bind.
      View statusIndicators = ViewBindings.findChildViewById(rootView, id);
      if (statusIndicators == null) {
        break missingId;
      }
      // Runs before tvError and the later lookups, so anything the nested bind throws surfaces
      // first.
      ViewStatusIndicatorsBinding binding_statusIndicators = ViewStatusIndicatorsBinding.bind(statusIndicators);

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvTenantBadge;
      TextView tvTenantBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvTenantBadge == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.tvWaitingHint;
      TextView tvWaitingHint = ViewBindings.findChildViewById(rootView, id);
      if (tvWaitingHint == null) {
        break missingId;
      }

      id = R.id.waitingContainer;
      LinearLayout waitingContainer = ViewBindings.findChildViewById(rootView, id);
      if (waitingContainer == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after all lookups
      // pass.
      return new ActivityLoginBinding((LinearLayout) rootView, btnCpfCancel, btnCpfLogin,
          btnDriverLogin, cpfContainer, etCpf, imgLogo, progressBar, readinessContainer,
          binding_statusIndicators, tvError, tvTenantBadge, tvVersion, tvWaitingHint,
          waitingContainer);
    }
    // id still holds the lookup that failed. For example, an absent etCpf gives "Missing required
    // view with ID: com.cyvotix.validador:id/etCpf".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
