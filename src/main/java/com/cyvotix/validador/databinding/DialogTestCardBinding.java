/*
 * Binds the test card dialog layout to typed fields for its close button and three text views. The
 * inflate overloads inflate the layout without attaching it, optionally add it to a parent, then
 * call bind. bind looks up each child by id in field order and throws a NullPointerException with
 * the resource name of the first one that is missing.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvotix.validador.R;

public final class DialogTestCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnTestClose;

  @NonNull
  public final TextView tvTestRaw;

  @NonNull
  public final TextView tvTestTitle;

  @NonNull
  public final TextView tvTestValue;

  private DialogTestCardBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnTestClose, @NonNull TextView tvTestRaw,
      @NonNull TextView tvTestTitle, @NonNull TextView tvTestValue) {
    this.rootView = rootView;
    this.btnTestClose = btnTestClose;
    this.tvTestRaw = tvTestRaw;
    this.tvTestTitle = tvTestTitle;
    this.tvTestValue = tvTestValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTestCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTestCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is the inflated root, which is what bind
    // wraps; attaching, if requested, is done by addView.
    View root = inflater.inflate(R.layout.dialog_test_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTestCardBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.btnTestClose;
      AppCompatButton btnTestClose = ViewBindings.findChildViewById(rootView, id);
      if (btnTestClose == null) {
        break missingId;
      }

      id = R.id.tvTestRaw;
      TextView tvTestRaw = ViewBindings.findChildViewById(rootView, id);
      if (tvTestRaw == null) {
        break missingId;
      }

      id = R.id.tvTestTitle;
      TextView tvTestTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTestTitle == null) {
        break missingId;
      }

      id = R.id.tvTestValue;
      TextView tvTestValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTestValue == null) {
        break missingId;
      }

      // All four lookups succeeded. tvTestRaw, tvTestTitle and tvTestValue share a type, so
      // argument order alone keeps each in its right field.
      return new DialogTestCardBinding((LinearLayout) rootView, btnTestClose, tvTestRaw, tvTestTitle,
          tvTestValue);
    }
    // Example: if btnTestClose is missing, the block is left on the first check with id equal to
    // R.id.btnTestClose, and no text view is looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
