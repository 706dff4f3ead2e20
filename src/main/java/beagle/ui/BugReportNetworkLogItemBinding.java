/*
 * Gives typed access to a network-log row built from a LinearLayout holding a check box and a text
 * view. Its single inflate method builds the row from its own layout and passes it to bind. bind
 * looks up the check box and then the text view, and constructs the binding only when both are
 * present; otherwise it throws, naming the missing ID.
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

public final class BugReportNetworkLogItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final MaterialCheckBox checkBox;

  @NonNull
  public final MaterialTextView textView;

  private BugReportNetworkLogItemBinding(@NonNull LinearLayout root,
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
  public static BugReportNetworkLogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; the parent only supplies layout parameters, and the
    // row joins it below only when attachToParent is true.
    View root = inflater.inflate(R.layout.beagle_item_bug_report_network_log_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BugReportNetworkLogItemBinding bind(@NonNull View rootView) {
    // Records which ID is being searched, so the error path after the block can report the exact
    // child that was missing.
    int id;
    // Acts as the single early exit for both lookups; when both succeed, the return inside the
    // block ends the method.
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

      // Fails with a ClassCastException if the row's top view is not a LinearLayout.
      return new BugReportNetworkLogItemBinding((LinearLayout) rootView, checkBox, textView);
    }
    // Example: with the check box present but the text view absent, id ends on beagle_text_view
    // and the message carries that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
