/*
 * Serves a fixed, immutable list of ImageItem pages to the pager, and every position inflates the
 * same component_image_page layout.
 */
package app.ui.images

import com.aldevex.R
import ui.BindingListAdapter

class ImagePagerAdapter(private val items: List<ImageItem>) : BindingListAdapter<ImageItem>() {
    override fun getItems(): List<ImageItem> {
        return items
    }

    override fun getItem(position: Int): ImageItem {
        return getItems()[position]
    }

    override fun getItemCount(): Int {
        return getItems().size
    }

    /**
     * The position is ignored because all pages share one layout.
     */
    override fun getItemLayoutRes(position: Int): Int {
        return R.layout.component_image_page
    }
}
