/*
 * Shows a single button whose label and optional icon come from one ActionItem, read from the JSON
 * "value" object; tapping the button converts the item to an Action and performs it. hasContent is
 * true only when that item exists. createView reads the item without a null check, so it depends
 * on an item having been loaded or unparceled. The item is the only data this class adds to the
 * Parcel after the base data.
 */
package com.aldevex.listingdetails.widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.listingdetails.models.Action;
import com.aldevex.listingdetails.models.ActionItem;
import com.aldevex.search.HomeAnnotation;

public class ButtonActionWidget extends ListingDetailsWidget {
    private static final String KEY_ACTION = "value";

    // The action to run when tapping the button.
    ActionItem action;

    public ButtonActionWidget(JsonObject json, HomeAnnotation homeAnnotation) {
        super(json, homeAnnotation);
    }

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.ButtonAction;
    }

    @Override
    public boolean hasContent() {
        return action != null;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.view_detail_widget_button_action, null, false);
        applyTitle(view.findViewById(R.id.widget_title));

        TextView btnActionText = view.findViewById(R.id.btn_action_text);
        btnActionText.setText(action.getTitle());
        int iconResource = action.getIconResId();
        if (iconResource != 0) {
            int iconPadding = BaseApplication.getAppResources().getDimensionPixelSize(R.dimen.normal_padding);
            // The icon is set from its resource id on the left side and spaced from the text by
            // the normal padding.
            btnActionText.setCompoundDrawablesWithIntrinsicBounds(iconResource, 0, 0, 0);
            btnActionText.setCompoundDrawablePadding(iconPadding);
        }

        view.findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Action is built at tap time; when it is null, the tap does nothing.
                Action ac = action.toAction();
                if (ac != null) {
                    ac.perform(view.getContext());
                }
            }
        });

        return view;
    }

    @Override
    public void loadFromJson(JsonObject objectWrapper, HomeAnnotation homeAnnotation) {
        // A missing "value" key leaves any existing action unchanged.
        if (objectWrapper.has(KEY_ACTION)) {
            JsonObject itemWrapper = null;
            itemWrapper = objectWrapper.get(KEY_ACTION).getAsJsonObject();
            if (itemWrapper != null) {
                action = new ActionItem(itemWrapper);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(action, flags);
    }

    protected ButtonActionWidget(Parcel in) {
        super(in);
        // Reads back the single ActionItem that writeToParcel wrote after the base data.
        action = in.readParcelable(ActionItem.class.getClassLoader());
    }

    public static final Creator CREATOR = new Creator<ButtonActionWidget>() {
        @Override
        public ButtonActionWidget createFromParcel(Parcel in) {
            return new ButtonActionWidget(in);
        }

        @Override
        public ButtonActionWidget[] newArray(int size) {
            return new ButtonActionWidget[size];
        }
    };
}
