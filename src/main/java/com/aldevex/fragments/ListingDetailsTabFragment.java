/*
 * Shows one listing-details tab as a scrolling column of widget views, each followed by a divider,
 * and keeps the scroll offset across view rebuilds and recreation. newInstance passes the tab as a
 * parcelable argument. onCreate reads it back from saved state or the arguments, and
 * createContentView iterates it. refreshWidget lets the host redraw the commute-time widget in
 * place without rebuilding the tab.
 */
package com.aldevex.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.listingdetails.models.ListingDetailsTab;
import com.aldevex.listingdetails.widgets.CommuteTimeWidget;
import com.aldevex.listingdetails.widgets.ListingDetailsWidget;

public class ListingDetailsTabFragment extends BaseDialogFragment {

    public static final String TAG = ListingDetailsTabFragment.class.getSimpleName();

    /**
     * Source of the widgets; when it is null the container stays empty and findWidget returns
     * null.
     */
    ListingDetailsTab tab;
    /**
     * Vertical scroll offset, kept current by the scroll listener and saved with the instance
     * state.
     */
    int scrollPosition;
    /**
     * One-shot flag: the next view build scrolls to the top instead of to scrollPosition, then
     * clears the flag.
     */
    boolean resetScroll;

    /**
     * Returns the first non-null widget of the given type, or null when there is no tab or no
     * match.
     */
    private ListingDetailsWidget findWidget(WidgetType type) {
        if (tab != null) {
            for (ListingDetailsWidget widget : tab.getWidgets()) {
                if (widget != null && widget.getWidgetType() == type) {
                    return widget;
                }
            }
        }

        return null;
    }

    private View createDivider() {
        View divider = new View(getActivity());
        // Opaque light-grey fill. The height comes from the normal_padding dimension in pixels,
        // truncated to int.
        divider.setBackgroundColor(Color.parseColor("#FFF7F7F7"));
        int height = (int)BaseApplication.getAppResources().getDimension(R.dimen.normal_padding);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, height);
        divider.setLayoutParams(layoutParams);
        return divider;
    }

    public static ListingDetailsTabFragment newInstance(ListingDetailsTab tab) {
        ListingDetailsTabFragment fragment = new ListingDetailsTabFragment();
        Bundle args = new Bundle();
        args.putParcelable("tab_widget", tab);
        fragment.setArguments(args);
        return fragment;
    }

    public void setResetScroll(boolean resetScroll) {
        this.resetScroll = resetScroll;
    }

    /**
     * Does nothing before the view exists or when the matching widget is not a CommuteTimeWidget.
     * Otherwise it redraws the view with id widget_commute_time in place.
     */
    public void refreshWidget(WidgetType type) {
        if (getView() != null) {
            ListingDetailsWidget widget = findWidget(type);
            if (widget != null && widget instanceof CommuteTimeWidget) {
                View widgetView = getView().findViewById(R.id.widget_commute_time);
                if (widgetView != null) {
                    ((CommuteTimeWidget) widget).updateView(widgetView);
                }
            }
        }
    }

    @NonNull
    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public int getToolbarTitle() {
        return 0;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_listing_detail_tab, container, false);

        if (rootView!=null) {

            ViewGroup layout = rootView.findViewById(R.id.widget_container);
            if (layout != null) {
                if (tab != null) {
                    for (ListingDetailsWidget widget : tab.getWidgets()) {
                        final View widgetView = widget.createView(inflater);
                        if (widgetView != null) {
                            layout.addView(widgetView);
                            // Every widget view, including the last, gets a divider after it; a
                            // widget whose createView returns null adds neither.
                            layout.addView(createDivider());
                        }
                    }
                }
            }

            if (rootView instanceof NestedScrollView) {
                // Posted to the view's message queue, so the scroll runs after the view is
                // attached rather than during inflation.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        rootView.scrollTo(0, resetScroll ? 0 : scrollPosition);
                        resetScroll = false;
                    }
                });

                ((NestedScrollView)rootView).setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        scrollPosition = scrollY;
                    }
                });
            }
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments. Both store the tab under "tab_widget",
        // and onSaveInstanceState writes it back so it survives recreation.
        Bundle bundle = savedInstanceState!=null ? savedInstanceState : getArguments();
        if (bundle!=null) {
            tab = bundle.getParcelable("tab_widget");
        }
        if (savedInstanceState!=null) {
            scrollPosition = savedInstanceState.getInt("scroll_position");
        } else {
            // A fresh fragment starts at the top.
            scrollPosition = 0;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("tab_widget", tab);
        outState.putInt("scroll_position", scrollPosition);
    }
}
