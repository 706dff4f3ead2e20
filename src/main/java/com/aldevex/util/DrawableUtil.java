/*
 * Builds bitmaps and drawables for icons and image badges. addIndicator copies the image, asks
 * createBadge for a square bitmap of the shape, and draws it into the corner the alignment picks.
 * drawableToBitmap renders any drawable at its own size.
 */
package com.aldevex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Drawable helpers: tinted icons, bitmaps of drawables, and badges (a dot or a star) drawn in a
 * corner of an image.
 */
public class DrawableUtil {

    public enum Shape {
        NONE, DOT, STAR
    }

    public enum Alignment {
        /**
         * Reordering these constants changes which corner each attribute value selects through
         * ALIGNMENTS.
         */
        TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT
    }

    // The alignments in the order of the badgeOverlayLocation and imageCountAlign attribute values
    public static final Alignment[] ALIGNMENTS = Alignment.values();

    // A copy of the drawable resource tinted with the colour
    public static Drawable getTintedDrawable(Context context, int drawableResId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        if (drawable == null)
            return null;
        // mutate() keeps the tint from spreading to other drawables loaded from the same resource,
        // which share state.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null)
            return null;
        // A BitmapDrawable's own bitmap is returned as is, so drawing on the result changes that
        // drawable too.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        // Drawables with no intrinsic size, such as a colour reporting -1, get a 1×1 bitmap
        // instead of failing createBitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The image with an indicator of the shape and colour in the given corner, a quarter of the
     * image's smaller side in size.
     */
    public static Drawable addIndicator(Context context, Bitmap image, int color, Shape shape, Alignment alignment) {
        if (image == null)
            return null;
        Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
        // For example, a 200×120 image gives a 30 px badge. Images under 4 px on their smaller
        // side still get a 1 px badge.
        int size = Math.max(Math.min(result.getWidth(), result.getHeight()) / 4, 1);
        Bitmap badge = createBadge(size, shape, color);
        // Right alignments put the badge's left edge at width minus size, and bottom ones put its
        // top at height minus size. TOP_LEFT stays at 0, 0.
        float left = (alignment == Alignment.TOP_RIGHT || alignment == Alignment.BOTTOM_RIGHT) ? result.getWidth() - size : 0;
        float top = (alignment == Alignment.BOTTOM_LEFT || alignment == Alignment.BOTTOM_RIGHT) ? result.getHeight() - size : 0;
        new Canvas(result).drawBitmap(badge, left, top, null);
        return new BitmapDrawable(context.getResources(), result);
    }

    // A square bitmap of the given size holding the shape in the colour
    public static Bitmap createBadge(int size, Shape shape, int color) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(size, 1), Math.max(size, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        float half = size / 2f;
        // Any other shape, NONE included, leaves the square transparent.
        if (shape == Shape.DOT) {
            canvas.drawCircle(half, half, half, paint);
        } else if (shape == Shape.STAR) {
            Path path = new Path();
            // Ten points alternate between the outer and inner radius, 36° apart, starting
            // straight up at 90°. y is subtracted because canvas y grows downward, which keeps the
            // star pointing up.
            for (int i = 0; i < 10; i++) {
                double angle = Math.PI / 2 + i * Math.PI / 5;
                float radius = (i % 2 == 0) ? half : half * 0.4f;
                float x = half + (float) (radius * Math.cos(angle));
                float y = half - (float) (radius * Math.sin(angle));
                if (i == 0)
                    path.moveTo(x, y);
                else
                    path.lineTo(x, y);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
        return bitmap;
    }
}
