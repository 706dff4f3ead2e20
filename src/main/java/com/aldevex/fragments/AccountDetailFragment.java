/*
 * Shows, in a dialog, the members of one clustered HomeAnnotation that is passed through the
 * arguments bundle. newInstance stores the annotation under "annotation", and createContentView
 * reads it back through getAnnotationList to fill a new adapter on the recycler view. The refresh,
 * update and remove methods then pass changes to that adapter. They depend on the adapter field,
 * so they must only be called after the content view has been created with an attached activity.
 */
package com.aldevex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.adapters.PropertyRecyclerAdapter;
import com.aldevex.adapters.WrapLinearLayoutManager;
import com.aldevex.search.HomeAnnotation;

import java.util.ArrayList;
import java.util.List;

public class AccountDetailFragment extends BaseDialogFragment {

    public static final String TAG = AccountDetailFragment.class.getSimpleName();

    private PropertyRecyclerAdapter adapter;

    /**
     * Always returns a new list. It is empty when there are no arguments or no stored annotation,
     * so the adapter is never handed null.
     */
    private List<HomeAnnotation> getAnnotationList() {
        List<HomeAnnotation> annotations = new ArrayList<>();
        if (getArguments() != null) {
            HomeAnnotation parent = (HomeAnnotation) getArguments().getParcelable("annotation");
            if (parent != null) {
                annotations.addAll(parent.getClusterMembers());
            }
        }
        return annotations;
    }

    public static AccountDetailFragment newInstance(HomeAnnotation annotation) {
        AccountDetailFragment dialog = new AccountDetailFragment();

        // A freshly constructed fragment has no arguments yet, so a new Bundle is made here.
        Bundle args = dialog.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putParcelable("annotation", annotation);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Rebuilds the whole list from the annotation stored in the arguments, so any earlier per-item
     * changes made through the adapter are replaced.
     */
    public void refreshAnnotations() {
        adapter.setAnnotations(getAnnotationList());
    }

    /**
     * Works through the adapter created in createContentView, like removeAnnotation below.
     */
    public void updateAnnotation(HomeAnnotation annotation) {
        adapter.saveAnnotation(annotation);
    }

    public void removeAnnotation(HomeAnnotation annotation) {
        adapter.hideAnnotation(annotation);
    }

    @Override
    public boolean isBackPressDismissible() {
        return false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grouped_annotations, container, false);
        if (rootView != null && getActivity() != null) {
            // The adapter is only created when both a view and an activity exist. Otherwise the
            // adapter field stays unset.
            adapter = new PropertyRecyclerAdapter(getActivity(), false, true);
            adapter.setAnnotations(getAnnotationList());
            RecyclerView recyclerView = rootView.findViewById(R.id.grouped_recycler_view);
            recyclerView.setAdapter(adapter);
            WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
        }

        return rootView;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.grouped_annotation_list_title;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // On phones the width is 92.5% of the screen width, so 1080 px gives 999 px. On
            // tablets it is replaced by 324 dp in pixels, so a density of 2.0 gives 648 px.
            int width = (int) ((float) getResources().getDisplayMetrics().widthPixels * .925);
            width = (int) (BaseApplication.isTablet() ? getResources().getDisplayMetrics().density * 324 : width);

            // tablets get a fixed width; the height wraps its content
            getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
