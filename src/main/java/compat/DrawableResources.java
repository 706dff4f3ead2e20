/*
 * Delegates to AppCompatResources.getDrawable and returns its result unchanged.
 */
package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Drawable lookup that also inflates vector drawables on every API level.
 */
public class DrawableResources {

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
