/*
 * Banner that shows a message built from a string format resource and an MLS name. It fades in and
 * hides itself after three seconds of no further show calls. Tapping the info icon posts
 * MlsChangedEvent(true) on EventBus. The visible flag makes the fade-in and fade-out run only on a
 * real change between shown and hidden.
 */
package com.aldevex.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aldevex.R;

import events.EventBus;
import events.MlsChangedEvent;

public class MlsChangedView extends RelativeLayout {

    private boolean visible;
    private TextView messageView;

    /**
     * The no-argument Handler is bound to the Looper of the thread that builds the view, so the
     * delayed hide runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable hideRunnable;

    public MlsChangedView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.mlsChangedViewStyle);
    }

    public MlsChangedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_mls_changed, this);

        messageView = findViewById(R.id.mls_change_message);
        View infoIcon = findViewById(R.id.mls_info);
        if (infoIcon != null) {
            infoIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.post(new MlsChangedEvent(true));
                }
            });
        }

        createHideRunnable();
    }

    private void createHideRunnable() {
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };
    }

    public void hide() {
        if (visible) {
            visible = false;
            setVisibility(View.GONE);

            clearAnimation();
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(300);
            startAnimation(fadeOut);
        }
    }

    public void show(String mlsName) {

        String msg = getResources().getString(R.string.mls_now_viewing_label_format);
        // The text is replaced on every call, even while the banner is already showing.
        messageView.setText(String.format(msg, mlsName));

        if (!visible) {
            visible = true;
            setVisibility(View.VISIBLE);

            clearAnimation();
            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(300);
            startAnimation(fadeIn);
        }

        // Removing the pending hide before posting a new one restarts the 3000 ms countdown. Calls
        // at 0s and 2s hide the banner at 5s.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 3000);
    }
}
