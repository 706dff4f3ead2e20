package com.aldevex.apis;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Identifies a cart's id with its name/type, and the number of contacts in the cart (if available)
 */
public class MraCartInfo extends MraKeyValue {

    /**
     * Describes an in-common type of cart
     */
    public enum CartType {
        AutoEmail("Auto Email"),
        ContactCart("Cart"),
        Favorite("Favorites"),
        Possibility("Possibilities"),
        SavedSearch("Saved Search"),
        Other("");

        /**
         * Display name of the cart type; Other uses an empty name, so carts that need a real name
         * should use a constructor that takes one.
         */
        String type;

        CartType(String type) {
            this.type = type;
        }
    }

    private int count;
    private CartType cartType;

    /**
     * Read order must match writeToParcel: the parent fields first, then count, then cartType.
     */
    protected MraCartInfo(Parcel in) {
        super(in);
        count = in.readInt();
        cartType = (CartType) in.readSerializable();
    }

    public static final Parcelable.Creator<MraCartInfo> CREATOR = new Parcelable.Creator<MraCartInfo>() {
        @Override
        public MraCartInfo createFromParcel(Parcel parcel) {
            return new MraCartInfo(parcel);
        }

        @Override
        public MraCartInfo[] newArray(int i) {
            return new MraCartInfo[i];
        }
    };

    /**
     * Creates a cart with the given id, identifying by the given cartType name, and with the given
     * count
     *
     * @param id       specifies the id-value of the cart
     * @param count    specifies the number of contact in the cart
     * @param cartType the type of the cart
     */
    public MraCartInfo(String id, int count, CartType cartType) {
        // The cart name is taken from the type, so for example a CartType.Favorite cart gets the
        // name "Favorites". A null cartType throws here.
        this(id, cartType.type, count, cartType);
    }

    /**
     * Creates a cart with the given id, and the given properties; if cartType has an engine-defined
     * setting, use other constructor,
     *
     * @param id    specifies the id-value of the cart
     * @param name  specifies the name of the cart
     * @param count specifies the number of contacts in the cart
     */
    public MraCartInfo(String id, String name, int count) {
        // Carts created without a type are tagged Other.
        this(id, name, count, CartType.Other);
    }

    /**
     * Creates a cart with the given id, and the given properties; if cartType has an engine-defined
     * setting, use other constructor.
     *
     * @param id       specifies the id-value of the cart
     * @param name     specifies the name of the cart
     * @param count    specifies the number of contact in the cart
     * @param cartType the type of the cart
     */
    public MraCartInfo(String id, String name, int count, CartType cartType) {
        // The id and name are stored as the parent key and value.
        this.key = id;
        this.value = name;
        // fetchCarts passes -1 when the number of contacts is not known.
        this.count = count;
        this.cartType = cartType;
    }

    /**
     * Returns the number of contact in the cart
     *
     * @return An int representing the number of contacts in the cart
     */
    public int getCount() {
        return count;
    }

    /**
     * Returns the type of the cart
     *
     * @return enum value identifying the type of the cart if known, or {@link
     * CartType#Other} if unknown
     */
    public CartType getCartType() {
        return cartType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The parent fields are written first; keep this order in step with the Parcel
        // constructor.
        super.writeToParcel(parcel, i);
        parcel.writeInt(count);
        parcel.writeSerializable(cartType);
    }
}
