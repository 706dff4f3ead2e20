/*
 * A horizontal, swipeable image pager that shows one image at a time from a list of URLs. It keeps
 * only three WebImage children, for the previous, current and next slots, and moves them together
 * by a pixel scrollOffset that drawChild applies as a canvas shift. Touch input flows through
 * onInterceptTouchEvent, onTouchEvent and GestureListener: drags call scrollBy, and flings or
 * releases call goToImage, which animates a scroller that computeScroll turns into further
 * scrollBy steps. recycleViews rotates the three views whenever a whole page has passed, and
 * settleRunnable fixes up the centre view afterwards. An optional TextView overlay shows the
 * position, fading in on drags and out after settling. The image views exist only after
 * onFinishInflate, so calls that touch them depend on inflation having run.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.EdgeEffectCompat;
import androidx.core.widget.ScrollerCompat;

import com.aldevex.R;
import com.aldevex.util.DrawableUtil;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WebImagePager extends ViewGroup {

    protected static final String TAG = WebImagePager.class.getSimpleName();
    /**
     * Static, so setImageCountFormat changes it for every pager. It is formatted with two ints,
     * the 1-based displayed index and the URL count: index 2 of 5 URLs gives "3 of 5".
     */
    private static String imageCountFormat = "%d of %d";

    public interface ImageChangeListener {
        void onImageChanged(WebImagePager webImagePager, int imageIndex);
    }

    public interface ImageClickListener {
        void onImageClick(WebImagePager webImagePager, int imageIndex);
    }

    /**
     * onFling2 and onScroll2 are forwarded straight from the gesture detector before any swipe
     * handling, even when swiping is disabled. onScrollStarted fires on entry to DRAGGING, and
     * onScrollSettled fires when SETTLING turns into IDLE.
     */
    public interface ImageScrollListener {
        void onFling2(float velocityX, float velocityY);
        void onScroll2(MotionEvent e1, MotionEvent e2);
        void onScrollStarted();
        void onScrollSettled();
    }

    /**
     * List order defines the image indexes that currentIndex, goToImage and the count text use.
     */
    protected List<String> imageUrls = new ArrayList<String>();
    /**
     * previousImage is laid out to the left of currentImage and nextImage to its right.
     * recycleViews rotates these references rather than moving image data between views.
     */
    protected WebImage previousImage, currentImage, nextImage;
    protected Context context;
    protected Drawable loadingDrawable,
            errorDrawable;
    protected GestureDetectorCompat gestureDetector;
    protected ScrollerCompat scroller;
    /**
     * scrollOffset is the pixel shift of the pager from the page at currentIndex. A positive value
     * moves toward the next image and a negative one toward the previous; recycleViews rebases it
     * once it reaches a full page of width plus spacing.
     */
    protected int scrollOffset, touchSlop;
    /**
     * Recorded on ACTION_DOWN in onInterceptTouchEvent, so the drag test there uses the total
     * movement since the touch began.
     */
    protected float downX, downY;
    protected EdgeEffectCompat leftEdgeEffect,
            rightEdgeEffect;
    /**
     * Width divided by height; zero or less lets onMeasure pass the parent's specs through
     * unchanged.
     */
    protected double aspectRatio;
    /**
     * Field defaults; the XML constructor overwrites most of them from attributes, for example
     * showImageCount defaults to true there.
     */
    protected boolean showImageCount = false,
            fadeImageCount = true,
            showNavigationDots = false,
            swipeEnabled = true,
            use16BitColor = false,
            downloadOffscreenImages = false,
            alwaysShowImageCount = false;
    protected ImageChangeListener imageChangeListener;
    protected ImageClickListener imageClickListener;
    protected ImageScrollListener imageScrollListener;
    protected TextView imageCountText;
    private int imageCountLeftMargin = 0,
            imageCountTopMargin = 0,
            imageCountRightMargin = 0,
            imageCountBottomMargin = 0;
    protected DrawableUtil.Alignment imageCountAlignment;
    /**
     * currentIndex is the URL index held by currentImage. displayedIndex is the index shown in the
     * count text, which scrollBy moves at the halfway point before recycleViews changes
     * currentIndex.
     */
    protected int
            currentIndex = 0,
            displayedIndex = 0;
    protected ScrollState scrollState = ScrollState.IDLE;
    protected float imageScaleFactor;
    protected int imageSpacing;
    /**
     * Reused by showImageCount to read the alpha of a fade that is still running.
     */
    private Transformation transformation;
    /**
     * Posted by computeScroll once a settle animation ends; it is created in init.
     */
    protected Runnable settleRunnable;

    public WebImagePager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads all styled attributes first, then calls init, and reads imageSpacing last, because
     * init installs a density-based default that would otherwise overwrite the attribute.
     */
    public WebImagePager(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs);

        // get styled attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WebImagePager, defaultStyle, 0);
        showImageCount = a.getBoolean(R.styleable.WebImagePager_showImageCount, true);
        fadeImageCount = a.getBoolean(R.styleable.WebImagePager_fadeImageCount, true);
        showNavigationDots = a.getBoolean(R.styleable.WebImagePager_showNavigationDots, false);
        use16BitColor = a.getBoolean(R.styleable.WebImagePager_use16BitColor, false);
        downloadOffscreenImages = a.getBoolean(R.styleable.WebImagePager_downloadOffscreenImages, false);
        aspectRatio = a.getFloat(R.styleable.WebImagePager_aspectRatio, 0);
        imageScaleFactor = a.getFloat(R.styleable.WebImagePager_imageScaleFactor, 0);
        // Margins and alignment are read only when the overlay is on. Otherwise
        // imageCountAlignment stays null and onLayout never positions the count text.
        if(showImageCount) {
            imageCountLeftMargin = a.getDimensionPixelOffset(R.styleable.WebImagePager_imageCountLeftMargin, 0);
            imageCountTopMargin = a.getDimensionPixelOffset(R.styleable.WebImagePager_imageCountTopMargin, 0);
            imageCountRightMargin = a.getDimensionPixelOffset(R.styleable.WebImagePager_imageCountRightMargin, 0);
            imageCountBottomMargin = a.getDimensionPixelOffset(R.styleable.WebImagePager_imageCountBottomMargin, 0);
            // A non-negative value indexes DrawableUtil.ALIGNMENTS; the -1 fallback means the
            // attribute is absent and selects BOTTOM_RIGHT.
            int align = a.getInt(R.styleable.WebImagePager_imageCountAlign, -1);
            if(align >= 0)
                imageCountAlignment = DrawableUtil.ALIGNMENTS[align];
            else
                imageCountAlignment = DrawableUtil.Alignment.BOTTOM_RIGHT;
        }
        // The fields stay null when an attribute is missing, and createImageView then leaves each
        // WebImage with its own default drawables.
        Drawable loading = a.getDrawable(R.styleable.WebImagePager_loadingDrawable);
        if(loading != null)
            loadingDrawable = loading;
        Drawable error = a.getDrawable(R.styleable.WebImagePager_errorDrawable);
        if(error != null)
            errorDrawable = error;

        // initialize class
        init(context);
        // The default argument is the value init just set: 4dp, which is 8 pixels at density 2.0.
        imageSpacing = a.getDimensionPixelSize(R.styleable.WebImagePager_imageSpacing, imageSpacing);
        a.recycle();
    }

    /**
     * Null or empty URLs are ignored. A position of -1 appends; any other position goes to
     * List.add, which throws IndexOutOfBoundsException outside 0..size. currentIndex is not
     * adjusted, so an insert at or before it changes which URL that index names.
     */
    public void addImage(int position, String imageUrl) {
        if(imageUrl != null && imageUrl.length() > 0) {
            if(position != -1)
                imageUrls.add(position, imageUrl);
            else
                imageUrls.add(imageUrl);
            // Only redraws; loading happens on attach, during scrolling, after settling or in
            // goToImage.
            invalidate();
        }
    }

    public void addImage(String imageUrl) {
        addImage(-1, imageUrl);
    }

    /**
     * Only the list and currentIndex reset; scrollOffset, displayedIndex and the images already
     * loaded in the three views stay as they are.
     */
    public void clear() {
        imageUrls.clear();
        currentIndex = 0;
    }

    /**
     * Runs each frame while SETTLING. The scroller works in absolute positions, where page i
     * starts at getOffsetForIndex(i), and scrollOffset is moved to match. With width 1000 and
     * spacing 8, index 2 starts at 2016; with scrollOffset 300 and the scroller at 2416, dx is 100
     * and scrollOffset becomes 400.
     */
    @Override
    public void computeScroll() {
        if(scrollState == ScrollState.SETTLING) {
            // Keep on drawing until the animation has finished.
            boolean more = scroller.computeScrollOffset();

            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();

            // Recomputed every frame because scrollBy can call recycleViews mid-animation, which
            // changes currentIndex and rebases scrollOffset by one page. The sum of the two stays
            // the same across that change.
            int toOffset = getOffsetForIndex(currentIndex);

            // update scrollOffset, scrolling current view
            int dx = newX - toOffset - scrollOffset;
            if (dx != 0)
                scrollBy(dx);

            // Ends the animation as soon as the target position is reached instead of running out
            // the scroller's full duration.
            if (more && newX == scroller.getFinalX() && newY == scroller.getFinalY()) {
                // send a hard stop once the scroller has reached its final position
                scroller.abortAnimation();
                more = scroller.isFinished();
            }

            if (more) {
                // Keep on drawing
                ViewCompat.postInvalidateOnAnimation(this);
            }
            else if (scrollState != ScrollState.IDLE){
                // Leaving SETTLING makes setScrollState abort the scroller, schedule the count
                // fade and notify onScrollSettled. settleRunnable is posted so it runs after this
                // draw pass.
                setScrollState(ScrollState.IDLE);
                post(settleRunnable);
            }
        }
    }

    /**
     * Applies the pager's current settings to a new WebImage. It runs only three times, from
     * onFinishInflate, so later calls to setImageAspectRatio or the drawable setters do not reach
     * views that already exist.
     */
    protected WebImage createImageView(Context context) {

        final WebImage image = new WebImage(context);
        image.setImageAspectRatio(aspectRatio);
        image.setImageScaleFactor(imageScaleFactor);
        image.setUse16BitColor(use16BitColor);

        if(loadingDrawable != null)
            image.setLoadingDrawable(loadingDrawable);
        if(errorDrawable != null)
            image.setErrorDrawable(errorDrawable);

        return image;
    }

    /**
     * Draws the overscroll glows on top of the children. The left glow uses a canvas rotated 270
     * degrees and the right one a canvas rotated 90 degrees, so each effect's top edge lies along
     * a side of the view; that is also why setSize takes height before width. A redraw is posted
     * while either effect reports it still needs frames.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        boolean needsInvalidate = false;

        if (!leftEdgeEffect.isFinished()) {
            final int restoreCount = canvas.save();
            final int height = getHeight() - getPaddingTop() - getPaddingBottom();
            final int width = getWidth();

            canvas.rotate(270);
            canvas.translate(-height + getPaddingTop(), 0);
            leftEdgeEffect.setSize(height, width);
            needsInvalidate |= leftEdgeEffect.draw(canvas);
            canvas.restoreToCount(restoreCount);
        }

        if (!rightEdgeEffect.isFinished()) {
            final int restoreCount = canvas.save();
            final int width = getWidth();
            final int height = getHeight() - getPaddingTop() - getPaddingBottom();

            canvas.rotate(90);
            canvas.translate(-getPaddingTop(), -width);
            rightEdgeEffect.setSize(height, width);
            needsInvalidate |= rightEdgeEffect.draw(canvas);
            canvas.restoreToCount(restoreCount);
        }

        if (needsInvalidate) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Only the WebImage children are shifted by -scrollOffset, so other children such as the count
     * text stay fixed. With scrollOffset 300, currentImage is drawn at x -300 and nextImage, laid
     * out at width+spacing, is drawn 300 pixels left of that slot.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret;

        if(child instanceof WebImage) {
            canvas.save();
            canvas.translate(-scrollOffset, 0);

            ret = super.drawChild(canvas, child, drawingTime);

            canvas.restore();
        }
        else {
            ret = super.drawChild(canvas, child, drawingTime);
        }

        return ret;
    }

    /**
     * The absolute position of a page: with width 1000 and spacing 8, index 3 is at 3024. Before
     * layout getWidth() is 0, so every index then maps to a multiple of the spacing alone.
     */
    protected final int getOffsetForIndex(int index) {
        return index * (getWidth() + imageSpacing);
    }

    /**
     * Only IDLE can change, and then only to DRAGGING, when horizontal movement passes the touch
     * slop and is not beaten by vertical movement by more than the slop. With a slop of 16, dx 20
     * and dy 30 give DRAGGING because 20 > 14 and 20 > 16, while dx 10 stays IDLE. DRAGGING and
     * SETTLING come back unchanged.
     */
    protected ScrollState determineScrollState(ScrollState currentState, float dx, float dy) {
        if(currentState == ScrollState.IDLE) {
            float adx = Math.abs(dx);
            float ady = Math.abs(dy);
            if(adx > ady - touchSlop && adx > touchSlop) {
                currentState = ScrollState.DRAGGING;
            }
        }
        return currentState;
    }

    public int getCurrentImage() {
        return currentIndex;
    }

    public Drawable getErrorDrawable() {
        return errorDrawable;
    }

    public double getImageAspectRatio() {
        return aspectRatio;
    }

    public int getImageCount() {
        return imageUrls.size();
    }

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    /**
     * Does nothing for a single image, when the overlay is off or pinned, or when the text is
     * already hidden. With fading on, a one-second fade-out begins after startDelay and its end
     * callback hides the view. Otherwise the view is hidden after the same delay with no
     * animation.
     */
    protected void fadeOutImageCount(int startDelay) {
        if(showImageCount && !alwaysShowImageCount && imageCountText != null && imageUrls.size() > 1 && imageCountText.isShown()) {
            if(fadeImageCount) {
                Animation fadeImageCountOut = new AlphaAnimation(1, 0);
                fadeImageCountOut.setDuration(1000);
                fadeImageCountOut.setStartOffset(startDelay);
                fadeImageCountOut.setFillAfter(true);
                fadeImageCountOut.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationEnd(Animation animation) {
                        imageCountText.setVisibility(INVISIBLE);
                    }

                    public void onAnimationRepeat(Animation animation) {}
                    public void onAnimationStart(Animation animation) {}
                });
                // Replaces any fade-in still running, so the two alpha animations never overlap.
                imageCountText.clearAnimation();
                imageCountText.startAnimation(fadeImageCountOut);
            }
            else {
                postDelayed(new Runnable() {

                    public void run() {
                        imageCountText.setVisibility(INVISIBLE);
                    }
                }, startDelay);
            }
        }
    }

    /**
     * Called from the constructor, before any children exist. setWillNotDraw(false) is needed so
     * that draw() runs on this ViewGroup, which is where the edge glows are painted.
     */
    protected void init(Context context) {
        this.context = context;
        setWillNotDraw(false);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetectorCompat(context, new GestureListener());
        scroller = ScrollerCompat.create(context);
        transformation = new Transformation();

        leftEdgeEffect = new EdgeEffectCompat(context);
        rightEdgeEffect = new EdgeEffectCompat(context);

        final float density = context.getResources().getDisplayMetrics().density;
        imageSpacing = (int)(4.0f * density);

        // recycleViews runs first in case the scroller stopped exactly one page away. The reload
        // then covers jumps of more than one page, where the three views only ever held neighbours
        // of the pages passed on the way.
        settleRunnable = new Runnable() {

            public void run() {
                recycleViews();
                // Image is in view now. Make sure it is the right one
                String currentUrl = imageUrls.get(currentIndex);
                if(currentUrl != null && !currentUrl.equals(currentImage.getImageUrl())) {
                    currentImage.loadImage(currentUrl);
                    invalidate();
                }
            }
        };
    }

    /**
     * The single path for moving the pager, used by both drags and settle frames. It adds the
     * step, recycles once a full page has passed, clamps at either end with a glow pull, loads the
     * neighbour coming into view and moves the count text at the halfway point.
     */
    protected void scrollBy(int amount) {
        scrollOffset += amount;

        final int width = getWidth();
        if (Math.abs(scrollOffset) > width + imageSpacing)
            recycleViews();

        final int currentUrlCount = imageUrls.size();
        // At the first image a negative offset becomes a glow pull instead of motion; on width
        // 1000 an offset of -150 pulls 0.15. Resetting to 0 keeps the content still, and it means
        // each pull measures only the latest step.
        if(currentIndex == 0 && scrollOffset < 0) {
            // overscrolled before the first image
            final float overscroll = (float)Math.abs(scrollOffset) / width;
            leftEdgeEffect.onPull(overscroll);
            scrollOffset = 0;
        } else if(currentIndex >= currentUrlCount - 1 && scrollOffset > 0) {
            // overscrolled past the last image
            final float overscroll = (float)scrollOffset / width;
            rightEdgeEffect.onPull(overscroll);
            scrollOffset = 0;
        } else {
            // load the adjacent image being scrolled into view
            String newUrl = null;
            // The sign of the offset decides which side is entering the view: negative means
            // previousImage and positive means nextImage.
            WebImage nextView = scrollOffset < 0 ? previousImage : nextImage;

            /*
             * scrollOffset's sign is based on which image is on the 'current' instance.
             * Positive scrollOffset uses the next image relative to the current index.
             * Negative scrollOffset uses the previous image relative to the current index.
             */
            if(scrollOffset > 0 && currentIndex < currentUrlCount -1) {
                newUrl = imageUrls.get(currentIndex + 1);
            } else if(scrollOffset < 0 && currentIndex > 0) {
                newUrl = imageUrls.get(currentIndex - 1);
            }

            // Loading only when the URL differs stops the repeated scroll frames from restarting
            // the same load.
            if(newUrl != null && !newUrl.equals(nextView.getImageUrl())) {
                if(scrollState == ScrollState.SETTLING) {
                    nextView.loadImage(newUrl);
                } else {
                    nextView.loadImage(newUrl);
                }
            }
        }

        // This only moves the count text. With width 1000, an offset of 600 shows currentIndex+1
        // while currentIndex itself waits for recycleViews.
        int newIndex = currentIndex;
        final int halfWidth = width / 2;
        if(scrollOffset < 0 && -scrollOffset > halfWidth) {
            // view has now scrolled more than half of the previous view
            newIndex--;
        } else if(scrollOffset > 0 && scrollOffset > halfWidth) {
            // view has now scrolled more than half of the next view
            newIndex++;
        }

        updateImageCountText(newIndex);
        invalidate();
    }

    /**
     * Out-of-range indexes are ignored, which is why showNext at the last image does nothing.
     * Animated moves last 100ms per page, clamped to 500–2000ms. From index 2 with offset 300 to
     * index 3, at width 1000 and spacing 8, the scroll starts at 2316, moves 708 pixels and lasts
     * 500ms. The listener fires immediately with the target index, even when snapping back to the
     * same one.
     */
    public void goToImage(int index, boolean animate) {
        if(index >= 0 && imageUrls.size() > index) {
            if(animate && getWidth() > 0) {
                int curPos = getOffsetForIndex(currentIndex)
                        + scrollOffset;
                int finalPos = getOffsetForIndex(index);
                int diff = index - currentIndex;
                scroller.startScroll(curPos, 0, finalPos - curPos, 0, Math.min(2000, Math
                        .max(500, Math.abs(diff) * 100)));
                setScrollState(ScrollState.SETTLING);
            } else {
                setScrollState(ScrollState.IDLE);
                currentImage.loadImage(imageUrls.get(index));
                currentIndex = index;
                scrollOffset = 0;
            }

            invalidate();
            if(imageChangeListener != null) {
                imageChangeListener.onImageChanged(this, index);
            }
        }
    }

    /**
     * Fed by onTouchEvent; it turns raw gestures into scroll steps, page changes and click
     * reports.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Moving to IDLE stops a running settle animation and fires onScrollSettled. Returning
            // true makes the detector deliver the rest of the gesture.
            setScrollState(ScrollState.IDLE);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            if(imageScrollListener != null) {
                imageScrollListener.onFling2(velocityX, velocityY);
            }
            // A positive velocityX means the finger moved right, which reveals the previous image.
            // The call to goToImage moves the state to SETTLING, so the release check in
            // onTouchEvent does not then snap the pager as well.
            if(swipeEnabled && Math.abs(velocityX) > Math.abs(velocityY) - touchSlop) {
                // show the next (or previous) image on fling
                if(velocityX > 0) {
                    showPrevious();
                }
                else {
                    showNext();
                }
                return true;
            }
            return false;
        }

        /**
         * distanceX is the old x minus the new x, so it is positive when the finger moves left,
         * which matches scrollOffset growing toward the next image. The int cast drops fractions
         * of a pixel on each event.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            if(imageScrollListener != null) {
                imageScrollListener.onScroll2(e1, e2);
            }
            if(swipeEnabled) {
                setScrollState(determineScrollState(scrollState, distanceX, distanceY));
                if(scrollState == ScrollState.DRAGGING) {
                    scrollBy((int)(distanceX));
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if(imageClickListener != null) {
                // Reports currentIndex rather than displayedIndex, so a tap mid-drag names the
                // page that has not yet been recycled.
                imageClickListener.onImageClick(WebImagePager.this, currentIndex);
            }
            return true;
        }
    }

    // Loads the images next to the given index into the offscreen views.
    private void preloadAdjacent(int centerIndex) {
        // Each side is skipped when its view is not created yet or its index falls outside the
        // list; at index 0 only the next image loads.
        if (previousImage != null) {
            int pi = centerIndex - 1;
            if (pi >= 0 && pi < imageUrls.size()) previousImage.loadImage(imageUrls.get(pi));
        }
        if (nextImage != null) {
            int ni = centerIndex + 1;
            if (ni >= 0 && ni < imageUrls.size()) nextImage.loadImage(imageUrls.get(ni));
        }
    }

    /**
     * Once the offset reaches a full page, the three references rotate and the offset is rebased.
     * Moving forward, nextImage becomes current, the old previous becomes next and the old current
     * becomes previous. With width 1000 and spacing 8, an offset of 1010 advances currentIndex and
     * leaves an offset of 2.
     */
    protected void recycleViews() {
        final int width = getWidth();
        if (Math.abs(scrollOffset) >= width + imageSpacing) {
            WebImage temp = currentImage;
            if(scrollOffset < 0) {
                currentIndex--;
                currentImage = previousImage;
                previousImage = nextImage;
                nextImage = temp;

                scrollOffset += width + imageSpacing;
            } else {
                currentIndex++;
                currentImage = nextImage;
                nextImage = previousImage;
                previousImage = temp;
                scrollOffset -= width + imageSpacing;
            }

            updateImageCountText(currentIndex);
            if (downloadOffscreenImages) preloadAdjacent(currentIndex);

            // Re-lays the children directly so the rotated views take their new slots before the
            // next draw.
            onLayout(false, getLeft(), getTop(), getRight(), getBottom());
        }
    }

    /**
     * The flag turns off both showImageCount and fadeOutImageCount. This method itself makes the
     * text visible and refreshes it from displayedIndex.
     */
    public void setAlwaysShowImageCount(boolean alwaysShowImageCount) {
        this.alwaysShowImageCount = alwaysShowImageCount;
        if(imageCountText != null) {
            imageCountText.setVisibility(VISIBLE);
            final String imageCountValue = String.format(Locale.getDefault(), imageCountFormat, displayedIndex+1, imageUrls.size());
            imageCountText.setText(imageCountValue);
        }
    }

    public void setEnableOverlayFade(boolean enableNavigationDots) {
        this.fadeImageCount = enableNavigationDots;
    }

    public void setErrorDrawable(Drawable errorDrawable) {
        this.errorDrawable = errorDrawable;
    }

    public void setImageAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setImageCountAlignment(DrawableUtil.Alignment alignment) {
        this.imageCountAlignment = alignment;
    }

    /**
     * Static, so it affects every pager. setupCountTextViewSize sizes the text with the format in
     * force at that moment, so the format has to be set before the count view is set up for the
     * size to fit.
     */
    public void setImageCountFormat(String format) {
        imageCountFormat = format;
    }

    /**
     * Turns overlay display and fading on or off together.
     */
    public void setImageCountOverlayEnabled(boolean enable) {
        this.showImageCount = enable;
        this.fadeImageCount = enable;
    }

    /**
     * Acts only on currentImage; the side views keep what they have.
     */
    public void setImageDrawable(Drawable d) {
        currentImage.setImageDrawable(d);
    }

    /**
     * Out-of-memory errors are logged and skipped. The URL list is then emptied and currentIndex
     * reset.
     */
    public void setImageResource(int resid) {
        try {
            currentImage.setImageResource(resid);
        } catch (OutOfMemoryError e) {
            // fail quietly
            Logger.d("Error setting image", e);
        }
        clear();
    }

    public void setImageSpacing(int spacing) {
        this.imageSpacing = spacing;
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    public void setOnImageChangeListener(ImageChangeListener imageChangeListener) {
        this.imageChangeListener = imageChangeListener;
    }

    public void setOnImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public void setOnImageScrollListener(ImageScrollListener imageScrollListener) {
        this.imageScrollListener = imageScrollListener;
    }

    /**
     * Set on all three views, because recycling moves each of them through the centre slot.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        currentImage.setScaleType(scaleType);
        previousImage.setScaleType(scaleType);
        nextImage.setScaleType(scaleType);
    }

    /**
     * Side effects run only on transitions, judged against the old state. SETTLING to IDLE aborts
     * the scroller, fades the count out after one second and reports the settle; any entry into
     * DRAGGING shows the count and reports the start. The field is assigned last so those checks
     * see the previous value.
     */
    protected void setScrollState(ScrollState scrollState) {
        switch(scrollState) {
            case IDLE:
                if(this.scrollState == ScrollState.SETTLING) {
                    scroller.abortAnimation();
                    fadeOutImageCount(1000);
                    if(imageScrollListener != null) {
                        imageScrollListener.onScrollSettled();
                    }
                }
                break;
            case SETTLING:
                break;
            case DRAGGING:
                if(this.scrollState != ScrollState.DRAGGING) {
                    showImageCount();
                    if(imageScrollListener != null) {
                        imageScrollListener.onScrollStarted();
                    }
                }
                break;
        }
        this.scrollState = scrollState;
    }

    /**
     * The text starts invisible and is revealed by showImageCount when a drag begins.
     */
    public void setupImageCountView(TextView imageCountView) {
        imageCountText = imageCountView;
        imageCountText.setClickable(false);
        imageCountText.setSingleLine(true);
        imageCountText.setEllipsize(null);
        imageCountText.setVisibility(INVISIBLE);
        setupCountTextViewSize(imageCountText);
    }

    /**
     * Static helper. A wrap_content dimension is replaced by the size of the format rendered with
     * 99 and 99, so the box does not resize as the digits change. Both width and height are
     * replaced when either is wrap_content.
     */
    public static void setupCountTextViewSize(TextView view) {
        if(view == null) {
            // no valid view specified
            return;
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // if layout width or height is wrap_content, size the view to fit a two-digit count text
        if(params.width == LayoutParams.WRAP_CONTENT || params.height == LayoutParams.WRAP_CONTENT) {
            final Paint p = view.getPaint();
            final String value = String.format(Locale.getDefault(), imageCountFormat, 99, 99);
            p.setTextSize(view.getTextSize());
            final Paint.FontMetrics fontMetrics = p.getFontMetrics();
            params.width = (int)Math.ceil(p.measureText(value)) + view.getPaddingLeft() + view.getPaddingRight();
            // The line height is descent minus ascent plus leading, with vertical padding added.
            params.height = Math.round(fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading) + view.getPaddingTop() + view.getPaddingBottom();
            view.setLayoutParams(params);
        }
    }

    /**
     * When a fade is still running, the fade-in starts from that animation's current alpha, so
     * half-faded text brightens from where it is instead of jumping. With no animation it starts
     * from 0.
     */
    protected void showImageCount() {
        if(showImageCount && !alwaysShowImageCount && imageCountText != null && imageUrls.size() > 1) {
            imageCountText.setVisibility(VISIBLE);
            if(fadeImageCount) {
                float alpha = 0;
                Animation currentAnimation = imageCountText.getAnimation();
                if(currentAnimation != null) {
                    currentAnimation.getTransformation(imageCountText.getDrawingTime(), transformation);
                    alpha = transformation.getAlpha();
                    // Cleared below without its end callback, which would hide the text.
                    currentAnimation.setAnimationListener(null);
                }

                Animation fadeImageCountIn = new AlphaAnimation(alpha, 1);
                fadeImageCountIn.setDuration(1000);
                fadeImageCountIn.setFillAfter(true);
                imageCountText.clearAnimation();
                imageCountText.startAnimation(fadeImageCountIn);
            }
        }
    }

    /**
     * goToImage ignores indexes past the end, so at the last image this does nothing.
     */
    public void showNext() {
        goToImage(currentIndex + 1, true);
    }

    public void showPrevious() {
        goToImage(currentIndex - 1, true);
    }

    /**
     * Loads only if URLs already exist; URLs added later wait for a scroll, a settle or goToImage.
     * This depends on onFinishInflate having created the views.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if(!imageUrls.isEmpty()) {
            currentImage.loadImage(imageUrls.get(currentIndex));
            if (downloadOffscreenImages) preloadAdjacent(currentIndex);
        }
    }

    /**
     * Each addView at index 0 inserts before every existing child, so the final order is current,
     * previous, next and then any inflated children such as the count text, which therefore draws
     * on top of the images.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Context context = getContext();

        // insert the image views
        addView(nextImage = createImageView(context), 0);
        addView(previousImage = createImageView(context), 0);
        addView(currentImage = createImageView(context), 0);

        // navigation dots are always disabled
        showNavigationDots = false;

        // get image count text view if enabled
        View imageCountView = findViewById(R.id.image_count_text);
        // The count text is found among the children by id; without it the overlay is switched
        // off.
        if(imageCountView instanceof TextView) {
            setupImageCountView((TextView)imageCountView);
        }
        else {
            showImageCount = false;
        }
    }

    /**
     * Measures total movement since ACTION_DOWN. Once that becomes a drag, it stops the parent
     * from intercepting and takes over the stream, so later events reach onTouchEvent. UP and
     * CANCEL give interception back to the parent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        boolean intercept = false;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (swipeEnabled) {

                    ScrollState newState = determineScrollState(scrollState, ev.getX() - downX, ev.getY() - downY);
                    setScrollState(newState);
                    if(scrollState == ScrollState.DRAGGING) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();

                // Resetting to IDLE also halts a settle animation that is in progress when a new
                // touch lands.
                setScrollState(ScrollState.IDLE);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        if(scrollState == ScrollState.DRAGGING) {
            intercept = true;
        }

        return intercept;
    }

    /**
     * The three image slots sit side by side, separated by the spacing. With w 1000 and spacing 8,
     * previous spans -1008..-8, current 0..1000 and next 1008..2008. The count text uses the
     * measured size from onMeasure and is placed by alignment and margins.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // position the items

        final int w = r - l;
        final int h = b - t;

        currentImage.layout(0, 0, w, h);
        previousImage.layout(-w - imageSpacing, 0, -imageSpacing, h);
        nextImage.layout(w + imageSpacing, 0, w + imageSpacing + w, h);

        if(imageCountText != null && imageCountAlignment != null) {
            final int l2, t2, r2, b2;

            if(imageCountAlignment == DrawableUtil.Alignment.TOP_LEFT) {
                // position at top, left with provided margins
                l2 = imageCountLeftMargin;
                t2 = imageCountTopMargin;
                r2 = imageCountLeftMargin + imageCountText.getMeasuredWidth();
                b2 = imageCountTopMargin + imageCountText.getMeasuredHeight();
            } else if(imageCountAlignment == DrawableUtil.Alignment.BOTTOM_LEFT) {
                // position at bottom, left with provided margins
                l2 = imageCountLeftMargin;
                t2 = h - imageCountText.getMeasuredHeight() - imageCountBottomMargin;
                r2 = imageCountLeftMargin + imageCountText.getMeasuredWidth();
                b2 = h - imageCountBottomMargin;
            } else if(imageCountAlignment == DrawableUtil.Alignment.TOP_RIGHT) {
                // position at top, right with provided margins
                l2 = w - imageCountText.getMeasuredWidth() - imageCountRightMargin;
                t2 = imageCountTopMargin;
                r2 = w - imageCountRightMargin;
                b2 = imageCountTopMargin + imageCountText.getMeasuredHeight();
            } else {
                // default to position at bottom, right with provided margins
                l2 = w - imageCountText.getMeasuredWidth() - imageCountRightMargin;
                t2 = h - imageCountText.getMeasuredHeight() - imageCountBottomMargin;
                r2 = w - imageCountRightMargin;
                b2 = h - imageCountBottomMargin;
            }

            // set position
            imageCountText.layout(l2, t2, r2, b2);
        }
    }

    /**
     * Without a ratio, or with both dimensions unspecified, the parent's specs pass straight to
     * the images. Otherwise it finds the largest box within the limits that keeps the ratio. With
     * ratio 1.5, width 900 exact and height 500 at most, the width becomes min(900, 750) = 750 and
     * the height min(500, 600) = 500; the ratio check then gives round(750 / 1.5) = 500, so the
     * result is 750×500.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        int finalWidth = 0,
                finalHeight = 0;

        if(aspectRatio <= 0
                || widthMode == View.MeasureSpec.UNSPECIFIED && heightMode == View.MeasureSpec.UNSPECIFIED) {
            // no specific aspect ratio desired
            // specify specs as is
            currentImage.measure(widthMeasureSpec, heightMeasureSpec);
            previousImage.measure(widthMeasureSpec, heightMeasureSpec);
            nextImage.measure(widthMeasureSpec, heightMeasureSpec);
            finalWidth = currentImage.getMeasuredWidth();
            finalHeight = currentImage.getMeasuredHeight();
        } else {
            // overall objective: don't exceed any provided maximums (width, height), and maintain the specified aspect ratio
            // Here, we determine the maximum width or height until we reach the desired aspect ratio
            finalWidth = width;
            finalHeight = height;

            if(heightMode != View.MeasureSpec.UNSPECIFIED) {
                // calculate the maximum width respecting the provided height
                finalWidth = (int)Math.round((double)height * aspectRatio);
                // constrain that based on the width, if specified
                if(width > 0)
                    finalWidth = Math.min(width, finalWidth);
            }
            if(widthMode != View.MeasureSpec.UNSPECIFIED) {
                // calculate the maximum height respecting the provided width
                finalHeight = (int)Math.round(width / aspectRatio);
                // constrain that based on the height, if specified
                if(height > 0)
                    finalHeight = Math.min(height, finalHeight);
            }

            // now we know the target maximums; shrink whichever dimension exceeds the aspect ratio
            if(aspectRatio < ((double)finalWidth / finalHeight)) {
                // too wide for the aspect ratio: reduce the width
                finalWidth = (int)Math.round((double)finalHeight * aspectRatio);
            }
            else {
                // too tall for the aspect ratio: reduce the height
                finalHeight = (int)Math.round((double)finalWidth / aspectRatio);
            }

            // create new measure specs based on calculate dims
            int widthMeasureSpec2 = View.MeasureSpec.makeMeasureSpec(finalWidth, View.MeasureSpec.EXACTLY);
            int heightMeasureSpec2 = View.MeasureSpec.makeMeasureSpec(finalHeight, View.MeasureSpec.EXACTLY);

            // measure the views
            currentImage.measure(widthMeasureSpec2, heightMeasureSpec2);
            previousImage.measure(widthMeasureSpec2, heightMeasureSpec2);
            nextImage.measure(widthMeasureSpec2, heightMeasureSpec2);
        }

        // Measured exactly at its layout params, which rely on being pixel sizes, as
        // setupCountTextViewSize sets them for wrap_content.
        if(imageCountText != null) {
            ViewGroup.LayoutParams layoutParams = imageCountText.getLayoutParams();
            int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
            int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
            imageCountText.measure(widthMeasureSpec2, heightMeasureSpec2);
        }

        // The pager takes the size measured for the images in either branch.
        setMeasuredDimension(finalWidth, finalHeight);
    }

    /**
     * The detector runs first, so a fling has already moved the state to SETTLING before the
     * release check. A drag still active on release snaps to the nearest page: with width 1000, an
     * offset of 400 returns to the current page and -600 goes to the previous one. Returning true
     * while dragging keeps the event stream coming.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = gestureDetector.onTouchEvent(ev);

        final int action = MotionEventCompat.getActionMasked(ev);
        if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if(scrollState == ScrollState.DRAGGING) {
                final int width = getWidth();
                if(Math.abs(scrollOffset) < width / 2) {
                    goToImage(currentIndex, true);
                } else {
                    goToImage(scrollOffset > 0 ? currentIndex + 1 : currentIndex - 1, true);
                }

                // Stop edge effects
                if(leftEdgeEffect.onRelease() | rightEdgeEffect.onRelease()) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
        }
        return handled || scrollState == ScrollState.DRAGGING;
    }

    /**
     * Updates only on a change of index. With displayedIndex 0 and three URLs, the text reads "1
     * of 3".
     */
    protected void updateImageCountText(int newIndex) {
        if(newIndex != displayedIndex) {
            displayedIndex = newIndex;
            if(imageCountText != null) {
                final String imageCountValue = String.format(Locale.getDefault(), imageCountFormat, displayedIndex+1, imageUrls.size());
                imageCountText.setText(imageCountValue);
            }
        }
    }

    /**
     * IDLE means no motion, DRAGGING means the finger is moving the pager, and SETTLING means the
     * scroller animation from goToImage is running.
     */
    protected enum ScrollState {
        IDLE,
        DRAGGING,
        SETTLING
    }
}
