/*
 * Builds a PropertyBalloonRenderer from the string list that the brand settings hold under a
 * field-list key, using the map balloon's list when no key is given.
 */
package mapballoon;

import android.content.Context;

import app.brand.BrandConfig;

/**
 * Makes the renderer of listing text fields for a view, from the brand's field list for it.
 */
public final class AnnotationViewHelperFactory {
    /** The field list of the map balloon, also used where no list is named. */
    private static final String DEFAULT_FIELD_LIST = "mraMapOverlayFieldList";

    private AnnotationViewHelperFactory() {
    }

    public static PropertyBalloonRenderer create(Context context, BrandConfig settings) {
        return create(context, settings, DEFAULT_FIELD_LIST);
    }

    public static PropertyBalloonRenderer create(Context context, BrandConfig settings, String fieldListKey) {
        // A null list from the settings gives a renderer with no fields, which then binds only the
        // default fields, and only through bindTextFieldsWithDefault.
        return new PropertyBalloonRenderer(context, settings.getStringList(fieldListKey));
    }
}
