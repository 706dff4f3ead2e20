/*
 * Binds the switch cell, whose layout root is itself a SwitchMaterial, so switchView and getRoot
 * refer to one view. bind does no id lookups; it rejects a null root and casts.
 */
package beagle.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.qualevan.beagle.core.R;

public final class SwitchCellBinding implements ViewBinding {
  @NonNull
  private final SwitchMaterial rootView;

  @NonNull
  public final SwitchMaterial switchView;

  private SwitchCellBinding(@NonNull SwitchMaterial rootView,
      @NonNull SwitchMaterial switchView) {
    this.rootView = rootView;
    this.switchView = switchView;
  }

  @Override
  @NonNull
  public SwitchMaterial getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the call returns the switch itself, which bind then casts. Asking
    // to attach with a null parent fails at addView.
    View root = inflater.inflate(R.layout.beagle_cell_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitchCellBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    SwitchMaterial switchView = (SwitchMaterial) rootView;

    return new SwitchCellBinding((SwitchMaterial) rootView, switchView);
  }
}
