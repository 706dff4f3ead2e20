/*
 * Base binding for the contacts sync dialog layout. It holds the layout's icon, title and text
 * views as public fields for callers, and its static inflate methods create the binding for that
 * layout through the data binding library.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldevex.R;

public abstract class DialogContactsSyncBinding extends ViewDataBinding {

    // views
    @NonNull
    public final ImageView contactsSyncIcon;
    @NonNull
    public final TextView dialogText;
    @NonNull
    public final TextView dialogTitle;

    protected DialogContactsSyncBinding(Object _bindingComponent, View _root, int _localFieldCount
            , ImageView contactsSyncIcon
            , TextView dialogText
            , TextView dialogTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contactsSyncIcon = contactsSyncIcon;
        this.dialogText = dialogText;
        this.dialogTitle = dialogTitle;
    }

    @NonNull
    public static DialogContactsSyncBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the app-wide default binding component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogContactsSyncBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates without a parent and without attaching, so the caller has to add the returned
        // binding's root to a container.
        return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_contacts_sync, null, false, component);
    }

}
