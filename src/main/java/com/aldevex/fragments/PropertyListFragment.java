/*
 * Shows property annotations in a RecyclerView that switches between a single-column list and a
 * grid of smallColumnCount or maxColumnCount spans, and sorts them off the main thread.
 * onCreateView builds the layout manager and adapter that nearly every other method depends on, so
 * column, scroll and annotation methods must not run before it. A sort goes from sortBy,
 * sortAndDisplay or sortByDefault into startSort, through SortTask in the background, and ends in
 * replaceAnnotations, which keeps the selected item and, if asked, the scroll position. Map, spot
 * and info buttons post MapEvents on the EventBus instead of calling the map directly.
 */
package com.aldevex.fragments;

import android.animation.LayoutTransition;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.adapters.HsGridLayoutManager;
import com.aldevex.adapters.PropertyRecyclerAdapter;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.search.SortField;
import com.aldevex.util.AnnotationSorter;
import com.aldevex.util.MlsSwitcher;
import com.aldevex.util.SortUtil;

import java.util.List;

import animation.PropertyItemAnimator;
import app.brand.BrandConfig;
import events.EventBus;
import tasks.TaskUtils;

public class PropertyListFragment extends BaseListFragment {

    public static final String TAG = PropertyListFragment.class.getSimpleName();
    /**
     * Created in onCreateView; its span count is the single source of truth for the current column
     * count, read back by setColumnCount, the grid button and onSaveInstanceState.
     */
    protected HsGridLayoutManager layoutManager;
    protected PropertyRecyclerAdapter adapter;
    protected AnnotationSorter sorter;

    private RecyclerView recyclerView;
    /**
     * Static, so shared by every instance; this is the span count the grid button falls back to
     * from the maximum.
     */
    protected static int smallColumnCount = 2;
    /**
     * Static and overwritten in each onCreateView from the orientation (4 landscape, 3 otherwise),
     * so it always reflects the most recently created view.
     */
    protected static int maxColumnCount = 4;
    private Button sortButton;
    private ImageView gridSizeButton;
    /**
     * Latest sort in flight; startSort hands it to TaskUtils.cancel before replacing it.
     */
    protected SortTask sortTask;

    public interface OnSortFinishedListener {
        void onFinished();
    }

    private static void postSpotEvent(View sender) {
        EventBus.post(new MraMapFragment.MapEvent(sender, MraMapFragment.EventType.Spot));
    }

    private static void postMapEvent(View sender) {
        EventBus.post(new MraMapFragment.MapEvent(sender, MraMapFragment.EventType.Map));
    }

    /**
     * Only the list case stores a columnCount argument (1); a grid instance has none, so
     * onCreateView falls back to maxColumnCount.
     */
    public static PropertyListFragment newInstance(boolean grid) {
        PropertyListFragment fragment = new PropertyListFragment();
        Bundle args = new Bundle();
        if (!grid) {
            args.putInt("columnCount", 1);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public boolean isGridCapable() {
        return true;
    }

    /**
     * No-op when the span count already matches; otherwise stops any fling before relayout, and
     * shows the grid button only when more than one column is requested.
     */
    public void setColumnCount(int columns) {
        if (columns != layoutManager.getSpanCount()) {
            if (recyclerView != null) {
                recyclerView.stopScroll();
            }
            setGridButtonVisible(columns > 1);
            applyColumnCount(columns);
        }
    }

    public void setGridEnabled(boolean enable) {
        setColumnCount(enable ? maxColumnCount : 1);
    }

    /**
     * The list's map button is shown only while the map itself is hidden.
     */
    public void setMapVisible(boolean visible) {
        View view = getView();
        View mapButton = view != null ? view.findViewById(R.id.btn_map) : null;
        if (mapButton != null) {
            mapButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    public void clearSelection() {
        if (adapter != null) {
            adapter.selectPosition(-1);
        }
    }

    /**
     * Used as the maximum grid width: 4 columns in landscape, 3 in any other orientation.
     */
    protected int getColumnCountForOrientation() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 3;
    }

    public void bindMapButtons( View rootView ) {

        View spotButton = rootView.findViewById(R.id.btn_map_spot);
        if (spotButton != null) {
            spotButton.setOnClickListener(PropertyListFragment::postSpotEvent);
        }

        View mapButton = rootView.findViewById(R.id.btn_map);
        if (mapButton != null) {
            mapButton.setOnClickListener(PropertyListFragment::postMapEvent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mra_list, container, false);
        if (view != null) {

            // Recomputed here rather than in onCreate so a rotation (the instance is retained)
            // picks up the new orientation's maximum.
            maxColumnCount = getColumnCountForOrientation();
            int columnCount = maxColumnCount;
            if(getArguments() != null) {
                columnCount = getArguments().getInt("columnCount", maxColumnCount);
            }

            layoutManager = new HsGridLayoutManager(getActivity(), columnCount);
            adapter = new PropertyRecyclerAdapter(getActivity());
            adapter.setHasStableIds(true);
            // Small rows go with any grid layout; a one-column list keeps full-size rows.
            adapter.setSmallRows(columnCount > 1);

            recyclerView = view.findViewById(R.id.property_recycler_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new PropertyItemAnimator());

            // Change animations start off; applyColumnCount turns them back on once the grid is at
            // 2 or the maximum columns.
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            if(animator instanceof PropertyItemAnimator) {
                ((PropertyItemAnimator)animator).setSupportsChangeAnimations(false);
            }

            gridSizeButton = view.findViewById(R.id.btn_grid_size);
            if(gridSizeButton != null) {
                gridSizeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles between the maximum and the small grid: with max 4, span 4
                        // becomes 2, while span 2 (or 3) becomes 4.
                        int columnCount = layoutManager.getSpanCount();
                        boolean enableGrid = columnCount == maxColumnCount;
                        applyColumnCount(enableGrid ? smallColumnCount : maxColumnCount);
                    }
                });
            }

            sortButton = view.findViewById(R.id.btn_property_sort);
            if(sortButton != null) {
                sortButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            SortUtil.showSortMenu(getActivity(), v);
                        }
                    }
                });
            }

            // Phones always restore to one column; tablets restore the saved count, except that a
            // saved maximum maps to the current maximum, so a 4-column landscape grid rotated to
            // portrait becomes 3 rather than being clamped from 4.
            if (savedInstanceState != null) {
                int columns = 1;
                if (BaseApplication.isTablet()) {
                    columns = savedInstanceState.getInt("columnCount");
                    if (savedInstanceState.getBoolean("isUsingMaximumColumnCount")) {
                        columns = maxColumnCount;
                    }
                }
                applyColumnCount(columns);

                setGridButtonVisible(columns != 1);
            }

            ViewGroup headerGroup = view.findViewById(R.id.property_list_sort_header);
            if (headerGroup != null) {
                LayoutTransition transition = headerGroup.getLayoutTransition();
                // Shortens only the animation of views changing because another header view
                // disappears, to 50 ms.
                transition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 50);
            }

            bindMapButtons(view);
            View infoButton = view.findViewById(R.id.btn_info);
            if (infoButton != null) {
                infoButton.setOnLongClickListener(sender -> {
                    EventBus.post(new MraMapFragment.MapEvent(sender, MraMapFragment.EventType.Info, true));
                    return true;
                });

                infoButton.setOnClickListener(sender -> {
                    EventBus.post(new MraMapFragment.MapEvent(sender, MraMapFragment.EventType.Info));
                    HsAnalytics.trackSimpleEvent("list", "open map legend");
                });
            }
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sorter = AnnotationSorter.getInstance();
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("columnCount", layoutManager.getSpanCount());
        outState.putBoolean("isUsingMaximumColumnCount", maxColumnCount == layoutManager.getSpanCount());
    }

    public boolean isItemSelected(int position) {
        return adapter != null && adapter.isSelectedPosition(position);
    }

    /**
     * Does nothing when the annotation is not in the adapter (position -1); selection is optional
     * so callers can scroll without changing the highlight.
     */
    public void scrollToAnnotation(HomeAnnotation annotation, boolean smoothScroll, boolean select) {
        int position = adapter.getPosition(annotation);
        if (position != -1 && position < adapter.getItemCount()) {
            if (smoothScroll) {
                recyclerView.smoothScrollToPosition(position);
            } else {
                recyclerView.scrollToPosition(position);
            }
            if (select && adapter != null) {
                adapter.selectPosition(position);
            }
        }
    }

    /**
     * The first fully visible position and the selected item are read before the data changes,
     * because replacing the list shifts positions; the selection is then found again by item, and
     * dropped if the item is no longer present.
     */
    public void replaceAnnotations(List<HomeAnnotation> annotations, boolean keepScroll) {

        if (adapter != null && layoutManager != null) {
            int prevPos = layoutManager.findFirstCompletelyVisibleItemPosition();
            HomeAnnotation selectedItem = adapter.getSelectedItem();

            // A null list empties the adapter rather than being passed on.
            if (annotations == null) {
                adapter.clearAnnotations();
            } else {
                adapter.setAnnotations(annotations);
            }

            if (selectedItem != null) {
                int selectedIndex = adapter.getPosition(selectedItem);
                if (selectedIndex >= 0) {
                    adapter.selectPosition(selectedIndex);
                }
            }

            if (keepScroll) {
                layoutManager.scrollToPosition(prevPos);
            }
        }
    }

    public void sortAndDisplay(List<HomeAnnotation> annotations, SortField field, boolean keepScroll, OnSortFinishedListener callback) {
        startSort(annotations, field, keepScroll, callback);
    }

    /**
     * Sorts by the stored default field; if none is stored, startSort ignores the request and the
     * callback is never called.
     */
    public void sortByDefault(List<HomeAnnotation> annotations, boolean keepScroll, OnSortFinishedListener callback) {
        SortField field = SortUtil.getDefaultSortField();
        startSort(annotations, field, keepScroll, callback);
    }

    /**
     * Requests above the maximum are clamped: asking for 4 in portrait (max 3) gives 3, which also
     * matches the maximum and re-enables change animations.
     */
    protected void applyColumnCount(int columnCount) {
        if (columnCount > maxColumnCount) {
            columnCount = maxColumnCount;
        }
        if (columnCount == 2 || columnCount == maxColumnCount) {
            setItemAnimationEnabled(true);
        }
        layoutManager.setSpanCount(columnCount);
        // Row size depends on both orientation and column count, and the full data-set
        // notification forces every row to rebind at the new size.
        adapter.updateRowSize(getResources().getConfiguration().orientation, columnCount);
        adapter.notifyDataSetChanged();
        updateGridButtonIcon(columnCount);

        // The selected item is scrolled back into view 250 ms later, after the adapter has been
        // told to rebuild its rows, with smooth scrolling and without reselecting.
        final HomeAnnotation selected = adapter.getSelectedItem();
        if (selected != null) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToAnnotation(selected, true, false);
                }
            }, 250);
        }
    }

    public void addAnnotation(HomeAnnotation annotation) {
        adapter.saveAnnotation(annotation);
    }

    protected void setItemAnimationEnabled(boolean enable) {
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator != null && itemAnimator instanceof PropertyItemAnimator) {
            PropertyItemAnimator propertyAnimator = (PropertyItemAnimator) itemAnimator;
            propertyAnimator.setSupportsChangeAnimations(enable);
        }
    }

    public void removeAnnotation(HomeAnnotation annotation) {
        adapter.hideAnnotation(annotation);
    }

    /**
     * When the brand enables MLS switching, the displayed annotations are first redistributed by
     * MlsSwitcher; otherwise all adapter annotations are sorted. Scroll is not kept and no
     * callback is given.
     */
    public void sortBy(SortField field) {
        sortAndDisplay(BrandConfig.getInstance().getBoolean("mraMlsSwitchingEnabled") ? MlsSwitcher.getInstance().distributeAnnotations(adapter.getDisplayedAnnotations()) : adapter.getAnnotations(), field, false, null);
    }

    @Override
    public int getMapContainerId() {
        return R.id.map_fragment_container;
    }

    @Override
    public int getListContainerId() {
        return R.id.property_list_fragment_container;
    }

    protected void setGridButtonVisible(boolean visible) {
        if(gridSizeButton != null) {
            gridSizeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Counts up to smallColumnCount show one icon, larger counts the other, so the icon follows
     * the toggle target set in the grid button's click handler.
     */
    protected void updateGridButtonIcon(int columnCount) {
        if(gridSizeButton != null) {
            if (columnCount <= smallColumnCount) {
                gridSizeButton.setImageResource(R.drawable.btn_grid_9);
            } else {
                gridSizeButton.setImageResource(R.drawable.btn_grid_4);
            }
        }
    }

    /**
     * Without a sort button the adapter header is refreshed instead of setting a label.
     */
    protected void updateSortLabel(SortField field) {
        if (sortButton != null) {
            String sortLabel = SortUtil.getSortLabel(getActivity(), field, true);
            sortButton.setText(sortLabel);
        }
        else {
            adapter.refreshHeader();
        }
    }

    /**
     * A null field skips the whole sort. The field is stored as the default right away, before the
     * sort finishes; onPostExecute reads it back to label the button.
     */
    protected void startSort(List<HomeAnnotation> annotations, SortField field, boolean keepScroll, OnSortFinishedListener callback) {
        if (field != null) {
            TaskUtils.cancel(sortTask, true);
            sortTask = new SortTask(annotations, keepScroll, callback);
            sortTask.execute(field);
            SortUtil.setDefaultSortField(field);
        }
    }

    public void refresh() {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getToolbarTitle() {
        return R.string.list;
    }

    /**
     * Inner class, so it reads the fragment's sorter and calls back into the fragment on
     * completion.
     */
    class SortTask extends AsyncTask<SortField, Void, List<HomeAnnotation>> {

        private boolean keepScroll;
        private List<HomeAnnotation> annotations;
        private OnSortFinishedListener callback;

        public SortTask(List<HomeAnnotation> annotations, boolean keepScroll, OnSortFinishedListener callback) {
            this.annotations = annotations;
            this.keepScroll = keepScroll;
            this.callback = callback;
        }

        @Override
        protected List<HomeAnnotation> doInBackground(SortField... params) {
            // startSort always executes with exactly one field, so only params[0] is used.
            return sorter.sort(annotations, params[0]);
        }

        @Override
        protected void onPostExecute(List<HomeAnnotation> annotations) {
            // If the fragment has been detached by the time sorting ends, the result is dropped
            // and the callback is not called.
            if (getActivity() != null && isAdded()) {
                replaceAnnotations(annotations, keepScroll);
                updateSortLabel(SortUtil.getDefaultSortField());
                if (callback != null) {
                    callback.onFinished();
                }
            }
        }
    }
}
