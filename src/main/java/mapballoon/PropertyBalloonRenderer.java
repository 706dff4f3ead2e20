/*
 * Binds a HomeAnnotation into a view by finding, or adding, two tagged children: a vertical
 * container refilled with one TextView per named field whose text is non-empty, and an overlay
 * TextView for the status label. obtainView builds a fresh balloon by running both binders on a
 * new vertical layout. bindView, bindTextFieldsWithDefault and bindOverlays can also rebind an
 * existing view. applyStyling, set before binding, decides whether the first line is bold and the
 * overlay is coloured.
 */
package mapballoon;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldevex.search.HomeAnnotation;
import com.aldevex.search.PropertyField;
import com.aldevex.search.ThemeItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes a listing's text fields into a view: the fields the brand lists for that view (by
 * PropertyField name), each in a line of its own, and the status label as an overlay in the
 * listing's theme colours.
 */
public class PropertyBalloonRenderer {
    /** The fields shown when the brand lists none. */
    private static final List<String> DEFAULT_FIELDS = Arrays.asList(
            PropertyField.PRICE.getName(), PropertyField.ADDRESS.getName(), PropertyField.BEDROOMS.getName());
    /** How many fields a small row shows. */
    private static final int SMALL_FIELD_COUNT = 2;
    /**
     * obtainChild finds the two children again by these tags when a view is rebound, so no
     * duplicates are added.
     */
    private static final String FIELDS_TAG = "balloonFields";
    private static final String OVERLAY_TAG = "balloonOverlay";

    private final Context context;
    private final List<String> fields;
    private boolean applyStyling = true;

    public PropertyBalloonRenderer(Context context, List<String> fields) {
        this.context = context;
        // A null list is replaced by an empty one, which bindTextFieldsWithDefault treats as the
        // brand listing no fields.
        this.fields = fields != null ? fields : new ArrayList<String>();
    }

    /** Without styling the text keeps the view's own colours and weight. */
    public void setApplyStyling(boolean applyStyling) {
        this.applyStyling = applyStyling;
    }

    /** A new balloon view for the listing, drawn selected or not. */
    public View obtainView(HomeAnnotation annotation, boolean selected) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        // Fields are bound first, so the field container is added before the overlay and sits
        // above it in the vertical layout.
        bindView(view, annotation);
        bindOverlays(view, annotation);
        view.setSelected(selected);
        return view;
    }

    public void bindView(View view, HomeAnnotation annotation) {
        // Uses the brand's fields only, so an empty list leaves the container empty.
        bindFields(view, annotation, fields);
    }

    /** Binds the brand's fields, or the default ones when it lists none; a small row shows the first two. */
    public void bindTextFieldsWithDefault(View view, HomeAnnotation annotation, boolean small) {
        List<String> shown = fields.isEmpty() ? DEFAULT_FIELDS : fields;
        if (small && shown.size() > SMALL_FIELD_COUNT) {
            // For example, with no brand fields a small row shows the first two defaults, price
            // and address, and leaves out bedrooms.
            shown = shown.subList(0, SMALL_FIELD_COUNT);
        }
        bindFields(view, annotation, shown);
    }

    /** Shows the listing's status label in its theme colours; a cluster shows none. */
    public void bindOverlays(View view, HomeAnnotation annotation) {
        TextView overlay = (TextView) obtainChild(view, OVERLAY_TAG, false);
        // Null only when the view lacks the tagged child and is not a ViewGroup, so no child can
        // be added to it.
        if (overlay == null) {
            return;
        }
        String label = annotation.isCluster() ? null : annotation.getStatusText();
        overlay.setText(label);
        // An empty or null label hides the overlay instead of leaving an empty box.
        overlay.setVisibility(label == null || label.isEmpty() ? View.GONE : View.VISIBLE);
        if (applyStyling) {
            overlay.setBackgroundColor(annotation.getThemeColor(ThemeItem.ColorType.BACKGROUND, false));
            overlay.setTextColor(annotation.getThemeColor(ThemeItem.ColorType.TEXT, false));
        }
    }

    private void bindFields(View view, HomeAnnotation annotation, List<String> names) {
        LinearLayout container = (LinearLayout) obtainChild(view, FIELDS_TAG, true);
        if (container == null) {
            return;
        }
        // Clearing first makes a rebind replace the old lines instead of adding to them.
        container.removeAllViews();
        for (int i = 0; i < names.size(); i++) {
            String text = fieldText(annotation, PropertyField.fromString(names.get(i)));
            if (text == null || text.isEmpty()) {
                continue;
            }
            TextView line = new TextView(context);
            line.setText(text);
            // i counts listed names, not added lines, so only the first listed field can be bold;
            // if its text is empty, no line is bold.
            if (applyStyling && i == 0) {
                line.setTypeface(Typeface.DEFAULT_BOLD);
            }
            container.addView(line);
        }
    }

    /** The child view under tag inside view, added to view when it is a ViewGroup without one. */
    private View obtainChild(View view, String tag, boolean fieldList) {
        View child = view.findViewWithTag(tag);
        if (child == null && view instanceof ViewGroup) {
            if (fieldList) {
                LinearLayout list = new LinearLayout(context);
                list.setOrientation(LinearLayout.VERTICAL);
                child = list;
            } else {
                child = new TextView(context);
            }
            child.setTag(tag);
            ((ViewGroup) view).addView(child);
        }
        return child;
    }

    private static String fieldText(HomeAnnotation annotation, PropertyField field) {
        // PRICE and RENT share the price text, and BEDROOMS and BATHROOMS share the summary text,
        // so listing both fields of a pair shows the same line twice. Any other field yields null
        // and is skipped.
        switch (field) {
            case PRICE:
            case RENT:
                return annotation.getPriceText();
            case ADDRESS:
                return annotation.getAddress();
            case CITY:
                return annotation.getCity();
            case ZIPCODE:
                return annotation.getZipCode();
            case MLS:
                return annotation.getMls();
            case PROPERTY_STATUS:
                return annotation.getStatusText();
            case BEDROOMS:
            case BATHROOMS:
                return annotation.getSummaryText();
            case SQR_FOOTAGE:
                return annotation.getSqrFootageText();
            case BROKER:
                return annotation.getBrokerName();
            default:
                return null;
        }
    }
}
