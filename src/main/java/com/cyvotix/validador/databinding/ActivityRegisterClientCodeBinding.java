/*
 * Binds the four views of activity_register_client_code under a LinearLayout root. inflate builds
 * the tree, adds it to a parent only when attachToParent is true, and calls bind. bind searches
 * for each child in field order and throws a NullPointerException naming the first id it cannot
 * find.
 */
package com.cyvotix.validador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvotix.validador.R;

public final class ActivityRegisterClientCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText clientCodeEditText;

  /**
   * Typed as TextView, so bind needs the view under this id to be a TextView or a subclass of it.
   */
  @NonNull
  public final TextView clientCodeInputLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatButton registerButton;

  private ActivityRegisterClientCodeBinding(@NonNull LinearLayout rootView,
      @NonNull EditText clientCodeEditText, @NonNull TextView clientCodeInputLayout,
      @NonNull ProgressBar progressBar, @NonNull AppCompatButton registerButton) {
    this.rootView = rootView;
    this.clientCodeEditText = clientCodeEditText;
    this.clientCodeInputLayout = clientCodeInputLayout;
    this.progressBar = progressBar;
    this.registerButton = registerButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterClientCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterClientCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout root comes back and parent, when present, only supplies
    // layout params.
    View root = inflater.inflate(R.layout.activity_register_client_code, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Four lookups in field order; the first null breaks out with id naming that view, so, for
   * example, a missing clientCodeEditText stops the search before progressBar is looked for.
   */
  @NonNull
  public static ActivityRegisterClientCodeBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.clientCodeEditText;
      EditText clientCodeEditText = ViewBindings.findChildViewById(rootView, id);
      if (clientCodeEditText == null) {
        break missingId;
      }

      id = R.id.clientCodeInputLayout;
      TextView clientCodeInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (clientCodeInputLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.registerButton;
      AppCompatButton registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      // Any root other than a LinearLayout throws ClassCastException here, after all four views
      // were found.
      return new ActivityRegisterClientCodeBinding((LinearLayout) rootView, clientCodeEditText,
          clientCodeInputLayout, progressBar, registerButton);
    }
    // Reached only after a failed lookup. An absent registerButton is reported as
    // "com.cyvotix.validador:id/registerButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
