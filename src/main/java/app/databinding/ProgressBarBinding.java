/*
 * Wraps a progress layout whose root is a FrameLayout. bind only checks and casts the root,
 * throwing NullPointerException for null and ClassCastException for any other view type.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ProgressBarBinding implements ViewBinding {

  private final FrameLayout rootView;

  private ProgressBarBinding(FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ProgressBarBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ProgressBarBinding((FrameLayout) rootView);
  }
}
