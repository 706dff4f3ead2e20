/*
 * Holds one pager page's image URL and an optional click handler for it.
 */
package app.ui.images

import android.view.View

class ImageItem(
    val imageUrl: String,
    val onImageClick: ((View) -> Unit)?
)
