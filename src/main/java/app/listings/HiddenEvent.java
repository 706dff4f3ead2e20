/*
 * A value object for one finished hide or unhide: the listing id, the property id and whether the
 * property ended up hidden, each read through a getter.
 */
package app.listings;

public class HiddenEvent {
	private int listingId;
	private String propertyId;
	private boolean hidden;
	
	public HiddenEvent(int listingId, String propertyId, boolean isHidden) {
		this.listingId = listingId;
		this.propertyId = propertyId;
		this.hidden = isHidden;
	}

	public int getListingId() {
		return listingId;
	}

	public String getPropertyId() {
		return propertyId;
	}

	public boolean isHidden() {
		return hidden;
	}
}
