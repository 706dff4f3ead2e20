package com.aldevex.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.R;
import com.aldevex.widgets.PropertyListSortView;
import com.aldevex.widgets.WebImagePager;

/**
 * Basic ViewHolder for Properties.
 * Handles view traversal when using included PropertyView layout.
 * In addition to RecyclerView.ViewHolder, the following children are saved by ID:
 * <ul>
 * <li>R.id.property_thumb</li>
 * <li>R.id.btn_favorite</li>
 * <li>R.id.btn_hide_listing</li>
 * <li>R.id.mls_name</li>
 * <li>R.id.listings_count</li>
 * <li>R.id.mls_info</li>
 * </ul>
 * A passed ActionListener is used to trigger the following possible actions:
 * <ul>
 * <li>Click (item): monitors clicks on the root view or the image pager</li>
 * <li>{@link ActionListener#onFavoriteClick(View, int) onFavoriteClick} - monitors clicks on favorite icon</li>
 * <li>{@link ActionListener#onHideClick(View, int) onHideClick} - monitors clicks on hide icon</li>
 * <li>{@link ActionListener#onMlsInfoClick(View, int) onMlsInfoClick} - monitors clicks on mls info view</li>
 * </ul>
 * Alternatively, this class can be used to easier traverse the included children via {@link PropertyViewHolder#itemView itemView} or {@link PropertyViewHolder#getAdapterPosition() getAdapterPosition()}
 */
public class PropertyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, WebImagePager.ImageClickListener {
    /**
     * This hides RecyclerView.ViewHolder.itemView. Both refer to the same root because the
     * constructor assigns v to it.
     */
    public View itemView;
    public WebImagePager thumbPager;
    public View favoriteButton;
    public View hideButton;
    public TextView mlsNameText;
    public TextView listingsCountText;
    public View mlsInfoView;
    public ActionListener listener;

    /**
     * ActionListener interface used when a child element of the PropertyViewHolder is clicked.
     */
    public interface ActionListener {
        /**
         * Triggered when the favorite button is clicked.
         * @param positionView View of the favorite button,
         * @param adapterPosition The index clicked.
         */
        public void onFavoriteClick(View positionView, int adapterPosition);
        /**
         * Triggered when the hide button is clicked.
         * @param positionView View of the hide button,
         * @param adapterPosition The index clicked.
         */
        public void onHideClick(View positionView, int adapterPosition);
        /**
         * Triggered when the mls info button is clicked.
         * @param positionView View of the mls info button,
         * @param adapterPosition The index clicked.
         */
        public void onMlsInfoClick(View positionView, int adapterPosition);
        /**
         * Triggered when the view or the image pager is clicked.
         * @param positionView View that was clicked.
         * @param adapterPosition The index clicked.
         */
        public void onItemClick(View positionView, int adapterPosition);
    }
    public PropertyViewHolder(View v, ActionListener listener) {
        super(v);
        this.listener = listener;
        this.itemView = v;

        // A PropertyListSortView root gets no item click. Its children are still wired below.
        if(!(v instanceof PropertyListSortView))
            v.setOnClickListener(this);
        // Every child is optional. A layout that lacks one simply gets no listener for it.
        thumbPager = v.findViewById(R.id.property_thumb);
        if(thumbPager != null)
            thumbPager.setOnImageClickListener(this);
        favoriteButton = v.findViewById(R.id.btn_favorite);
        if(favoriteButton != null)
            favoriteButton.setOnClickListener(this);
        hideButton = v.findViewById(R.id.btn_hide_listing);
        if(hideButton != null)
            hideButton.setOnClickListener(this);
        mlsNameText = v.findViewById(R.id.mls_name);
        listingsCountText = v.findViewById(R.id.listings_count);
        mlsInfoView = v.findViewById(R.id.mls_info);
        if(mlsInfoView != null)
            mlsInfoView.setOnClickListener(this);
    }

    @Override
    public void onImageClick(WebImagePager webImagePager, int last) {
        // The pager's id matches none of the button ids, so image taps are reported as item
        // clicks.
        onClick(webImagePager);
    }
    @Override
    public void onClick(View v) {
        // Clicks are ignored when there is no listener. The position is read at click time and can
        // be RecyclerView.NO_POSITION while the item is being removed or rebound.
        if(listener != null) {
            if (v.getId() == R.id.btn_favorite)
                listener.onFavoriteClick(v, getAdapterPosition());
            else if (v.getId() == R.id.btn_hide_listing)
                listener.onHideClick(v, getAdapterPosition());
            else if (v.getId() == R.id.mls_info)
                listener.onMlsInfoClick(v, getAdapterPosition());
            else
                listener.onItemClick(v, getAdapterPosition());
        }
    }
}
