/*
 * Callbacks for a favorite change that failed or that succeeded.
 */
package app.listings;

public interface FavoriteListener {
	void onFavoriteFailed(Exception ex, String propertyId);
	void onFavoriteChanged(FavoriteEvent event);
}
