/*
 * Error-clearing watchers work with view tags. attachWatcher or attachLayoutWatcher tags a field
 * with its ErrorType and adds a TextWatcher. Once the input passes that type's check, the watcher
 * clears the error display and removes itself. A non-null tag marks a field as already watched, so
 * repeated attach calls add no second listener until the watcher detaches and clears the tag.
 * Plain TextView errors go through setTextOrHide, and TextInputLayout fields use setErrorEnabled.
 */
package com.aldevex.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.aldevex.R;
import com.aldevex.widgets.ClickableTextSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for input error display, height and fade animations, HTML links and soft keyboard
 * control, and a subview lookup cached in the parent's tag. Each view animation lasts 250 ms.
 */
public class ViewUtils
{
	public enum ErrorType
	{
		Email,
		Generic,
		FirstName,
		LastName,
		Password,
		Phone
	}
	
	public static void attachWatcher(ErrorType type, TextView errorViewGroup, TextView... textViews)
	{
		// One watcher is shared by all given views; its removeWatcher detaches it from every one,
		// including views skipped here because they already had a tag.
		TextWatcher watcher = createTextWatcher(type, errorViewGroup, textViews);
		for (TextView textView : textViews)
			if (textView.getTag() == null)
			{
				textView.setTag(type);
				textView.addTextChangedListener(watcher);
			}
	}
	
	public static void attachLayoutWatcher(ErrorType type, TextInputLayout textInputLayout)
	{
		// A null layout or a layout without an EditText leaves nothing attached.
		if (null != textInputLayout)
		{
			TextWatcher watcher = createLayoutWatcher(type, textInputLayout);
			TextView editText = textInputLayout.getEditText();
			if (null != editText)
			{
				if (null == editText.getTag())
				{
					editText.setTag(type);
					editText.addTextChangedListener(watcher);
				}
			}
		}
	}
	
	public static void collapseView(final View v, final boolean removeFromViewTree)
	{
		// Uses the height from the last measure pass, so the view should already be laid out.
		final int initialHeight = v.getMeasuredHeight();
		
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				if(interpolatedTime == 1){
					if (removeFromViewTree)
						v.setVisibility(View.GONE);
				}else{
					// Shrinks linearly, e.g. 200 px at 0.25 becomes 150. The last frame only
					// changes visibility, and only when removeFromViewTree is set.
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}
		
			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		
		a.setDuration(250);
		v.startAnimation(a);
	}
	
	public static void crossFade(final View inactiveView, View activeView)
	{
		if (activeView != null)
		{
			activeView.clearAnimation();
			activeView.setAlpha(0);
			activeView.setVisibility(View.VISIBLE);
			
			// Starting from alpha 0 and VISIBLE makes the fade-in run from blank. The null
			// listener drops any listener left from an earlier fade-out that would hide this view.
			activeView
				.animate()
				.alpha(1)
				.setDuration(250)
				.setListener(null);
		}
		
		if (inactiveView != null)
		{
			inactiveView.clearAnimation();
			
			inactiveView
				.animate()
				.alpha(0)
				.setDuration(250)
				.setListener(new AnimatorListenerAdapter() {
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void onAnimationCancel(Animator animator) {
						// Remove the listener when the animation is canceled
						animator.removeAllListeners();
					}
					
					@Override
					public void onAnimationEnd(Animator animator) {
						// GONE takes the faded view out of layout and touch handling, which alpha
						// 0 alone does not.
						inactiveView.setVisibility(View.GONE);
					}
				});
		}
	}
	
	// replaces the URL spans of the parsed HTML with clickable spans that report to the listener
	public static CharSequence fromHtmlWithLinks(String text, ClickableTextSpan.OnSpanClickListener listener)
	{
		SpannableStringBuilder parsedText = new SpannableStringBuilder(Html.fromHtml(text));
		int length = text.length();
		// The range uses the raw HTML length, which is at least as long as the parsed text when
		// tags are stripped, so every span is found.
		URLSpan[] spans = parsedText.getSpans(0, length, URLSpan.class);
		for (URLSpan span : spans)
		{
			int start = parsedText.getSpanStart(span);
			int end = parsedText.getSpanEnd(span);
			int flags = parsedText.getSpanFlags(span);
			ClickableTextSpan clickable = new ClickableTextSpan(span.getURL(), listener);
			// The clickable span takes the same range and flags before the URL span is removed, so
			// the link text keeps a span throughout.
			parsedText.setSpan(clickable, start, end, flags);
			parsedText.removeSpan(span);
		}
		return parsedText;
	}
	
	/**
	 * Hide the error view and restore the default text color
	 */
	public static void resetTextViews(TextView errorViewGroup, TextView... textViews)
	{
		setTextOrHide(null, errorViewGroup, textViews);
	}
	
	public static void setTextOrHide(String text, TextView errorViewGroup, TextView... textViews)
	{
		// Null or empty text hides the error view and leaves its old text in place; any other text
		// shows it and sets every field to the fixed error color.
		boolean empty = TextUtils.isEmpty(text);
		if (!empty)
		{
			errorViewGroup.setText(text);
		}
		errorViewGroup.setVisibility(empty ? View.GONE : View.VISIBLE);
		for (TextView textView : textViews)
			textView.setTextColor(empty ? textView.getResources().getColor(R.color.default_text_color) : -2490368);
	}
	
	public static void expandView(final View v)
	{
		// Measures first because the target height is needed before the height is forced to 0.
		v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final int targetHeight = v.getMeasuredHeight();
		
		// Zeroing the height before making the view VISIBLE keeps it from flashing at full size.
		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				// Grows linearly, e.g. a 200 px target is 100 at 0.5. The last frame switches to
				// WRAP_CONTENT so later content changes can still resize the view.
				v.getLayoutParams().height = interpolatedTime == 1
					? ViewGroup.LayoutParams.WRAP_CONTENT
					: (int)(targetHeight * interpolatedTime);
				v.requestLayout();
			}
			
			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};
		
		a.setDuration(250);
		v.startAnimation(a);
	}
	
	private static TextWatcher createTextWatcher(final ErrorType type, final TextView errorViewGroup, final TextView... textViews)
	{
		return new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				switch (type)
				{
					case Generic:
						if (!TextUtils.isEmpty(s))
						{
							ViewUtils.resetTextViews(errorViewGroup, textViews);
							removeWatcher();
						}
						break;
					case Email:
						if (ViewUtils.isValidEmail(s))
						{
							ViewUtils.resetTextViews(errorViewGroup, textViews);
							removeWatcher();
						}
						break;
					case Password:
						// With two or more views, the error clears when the first two match
						// ignoring case; with one, it clears once the text has 6 or more
						// characters.
						if (textViews.length > 1)
						{
							if (textViews[0] != null && textViews[1] != null)
							{
								if (String.valueOf(textViews[0].getText())
									.equalsIgnoreCase(
										String.valueOf(textViews[1].getText())))
								{
									ViewUtils.resetTextViews(
										errorViewGroup,
										textViews);
									removeWatcher();
								}
							}
						}
						else if (s.length() >= 6) // textViews.length <= 1
						{
							ViewUtils.resetTextViews(errorViewGroup, textViews);
							removeWatcher();
						}
						break;
				}
			}
			
			protected void removeWatcher()
			{
				for (TextView textView : textViews)
				{
					// Clearing the tag lets attachWatcher attach again later.
					textView.setTag(null);
					textView.removeTextChangedListener(this);
				}
			}
		};
	}
	
	private static TextWatcher createLayoutWatcher(final ErrorType type, final TextInputLayout textInputLayout)
	{
		return new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				switch (type)
				{
					case Generic:
						if (!TextUtils.isEmpty(s))
						{
							textInputLayout.setErrorEnabled(false);
							removeWatcher();
						}
						break;
					case Email:
						if (ViewUtils.isValidEmail(s))
						{
							textInputLayout.setErrorEnabled(false);
							removeWatcher();
						}
						break;
					case Password:
						// Only the length rule applies here, since a layout wraps a single
						// EditText.
						if (s.length() >= 6)
						{
							textInputLayout.setErrorEnabled(false);
							removeWatcher();
						}
						break;
				}
			}
			
			protected void removeWatcher()
			{
				TextView editText = textInputLayout.getEditText();
				if (null != editText)
				{
					editText.setTag(null);
					editText.removeTextChangedListener(this);
				}
			}
		};
	}

	/**
	 * @param visible Show keyboard if true, hide otherwise
	 */
	public static void setKeyboardVisible(Context context, View view, boolean visible)
	{
		// In milliseconds; posting after a short delay gives the focus change time to reach the
		// input method.
		final long SHOW_KEYBOARD_DELAY = 200;
		
		setKeyboardVisibleDelayed(context, view, visible, SHOW_KEYBOARD_DELAY);
	}
	
	public static void setKeyboardVisibleDelayed(Context context, View view, boolean visible, long delay)
	{
		// A null context or view makes the call a no-op.
		if (context == null || view == null)
		{
			return;
		}
		final InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visible)
		{
			// Focus is requested at once, before the delayed show, because showSoftInput acts on
			// the focused view.
			view.requestFocus();
			view.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					im.showSoftInput(view, 0);
				}
			}, delay);
		}
		else
		{
			view.clearFocus();
			view.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					// The window token is read when the runnable runs, not when it is posted.
					im.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}, delay);
		}
	}
	
	public static boolean isValidEmail(CharSequence target)
	{
		Pattern pattern = Pattern.compile(".+@.*\\..{2,}");  // look for an @ somewhere in the string, then a . anywhere after that with at least 2 chars after the .
		Matcher matcher = pattern.matcher(target); 
		return matcher.matches();
	}

	/**
	 * Instead of findView, caches each subview in the view's tag as a local sparse array.
	 * The parent's tag is taken over for the cache, and a tag of another type throws
	 * ClassCastException. A lookup that finds nothing stores null, so it is searched again on the
	 * next call.
	 */
	@SuppressWarnings ("unchecked")
	public static <T extends View> T findViewCached(final View parentView, final int cacheId) {
		SparseArray<View> viewCache = (SparseArray<View>)parentView.getTag();
		if (viewCache == null) {
			viewCache = new SparseArray<>();
			parentView.setTag(viewCache);
		}

		View ret = viewCache.get(cacheId);
		if (ret == null) {
			// Each id is looked up once per parent; replacing the parent's tag elsewhere discards
			// the whole cache.
			ret = parentView.findViewById(cacheId);
			viewCache.put(cacheId, ret);
		}

		return (T)ret;
	}
}
