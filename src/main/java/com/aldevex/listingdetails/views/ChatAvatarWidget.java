/*
 * Shows a conversation's recipients as one composite avatar. The first recipient fills a square
 * whose side is the smaller configured dimension, and up to three more are drawn as smaller
 * bordered circles along its end edge. populate rebuilds all child views on each call. For each
 * recipient it uses the image URL, or otherwise a colored initials drawable whose color comes from
 * pickAvatarColor. Sizes come from dimension resources read once in the constructor.
 */
package com.aldevex.listingdetails.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.aldevex.R;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.util.DrawableUtil;
import com.aldevex.widgets.PlaceholderDrawable;
import com.aldevex.widgets.WebImage;

import java.util.Iterator;
import java.util.Random;
import java.util.Set;

public class ChatAvatarWidget extends FrameLayout
{
    /**
     * Ten fill colors for initials avatars, indexed by pickAvatarColor with values 0 to 9.
     */
    static final Integer[] AVATAR_COLORS = { -10434847, -8465631, -9852428, -14058590, -14176137, -11253324,
        -3777880, -3051752, -4633282, -958646 };

    int avatarWidth;
    int avatarHeight;
    int strokeWidth;
    int textSize;

    public ChatAvatarWidget(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ChatAvatarWidget(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        loadDimensions();
    }

    /**
     * An empty recipient set in a placeholder conversation shows one centered placeholder; an
     * empty set otherwise leaves the widget blank. With a 100 by 120 px dimension pair, width is
     * 100 and offset 50. After the first avatar, width becomes 40, topMargin 20, and the text size
     * is divided by 1.5.
     */
    public void populate(ChatConversation conversation, boolean silentUpdate)
    {
        removeAllViews();

        FrameLayout.LayoutParams layoutParams;
        // A local copy, so shrinking the size after the first avatar never changes the field that
        // later populate calls start from.
        int textSize = this.textSize;
        int width = Math.min(avatarWidth, avatarHeight);
        int offset = width / 2;
        int topMargin = 0;

        Set<ChatParticipant> recipients = conversation.getRecipients();
        Iterator<ChatParticipant> itr = recipients.iterator();

        //If we have no recipients but have a placeholder conversation, just show the plus placeholder
        if(recipients.size() == 0 && conversation.isPlaceholderConversation())
        {
            layoutParams = new LayoutParams(width, width);
            layoutParams.gravity = Gravity.CENTER;
            addView(createPlaceholderAvatar(conversation, textSize, width, silentUpdate), layoutParams);
            return;
        }

        //Only populate a group with up to 4 avatars, any more, and we will treat the 4th image as a plus icon instead
        for(int i = 0; i < 4 && itr.hasNext(); i++)
        {
            ChatParticipant participant = itr.next();
            WebImage avatar = createAvatar(conversation, i);
            layoutParams = createLayoutParams(i, recipients.size(), width, offset, topMargin);

            if(!TextUtils.isEmpty(participant.getAvatarUrl()))
            {
                avatar.setImageUrl(participant.getAvatarUrl());
            }
            else
            {
                // The + marker replaces the initials only on the fourth avatar, only when there
                // are more than four recipients, and only if that participant has no image URL.
                String initials = (i == 3 && recipients.size() > 4) ? "+" : participant.getInitials();

                if(initials == null)
                {
                    initials = "#";
                }

                Drawable textDrawable =
                    new PlaceholderDrawable(initials, textSize, pickAvatarColor(participant), Color.WHITE, true);
                avatar.setImageDrawable(textDrawable);
            }

            addView(avatar, layoutParams);

            if(i == 0)
            {
                //Bottom, main chat, avatar represents a composite group of the others underneath, kind of like exploding
                // it into smaller parts
                width = (int) (width / 2.5f);
                // topMargin, half the new small width, feeds the margins computed in
                // createLayoutParams for the remaining avatars.
                topMargin = width / 2;
                textSize = (int) (textSize / 1.5f);
            }
        }
    }

    /**
     * In the 100 px example, item 1 gets top margin 100 - 40 = 60 and right margin 20. Item 2 gets
     * top 50 - 20 = 30 and right 0, and item 3 gets top 0 and right 20. The three 40 px circles
     * thus run from the top to the bottom of the 100 px square along its end edge.
     */
    private FrameLayout.LayoutParams createLayoutParams(int idx, int recipientCount, int width, int offset, int topMargin)
    {
        FrameLayout.LayoutParams layoutParams = new LayoutParams(width, width);

        if(idx > 0)
        {
            layoutParams.gravity = Gravity.END | Gravity.TOP;
            layoutParams.topMargin = getTopMargin(idx, offset, topMargin);
            layoutParams.rightMargin = getRightMargin(idx, topMargin);
        }
        else
        {
            // A lone recipient is centered; with others it moves to the start edge and leaves the
            // end side for them.
            if (recipientCount < 2)
            {
                layoutParams.gravity = Gravity.CENTER;
            }
            else
            {
                layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            }
        }

        return layoutParams;
    }

    private int getTopMargin(int index, int offset2, int offset)
    {
        // Index 1 sits lowest, index 2 in the middle, and every other index at the top.
        if (index == 1)
        {
            return offset2 * 2 - offset * 2;
        }
        else if (index == 2)
        {
            return offset2 - offset;
        }

        return 0;
    }

    private int getRightMargin(int index, int offset)
    {
        if (index == 1)
        {
            return offset;
        }
        else if (index == 2)
        {
            return 0;
        }
        else if (index == 3)
        {
            return offset;
        }

        return 0;
    }

    /**
     * Only the secondary avatars get the stroke border. The star badge goes on the main avatar of
     * a preferred conversation that is not a placeholder.
     */
    private WebImage createAvatar(ChatConversation conversation, int idx)
    {
        WebImage wi = new WebImage(getContext());
        wi.setHasRoundedBorder(true);
        wi.setErrorDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_default_avatar));
        wi.setLoadingDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_chat_avatar_loading));

        if (idx > 0)
        {
            wi.setStrokeBorderWidth(strokeWidth);
        }
        else if (conversation.isPreferred() && !conversation.isPlaceholderConversation())
        {
            wi.setBadgeOverlayLocation(DrawableUtil.Alignment.BOTTOM_LEFT);
            wi.setBadgeOverlayShape(DrawableUtil.Shape.STAR);
        }

        return wi;
    }

    private WebImage createPlaceholderAvatar(ChatConversation conversation, int textSize, int width, boolean silentUpdate)
    {
        // Built as index 0, so it gets no stroke border, and no star badge because the
        // conversation is a placeholder.
        WebImage avatar = createAvatar(conversation, 0);

        //Will not update the placeholder if we are doing a silent update in progress
        if(silentUpdate)
        {
            avatar.showLoadingAnimation();
        }
        else if(conversation.isPlaceholderConversation())
        {
            Drawable textDrawable =
                new PlaceholderDrawable("+", textSize, Color.LTGRAY, Color.WHITE, true);
            avatar.setImageDrawable(textDrawable);
        }

        return avatar;
    }

    /**
     * A user id longer than 27 characters takes its color from its last two characters read as
     * hex, e.g. "a7" is 167, giving index 7. Otherwise the digits of the phone number mod 10
     * decide, e.g. "(555) 123-4567" becomes 5551234567, giving index 7. With neither, index 0 is
     * used. userId must be non-null.
     */
    private int pickAvatarColor(ChatParticipant participant)
    {
        int colorIdx = 0;
        String userId = participant.getUserId();

        if(userId.length() > 27)
        {
            //Determine color index to use based on the last two hex digits of the user id
            String str = userId.substring(userId.length() - 2, userId.length());
            colorIdx = Integer.valueOf(str, 16) % 10;
        }
        else if(!TextUtils.isEmpty(participant.getPhoneNumber()))
        {
            //Determine color index based on the digits of their phone number
            String digitOnlyNumber = participant.getPhoneNumber().replaceAll("\\D+","");
            colorIdx = (int) (Long.parseLong(digitOnlyNumber) % 10);
        }

        //Fall back to a random color from the list when the index is out of range
        if(colorIdx < 0 && colorIdx > AVATAR_COLORS.length)
        {
            colorIdx = new Random().nextInt(10);
        }

        return AVATAR_COLORS[colorIdx];
    }

    /**
     * getDimensionPixelOffset truncates the stroke width, while getDimensionPixelSize rounds the
     * other sizes.
     */
    private void loadDimensions()
    {
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.details_chat_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.details_chat_avatar_height);
        strokeWidth = getResources().getDimensionPixelOffset(R.dimen.image_stroke_width);
        textSize = getResources().getDimensionPixelSize(R.dimen.normal_text_size);
    }
}
