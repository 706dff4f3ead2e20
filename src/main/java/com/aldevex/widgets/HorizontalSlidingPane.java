package com.aldevex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewGroupCompat;
import androidx.core.view.MotionEventCompat;
import androidx.core.widget.ScrollerCompat;
import androidx.viewpager.widget.ViewPager;

import com.aldevex.R;

import logging.Logger;

import java.util.ArrayList;

/**
 * <p>
 * HorizontalSlidingPane is a simple sliding layout that contains two panes. The
 * left pane contains a handle pane, whose width is taken from its measured
 * width. The right pane is the content pane. The content pane slides between
 * anchor positions, given either as percentages or as dimension values.
 * </p>
 * 
 * The pane animation is managed by a Scroller instance, so scroll amounts are
 * not evenly spaced and animation speed changes over the scroll period.
 * <p>
 * The pane has a simple drag handler to allow the user to quickly open or close
 * the sliding pane. It is not designed to fully scroll its contents.
 * </p>
 * 
 */
public class HorizontalSlidingPane extends ViewGroup implements GestureDetector.OnGestureListener {
	private static final String TAG = HorizontalSlidingPane.class.getSimpleName();

	static class SlidingPaneSavedState extends BaseSavedState {
		int anchorIndex;

		SlidingPaneSavedState(Parcel in) {
			super(in);
			anchorIndex = in.readInt();
		}

		SlidingPaneSavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(anchorIndex);
		}

		/*
		 * SavedState.CREATOR
		 */
		public static final Parcelable.Creator<SlidingPaneSavedState> CREATOR = new Parcelable.Creator<SlidingPaneSavedState>() {
			@Override
			public SlidingPaneSavedState createFromParcel(Parcel in) {
				return new SlidingPaneSavedState(in);
			}

			@Override
			public SlidingPaneSavedState[] newArray(int size) {
				return new SlidingPaneSavedState[size];
			}
		};
	}

	/*
	 * Scroll direction specifies whether the gesture tracker has found a
	 * descendant view that scrolls vertically (SCROLL_VERTICAL) or
	 * horizontally (SCROLL_HORIZONTAL). The method findScrollDirection will
	 * recursively search for a scrolled view based on the touch event location,
	 * and will return SCROLL_NONE if no scrolled view is found at that location
	 */
	private enum ScrollDirection {
		SCROLL_NONE, SCROLL_VERTICAL, SCROLL_HORIZONTAL
	}

	/*
	 * A small helper enum to restrict which anchor points are considered when
	 * searching for the nearest one. ANY considers all anchors, LEFT only the
	 * anchors at or left of the position, RIGHT only the anchors at or right
	 * of the position
	 */
	private enum Direction {
		ANY, LEFT, RIGHT
	}

	/*
	 * The IGNORE_EVENT state specifies that the current gesture is left to the
	 * child views and is not handled by this pane.
	 */
	private enum ScrollState {
		IDLE, DRAGGING, SETTLING, IGNORE_EVENT
	}

	/*
	 * Child view resource ids. These are zero if invalid defaults, and the
	 * handle resource id will be zero if a valid handle is not specified
	 */
	private int handleResId, contentResId;

	/*
	 * References to the child views. These will be initialized after layout
	 * inflation, from the resource id values
	 */
	private View handle, content;

	/*
	 * Background color shown while the pane is open, 0 if none
	 */
	private int openBackgroundColor = 0;

	/*
	 * The inner LinearLayout layout
	 */
	ViewGroup slidingLayout;

	private int handleMargin;

	private View spacer;

	private LinearLayout.LayoutParams contentLayoutParams;

	private ArrayList<Float> anchors;
	private int[] anchorOffsets;
	private int minOffset, maxOffset;

	/*
	 * Holds the current anchor index
	 */
	private int currentAnchorIndex;
	private boolean preservePosition;

	/*
	 * The threshold needed to trigger a scroll event
	 */
	private int touchSlop;
	private int lastTouchX, lastTouchY;
	private ScrollState scrollState = ScrollState.IDLE;
	private ScrollDirection scrollDirection;

	// When true, layout passes leave the sliding layout untouched
	private boolean areViewsAnimating;

	// The horizontal scroller used to animate pane into an anchor point upon
	// pane open/close or fling event on pane
	private ScrollerCompat scroller;

	/*
	 * The measured width of the handle view
	 */
	private int handleWidth;

	/*
	 * Specifies an optional left-margin handle zone, specified by this pane
	 * margin percentage
	 */
	private float leftDragMargin;

	/*
	 * Specifies the drag limit in pixels for a left margin drag zone
	 */
	private int leftDragLimit;

	private boolean pendingBackgroundTap;

	private androidx.core.view.GestureDetectorCompat gestureDetector;

	private Runnable settleRunnable;

	/**
	 * Listener used to dispatch drag events.
	 */
	private OnPaneDraggedListener draggedListener;

	/**
	 * Listener used to dispatch events when handle position changes
	 */
	private HorizontalSlidingPane.OnPanePositionChangedListener positionListener;

	/**
	 * Listener to notify when user clicks the background overlay
	 */
	private HorizontalSlidingPane.OnPaneBackgroundClickedListener backgroundClickListener;

	/**
	 * Notify when the size of this pane has changed
	 */
	private HorizontalSlidingPane.OnPaneSizeChangedListener sizeChangedListener;

	public HorizontalSlidingPane(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalSlidingPane(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalSlidingPane, defStyle, 0);
		handleResId = a.getResourceId(R.styleable.HorizontalSlidingPane_android_handle, 0);
		contentResId = a.getResourceId(R.styleable.HorizontalSlidingPane_android_content, 0);
		if (contentResId == 0) {
			// Both the content id check and the distinct-id check run before anything else is read
			// from the attributes.
			throw new IllegalArgumentException("The content attribute is required and must refer to a valid child.");
		}

		if (handleResId == contentResId) {
			throw new IllegalArgumentException("The content and handle attributes must refer to different children.");
		}

		openBackgroundColor = a.getColor(R.styleable.HorizontalSlidingPane_openBackgroundColor, 0x0);
		float density = context.getResources().getDisplayMetrics().density;
		ArrayList<Float> anchorPts = parseAnchorPositions(a.getString(R.styleable.HorizontalSlidingPane_anchorPositions), density);
		setAnchorPoints(anchorPts);

		handleMargin = (int) a.getDimension(R.styleable.HorizontalSlidingPane_handleMargin, 0);

		a.recycle();

		// The pane starts closed
		currentAnchorIndex = 0;

		ViewGroupCompat.setMotionEventSplittingEnabled(this, false);

		final ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		// Half the system slop lets a horizontal drag start sooner than a child's own scrolling
		// would.
		touchSlop /= 2;

		scroller = ScrollerCompat.create(context);
		gestureDetector = new androidx.core.view.GestureDetectorCompat(getContext(), this);
		settleRunnable = new Runnable() {
			@Override
			public void run() {
				int anchorIndex = findNearestAnchor(slidingLayout.getLeft(), Direction.ANY);
				updateCurrentAnchor(anchorIndex);
			}
		};
	}

	protected ArrayList<Float> parseAnchorPositions(String anchorPosText,
			float density) {
		ArrayList<Float> anchorPts = new ArrayList<Float>();

		if (!TextUtils.isEmpty(anchorPosText)) {
			// Entries are split on commas with any surrounding whitespace. For example, "0%, 50%,
			// 200" gives 0, 0.5 and 200 * density.
			String[] posValues = TextUtils.split(anchorPosText.trim(), "\\s*,\\s*");
			for (String posValue : posValues) {
				if (posValue.length() > 0) {
					float absAnchorPt;

					// String is either stated as a percent or a dimension value
					if (posValue.endsWith("%")) {
						try {
							absAnchorPt = Float.parseFloat(posValue.substring(0, posValue.length() - 1)) / 100.0f;
						} catch (NumberFormatException ignored) {
							Logger.d("Invalid sliding panel anchor percent value: " + posValue);
							continue;
						}

						// Must specify a valid percentage
						if (absAnchorPt < 0f || absAnchorPt > 1.0f) {
							continue;
						}
					} else {
						try {
							absAnchorPt = Float.parseFloat(posValue) * density;
						} catch (NumberFormatException ignored) {
							Logger.d("Invalid sliding panel anchor size value: " + posValue);
							continue;
						}

						// Must specify a valid width
						if (absAnchorPt != 0f && absAnchorPt <= 1.0f) {
							continue;
						}
					}

					// Duplicates are skipped after conversion, so "0%" and "0" collapse into one
					// anchor.
					if (!anchorPts.contains(absAnchorPt)) {
						anchorPts.add(absAnchorPt);
					}
				}
			}
		}

		return anchorPts;
	}

	private void updateAnchorOffsets(int leftOffset, int rightOffset, int handleWid) {
		int i;
		// Both limits are folded starting from 0, so minOffset never rises above 0. If there are
		// no anchors or no pane width, both stay 0 and anchorOffsets is left untouched.
		minOffset = maxOffset = 0;

		int paneWidth = rightOffset - leftOffset - handleWid;
		if ((paneWidth > 0) && (anchors.size() > 0)) {
			for (i = 0; i < anchors.size(); i++) {
				float anchor = anchors.get(i);
				if (anchor < 0) {
					if (content != null) {
						// A negative anchor opens the pane exactly as wide as the content's
						// measured width. If content is still null, the previous offset stays in
						// place.
						anchorOffsets[i] = leftOffset + paneWidth - content.getMeasuredWidth();
					}
				} else if (anchor <= 1) {
					// A fraction becomes an offset measured back from the right edge of the pane
					// area. For example, leftOffset 0, paneWidth 400 and anchor 0.25 give 300, and
					// anchor 0 gives 400, which is the closed position.
					anchorOffsets[i] = (int) (leftOffset + paneWidth - anchor * paneWidth);
				} else {
					// Values above 1 are pixel widths. For example, width 150 with paneWidth 400
					// gives offset 250. The result is never below 0, even when the width exceeds
					// the pane.
					anchorOffsets[i] = Math.max(leftOffset + paneWidth - (int) anchor, 0);
				}

				minOffset = Math.min(minOffset, anchorOffsets[i]);
				maxOffset = Math.max(maxOffset, anchorOffsets[i]);
			}
		}
	}

	int findNearestAnchor(int xPositon, Direction dragDirection) {
		// Any position at or right of the first offset counts as anchor 0, whatever the direction
		// filter.
		if (xPositon >= anchorOffsets[0]) {
			return (0);
		}

		int nearestAnchor = -1;
		float minDistance = 0.0f;
		float diff;
		int anchorOffset;
		// The scan runs from the last index down, and only a strictly smaller distance replaces
		// the current pick. On a tie, the higher index wins.
		for (int i = anchorOffsets.length - 1; i >= 0; i--) {
			anchorOffset = anchorOffsets[i];
			if ((dragDirection == Direction.LEFT) && (anchorOffset > xPositon)) {
				continue;
			} else if ((dragDirection == Direction.RIGHT) && (anchorOffset < xPositon)) {
				continue;
			}

			diff = Math.abs(anchorOffset - xPositon);
			if ((nearestAnchor < 0) || (diff < minDistance)) {
				nearestAnchor = i;
				minDistance = diff;
			}
		}

		// Returns -1 when the direction filter excludes every offset. Callers check for a negative
		// result before using it.
		return (nearestAnchor);
	}

	private int clampPosition(int position) {
		// The lower bound is the last anchor's offset, not minOffset. The upper bound is
		// maxOffset.
		int minLimit = anchorOffsets[anchorOffsets.length - 1];

		return (Math.min(Math.max(position, minLimit), maxOffset));
	}

	/**
	 * Returns the number of anchor points for this pane
	 */
	public int getAnchorCount() {
		return (anchors.size());
	}

	/**
	 * Returns the parsed anchor points array
	 */
	public float[] getAnchorPositions() {
		int count = anchors.size();
		float[] anchorArray = new float[count];
		for (int i = 0; i < count; i++) {
			anchorArray[i] = anchors.get(i);
		}

		return (anchorArray);
	}

	public int getCurrentAnchorIndex() {
		return (currentAnchorIndex);
	}

	/**
	 * Returns a reference to the handle view
	 */
	public View getHandle() {
		return (handle);
	}

	/**
	 * Return the pane margin for a left handle zone at which swipe events will
	 * trigger the pane to open
	 */
	public float getLeftDragMargin() {
		return (leftDragMargin);
	}

	/**
	 * Returns the maximum possible size for the content pane
	 */
	public int getMaxContentSize() {
		return (getWidth() - anchorOffsets[anchorOffsets.length - 1] - handleWidth);
	}

	/**
	 * The "Settle" anchor period between 250 and 750 ms. Animation speed is
	 * dependent on both pane movement distance and the initial triggering
	 * velocity of the scroll event.
	 */
	protected int computeSettleDuration(int dx, float xvel) {
		int duration = 0;

		int width = getWidth();
		if (xvel != 0) {
			final float absVel = Math.abs(xvel);
			// For example, dx 300 at 1200 px/s gives round(750 * 0.25) = 188, which doubles to 376
			// ms.
			duration = Math.round(750 * Math.abs(dx / absVel));
			duration = 2 * duration;
		} else if (width > 0) {
			final float pageDelta = (float) Math.abs(dx) / width;
			// With no velocity, duration grows with distance. For example, dx 540 on a width of
			// 1080 gives 0.5 * 500 + 250 = 500 ms.
			duration = (int) (pageDelta * 500) + 250;
		}

		// Both branches are clamped into 250..750 ms. A zero width with no velocity also gives
		// 250.
		return (Math.max(250, Math.min(duration, 750)));
	}

	public boolean isCurrentAnchor(int anchorIndex) {
		return (anchorIndex == currentAnchorIndex);
	}

	/**
	 * Returns true if the current anchor point shows the content pane, false
	 * if only the handle is shown
	 */
	public boolean isPaneVisible() {
		// When a configured anchor exists at this index, open means an anchor value above zero.
		// Otherwise the offsets computed in onMeasure for the anchor-less mode decide.
		if (anchors.size() > currentAnchorIndex) {
			return (anchors.get(currentAnchorIndex) > 0.0f);
		}

		return (anchorOffsets[currentAnchorIndex] < getWidth() - getPaddingRight() - handleWidth);
	}

	/**
	 * Animates the content pane to the specified anchor offset
	 * 
	 * @param anchorIndex
	 */
	protected void animateToAnchor(int anchorIndex, float xvel) {
		scrollToAnchor(anchorIndex, xvel, true);
	}

	protected void scrollToAnchor(int anchorIndex, float xvel, boolean animateScroll) {
		// Clear the "Preserve Position" flag
		preservePosition = false;

		if (anchorIndex >= anchorOffsets.length) {
			anchorIndex = anchorOffsets.length - 1;
		}

		if (anchorIndex >= 0) {
			boolean updateCurrentAnchor = (anchorIndex != currentAnchorIndex);
			currentAnchorIndex = anchorIndex;

			// Calculate the remaining distance to the anchor position.
			// If its zero, then either there is nothing to do, or we really
			// should send out the layout change event. We only send this if the
			// index actually changes.
			final int sx = slidingLayout.getLeft();
			final int sy = slidingLayout.getTop();
			final int dx = anchorOffsets[anchorIndex] - sx;
			// The scroll only starts on a nonzero distance. Otherwise the anchor update runs only
			// when the index changed.
			if (dx != 0) {
				int duration = (animateScroll) ? computeSettleDuration(dx, xvel) : 0;
				scroller.startScroll(sx, sy, dx, 0, duration);

				// Invalidate to make sure the scroller is called to the next
				// step
				scrollState = ScrollState.SETTLING;
				invalidate();
			} else if (updateCurrentAnchor) {
				updateCurrentAnchor(anchorIndex);
			}
		}
	}

	/**
	 * Performs all required UI updates to change the current anchor from
	 * previous to new values
	 * 
	 * @param newIndex
	 */
	protected void updateCurrentAnchor(int newIndex) {
		// Hidden content is set to GONE only on a real index change to a closed anchor. Showing it
		// again happens in onDown or openToAnchor.
		if (newIndex != currentAnchorIndex) {
			// Update to new position
			currentAnchorIndex = newIndex;

			// Determine if the pane is completely closed based on the
			// anchorOffset for this anchor index
			if (isPaneVisible()) {
				requestLayout();

				if (openBackgroundColor != 0) {
					setBackgroundColor(openBackgroundColor);
				}
			} else {
				setChildVisibility(GONE);

				if (openBackgroundColor != 0) {
					setBackgroundColor(Color.TRANSPARENT);
				}
			}
		} else if (isPaneVisible()) {
			// New expanded pane width, so force a layout request. Note that if
			// anchor positions change without a change in the anchor index, this
			// will probably lead to an
			// unstable resize/drag event
			requestLayout();
		}

		if (positionListener != null) {
			positionListener.onAnchorChanged(currentAnchorIndex);
		}
	}

	public void openToAnchor(int anchorIndex) {
		// Always show the pane scroller when opened
		setChildVisibility(VISIBLE);
		animateToAnchor(anchorIndex, 0);
	}

	protected void setChildVisibility(int visibility) {
		content.setVisibility(visibility);

		if (spacer != null) {
			spacer.setVisibility(visibility);
		}
	}

	public void setAnchorPoints(float[] anchorPositions) {
		ArrayList<Float> anchorList = new ArrayList<Float>((anchorPositions != null) ? anchorPositions.length : 0);
		if (anchorPositions != null) {
			for (float f : anchorPositions) {
				anchorList.add(Float.valueOf(f));
			}
		}

		setAnchorPoints(anchorList);
	}

	public void setAnchorPoints(ArrayList<Float> anchorList) {
		// Make sure there are always at least two anchor offsets
		anchors = (anchorList != null) ? anchorList : new ArrayList<Float>();
		// At least two slots are kept so the anchor-less mode can store a closed and an open
		// offset, written in onMeasure.
		anchorOffsets = new int[Math.max(anchors.size(), 2)];
		updateAnchorOffsets(getPaddingLeft(), getWidth() - getPaddingRight(), handleWidth);
		// The index is limited to the last offset slot. The offsets array is never
		// shorter than two.
		currentAnchorIndex = Math.min(currentAnchorIndex, anchorOffsets.length - 1);

		requestLayout();
	}

	public void setAreViewsAnimating(boolean flag) {
		areViewsAnimating = flag;
	}

	public void setCurrentAnchorIndex(int anchorIndex) {
		preservePosition = true;
		updateCurrentAnchor(anchorIndex);
	}

	/**
	 * Set the pane margin for a left handle zone at which swipe events will
	 * trigger the pane to open
	 * 
	 * @param wid
	 */
	public void setLeftDragMargin(float wid) {
		leftDragMargin = wid;
	}

	public void setOnPaneBackgroundClickedListener(OnPaneBackgroundClickedListener listener) {
		backgroundClickListener = listener;
	}

	public void setOnPaneDraggedListener(OnPaneDraggedListener listener) {
		draggedListener = listener;
	}

	public void setOnPanePositionChangedListener(OnPanePositionChangedListener listener) {
		positionListener = listener;
	}

	public void setOnPaneSizeChangedListener(OnPaneSizeChangedListener listener) {
		sizeChangedListener = listener;
	}

	public interface OnPaneBackgroundClickedListener {
		void onBackgroundClicked(int xPos, int yPos);
	}

	public interface OnPaneDraggedListener {
		void onDragStarted(int currentOffset);

		void onAnchorSettled(int settledOffset);
	}

	/**
	 * Interface definition for a callback to be invoked when the position changes.
	 */
	public interface OnPanePositionChangedListener {
		/**
		 * Called when the current anchor point changes.
		 * 
		 * @param anchorIndex The new anchor index.
		 */
		void onAnchorChanged(int anchorIndex);
	}

	public interface OnPaneSizeChangedListener {
		void onPaneSizeChanged(int width, int height);
	}

	@Override
	public void computeScroll() {
		if (scrollState == ScrollState.SETTLING) {
			boolean keepGoing = scroller.computeScrollOffset();
			final int scrollerX = scroller.getCurrX();
			final int scrollerY = scroller.getCurrY();

			if (keepGoing && scrollerX == scroller.getFinalX() && scrollerY == scroller.getFinalY()) {
				scroller.abortAnimation();
				keepGoing = scroller.isFinished();
			}

			if (keepGoing) {
				if (scrollerX != slidingLayout.getLeft()) {
					setPanePosition(scrollerX);
				}

				ViewCompat.postInvalidateOnAnimation(this);
			} else if (scrollState != ScrollState.IDLE) {
				scrollState = ScrollState.IDLE;
				// Posted so the anchor update runs after this draw pass. It snaps the index to the
				// offset the layout actually reached.
				post(settleRunnable);
			}
		}
	}

	protected ViewGroup buildSlidingLayout(View outerChild, View content, View spacer) {
		ViewGroup.LayoutParams lp;

		// Encapsulate the pane and its children inside an internal view
		// wrapper
		LinearLayout internalWrapper = new LinearLayout(getContext());
		internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
		internalWrapper.setClickable(false);

		// Detach the child views, and place them inside the internal wrapper.
		// The child layout params will be revised to lay out correctly in the
		// new context.
		removeAllViews();
		if (outerChild != null) {
			lp = outerChild.getLayoutParams();
			LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(lp.width, lp.height);
			childLp.gravity = Gravity.CENTER_VERTICAL;
			childLp.rightMargin = handleMargin;
			// The negative left margin cancels the right margin, so the handle's footprint stays
			// its own width. For example, -m + width + m = width, while the handle is shifted left
			// by m.
			childLp.leftMargin = -childLp.rightMargin;
			internalWrapper.addView(outerChild, childLp);
		}

		LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		childLp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
		internalWrapper.addView(content, childLp);

		if (spacer != null) {
			// Copy the background drawable to the spacer and remove it from our
			// view
			spacer.setBackgroundDrawable(getBackground());
			// The background moves onto the spacer so it slides with the pane instead of filling
			// the whole container.
			setBackgroundDrawable(null);

			childLp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
			childLp.weight = 1f;
			internalWrapper.addView(spacer, childLp);
		}

		// Attach the inner wrapper layout to the outer wrapper, and return the
		// wrapper view
		lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(internalWrapper, lp);

		return (internalWrapper);
	}

	/**
	 * Determines whether the touch event occurred within the view's bounds,
	 * extended by the given slop.
	 */
	private boolean isTouchInView(View view, int x, int y, int slop) {
		boolean result = false;
		if ((view != null) && (view.getVisibility() == VISIBLE)) {
			int[] viewLoc = new int[2];
			view.getLocationOnScreen(viewLoc);
			int[] thisLoc = new int[2];
			getLocationOnScreen(thisLoc);
			x += thisLoc[0];
			y += thisLoc[1];

			result = (x >= viewLoc[0] - slop) && (x < viewLoc[0] + view.getWidth() + slop) && (y >= viewLoc[1] - slop) && (y < viewLoc[1] + view.getHeight() + slop);
		}

		return (result);
	}

	/**
	 * Updates the background alpha setting when the opened background color is set. The opacity
	 * fades out linearly between the first open anchor and the closed position.
	 */
	private void updateBackgroundColor() {
		if ((openBackgroundColor != 0) && (anchorOffsets.length > 1)) {
			int left = slidingLayout.getLeft();
			// At or right of the closed offset, the background is cleared.
			if (left < anchorOffsets[0]) {
				float alpha = 1;
				if (left > anchorOffsets[1]) {
					// Alpha falls linearly from anchor 1 to the closed offset. For example,
					// maxOffset 400, anchor 1 at 300 and left 350 give 0.5.
					alpha = (float) (maxOffset - left) / (maxOffset - anchorOffsets[1]);
				}

				// Make a transitional copy of the selected background color
				setBackgroundColor(Color.argb(Math.round(Color.alpha(openBackgroundColor) * alpha),
						Color.red(openBackgroundColor), Color.green(openBackgroundColor), Color.blue(openBackgroundColor)));
			} else {
				setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	/**
	 * Set the current position, thereby updating the pane layout. This method clamps the x position to the minimum and
	 * maximum position offsets defined by the anchorOffsets array.
	 * 
	 * @param x
	 */
	private void setPanePosition(float x) {
		int clampedPosition = clampPosition((int) x);
		int dx = clampedPosition - slidingLayout.getLeft();
		slidingLayout.offsetLeftAndRight(dx);
		updateBackgroundColor();
	}

	public void closePane() {
		closePaneAnimated(true);
	}

	public void closePaneAnimated(boolean animated) {
		scrollToAnchor(0, 0, animated);
	}

	/**
	 * In onFinishInflate, the handle and content views must be rebuilt using the sliding pane container view
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(handleResId);
		content = findViewById(contentResId);
		if (content == null) {
			throw new IllegalArgumentException("The content attribute is must refer to an existing child.");
		}

		// A spacer is only created with more than two anchors. It takes up the width the content
		// does not use.
		if (anchors.size() > 2) {
			spacer = new View(getContext());
		}
		slidingLayout = buildSlidingLayout(handle, content, spacer);
		contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// While closed, the content is shown on touch-down so a drag reveals it.
		if (currentAnchorIndex == 0) {
			// Show the pane content view during drag events
			setChildVisibility(VISIBLE);
		}

		return (true);
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		boolean handled;
		if (pendingBackgroundTap && (backgroundClickListener != null)) {
			backgroundClickListener.onBackgroundClicked((int) e.getX(), (int) e.getY());
			handled = true;
		} else {
			// Without a background listener, a background tap toggles the pane just as a handle
			// tap does.
			handled = pendingBackgroundTap || isTouchInView(handle, (int) e.getX(), (int) e.getY(), touchSlop);

			if (handled) {
				if (currentAnchorIndex > 0) {
					closePane();
				} else {
					// Opening from a tap always goes to anchor 1.
					openToAnchor(1);
				}

				handled = true;
			}
		}

		return (handled);
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int anchorTarget = -1;

		// Detect change direction based on velocity!
		if ((velocityX < 0) && (currentAnchorIndex < anchorOffsets.length - 1)) {
			anchorTarget = findNearestAnchor(slidingLayout.getLeft(), Direction.LEFT);
		} else if ((velocityX > 0) && (currentAnchorIndex > 0)) {
			anchorTarget = findNearestAnchor(slidingLayout.getLeft(), Direction.RIGHT);
		}

		if (anchorTarget >= 0) {
			animateToAnchor(anchorTarget, velocityX);

			if (draggedListener != null) {
				// The listener receives the anchor index, not a pixel offset.
				draggedListener.onAnchorSettled(anchorTarget);
			}
		}

		return (true);
	}

	/**
	 * Detects a touch event within the handle view bounds for opening the pane, or a horizontal scroll/drag event for
	 * the content pane. For a content pane scroll/drag, the onScroll override will end up intercepting and consuming
	 * the touch event.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result;

		final int action = MotionEventCompat.getActionMasked(ev);
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				scrollState = ScrollState.IDLE;
				lastTouchX = (int) ev.getX();
				lastTouchY = (int) ev.getY();
				pendingBackgroundTap = false;

				// Determine whether the touch lies on the content pane
				boolean paneTouch = isTouchInView(content, lastTouchX, lastTouchY, 0);
				// When the scroller reports it has not finished, the ongoing settle is stopped and
				// the touch continues as a drag of the pane.
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
					scrollState = ScrollState.DRAGGING;
					result = true;
				} else if (paneTouch) {
					// A touch inside the left drag zone is intercepted right away.
					// Otherwise the gesture is left to the children, and ignored
					// entirely when a horizontally scrolling view is found at this
					// location
					if ((leftDragMargin > 0) && (lastTouchX < leftDragLimit)) {
						result = true;
					} else {
						result = false;
						scrollDirection = findScrollDirection(slidingLayout, lastTouchX, lastTouchY);
						// Horizontal scrollers under the finger keep the gesture, so this pane
						// ignores it until the next down event.
						if (scrollDirection == ScrollDirection.SCROLL_HORIZONTAL) {
							scrollState = ScrollState.IGNORE_EVENT;
						}
					}
				} else if ((openBackgroundColor != 0) && (currentAnchorIndex > 0)) {
					// With an open background colour, a touch outside the open pane is held as a
					// possible background tap.
					pendingBackgroundTap = true;
					result = true;
				} else {
					// If not within the pane, then check whether the click is
					// within the handle view
					result = isTouchInView(handle, lastTouchX, lastTouchY, touchSlop);
					if (!result) {
						scrollState = ScrollState.IGNORE_EVENT;
					}
				}

				// The detector must see the down event, or later onScroll and onFling calls have
				// no starting point.
				if (scrollState != ScrollState.IGNORE_EVENT) {
					gestureDetector.onTouchEvent(ev);
				}

				break;

			case MotionEvent.ACTION_MOVE:
				// Interception starts only once the move resolves to DRAGGING, taking the gesture
				// away from the children.
				scrollState =
						resolveScrollState(scrollState, ev.getX() - lastTouchX, ev.getY() - lastTouchY);

				// The scroll state will be DRAGGING only if the scroll
				// direction is horizontal, and the amount of scroll exceeds the touch slop
				if (scrollState == ScrollState.DRAGGING) {
					result = true;
				} else {
					result = false;
				}

				break;

			default:
				result = false;
		}

		return (result);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout is skipped while the flag is set, so an outside animation of the sliding layout
		// is not overwritten by anchor positions.
		if (areViewsAnimating) {
			return;
		}

		// After setCurrentAnchorIndex, the pane keeps its current left instead of jumping to the
		// anchor. scrollToAnchor clears this flag.
		int leftOffset = preservePosition ? slidingLayout.getLeft() : anchorOffsets[currentAnchorIndex];
		int topOffset = getPaddingTop();
		int childWidth = Math.min(slidingLayout.getMeasuredWidth(), r - l);
		int childHeight = slidingLayout.getMeasuredHeight();
		slidingLayout.layout(leftOffset, topOffset, leftOffset + childWidth, topOffset + childHeight);
	}

	@Override
	protected void onMeasure(int wspec, int hspec) {
		int width;
		int height;

		int wmode = MeasureSpec.getMode(wspec);
		int wsize = MeasureSpec.getSize(wspec);
		int hmode = MeasureSpec.getMode(hspec);
		int hsize = MeasureSpec.getSize(hspec);

		if ((wmode == MeasureSpec.UNSPECIFIED) || (hmode == MeasureSpec.UNSPECIFIED)) {
			throw new RuntimeException("HorizontalSlidingPane cannot have UNSPECIFIED dimensions");
		}

		int contentSize, contentWidth;
		int spacerWidth, contentWidthMeasureSpec, contentHeightSpec;

		if (handle != null) {
			measureChild(handle, wspec, hspec);
			handleWidth = handle.getMeasuredWidth();
		}

		// Measure the contents and determine the resizable layout parameters
		contentSize = hsize - getPaddingTop() - getPaddingBottom();
		if (anchors.size() > 0) {
			// The spacer receives a full extra container width on top of the content width. Its
			// weight of 1 then claims all of it.
			spacerWidth = (spacer == null) ? 0 : wsize;
			updateAnchorOffsets(getPaddingLeft(), wsize - getPaddingRight(), handleWidth);

			if (currentAnchorIndex > 0) {
				// Content width is the distance from the closed offset to the current anchor, or
				// to anchor 1 when closed. For example, offsets [400, 300, 0] at index 2 give 400.
				contentWidth = anchorOffsets[0] - anchorOffsets[Math.max(currentAnchorIndex, 1)];
			} else {
				// Reached only when currentAnchorIndex is 0 or negative. It sizes the content to
				// the widest span, first to last offset.
				contentWidth = anchorOffsets[0] - anchorOffsets[anchorOffsets.length - 1];
			}
			contentWidthMeasureSpec = MeasureSpec.makeMeasureSpec(contentWidth + spacerWidth, MeasureSpec.EXACTLY);

			contentLayoutParams.width = contentWidth;
		} else {
			contentWidth = wsize - getPaddingLeft() - getPaddingRight() - handleWidth;
			contentWidthMeasureSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST);

			contentLayoutParams.width = LayoutParams.WRAP_CONTENT;
		}
		contentHeightSpec = MeasureSpec.makeMeasureSpec(contentSize, MeasureSpec.EXACTLY);

		content.setLayoutParams(contentLayoutParams);
		slidingLayout.measure(contentWidthMeasureSpec, contentHeightSpec);

		if (anchors.isEmpty()) {
			// Without anchors, closed means the content sits just right of the handle at the right
			// edge. Open is that offset minus the content's measured width.
			anchorOffsets[0] = maxOffset = wsize - getPaddingRight() - handleWidth;
			minOffset = anchorOffsets[1] = maxOffset - content.getMeasuredWidth();
		}

		// Must always set the dimension of this container object, otherwise the
		// exception will occur:
		// ViewGroup does not have a measured dimension exception
		width = wsize;
		height = hsize;
		setMeasuredDimension(width, height);

		// The optional left margin drag zone is computed after the measured
		// dimension of the container has been set, so that leftDragLimit can be
		// placed within the over pane area
		if (leftDragMargin > 0) {
			if (currentAnchorIndex > 0) {
				leftDragLimit = anchorOffsets[currentAnchorIndex];
				// The drag zone extends from the open pane's left edge by a fraction of the
				// visible pane. For example, offset 100, margin 0.1, width 1080 and handle 40 give
				// 100 + 94 = 194.
				leftDragLimit += (int) (leftDragMargin * (width - leftDragLimit - handleWidth));
			} else {
				// While closed, the whole width counts as the drag zone.
				leftDragLimit = width;
			}
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SlidingPaneSavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		SlidingPaneSavedState ss = (SlidingPaneSavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		// The restored index takes effect at the next measure and layout pass.
		currentAnchorIndex = ss.anchorIndex;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();

		SlidingPaneSavedState ss = new SlidingPaneSavedState(superState);
		ss.anchorIndex = getCurrentAnchorIndex();

		return (ss);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		scrollState = resolveScrollState(scrollState, distanceX, distanceY);
		if (scrollState == ScrollState.DRAGGING) {
			if (distanceX != 0) {
				// The pane moves opposite to the scroll distance and is clamped inside
				// setPanePosition.
				setPanePosition(slidingLayout.getLeft() - distanceX);
			}

			return (true);
		}

		return (false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (sizeChangedListener != null) {
			sizeChangedListener.onPaneSizeChanged(w, h);
		}
	}

	private ScrollState resolveScrollState(ScrollState inputState, float dx, float dy) {
		ScrollState newState = inputState;
		if (inputState == ScrollState.IDLE) {
			float absDiffX = Math.abs(dx);
			float absDiffY = Math.abs(dy);
			// Only a mostly horizontal movement past the slop starts a drag. A mostly vertical one
			// ignores the gesture only when a vertical scroller was found under the down event.
			if (absDiffX > absDiffY) {
				if (absDiffX > touchSlop) {
					newState = ScrollState.DRAGGING;

					if (draggedListener != null) {
						draggedListener.onDragStarted(currentAnchorIndex);
					}
				}
			} else if (scrollDirection == ScrollDirection.SCROLL_VERTICAL) {
				newState = ScrollState.IGNORE_EVENT;
			}
		}

		return (newState);
	}

	private ScrollDirection findScrollDirection(ViewGroup parentView, int x, int y) {
		// The base x and y are relative to the top left corner of the parent view
		int baseX = x - parentView.getLeft();
		int baseY = y - parentView.getTop();

		ScrollDirection scrollDirection = ScrollDirection.SCROLL_NONE;

		// We traverse child views in reverse order so that views in the
		// foreground are checked first.

		// TODO: This algorithm is still simplistic. For example if there are
		// two views stacked on top of each other. A view buried in the z-order
		// may have a higher absolute z-order than a disabled view placed higher
		// in the z-order. This algorithm currently doesn't distinguish in this
		// case, and will simply take the first view in the stack, even if it is
		// disabled. For practical purposes assume that such a layout would be
		// graphically nonsensical, since the buried view may never be seen.
		int childCount = parentView.getChildCount();
		for (int i = childCount - 1; i >= 0; i--) {
			View childView = parentView.getChildAt(i);
			if (childView != null) {
				if (!childView.isShown()) {
					continue;
				}

				if ((baseX >= childView.getLeft()) && (baseX < childView.getRight()) && (baseY >= childView.getTop()) && (baseY < childView.getBottom())) {
					if (childView instanceof ViewGroup) {
						// A nested result is kept unless this child itself is a horizontal
						// scroller, which overrides it and ends the scan.
						scrollDirection = findScrollDirection((ViewGroup) childView, baseX, baseY);
					}

					if ((childView instanceof HorizontalScrollView) || (childView instanceof ViewPager)
							|| (childView instanceof WebImagePager) || (childView instanceof HorizontalSlidingPane)) {
						scrollDirection = ScrollDirection.SCROLL_HORIZONTAL;
						break;
					} else if (scrollDirection == ScrollDirection.SCROLL_NONE
							&& (childView instanceof ScrollView || childView instanceof ListView || childView instanceof GridView || childView instanceof WebView)) {
						scrollDirection = ScrollDirection.SCROLL_VERTICAL;
					}
				}
			}
		}

		return (scrollDirection);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result;
		if (scrollState != ScrollState.IGNORE_EVENT) {
			result = gestureDetector.onTouchEvent(ev);
		} else {
			result = false;
		}

		final int action = MotionEventCompat.getActionMasked(ev);
		switch (action) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Cancel is treated like up, so an interrupted drag still settles on the nearest
				// anchor.
				if (scrollState == ScrollState.DRAGGING) {
					// Settle to closest anchor point
					int anchorTarget = findNearestAnchor(slidingLayout.getLeft(), Direction.ANY);
					if (anchorTarget >= 0) {
						animateToAnchor(anchorTarget, 0);

						if (draggedListener != null) {
							draggedListener.onAnchorSettled(anchorTarget);
						}
					}
				}

				break;

			default:
				break;
		}

		// The event is consumed for as long as a drag is in progress, even when the detector did
		// not handle it.
		result |= scrollState == ScrollState.DRAGGING;

		return (result);
	}
}
