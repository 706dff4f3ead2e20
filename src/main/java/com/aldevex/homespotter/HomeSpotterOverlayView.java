package com.aldevex.homespotter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.events.AnnotationEvent;
import com.aldevex.search.HomeAnnotation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import events.EventBus;

/**
 * Overlay that places one HomeSpotterCoordinateView per annotation on screen from the device
 * heading and pitch, and draws the compass along the bottom-left corner. On phones it also hosts a
 * detail pager along the top.
 */
public class HomeSpotterOverlayView extends RelativeLayout implements PropertyDetailPagerAdapter.PageSelectionListener
{
    private static final String TAG = HomeSpotterOverlayView.class.getSimpleName();
    
    private CompassView compass;
    
    // Holds the horizontal viewing angle.
    private int horizontalAngle = 45;
    // Holds the vertical viewing angle.
    private int verticalAngle = 45;
    // Holds the horizon offset.
    private float horizonOffset;
    
    private float angleStep;
    private int width;
    private int height;
    
    private int verticalScale;
    
    private int itemWidth;
    private int itemHeight;
    
    private float[] orientation;
    
    private Paint paint;
    
    private LinkedList<Long> frameTimes; 
    private static final float nanosPerSecond = (float)TimeUnit.SECONDS.toNanos(1);
    
    private List<HomeSpotterCoordinateView> coordinateViews;
    private HomeSpotterCoordinateView selectedView;
    
    private int orientationMode = 0;
    
    private PropertyDetailPagerAdapter pagerAdapter;
    private ViewPager pager;
    
    private Context context;
    
    /**
     * Compass side length in dp. It is converted to pixels with the display density.
     */
    private static final float DIP_SIZE = 148;
    
    private float density;
    
    public HomeSpotterOverlayView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }
    
    public HomeSpotterOverlayView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }
    
    /**
     * Adds the compass view to the overlay.
     */
    private void addCompass()
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int compassSize = Math.round(metrics.density * DIP_SIZE);
        LayoutParams lp = new LayoutParams(compassSize, compassSize);
        compass = new CompassView(context);
        compass.setLayoutParams(lp);
        layoutCompass();
    }
    
    //##########################################################################
    @Override
    public void onItemSelected(int position)
    {
        // Unselect the view currently selected.
        selectedView.setSelected(false);
        // Get the view corresponding to the item position and select it.
        selectedView = findCoordinateView(position);
        if (selectedView != null) selectedView.setSelected(true);
    }
    
    /**
     * Ready once the first measure has created the compass, which setAnnotations needs.
     */
    public boolean isReady()
    {
        return compass != null;
    }
    
    public boolean canPage()
    {
        return true;
    }
    
    public void selectCoordinate(HomeSpotterCoordinateView view)
    {
        if (view != null)
        {
            if (selectedView != null)
            {
                selectedView.setSelected(false);
                if (selectedView.equals(view))
                {
                    selectedView = null;
                    showCoordinateDetail(false);
                    return;
                }
            }
            selectedView = view;
            selectedView.setSelected(true);
            showCoordinateDetail(true);
        }
        else
        {
            if (selectedView != null)
            {
                selectedView.setSelected(false);
                selectedView = null;
            }
            showCoordinateDetail(false);
        }
    }
    
    /**
     * Finds the first coordinate record that has an index less than or equal to the integer
     * given as a parameter. For example, if there are four coordinate records, each with 5
     * annotations, then the indexes would be 0, 5, 10, and 15. Passing any integer from 0 to 4
     * would result in the first coordinate record being selected. Passing any integer from 5
     * to 9 would result in the second coordinate being selected and so forth.
     * @param item The item position to select.
     */
    private HomeSpotterCoordinateView findCoordinateView(int item)
    {
        // Running total of annotations. With views holding 3, 2 and 4 annotations, item 4 gives
        // totals 3 and then 5, so the second view is returned. An item past the total, or an empty
        // list, returns null.
        int itemCount = 0;
        for (HomeSpotterCoordinateView coordinateView : coordinateViews)
        {
            itemCount += coordinateView.getAnnotationCount();
            if (itemCount > item) return coordinateView;
        }
        return null;
    }
    
    private float computeHorizonOffset(float pitch)
    {
        // The offset grows by a tenth of a degree for each degree of pitch away from 90 in either
        // direction. With horizonOffset 80, a pitch of 100 or of 80 both give 81.
        if (pitch > 90) return horizonOffset + (pitch - 90) * 0.1f;
        else return horizonOffset - (pitch - 90) * 0.1f;
    }
    
    private Rect computeViewRect(Rect base, HomeSpotterCoordinateView coordinate)
    {
        // Compute the bearing.
        float bearing = (float)((coordinate.getCoordinate().getBearing() * 360.0) / (2.0 * Math.PI));
        
        float degreeDiff = 0;
            
        // BearingDiff is necessary because the base rect can span the targeted
        // bearing, which will cause left to be greater than right. This is really
        // an edge case. So in the event that we are between the 180-360 heading
        // region and the 0-10 heading region, we have to calculate bearingDiff like
        // this. 
        if (base.left >= bearing && bearing <= base.right) degreeDiff = 360f - base.left + bearing;
        else degreeDiff = bearing - base.left;
        
        // This ensures that degreeDiff will be within the range -180 and +180
        // degrees. It fixes an edge case due to the previous condition where
        // degreeDiff will be greater than 180 degrees or less than -180 degrees.
        while (degreeDiff < -180 || degreeDiff > 180)
        {
            if (degreeDiff < -180) degreeDiff = degreeDiff + 360;
            if (degreeDiff > 180) degreeDiff = degreeDiff - 360;
        }
        
        // Maps degrees from the left edge of the view window to pixels, then centres the item.
        // With horizontalAngle 45, width 900 and a difference of 22.5 degrees, this gives 450
        // minus half the item width.
        float left = (degreeDiff / horizontalAngle) * width - (itemWidth / 2);
        
        // Screen full rotation = 360 degree span.
        float fullRotationDegrees = (360f / horizontalAngle) * width;
        
        // If the item were rotated right beyond the end viewable area, then
        // shift it to the left.
        if (left + itemWidth > fullRotationDegrees)
        {
            left = left - fullRotationDegrees;
        }
        
        // Apply vertical offset because of the height of the items.
        int top = computeViewTop(coordinate.getCoordinate());  
        
        // The passed-in base Rect is overwritten and returned. The caller must pass a fresh Rect
        // on each call.
        base.left = (int)left;
        base.right = itemWidth + (int)left;
        base.top = top;
        base.bottom = itemHeight + top;
        
        return base;
    }
    
    /**
     * Compute the y value from the center of the item.
     * @param coordinate The coordinate we will be using to compute the y-coordinate value.
     * @return The y-coordinate, kept between a sixth of the height and the top of the compass.
     */
    private int computeViewTop(AnnotationLocation coordinate)
    {
        // Compute the centers.
        double yVirtCenter = height / 2;
        
        // Compute the virtual scale point used to size the offset within the overlay.
        double nearPoint = height / 165;
                
        // groundDistance is the distance between which measures distance based
        // on the difference between the two location altitudes. In essence,
        // it just computes the distance as a line, which never resembles a curve.
        double groundDist = ((int)Math.pow(coordinate.getGroundDistance(), 2) % (40 * 40)) - 750;
        
        double diff = groundDist * density;
        int y = (int)(yVirtCenter + (verticalScale * diff) / (verticalAngle * nearPoint));
        // The upper bound is applied first, then the lower bound. If the compass top is above
        // height/6, height/6 is used.
        y = Math.max(Math.min(y, compass.getTop() - (itemHeight / 2)), height / 6);
        return y;
    }
    
    private Rect computeBaseRect(float heading, float pitch)
    {
        // Left and right are in degrees of heading, not pixels. Left is wrapped into -180..180,
        // but right = left + horizontalAngle can exceed 180.
        int left = (int)(heading - (horizontalAngle / 2));
        
        while (left < -180 || left > 180)
        {
            if (left < -180) left += 360;
            if (left > 180) left -= 360;
        }
        
        int right = left + horizontalAngle;
        
        // Top is pitch plus half the vertical angle, so top is greater than bottom. The Rect is
        // inverted by design.
        int top = (int)(pitch + (verticalAngle / 2));
        int bottom = (int)(pitch - (verticalAngle / 2));
        
        return new Rect(left, top, right, bottom);
    }
    
    private void init(Context context)
    {
        this.context = context;
        
        itemWidth = getResources().getDimensionPixelSize(R.dimen.home_spotter_overlay_width);
        // On tablets the vertical scale equals the item height. Phones halve it below.
        verticalScale = itemHeight = getResources().getDimensionPixelSize(R.dimen.home_spotter_overlay_height);
        
        orientation = new float[]{0,0,0};
        coordinateViews = new ArrayList<HomeSpotterCoordinateView>();
        
        density = getResources().getDisplayMetrics().density;
        
        frameTimes = new LinkedList<Long>();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.YELLOW);
        paint.setTextSize(20 * density);
        paint.setFakeBoldText(true);
        
        if (!BaseApplication.isTablet())
        {
            verticalScale = itemHeight / 2;
            
            // The pager exists only on phones. showCoordinateDetail relies on a null pager to post
            // a selection event instead.
            pager = new HomeSpotterViewPager(context);
            pagerAdapter = new PropertyDetailPagerAdapter(context, pager, this);
            pager.setAdapter(pagerAdapter);
            pager.setOnPageChangeListener(pagerAdapter);
            pager.setBackgroundResource(R.color.transparent_35);
            pager.setFitsSystemWindows(true);
            pager.setVisibility(GONE);
            
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_TOP);
            
            addView(pager, lp);
        }
        
        // Compute the horizon offset and angle step based on its density.
        horizonOffset = 80;
        
        // A denser screen gives a smaller angle step. The step is subtracted from twice the
        // vertical angle when horizonOffset is recomputed.
        if (density >= 3.0f) angleStep = 5;
        else if (density >= 2.0f) angleStep = 10;
        else if (density >= 1.5f) angleStep = 15;
        else angleStep = 20;
        
        if (BaseApplication.isTablet())
        {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) horizonOffset += 5;
        }
        
        // A ViewGroup skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
    }
    
    /**
     * Handles parceling out the events to the sub-views of the overlay for drawing.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        // The compass is created only in onMeasure once the size is non-zero, so drawing must not
        // run before the first measure.
        compass.drawWithHeading(canvas, orientation);
        
        canvas.save();
        
        // Null check.
        if (coordinateViews != null && !coordinateViews.isEmpty())
        {
            for (HomeSpotterCoordinateView coordinateView : coordinateViews)
            {
                // Get the base rectangle computed by heading and pitch.
                Rect base = computeBaseRect(orientation[0], computeHorizonOffset(orientation[1]));
                
                // Compute the final positions.
                Rect finalPos = computeViewRect(base, coordinateView);
                
                // If the view is rendered on-screen, then draw it.
                if (isInBounds(finalPos))
                {
                    logging.Logger.debug(String.format("l,t,r,b: %s, %s, %s, %s", finalPos.left, finalPos.top, finalPos.right, finalPos.bottom));
                    // The view is laid out at its screen position before drawing. onTouchEvent
                    // reads these bounds for hit testing.
                    coordinateView.layout(finalPos.left, finalPos.top, finalPos.right, finalPos.bottom);
                    coordinateView.draw(canvas);
                }
                else coordinateView.layout(0, 0, 0, 0);
            }
        }
        
        canvas.restore();
    }
    
    private float getFpsCount()
    {
        long lastTime = System.nanoTime();
        
        float timeInSeconds = 0;
        float fps = 0;
        
        // Elapsed time is measured from the oldest of up to 60 stored timestamps. The first call
        // returns 0.
        if (frameTimes.size() > 0) timeInSeconds = (lastTime - frameTimes.getFirst()) / nanosPerSecond; 
        
        frameTimes.addLast(lastTime);
        
        if (frameTimes.size() > 60) frameTimes.removeFirst();
        
        if (timeInSeconds > 0) fps = frameTimes.size() / timeInSeconds;
        
        return fps;
    }
    
    private void layoutCompass()
    {
        float density = getResources().getDisplayMetrics().density;
        int margin = (int)(8 * density);
        
        int compassSize = Math.round(density * DIP_SIZE);
        
        // The compass is placed in the bottom-left corner with an 8 dp margin. This depends on
        // height being set, so it is called only from onMeasure.
        compass.layout(margin, height - compassSize - margin, compassSize + margin, height - margin);
    }
    
    private boolean isInBounds(Rect view)
    {
        return view.right > 0 && view.left < width && view.bottom > 0 && view.top < height;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int oldWidth = width;
        int oldHeight = height;
        
        this.width = MeasureSpec.getSize(widthMeasureSpec);
        this.height = MeasureSpec.getSize(heightMeasureSpec);
        
        setMeasuredDimension(width, height);
        
        // The compass is created on the first measure with a non-zero size. Later size changes
        // only lay it out again.
        if (compass == null && width != 0 && height != 0)
        {
            addCompass();
        }
        else if (compass != null && (oldHeight != height ||
                                     oldWidth != width))
        {
            layoutCompass();
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean result = false;
        
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Raw screen coordinates are compared against the layout positions, so this assumes
            // the overlay sits at the screen origin.
            float x = event.getRawX();
            float y = event.getRawY();
            
            for (HomeSpotterCoordinateView view : coordinateViews)
            {
                // A view at 0,0 is taken as never laid out, meaning never drawn on screen, and is
                // skipped.
                if (view.getLeft() == 0 && view.getTop() == 0) continue;
                int viewLeft = view.getLeft();
                int viewRight = viewLeft + itemWidth;
                int viewTop = view.getTop();
                int viewBottom = viewTop + itemHeight;
                
                if (x > viewLeft && x < viewRight && y > viewTop && y < viewBottom)
                {
                    selectCoordinate(view);
                    result = true;
                    break;
                }
            }
            
            // With no hit, passing the current selection again clears it, because selectCoordinate
            // toggles off an equal view. With nothing selected, it hides the detail.
            if (!result) selectCoordinate(selectedView);
            
            // Every ACTION_DOWN is consumed, so later events of the gesture are delivered here.
            result = true;
        }
        else result = super.onTouchEvent(event);
        
        return result;
    }
    
    private void showCoordinateDetail(boolean show)
    {
        if (show)
        {
            if (pager != null)
            {
                pagerAdapter.selectItem(selectedView.getCoordinate());
                pager.setVisibility(View.VISIBLE);
            }
            else
            {
                HomeAnnotation annotation = selectedView.getCoordinate().getAnnotation();
                EventBus.post(new AnnotationEvent(AnnotationEvent.Type.Selected, annotation, 0));
            }
        }
        else
        {
            if (pager != null) pager.setVisibility(View.GONE);
        }
    }
    
    public void setAnnotations(List<AnnotationLocation> coordinateViews)
    {
        if (pagerAdapter != null) pagerAdapter.setItems(coordinateViews);
        
        // The compass must already exist, so this must be called after the first measure.
        compass.setCoordinates(coordinateViews);
        
        this.coordinateViews.clear();
        if (coordinateViews != null)
        {
            for (AnnotationLocation coordinate : coordinateViews)
            {
                HomeSpotterCoordinateView view = new HomeSpotterCoordinateView(context, coordinate);
                this.coordinateViews.add(view);
            }
        }
        
        invalidate();
    }
    
    public void setOrientation(float[] orientation, int orientationMode)
    {
        this.orientation = orientation;
        
        if (compass != null) compass.setArcAngle(horizontalAngle);
        
        this.orientationMode = orientationMode;
        
        postInvalidate();
    }
    
    /**
     * Sets the current horizontal viewing angle.
     * @param horizontalViewAngle The new viewing angle.
     */
    public void setHorizontalViewingAngle(float horizontalViewAngle)
    {
        // In orientation mode 0 the camera's horizontal angle drives the heading span. In any
        // other mode the two angles swap roles.
        if (orientationMode == 0)
        {
            this.horizontalAngle = Math.round(horizontalViewAngle);
            if (compass != null) compass.setArcAngle((int)horizontalViewAngle);
        }
        else
        {
            verticalAngle = Math.round(horizontalViewAngle);
            // Example: a vertical angle of 45 with an angle step of 10 gives a horizon offset of
            // 80.
            horizonOffset = (verticalAngle * 2) - angleStep;
        }
    }
    
    /**
     * Sets the current vertical viewing angle.
     * @param verticalViewAngle The new viewing angle.
     */
    public void setVerticalViewingAngle(float verticalViewAngle)
    {
        // The horizontal and vertical angles swap roles when the orientation mode is not 0.
        if (orientationMode == 0)
        {
            verticalAngle = Math.round(verticalViewAngle);
            horizonOffset = (verticalAngle * 2) - angleStep;
        }
        else
        {
            horizontalAngle = Math.round(verticalViewAngle);
            if (compass != null) compass.setArcAngle((int)verticalViewAngle);
        }
    }
}
