/*
 * Shows an annotation's photos in a zoomable pager starting at a chosen index, and reports page
 * changes and taps outside the image to the host activity when it implements PhotoViewerListener.
 * newInstance puts the annotation and index in the arguments. onAttach captures the listener
 * before createContentView builds the pager with a PhotoPagerAdapter, whose pages are
 * TouchImageViews wired to request dismissal.
 */
package com.aldevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.adapters.WebImagePagerAdapter;

import com.aldevex.R;
import com.aldevex.activities.ListingDetailsPhotosActivity;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.widgets.TouchImageView;
import com.aldevex.widgets.WebImage;
import com.aldevex.widgets.ZoomViewPager;

import java.util.List;

/**
 * Show a HomeAnnotations photos in a ViewPager
 */
public class PhotoViewerFragment extends BaseDialogFragment
{
    public static final String TAG = PhotoViewerFragment.class.getSimpleName();

    public interface PhotoViewerListener
    {
        void onPhotoSelected(int index);
        void onDismiss();
    }

    ZoomViewPager viewPager;
    PhotoPagerAdapter adapter;
    PhotoViewerListener listener;

    /**
     * Replaces the default page view with a fit-centre TouchImageView that shows a loading
     * drawable, and makes a tap outside the image call the listener's onDismiss.
     */
    class PhotoPagerAdapter extends WebImagePagerAdapter
    {
        public PhotoPagerAdapter(List<String> photos)
        {
            super(photos, null);
        }

        @Override
        protected WebImage createImageView(Context context)
        {
            TouchImageView image = new TouchImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setLoadingDrawable(ContextCompat.getDrawable(context, R.drawable.loading_progress_bar));
            return image;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position)
        {
            View view = super.instantiateItem(container, position);
            // Pages that are not TouchImageViews get no outside-tap handling.
            if (view instanceof TouchImageView)
            {
                ((TouchImageView)view).setOnOutsideImageListener(new TouchImageView.OutsideImageListener()
                {
                    @Override
                    public void onOutsideImageClick()
                    {
                        if (listener != null)
                        {
                            listener.onDismiss();
                        }
                    }
                });
            }

            return view;
        }
    }

    public static PhotoViewerFragment newInstance(HomeAnnotation annotation, int selectedIndex)
    {
        final PhotoViewerFragment fragment = new PhotoViewerFragment();
        final Bundle args = new Bundle();
        args.putParcelable("com.aldevex.ANNOTATION", annotation);
        args.putInt("editPhotoSelectedIndexConstant", selectedIndex);
        fragment.setArguments(args);

        return fragment;
    }

    public int getCurrentPhotoIndex()
    {
        // Returns -1 until the pager exists, including when no annotation was supplied.
        return viewPager != null ? viewPager.getCurrentItem() : -1;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final Bundle args = getArguments();
        HomeAnnotation annotation = args.getParcelable("com.aldevex.ANNOTATION");
        View rootView = inflater.inflate(R.layout.fragment_listing_detail_photos, container, false);

        // With no annotation, the bare layout is returned and viewPager stays null.
        if (rootView != null && annotation != null)
        {
            final int selectedIndex = getArguments().getInt(
                    "editPhotoSelectedIndexConstant");

            adapter = new PhotoPagerAdapter(annotation.getImageUrls("l"));

            viewPager = rootView.findViewById(R.id.view_pager);
            viewPager.setAdapter(adapter);
            // Jumps without animation, and before the page listener is added, so the starting
            // index is not reported as a selection.
            viewPager.setCurrentItem(selectedIndex, false);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {

                }

                @Override
                public void onPageSelected(int position)
                {
                    // Each page change is forwarded so the host can track the current photo.
                    if (listener != null)
                    {
                        listener.onPhotoSelected(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {

                }
            });

            final View closeButton = rootView.findViewById(R.id.btn_close);
            if (closeButton != null)
            {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (getActivity() != null)
                        {
                            // Close is routed through the activity's back handling rather than
                            // dismissing the fragment directly.
                            getActivity().onBackPressed();
                        }

                    }
                });

                // The close button is hidden when hosted by ListingDetailsPhotosActivity.
                if (getActivity() instanceof ListingDetailsPhotosActivity)
                {
                    closeButton.setVisibility(View.GONE);
                }
            }

        }

        return rootView;
    }

    @Override
    public String getScreenName()
    {
        return TAG;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // A host that does not implement the interface leaves listener null, and page and
        // outside-tap events are dropped.
        if (activity instanceof PhotoViewerListener)
        {
            this.listener = (PhotoViewerListener) activity;
        }
    }

    @Override
    public int getToolbarTitle()
    {
        return 0;
    }
}
