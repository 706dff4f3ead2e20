/*
 * Binds the slider cell: a LinearLayout root holding a Material Slider and a text view. bind finds
 * the slider and then the text view by id. A returned binding always has both, and a missing one
 * raises a NullPointerException naming its id.
 */
package beagle.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;
import com.qualevan.beagle.core.R;

public final class SliderCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field is named seekBar but is typed as the Material Slider.
   */
  @NonNull
  public final Slider seekBar;

  @NonNull
  public final MaterialTextView textView;

  private SliderCellBinding(@NonNull LinearLayout rootView, @NonNull Slider seekBar,
      @NonNull MaterialTextView textView) {
    this.rootView = rootView;
    this.seekBar = seekBar;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SliderCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.beagle_cell_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SliderCellBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.beagle_seek_bar;
      Slider seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      // beagle_text_view is the same id used by the crash-log row and the media view. Only
      // descendants of this root are searched, so the match is this cell's text view.
      id = R.id.beagle_text_view;
      MaterialTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new SliderCellBinding((LinearLayout) rootView, seekBar, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
