/*
 * Ties the bug-report description layout to typed references: a card root and the text input
 * inside it. inflate builds the view tree and hands it to bind. bind looks up the input by id and
 * throws a NullPointerException naming the id if it is absent, so a returned binding always has a
 * usable editText.
 */
package beagle.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.qualevan.beagle.core.R;

public final class BugReportDescriptionBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextInputEditText editText;

  private BugReportDescriptionBinding(@NonNull MaterialCardView rootView,
      @NonNull TextInputEditText editText) {
    this.rootView = rootView;
    this.editText = editText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static BugReportDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the new card rather than parent, which is the view bind
    // needs. The card is added to parent only when attachToParent is set, and in that case parent
    // must not be null.
    View root = inflater.inflate(R.layout.beagle_item_bug_report_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BugReportDescriptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.beagle_edit_text;
      TextInputEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      return new BugReportDescriptionBinding((MaterialCardView) rootView, editText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
