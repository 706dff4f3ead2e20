/*
 * Draws five dots in a row, coloring as many as the rating from the left in a color chosen by the
 * rating and the rest in a fixed unrated color. The color is resolved once in init, which both
 * constructors call.
 */
package com.aldevex.listingdetails.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.aldevex.R;

/**
 * Displays 5 dots and colors them based on rating.
 */
public class SchoolRatingView extends View
{
	private int dotSize;
	private int rating;
	private int ratingColor;

	private Paint paint;

	/**
	 * @param rating a school rating to be displayed, use -1 for no rating
	 */
	public SchoolRatingView(Context context, int rating)
	{
		super(context);

		init(context, rating);
	}

	public SchoolRatingView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		init(context, -1);
	}

	private int resolveRatingColor(Context context, int rating)
	{
		// Zero or below returns color 0, but onDraw then colors no dot, so the value is never
		// drawn.
		if(rating <= 0)
		{
			return 0;//no rating
		}

		// Ratings of 5 or more all use the rating 5 color; for example, 7 colors all five dots
		// with it.
		int colorId = R.color.details_widget_rating_5;

		if(rating == 4)
		{
			colorId = R.color.details_widget_rating_4;
		}
		else if(rating == 3)
		{
			colorId = R.color.details_widget_rating_3;
		}
		else if(rating == 2)
		{
			colorId = R.color.details_widget_rating_2;
		}
		else if(rating == 1)
		{
			colorId = R.color.details_widget_rating_1;
		}

		return ContextCompat.getColor(context, colorId);
	}

	private void init(Context context, int rating)
	{
		this.rating = rating;
		this.ratingColor = resolveRatingColor(context, rating);

		int padding = getResources().getDimensionPixelOffset(R.dimen.normal_padding);
		// Vertical padding is a third of the horizontal one, for example 12 pixels giving 4 at top
		// and bottom.
		int paddingTop = padding / 3;
		int paddingBottom = paddingTop;

		setPadding(padding, paddingTop, padding, paddingBottom);

		dotSize = getResources().getDimensionPixelSize(R.dimen.details_school_dot_size);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		int startingPoint = dotSize / 2;
		int top = (getHeight() / 2);
		int gap = dotSize / 2;

		int segments = 5;

		for(int i = 0; i < segments; i++)
		{
			if(rating > i)
			{
				paint.setColor(ratingColor);
			}
			else
			{
				paint.setColor(0xffbbbbbb);
			}

			canvas.drawCircle(startingPoint, top, (dotSize / 2), paint);

			// Each step is one and a half dot sizes; with dotSize 10 the centers fall at 5, 20,
			// 35, 50 and 65.
			startingPoint += dotSize + gap;
		}
	}


	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The requested width counts five dot diameters plus horizontal padding, and the height is
		// one dot plus vertical padding.
		int length = (dotSize * 5) + (getPaddingLeft() + getPaddingRight());
		int height = dotSize + getPaddingTop() + getPaddingBottom();

		setMeasuredDimension(resolveSize(length, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
