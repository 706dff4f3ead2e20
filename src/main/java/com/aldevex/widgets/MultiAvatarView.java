/*
 * Replaces its children with round avatar images for up to four URLs, placed as overlapping tiles
 * inside a square whose side is the avatar_container dimension. The number of URLs decides the
 * tile size and each tile's top and left margins; with four or more URLs the tiles form a 2x2
 * grid, and any URLs past the fourth are ignored.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.aldevex.R;

import java.util.List;

public class MultiAvatarView extends FrameLayout {
    public MultiAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAvatarUrls(List<String> avatarUrls) {
        // Clears the previous avatars, so an empty list leaves the view empty.
        removeAllViews();
        float totalWidth = getResources().getDimension(R.dimen.avatar_container);
        float avatarWidth, minMargin, maxMargin, margin;
        float[][] coords;
        switch (avatarUrls.size()) {
            case (1):
                avatarWidth = totalWidth;
                coords = new float[][]{{0, 0}};
                break;
            case (2):
                // Example with two URLs and a 90-pixel box: the tiles are 60 pixels wide, and the
                // second tile is offset 30 pixels down and 30 pixels right.
                avatarWidth = totalWidth * 2 / 3;
                margin = avatarWidth / 2;
                coords = new float[][]{{0, 0}, {margin, margin}};
                break;
            case (3):
                // Example with three URLs and a 90-pixel box: the tiles are 45 pixels wide. The
                // first sits 22.5 pixels from the left at the top, and the other two are 45 pixels
                // from the left, at top margins of 0 and 45.
                avatarWidth = totalWidth / 2;
                minMargin = avatarWidth / 2;
                maxMargin = avatarWidth;
                // Each pair is read as a top margin followed by a left margin.
                coords = new float[][]{
                        {0, minMargin}, {maxMargin, 0}, {maxMargin, maxMargin}
                };
                break;
            default:
                avatarWidth = totalWidth / 2;
                minMargin = 0;
                maxMargin = avatarWidth;
                coords = new float[][]{
                        {minMargin, minMargin}, {minMargin, maxMargin}, {maxMargin, minMargin}, {maxMargin, maxMargin}
                };
                break;
        }

        int index = 0;
        for (String avatarUrl : avatarUrls.subList(0, Math.min(avatarUrls.size(), 4))) {
            WebImage avatarView = new WebImage(getContext());
            avatarView.setLoadingDrawable(getResources().getDrawable(R.drawable.ic_default_avatar));
            avatarView.setErrorDrawable(getResources().getDrawable(R.drawable.ic_default_avatar));
            avatarView.setHasRoundedBorder(true);

            // An empty or null URL shows the default avatar instead of starting a load.
            if (!TextUtils.isEmpty(avatarUrl)) {
                avatarView.loadImage(avatarUrl);
            }
            else {
                avatarView.setImageDrawable(getResources().getDrawable(R.drawable.ic_default_avatar));
            }

            // The casts truncate fractional sizes, so 22.5 becomes 22 pixels.
            FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams((int) avatarWidth, (int) avatarWidth);
            addView(avatarView, avatarParams);

            avatarParams = (FrameLayout.LayoutParams) avatarView.getLayoutParams();
            avatarParams.width = (int) avatarWidth;
            avatarParams.height = (int) avatarWidth;
            // The margins come from the row for this avatar's position, which is set by the count
            // switch above.
            avatarParams.topMargin = (int) coords[index][0];
            avatarParams.leftMargin = (int) coords[index][1];
            avatarView.setLayoutParams(avatarParams);
            index++;
        }
    }

}
