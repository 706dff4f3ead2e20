/*
 * Defines the row models for the activity feed as a sealed class. Each subclass passes its own
 * layout resource and exposes text, date and visibility values for its row. FeedEventItem builds
 * most of its visibility LiveData from optional text sources and an optional shared expanded flag,
 * so grouped children stay hidden until that flag becomes true. Date texts are formatted once at
 * construction, in the system time zone. isSameItem gives an identity check that is separate from
 * data-class equality.
 */
package com.aldevex.activityfeed.vm

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.activityfeed.models.FeedEvent
import com.aldevex.activityfeed.models.MapPreview
import com.aldevex.util.DateFormatter
import dev.jaldalix.ktx.liveDataOf
import dev.jaldalix.ktx.mutableLiveDataOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.ItemClickHandler
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import com.aldevex.viewmodel.AppUsageStore

/**
 * layoutRes is fixed per subclass, so the subclass alone decides which row layout is used.
 */
sealed class FeedUIItem(@LayoutRes val layoutRes: Int) {
    /**
     * Implementations return true only for the same subclass with a matching key: the event id, or
     * for headers the two text LiveData objects.
     */
    abstract fun isSameItem(other: FeedUIItem): Boolean

    data class FeedEventItem(
        override val event: FeedEvent,
        val timestamp: LiveData<String>,
        val title: LiveData<String>,
        val description: LiveData<String>? = null,
        val source: LiveData<String>? = null,
        val sourceVisibility: LiveData<Int> =
            source?.let {
                /**
                 * Starts VISIBLE, then switches to GONE whenever source emits null or blank text.
                 * With no source at all it is a constant GONE.
                 */
                MediatorLiveData<Int>().apply {
                    value = View.VISIBLE
                    addSource(source) {
                        value = if (it.isNullOrBlank()) View.GONE else View.VISIBLE
                    }
                }
            } ?: liveDataOf(View.GONE),
        val buttonText: LiveData<String>? = null,
        val buttonVisibility: LiveData<Int> =
            buttonText?.let {
                MediatorLiveData<Int>().apply {
                    value = View.VISIBLE
                    addSource(buttonText) {
                        value = if (it.isNullOrBlank()) View.GONE else View.VISIBLE
                    }
                }
            } ?: liveDataOf(View.GONE),
        val expanded: MutableLiveData<Boolean>? = null,
        val isParentOfGroup: Boolean = false,
        private val groupParent: FeedEvent? = null,
        val itemVisibility: LiveData<Int> =
            if (isParentOfGroup || expanded == null)
                liveDataOf(View.VISIBLE)
            else {
                // Group parents and items without an expanded flag are always shown. Other items
                // start GONE and follow expanded, so a child stays hidden until the flag emits
                // true.
                MediatorLiveData<Int>().apply {
                    value = View.GONE
                    addSource(expanded) {
                        value = if (it) View.VISIBLE else View.GONE
                    }
                }
            },
        val imageUrls: List<String>? = null,
        private val imageClicked: ((View) -> Unit)? = null,
        val imageDragging: MutableLiveData<Boolean> = mutableLiveDataOf(),
        val initializeImage: LiveData<Boolean> =
            if (isParentOfGroup || expanded == null) {
                // Same rule as itemVisibility. For a child, the expanded LiveData itself is
                // reused, so its image is only initialized once it has been expanded.
                MutableLiveData(true)
            } else {
                expanded
            },
        val imageVisibility: Int = if (imageUrls.isNullOrEmpty()) View.GONE else View.VISIBLE,
        val initializeMap: LiveData<Boolean> =
            if (isParentOfGroup || expanded == null) {
                liveDataOf(true)
            } else {
                expanded
            },
        val mapPreview: MapPreview? = event.mapPreview,
        val mapVisibility: Int = if (mapPreview == null) View.GONE else View.VISIBLE,
        override val dateToolbarText: String =
            (groupParent ?: event).getDateTime()?.atZoneSameInstant(ZoneId.systemDefault())?.let {
                // Formatting uses the group parent's date when one is given, so a grouped child
                // shows its parent's date texts. The toolbar text falls back to an empty string
                // when there is no date.
                DateFormatter.toolbarDateText(it, BaseApplication.app.applicationContext)
            }
                ?: "",
        override val dateHeaderText: String? =
            (groupParent ?: event).getDateTime()?.atZoneSameInstant(ZoneId.systemDefault())?.let {
                DateFormatter.headerDateText(it, BaseApplication.app.applicationContext)
            },
        override val dateHeaderSmallText: String? =
            (groupParent ?: event).getDateTime()?.atZoneSameInstant(ZoneId.systemDefault())?.let {
                DateFormatter.headerSmallDateText(it)
            },
    ) : FeedUIItem(R.layout.component_feed_event_wrapper), FeedEventDetails, FeedEventSource {
        // Unlike the date texts above, dateTime always comes from this item's own event, even when
        // groupParent is set.
        override val dateTime: OffsetDateTime? = event.getDateTime()

        // expandLabel is null when the item has no expanded flag.
        val expandLabel: LiveData<Int>? =
            expanded?.map { if (it) R.string.activity_feed_event_collapse else R.string.activity_feed_event_expand }
        val collapsedVisibility: LiveData<Int> =
            expanded?.map { if (it) View.GONE else View.VISIBLE } ?: liveDataOf(View.GONE)
        val groupParentVisibility: Int = if (isParentOfGroup) View.VISIBLE else View.GONE

        // Holds the pending drag-state update so that a newer drag change can cancel it.
        var imageDragJob: Job? = null

        val imageDraggingListener: (View, Boolean) -> Unit = { viewPager, dragging ->
            if (imageDragging.value != dragging) {
                // Example: a drag ends, so a job waits 2000 ms before setting false. If dragging
                // starts again 500 ms later, that job is cancelled and the new one sets true
                // without delay, so the state never drops to false in between.
                imageDragJob?.run { if (isActive) cancel() }
                imageDragJob =
                    GlobalScope.launch(Dispatchers.Default) {
                        // Hold the dragging state a little longer after the drag ends
                        if (!dragging) {
                            delay(2000)
                        }
                        // The LiveData is set on the main thread. The transition runs on the
                        // pager's parent but excludes the pager, so only its sibling views animate
                        // the change.
                        withContext(Dispatchers.Main) {
                            (viewPager.parent as? ViewGroup)?.also { parent ->
                                TransitionManager.beginDelayedTransition(
                                    parent,
                                    AutoTransition().apply { excludeTarget(viewPager, true) },
                                )
                            }
                            imageDragging.value = dragging
                        }
                    }
            }
        }

        // The multi-image indicator shows only for two or more URLs. A null list counts as zero.
        val multiImageVisibility: Int = if ((imageUrls?.size ?: 0) > 1) View.VISIBLE else View.GONE
        // Navigation shows only when images exist and no drag is active. An unset dragging value
        // (null) counts as not dragging.
        val navigationVisibility: LiveData<Int> =
            imageDragging.map { if (this.imageVisibility == View.VISIBLE && it != true) View.VISIBLE else View.GONE }
        // The badge hides when the listing preview, its badge or its text is missing or empty.
        val badgeVisibility: Int =
            if (event.listingPreview?.badge?.text.isNullOrEmpty()) View.GONE else View.VISIBLE

        // The listener passes this whole item as the clicked item. Nothing happens if the handler
        // has no click callback.
        fun makeImageClickListener(handler: ItemClickHandler<FeedUIItem>): (View) -> Unit = {
            handler.getOnClick()?.invoke(it, this)
        }

        fun onExpandClick(view: View) {
            // Toggles the shared flag, which also updates every child that observes it. A null
            // value stays null.
            expanded?.apply { value = value?.not() }
            // markPositiveActionTaken runs at most once per instance. analyticsSent is declared in
            // the class body, so it is left out of equals, and a copy() starts again at false.
            if (!analyticsSent) {
                AppUsageStore.markPositiveActionTaken()
                analyticsSent = true
            }
        }

        private var analyticsSent = false

        override fun isSameItem(other: FeedUIItem): Boolean {
            return other is FeedEventItem && event.id == other.event.id
        }
    }

    /**
     * A simpler event row with no grouping, images or expansion. Its date texts always come from
     * its own event.
     */
    data class FeedTutorialItem(
        override val event: FeedEvent,
        val title: LiveData<String>,
        val description: LiveData<String>? = null,
        val buttonText: LiveData<String>? = null,
        val buttonVisibility: LiveData<Int> =
            buttonText?.let {
                MediatorLiveData<Int>().apply {
                    value = View.VISIBLE
                    addSource(buttonText) {
                        value = if (it.isNullOrBlank()) View.GONE else View.VISIBLE
                    }
                }
            } ?: liveDataOf(View.GONE),
        override val dateToolbarText: String =
            event.getDateTime()?.atZoneSameInstant(ZoneId.systemDefault())?.let {
                DateFormatter.toolbarDateText(it, BaseApplication.app.applicationContext)
            }
                ?: "",
        override val dateHeaderText: String? =
            event.getDateTime()?.atZoneSameInstant(ZoneId.systemDefault())?.let {
                DateFormatter.headerDateText(it, BaseApplication.app.applicationContext)
            },
        override val dateHeaderSmallText: String? =
            event.getDateTime()?.atZoneSameInstant(ZoneId.systemDefault())?.let { DateFormatter.headerSmallDateText(it) },
    ) : FeedUIItem(R.layout.component_feed_tutorial), FeedEventDetails, FeedEventSource {
        override val dateTime: OffsetDateTime? = event.getDateTime()

        override fun isSameItem(other: FeedUIItem): Boolean {
            return other is FeedTutorialItem && event.id == other.event.id
        }
    }

    /**
     * Wraps a parent FeedEventItem and reuses its event and precomputed date texts, drawn with the
     * group-parent layout.
     */
    data class FeedGroupItem(val parent: FeedEventItem) :
        FeedUIItem(R.layout.component_feed_event_group_parent), FeedEventDetails, FeedEventSource {
        override val dateTime: OffsetDateTime? = parent.event.getDateTime()
        override val dateToolbarText: String = parent.dateToolbarText
        override val dateHeaderText: String? = parent.dateHeaderText
        override val dateHeaderSmallText: String? = parent.dateHeaderSmallText
        override val event: FeedEvent = parent.event

        override fun isSameItem(other: FeedUIItem): Boolean =
            other is FeedGroupItem && event.id == other.event.id
    }

    /**
     * By default, visibility is a constant VISIBLE.
     */
    data class FeedHeaderItem(
        val text: LiveData<String>,
        val smallText: LiveData<String>,
        val visibility: LiveData<Int> = liveDataOf(View.VISIBLE),
    ) : FeedUIItem(R.layout.component_feed_header) {
        /**
         * Compares the LiveData objects themselves, not their current strings. Two headers built
         * from separate LiveData holding the same text are therefore not the same item.
         */
        override fun isSameItem(other: FeedUIItem) =
            other is FeedHeaderItem && text == other.text && smallText == other.smallText
    }
}
