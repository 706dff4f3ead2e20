/*
 * Wraps the padding cell, a layout with no named children, so the binding holds only its root and
 * accepts any View type without casting. inflate follows the usual inflate-then-bind pattern, and
 * bind only rejects null, with the message "rootView".
 */
package beagle.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.qualevan.beagle.core.R;

public final class PaddingCellBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private PaddingCellBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PaddingCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.beagle_cell_padding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaddingCellBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PaddingCellBinding(rootView);
  }
}
