/*
 * Builds a Context for a view that carries the materialThemeOverlay found in the view's attributes
 * or default style, with the view's own theme attribute layered on top. createThemedContext reads
 * the overlay and wraps the context only when needed. It then applies the theme attribute that
 * readThemeAttr reads.
 */
package material.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

/**
 * Theme Helper Utilities
 */
public class ThemeOverlayUtils {

    private static final int[] THEME_ATTRS =
            new int[] {android.R.attr.theme, R.attr.theme};

    private static final int[] OVERLAY_ATTRS = new int[] {R.attr.materialThemeOverlay};

    private static int readThemeAttr(Context context, AttributeSet attrs) {
        TypedArray themeAttrs = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        int appTheme = themeAttrs.getResourceId(0, 0);
        int androidThemeOverlay = themeAttrs.getResourceId(1, 0);
        themeAttrs.recycle();
        // Index 0 is android:theme and index 1 is the library theme attribute, so android:theme
        // wins when both are set. A result of 0 means neither was given.
        return appTheme == 0 ? androidThemeOverlay : appTheme;
    }

    private static int readThemeOverlayAttr(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray themeOverlayAttr =
                context.obtainStyledAttributes(attrs, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        int materialThemeOverlay = themeOverlayAttr.getResourceId(0, 0);
        themeOverlayAttr.recycle();
        return materialThemeOverlay;
    }

    public static Context createThemedContext(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int materialThemeOverlay = readThemeOverlayAttr(context, attrs, defStyleAttr, defStyleRes);
        // Skipping the wrap when the context already wraps this exact overlay keeps repeated calls
        // from stacking the same overlay twice.
        boolean hasMaterialThemeOverlay =
                context instanceof ContextThemeWrapper
                        && ((ContextThemeWrapper) context).getThemeResId() == materialThemeOverlay;
        if (materialThemeOverlay != 0 && !hasMaterialThemeOverlay) {
            Context themedContext = new ContextThemeWrapper(context, materialThemeOverlay);
            int appTheme = readThemeAttr(context, attrs);
            if (appTheme != 0) {
                // The view's theme is applied with force set to true after the overlay, so its
                // values override the overlay wherever both set the same attribute.
                themedContext.getTheme().applyStyle(appTheme, true);
            }
            return themedContext;
        }
        return context;
    }
}
