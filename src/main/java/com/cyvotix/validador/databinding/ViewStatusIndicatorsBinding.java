/*
 * Binds the status indicator layout's root LinearLayout and its eight child views (a LinearLayout
 * group, a theme toggle ImageButton, five ImageViews for battery, charge bolt, BLE, GPS and
 * network, and a battery percent TextView) into final fields. inflate creates the layout and hands
 * it to bind; bind can also be called directly on a view already inflated elsewhere. bind checks
 * the children in a fixed order and builds the binding only when all eight are present, otherwise
 * it throws NullPointerException naming the first ID it could not find. Callers then update these
 * views through the public fields.
 */
package com.cyvotix.validador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvotix.validador.R;

public final class ViewStatusIndicatorsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bleStatusGroup;

  @NonNull
  public final ImageButton btnThemeToggle;

  @NonNull
  public final ImageView imgBattery;

  @NonNull
  public final ImageView imgBatteryBolt;

  @NonNull
  public final ImageView imgBle;

  @NonNull
  public final ImageView imgGps;

  @NonNull
  public final ImageView imgNetwork;

  @NonNull
  public final TextView tvBatteryPercent;

  /**
   * Private so instances come only from bind, which guarantees every field is non-null.
   */
  private ViewStatusIndicatorsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bleStatusGroup, @NonNull ImageButton btnThemeToggle,
      @NonNull ImageView imgBattery, @NonNull ImageView imgBatteryBolt, @NonNull ImageView imgBle,
      @NonNull ImageView imgGps, @NonNull ImageView imgNetwork, @NonNull TextView tvBatteryPercent) {
    this.rootView = rootView;
    this.bleStatusGroup = bleStatusGroup;
    this.btnThemeToggle = btnThemeToggle;
    this.imgBattery = imgBattery;
    this.imgBatteryBolt = imgBatteryBolt;
    this.imgBle = imgBle;
    this.imgGps = imgGps;
    this.imgNetwork = imgNetwork;
    this.tvBatteryPercent = tvBatteryPercent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewStatusIndicatorsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no layout parameters from a container, so callers that need
    // them should use the three-argument overload.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewStatusIndicatorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false at inflation; when attachToParent is true the root is added to the
    // parent in the next step instead, and bind then runs on the same root either way.
    View root = inflater.inflate(R.layout.view_status_indicators, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewStatusIndicatorsBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: any null lookup breaks out to the error path with id still set to the view
    // that failed.
    missingId: {
      // Lookups run in declaration order, so if bleStatusGroup and imgGps are both missing, the
      // message names bleStatusGroup.
      id = R.id.bleStatusGroup;
      LinearLayout bleStatusGroup = ViewBindings.findChildViewById(rootView, id);
      if (bleStatusGroup == null) {
        break missingId;
      }

      id = R.id.btnThemeToggle;
      ImageButton btnThemeToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnThemeToggle == null) {
        break missingId;
      }

      id = R.id.imgBattery;
      ImageView imgBattery = ViewBindings.findChildViewById(rootView, id);
      if (imgBattery == null) {
        break missingId;
      }

      id = R.id.imgBatteryBolt;
      ImageView imgBatteryBolt = ViewBindings.findChildViewById(rootView, id);
      if (imgBatteryBolt == null) {
        break missingId;
      }

      id = R.id.imgBle;
      ImageView imgBle = ViewBindings.findChildViewById(rootView, id);
      if (imgBle == null) {
        break missingId;
      }

      id = R.id.imgGps;
      ImageView imgGps = ViewBindings.findChildViewById(rootView, id);
      if (imgGps == null) {
        break missingId;
      }

      id = R.id.imgNetwork;
      ImageView imgNetwork = ViewBindings.findChildViewById(rootView, id);
      if (imgNetwork == null) {
        break missingId;
      }

      id = R.id.tvBatteryPercent;
      TextView tvBatteryPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryPercent == null) {
        break missingId;
      }

      // All eight children were found; the cast still requires the root itself to be a
      // LinearLayout, otherwise ClassCastException is thrown.
      return new ViewStatusIndicatorsBinding((LinearLayout) rootView, bleStatusGroup, btnThemeToggle,
          imgBattery, imgBatteryBolt, imgBle, imgGps, imgNetwork, tvBatteryPercent);
    }
    // Reached only through a break; getResourceName converts the stored ID into a readable name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
