/*
 * RecyclerView adapter for property listings, with an optional sort header at adapter position 0
 * that shifts every listing position by headerCount. setAnnotations replaces the data: it refills
 * a per-MLS count cache when that cache is on, lets MlsSwitcher redistribute the list when MLS
 * switching is on, and resets the remembered image index for each row. View types choose between a
 * header-style row for listings outside the current MLS, normal or small listing rows, and the
 * sort header. Favorite and hide clicks update the shared managers and post events and analytics.
 * The adapter also listens to both managers so it can redraw rows whose change failed.
 */
package com.aldevex.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.agent2.AgentBranding;
import app.brand.BrandConfig;
import app.listings.FavoriteEvent;
import app.listings.FavoriteListener;
import app.listings.FavoriteManager;
import app.listings.HiddenEvent;
import app.listings.HiddenListingListener;
import app.listings.HiddenListingManager;
import app.listings.SessionHelper;
import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.analytics.AnalyticsEvent;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.events.AccountEvent;
import com.aldevex.events.AnnotationEvent;
import com.aldevex.models.MLS;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.util.ButtonUtil;
import com.aldevex.util.MlsSwitcher;
import com.aldevex.util.SortUtil;
import com.aldevex.widgets.PropertyListSortView;
import com.aldevex.widgets.WebImagePager;

import events.EventBus;
import events.MlsChangedEvent;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import mapballoon.AnnotationViewHelperFactory;
import mapballoon.PropertyBalloonRenderer;

public class PropertyRecyclerAdapter extends RecyclerView.Adapter<PropertyViewHolder>
        implements PropertyViewHolder.ActionListener, FavoriteListener, HiddenListingListener {
    public enum PropertyRowSize {
        NORMAL,
        SMALL
    }

    protected LayoutInflater layoutInflater;
    /**
     * This is the list that adapter positions index into, after the header offset is removed; it
     * may be the redistributed list from MlsSwitcher.
     */
    protected List<HomeAnnotation> annotations;
    /**
     * Holds the list exactly as it was passed to setAnnotations, before any redistribution.
     */
    protected List<HomeAnnotation> displayedAnnotations;
    protected BrandConfig settings;
    protected FavoriteManager savedManager;
    protected HiddenListingManager hiddenManager;
    /**
     * Stores the last shown image for each row, indexed by the adapter position kept in each
     * pager's tag; it is reallocated to the list size on every setAnnotations call.
     */
    protected int[] imageIndices;
    protected PropertyBalloonRenderer listFieldHelper;
    /**
     * Filled only when mlsMapEnabled. It holds the annotations of each MLS, keyed by MLS id, to
     * supply the counts on header-style rows.
     */
    protected SparseArray<MLS> mlsById;
    protected boolean mlsMapEnabled, switchingMlsEnabled;
    /**
     * Holds 1 when the sort header is shown and 0 otherwise; every conversion between adapter
     * position and list index adds or subtracts it.
     */
    protected int headerCount = 0;
    /**
     * A value of -1 means no row is selected.
     */
    protected int selectedPosition = -1;
    /**
     * These are size codes for buildImageUrl: small rows use imageSize and normal rows use
     * thumbnailSize.
     */
    protected String imageSize = "s";
    protected String thumbnailSize = "m";
    protected PropertyRowSize rowSize = PropertyRowSize.NORMAL;

    /**
     * Recomputed on each setAnnotations call; it stays false until then, so hide buttons stay
     * gone.
     */
    private boolean hideEnabled;

    public PropertyRecyclerAdapter(Context context) {
        // By default the sort header is shown only on devices that are not tablets.
        this(context, !BaseApplication.isTablet());
    }

    public PropertyRecyclerAdapter(Context context, boolean showHeaderRow) {
        initialize(context, showHeaderRow);
    }

    public PropertyRecyclerAdapter(Context context, boolean showHeaderRow, boolean useMlsMap) {
        initialize(context, showHeaderRow);
        // The map needs both the caller's flag and the brand setting; initialize must run first
        // because it reads switchingMlsEnabled.
        mlsMapEnabled = useMlsMap && switchingMlsEnabled;

        if (mlsMapEnabled) {
            mlsById = new SparseArray<MLS>();
            List<MLS> mlsList = MlsSwitcher.getInstance().getMlsList();
            for (MLS source : mlsList) {
                mlsById.put(source.getId(), new MLS(source));
            }
        }
    }

    private int getHeaderCount() {
        return headerCount;
    }

    /**
     * Registers this adapter as a listener on the favorite and hidden managers, reads brand
     * settings, and derives the image size codes.
     */
    private void initialize(Context context, boolean showHeader) {
        settings = BrandConfig.getInstance();
        annotations = new LinkedList<HomeAnnotation>();
        savedManager = FavoriteManager.getInstance();
        savedManager.addListener(this);
        hiddenManager = HiddenListingManager.getInstance();
        hiddenManager.addListener(this);

        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        listFieldHelper = AnnotationViewHelperFactory.create(context, settings, "mraListViewFieldList");
        switchingMlsEnabled = settings.getBoolean("mraMlsSwitchingEnabled");
        headerCount = showHeader ? 1 : 0;

        String sizeSetting = settings.getString("mraPropertyListImageSize");
        if (sizeSetting != null) {
            imageSize = sizeSetting;
        }

        // A setting of "m" gives imageSize m and thumbnailSize l; any other value leaves
        // thumbnailSize at m.
        switch (imageSize) {
            case "s":
                break;
            case "m":
                thumbnailSize = "l";
                break;
        }

        // automatically use 2x image size when appropriate
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // At XXHIGH density or above, both codes get a 2x suffix, so s and m become s2x and m2x;
        // the endsWith check keeps a configured 2x size from being suffixed twice.
        if (metrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH && !imageSize.endsWith("2x")) {
            imageSize += "2x";
            thumbnailSize += "2x";
        }
    }

    private boolean isHeaderPosition(int position) {
        return position == 0 && getHeaderCount() > 0;
    }

    private boolean isFavorite(HomeAnnotation annotation) {
        return ButtonUtil.isActive(settings, annotation, ButtonUtil.Type.Favorite);
    }

    private boolean isHidden(HomeAnnotation annotation) {
        return hideEnabled && ButtonUtil.isActive(settings, annotation, ButtonUtil.Type.Hide);
    }

    /**
     * Linear search by MLS number that returns an adapter position, meaning the list index plus
     * headerCount. It returns -1 when the number is absent or there is no list.
     */
    protected int positionOf(String mls) {
        if (annotations == null) return -1;
        for (HomeAnnotation annotation : annotations) {
            if (annotation.getMls().equals(mls)) {
                return annotations.indexOf(annotation) + getHeaderCount();
            }
        }
        return -1;
    }

    public List<HomeAnnotation> getAnnotations() {
        return annotations;
    }

    /**
     * Removes the header offset: with a header, position 1 maps to list index 0, and position 0 or
     * an out-of-range position gives null.
     */
    public HomeAnnotation getItem(int position) {
        int itemIndex = position - getHeaderCount();

        if (displayedAnnotations.size() > itemIndex && itemIndex >= 0) {
            return annotations.get(itemIndex);
        } else {
            return null;
        }
    }

    public HomeAnnotation getSelectedItem() {
        // selectedPosition is treated as an adapter position here, and getItem removes the header
        // offset from it.
        if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
            return getItem(selectedPosition);
        } else {
            return null;
        }
    }

    @Override
    public void onFavoriteFailed(Exception e, String mls) {
        // Redraws the row of a listing whose favorite change failed, so its button shows the
        // manager's state again.
        int position = positionOf(mls);
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    protected void bindHeaderViewHolder(PropertyViewHolder holder, HomeAnnotation annotation) {
        MlsSwitcher mlsCtl = MlsSwitcher.getInstance();
        int mlsId = annotation.getMlsId();
        // The count comes from the per-MLS cache when the map is on, giving 0 for an unknown id,
        // and from MlsSwitcher's result count otherwise.
        int count = mlsMapEnabled
                ? (mlsById.get(mlsId) != null ? mlsById.get(mlsId).getAnnotationCount() : 0)
                : mlsCtl.getResultCount(mlsId);
        String countString = String.format(Locale.getDefault(), "Tap to see %d listings", count);

        TextView titleView = holder.mlsNameText;
        if (titleView != null) {
            titleView.setText(mlsCtl.getMlsCodeById(mlsId));
            // Text shrinks from 18 to 14 in small rows.
            titleView.setTextSize(rowSize == PropertyRowSize.SMALL ? 14 : 18);
        }
        TextView subtitleView = holder.listingsCountText;
        if (subtitleView != null) {
            subtitleView.setText(countString);
            subtitleView.setTextSize(rowSize == PropertyRowSize.SMALL ? 14 : 18);
        }
    }

    protected void bindImagePager(View view, HomeAnnotation annotation, int position) {
        if (view instanceof WebImagePager) {
            WebImagePager pager = (WebImagePager)view;

            // track current image
            Integer lastPosition = (Integer)pager.getTag();
            if (lastPosition != null && lastPosition < imageIndices.length) {
                imageIndices[lastPosition] = pager.getCurrentImage();
            }
            pager.setTag(position);

            pager.clear();
            if (annotation.getImageCount() > 0) {
                for (int imageNum = 0; imageNum < annotation.getImageCount(); imageNum++) {
                    // Small rows load imageSize and normal rows load thumbnailSize.
                    pager.addImage(annotation.buildImageUrl(rowSize == PropertyRowSize.SMALL ? imageSize : thumbnailSize, imageNum));
                }
                try {
                    // When the position is outside imageIndices, restoring is skipped and the
                    // pager stays on its default image.
                    pager.goToImage(imageIndices[position], false);
                } catch (ArrayIndexOutOfBoundsException ignored) {
                }
            } else {
                pager.setImageResource(R.drawable.no_photo_listview);
            }
        }
    }

    protected void bindActionButtons(PropertyViewHolder holder, HomeAnnotation annotation) {
        if (holder.favoriteButton != null) {
            // The favorite button shows only when the list setting allows it and the brand allows
            // favorites for this listing; its selected state then mirrors the manager's state.
            boolean favoriteVisible = settings.getBoolean("mraShowFavoritesInList")
                    && isFavorite(annotation);
            if (favoriteVisible) {
                holder.favoriteButton.setSelected(savedManager.isFavorite(annotation.getMls()));
            }
            holder.favoriteButton.setVisibility(favoriteVisible ? View.VISIBLE : View.GONE);
        }

        if (holder.hideButton != null) {
            // The hide button additionally needs hideEnabled, which is set in setAnnotations.
            if (isHidden(annotation)) {
                holder.hideButton.setVisibility(View.VISIBLE);
                holder.hideButton.setSelected(hiddenManager.isHidden(annotation.getMls()));
            } else {
                holder.hideButton.setVisibility(View.GONE);
            }
        }
    }

    public boolean isSelectedPosition(int position) {
        // Treats selectedPosition as a list index by removing the header offset from the given
        // position.
        return selectedPosition == (position - getHeaderCount());
    }

    @Override
    public void onBindViewHolder(PropertyViewHolder holder, final int position) {
        View row = holder.itemView;

        if (isHeaderPosition(position)) {
            // Header rows only reset the sort view to the default sort field.
            if (row instanceof PropertyListSortView) {
                ((PropertyListSortView)row).selectField(SortUtil.getDefaultSortField());
            }
        } else {
            HomeAnnotation annotation = getItem(position);

            WebImagePager pager = holder.thumbPager;
            if (pager != null) {
                bindImagePager(pager, annotation, position);
            }

            if (row != null) {
                // The highlight compares against the stored adapter position set by
                // selectPosition.
                row.setSelected(selectedPosition == position);
            }

            int itemType = getItemViewType(position);

            // Type 0 rows get the MLS name and listing count, while types 1 and 2 get action
            // buttons, text fields and overlays; the header type is handled above.
            switch (itemType) {
                case 0: // listing from another MLS
                    bindHeaderViewHolder(holder, annotation);
                    break;
                case 1: // normal rows
                case 2: // small rows
                    bindActionButtons(holder, annotation);
                    listFieldHelper.bindTextFieldsWithDefault(holder.itemView, annotation, rowSize == PropertyRowSize.SMALL);
                    listFieldHelper.bindOverlays(holder.itemView, annotation);
                    break;
            }
        }
    }

    @Override
    public PropertyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View result = null;

        // The view types match getItemViewType: 0 is a listing from another MLS, 1 is normal, 2 is
        // small, and 3 is the sort header built in code.
        switch (viewType) {
            case 0:
                result = layoutInflater.inflate(R.layout.list_property_hidden_item, parent, false);
                break;
            case 1:
                result = layoutInflater.inflate(R.layout.list_property_normal_item, parent, false);
                break;
            case 2:
                result = layoutInflater.inflate(R.layout.list_property_small_item, parent, false);
                break;
            case 3:
                result = new PropertyListSortView(parent.getContext(), SortUtil.getDefaultSortField());
                break;
        }

        return new PropertyViewHolder(result, this);
    }

    public void setAnnotations(List<HomeAnnotation> newAnnotations) {
        displayedAnnotations = newAnnotations;

        // update the per-MLS annotation cache
        if (mlsMapEnabled && newAnnotations != null) {
            // The cache is cleared and then refilled from the undistributed list; listings whose
            // MLS id is not in the map are not counted.
            for (int i = 0; i < mlsById.size(); i++) {
                mlsById.get(mlsById.keyAt(i)).clearAnnotations();
            }

            for (HomeAnnotation annotation : newAnnotations) {
                int mlsId = annotation.getMlsId();
                if (mlsById.get(mlsId) != null) {
                    mlsById.get(mlsId).addAnnotation(annotation);
                }
            }
        }

        if (settings.getBoolean("mraMlsSwitchingEnabled")) {
            // With switching on, the list returned by MlsSwitcher becomes the list that positions
            // index into, while displayedAnnotations keeps the original.
            newAnnotations = MlsSwitcher.getInstance().distributeAnnotations(newAnnotations);
        }

        // A null list keeps the previous annotations but drops the image indices.
        if (newAnnotations != null) {
            annotations = newAnnotations;
            imageIndices = new int[annotations.size()];
        } else {
            imageIndices = null;
        }

        // Hide buttons are enabled only when the brand allows hiding and the user is not in the
        // agent role.
        hideEnabled = settings.isHideListingEnabled() && !AgentBranding.isAgentRole();

        notifyDataSetChanged();
    }

    public void saveAnnotation(HomeAnnotation annotation) {
        savedManager.addFavorite(annotation.getMlsId(), annotation.getMls());
        // The row is found by MLS number, using a cluster member from the current MLS when one
        // applies.
        notifyItemChanged(getPosition(annotation));
    }

    public void hideAnnotation(HomeAnnotation annotation) {
        hiddenManager.hideListing(annotation.getMlsId(), annotation.getMls());
        notifyItemChanged(getPosition(annotation));
    }

    public void updateRowSize(int orientation, int columnCount) {
        // Normal rows when 2 columns in portrait, or more than 2 columns in landscape; every
        // other case is small. Example: 3 columns in portrait gives small rows.
        boolean normal = (columnCount == 2 && orientation == Configuration.ORIENTATION_PORTRAIT) ||
                (columnCount > 2 && orientation == Configuration.ORIENTATION_LANDSCAPE);
        rowSize = normal ? PropertyRowSize.NORMAL : PropertyRowSize.SMALL;
    }

    public void setSmallRows(boolean small) {
        rowSize = small ? PropertyRowSize.SMALL : PropertyRowSize.NORMAL;
    }

    public void selectPosition(int itemPosition) {
        // Takes and stores an adapter position; the old and new rows are both redrawn.
        int newSelected = itemPosition;

        int oldSelected = selectedPosition;
        selectedPosition = newSelected;
        // Redrawing the old row removes its highlight, and redrawing the new row adds it.
        notifyItemChanged(oldSelected);
        notifyItemChanged(newSelected);
    }

    protected void postSelectedEvent(HomeAnnotation annotation, int mlsPosition) {
        EventBus.post(new AnnotationEvent(AnnotationEvent.Type.Selected, annotation, mlsPosition));
    }

    public void refreshHeader() {
        notifyItemChanged(0);
    }

    @Override
    public void onItemClick(View view, int position) {
        boolean selectable = true;
        HomeAnnotation annotation = getItem(position);

        // With switching on, a listing from another MLS clears the selection and is not selected,
        // but the Selected event is still posted with its position.
        if (switchingMlsEnabled) {
            selectable = MlsSwitcher.getInstance().getCurrentMlsId()
                    == annotation.getMlsId();

            if (!selectable) {
                selectedPosition = -1;
            }
        }

        postSelectedEvent(annotation, position);

        if (selectable) {
            selectPosition(position);
        }
    }

    @Override
    public int getItemCount() {
        // With no list, only the header row is counted.
        if (this.annotations != null) {
            return this.annotations.size() + getHeaderCount();
        } else {
            return getHeaderCount();
        }
    }

    @Override
    public long getItemId(int position) {
        // The header and missing rows give -1; other rows use the annotation's hashCode.
        if (!isHeaderPosition(position)) {
            HomeAnnotation annotation = getItem(position);
            if (annotation != null) {
                return (long)annotation.hashCode();
            }
        }

        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 3; // sort header
        }

        // With switching on, a listing outside the current MLS always gets type 0, whatever the
        // row size.
        if (switchingMlsEnabled) {
            HomeAnnotation annotation = getItem(position);
            if (MlsSwitcher.getInstance().getCurrentMlsId()
                    != annotation.getMlsId()) {
                return 0; // listing from another MLS
            }
        }

        return rowSize == PropertyRowSize.SMALL ? 2 : 1;
    }

    @Override
    public void onFavoriteClick(View view, int position) {
        String analyticsAction, segmentEvent, label = null;
        HomeAnnotation annotation = getItem(position);
        if (null == annotation) return;

        // A logged-in user toggles the favorite in the shared manager, and the adapter redraws the
        // row and posts a marker update before tracking analytics. A logged-out user instead gets
        // an AccountEvent carrying the listing, and no analytics are sent.
        if (SessionHelper.isLoggedIn()) {
            if (savedManager.isFavorite(annotation.getMls())) {
                savedManager.removeFavorite(annotation.getMlsId(), annotation.getMls());
                analyticsAction = "unsave property";
                segmentEvent = "Connect Property Unsaved";
            } else {
                savedManager.addFavorite(annotation.getMlsId(), annotation.getMls());
                analyticsAction = "save property";
                label = "FavoritedListing";
                segmentEvent = "Connect Property Saved";
            }

            notifyItemChanged(position);
            EventBus.post(new AnnotationEvent(AnnotationEvent.Type.UpdateMarker, annotation));
        } else {
            AccountEvent event = new AccountEvent(1, 0);
            event.setAnnotation(annotation);
            EventBus.post(event);
            return;
        }

        // The analytics source is "from gallery" on tablets and "from list" otherwise; only a save
        // sends the FavoritedListing label.
        String from = BaseApplication.isTablet() ? "from gallery" : "from list";
        HsAnalytics.trackEventFull("account", analyticsAction, from, label, null, annotation);

        HsAnalytics.trackSegmentEvent(AnalyticsEvent.withListing(segmentEvent, annotation, null, null));
    }

    @Override
    public void onFavoriteChanged(FavoriteEvent event) {
    }

    @Override
    public void onHideFailed(Exception e, String mls) {
        // Redraws the row of a listing whose hide change failed, so its button shows the manager's
        // state again.
        int position = positionOf(mls);
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    @Override
    public void onHideChanged(HiddenEvent event) {
    }

    /**
     * Clears both lists in place, which also empties the list object the caller passed to
     * setAnnotations, and resets the selection and image indices.
     */
    public void clearAnnotations() {
        if (annotations != null) {
            annotations.clear();
        }
        if (displayedAnnotations != null) {
            displayedAnnotations.clear();
        }
        selectedPosition = -1;
        imageIndices = null;

        notifyDataSetChanged();
    }

    @Override
    public void onMlsInfoClick(View view, int position) {
        // The position is unused; the click only posts an MlsChangedEvent.
        EventBus.post(new MlsChangedEvent(true));
    }

    @Override
    public void onHideClick(View view, int position) {
        String analyticsAction, segmentEvent;
        HomeAnnotation annotation = getItem(position);
        if (null == annotation) return;

        // Follows the same flow as onFavoriteClick but for the hidden state, with no analytics
        // label.
        if (SessionHelper.isLoggedIn()) {
            if (hiddenManager.isHidden(annotation.getMls())) {
                hiddenManager.unhideListing(annotation.getMlsId(), annotation.getMls());
                analyticsAction = "unhide property";
                segmentEvent = "Connect Property Unhidden";
            } else {
                hiddenManager.hideListing(annotation.getMlsId(), annotation.getMls());
                analyticsAction = "hide property";
                segmentEvent = "Connect Property Hidden";
            }

            notifyItemChanged(position);
            EventBus.post(new AnnotationEvent(AnnotationEvent.Type.UpdateMarker, annotation));
        } else {
            AccountEvent event = new AccountEvent(4, 0);
            event.setAnnotation(annotation);
            EventBus.post(event);
            return;
        }

        String from = BaseApplication.isTablet() ? "from gallery" : "from list";
        HsAnalytics.trackEventFull("account", analyticsAction, from, null, null, annotation);

        HsAnalytics.trackSegmentEvent(AnalyticsEvent.withListing(segmentEvent, annotation, null, null));
    }

    public List<HomeAnnotation> getDisplayedAnnotations() {
        return displayedAnnotations;
    }

    public int getPosition(HomeAnnotation annotation) {
        if (annotation == null) {
            return -1;
        }

        String mls = annotation.getMls();
        // When the listing belongs to another MLS, its cluster members are searched for one from
        // the current MLS, and that member's MLS number is looked up instead. For example, a
        // listing from MLS 2 with a member from current MLS 1 is found at the member's row; with
        // no such member, the listing's own number is used.
        if (switchingMlsEnabled) {
            int currentMlsId = MlsSwitcher.getInstance().getCurrentMlsId();
            if (annotation.getMlsId() != currentMlsId) {
                for (HomeAnnotation member : annotation.getClusterMembers()) {
                    if (member.getMlsId() == currentMlsId) {
                        mls = member.getMls();
                        break;
                    }
                }
            }
        }

        return positionOf(mls);
    }
}
