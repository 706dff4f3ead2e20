/*
 * Shows a listing's history as a titled table with an optional header, an optional price-drop
 * badge, and one row per entry of the JSON "history" array. loadFromJson runs from the base
 * constructor and fills header, priceDrop and historyRows. createView inflates the layout and
 * builds one TableRow per HistoryRowData through createRowView. hasContent decides whether there
 * is enough data to show. writeToParcel and the Parcel constructor carry the same fields in the
 * same order, after the base class's title and locked flag.
 */
package com.aldevex.listingdetails.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.aldevex.R;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.listingdetails.models.HistoryRowData;
import com.aldevex.listingdetails.views.HistoryIconView;
import com.aldevex.search.HomeAnnotation;

import compat.DrawableResources;

import java.util.ArrayList;
import java.util.List;

public class HistoryWidget extends ListingDetailsWidget {
    String header;
    String priceDrop;
    List<HistoryRowData> historyRows;

    public HistoryWidget(JsonObject json, HomeAnnotation annotation) {
        super(json, annotation);
    }

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.History;
    }

    @Override
    public void loadFromJson(JsonObject json, HomeAnnotation annotation) {
        // The list is reset first so rows from an earlier load are not kept. With no "history" key
        // it stays empty and hasContent returns false.
        historyRows = new ArrayList<>();

        header = extractString(json, "header");
        priceDrop = extractString(json, "price_drop");

        if (json.has("history")) {
            JsonArray ja = json.get("history").getAsJsonArray();

            for (int i = 0; i < ja.size(); i++) {
                JsonObject jo = ja.get(i).getAsJsonObject();
                // Each array element must be a JSON object; HistoryRowData reads its own fields
                // from it.
                historyRows.add(new HistoryRowData(jo));
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated without a parent, so the caller attaches the returned view.
        View view = inflater.inflate(R.layout.view_detail_widget_history, null, false);

        applyTitle(view.findViewById(R.id.widget_title));

        TextView headerTv = view.findViewById(R.id.widget_header);

        // A null header hides its TextView entirely rather than showing empty text.
        if (header != null) {
            headerTv.setText(header);
        } else {
            headerTv.setVisibility(View.GONE);
        }

        TextView priceDropTv = view.findViewById(R.id.price_drop);

        // The badge is set, given a left-side arrow drawable and made visible only when priceDrop
        // is present. Otherwise the view keeps whatever visibility the layout gives it.
        if (priceDrop != null) {
            priceDropTv.setText(priceDrop);
            Drawable d = DrawableResources.getDrawable(inflater.getContext(),R.drawable.icv_arrow_down_white);
            priceDropTv.setCompoundDrawablesWithIntrinsicBounds(d,null, null, null);
            priceDropTv.setVisibility(View.VISIBLE);
        }

        ViewGroup dataContainer = view.findViewById(R.id.row_data_container);

        // Rows are added in the order of the JSON array.
        for (HistoryRowData rowData : historyRows) {
            View dataView = createRowView(inflater.getContext(), rowData);
            dataContainer.addView(dataView);
        }

        return view;
    }

    /**
     * Builds one four-cell row: a fixed-width HistoryIconView drawn from the row's dot type and
     * color, then date, event and price text views that share one text size and font.
     */
    private View createRowView(Context context, HistoryRowData rowData) {
        TableRow contentRow = new TableRow(context);

        // Get Icon Width, Padding and Text Size
        int historyIconWidth = (int) context.getResources().getDimension(R.dimen.details_widget_history_icon_width);
        // getDimension returns a float, so these casts truncate toward zero, while
        // getDimensionPixelSize returns a rounded pixel size.
        int padding = (int) context.getResources().getDimension(R.dimen.normal_padding);
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.details_widget_text_size);

        // Create Layout Params
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(historyIconWidth, TableRow.LayoutParams.FILL_PARENT);

        // Create Icon View
        HistoryIconView iconView = new HistoryIconView(context, rowData.getDotType(), rowData.getColor());
        iconView.setLayoutParams(rowParams);

        // Set Layout Params for TextViews
        rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        rowParams.gravity = android.view.Gravity.CENTER_VERTICAL;

        // Create Sale Date View and Values
        TextView tvSaleDate = new TextView(context);
        tvSaleDate.setLayoutParams(rowParams);
        tvSaleDate.setPadding(0, padding, 0, padding);
        tvSaleDate.setText(rowData.getDate());
        // The size is already in pixels, so COMPLEX_UNIT_PX keeps TextView from scaling it a
        // second time.
        tvSaleDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvSaleDate.setTypeface(ResourcesCompat.getFont(context, R.font.default_font));

        // Create Sale Event View and Values
        TextView tvSaleEvent = new TextView(context);
        tvSaleEvent.setLayoutParams(rowParams);
        // Only the event cell gets horizontal padding, which spaces it from the date and price
        // cells on either side.
        tvSaleEvent.setPadding(padding, padding, padding, padding);
        tvSaleEvent.setText(rowData.getEvent());
        tvSaleEvent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvSaleEvent.setTypeface(ResourcesCompat.getFont(context, R.font.default_font));

        // Create Change Amount View
        TextView tvPriceAmount = new TextView(context);
        tvPriceAmount.setLayoutParams(rowParams);
        tvPriceAmount.setPadding(0, padding, 0, padding);
        tvPriceAmount.setText(rowData.getPrice());
        tvPriceAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvPriceAmount.setTypeface(ResourcesCompat.getFont(context, R.font.default_font));

        // Add Views to the Parent Row
        contentRow.addView(iconView);
        contentRow.addView(tvSaleDate);
        contentRow.addView(tvSaleEvent);
        contentRow.addView(tvPriceAmount);

        return contentRow;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean hasContent() {
        // A title of "" still passes the null check, because the base constructor substitutes ""
        // when the JSON has no title. The header must be non-null, and there must be at least one
        // row.
        return title != null && header != null && historyRows != null && historyRows.size() > 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(header);
        dest.writeString(priceDrop);
        // The count is written first so the reader knows how many parcelables follow.
        int size = historyRows != null ? historyRows.size() : 0;
        dest.writeInt(size);
        for (HistoryRowData history : historyRows) {
            dest.writeParcelable(history, flags);
        }
    }

    protected HistoryWidget(Parcel in) {
        super(in);
        header = in.readString();
        priceDrop = in.readString();
        historyRows = new ArrayList<>();
        int size = in.readInt();
        for (int i = 0; i < size; i ++) {
            // HistoryRowData's class loader is passed so the Parcel can locate that class when
            // reading it back.
            HistoryRowData history = in.readParcelable(HistoryRowData.class.getClassLoader());
            historyRows.add(history);
        }
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public HistoryWidget createFromParcel(Parcel in) {
            return new HistoryWidget(in);
        }

        @Override
        public HistoryWidget[] newArray(int size) {
            return new HistoryWidget[size];
        }
    };
}
