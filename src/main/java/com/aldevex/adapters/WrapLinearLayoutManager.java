/*
 * Measures a RecyclerView to its content when a dimension isn't exact by measuring children one at
 * a time and summing their size along the scroll axis. Each child is measured with the same steps
 * RecyclerView uses, including margins and item decorations, and written into a shared two-int
 * buffer that onMeasure reads. The cross-axis size is taken from the first child only, and
 * measuring stops once the sum reaches a bounded limit. When nothing has been measured yet, a
 * placeholder size seeds the buffer.
 */
package com.aldevex.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

/**
 * LinearLayoutManager that supports wrap_content measurement by inspecting the child view sizes
 * along the current orientation.
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {
    /**
     * Width at [0], height at [1]; a child that isn't measured leaves the previous child's size
     * (or the seed) in place, and that is what onMeasure adds.
     */
    private final int[] childSizes = new int[2];
    private boolean layoutDisabled;
    /**
     * Placeholder extent along the scroll axis used before any child has been measured.
     */
    private int defaultSize = 100;
    private int scrollMode = 0;

    /**
     * Static, so once a reflection lookup fails the flag step is skipped for every instance
     * afterwards.
     */
    private static boolean reflectionAllowed = true;
    private static Field layoutParamsFlagField;
    private final Rect tempRect = new Rect();
    private final RecyclerView recyclerView = null;

    public WrapLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Seeds only when both entries are zero, i.e. before the first measure and after an
     * orientation change; vertically, width 480 gives {480, 100}.
     */
    private void seedChildSizes(int width, int height, boolean vertical) {
        if (childSizes[0] == 0 && childSizes[1] == 0) {
            if (vertical) {
                childSizes[0] = width;
                childSizes[1] = defaultSize;
            } else {
                childSizes[0] = defaultSize;
                childSizes[1] = height;
            }
        }
    }

    private void onUnmeasuredChild(int firstElementAdapterPosition) {}

    public static int unspecifiedMeasureSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * On success output holds the child's decorated size plus margins; the view is returned to the
     * recycler afterwards so the next call can reuse it.
     */
    private void measureChildAt(RecyclerView.Recycler recycler, int childPosition, int widthSpec, int heightSpec, int[] output) {
        final View view;
        try {
            // A position outside the adapter returns early and leaves output untouched.
            view = recycler.getViewForPosition(childPosition);
        } catch (IndexOutOfBoundsException e) {
            return;
        }

        final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
        final int paddingWidth = getPaddingLeft() + getPaddingRight();
        final int paddingHeight = getPaddingTop() + getPaddingBottom();
        final int lpMarginWidth = layoutParams.leftMargin + layoutParams.rightMargin;
        final int lpMarginHeight = layoutParams.topMargin + layoutParams.bottomMargin;

        // Sets a private boolean on the layout params, looked up by the name shown, before and
        // again after measuring.
        forceLayoutParamsFlag(layoutParams);
        // Refreshes the child's decoration insets, which the four decoration getters below read.
        calculateItemDecorationsForChild(view, tempRect);
        int insets = getRightDecorationWidth(view) + getLeftDecorationWidth(view);
        int widthInsets = insets;
        insets = getTopDecorationHeight(view) + getBottomDecorationHeight(view);
        int heightInsets = insets;

        // Passing canScrollHorizontally lets a wrap or match child take an unspecified size along
        // a scrolling axis.
        final int childWidthSpec = RecyclerView.LayoutManager.getChildMeasureSpec(
                widthSpec, paddingWidth + lpMarginWidth + widthInsets, layoutParams.width,
                canScrollHorizontally());
        final int childHeightSpec = RecyclerView.LayoutManager.getChildMeasureSpec(
                heightSpec, paddingHeight + lpMarginHeight + heightInsets, layoutParams.height,
                canScrollVertically());
        view.measure(childWidthSpec, childHeightSpec);

        output[0] = getDecoratedMeasuredWidth(view) + layoutParams.leftMargin + layoutParams.rightMargin;
        output[1] = getDecoratedMeasuredHeight(view) + layoutParams.bottomMargin + layoutParams.topMargin;

        forceLayoutParamsFlag(layoutParams);
        recycler.recycleView(view);
    }

    private static void disableReflection() {
        reflectionAllowed = false;
    }

    private static void forceLayoutParamsFlag(RecyclerView.LayoutParams layoutParams) {
        if(!reflectionAllowed) {
            return;
        }

        try {
            if (layoutParamsFlagField == null) {
                // The field lookup is cached statically and done only on first use.
                layoutParamsFlagField = RecyclerView.LayoutParams.class.getDeclaredField("c");
                layoutParamsFlagField.setAccessible(true);
            }
            layoutParamsFlagField.set(layoutParams, true);
        } catch (final NoSuchFieldException e) {
            // Either failure turns reflection off globally instead of retrying.
            disableReflection();
        } catch (final IllegalAccessException e) {
            disableReflection();
        }
    }

    @Override
    public void setOrientation(final int orientation) {
        // When the orientation argument differs from the value returned by getOrientation(), the cached sizes
        // are zeroed so the next measure reseeds them for the new axis.
        if(childSizes != null && getOrientation() != orientation) {
            childSizes[0] = 0;
            childSizes[1] = 0;
        }
        super.setOrientation(orientation);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);

        // Wrap mode means the size is bounded, that is AT_MOST or EXACTLY.
        final boolean widthWrapMode = widthMode != View.MeasureSpec.UNSPECIFIED;
        final boolean heightWrapMode = heightMode != View.MeasureSpec.UNSPECIFIED;
        final boolean widthExact = widthMode == View.MeasureSpec.EXACTLY;
        final boolean heightExact = heightMode == View.MeasureSpec.EXACTLY;
        final int childMeasureSpec = unspecifiedMeasureSpec();

        // When both sizes are fixed the base measurement is used unchanged.
        if(widthExact && heightExact) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        final boolean verticalOrientation = (getOrientation() == VERTICAL);
        seedChildSizes(widthSize, heightSize, verticalOrientation);

        int width = 0;
        int height = 0;

        // Drops scrapped and cached views so each child is fetched fresh through
        // getViewForPosition.
        recycler.clear();

        // The state count can be lower than the adapter count; indices past it aren't measured and
        // reuse the last buffered size.
        final int adapterItemCount = state.getItemCount();
        final int childCount = getItemCount();

        for(int i = 0; i < childCount; ++i) {
            if(verticalOrientation) {
                if(!layoutDisabled) {
                    if(i < adapterItemCount) {
                        measureChildAt(recycler, i, widthSize, childMeasureSpec, childSizes);
                    } else {
                        onUnmeasuredChild(i);
                    }
                }

                // Vertical example: limit 500 and rows of 120 give 120, 240, 360, 480, 600,
                // stopping at the fifth row.
                height += childSizes[1];
                if(i == 0) {
                    width = childSizes[0];
                }

                if(heightWrapMode && height >= heightSize) {
                    break;
                }
            } else {
                if(!layoutDisabled) {
                    if(i < adapterItemCount) {
                        measureChildAt(recycler, i, childMeasureSpec, heightSize, childSizes);
                    } else {
                        onUnmeasuredChild(i);
                    }
                }

                width += childSizes[0];
                if(i == 0) {
                    height = childSizes[1];
                }

                if(widthWrapMode && width >= widthSize) {
                    break;
                }
            }
        }

        // Padding is added before clamping, so the 600 above plus padding is clamped back to 500.
        if(widthExact) {
            width = widthSize;
        } else {
            width += getPaddingLeft() + getPaddingRight();
            if(widthWrapMode) {
                width = Math.min(width, widthSize);
            }
        }

        if(heightExact) {
            height = heightSize;
        } else {
            height += getPaddingTop() + getPaddingBottom();
            if(heightWrapMode) {
                height = Math.min(height, heightSize);
            }
        }

        setMeasuredDimension(width, height);

        if(recyclerView != null && scrollMode == 1) {
            // A remeasure is flagged when the scroll axis is unbounded or the content ended
            // shorter than its limit.
            final boolean requiresRemeasure = (verticalOrientation && (!heightWrapMode || height < heightSize)) ||
                    (!verticalOrientation && (!widthWrapMode || width < widthSize));

            int scrollingState = requiresRemeasure ? RecyclerView.SCROLL_STATE_SETTLING : RecyclerView.SCROLL_STATE_IDLE;
            ViewCompat.setOverScrollMode(recyclerView, scrollingState);
        }
    }
}
