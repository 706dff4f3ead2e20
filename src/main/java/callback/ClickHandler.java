/*
 * Holds a callback and an id, and on each click calls the callback with that id and the clicked
 * view.
 */
package callback;

/**
 * Click listener that a data binding hands to its views: it passes the click on to the binding with the
 * source id the binding gave it, so one binding can tell its clickable views apart.
 */
public final class ClickHandler implements android.view.View.OnClickListener {
    final ClickCallback mListener;
    final int mSourceId;

    public ClickHandler(ClickCallback listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View callbackArg_0) {
        // The id is fixed per handler, so views that need distinct ids each need their own
        // ClickHandler.
        mListener.onClick(mSourceId, callbackArg_0);
    }

    public interface ClickCallback {
        void onClick(int sourceId, android.view.View callbackArg_0);
    }
}
