/*
 * Gives typed access to a metadata row whose top view is a LinearLayout holding a check box and a
 * text view. The single inflate method builds the row and passes it to bind, which finds both
 * children by ID. It constructs the binding only when both exist, and otherwise throws with the
 * name of the missing ID.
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

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;
import com.qualevan.beagle.core.R;

public final class BugReportMetadataItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final MaterialCheckBox checkBox;

  @NonNull
  public final MaterialTextView textView;

  private BugReportMetadataItemBinding(@NonNull LinearLayout root,
      @NonNull MaterialCheckBox checkBox, @NonNull MaterialTextView textView) {
    this.root = root;
    this.checkBox = checkBox;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static BugReportMetadataItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; the parent only shapes the row's layout parameters,
    // and the row is added below only when attachToParent is true.
    View root = inflater.inflate(R.layout.beagle_item_bug_report_metadata_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BugReportMetadataItemBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup, so after an early break it identifies the child that was
    // not found.
    int id;
    // Each failed lookup breaks out of this labelled block into the shared error path after it.
    missingId: {
      id = R.id.beagle_check_box;
      MaterialCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.beagle_text_view;
      MaterialTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Assumes the row's top view is a LinearLayout; any other root type throws a
      // ClassCastException here.
      return new BugReportMetadataItemBinding((LinearLayout) rootView, checkBox, textView);
    }
    // Example: if the check box is absent, id still equals beagle_check_box, the text view is
    // never searched, and that full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
