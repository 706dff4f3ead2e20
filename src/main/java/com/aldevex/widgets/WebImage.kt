/*
 * An image view that fetches remote URLs through Coil's shared image loader. It shows an animated
 * loading drawable while a request runs, and an error drawable when the request fails or the URL
 * is empty. The constructor reads styled attributes for aspect ratio, border shape, color depth,
 * scale factor, badge placement and the two drawables; later setters replace the border and scale
 * transformations, which apply to the next request. loadUrl stores the URL, clears
 * downloadComplete and enqueues a request whose listener animates the placeholder and reports to a
 * DownloadListener; reloadDrawable re-runs the current drawable through the transformations only
 * after downloadComplete is set again. onMeasure sizes the view from a fixed or intrinsic aspect
 * ratio, and a badge bitmap built at layout time is drawn over one corner.
 */
package com.aldevex.widgets

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import coil.Coil
import coil.memory.MemoryCache
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Scale
import com.aldevex.R
import com.aldevex.util.DrawableUtil
import logging.Logger
import scaling.ScaleTransform
import coil.transform.CircleCropTransformation as CircleTransform
import coil.transform.Transformation as ImageTransformation
import coil.transform.RoundedCornersTransformation as RoundedCornersTransform
import kotlin.math.max
import kotlin.math.min

open class WebImage @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {
    /**
     * Called from loadUrl's request listener; onImageLoaded receives whatever imageUrl holds when
     * the callback fires.
     */
    interface DownloadListener {
        fun onImageLoaded(imageUrl: String?)
        fun onError()
    }

    /**
     * Written only by loadUrl for a non-empty URL; it is also the memory cache key that
     * evictFromMemory removes.
     */
    var imageUrl: String? = null
    private var downloadListener: DownloadListener? = null
    var mLoadInBackground = false
    /**
     * One-shot flag: the next requestLayout call consumes it and is skipped.
     */
    var mIgnoreLayoutRequest = false
    private var badgeBitmap: Bitmap? = null
    /**
     * Either NONE or null turns the badge off, as hasBadgeOverlay checks.
     */
    protected var mBadgeOverlayShape: DrawableUtil.Shape? = DrawableUtil.Shape.NONE
    /**
     * -1 means unset; only a radius above 0 selects rounded corners.
     */
    private var borderRadius = -1f
    private var borderStrokeWidth = -1
    private var strokeColor = -1
    /**
     * Starts true so reloadDrawable works on drawables set directly; stays false while a URL
     * request is in flight.
     */
    private var downloadComplete = true
    /**
     * Width divided by height; 0 lets onMeasure take the ratio from the drawable.
     */
    var imageAspectRatio = 0.0
    private var hasBorder = false
    private var useRgb16Format = false
    /**
     * The scale and border transforms are passed with each request, border first; listOfNotNull
     * drops whichever is unset.
     */
    private var imageScaleTransform: ImageTransformation? = null
    var badgeOverlayLocation: DrawableUtil.Alignment? = null
    var loadingDrawable: Drawable? = null
    var errorDrawable: Drawable? = null
    private var borderTransform: ImageTransformation? = null
    /**
     * Kept so a later onStart and every request outcome can cancel the running placeholder
     * animation.
     */
    private var placeholderAnimator: ObjectAnimator? = null

    private fun hasBadgeOverlay(): Boolean {
        val shape = mBadgeOverlayShape
        return shape != null && shape != DrawableUtil.Shape.NONE && badgeOverlayLocation != null
    }

    /**
     * Loads the default loading and error drawables. The init block calls this before reading
     * attributes, so XML values override these defaults; imageUrl is still null at that point, so
     * no load starts.
     */
    private fun initDefaultDrawables(context: Context) {
        loadingDrawable = ContextCompat.getDrawable(context, R.drawable.loading_progress_bar)
        errorDrawable = ContextCompat.getDrawable(context, R.drawable.no_photo_listview)
        imageUrl?.let { loadImage(it) }
    }

    /**
     * Passes the larger measured side as the badge size, e.g. 120 for a 120x80 view; nothing is
     * built before the view has been measured.
     */
    private fun createBadgeBitmap() {
        if (hasBadgeOverlay()) {
            val size = max(
                measuredWidth.toFloat(),
                measuredHeight.toFloat()
            ).toInt()
            if (size > 0) {
                badgeBitmap = DrawableUtil.createBadge(
                    size,
                    mBadgeOverlayShape,
                    ContextCompat.getColor(context, R.color.primary_color)
                )
            }
        }
    }

    /**
     * Sends the drawable already shown back through Coil with the current transforms, so border or
     * scale changes apply without fetching again. It is skipped while a download runs or when the
     * drawable has no positive intrinsic size; a ColorDrawable reports -1 and is skipped, for
     * example.
     */
    fun reloadDrawable() {
        if (downloadComplete && drawable != null && drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            val transformations = listOfNotNull(borderTransform, imageScaleTransform)
            try {
                val imgDrawable = drawable
                val loader = Coil.imageLoader(this.context)
                val builder: ImageRequest.Builder = ImageRequest.Builder(this.context)
                    .data(imgDrawable)
                    .target(this)

                // RGB_565 stores two bytes per pixel instead of four and has no alpha channel.
                if (useRgb16Format) {
                    builder.bitmapConfig(Bitmap.Config.RGB_565)
                }
                val scaleType = scaleType
                // CENTER_CROP and all three FIT types map to Scale.FILL; every other scale type
                // keeps Coil's default.
                if (scaleType == ScaleType.CENTER_CROP) {
                    builder.scale(Scale.FILL)
                } else if (scaleType == ScaleType.FIT_END || scaleType == ScaleType.FIT_CENTER || scaleType == ScaleType.FIT_START) {
                    builder.scale(Scale.FILL)
                }
                builder.crossfade(500)
                builder.transformations(transformations)
                builder.error(
                    errorDrawable
                )
                // Enqueue is asynchronous and the result is set on this view as the target;
                // exceptions thrown while building the request are logged and swallowed.
                loader.enqueue(builder.build())
            } catch (e: Exception) {
                Logger.e(e)
            }
        }
    }

    /**
     * Repeats the last successful-start URL as a foreground load; it does nothing if no URL was
     * ever loaded.
     */
    fun reloadImage() {
        imageUrl?.let { loadImage(it) }
    }

    fun loadImage(url: String?) {
        loadUrl(url, false)
    }

    /**
     * Skips a null URL and the URL already stored. Any other value, including an empty string,
     * reaches loadUrl, and an empty one there shows the error drawable.
     */
    fun loadImageIfChanged(url: String?, loadInBackground: Boolean) {
        if (url != null && url != imageUrl) {
            loadUrl(url, loadInBackground)
        }
    }

    /**
     * With a fixed aspect ratio the measured size does not depend on the drawable, so the layout
     * request from super.setImageDrawable is swallowed.
     */
    fun setDrawableInternal(drawable: Drawable?, shouldReloadDrawable: Boolean) {
        if (imageAspectRatio > 0) {
            mIgnoreLayoutRequest = true
        }
        super.setImageDrawable(drawable)
        // Clearing the flag again keeps it from swallowing a later, unrelated requestLayout if
        // super made no call.
        if (imageAspectRatio > 0) {
            mIgnoreLayoutRequest = false
        }
        if (shouldReloadDrawable) {
            reloadDrawable()
        }
    }

    /**
     * Drawable levels run from 0 to 10000, so this sweeps the full range once every 500 ms and
     * repeats endlessly.
     */
    fun showLoadingAnimation() {
        setImageDrawable(loadingDrawable)
        val animator = ObjectAnimator.ofInt(loadingDrawable, "level", 0, 10000)
        animator.duration = 500
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.interpolator = LinearInterpolator()
        animator.start()
    }

    /**
     * Starts a network load for a non-empty URL. For a null or empty URL it shows the error
     * drawable and leaves imageUrl and downloadComplete unchanged.
     */
    protected fun loadUrl(url: String?, loadInBackground: Boolean) {
        if (!TextUtils.isEmpty(url)) {
            imageUrl = url
            // Blocks reloadDrawable until the listener marks success or error.
            downloadComplete = false
            this.mLoadInBackground = loadInBackground
            val transformations = listOfNotNull(borderTransform, imageScaleTransform)
            try {
                val loader = Coil.imageLoader(this.context)
                val builder: ImageRequest.Builder = ImageRequest.Builder(this.context)
                    .data(imageUrl)
                    .target(this)
                if (useRgb16Format) {
                    builder.bitmapConfig(Bitmap.Config.RGB_565)
                }
                // Background loads get no placeholder, so onStart also skips the animation.
                if (!loadInBackground) {
                    builder.placeholder(loadingDrawable)
                }
                val scaleType = scaleType
                if (scaleType == ScaleType.CENTER_CROP) {
                    builder.scale(Scale.FILL)
                } else if (scaleType == ScaleType.FIT_END || scaleType == ScaleType.FIT_CENTER || scaleType == ScaleType.FIT_START) {
                    builder.scale(Scale.FILL)
                }
                builder.transformations(transformations)
                // Uses the raw URL as the cache key, the same key evictFromMemory builds.
                builder.memoryCacheKey(imageUrl)
                builder.crossfade(500)
                builder.error(
                    errorDrawable
                )
                builder.listener(object : ImageRequest.Listener {
                    override fun onStart(request: ImageRequest) {
                        // The flag swallows the layout request triggered when the placeholder is
                        // set. Any previous animator is cancelled first so two never drive the
                        // same drawable.
                        if (!loadInBackground && request.placeholder != null) {
                            mIgnoreLayoutRequest = true
                            placeholderAnimator?.cancel()
                            val animator = ObjectAnimator.ofInt(request.placeholder, "level", 0, 10000)
                            animator.duration = 500
                            animator.repeatCount = ObjectAnimator.INFINITE
                            animator.interpolator = LinearInterpolator()
                            animator.start()
                            placeholderAnimator = animator
                        }
                    }

                    // Success and error both set downloadComplete back to true, which lets
                    // reloadDrawable run again.
                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        placeholderAnimator?.cancel()
                        setDownloadComplete(true)
                        downloadListener?.onImageLoaded(imageUrl)
                    }

                    override fun onError(request: ImageRequest, result: ErrorResult) {
                        Logger.e(result.throwable)
                        placeholderAnimator?.cancel()
                        setDownloadComplete(true)
                        downloadListener?.onError()
                    }

                    // A cancelled request only stops the animation; downloadComplete stays false,
                    // so reloadDrawable keeps skipping.
                    override fun onCancel(request: ImageRequest) {
                        placeholderAnimator?.cancel()
                    }
                })
                loader.enqueue(builder.build())
            } catch (e: Exception) {
                Logger.e(e)
            }
        } else {
            // Also runs reloadDrawable on the error drawable, so the current border and scale
            // transforms apply to it.
            setDrawableInternal(errorDrawable, true)
        }
    }

    /**
     * Draws the badge after the image so it sits on top. Corners are placed from the larger of
     * width and height: in a 200x100 view with a 40 px badge, TOP_RIGHT lands at x=160, y=0.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = badgeBitmap?.takeIf { hasBadgeOverlay() }
        bitmap?.let {
            val maxDimension = max(width, height)
            when (badgeOverlayLocation) {
                DrawableUtil.Alignment.TOP_LEFT -> canvas.drawBitmap(
                    it,
                    0f,
                    0f,
                    null
                )
                DrawableUtil.Alignment.TOP_RIGHT -> canvas.drawBitmap(
                    it,
                    maxDimension - it.width.toFloat(),
                    0f,
                    null
                )
                DrawableUtil.Alignment.BOTTOM_RIGHT -> canvas.drawBitmap(
                    it,
                    maxDimension - it.width.toFloat(),
                    maxDimension - it.height.toFloat(),
                    null
                )
                DrawableUtil.Alignment.BOTTOM_LEFT -> canvas.drawBitmap(
                    it,
                    0f,
                    maxDimension - it.height.toFloat(),
                    null
                )
                else -> {}
            }
        }
    }

    /**
     * Builds the badge only while none exists, once layout has produced a measured size.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (hasBadgeOverlay() && badgeBitmap == null) {
            createBadgeBitmap()
        }
    }

    /**
     * Forces the aspect ratio when one side is bounded and the other is free. For example, ratio
     * 1.5 with an AT_MOST 300 width and an UNSPECIFIED height gives 300x200.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Without a fixed aspect ratio, fall back to the drawable's own proportions
        var ratio = imageAspectRatio
        var width = 0
        if (ratio == 0.0 && drawable != null) {
            // The suggested minimum acts as a floor, so a 400x200 drawable gives a ratio of 2.0
            // unless the minimums are larger.
            width = max(drawable.intrinsicWidth, suggestedMinimumWidth)
            val height = max(drawable.intrinsicHeight, suggestedMinimumHeight)
            if (height > 0) {
                ratio = width / height.toDouble()
            }
        }
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        width = min(MeasureSpec.getSize(widthMeasureSpec), getMaxWidth())
        var height = min(MeasureSpec.getSize(heightMeasureSpec), maxHeight)
        val layoutParamsSize = MeasureSpec.getSize(ViewGroup.LayoutParams.MATCH_PARENT)
        val maxWidthConstrained = widthMode != MeasureSpec.UNSPECIFIED && width != layoutParamsSize && heightMode != MeasureSpec.EXACTLY
        if (ratio > 0.0 && (maxWidthConstrained || (heightMode != MeasureSpec.UNSPECIFIED && height != layoutParamsSize && widthMode != MeasureSpec.EXACTLY))) {
            if (maxWidthConstrained) {
                height = (width / ratio).toInt()
            } else {
                // Height is bounded and width is free here, so width follows: a height of 100 at
                // ratio 2.0 gives a width of 200.
                width = (height * ratio).toInt()
            }
            setMeasuredDimension(width, height)
        } else {
            // With no usable ratio, or with both sides fixed or both free, ImageView measures as
            // usual.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun requestLayout() {
        if (mIgnoreLayoutRequest) {
            mIgnoreLayoutRequest = false
        } else {
            super.requestLayout()
        }
    }

    /**
     * The badge bitmap is only built in onLayout while badgeBitmap is null.
     */
    fun setBadgeOverlayShape(badgeOverlayShape: DrawableUtil.Shape?) {
        this.mBadgeOverlayShape = badgeOverlayShape
    }

    fun setDownloadComplete(downloadComplete: Boolean) {
        this.downloadComplete = downloadComplete
    }

    fun setDownloadListener(downloadListener: DownloadListener?) {
        this.downloadListener = downloadListener
    }

    /**
     * Applies to requests enqueued after this call.
     */
    fun setUse16BitColor(useRgb16Format: Boolean) {
        this.useRgb16Format = useRgb16Format
    }

    /**
     * Replaces the scale transform; it takes effect on the next loadUrl or reloadDrawable.
     */
    fun setImageScaleFactor(imageScaleFactor: Float) {
        imageScaleTransform = ScaleTransform(imageScaleFactor)
    }

    /**
     * Also recomputes the border transform: a circle when hasBorder is set, otherwise rounded
     * corners when the radius is above 0, otherwise none.
     */
    fun setStrokeBorderWidth(borderStrokeWidth: Int) {
        this.borderStrokeWidth = borderStrokeWidth
        borderTransform = if (hasBorder) {
            CircleTransform()
        } else if (borderRadius > 0) {
            RoundedCornersTransform(borderRadius)
        } else {
            null
        }
    }

    fun setHasRoundedBorder(hasBorder: Boolean) {
        this.hasBorder = hasBorder
        if (hasBorder) {
            // Large radius so the border is fully rounded
            borderRadius = 999999f
            borderTransform = CircleTransform()
        } else {
            borderTransform = if (borderRadius > 0) {
                RoundedCornersTransform(borderRadius)
            } else {
                null
            }
        }
    }

    /**
     * Every drawable set on the view, including those Coil sets as the target, passes through here
     * with no reload, so a fixed aspect ratio also suppresses their layout requests.
     */
    override fun setImageDrawable(drawable: Drawable?) {
        setDrawableInternal(drawable, false)
    }

    companion object {
        private val TAG = WebImage::class.java.simpleName
        /**
         * Maps the badgeOverlayShape attribute index: 0 is DOT and 1 is STAR; any higher index
         * would throw ArrayIndexOutOfBoundsException.
         */
        private val badgeShapes = arrayOf(DrawableUtil.Shape.DOT, DrawableUtil.Shape.STAR)

        /**
         * Removes the entry cached under the same key loadUrl sets; it does nothing when the
         * loader has no memory cache.
         */
        @JvmStatic
        fun evictFromMemory(context: Context, imageUrl: String) {
            val memoryCache: MemoryCache? = Coil.imageLoader(context).memoryCache
            memoryCache?.remove(MemoryCache.Key(imageUrl))
        }
    }

    init {
        initDefaultDrawables(context)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.WebImage, defStyle, 0)
        imageAspectRatio = typedArray.getFloat(R.styleable.WebImage_aspectRatio, 0f).toDouble()
        hasBorder = typedArray.getBoolean(R.styleable.WebImage_useCircularBorder, false)
        useRgb16Format = typedArray.getBoolean(R.styleable.WebImage_use16BitColor, false)
        borderRadius = typedArray.getDimensionPixelSize(R.styleable.WebImage_borderRadius, -1).toFloat()
        strokeColor = typedArray.getColor(R.styleable.WebImage_borderStrokeColor, -1)
        borderStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.WebImage_borderStrokeWidth, -1)
        // A stroke color given without a width falls back to the default stroke width dimension.
        if (strokeColor != -1 && borderStrokeWidth == -1) {
            borderStrokeWidth = resources.getDimensionPixelSize(R.dimen.default_stroke_width)
        }
        // A ScaleTransform is always created, with a factor of 1 when the attribute is absent.
        val scaleFactor = typedArray.getFloat(R.styleable.WebImage_scaleFactor, 1f)
        imageScaleTransform = ScaleTransform(
            scaleFactor
        )
        // -1 means the attribute is absent; otherwise the value indexes DrawableUtil.ALIGNMENTS.
        var index = typedArray.getInt(R.styleable.WebImage_badgeOverlayLocation, -1)
        if (index >= 0) {
            badgeOverlayLocation = DrawableUtil.ALIGNMENTS[index]
        }
        index = typedArray.getInt(R.styleable.WebImage_badgeOverlayShape, -1)
        if (index >= 0) {
            setBadgeOverlayShape(badgeShapes[index])
        }
        var drawable = typedArray.getDrawable(R.styleable.WebImage_loadingDrawable)
        if (drawable != null) {
            loadingDrawable = drawable
        }
        drawable = typedArray.getDrawable(R.styleable.WebImage_errorDrawable)
        if (drawable != null) {
            errorDrawable = drawable
        }
        // A circular border takes priority over any radius from XML, the same rule
        // setHasRoundedBorder applies.
        if (hasBorder) {
            // Large radius so the border is fully rounded
            borderRadius = 999999f
            borderTransform = CircleTransform()
        } else if (borderRadius > 0) {
            borderTransform = RoundedCornersTransform(borderRadius)
        }
        // TypedArray must be recycled after the last read; no attribute may be read after this
        // call.
        typedArray.recycle()
    }
}
