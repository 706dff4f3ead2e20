/*
 * Holds a handler and an id, and on each long click calls the handler with that id and the view.
 */
package callback;

/**
 * Long-click listener that a data binding hands to its views: it passes the long click on to the binding
 * with the source id the binding gave it.
 */
public final class ViewLongClickListener implements android.view.View.OnLongClickListener {
    final LongClickHandler mListener;
    final int mSourceId;

    public ViewLongClickListener(LongClickHandler listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public boolean onLongClick(android.view.View callbackArg_0) {
        // The handler's result is returned unchanged; under Android's contract, true marks the
        // long click as consumed.
        return mListener.onLongClick(mSourceId, callbackArg_0);
    }

    public interface LongClickHandler {
        boolean onLongClick(int sourceId, android.view.View callbackArg_0);
    }
}
