/*
 * Data-binding adapters that copy view-model values into Android views: visibility changes with
 * transitions, static map previews, image pagers, text-input icons, Coil image loads, layout sizes
 * and margins, refresh state, text and tints. The binding layer calls each adapter with the
 * current attribute values. Several adapters treat null or 0 as "leave the view as it is" rather
 * than as a reset. The tint adapters share one lookup rule: first read the id as a color resource,
 * and if that throws Resources.NotFoundException, read it as a theme attribute through
 * resolveThemeAttrResId. setupImagePager wraps URLs in ImageItem and hands them to
 * ImagePagerAdapter.
 */
@file:JvmName("ViewBindingsKt")

package app.ui.images

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.viewpager2.widget.ViewPager2
import coil.Coil
import coil.request.ImageRequest
import coil.size.Scale
import coil.transform.CircleCropTransformation
import coil.transition.CrossfadeTransition
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.activityfeed.models.MapPreview
import com.aldevex.ui.components.IndefinitePagerIndicator
import app.components.Icon
import logging.Logger

@BindingAdapter("animateVisibility")
fun View.setVisibilityAnimated(visibility: Int, animate: Boolean) {
    // The delayed transition must start before visibility changes so the parent records the old
    // state and animates to the new one; a parent that is not a ViewGroup gets an instant change.
    if (animate) {
        (parent as? ViewGroup)?.also {
            TransitionManager.beginDelayedTransition(it)
        }
    }
    this.visibility = visibility
}

// Resolves a theme attribute to the resource id it points at
fun Int.resolveThemeAttrResId(context: Context): Int {
    val resolved = TypedValue()
    // With resolveRefs true, attribute references are followed to the final value; an attribute
    // missing from the theme leaves resourceId at TypedValue's default of 0.
    context.theme.resolveAttribute(this, resolved, true)
    return resolved.resourceId
}

//////////// MapView functions //////////////
@BindingAdapter("bindMapView", "initialize", requireAll = false)
fun MapView.bindMapPreview(map: MapPreview?, initialize: Boolean?) {
    // Only an explicit false for initialize skips binding; a null initialize still binds when a
    // map model is present.
    if (initialize == false || map == null) return
    map.initializing = false

    // MapView needs its lifecycle forwarded, and onCreate has to run before getMapAsync can
    // deliver a map.
    onCreate(null)
    getMapAsync { gMap ->
        if (map.isMapSet()) {
            gMap.clear()
            map.setMap(null)
        } else {
            map.setMap(gMap)

            val context = this.context
            if (context != null) {
                val isDarkModeEnabled =
                    (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                // The dark style is applied only on API 29 (Q) and newer, and only while the
                // configuration's night bits are UI_MODE_NIGHT_YES.
                val needsDarkMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                if (isDarkModeEnabled && needsDarkMode) {
                    // A null map on the model counts as success, so only a style that setMapStyle
                    // rejects is logged.
                    val success = map.map?.setMapStyle(
                        BaseApplication.getInstance().mapDarkModeStyle
                    ) ?: true
                    if (!success) {
                        Logger.warn("Failed to set dark mode map style")
                    }
                }
            }

            MapsInitializer.initialize(BaseApplication.getInstance().applicationContext)
            gMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            val settings = gMap.uiSettings
            settings.isZoomControlsEnabled = false // Don't add the "zoom in" and "zoom out" controls

            // The corners come from ltmn/lnmn (southwest) and ltmx/lnmx (northeast), and padding 0
            // fits the bounds edge to edge in the view.
            map.bounds?.also { bounds ->
                val southwest = LatLng(bounds.ltmn, bounds.lnmn)
                val northeast = LatLng(bounds.ltmx, bounds.lnmx)
                gMap.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds(
                            southwest,
                            northeast
                        ), 0
                    )
                )
            }

            isClickable = false // Prevent user interaction with map
        }
    }
}

@BindingAdapter("addImages", "loadMediaOnScroll", "onImageClick", "initializeImage", requireAll = false)
fun ViewPager2.setupImagePager(
    images: List<String>?,
    onPageChange: ((View, Boolean) -> Unit)?,
    onImageClick: ((View) -> Unit)?,
    initialize: Boolean?
) {
    // Only an explicit false skips setup, and a null image list leaves any existing adapter in
    // place.
    if (initialize == false) return
    if (images != null) {
        // Each URL becomes its own ImageItem, and all pages share the same click handler.
        val adapter = ImagePagerAdapter(images.map {
            ImageItem(
                imageUrl = it,
                onImageClick = onImageClick
            )
        })
        this.adapter = adapter
        // This keeps one page built on each side of the current page.
        offscreenPageLimit = 1
        // Swiping and the page indicator are used only when there are at least two images; the
        // indicator is looked up by id among the pager's siblings in its parent.
        if (images.size > 1) {
            isUserInputEnabled = true
            (this.parent as? ViewGroup)?.findViewById<IndefinitePagerIndicator?>(R.id.indicator)
                ?.attachViewPager(this)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // The flag is true for any page but the first; for example, position 2 gives
                    // true and position 0 gives false.
                    onPageChange?.invoke(this@setupImagePager, position != 0)
                }
            })
        } else {
            isUserInputEnabled = false
        }
    }
}

@BindingAdapter("enableIfNotNull", requireAll = true)
fun View.setEnabledIfNotNull(enabled: Boolean?) {
    // Null leaves the current enabled state untouched.
    if (enabled != null) {
        this.isEnabled = enabled
    }
}

@BindingAdapter("recyclerItemVisibility", requireAll = true)
fun View.setViewVisibility(visibility: Int) {
    this.visibility = visibility
    if (this.parent is ViewGroup) {
        val transition = Fade()
        // The view with id images is excluded so it is not faded with the rest of the row.
        transition.excludeTarget(R.id.images, true)
        TransitionManager.beginDelayedTransition((this.parent as ViewGroup), transition)
    }
    // The cast requires the view to be a direct RecyclerView child. GONE shrinks the item's params
    // to 0×0 so the row takes no space, VISIBLE restores full width and wrapped height, and
    // INVISIBLE keeps the current size.
    when (visibility) {
        View.VISIBLE -> {
            (layoutParams as RecyclerView.LayoutParams).apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                // Reassigning layoutParams makes the view request a new layout with the changed
                // size.
                layoutParams = this
            }
        }
        View.GONE -> {
            (layoutParams as RecyclerView.LayoutParams).apply {
                width = 0
                height = 0
                layoutParams = this
            }
        }
    }
}

//////////// TextInputLayout functions //////////////
@BindingAdapter(
    "bindStartIcon",
    "visibleStartIcon",
    "bindEndIcon",
    "visibleEndIcon",
    requireAll = false
)
fun TextInputLayout.bindTextInputIcons(
    startIcon: Icon?,
    startIconVisible: Boolean?,
    endIcon: Icon?,
    endIconVisible: Boolean?
) {
    // Every Icon field is applied only when it is non-null, so unset fields keep what the layout
    // already had; a null icon removes only the drawable.
    when {
        endIcon != null -> {
            endIcon.mode?.also {
                this.endIconMode = it
            }
            endIcon.checkable?.also {
                this.isEndIconCheckable = it
            }
            endIcon.contentDescription?.also {
                this.endIconContentDescription = it
            }
            endIcon.drawableRes?.also {
                this.setEndIconDrawable(it)
            }
            // The tint id may be a color resource or a theme attribute; for example, an attribute
            // id throws NotFoundException from getColor and is then resolved through the theme.
            endIcon.tintRes?.also {
                val tint: Int = try {
                    ContextCompat.getColor(context, it)
                } catch (exr: Resources.NotFoundException) {
                    ContextCompat.getColor(context, it.resolveThemeAttrResId(context))
                }
                this.setEndIconTintList(ColorStateList.valueOf(tint))
            }
            endIconVisible?.also {
                this.isEndIconVisible = it
            }
            endIcon.handler?.also { action ->
                this.setEndIconOnClickListener { view: View ->
                    action.getOnClick()?.invoke(view, endIcon)
                }
                // The long click is always reported as consumed, even when the icon has no
                // long-click action.
                this.setEndIconOnLongClickListener { view: View ->
                    action.getOnLongClick()?.invoke(view, endIcon)
                    true
                }
            }
        }
        else -> {
            this.setEndIconDrawable(null)
        }
    }

    when {
        // The start icon follows the same rules as the end icon, except that it has no mode to
        // set.
        startIcon != null -> {
            startIcon.checkable?.also {
                this.isStartIconCheckable = it
            }
            startIcon.contentDescription?.also {
                this.startIconContentDescription = it
            }
            startIcon.drawableRes?.also {
                this.setStartIconDrawable(it)
            }
            startIcon.tintRes?.also {
                val tint: Int = try {
                    ContextCompat.getColor(context, it)
                } catch (exr: Resources.NotFoundException) {
                    ContextCompat.getColor(context, it.resolveThemeAttrResId(context))
                }
                this.setStartIconTintList(ColorStateList.valueOf(tint))
            }
            startIconVisible?.also {
                this.isStartIconVisible = it
            }
            startIcon.handler?.also { action ->
                this.setStartIconOnClickListener { view: View ->
                    action.getOnClick()?.invoke(view, startIcon)
                }
                this.setStartIconOnLongClickListener { view: View ->
                    action.getOnLongClick()?.invoke(view, startIcon)
                    true
                }
            }
        }
        else -> {
            this.setStartIconDrawable(null)
        }
    }
}

/**
 * Two overloads share this attribute, and data binding picks one by the bound expression's type: a
 * Drawable or a resource id.
 */
@BindingAdapter("bindAppImage")
fun bindAppImage(view: ImageView, drawable: Drawable?) {
    view.setImageDrawable(drawable)
}

@BindingAdapter("bindAppImage")
fun bindAppImage(imageView: ImageView, imageResId: Int) {
    imageView.setImageResource(imageResId)
}

@BindingAdapter("bindFloatingActionButtonIcon")
fun ExtendedFloatingActionButton.bindFloatingActionButtonIcon(iconResId: Int) {
    setIconResource(iconResId)
}

/**
 * circleCrop is non-nullable, so when the attribute is absent the binding passes false.
 */
@BindingAdapter("imageUrl", "localTinyImage", "circleCrop", "loadMediaOnScroll", requireAll = false)
fun ImageView.loadImage(imageUrl: String?, localTinyImage: Int?, circleCrop: Boolean, initialize: Boolean?) {
    Logger.debug("Loading image from url: $imageUrl")
    // The URL is logged before this check, so skipped loads are logged as well.
    if(initialize == false) return
    // A blank URL falls back to the local resource, without scaling, crossfade or error image; if
    // there is no resource either, nothing is requested and the old image stays.
    if (imageUrl.isNullOrBlank()) {
        localTinyImage?.also {
            val loader = Coil.imageLoader(context)
            val builder = ImageRequest.Builder(context)
                .data(it)
                .target(this)
            if (circleCrop) {
                builder.transformations(CircleCropTransformation())
            }
            loader.enqueue(builder.build())
        }
    } else {
        val loader = Coil.imageLoader(context)
        val builder = ImageRequest.Builder(context)
            .data(imageUrl)
            .target(this)
        // The local resource is shown as the placeholder until the remote image arrives.
        if (localTinyImage != null) {
            builder.placeholder(localTinyImage)
        }
        if (circleCrop) {
            builder.transformations(CircleCropTransformation())
        }
        builder.scale(Scale.FILL)
        builder.transitionFactory(CrossfadeTransition.Factory())
        // A failed remote load shows no_listing_image instead.
        builder.error(R.drawable.no_listing_image)
        loader.enqueue(builder.build())
    }
}

//////////// View functions //////////////
@BindingAdapter(value = ["height"], requireAll = false)
fun setViewHeight(view: View, height: Int) {
    // 0 is the binding's value for an absent attribute, so the height is left unchanged.
    if (height == 0) return
    val layoutParams = view.layoutParams
    // The two dimen ids act as markers for the layout constants; any other id is a dimension
    // converted to pixels and truncated, so 16dp at density 2.0 gives 32.
    layoutParams.height = when (height) {
        R.dimen.wrap_content -> ViewGroup.LayoutParams.WRAP_CONTENT
        R.dimen.match_parent -> ViewGroup.LayoutParams.MATCH_PARENT
        else -> view.context.resources.getDimension(height).toInt()
    }
    view.layoutParams = layoutParams
}

@BindingAdapter(value = ["marginStart", "marginTop", "marginEnd", "marginBottom"], requireAll = false)
fun setMargins(view: View, marginStart: Number?, marginTop: Number?, marginEnd: Number?, marginBottom: Number?) {
    try {
        val lp = view.layoutParams as ViewGroup.MarginLayoutParams
        // Float values are raw pixels, truncated (12.7f gives 12); Int values are dimension
        // resource ids. Null or any other Number type gives null, which leaves that margin
        // unchanged.
        fun Number?.getMargin() = when (this) {
            is Float -> this.toInt()
            is Int -> try {
                view.context.resources.getDimension(this).toInt()
            } catch (ex: Exception) {
                Logger.warn(ex, "Resource not found")
                null
            }
            else -> null
        }

        marginStart.getMargin()?.also { lp.marginStart = it }
        marginTop.getMargin()?.also { lp.topMargin = it }
        marginEnd.getMargin()?.also { lp.marginEnd = it }
        marginBottom.getMargin()?.also { lp.bottomMargin = it }
        view.layoutParams = lp
    } catch (ex: Resources.NotFoundException) {
        Logger.warn(ex, "Resource not found")
    }
}

@BindingAdapter(value = ["width"], requireAll = false)
fun setViewWidth(view: View, width: Int) {
    // The width follows the same rules as setViewHeight: 0 is ignored, the marker ids map to
    // layout constants, and other ids are dimensions.
    if (width == 0) return
    val layoutParams = view.layoutParams
    layoutParams.width = when (width) {
        R.dimen.wrap_content -> ViewGroup.LayoutParams.WRAP_CONTENT
        R.dimen.match_parent -> ViewGroup.LayoutParams.MATCH_PARENT
        else -> view.context.resources.getDimension(width).toInt()
    }
    view.layoutParams = layoutParams
}

//////////// SwipeRefreshLayout functions //////////////
@BindingAdapter("bindRefreshing", requireAll = true)
fun setRefreshing(view: SwipeRefreshLayout, refreshing: Boolean) {
    view.isRefreshing = refreshing
}

//////////// TextView functions //////////////
@BindingAdapter("bindTextResId", requireAll = true)
fun TextView.setTextResId(resId: Int?) {
    // A null id or 0 (no resource, as a view model maps "no text") clears the text.
    if (resId != null && resId != 0) {
        this.setText(resId)
    } else {
        this.text = null
    }
}

@BindingAdapter("tintFromResource", requireAll = true)
fun setTintFromResource(view: ImageView, tintRes: Int) {
    // 0 means no tint was bound, and the image keeps its current tint.
    if (tintRes == 0) return
    try {
        val tint: Int = try {
            ContextCompat.getColor(view.context, tintRes)
        } catch (exr: Resources.NotFoundException) {
            ContextCompat.getColor(view.context, tintRes.resolveThemeAttrResId(view.context))
        }
        // A full state list is preferred so selector states survive; if neither lookup finds one,
        // the single resolved color becomes a one-color list.
        val tintStateList: ColorStateList? = try {
            ContextCompat.getColorStateList(view.context, tintRes)
        } catch (exr: Resources.NotFoundException) {
            try {
                ContextCompat.getColorStateList(view.context, tintRes.resolveThemeAttrResId(view.context))
            } catch (exr: Resources.NotFoundException) {
                null
            }
        }
        view.imageTintList = tintStateList ?: ColorStateList.valueOf(tint)
    } catch (ex: Exception) {
        Logger.error(ex)
    }
}
