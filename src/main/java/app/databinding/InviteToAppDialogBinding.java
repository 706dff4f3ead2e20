/*
 * Declares the views and the view-model slot of the invite-to-app dialog layout, and inflates that
 * layout. The four view fields are final and are set once in the constructor. Subclasses supply
 * setViewModel. inflate uses the default DataBindingComponent and passes a null parent with
 * attachToRoot false, so the root view comes back detached from any parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldevex.R;
import com.aldevex.contacts.vm.InviteToAppViewModel;

public abstract class InviteToAppDialogBinding extends ViewDataBinding {
    @NonNull
    public final ImageButton inviteButton;
    
    @NonNull
    public final ImageView appIcon;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView messageText;
    @Bindable
    protected InviteToAppViewModel viewModel;
    protected InviteToAppDialogBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageButton inviteButton
        , ImageView appIcon
        , TextView titleText
        , TextView messageText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.inviteButton = inviteButton;
        
        this.appIcon = appIcon;
        this.titleText = titleText;
        this.messageText = messageText;
    }
    public abstract void setViewModel(@Nullable InviteToAppViewModel viewModel);
    @NonNull
    public static InviteToAppDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static InviteToAppDialogBinding inflateWithComponent(@NonNull LayoutInflater inflater, Object component) {
        // The result of inflateInternal is cast to this type, so the layout must produce a
        // subclass of it.
        return (InviteToAppDialogBinding)inflateInternal(inflater, R.layout.dialog_contacts_invite_to_app, null, false, component);
    }
}
