/*
 * Copies a search result's listing data into a Parcelable snapshot that a chat message can carry.
 * It adds the brand's customer short code from BrandConfig and keeps only the non-empty URLs from
 * getImageUrls("l"). After construction the listing fields are only read. The draft flag and the
 * selected image index are the only state that changes while the message is written.
 * getPropertyInfo turns beds, baths and size into one summary line. The Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them.
 */
package com.aldevex.chat.models;

import android.os.Parcel;
import android.os.Parcelable;

import app.brand.BrandConfig;
import com.aldevex.search.HomeAnnotation;

import java.util.ArrayList;
import java.util.List;

/**
 * A listing shared in a chat message: what the message sends about it (ids, price, size, place,
 * photos, the listing agent) and how the message shows it. A draft is a listing attached to a
 * message still being written.
 */
public class ChatProperty implements Parcelable {
    private String listingId;
    private int mlsId = -1;
    private String mlsNumber;
    private int price;
    private String listPrice;
    private int beds;
    private double baths;
    private int squareFeet;
    private String city;
    private String state;
    private String address;
    private String shortCode;
    private String agentId;
    /**
     * Starts as an empty list rather than null, so the Parcel constructor can fill it with
     * readStringList and getImages never returns null.
     */
    private ArrayList<String> images = new ArrayList<String>();
    private boolean draft;
    private int selectedImageIndex;

    public ChatProperty(HomeAnnotation annotation) {
        listingId = annotation.getPropertyUid();
        mlsId = annotation.getMlsId();
        mlsNumber = annotation.getMls();
        price = annotation.getPrice();
        listPrice = annotation.getPriceText();
        beds = annotation.getBedrooms();
        baths = annotation.getBathrooms();
        squareFeet = annotation.getSqrFootage();
        city = annotation.getCity();
        state = annotation.getState();
        address = annotation.getAddress();
        shortCode = BrandConfig.getInstance().getString("mraCustomerShortCode");
        agentId = annotation.getListingAgentId();
        // Null and empty URLs are skipped, so the message never holds a blank image entry.
        for (String url : annotation.getImageUrls("l")) {
            if (url != null && url.length() > 0)
                images.add(url);
        }
    }

    public String getListingId() {
        return listingId;
    }

    // The MLS the listing is in; -1 when unknown
    public int getMlsId() {
        return mlsId;
    }

    public String getMlsNumber() {
        return mlsNumber;
    }

    public int getPrice() {
        return price;
    }

    public String getListPrice() {
        return listPrice;
    }

    public int getBeds() {
        return beds;
    }

    public double getBaths() {
        return baths;
    }

    public int getSquareFeet() {
        return squareFeet;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getAddress() {
        return address;
    }

    public String getShortCode() {
        return shortCode;
    }

    public String getAgent() {
        return agentId;
    }

    public String getAgentId() {
        return agentId;
    }

    // The beds, baths and size line shown under the address; parts that are not known are left out
    public String getPropertyInfo() {
        // Shows only positive values, joined by " | ". Whole baths drop the decimal: beds 3, baths
        // 2.0 and size 1500 give "3 bd | 2 ba | 1,500 sqft", grouped by the default locale. Beds 0
        // with baths 1.5 gives "1.5 ba", and all zeros give "".
        StringBuilder info = new StringBuilder();
        if (beds > 0)
            info.append(beds).append(" bd");
        if (baths > 0) {
            if (info.length() > 0) info.append(" | ");
            info.append(baths == Math.floor(baths) ? String.valueOf((int) baths) : String.valueOf(baths)).append(" ba");
        }
        if (squareFeet > 0) {
            if (info.length() > 0) info.append(" | ");
            info.append(String.format("%,d", squareFeet)).append(" sqft");
        }
        return info.toString();
    }

    public List<String> getImages() {
        return images;
    }

    public List<String> getImageUrls() {
        return images;
    }

    public boolean isDraft() {
        return draft;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public int getSelectedImageIndex() {
        return selectedImageIndex;
    }

    public void setSelectedImageIndex(int selectedImageIndex) {
        this.selectedImageIndex = selectedImageIndex;
    }

    protected ChatProperty(Parcel in) {
        listingId = in.readString();
        mlsId = in.readInt();
        mlsNumber = in.readString();
        price = in.readInt();
        listPrice = in.readString();
        beds = in.readInt();
        baths = in.readDouble();
        squareFeet = in.readInt();
        city = in.readString();
        state = in.readString();
        address = in.readString();
        shortCode = in.readString();
        agentId = in.readString();
        // readStringList fills the existing list, which is why images must not be null here. It
        // pairs with writeStringList in writeToParcel.
        in.readStringList(images);
        draft = in.readInt() != 0;
        selectedImageIndex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(listingId);
        out.writeInt(mlsId);
        out.writeString(mlsNumber);
        out.writeInt(price);
        out.writeString(listPrice);
        out.writeInt(beds);
        out.writeDouble(baths);
        out.writeInt(squareFeet);
        out.writeString(city);
        out.writeString(state);
        out.writeString(address);
        out.writeString(shortCode);
        out.writeString(agentId);
        out.writeStringList(images);
        out.writeInt(draft ? 1 : 0);
        out.writeInt(selectedImageIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatProperty> CREATOR = new Creator<ChatProperty>() {
        @Override
        public ChatProperty createFromParcel(Parcel in) {
            return new ChatProperty(in);
        }

        @Override
        public ChatProperty[] newArray(int size) {
            return new ChatProperty[size];
        }
    };
}
