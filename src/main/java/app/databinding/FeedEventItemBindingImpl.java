/*
 * Binds one activity-feed event card, pushing a FeedEventItem and an ItemClickHandler into text,
 * visibility, the image pager, the map preview, a badge chip and click state. Each setter sets one
 * bit in mDirtyFlags and schedules a rebind. So does each change to one of the item's twelve
 * observed LiveData values, reported through onFieldChange. executeBindings then takes and clears
 * the bits under the object lock, reads only the sources whose bits are set, re-registers the
 * LiveData observers, and writes only the views tied to those bits. Clicks on five views reach
 * onClick as ClickHandler ids 1 to 5, which forwards them to feedItems.onClick or
 * eventItem.onExpandClick.
 */
package app.databinding;

import android.text.Spannable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import ui.ItemClickHandler;
import app.ui.images.ViewBindingsKt;
import callback.ClickHandler;

import com.aldevex.BR;
import com.aldevex.R;
import com.aldevex.activityfeed.models.FeedBadge;
import com.aldevex.activityfeed.models.FeedEvent;
import com.aldevex.activityfeed.models.FeedListingPreview;
import com.aldevex.activityfeed.models.MapPreview;
import com.aldevex.activityfeed.vm.FeedUIItem;

import java.util.List;

public class FeedEventItemBindingImpl extends FeedEventBinding implements ClickHandler.ClickCallback {

    /**
     * No included layouts, so mapBindings creates no nested bindings for this card.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have ids but no binding expressions, each mapped to its slot in the bindings
     * array, 18 to 23. Slots 0 to 17 are filled by views found through their binding tags, which
     * is why mapBindings is asked for 24 slots.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.guideline_start, 18);
        sViewsWithIds.put(R.id.guideline_end, 19);
        sViewsWithIds.put(R.id.barrier_top, 20);
        sViewsWithIds.put(R.id.space_top, 21);
        sViewsWithIds.put(R.id.barrier, 22);
        sViewsWithIds.put(R.id.guideline_bottom, 23);
    }
    // views
    @NonNull
    private final com.google.android.material.card.MaterialCardView card;
    /**
     * Bound views the superclass does not hold; they are taken from bindings slots 0, 1, 3 and 4
     * in the constructor.
     */
    @NonNull
    private final android.widget.FrameLayout headerFrame;
    @NonNull
    private final android.widget.FrameLayout badgeFrame;
    @NonNull
    private final com.google.android.material.chip.Chip chip2;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener callback4;
    /**
     * Each listener is a ClickHandler carrying its own id, 1 to 5, which onClick uses to tell the
     * source view apart. They are created once per binding and attached only on a pass where bit
     * 0x4000 is set.
     */
    @Nullable
    private final android.view.View.OnClickListener callback1;
    @Nullable
    private final android.view.View.OnClickListener callback2;
    @Nullable
    private final android.view.View.OnClickListener callback5;
    @Nullable
    private final android.view.View.OnClickListener callback3;

    /**
     * Entry used by the data binding runtime. mapBindings walks root and fills the 24-slot array,
     * by tag and by the ids in sViewsWithIds, before the private constructor hands each slot to
     * its field.
     */
    public FeedEventItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    private FeedEventItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 12 is the number of observed LiveData slots, local field ids 0 to 11;
        // updateLiveDataRegistration and onFieldChange use the same ids. The superclass receives
        // its views by array position, so each index must match the slot mapBindings filled for
        // that view.
        super(bindingComponent, root, 12
            , (androidx.constraintlayout.widget.Barrier) bindings[22]
            , (androidx.constraintlayout.widget.Barrier) bindings[20]
            , (com.google.android.material.button.MaterialButton) bindings[16]
            , (com.google.android.material.button.MaterialButton) bindings[17]
            , (android.widget.TextView) bindings[14]
            , (androidx.constraintlayout.widget.Guideline) bindings[23]
            , (androidx.constraintlayout.widget.Guideline) bindings[19]
            , (androidx.constraintlayout.widget.Guideline) bindings[18]
            , (androidx.viewpager2.widget.ViewPager2) bindings[2]
            , (com.aldevex.ui.components.IndefinitePagerIndicator) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (com.google.android.gms.maps.MapView) bindings[10]
            , (android.widget.FrameLayout) bindings[9]
            , (com.google.android.material.chip.Chip) bindings[11]
            , (android.widget.TextView) bindings[15]
            , (android.widget.Space) bindings[21]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            );
        // The binding tags only served mapBindings to locate these views; clearing them leaves
        // each view's tag unset.
        this.primaryButton.setTag(null);
        this.secondaryButton.setTag(null);
        this.headerText.setTag(null);
        this.pager.setTag(null);
        this.pagerIndicator.setTag(null);
        this.titleText.setTag(null);
        this.bodyText.setTag(null);
        this.dateText.setTag(null);
        this.mapView.setTag(null);
        this.mapContainer.setTag(null);
        this.chip.setTag(null);
        this.headerFrame = (android.widget.FrameLayout) bindings[0];
        this.headerFrame.setTag(null);
        this.card = (com.google.android.material.card.MaterialCardView) bindings[1];
        this.card.setTag(null);
        this.badgeFrame = (android.widget.FrameLayout) bindings[3];
        this.badgeFrame.setTag(null);
        this.chip2 = (com.google.android.material.chip.Chip) bindings[4];
        this.chip2.setTag(null);
        this.chipLabel.setTag(null);
        this.footerText.setTag(null);
        this.captionText.setTag(null);
        // Stores this binding on the root view so the runtime can find the binding from the view
        // later.
        setRootTag(root);
        // listeners
        callback4 = new ClickHandler(this, 4);
        callback1 = new ClickHandler(this, 1);
        callback2 = new ClickHandler(this, 2);
        callback5 = new ClickHandler(this, 5);
        callback3 = new ClickHandler(this, 3);
        // Runs last so that views, fields and listeners all exist before the first pass. It
        // replaces the all-ones initial value of mDirtyFlags with 0x4000, a bit that every write
        // block in executeBindings tests. The first executeBindings therefore writes every view
        // and attaches the click listeners.
        invalidateAll();
    }

    /**
     * LiveData changes arrive with fieldId BR._all; only then is bit 4 (0x10, buttonText) set and
     * true returned. Any other id returns false and schedules nothing. The bit is set under the
     * same lock executeBindings uses to read and clear the flags.
     */
    private boolean onChangeEventItemButtonText(LiveData<String> eventItemButtonText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeEventItemButtonVisibility(LiveData<Integer> eventItemButtonVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x400L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeEventItemDescription(LiveData<String> eventItemDescription, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x800L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeEventItemExpandLabel(LiveData<Integer> eventItemExpandLabel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeEventItemExpanded(androidx.lifecycle.MutableLiveData<Boolean> eventItemExpanded, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x100L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeEventItemNavigationVisibility(LiveData<Integer> eventItemNavigationVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeEventItemInitializeImage(LiveData<Boolean> eventItemInitializeImage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x200L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeEventItemInitializeMap(LiveData<Boolean> eventItemInitializeMap, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeEventItemSource(LiveData<String> eventItemSource, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeEventItemSourceVisibility(LiveData<Integer> eventItemSourceVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeEventItemTimestamp2(LiveData<String> eventItemTimestamp2, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeEventItemTitle(LiveData<String> eventItemTitle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches by local field id, the index also passed to updateLiveDataRegistration, and id n
     * sets bit 1 << n. For example, id 10 (buttonVisibility) sets 0x400. A true result makes the
     * runtime request a rebind; ids outside 0 to 11 return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeEventItemNavigationVisibility((LiveData) object, fieldId);
            case 1:
                return onChangeEventItemExpandLabel((LiveData) object, fieldId);
            case 2:
                return onChangeEventItemSource((LiveData) object, fieldId);
            case 3:
                return onChangeEventItemTitle((LiveData) object, fieldId);
            case 4:
                return onChangeEventItemButtonText((LiveData) object, fieldId);
            case 5:
                return onChangeEventItemSourceVisibility((LiveData) object, fieldId);
            case 6:
                return onChangeEventItemInitializeMap((LiveData) object, fieldId);
            case 7:
                return onChangeEventItemTimestamp2((LiveData) object, fieldId);
            case 8:
                return onChangeEventItemExpanded((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 9:
                return onChangeEventItemInitializeImage((LiveData) object, fieldId);
            case 10:
                return onChangeEventItemButtonVisibility((LiveData) object, fieldId);
            case 11:
                return onChangeEventItemDescription((LiveData) object, fieldId);
        }
        return false;
    }

    /**
     * Generic entry keyed by BR ids. It returns false for any other id, so the caller can tell the
     * variable was not handled here. A value of the wrong type fails the cast with
     * ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.feedItems == variableId) {
            setFeedItems((ItemClickHandler<FeedUIItem>) variable);
        } else if (BR.eventItem == variableId) {
            setEventItem((FeedUIItem.FeedEventItem) variable);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Sets bit 12 (0x1000). That bit feeds only the image pager block (mask 0x7200) and the card
     * click block (mask 0x5000), not the text or visibility blocks.
     */
    @Override
    public void setFeedItems(@Nullable ItemClickHandler<FeedUIItem> feedItems) {
        this.mFeedItems = feedItems;
        synchronized(this) {
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(BR.feedItems);
        // The rebind is only scheduled here; views change when the runtime runs executeBindings,
        // or at once if executePendingBindings is called.
        super.requestRebind();
    }

    /**
     * Sets bit 13 (0x2000), which is in every write mask except 0x4000 (listeners) and 0x5000
     * (card click). A new item therefore rewrites almost every view and moves all twelve LiveData
     * observers onto the new item's values.
     */
    @Override
    public void setEventItem(@Nullable FeedUIItem.FeedEventItem eventItem) {
        this.mEventItem = eventItem;
        synchronized(this) {
            mDirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(BR.eventItem);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Reading and clearing the flags in one locked step means a change that arrives while
        // views are being written sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // feedItems
        ItemClickHandler<FeedUIItem> feedItems = mFeedItems;
        // eventItem
        FeedUIItem.FeedEventItem eventItem = mEventItem;

        // the image pager depends on feedItems, eventItem and eventItem.initializeImage
        boolean imagePagerChanged = (dirtyFlags & 0x7200L) != 0;
        // 0x5000 is feedItems (0x1000) or a full invalidation (0x4000). Example: only setEventItem
        // has run, so dirtyFlags is 0x2000. imagePagerChanged is true, but 0x5000 is clear, so
        // viewPageClickable is false and the card block below is skipped; the card keeps its
        // earlier click state.
        boolean viewPageClickable = imagePagerChanged && (dirtyFlags & 0x5000L) != 0
                && (feedItems != null ? feedItems.getOnClick() : null) != null;

        // Every local is assigned on every path below, with 0, false or null when its bits are
        // clear. Each write block tests the same bits as the block that computed its value, so
        // such a placeholder never reaches a view. A null eventItem does reach views, though: its
        // visibilities come out as 0, the value of View.VISIBLE.
        int eventItemImageVisibility;
        int eventItemBadgeColor;
        int eventItemButtonVisibilityGetValue;
        MapPreview eventItemMapPreview;
        String eventItemSourceGetValue;
        String eventItemTitleGetValue;
        int eventItemBadgeVisibility;
        int eventItemGroupParentVisibility;
        int eventItemBadgeTextColor;
        Boolean eventItemInitializeImageGetValue;
        Spannable eventItemListingRelativeTimestamp;
        Integer eventItemExpandLabelGetValue;
        Boolean eventItemInitializeMapGetValue;
        String eventItemTimestamp2GetValue;
        boolean eventItemExpandedGetValue;
        String eventItemMapPreviewLabel;
        String eventItemDescriptionGetValue;
        int eventItemMultiImageVisibility;
        String eventItemListingTitle;
        String eventItemListingSubtitle;
        int eventItemSourceVisibilityGetValue;
        String eventItemButtonTextGetValue;
        int eventItemMapVisibility;
        kotlin.jvm.functions.Function2<View, Boolean, kotlin.Unit> eventItemImageDraggingListener;
        kotlin.jvm.functions.Function1<View, kotlin.Unit> eventItemImageClickListener;
        List<String> eventItemImageUrls;
        String eventItemBadgeText;
        int eventItemNavigationVisibilityGetValue;

        // 0x7fff covers all fifteen bits. With none set, every local takes the defaults in the
        // else branch, and since each write block tests a subset of these bits, no view is
        // touched.
        if ((dirtyFlags & 0x7fffL) != 0) {

            // Each LiveData block runs when its own bit, the eventItem bit (0x2000) or the full
            // bit (0x4000) is set. Here 0x6001 = 0x4000 | 0x2000 | 0x1, for navigationVisibility.
            if ((dirtyFlags & 0x6001L) != 0) {
                LiveData<Integer> eventItemNavigationVisibility = null;
                if (eventItem != null) {
                    // read eventItem.navigationVisibility
                    eventItemNavigationVisibility = eventItem.getNavigationVisibility();
                }
                // Registering at slot 0 moves the observer from the previous item's LiveData to
                // this one, so an old item no longer dirties this card; a null LiveData just drops
                // the old observer. safeUnbox then turns a null value into 0.
                updateLiveDataRegistration(0, eventItemNavigationVisibility);
                // read ViewDataBinding.safeUnbox(eventItem.navigationVisibility.value)
                eventItemNavigationVisibilityGetValue = ViewDataBinding.safeUnbox(eventItemNavigationVisibility != null ? eventItemNavigationVisibility.getValue() : null);
            } else {
                eventItemNavigationVisibilityGetValue = 0;
            }
            if ((dirtyFlags & 0x6002L) != 0) {
                LiveData<Integer> eventItemExpandLabel = null;
                if (eventItem != null) {
                    // read eventItem.expandLabel
                    eventItemExpandLabel = eventItem.getExpandLabel();
                }
                // The label stays a boxed Integer, so a missing item, LiveData or value passes
                // null on to setTextResId unchanged.
                updateLiveDataRegistration(1, eventItemExpandLabel);
                if (eventItemExpandLabel != null) {
                    // read eventItem.expandLabel.value
                    eventItemExpandLabelGetValue = eventItemExpandLabel.getValue();
                } else {
                    eventItemExpandLabelGetValue = null;
                }
            } else {
                eventItemExpandLabelGetValue = null;
            }
            if ((dirtyFlags & 0x6004L) != 0) {
                LiveData<String> eventItemSource = null;
                if (eventItem != null) {
                    // read eventItem.source
                    eventItemSource = eventItem.getSource();
                }
                updateLiveDataRegistration(2, eventItemSource);
                if (eventItemSource != null) {
                    // read eventItem.source.value
                    eventItemSourceGetValue = eventItemSource.getValue();
                } else {
                    eventItemSourceGetValue = null;
                }
            } else {
                eventItemSourceGetValue = null;
            }
            if ((dirtyFlags & 0x6008L) != 0) {
                LiveData<String> eventItemTitle = null;
                if (eventItem != null) {
                    // read eventItem.title
                    eventItemTitle = eventItem.getTitle();
                }
                updateLiveDataRegistration(3, eventItemTitle);
                if (eventItemTitle != null) {
                    // read eventItem.title.value
                    eventItemTitleGetValue = eventItemTitle.getValue();
                } else {
                    eventItemTitleGetValue = null;
                }
            } else {
                eventItemTitleGetValue = null;
            }
            if ((dirtyFlags & 0x6010L) != 0) {
                LiveData<String> eventItemButtonText = null;
                if (eventItem != null) {
                    // read eventItem.buttonText
                    eventItemButtonText = eventItem.getButtonText();
                }
                updateLiveDataRegistration(4, eventItemButtonText);
                if (eventItemButtonText != null) {
                    // read eventItem.buttonText.value
                    eventItemButtonTextGetValue = eventItemButtonText.getValue();
                } else {
                    eventItemButtonTextGetValue = null;
                }
            } else {
                eventItemButtonTextGetValue = null;
            }
            // This block also builds the image click listener from feedItems. Replacing feedItems
            // alone (0x1000) therefore rebuilds the listener and re-runs setupImagePager, even for
            // the same item.
            if (imagePagerChanged) {
                LiveData<Boolean> eventItemInitializeImage;
                if (eventItem != null) {
                    // read eventItem.makeImageClickListener(feedItems)
                    eventItemImageClickListener = eventItem.makeImageClickListener(feedItems);
                    // read eventItem.imageUrls
                    eventItemImageUrls = eventItem.getImageUrls();
                    // read eventItem.imageDraggingListener
                    eventItemImageDraggingListener = eventItem.getImageDraggingListener();
                    // read eventItem.initializeImage
                    eventItemInitializeImage = eventItem.getInitializeImage();
                } else {
                    eventItemImageClickListener = null;
                    eventItemImageUrls = null;
                    eventItemInitializeImage = null;
                    eventItemImageDraggingListener = null;
                }
                // Slot 9 and bit 0x200 belong to initializeImage. A change to it re-runs the whole
                // pager setup through imagePagerChanged, since 0x200 is part of 0x7200.
                updateLiveDataRegistration(9, eventItemInitializeImage);
                if (eventItemInitializeImage != null) {
                    // read eventItem.initializeImage.value
                    eventItemInitializeImageGetValue = eventItemInitializeImage.getValue();
                } else {
                    eventItemInitializeImageGetValue = null;
                }
            } else {
                eventItemImageClickListener = null;
                eventItemInitializeImageGetValue = null;
                eventItemImageUrls = null;
                eventItemImageDraggingListener = null;
            }
            // Also true on a full invalidation, because 0x6000 includes 0x4000. The getters read
            // here are not LiveData, so later changes to them reach the views only when the item
            // is set again or everything is invalidated.
            boolean eventItemChanged = (dirtyFlags & 0x6000L) != 0;
            if (eventItemChanged) {
                FeedEvent eventItemEvent;
                if (eventItem != null) {
                    // read eventItem.imageVisibility
                    eventItemImageVisibility = eventItem.getImageVisibility();
                    // read eventItem.multiImageVisibility
                    eventItemMultiImageVisibility = eventItem.getMultiImageVisibility();
                    // read eventItem.badgeVisibility
                    eventItemBadgeVisibility = eventItem.getBadgeVisibility();
                    // read eventItem.event
                    eventItemEvent = eventItem.getEvent();
                    // read eventItem.mapVisibility
                    eventItemMapVisibility = eventItem.getMapVisibility();
                    // read eventItem.groupParentVisibility
                    eventItemGroupParentVisibility = eventItem.getGroupParentVisibility();
                } else {
                    eventItemImageVisibility = 0;
                    eventItemMultiImageVisibility = 0;
                    eventItemBadgeVisibility = 0;
                    eventItemEvent = null;
                    eventItemMapVisibility = 0;
                    eventItemGroupParentVisibility = 0;
                }
                // The chain from event to listing preview to badge accepts null at each link. Any
                // missing link leaves the listing texts and badge text null and both badge colors
                // 0.
                FeedListingPreview eventItemEventListingPreview = null;
                if (eventItemEvent != null) {
                    // read eventItem.event.listingPreview
                    eventItemEventListingPreview = eventItemEvent.getListingPreview();
                }
                FeedBadge eventItemBadge;
                if (eventItemEventListingPreview != null) {
                    // read eventItem.event.listingPreview.badge
                    eventItemBadge = eventItemEventListingPreview.getBadge();
                    // read eventItem.event.listingPreview.title
                    eventItemListingTitle = eventItemEventListingPreview.getTitle();
                    // read eventItem.event.listingPreview.subtitle
                    eventItemListingSubtitle = eventItemEventListingPreview.getSubtitle();
                    // read eventItem.event.listingPreview.formatDetails(context)
                    eventItemListingRelativeTimestamp = eventItemEventListingPreview.formatDetails(getRoot().getContext());
                } else {
                    eventItemListingRelativeTimestamp = null;
                    eventItemBadge = null;
                    eventItemListingTitle = null;
                    eventItemListingSubtitle = null;
                }
                // A null color string gives 0, a fully transparent color. A non-null string goes
                // through Color.parseColor, which reads forms such as #RRGGBB or #AARRGGBB; for
                // example, #FF0000 gives 0xFFFF0000. A string it cannot read makes it throw
                // IllegalArgumentException out of executeBindings.
                if (eventItemBadge != null) {
                    // read eventItem.event.listingPreview.badge.backgroundColor
                    eventItemBadgeColor = eventItemBadge.getBackgroundColor() != null ? android.graphics.Color.parseColor(eventItemBadge.getBackgroundColor()) : 0;
                    // read eventItem.event.listingPreview.badge.text
                    eventItemBadgeText = eventItemBadge.getText();
                    // read eventItem.event.listingPreview.badge.textColor
                    eventItemBadgeTextColor = eventItemBadge.getTextColor() != null ? android.graphics.Color.parseColor(eventItemBadge.getTextColor()) : 0;
                } else {
                    eventItemBadgeColor = 0;
                    eventItemBadgeTextColor = 0;
                    eventItemBadgeText = null;
                }
            } else {
                eventItemListingRelativeTimestamp = null;
                eventItemBadgeColor = 0;
                eventItemImageVisibility = 0;
                eventItemMultiImageVisibility = 0;
                eventItemBadgeVisibility = 0;
                eventItemMapVisibility = 0;
                eventItemGroupParentVisibility = 0;
                eventItemBadgeTextColor = 0;
                eventItemListingTitle = null;
                eventItemListingSubtitle = null;
                eventItemBadgeText = null;
            }
            if ((dirtyFlags & 0x6020L) != 0) {
                LiveData<Integer> eventItemSourceVisibility = null;
                if (eventItem != null) {
                    // read eventItem.sourceVisibility
                    eventItemSourceVisibility = eventItem.getSourceVisibility();
                }
                updateLiveDataRegistration(5, eventItemSourceVisibility);
                // read ViewDataBinding.safeUnbox(eventItem.sourceVisibility.value)
                eventItemSourceVisibilityGetValue = ViewDataBinding.safeUnbox(eventItemSourceVisibility != null ? eventItemSourceVisibility.getValue() : null);
            } else {
                eventItemSourceVisibilityGetValue = 0;
            }
            // mapPreview and initializeMap are read in the same step, so bindMapPreview always
            // receives both from the same item.
            if ((dirtyFlags & 0x6040L) != 0) {
                LiveData<Boolean> eventItemInitializeMap;
                if (eventItem != null) {
                    // read eventItem.mapPreview
                    eventItemMapPreview = eventItem.getMapPreview();
                    // read eventItem.initializeMap
                    eventItemInitializeMap = eventItem.getInitializeMap();
                } else {
                    eventItemInitializeMap = null;
                    eventItemMapPreview = null;
                }
                updateLiveDataRegistration(6, eventItemInitializeMap);
                // The label feeds only the chip text, which is written only in the 0x6000 block.
                // When only initializeMap changed (0x40), the label stays null and that block does
                // not run, so the chip keeps its text.
                if (eventItemChanged && eventItemMapPreview != null) {
                    // read eventItem.mapPreview.label
                    eventItemMapPreviewLabel = eventItemMapPreview.getLabel();
                } else {
                    eventItemMapPreviewLabel = null;
                }
                if (eventItemInitializeMap != null) {
                    // read eventItem.initializeMap.value
                    eventItemInitializeMapGetValue = eventItemInitializeMap.getValue();
                } else {
                    eventItemInitializeMapGetValue = null;
                }
            } else {
                eventItemInitializeMapGetValue = null;
                eventItemMapPreview = null;
                eventItemMapPreviewLabel = null;
            }
            // Reads getTimestamp into slot 7, the slot whose flag is named timestamp2; its value
            // goes to footerText.
            if ((dirtyFlags & 0x6080L) != 0) {
                LiveData<String> eventItemTimestamp2 = null;
                if (eventItem != null) {
                    // read eventItem.timestamp
                    eventItemTimestamp2 = eventItem.getTimestamp();
                }
                updateLiveDataRegistration(7, eventItemTimestamp2);
                if (eventItemTimestamp2 != null) {
                    // read eventItem.timestamp2.value
                    eventItemTimestamp2GetValue = eventItemTimestamp2.getValue();
                } else {
                    eventItemTimestamp2GetValue = null;
                }
            } else {
                eventItemTimestamp2GetValue = null;
            }
            // Raw LiveData here matches the MutableLiveData parameter of
            // onChangeEventItemExpanded. safeUnbox turns a missing value into false, which
            // unchecks the secondary button.
            if ((dirtyFlags & 0x6100L) != 0) {
                LiveData eventItemExpanded = null;
                if (eventItem != null) {
                    // read eventItem.expanded
                    eventItemExpanded = eventItem.getExpanded();
                }
                updateLiveDataRegistration(8, eventItemExpanded);
                // read ViewDataBinding.safeUnbox(eventItem.expanded.value)
                eventItemExpandedGetValue = ViewDataBinding.safeUnbox(eventItemExpanded != null ? (Boolean) eventItemExpanded.getValue() : null);
            } else {
                eventItemExpandedGetValue = false;
            }
            if ((dirtyFlags & 0x6400L) != 0) {
                LiveData<Integer> eventItemButtonVisibility = null;
                if (eventItem != null) {
                    // read eventItem.buttonVisibility
                    eventItemButtonVisibility = eventItem.getButtonVisibility();
                }
                updateLiveDataRegistration(10, eventItemButtonVisibility);
                // read ViewDataBinding.safeUnbox(eventItem.buttonVisibility.value)
                eventItemButtonVisibilityGetValue = ViewDataBinding.safeUnbox(eventItemButtonVisibility != null ? eventItemButtonVisibility.getValue() : null);
            } else {
                eventItemButtonVisibilityGetValue = 0;
            }
            if ((dirtyFlags & 0x6800L) != 0) {
                LiveData<String> eventItemDescription = null;
                if (eventItem != null) {
                    // read eventItem.description
                    eventItemDescription = eventItem.getDescription();
                }
                updateLiveDataRegistration(11, eventItemDescription);
                if (eventItemDescription != null) {
                    // read eventItem.description.value
                    eventItemDescriptionGetValue = eventItemDescription.getValue();
                } else {
                    eventItemDescriptionGetValue = null;
                }
            } else {
                eventItemDescriptionGetValue = null;
            }
        } else {
            // No bit set: every local takes its placeholder, and no write block below runs.
            eventItemButtonVisibilityGetValue = 0;
            eventItemExpandLabelGetValue = null;
            eventItemListingTitle = null;
            eventItemListingSubtitle = null;
            eventItemMultiImageVisibility = 0;
            eventItemListingRelativeTimestamp = null;
            eventItemMapPreviewLabel = null;
            eventItemBadgeText = null;
            eventItemMapVisibility = 0;
            eventItemButtonTextGetValue = null;
            eventItemExpandedGetValue = false;
            eventItemGroupParentVisibility = 0;
            eventItemImageVisibility = 0;
            eventItemSourceVisibilityGetValue = 0;
            eventItemImageClickListener = null;
            eventItemInitializeImageGetValue = null;
            eventItemImageUrls = null;
            eventItemImageDraggingListener = null;
            eventItemDescriptionGetValue = null;
            eventItemBadgeColor = 0;
            eventItemMapPreview = null;
            eventItemInitializeMapGetValue = null;
            eventItemSourceGetValue = null;
            eventItemTimestamp2GetValue = null;
            eventItemTitleGetValue = null;
            eventItemNavigationVisibilityGetValue = 0;
            eventItemBadgeTextColor = 0;
            eventItemBadgeVisibility = 0;
        }
        if ((dirtyFlags & 0x6010L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.primaryButton, eventItemButtonTextGetValue);
        }
        // Listeners are attached only on a full invalidation (0x4000), which the constructor
        // triggers. The handlers read mFeedItems and mEventItem at click time, so later setter
        // calls need no re-attachment.
        if ((dirtyFlags & 0x4000L) != 0) {
            this.primaryButton.setOnClickListener(callback4);
            this.secondaryButton.setOnClickListener(callback5);
            this.mapContainer.setOnClickListener(callback2);
            this.chip.setOnClickListener(callback3);
        }
        if ((dirtyFlags & 0x6400L) != 0) {
            ViewBindingsKt.setVisibilityAnimated(this.primaryButton, eventItemButtonVisibilityGetValue, false);
        }
        if ((dirtyFlags & 0x6002L) != 0) {
            // The expand label is a string resource id taken from the item's LiveData, so the
            // button text follows that value without a new item being set.
            ViewBindingsKt.setTextResId(this.secondaryButton, eventItemExpandLabelGetValue);
        }
        if ((dirtyFlags & 0x6100L) != 0) {
            this.secondaryButton.setChecked(eventItemExpandedGetValue);
        }
        // Item-level values are written together here. The map chip shares mapContainer's
        // visibility value, and chip2 takes the badge text, background and text color.
        if ((dirtyFlags & 0x6000L) != 0) {
            ViewBindingsKt.setVisibilityAnimated(this.secondaryButton, eventItemGroupParentVisibility, false);
            ViewBindingsKt.setVisibilityAnimated(this.pager, eventItemImageVisibility, false);
            ViewBindingsKt.setVisibilityAnimated(this.pagerIndicator, eventItemMultiImageVisibility, false);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, eventItemListingTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.bodyText, eventItemListingSubtitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dateText, eventItemListingRelativeTimestamp);
            ViewBindingsKt.setVisibilityAnimated(this.mapContainer, eventItemMapVisibility, false);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.chip, eventItemMapPreviewLabel);
            ViewBindingsKt.setVisibilityAnimated(this.chip, eventItemMapVisibility, false);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.chip2, eventItemBadgeText);
            // convertColorToColorStateList wraps the single color int in a ColorStateList, which
            // setChipBackgroundColor requires.
            this.chip2.setChipBackgroundColor(androidx.databinding.adapters.Converters.convertColorToColorStateList(eventItemBadgeColor));
            this.chip2.setTextColor(eventItemBadgeTextColor);
            ViewBindingsKt.setVisibilityAnimated(this.chip2, eventItemBadgeVisibility, false);
        }
        if ((dirtyFlags & 0x6800L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.headerText, eventItemDescriptionGetValue);
        }
        // The pager receives the URLs, dragging listener, click listener and initializeImage flag
        // as one set from the same pass, so they always come from the same item and handler.
        if (imagePagerChanged) {
            ViewBindingsKt.setupImagePager(this.pager, eventItemImageUrls, eventItemImageDraggingListener, eventItemImageClickListener, eventItemInitializeImageGetValue);
        }
        // One navigationVisibility value drives four views, so titleText, bodyText, dateText and
        // badgeFrame always show or hide together.
        if ((dirtyFlags & 0x6001L) != 0) {
            ViewBindingsKt.setVisibilityAnimated(this.titleText, eventItemNavigationVisibilityGetValue, false);
            ViewBindingsKt.setVisibilityAnimated(this.bodyText, eventItemNavigationVisibilityGetValue, false);
            ViewBindingsKt.setVisibilityAnimated(this.dateText, eventItemNavigationVisibilityGetValue, false);
            ViewBindingsKt.setVisibilityAnimated(this.badgeFrame, eventItemNavigationVisibilityGetValue, false);
        }
        if ((dirtyFlags & 0x6040L) != 0) {
            ViewBindingsKt.bindMapPreview(this.mapView, eventItemMapPreview, eventItemInitializeMapGetValue);
        }
        // Focusability and clickability follow viewPageClickable. callback1 is attached in both
        // cases, but the card reacts to taps only when feedItems has a non-null onClick.
        if ((dirtyFlags & 0x5000L) != 0) {
            this.card.setFocusable(viewPageClickable);
            androidx.databinding.adapters.ViewBindingAdapter.setClickListener(this.card, callback1, viewPageClickable);
        }
        if ((dirtyFlags & 0x6004L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.chipLabel, eventItemSourceGetValue);
        }
        if ((dirtyFlags & 0x6020L) != 0) {
            ViewBindingsKt.setVisibilityAnimated(this.chipLabel, eventItemSourceVisibilityGetValue, false);
        }
        if ((dirtyFlags & 0x6080L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.footerText, eventItemTimestamp2GetValue);
        }
        if ((dirtyFlags & 0x6008L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.captionText, eventItemTitleGetValue);
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // feedItems
        ItemClickHandler<FeedUIItem> feedItems = mFeedItems;
        // eventItem
        FeedUIItem.FeedEventItem eventItem = mEventItem;

        // sourceId is the id given to each ClickHandler: 1 card, 2 mapContainer, 3 chip, 4
        // primaryButton, 5 secondaryButton.
        switch(sourceId) {
            // Ids 1 to 4 all pass the clicked view and the current item to feedItems.onClick. A
            // null handler or a null onClick makes the click do nothing.
            case 1: {
                // feedItems != null
                boolean feedItemsJavaLangObjectNull = false;
                // feedItems.onClick
                kotlin.jvm.functions.Function2<View, FeedUIItem, kotlin.Unit> feedItemsOnClick = null;
                // feedItems.onClick != null
                boolean feedItemsOnClickJavaLangObjectNull = false;

                feedItemsJavaLangObjectNull = (feedItems) != (null);
                if (feedItemsJavaLangObjectNull) {

                    feedItemsOnClick = feedItems.getOnClick();

                    feedItemsOnClickJavaLangObjectNull = (feedItemsOnClick) != (null);
                    if (feedItemsOnClickJavaLangObjectNull) {

                        feedItemsOnClick.invoke(callbackArg_0, eventItem);
                    }
                }
                break;
            }
            case 2: {
                // feedItems != null
                boolean feedItemsJavaLangObjectNull = false;
                // feedItems.onClick
                kotlin.jvm.functions.Function2<View, FeedUIItem, kotlin.Unit> feedItemsOnClick = null;
                // feedItems.onClick != null
                boolean feedItemsOnClickJavaLangObjectNull = false;

                feedItemsJavaLangObjectNull = (feedItems) != (null);
                if (feedItemsJavaLangObjectNull) {

                    feedItemsOnClick = feedItems.getOnClick();

                    feedItemsOnClickJavaLangObjectNull = (feedItemsOnClick) != (null);
                    if (feedItemsOnClickJavaLangObjectNull) {

                        feedItemsOnClick.invoke(callbackArg_0, eventItem);
                    }
                }
                break;
            }
            case 3: {
                // feedItems != null
                boolean feedItemsJavaLangObjectNull = false;
                // feedItems.onClick
                kotlin.jvm.functions.Function2<View, FeedUIItem, kotlin.Unit> feedItemsOnClick = null;
                // feedItems.onClick != null
                boolean feedItemsOnClickJavaLangObjectNull = false;

                feedItemsJavaLangObjectNull = (feedItems) != (null);
                if (feedItemsJavaLangObjectNull) {

                    feedItemsOnClick = feedItems.getOnClick();

                    feedItemsOnClickJavaLangObjectNull = (feedItemsOnClick) != (null);
                    if (feedItemsOnClickJavaLangObjectNull) {

                        feedItemsOnClick.invoke(callbackArg_0, eventItem);
                    }
                }
                break;
            }
            case 4: {
                // feedItems != null
                boolean feedItemsJavaLangObjectNull = false;
                // feedItems.onClick
                kotlin.jvm.functions.Function2<View, FeedUIItem, kotlin.Unit> feedItemsOnClick = null;
                // feedItems.onClick != null
                boolean feedItemsOnClickJavaLangObjectNull = false;

                feedItemsJavaLangObjectNull = (feedItems) != (null);
                if (feedItemsJavaLangObjectNull) {

                    feedItemsOnClick = feedItems.getOnClick();

                    feedItemsOnClickJavaLangObjectNull = (feedItemsOnClick) != (null);
                    if (feedItemsOnClickJavaLangObjectNull) {

                        feedItemsOnClick.invoke(callbackArg_0, eventItem);
                    }
                }
                break;
            }
            // Only the secondary button goes to the item itself, through eventItem.onExpandClick;
            // with no item bound, the click is ignored.
            case 5: {
                // eventItem != null
                boolean eventItemJavaLangObjectNull = false;

                eventItemJavaLangObjectNull = (eventItem) != (null);
                if (eventItemJavaLangObjectNull) {

                    eventItem.onExpandClick(callbackArg_0);
                }
                break;
            }
        }
    }

    /**
     * True while any bit, including the 0x4000 set by invalidateAll, still waits for
     * executeBindings.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs: 0x4000 is in every write mask, so the other pending bits
            // would add nothing and are dropped.
            mDirtyFlags = 0x4000L;
        }
        requestRebind();
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): eventItem.navigationVisibility
        flag 1 (0x2L): eventItem.expandLabel
        flag 2 (0x4L): eventItem.source
        flag 3 (0x8L): eventItem.title
        flag 4 (0x10L): eventItem.buttonText
        flag 5 (0x20L): eventItem.sourceVisibility
        flag 6 (0x40L): eventItem.initializeMap
        flag 7 (0x80L): eventItem.timestamp2
        flag 8 (0x100L): eventItem.expanded
        flag 9 (0x200L): eventItem.initializeImage
        flag 10 (0x400L): eventItem.buttonVisibility
        flag 11 (0x800L): eventItem.description
        flag 12 (0x1000L): feedItems
        flag 13 (0x2000L): eventItem
        flag 14 (0x4000L): null
     flag mapping end*/
}
