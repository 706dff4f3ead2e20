package com.aldevex.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Instead of findView, caches each subview in the view's tag as a local sparse array.
 */

public class ViewUtils3 {
	/**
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
			ret = parentView.findViewById(cacheId);
			viewCache.put(cacheId, ret);
		}

		return (T)ret;
	}
}
