/*
 * Shows a listing's photos as a grid and opens a tapped photo in a PhotoViewerFragment that zooms
 * out of the thumbnail's position. Opening sets the fragment container's tag to the photo index,
 * shows a dimming mask, animates the container from the thumbnail bounds to full size and pushes
 * the viewer onto the back stack. Back or dismiss reverses the animation, or fades out if the
 * viewer has moved to another photo, then pops the back stack 300 ms later and resets the tag to
 * -1. The tag is saved as "selectedItem" and reopened after restore, and a counter text shows
 * either the total image count or "current/total" while viewing.
 */
package com.aldevex.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.R;
import com.aldevex.fragments.PhotoViewerFragment;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.widgets.WebImage;
import com.aldevex.widgets.WebImagePager;

import app.adapters.GridSpacingDecoration;
import app.adapters.WebImageAdapter;
import logging.Logger;

import java.util.Locale;

public class ListingDetailsPhotosActivity extends BaseActivity implements WebImageAdapter.WebImageClickListener, WebImagePager.ImageChangeListener, PhotoViewerFragment.PhotoViewerListener {
    /**
     * Captured once in onCreate and used by isPortrait().
     */
    private int orientation;
    private HomeAnnotation annotation;
    /**
     * Display width in pixels, captured once in onCreate and used for grid columns and the zoom
     * target size.
     */
    private int screenWidth;
    private View mask;
    private RecyclerView photoList;
    private View fragmentContainer;
    /**
     * True while the close animation runs so pager change events do not rewrite the counter text
     * mid-close.
     */
    private boolean transitioning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setForceLandscape(true);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listing_details_photos);
        setTitle(null);

        // Without an annotation nothing can be shown, so the error is logged, a toast is shown and
        // setup stops.
        annotation = getIntent().getParcelableExtra("com.aldevex.ANNOTATION");
        if(annotation == null) {
            Logger.e(new RuntimeException("An annotation must be passed to " + getClass().getSimpleName()));
            Toast.makeText(this, R.string.an_error_has_occurred, Toast.LENGTH_LONG).show();
            return;
        }

        Configuration config = getResources().getConfiguration();
        orientation = config.orientation;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        // The grid view starts by showing only the total count; setImagePosition switches it to
        // "n/total" while a photo is open.
        setImageCount(annotation.getImageCount());
        setupPhotoList();

        final Toolbar toolbar = findViewById(R.id.toolbar);
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            if(getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            final View content = findViewById(android.R.id.content);
            // Moves the toolbar below the status bar and pads the photo list by the same inset;
            // clipToPadding false lets the grid scroll under that padding.
            ViewCompat.setOnApplyWindowInsetsListener(content, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    int top = insets.getSystemWindowInsetTop();
                    FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
                    flp.topMargin = top;
                    toolbar.setLayoutParams(flp);
                    photoList.setPadding(0, top, 0, 0);
                    photoList.setClipToPadding(false);

                    // Removed after one call so the inset is applied once.
                    ViewCompat.setOnApplyWindowInsetsListener(content, null);
                    return insets;
                }
            });
        }

        // A tap on the dimming mask behaves like Back and closes the open photo.
        mask = findViewById(R.id.mask);
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        fragmentContainer = findViewById(R.id.fragment_container);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The reopen is posted to the main thread handler so showPhoto runs after this call
        // returns, on a later message.
        if(savedInstanceState.containsKey("selectedItem")) {
            final int selected = savedInstanceState.getInt("selectedItem");
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    showPhoto(selected);
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-negative tag means a photo is open; -1 is written after the viewer is popped.
        Object tag = fragmentContainer.getTag();
        if(tag instanceof Integer && (Integer) tag >= 0) {
            outState.putInt("selectedItem", (Integer) tag);
        }
    }

    @Override
    public void onBackPressed() {
        // A visible mask means the viewer is open, so Back closes it instead of leaving the
        // activity.
        if(mask.getVisibility() == View.VISIBLE) {
            hidePhoto();
            // The pop waits 300 ms, the same duration as the close AnimatorSet, so the viewer
            // stays visible while it shrinks back to its thumbnail.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        getSupportFragmentManager().popBackStack();
                        fragmentContainer.setTag(-1);
                    } catch(IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }, 300);

            setImageCount(annotation.getImageCount());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDismiss() {
        onBackPressed();
    }

    @Override
    public void onImageChanged(WebImagePager pager, int position) {
        // Ignored during the close animation; otherwise the counter follows the viewer's current
        // page.
        if(!transitioning) {
            setImagePosition(position, annotation.getImageCount());
        }
    }

    @Override
    public void onPhotoSelected(int position) {
        setImagePosition(position, annotation.getImageCount());
    }

    @Override
    public void onImageClicked(WebImage image, int position) {
        // The animation starts before the fragment is committed, sizing the container that the
        // viewer will fill.
        showPhoto(position);

        PhotoViewerFragment photoFragment = PhotoViewerFragment.newInstance(annotation, position);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, photoFragment, PhotoViewerFragment.TAG)
                .addToBackStack(null)
                .commit();

        setImagePosition(position, annotation.getImageCount());
    }

    private boolean isPortrait() {
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Builds and starts the open/close animation of the fragment container between the thumbnail's
     * bounds and the full photo area; returns null when the thumbnail has no laid-out view holder,
     * and callers then set the final state directly.
     */
    private AnimatorSet animateThumbnail(int position, boolean opening, boolean visiblePhoto) {
        RecyclerView.ViewHolder holder = photoList.findViewHolderForAdapterPosition(position);
        if(holder == null) {
            return null;
        }
        View v = holder.itemView;

        int startWidth = v.getWidth();
        int endWidth;
        if(isPortrait()) {
            endWidth = screenWidth;
        } else {
            // In landscape the target keeps a 4:3 shape at full list height; for example a 600 px
            // tall list gives 799 px width and, on a 1920 px screen, endLeft (1920 - 799) / 2 =
            // 560.
            endWidth = (int) (photoList.getHeight() * 1.3333); /* 4/3 ratio */
        }
        int startHeight = v.getHeight();
        int endHeight = photoList.getHeight();
        int startTop = v.getTop();
        // The target height equals the list height, so endTop always works out to 0.
        int endTop = (photoList.getHeight() - endHeight) / 2;
        int startLeft = v.getLeft();
        int endLeft = isPortrait() ? 0 : (screenWidth - endWidth) / 2;

        // For opening each animator runs from the thumbnail value to the target, and for closing
        // the same pairs run in reverse.
        final ObjectAnimator x = ObjectAnimator.ofFloat(fragmentContainer, "translationX", opening ? startLeft : endLeft, opening ? endLeft : startLeft);
        final ObjectAnimator y = ObjectAnimator.ofFloat(fragmentContainer, "translationY", opening ? startTop : endTop, opening ? endTop : startTop);
        final ObjectAnimator a = ObjectAnimator.ofFloat(fragmentContainer, "alpha", opening ? 0.0f : 1.0f, opening ? 1.0f : 0.0f);
        final ObjectAnimator m = ObjectAnimator.ofFloat(mask, "alpha", opening ? 0.0f : 0.85f, opening ? 0.85f : 0.0f);
        final ValueAnimator w = ValueAnimator.ofInt(opening ? startWidth : endWidth, opening ? endWidth : startWidth);
        w.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams lp = fragmentContainer.getLayoutParams();
                lp.width = (Integer) valueAnimator.getAnimatedValue();
                fragmentContainer.setLayoutParams(lp);
            }
        });
        final ValueAnimator h = ValueAnimator.ofInt(opening ? startHeight : endHeight, opening ? endHeight : startHeight);
        h.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams lp = fragmentContainer.getLayoutParams();
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                fragmentContainer.setLayoutParams(lp);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        // When the viewer still shows the tapped photo the container shrinks back into its
        // thumbnail; otherwise only the mask and container fade out, since the thumbnail no longer
        // matches.
        if(visiblePhoto) {
            set.playTogether(x, y, m, w, h);
        } else {
            set.playTogether(m, a);
        }
        set.start();

        return set;
    }

    private void showPhoto(int position) {
        fragmentContainer.setTag(position);
        fragmentContainer.setAlpha(1.0f);

        mask.setVisibility(View.VISIBLE);

        // Falls back to the final opened state (mask at 0.85 alpha, opaque container) when the
        // thumbnail cannot be animated.
        if(animateThumbnail(position, true, true) == null) {
            mask.setAlpha(0.85f);
            fragmentContainer.setAlpha(1.0f);
        }
    }

    private void hidePhoto() {
        // Cleared in onAnimationEnd, or left set when no animation could be built.
        transitioning = true;

        Object tagObject = fragmentContainer.getTag();
        // A missing or non-Integer tag becomes -1, which finds no view holder and so takes the
        // no-animation path.
        int tag = tagObject instanceof Integer ? (Integer) tagObject : -1;
        final PhotoViewerFragment photoFragment = getPhotoFragment();
        int viewing = photoFragment != null ? photoFragment.getCurrentPhotoIndex() : -1;
        AnimatorSet set = animateThumbnail(tag, false, tag == viewing);
        if(set == null) {
            mask.setVisibility(View.GONE);
            return;
        }

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mask.setVisibility(View.GONE);
                transitioning = false;
            }
        });
    }

    private PhotoViewerFragment getPhotoFragment() {
        return (PhotoViewerFragment) getSupportFragmentManager().findFragmentByTag(PhotoViewerFragment.TAG);
    }

    private void setImageCount(int count) {
        ((TextView) findViewById(R.id.image_count_text)).setText(String.valueOf(count));
    }

    /**
     * Converts the 0-based position to 1-based, so position 2 of 12 shows "3/12"; Locale.US keeps
     * the digits ASCII.
     */
    private void setImagePosition(int position, int count) {
        ((TextView) findViewById(R.id.image_count_text)).setText(String.format(Locale.US, "%d/%d", position +1, count));
    }

    private void setupPhotoList() {
        int spanCount, spaceSize;
        // Portrait uses 2 columns with 3 px spacing; landscape fits as many columns of the minimum
        // width as the screen allows, for example 1920 / 300 = 6, with no spacing.
        if(isPortrait()) {
            spanCount = 2;
            spaceSize = 3;
        } else {
            int minSize = getResources().getDimensionPixelSize(R.dimen.photo_gallery_minimum_width);
            spaceSize = 0;
            spanCount = screenWidth / minSize;
        }

        final GridLayoutManager glm = new GridLayoutManager(this, spanCount);
        if(isPortrait()) {
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Positions 0, 3, 6, … span both columns, so the portrait grid repeats one
                    // wide photo followed by a row of two.
                    if(position % 3 == 0) {
                        return 2;
                    }
                    return 1;
                }
            });
        }

        photoList = findViewById(R.id.photo_list_view);
        photoList.setHasFixedSize(true);
        photoList.setLayoutManager(glm);
        int margin = (int) getResources().getDimension(R.dimen.photo_list_item_margin);
        photoList.addItemDecoration(new GridSpacingDecoration(spaceSize, spanCount, margin));

        // Loads the "l" image URL set and registers this activity as the click listener that opens
        // the viewer.
        WebImageAdapter adapter = new WebImageAdapter(annotation.getImageUrls("l"), this);
        photoList.setAdapter(adapter);
    }
}
