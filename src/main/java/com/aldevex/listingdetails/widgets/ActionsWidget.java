/*
 * Builds the listing details call-to-action widget. loadFromJson turns each object in the "values"
 * array into an ActionItem, and createView inflates the widget layout and appends one clickable
 * row per item. Each row comes from createActionView, which wraps the view from createItemView
 * with a background, margins, padding and a click handler that converts the item to an Action and
 * performs it. The item list also travels through a Parcel: a count is written first, then each
 * item, and both are read back in that same order.
 */
package com.aldevex.listingdetails.widgets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.aldevex.R;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.listingdetails.models.Action;
import com.aldevex.listingdetails.models.ActionItem;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.widgets.WebImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The details page call to action
 */
public class ActionsWidget extends ListingDetailsWidget {
    /**
     * JSON key of the array of action objects; each element becomes one ActionItem.
     */
    private static final String KEY_ITEMS = "values";

    /**
     * Stays null until loadFromJson sees the "values" key. After unparceling it is a non-null
     * list, which is empty when the written count was zero.
     */
    List<ActionItem> actionItems;

    public ActionsWidget(JsonObject json, HomeAnnotation homeAnnotation) {
        super(json, homeAnnotation);
    }

    /**
     * Returns null when createItemView rejects the item because its title is empty, so the caller
     * must skip it. Otherwise the row gets full width, wrapped height, vertical centring and a top
     * margin taken from resources.
     */
    private View createActionView(Context context, final ActionItem item) {
        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.details_widget_action_item_top_margin);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        // sizing values
        int smallPadding = context.getResources().getDimensionPixelOffset(R.dimen.small_padding);
        int normalPadding = context.getResources().getDimensionPixelOffset(R.dimen.normal_padding);
        int largePadding = context.getResources().getDimensionPixelOffset(R.dimen.x_large_padding);

        View w = createItemView(context, item, smallPadding);
        if (w != null) {
            w.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_detail_widget_clickable));
            w.setClickable(true);
            w.setLayoutParams(layoutParams);
            // The right padding adds the extra-large padding to the small one, so the trailing
            // side gets more room than the leading side.
            w.setPadding(smallPadding, normalPadding, smallPadding + largePadding, normalPadding);
            w.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Action is built at tap time, not when the row is created. A null result
                    // means the item could not be converted, and a long toast is shown instead.
                    Action action = item.toAction();
                    if (action != null) {
                        action.perform(v.getContext());
                    } else {
                        Toast.makeText(context, "There was an error processing the action.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        return w;
    }

    /**
     * An item with a local icon resource renders as a single TextView with the icon as a left
     * compound drawable. An item without one renders as a LinearLayout holding a fixed-size
     * WebImage followed by the same TextView. In both cases the label is capped at two lines and
     * ellipsized at the end.
     */
    private View createItemView(Context context, ActionItem item, int iconPadding) {
        if (TextUtils.isEmpty(item.getTitle())) {
            return null;
        }
        int iconResId = item.getIconResId();

        TextView titleView = new TextView(context);

        if (iconResId != 0) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, item.getIconResId()), null, null, null);
            titleView.setCompoundDrawablePadding(iconPadding);
        }
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxLines(2);
        titleView.setText(buildLabel(context, item));
        titleView.setTextColor(ContextCompat.getColor(context, R.color.default_text));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.details_widget_text_size));
        titleView.setTypeface(ResourcesCompat.getFont(context, R.font.default_font));

        // The resource icon is already attached to the text, so no image container is built.
        if (iconResId != 0) {
            return titleView;
        }

        LinearLayout layout = new LinearLayout(context);
        int actionIconSize = context.getResources().getDimensionPixelSize(R.dimen.details_actions_icon_size);
        LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(
                actionIconSize, actionIconSize);
        imgLayoutParams.rightMargin = iconPadding;

        // The image view is added even when getIconUrl is null. It then loads nothing but still
        // takes its fixed size and right margin.
        WebImage image = new WebImage(context);
        if (item.getIconUrl() != null) {
            image.loadImage(item.getIconUrl());
        }

        layout.addView(image, imgLayoutParams);
        layout.addView(titleView);

        return layout;
    }

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.Actions;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated without a parent; item rows are appended directly to this root group after the
        // title.
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.view_detail_widget_actions, null, false);
        applyTitle(view.findViewById(R.id.widget_title));
        // If loadFromJson never found the "values" key, actionItems is still null and no items are added.
        if (actionItems != null) {
            for (ActionItem item : actionItems) {
                View itemView = createActionView(view.getContext(), item);
                if (itemView != null) {
                    view.addView(itemView);
                }
            }
        }
        return view;
    }

    @Override
    public void loadFromJson(JsonObject objectWrapper, HomeAnnotation homeAnnotation) {
        // A present "values" key replaces any earlier list. Elements that yield a null object are
        // skipped, and each remaining one becomes an ActionItem.
        if (objectWrapper.has(KEY_ITEMS)) {
            actionItems = new ArrayList<>();
            JsonArray jsonItems = objectWrapper.get(KEY_ITEMS).getAsJsonArray();
            JsonObject itemWrapper = null;
            if (jsonItems != null) {
                for (int i = 0; i < jsonItems.size(); i++) {
                    itemWrapper = jsonItems.get(i).getAsJsonObject();
                    if (itemWrapper != null) {
                        actionItems.add(new ActionItem(itemWrapper));
                    }
                }
            }
        }
    }

    /**
     * Joins title and subtitle with a space and gives the lighter text colour to everything from
     * the end of the title to the end of the text. With an empty subtitle only the title is
     * returned. Example: title "Call" and subtitle "Agent" give "Call Agent", coloured from index
     * 4 to 10, which covers the space and "Agent".
     */
    SpannableString buildLabel(Context context, ActionItem item) {
        String title = item.getTitle();
        String detail = item.getSubTitle();

        if (!TextUtils.isEmpty(detail)) {
            String formatStr = "%s %s";
            String text = String.format(Locale.getDefault(), formatStr, title, detail);
            SpannableString string = new SpannableString(text);
            string.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(context, R.color.default_text_light)),
                    title.length(),
                    text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return string;
        }

        return new SpannableString(title);
    }

    @Override
    public boolean hasContent() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Write out the actions.
		dest.writeInt(actionItems != null ? actionItems.size() : 0);
		if (actionItems != null) {
			for (ActionItem actionItem : actionItems) {
				dest.writeParcelable(actionItem, flags);
			}
		}
    }

    /**
     * Reads in the same order writeToParcel wrote, after the base class's own data, so a change on
     * one side must be mirrored on the other.
     */
    protected ActionsWidget(Parcel in) {
        super(in);

        actionItems = new ArrayList<>();
        final int actionItemsCount = in.readInt();
        for (int i = 0; i < actionItemsCount; ++i) {
            ActionItem actionItem = in.readParcelable(ActionItem.class.getClassLoader());
            actionItems.add(actionItem);
        }
    }

    /**
     * Lets the framework rebuild this widget from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<ActionsWidget>() {
        @Override
        public ActionsWidget createFromParcel(Parcel in) {
            return new ActionsWidget(in);
        }

        @Override
        public ActionsWidget[] newArray(int size) {
            return new ActionsWidget[size];
        }
    };
}
