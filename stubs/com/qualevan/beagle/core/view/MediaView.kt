// Stands in for the debug-menu library's (com.qualevan.beagle, not served by any registry) media preview view:
// a square frame that shows an image or the first frame of a video from a file.
package com.qualevan.beagle.core.view

import android.content.Context
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import java.io.File

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val imageView = ImageView(context).also {
        it.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setImage(file: File) {
        imageView.setImageBitmap(BitmapFactory.decodeFile(file.path))
    }

    @Suppress("DEPRECATION")
    fun setVideo(file: File) {
        imageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(file.path, MediaStore.Images.Thumbnails.MINI_KIND))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = super.onMeasure(widthMeasureSpec, widthMeasureSpec)
}
