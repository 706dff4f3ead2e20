/*
 * View binding for the empty contacts state. bind looks up the body text, action button and header
 * text under the given root and returns a binding that holds them, with the root cast to
 * ConstraintLayout. The lookups run in a fixed order and stop at the first view that is missing.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.aldevex.R;

public final class EmptyContactsViewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView bodyText;

    @NonNull
    public final MaterialButton actionButton;

    @NonNull
    public final TextView headerText;

    private EmptyContactsViewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView bodyText,
            @NonNull MaterialButton actionButton, @NonNull TextView headerText) {
        this.rootView = rootView;
        this.bodyText = bodyText;
        this.actionButton = actionButton;
        this.headerText = headerText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EmptyContactsViewBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id in id before searching. When a lookup returns null and breaks
        // out of this block, id still names the view that was not found.
        missingId:
        {
            id = R.id.empty_view_contacts_body;
            TextView bodyText = ViewBindings.findChildViewById(rootView, id);
            if (bodyText == null) {
                break missingId;
            }

            id = R.id.empty_view_contacts_button;
            MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.empty_view_contacts_header;
            TextView headerText = ViewBindings.findChildViewById(rootView, id);
            if (headerText == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root passed in is not a ConstraintLayout.
            return new EmptyContactsViewBinding((ConstraintLayout) rootView, bodyText,
                    actionButton, headerText);
        }
        // Turns the missing id into its resource name so the exception message says which view was
        // absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
