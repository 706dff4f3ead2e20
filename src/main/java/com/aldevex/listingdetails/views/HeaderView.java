/*
 * Builds the top header of a listing screen: a swipeable photo pager with a page counter, price,
 * address, a price-drop badge, label columns and a driving commute time. setupImagePager must run
 * before bindWidget, because bindWidget swaps the real image list into the pagerAdapter created
 * there and updatePhotoCounter writes to the counter view stored there. While the pager scrolls,
 * the address, price, gradient and titleView fade out; once it settles they fade back in after a
 * delay. The fields overlaysShown, hideLockUntil, showDelayUntil and fadeInEndTime are shared
 * between the fade helpers and the pager callbacks so that rapid scroll and settle events do not
 * stack animations.
 */
package com.aldevex.listingdetails.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.ViewPager;

import app.adapters.WebImagePagerAdapter;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.activities.ListingDetailsPhotosActivity;
import com.aldevex.analytics.AnalyticsEvent;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.commute.CommuteTimeListener;
import com.aldevex.commute.CommuteTimeManager;
import com.aldevex.commute.constants.CommuteType;
import com.aldevex.commute.models.CommuteTime;
import com.aldevex.exceptions.PermissionDeniedException;
import com.aldevex.listingdetails.widgets.HeaderWidget;
import com.aldevex.search.Coordinate;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.util.ListingUtils;
import com.aldevex.util.LocationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlinx.coroutines.Job;

public class HeaderView extends FrameLayout {

    /**
     * Created in setupImagePager with a single photo; bindWidget later replaces its images.
     */
    WebImagePagerAdapter pagerAdapter;
    /**
     * Set true by hideOverlays and false by showOverlays, so the pager callbacks use it to tell
     * whether the overlays are currently faded out.
     */
    protected boolean overlaysShown;
    /**
     * Wall-clock time when the last fade-in animation ends; fadeOutViews uses it to start from the
     * partly faded alpha.
     */
    protected long fadeInEndTime;
    /**
     * Nonzero from hideOverlays until a fade-in completes; while it is set, fadeOutViews does
     * nothing.
     */
    protected long hideLockUntil;
    /**
     * Pushed two seconds ahead on each fadeInViews call, so only the most recent pending fade-in
     * actually runs.
     */
    protected long showDelayUntil;
    private View titleView;
    private TextView pageCounterView;

    public HeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.headerViewStyle);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    /**
     * Rebuilds the label row from scratch, one vertical column per pair: the first string is a
     * large title and the second a smaller, lighter caption. Each column gets a minimum width of
     * 12 small paddings, widened by half when there are fewer than three labels; for example, an
     * 8px padding gives 96px, or 144px for two labels.
     */
    private void populateLabels(List<Pair<String, String>> labels) {
        LinearLayout labelsContainer = findViewById(R.id.labels_container);
        if (labelsContainer != null) {
            labelsContainer.removeAllViews();
            int padding = getResources().getDimensionPixelSize(R.dimen.small_padding);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.gravity = Gravity.CENTER;
            float minWidthAdjust = 1.0f;
            if (labels.size() < 3) {
                minWidthAdjust = 1.5f;
            }
            for (Pair<String, String> labelContent : labels) {
                LinearLayout labelsWrapper = new LinearLayout(getContext());
                labelsWrapper.setMinimumWidth((int)(padding*12*minWidthAdjust));
                labelsWrapper.setPadding(padding, 0, padding, 0);
                labelsWrapper.setOrientation(LinearLayout.VERTICAL);
                labelsWrapper.setLayoutParams(layoutParams);

                TextView titleTextView = new TextView(getContext());
                titleTextView.setLayoutParams(layoutParams);
                titleTextView.setText(labelContent.first);
                titleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_text));
                titleTextView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.large_text_size));
                labelsWrapper.addView(titleTextView);

                TextView textView = new TextView(getContext());
                textView.setLayoutParams(layoutParams);
                textView.setText(labelContent.second);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_text_light));
                textView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.x_small_text_size));
                labelsWrapper.addView(textView);

                labelsContainer.addView(labelsWrapper);
            }
        }
    }

    /**
     * Fades the given views to transparent. If a fade-in is still running, the fade-out starts
     * from its current alpha and is shortened to match. For example, with 100ms of fade-in left,
     * remaining is 0.1, so the animation goes from 0.9 to 0 over 270ms; when no fade-in is active,
     * remaining is negative, so it goes from 1 to 0 over 300ms.
     */
    private void fadeOutViews(final View... views) {
        if (hideLockUntil > 0) {
            return;
        }
        float remaining =(float)(fadeInEndTime - System.currentTimeMillis())/1000f;
        float fadeFromTransparent = 1 - (remaining < 0f ? 0f : remaining);
        for (View view : views) {
            if (view != null) {
                view.clearAnimation();
                AlphaAnimation alphaAnimation = new AlphaAnimation(fadeFromTransparent, 0f);
                long duration = (long)(300f * fadeFromTransparent);
                alphaAnimation.setDuration(duration);
                // Keeps the views transparent after the animation ends instead of snapping back to
                // full opacity.
                alphaAnimation.setFillAfter(true);
                view.startAnimation(alphaAnimation);
            }
        }
    }

    private void inflateLayout(Context context) {
        FrameLayout.inflate(context, R.layout.view_detail_widget_header, this);
    }

    /**
     * Makes the address line open navigation when tapped. After layout, its touch area is
     * stretched vertically through a TouchDelegate on the parent so that a thin line is easier to
     * hit.
     */
    private void setupAddressTouch(final HomeAnnotation annotation) {
        final View addressLine = findViewById(R.id.header_address_line_wrapper);
        if (addressLine != null) {
            final View addressWrapper = (View)addressLine.getParent();
            // Posted so the hit rect is read after the views have been laid out; before layout it
            // would be empty.
            addressWrapper.post(new Runnable() {
                @Override
                public void run() {
                    Rect hitRect = new Rect();
                    addressLine.getHitRect(hitRect);
                    float touchAdjustPx = getResources().getDimensionPixelSize(R.dimen.details_address_touch_adjustment_size);
                    hitRect.top -= touchAdjustPx;
                    hitRect.bottom += touchAdjustPx;
                    addressWrapper.setTouchDelegate(new TouchDelegate(hitRect, addressLine));
                }
            });

            addressLine.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDirections(annotation);
                }
            });
            // The address text itself reacts only to confirmed single taps, so a double tap there
            // does not open directions.
            final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getContext(),
                    new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent singleTap) {
                            openDirections(annotation);
                            return true;
                        }

                    }
            );
            View addressView = findViewById(R.id.header_address);
            if (addressView != null) {
                addressView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return gestureDetector.onTouchEvent(event);
                    }
                });
            }
        }
    }

    /**
     * Returns the best last known device location, or null if location permission is denied;
     * callers skip the commute time when it is null.
     */
    private Location getCurrentLocation() {
        LocationHelper locationHelper = new LocationHelper(BaseApplication.getInstance());
        Location currentLocation = null;
        try {
            currentLocation = locationHelper.findBestLastKnownLocation();
        } catch (PermissionDeniedException e) {
            // Failed to get location. Nothing to do.
        }
        return currentLocation;
    }

    /**
     * Starts the navigation intent for the listing and records an analytics event.
     */
    private void openDirections(HomeAnnotation annotation) {
        Intent intent = ListingUtils.createNavigationIntent(getContext(), annotation);
        getContext().startActivity(intent);
        HsAnalytics.trackEventFull("ldp", "open directions", "from ldp", null, null,
                annotation);
    }

    /**
     * Schedules a 300ms fade-in two seconds from now. When the posted task runs, it gives up if a
     * hide is still locked, or if a later call has pushed showDelayUntil further out. As a result,
     * repeated calls collapse into one fade-in two seconds after the last call.
     */
    private void fadeInViews(final View... views) {
        showDelayUntil = System.currentTimeMillis() + 2000;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hideLockUntil > System.currentTimeMillis()) {
                    return;
                }
                if (showDelayUntil > System.currentTimeMillis()) {
                    return;
                }
                fadeInEndTime = System.currentTimeMillis() + 300;
                for (View view : views) {
                    if (view != null) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                        alphaAnimation.setDuration(300);
                        alphaAnimation.setFillAfter(true);
                        view.startAnimation(alphaAnimation);
                    }
                }
                // Clearing the lock lets the next hideOverlays fade the views out again.
                hideLockUntil = 0;
            }
        }, 2000);
    }

    /**
     * Requests a driving time from the given location to the destination and writes it into the
     * view. A result of zero or fewer minutes leaves the text unchanged, and a failed request
     * clears the travel-time view.
     */
    private void loadCommuteTime(final TextView view, final Coordinate destination, Location location) {
        CommuteTime commuteTime = new CommuteTime();
        commuteTime.setCommuteType(CommuteType.DRIVE);
        commuteTime.setLatitude(location.getLatitude());
        commuteTime.setLongitude(location.getLongitude());
        final Job travelTimeJob = CommuteTimeManager.getInstance().sendTravelTimeRequest(commuteTime,
                destination, new CommuteTimeListener() {
                    @Override
                    public void onTimeReceived(int mins, CommuteType commuteType) {
                        if (mins > 0) {
                            String travelText = getResources().getString(R.string.details_header_travel_time_text);
                            view.setText(String.format(travelText, mins));
                        }
                    }

                    @Override
                    public void onRequestFailed() {
                        TextView commuteView = findViewById(R.id.header_travel_time);
                        if (commuteView != null) {
                            commuteView.setText("");
                        }
                    }
                });
        // Cancels the pending travel-time request when the view leaves the window, so the callback
        // does not update a detached view.
        view.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (travelTimeJob != null) {
                    travelTimeJob.cancel(null);
                }
            }

        });
    }

    /**
     * Fades out the overlays and locks further hides for 300ms, the length of a full fade.
     */
    public void hideOverlays() {
        fadeOutViews(findViewById(R.id.header_address), findViewById(R.id.header_price_wrapper),
                findViewById(R.id.top_black_gradient), titleView);
        hideLockUntil = System.currentTimeMillis() + 300;
        overlaysShown = true;
    }

    /**
     * Installs the image pager with only the listing's main image and stores the counter view.
     * When there are no photos, no page listener is attached and the counter is hidden. Otherwise,
     * taps open the full photo viewer, page changes update the counter, scrolling hides the
     * overlays, and settling shows them again.
     */
    public void setupImagePager(TextView textView, final HomeAnnotation annotation) {
        if (textView == null) {
            return ;
        }
        pageCounterView = textView;
        ViewPager pager = findViewById(R.id.header_image);
        if (pager == null) {
            return ;
        }

        int photoCount = annotation.getImageCount();
        List<String> photos = new ArrayList<>();
        photos.add(annotation.getImageUrl());

        WebImagePagerAdapter.PagerListener pagerListener = null;
        if (photoCount > 0) {
            pagerListener = new WebImagePagerAdapter.PagerListener() {
                @Override
                public void onImageClicked(View view, int position) {
                    Intent intent = new Intent(getContext(), ListingDetailsPhotosActivity.class);
                    intent.putExtra("com.aldevex.ANNOTATION", annotation);
                    getContext().startActivity(intent);
                    HsAnalytics.trackEventFull("ldp", "open photo viewer",
                            null, null, null, annotation);
                    HsAnalytics.trackSegmentEvent(AnalyticsEvent.ofName("Connect Listing Photos Opened"));
                }

                @Override
                public void onPageChanged(int currentPosition, int pageCount) {
                    // Pager positions start at 0 but the counter starts at 1, so position 2 of 5
                    // displays as "3/5".
                    updatePhotoCounter(currentPosition + 1, pageCount);
                }

                @Override
                public void onPageSettled(int pagerState) {
                    if (overlaysShown) {
                        showOverlays();
                    }
                }

                @Override
                public void onPageScrolling(int pagerState) {
                    if (!overlaysShown) {
                        hideOverlays();
                    }

                }
            };

        }
        pagerAdapter = new WebImagePagerAdapter(photos, pagerListener);
        // The adapter also listens for page changes, which is how the PagerListener callbacks
        // above are fired.
        pager.addOnPageChangeListener(pagerAdapter);
        pager.setAdapter(pagerAdapter);

        if (photoCount > 0) {
            updatePhotoCounter(1, photoCount);
        } else {
            textView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Sets the price text from the widget, including its suffix, and sets the address from the
     * annotation.
     */
    public void bindPriceAddress(HeaderWidget widget, HomeAnnotation annotation) {
        TextView priceTextView = findViewById(R.id.header_price);
        if (priceTextView != null) {
            priceTextView.setText(widget.getPriceWithSuffix());
        }
        TextView addressTextView = findViewById(R.id.header_address);
        if (addressTextView != null) {
            addressTextView.setText(annotation.getAddress());
        }
    }

    /**
     * Same as bindPriceAddress, but takes the price text from the annotation alone.
     */
    public void bindListing(HomeAnnotation annotation) {
        TextView priceTextView = findViewById(R.id.header_price);
        if (priceTextView != null) {
            priceTextView.setText(annotation.getPriceText());
        }
        TextView addressTextView = findViewById(R.id.header_address);
        if (addressTextView != null) {
            addressTextView.setText(annotation.getAddress());
        }
    }

    /**
     * Queues the delayed fade-in of the overlays and marks them as no longer hidden.
     */
    public void showOverlays() {
        fadeInViews(findViewById(R.id.header_address), findViewById(R.id.header_price_wrapper),
                findViewById(R.id.top_black_gradient), titleView);
        overlaysShown = false;
    }

    /**
     * Needs pageCounterView, which is set only by setupImagePager.
     */
    protected void updatePhotoCounter(int currentPage, int pageCount) {
        String text =
            String.format(Locale.getDefault(), "%s/%s", currentPage, pageCount);
        pageCounterView.setText(text);
    }

    public void setTitleView(View view) {
        titleView = view;
    }

    /**
     * Fills the header from the widget data. It shows a tinted down-arrow badge when there is a
     * price drop, rebinds price and address when a suffixed price exists, swaps in the full image
     * list while keeping the current page, and rebuilds the labels. Address taps and commute time
     * are set up only for listings that allow directions and have a coordinate.
     */
    public void bindWidget(HeaderWidget widget, HomeAnnotation annotation) {
        TextView priceChangedView = findViewById(R.id.header_price_changed);
        if (priceChangedView != null) {
            String priceDrop = widget.getPriceDrop();
            if (priceDrop != null) {
                Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.bg_price_change);
                // SRC_IN recolors the badge shape with the fixed color while keeping its alpha
                // outline.
                background.setColorFilter(new PorterDuffColorFilter(0xffe53935, PorterDuff.Mode.SRC_IN));
                priceChangedView.setBackground(background);
                priceChangedView.setCompoundDrawablesWithIntrinsicBounds(
                    compat.DrawableResources.getDrawable(getContext(), R.drawable.icv_arrow_down_white), null, null, null);
                priceChangedView.setText(priceDrop);
                priceChangedView.setVisibility(VISIBLE);
            }
        }


        if (widget.getPriceWithSuffix() != null) {
            bindPriceAddress(widget, annotation);
        }

        ViewPager pager = findViewById(R.id.header_image);
        if (pager != null) {
            pagerAdapter.replaceImages(pager.getCurrentItem(), annotation.getImageUrls("l"));
        }
        populateLabels(widget.getLabels());

        if (annotation.canShowDirections()) {
            setupAddressTouch(annotation);

            // Commute time
            TextView timeTextView = findViewById(R.id.header_travel_time);
            if (timeTextView != null && annotation.getCoordinate() != null) {
                // Commute time is skipped when no last known location is available or permission
                // is denied.
                Location currentLocation = getCurrentLocation();
                if (currentLocation != null) {
                    loadCommuteTime(timeTextView, annotation.getCoordinate(), currentLocation);
                }
            }
        }
    }

}
