/*
 * Carries one MLS office's contact and branding details as plain strings, filled through the
 * setters and read through the getters. The class is Parcelable so an office can travel in a
 * Bundle or Intent. writeToParcel writes all fourteen fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. A field left unset
 * travels as null and comes back as null.
 */
package com.aldevex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The branding office of one MLS, as the office data service sends it (OfficeListMapper).
 */
public class Office implements Parcelable {
    /**
     * Every field starts null, and the no-argument constructor leaves it so until a setter runs.
     */
    private String id;
    private String agentId;
    private String name;
    private String phone;
    private String fax;
    private String code;
    private String emailAddress;
    private String address;
    private String city;
    private String state;
    private String zip;
    private String country;
    private String url;
    private String brokerLogo;

    public Office() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. readString carries no field
     * names, so adding, removing or moving a field here without the same change in writeToParcel
     * shifts every later value into the wrong field.
     */
    protected Office(Parcel in) {
        id = in.readString();
        agentId = in.readString();
        name = in.readString();
        phone = in.readString();
        fax = in.readString();
        code = in.readString();
        emailAddress = in.readString();
        address = in.readString();
        city = in.readString();
        state = in.readString();
        zip = in.readString();
        country = in.readString();
        url = in.readString();
        brokerLogo = in.readString();
    }

    /**
     * Writes the fourteen strings in the order the Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(agentId);
        out.writeString(name);
        out.writeString(phone);
        out.writeString(fax);
        out.writeString(code);
        out.writeString(emailAddress);
        out.writeString(address);
        out.writeString(city);
        out.writeString(state);
        out.writeString(zip);
        out.writeString(country);
        out.writeString(url);
        out.writeString(brokerLogo);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild an Office, or an array of them, from a Parcel.
     */
    public static final Creator<Office> CREATOR = new Creator<Office>() {
        @Override
        public Office createFromParcel(Parcel in) {
            return new Office(in);
        }

        @Override
        public Office[] newArray(int size) {
            return new Office[size];
        }
    };

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public void setAgentId(String agentId) { this.agentId = agentId; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    public String getFax() { return fax; }

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }

    public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }

    public void setAddress(String address) { this.address = address; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }

    public String getState() { return state; }
    public void setState(String state) { this.state = state; }

    public String getZip() { return zip; }
    public void setZip(String zip) { this.zip = zip; }

    public void setCountry(String country) { this.country = country; }

    public String getUrl() { return url; }

    public void setBrokerLogo(String brokerLogo) { this.brokerLogo = brokerLogo; }
}
