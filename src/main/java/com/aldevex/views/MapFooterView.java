/*
 * Footer bar for a map draw tool with two button groups: apply/cancel and clear. Each press first
 * updates which group is shown and whether the bar itself is visible. It then posts a DrawAction
 * on EventBus carrying the pressed view and a DrawType, and apply and cancel also log an analytics
 * event. Apply swaps to the clear group, while cancel and clear hide the whole bar.
 */
package com.aldevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.aldevex.R;
import com.aldevex.analytics.HsAnalytics;

import events.EventBus;

public class MapFooterView extends RelativeLayout {

    public enum DrawType {
        Apply,
        Cancel,
        Clear,
    }

    /**
     * An inner class rather than a static one, so each instance also holds a reference to the
     * footer that created it.
     */
    public class DrawAction {

        private View view;
        private DrawType drawType;

        public DrawAction(View view, DrawType drawType) {
            this.view = view;
            this.drawType = drawType;
        }

        public DrawType getDrawType() {
            return drawType;
        }

        public View getView() {
            return view;
        }
    }

    public MapFooterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_map_footer_bar, this);

        setupButtons();
    }

    private void setupButtons() {

        View cancel = findViewById(R.id.btn_draw_tool_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setDrawToolsVisible(false);
                    EventBus.post(new DrawAction(view, DrawType.Cancel));
                    HsAnalytics.trackSimpleEvent("draw tool", "cancel draw tool");
                }
            });
        }

        View applyButton = findViewById(R.id.btn_draw_tool_apply);
        if (applyButton != null) {
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showClearButtons();
                    EventBus.post(new DrawAction(view, DrawType.Apply));
                    HsAnalytics.trackSimpleEvent("draw tool", "apply draw tool");

                }
            });
        }

        View clearButton = findViewById(R.id.btn_draw_tool_clear);
        if (clearButton != null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setDrawToolsVisible(false);
                    setVisibility(View.GONE);
                    EventBus.post(new DrawAction(view, DrawType.Clear));
                }
            });
        }
    }

    /**
     * If either group is missing from the layout, the whole bar is hidden instead of showing the
     * clear group.
     */
    public void showClearButtons() {
        View clearButtons = findViewById(R.id.draw_tool_list_clear_buttons);
        View applyButtons = findViewById(R.id.draw_tool_apply_cancel_buttons);
        if (clearButtons != null && applyButtons != null) {
            applyButtons.setVisibility(GONE);
            clearButtons.setVisibility(VISIBLE);

            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Showing always starts on the apply/cancel group, and the clear group is hidden both ways.
     * For example, true makes the bar and the apply/cancel group visible and hides the clear
     * group.
     */
    public void setDrawToolsVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
        View applyButtons = findViewById(R.id.draw_tool_apply_cancel_buttons);
        if (applyButtons != null) {
            applyButtons.setVisibility(visible ? VISIBLE : GONE);
        }
        View clearButtons = findViewById(R.id.draw_tool_list_clear_buttons);
        if (clearButtons != null) {
            clearButtons.setVisibility(GONE);
        }
    }
}
