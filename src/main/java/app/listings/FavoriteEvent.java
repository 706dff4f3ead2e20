/*
 * Holds one finished favorite change: the listing id, the property id, and whether the property
 * was marked favorite.
 */
package app.listings;

public class FavoriteEvent {
	private int listingId;
	private String propertyId;
	private boolean favorite;
	
	public FavoriteEvent(int listingId, String propertyId, boolean isFavorite) {
		this.listingId = listingId;
		this.propertyId = propertyId;
		this.favorite = isFavorite;
	}

	public String getPropertyId() {
		return propertyId;
	}
}
