/*
 * Renders an information card for one AnnotationLocation: a rounded translucent background that
 * turns yellow when selected, a photo on tablets, and three text lines with broker name, address
 * and distance. updateContent derives the text and sizes from the coordinate. On tablets it also
 * sets a scaled placeholder and starts PhotoLoadTask, which downloads, scales and masks the image
 * in the background and assigns it to photo on the UI thread. Selection lives in the coordinate,
 * and equals compares annotations through isSameAnnotation.
 */
package com.aldevex.homespotter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.aldevex.BaseApplication;
import com.aldevex.R;
import logging.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.NumberFormat;
import java.util.Locale;

public class HomeSpotterCoordinateView extends FrameLayout {

    protected static final String TAG = HomeSpotterCoordinateView.class.getSimpleName();

    /**
     * Static, so every card shares the values from the most recent updateContent call.
     */
    private static float density;
    private static boolean navMenuShown;

    protected AnnotationLocation coordinate;
    protected int annotationCount;
    protected String nameText;
    protected String addressText;
    protected String distanceText;
    protected Bitmap photo;
    /**
     * Photo size in pixels, also used as the text's left offset, so text starts right of this
     * width even when no photo is drawn.
     */
    protected int width;
    protected int height;
    protected int cornerRadius;
    private RectF bounds;
    private Paint paint;

    /**
     * Leaves coordinate null, so updateContent sets only paint, bounds and corner radius.
     */
    public HomeSpotterCoordinateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateContent();
    }

    public HomeSpotterCoordinateView(Context context, AnnotationLocation coordinate) {
        super(context);
        this.coordinate = coordinate;
        // An empty cluster still counts as one property.
        this.annotationCount = Math.max(1, coordinate.getAnnotation().getClusterMembers().size());
        updateContent();
    }


    private float dpToPx(float dp){
        return dp*density;
    }

    public void updateContent() {

        navMenuShown = (BaseApplication.isTablet()) ? true : false;

        density = getResources().getDisplayMetrics().density;

        paint = new Paint();
        paint.setColor(0xffffffff);
        bounds = new RectF();
        // 8 dp truncated to whole pixels, e.g. 21 at density 2.625.
        cornerRadius = (int) (8 * density);

        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
        formatter.setMaximumFractionDigits(0);

        if ( coordinate != null ) {

            double distance = coordinate.getDistance();

            // Distance is read as meters: below 152.4 m (500 ft) it shows feet, below 822 m yards,
            // otherwise miles. E.g. 100 gives "328 feet", 500 gives "546 yards" after truncation,
            // 2000 gives "1.24 miles".
            if (distance < 152.4) {
                distanceText = String.format(
                        Locale.US, "%d feet", (int) (distance * 3.28083990));
            } else if (distance < 822) {
                distanceText = String.format(
                        Locale.US, "%d yards", (int) (distance * 1.09361330));
            } else {
                distanceText = String.format(
                        Locale.US, "%.2f miles", distance * 0.000621371192);
            }

            // Added only for clusters, e.g. "546 yards (3 properties)".
            if (annotationCount > 1) {
                distanceText += String.format(
                        Locale.US, " (%d properties)", annotationCount);
            }

            addressText = coordinate.getAnnotation().getAddress();

            nameText = coordinate.getAnnotation().getBrokerName();

            if (TextUtils.isEmpty(nameText)) {
                nameText = "";
            }

            // Longer names keep 21 characters plus an ellipsis.
            if (nameText.length() > 21){
                nameText = nameText.substring(0,21) + "...";
            }


            width = Math.round(getResources().getDimensionPixelSize(R.dimen.home_spotter_overlay_image_width));
            height = Math.round(getResources().getDimensionPixelSize(R.dimen.home_spotter_overlay_image_height));

            if(navMenuShown) {
                // Decodes the placeholder at half resolution, then scales it to exactly width by
                // height so onDraw has a bitmap before the download finishes.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                options.inScaled = true;
                options.outWidth = width;
                options.outHeight = height;

                photo = BitmapFactory.decodeResource(getResources(), R.drawable.loading_photo, options);
                photo = Bitmap.createScaledBitmap(photo, width, height, false);

                new PhotoLoadTask().execute(coordinate.getAnnotation().getImageUrl());
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof HomeSpotterCoordinateView) ? ((HomeSpotterCoordinateView)obj).getCoordinate().
                isSameAnnotation(coordinate) : false;
    }

    public int getAnnotationCount() {
        return annotationCount;
    }

    public AnnotationLocation getCoordinate() {
        return coordinate;
    }

    @Override
    public boolean isSelected() {
        return coordinate.isSelected();
    }

    class PhotoLoadTask extends AsyncTask<String, Void, Bitmap> {

        private Resources resources;
        private String url;

        @Override
        protected void onPreExecute() {
            // Captures resources on the UI thread so the background step can decode the fallback
            // image.
            resources = getResources();
        }

        protected Bitmap doInBackground(String... url) {

            if (url == null) {
                return null;
            }

            this.url = url[0];

            Bitmap bm = null;

            try {

                // The URL string is percent-decoded as UTF-8 before it is parsed.
                URL imageUrl = new URL(URLDecoder.decode(this.url, "utf-8"));

                URLConnection con = (URLConnection) FirebasePerfUrlConnection.instrument(imageUrl.openConnection());

                BufferedInputStream bis = new BufferedInputStream(con.getInputStream());

                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                opts.inPurgeable = true;

                // When cancelled, decoding is skipped. An OutOfMemoryError leaves bm null, so the
                // no_photo resource is used.
                if (!isCancelled()) {
                    try {
                        bm = BitmapFactory.decodeStream(bis, null, opts);
                    } catch (OutOfMemoryError oom) {
                        // Falls back to the placeholder image below
                    }
                }

                try {
                    bis.close();
                } catch (IOException exc) {
                    // Silently close and ignore exceptions resulting in close operation
                }

                if (!isCancelled()) {
                    bm = Bitmap.createScaledBitmap(bm, width, height, false);
                }

            } catch (Exception exc) {
                Logger.d("Error downloading image: " + url[0], exc);
            }

            if (bm == null) {
                bm = BitmapFactory.decodeResource(resources, R.drawable.no_photo);
            }

            return applyRoundMask(bm);
        }

        private Bitmap applyRoundMask(Bitmap bitmap) {
            Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(mask);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The rectangle extends cornerRadius past the right edge, so only the left corners
            // fall within a width-wide bitmap as rounded.
            RectF rect = new RectF(0, 0, width + cornerRadius, height);
            maskCanvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            // DST_IN keeps destination pixels only where the drawn source is opaque, so drawing
            // the mask with this paint clears pixels outside the rounded shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            maskCanvas.drawBitmap(mask, 0, 0, paint);
            // Canvas requires a mutable bitmap, so an immutable one is copied as ARGB_8888 first.
            if (!bitmap.isMutable()) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawBitmap(mask, 0, 0, paint);
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread; the bitmap is used by the next draw.
            photo = result;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        bounds.set(getLeft(), getTop(), getRight(), getBottom());

        // Selected cards use 75% opaque yellow, others 60% opaque white.
        paint.setColor(coordinate.isSelected() ? 0xBFFFDC4E : 0x99FFFFFF);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

        // Matches updateContent, which creates photo only on tablets.
        if(navMenuShown) {
            canvas.drawBitmap(photo, getLeft(), getTop(), null);
        }

        paint.setColor(0xD9CCCCCC);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(2));

        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xCC000000);
        paint.setTextSize(dpToPx(16));
        // Baselines sit 14, 34 and 54 dp below the inner top edge, 20 dp apart for 16 dp text.
        canvas.drawText(nameText, getLeft() + cornerRadius + width, getTop() + cornerRadius + dpToPx(14), paint);
        canvas.drawText(addressText, getLeft() + cornerRadius + width, getTop() + cornerRadius + dpToPx(34), paint);
        canvas.drawText(distanceText, getLeft() + cornerRadius + width, getTop() + cornerRadius + dpToPx(54), paint);

        canvas.restore();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            bounds.left = left;
            bounds.top = top;
            bounds.right = right;
            bounds.bottom = bottom;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    public void setSelected(boolean selected) {
        // The flag is stored in the coordinate, and isSelected reads it back from there rather
        // than from the view's own state.
        coordinate.setSelected(selected);
    }
}
