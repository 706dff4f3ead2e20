/*
 * Callbacks for a hide or unhide that failed or succeeded.
 */
package app.listings;

public interface HiddenListingListener {
	void onHideFailed(Exception ex, String propertyId);
	void onHideChanged(HiddenEvent event);
}
