/*
 * Pages through its own copy of a URL list in a ViewPager, creating a WebImage for each page on
 * demand and keeping the live pages in a SparseArray keyed by position. instantiateItem adds and
 * records a page, destroyItem removes both the view and its record, and highlightPage,
 * replaceImages and notifyDataSetChanged reload only the recorded pages. The class also implements
 * ViewPager.OnPageChangeListener and forwards scroll, settle and selection events, along with
 * image taps, to a PagerListener.
 */
package app.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldevex.R;
import com.aldevex.widgets.WebImage;

import java.util.ArrayList;
import java.util.List;

public class WebImagePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    List<String> imageUrls;
    SparseArray<View> imageViews;
    PagerListener listener;

    public WebImagePagerAdapter(List<String> imageUrls, PagerListener listener) {
        this.listener = listener;
        // Copied so that replaceImages can clear and refill this list without changing the
        // caller's list.
        this.imageUrls = new ArrayList<>(imageUrls);
        this.imageViews = new SparseArray<>();
    }

    protected WebImage createImageView(Context c) {
        final WebImage image = new WebImage(c);
        image.setId(R.id.web_image_pager);
        image.setImageAspectRatio(1.3333333333); // 1.333 = width / height
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLoadingDrawable(ContextCompat.getDrawable(c, R.drawable.loading_progress_bar));
        return image;
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        WebImage image = createImageView(container.getContext());
        image.loadImage(imageUrls.get(position));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onImageClicked(view, position);
                }
            }
        });

        container.addView(image, params);
        // Only pages the ViewPager currently holds are recorded, so the reload loops touch just
        // those.
        imageViews.put(position, image);
        return image;
    }

    public void highlightPage(int activePosition) {
        for (int i = 0; i < imageViews.size(); i++) {
            int key = imageViews.keyAt(i);

            WebImage img = (WebImage) imageViews.get(key);
            if (key == activePosition) {
                // The active page reloads only if its URL changed, with true passed to
                // loadImageIfChanged; every other live page is reloaded unconditionally.
                img.loadImageIfChanged(imageUrls.get(key), true);

            } else {
                img.loadImage(imageUrls.get(key));
            }
        }

        // super is called directly, bypassing this class's override, which would reload every live
        // page a second time.
        super.notifyDataSetChanged();
    }

    public void replaceImages(int position, List<String> newImages) {
        // Do not allow NULL lists.
        if (newImages != null && newImages.size() > 0) {
            imageUrls.clear();
            imageUrls.addAll(newImages);
            highlightPage(position);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Removing the record by position keeps imageViews limited to pages still attached to the
        // container.
        imageViews.remove(position);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so the key object and the view are one and
        // the same.
        return (view == object);
    }

    @Override
    public void notifyDataSetChanged() {
        // Reinitialize image views.
        for (int i = 0; i < imageViews.size(); i++) {
            int key = imageViews.keyAt(i);
            WebImage img = (WebImage) imageViews.get(key);

            img.loadImage(imageUrls.get(key));
        }

        super.notifyDataSetChanged();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            // A nonzero offset means a swipe is in progress; an offset of exactly zero is reported
            // as settled on that page.
            if (positionOffset != 0) {
                listener.onPageScrolling(position);
            } else {
                listener.onPageSettled(position);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (listener != null) {
            // The total is the current URL count, which follows replaceImages.
            listener.onPageChanged(position, imageUrls.size());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public interface PagerListener {
        void onImageClicked(View v, int position);
        void onPageChanged(int position, int total);
        void onPageScrolling(int position);
        void onPageSettled(int position);
    }
}
