// Stands in for androidx.databinding:databinding-runtime (not served here): keeps the listener a binding
// adapter last set on a view, so the adapter can remove it when it sets another.
package androidx.databinding.adapters;

import android.view.View;

public class ListenerUtil {
    @SuppressWarnings("unchecked")
    public static <T> T trackListener(View view, T listener, int listenerResourceId) {
        // This stub always keeps the listener in the view's keyed tag. Below API 14, the library
        // keeps it in a weak map instead.
        final T oldValue = (T) view.getTag(listenerResourceId);
        view.setTag(listenerResourceId, listener);
        return oldValue;
    }
}
