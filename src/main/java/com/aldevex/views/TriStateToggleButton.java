/*
 * Toggle button that adds one of three custom drawable states, chosen by stateIndex, so a
 * state-list drawable can give it three looks. setStateIndex stores the index and calls
 * refreshDrawableState, which makes the framework call onCreateDrawableState again with the new
 * index.
 */
package com.aldevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.aldevex.R;

public class TriStateToggleButton extends ToggleButton {

    public static final String TAG = TriStateToggleButton.class.getSimpleName();

    private static final int[] stateOneAttrs = new int[] {R.attr.stateOne};
    private static final int[] stateTwoAttrs = new int[] {R.attr.stateTwo};
    private static final int[] stateThreeAttrs = new int[] {R.attr.stateThree};

    private int stateIndex;

    public TriStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that mergeDrawableStates has room for the single custom
        // state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        // stateIndex starts at 0, so stateOne applies until it is set. Values outside 0 to 2 add
        // no custom state.
        switch (stateIndex) {
            case 0:
                mergeDrawableStates(drawableState, stateOneAttrs);
                break;
            case 1:
                mergeDrawableStates(drawableState, stateTwoAttrs);
                break;
            case 2:
                mergeDrawableStates(drawableState, stateThreeAttrs);
                break;

        }

        return drawableState;
    }

    public void setStateIndex(int index) {
        stateIndex = index;
        refreshDrawableState();
    }
}
