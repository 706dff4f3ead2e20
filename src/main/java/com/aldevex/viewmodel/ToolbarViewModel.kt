package com.aldevex.viewmodel

import android.app.Application
import android.view.View

import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData

import dev.jaldalix.ktx.combineStateNotNull
import dev.jaldalix.ktx.emptyLiveData
import dev.jaldalix.ktx.liveDataOf

/**
 * Implements a view model for applying logic shared by toolbars.
 *
 * The UI is intended to observe properties like [title] to get the exact data that should be shown.
 */
class ToolbarViewModel(application: Application) : AndroidViewModel(application) {

    // Define String or String Resource backing properties first.

    /**
     * Gets the data which may be observed to determine which logo to show.
     */
    val logoVisibility = emptyLiveData<Int>()

    /**
     * Whether the toolbar shows its navigation (back) button.
     */
    val navigationVisibility = emptyLiveData<Int>()

    /**
     * Whether the toolbar shows its search field.
     */
    val searchVisibility = emptyLiveData<Int>()

    /**
     * Backing data for the resource that gates whether the title and subtitle appear; exposed
     * also as titleWithLogo.
     */
    val titleWithLogoResId = emptyLiveData<Int>()
    /**
     * Gets the string resource ID that gates whether the title and subtitle are shown.
     */
    val titleWithLogo get() = titleWithLogoResId

    /**
     * A title and subtitle can each come from a resource ID or a plain string, and the resource ID
     * wins when both are set.
     */
    val titleResId = emptyLiveData<Int>()
    private val titleString = emptyLiveData<String>()
    private val subTitleResId = emptyLiveData<Int>()
    private val subTitleString = emptyLiveData<String>()

    val logo = liveDataOf(Logo())
    val logoHidden = liveDataOf(false)
    /**
     * The current logo to display, or null when none should be shown.
     * Observe to know when to update the image displayed and what that image shall be.
     */
    val logoState = combineStateNotNull(logo, logoHidden, logoVisibility) { logo, logoHidden, logoVisibility ->
        if (logoHidden == true || logoVisibility == View.VISIBLE) {
            null
        } else {
            logo
        }
    }

    /**
     * Yields View.GONE when the logo is hidden, the logo is visible or no resource is set, and
     * otherwise the resource ID itself, so callers compare it only against View.GONE.
     */
    val titleWithLogoVisibility = combineStateNotNull(titleWithLogoResId, logoHidden, logoVisibility) { titleWithLogoResId, logoHidden, logoVisibility ->
        when {
            logoHidden == true ||
            logoVisibility == View.VISIBLE ||
            titleWithLogoResId == null -> View.GONE
            else -> titleWithLogoResId
        }
    }

    /**
     * Returns null while the title-with-logo value is View.GONE, which hides the subtitle whatever
     * has been set.
     */
    private val subTitle = combineStateNotNull(subTitleResId, subTitleString, titleWithLogoVisibility) { resId, str, visibility ->
        @Suppress("IfThenToElvis")
        when {
            // A non-null result here clears the subtitle in any observing UI, so the GONE check
            // has to come first.
            visibility == View.GONE -> null
            resId != null -> application.getString(resId)
            else -> str
        }
    }

    /**
     * Same precedence as the subtitle: GONE hides it, then the resource ID (0, a fragment's "no title", counts as
     * none), then the plain string.
     */
    private val title = combineStateNotNull(titleResId, titleString, titleWithLogoVisibility) { resId, str, visibility ->
        @Suppress("IfThenToElvis")
        when {
            visibility == View.GONE -> null
            resId != null && resId != 0 -> application.getString(resId)
            else -> str
        }
    }

    /**
     * Set or unset a string resource, to be used for a subtitle.
     * Intended for use by Activities using this view model.
     *
     * @param resId Resource ID to use for the subtitle.
     * @param str String to use as the subtitle.
     *
     */
    fun setSubTitle(@StringRes resId: Int? = null, str: String? = null) {
        // Both values are always written, so setting one source clears the other.
        subTitleResId.setValue(resId)
        subTitleString.setValue(str)
    }

    /**
     * Passing a null resource ID with the default null string clears both subtitle sources.
     */
    fun clearSubTitle() = setSubTitle(null)

    /**
     * Set or unset a string resource, to be used for a title.
     * Intended for use by Activities using this view model.
     *
     * @param resId Resource ID to use for the title.
     * @param str String to use as the title. If [resId] is specified, this is ignored.
     *
     */
    fun setTitle(@StringRes resId: Int? = null, str: String? = null) {
        // Both values are written together, so a string-only call also clears any earlier resource
        // ID.
        titleResId.setValue(resId)
        titleString.setValue(str)
    }

    /**
     * Gets the subtitle string Activities should currently be showing, or null to remove it.
     * Observe for subtitle changes.
     */
    fun getSubTitle(): MediatorLiveData<String?> = subTitle

    /**
     * Gets the title string Activities should currently be showing, or null to remove it.
     * Observe for title changes.
     */
    fun getTitle(): MediatorLiveData<String?> = title
}
