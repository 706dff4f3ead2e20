/*
 * Shows property details in a ViewPager that scrolls without end, using only three page views that
 * are inflated once and reused. The three views are added straight into the pager, and page 1 is
 * always the centre page. When a swipe settles, onPageScrollStateChanged moves currentOffset back
 * or forward depending on which edge page the user reached. It then rebinds all three views around
 * the new offset and jumps back to the centre page without animation. Offsets index a flattened
 * list in which a clustered location contributes each of its cluster members and any other
 * location contributes its own annotation.
 */
package com.aldevex.homespotter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.brand.BrandConfig;

import events.EventBus;

import com.aldevex.R;
import com.aldevex.events.AnnotationEvent;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.widgets.WebImage;

import mapballoon.AnnotationViewHelperFactory;
import mapballoon.PropertyBalloonRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is also the page-change listener, so the same object supplies the pages and reacts
 * to swipes.
 */
public class PropertyDetailPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private ArrayList<AnnotationLocation> items = new ArrayList<AnnotationLocation>();
    private PropertyBalloonRenderer helper;
    /**
     * This is the pager page most recently reported by onPageSelected: 0 is left, 1 is centre and
     * 2 is right.
     */
    private int selectedPosition = 1;
    /**
     * This is the index of the centred annotation in the flattened list. It always stays between 0
     * and totalCount - 1, except when totalCount is 0.
     */
    private int currentOffset;
    /**
     * Each item adds getAnnotationId() to this when that value is positive, and 1 otherwise.
     */
    private int totalCount;
    private PageSelectionListener listener;

    public interface PageSelectionListener {
        void onItemSelected(int newDisplayIndex);
    }

    /**
     * The three detail views are inflated and added to the pager here, so instantiateItem only has
     * to return an existing child. The pager starts on the centre page.
     */
    public PropertyDetailPagerAdapter(Context context, ViewPager pager, PageSelectionListener listener) {
        this.pager = pager;
        this.listener = listener;

        LayoutInflater inflater = LayoutInflater.from(context);
        this.pager.addView(inflater.inflate(R.layout.view_homespotter_property_detail, this.pager, false));
        this.pager.addView(inflater.inflate(R.layout.view_homespotter_property_detail, this.pager, false));
        this.pager.addView(inflater.inflate(R.layout.view_homespotter_property_detail, this.pager, false));
        this.pager.setCurrentItem(1);

        BrandConfig config = BrandConfig.getInstance();
        helper = AnnotationViewHelperFactory.create(context, config);
        helper.setApplyStyling(false);
    }

    public int getCount() {
        return 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // No view is created here; the call returns one of the three children added by the
        // constructor.
        return pager.getChildAt(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Don't destroy anything since they're static views
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // -1 equals PagerAdapter.POSITION_UNCHANGED, so notifyDataSetChanged keeps each page in
        // place.
        return -1;
    }

    /**
     * Walks the locations in order and counts cluster members one by one. For example, with a
     * cluster holding m1 and m2 followed by a single location B, position 0 gives m1, 1 gives m2,
     * 2 gives B, and 3 or -1 gives null.
     */
    private HomeAnnotation findAnnotation(int position) {
        int count = 0;
        for (AnnotationLocation location : items) {
            if (location.getAnnotation().getClusterSize() > 0) {
                for (HomeAnnotation clusterMember : location.getAnnotation().getClusterMembers()) {
                    if (count == position) {
                        return clusterMember;
                    }

                    count++;
                }
            } else {
                if (count == position) {
                    return location.getAnnotation();
                }

                count++;
            }
        }

        return null;
    }

    private void bindPage(int childPosition, int annotationIndex) {
        View view = pager.getChildAt(childPosition);
        bindView(view, annotationIndex);
    }

    /**
     * The view is left untouched when it is missing or the position has no annotation. This covers
     * the empty case, where wrapIndex can return -1.
     */
    private void bindView(View vwDetail, int position) {
        if (vwDetail == null) {
            return;
        }

        final HomeAnnotation item = findAnnotation(position);
        if (item == null) {
            return;
        }

        helper.bindView(vwDetail, item);
        helper.bindOverlays(vwDetail, item);

        WebImage imgProperty = vwDetail.findViewById(R.id.property_thumb);
        if(imgProperty != null) {
            imgProperty.loadImage(item.getImageUrl());
        }

        TextView txtMlsNum = vwDetail.findViewById(R.id.mls_num);
        if (txtMlsNum != null) {
            txtMlsNum.setText("MLS# " + item.getMls());
            // The MLS number and the broker name are shown only when isProminentCourtesy() is
            // true. Otherwise both are hidden with GONE.
            txtMlsNum.setVisibility(item.isProminentCourtesy() ? View.VISIBLE : View.GONE);
        }

        TextView txtPrice = vwDetail.findViewById(R.id.price);
        if(txtPrice != null) {
            txtPrice.setText(item.getPriceText());
        }

        TextView txtStatus = vwDetail.findViewById(R.id.status);
        if(txtStatus != null) {
            txtStatus.setText(item.getStatusText());
        }

        TextView txtAddresss = vwDetail.findViewById(R.id.address_line);
        if(txtAddresss != null) {
            txtAddresss.setText(item.getAddress());
        }

        TextView txtSF = vwDetail.findViewById(R.id.sf);
        if(txtSF != null) {
            // A square footage of zero or less clears the text, so the page does not show "SF: 0".
            if(item.getSqrFootage() > 0) {
                txtSF.setText("SF: " + item.getSqrFootage());
            } else {
                txtSF.setText("");
            }
        }

        TextView txtBR = vwDetail.findViewById(R.id.br);
        if(txtBR != null) {
            txtBR.setText("BR: " + item.getBedrooms());
        }

        TextView txtBA = vwDetail.findViewById(R.id.ba);
        if(txtBA != null) {
            txtBA.setText("BA: " + item.getBathrooms());
        }

        TextView txtYB = vwDetail.findViewById(R.id.yb);
        if(txtYB != null) {
            txtYB.setText("YB: " + item.getYearBuilt());
        }

        TextView txtListedBy = vwDetail.findViewById(R.id.realtor);
        if(txtListedBy != null) {
            txtListedBy.setText(item.getBrokerName());
            txtListedBy.setVisibility(item.isProminentCourtesy() ? View.VISIBLE : View.GONE);
        }

        // The listener captures this item and position, so a later rebind replaces it with one for
        // the new annotation.
        vwDetail.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.post(new AnnotationEvent(AnnotationEvent.Type.Selected, item, position));
                    }
                }
        );
    }

    /**
     * Sums the weights of the items before selectedItem to find its offset. If selectedItem is not
     * in the list, indexOf gives -1, the loop stops at once, and the offset stays 0.
     */
    public void selectItem(AnnotationLocation selectedItem) {
        int position = items.indexOf(selectedItem);

        currentOffset = 0;
        int count = 0;
        for(AnnotationLocation curItem : this.items) {
            if(count >= position) {
                break;
            }

            currentOffset += curItem.getAnnotationId() > 0 ? curItem.getAnnotationId() : 1;
            count++;
        }

        // State 0 is ViewPager.SCROLL_STATE_IDLE, so this rebinds the pages now. The idle handler
        // still moves the offset if selectedPosition was last set to 0 or 2.
        onPageScrollStateChanged(0);
    }

    /**
     * A null list becomes an empty one. The pages are not rebound here; that waits for the next
     * idle scroll state.
     */
    public void setItems(List<AnnotationLocation> items) {
        this.items.clear();
        if(items != null) {
            this.items.addAll(items);
        }

        selectedPosition = 1; // Center
        totalCount = 0;
        currentOffset = 0;
        if(this.items != null) {
            for(AnnotationLocation item : this.items) {
                totalCount += item.getAnnotationId() > 0 ? item.getAnnotationId() : 1;
            }
        }
        pager.setCurrentItem(1, false);
    }

    /**
     * Steps one place with wrap-around. With total 5, going forward from 4 gives 0 and going back
     * from 0 gives 4. With total 0, going back gives -1.
     */
    private int wrapIndex(int index, int total, boolean forward) {
        if(forward) {
            if(index >= (total - 1)) {
                return 0;
            } else {
                return index + 1;
            }
        } else {
            if(index <= 0) {
                return total - 1;
            } else {
                return index - 1;
            }
        }
    }

    public void onPageSelected(int position) {
        selectedPosition = position;

        if(listener != null && pager.getVisibility() == View.VISIBLE) {
            // currentOffset only changes in onPageScrollStateChanged, so this reports the value
            // from before the swipe settles.
            listener.onItemSelected(currentOffset);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if(selectedPosition == 0) {
                currentOffset = wrapIndex(currentOffset, totalCount, false);
            } else if (selectedPosition == 2) {
                currentOffset = wrapIndex(currentOffset, totalCount, true);
            }

            // The centre page is bound first, then its neighbours, so the next swipe either way
            // already shows the right annotation.
            bindPage(1, currentOffset);
            bindPage(0, wrapIndex(currentOffset, totalCount, false));
            bindPage(2, wrapIndex(currentOffset, totalCount, true));

            // The jump back to the centre is made without animation, so the user sees no movement;
            // that is what keeps the scrolling endless.
            pager.setCurrentItem(1, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
}
