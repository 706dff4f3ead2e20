/*
 * Holds an agent or office profile: names, contact numbers, photo and logo sizes, branding colors,
 * and flags stored as "0"/"1" strings. An Agent is built empty, restored from a Parcel, or filled
 * from a map keyed "agent[...]", and it can also be Java-serialized. Several getters turn null
 * strings into "" so that formatted names never show "null". Name and phone selection depend on
 * BrandConfig flags that are read at call time, and in the map constructor also at construction
 * time.
 */
package com.aldevex.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import app.brand.BrandConfig;

import com.aldevex.R;

import java.io.Serializable;
import java.util.Map;

public class Agent implements Serializable, Parcelable {

    /**
     * True only for exactly "1"; null or any other value gives false, as in isAgentEnabled and
     * shouldUnbrand.
     */
    public boolean appDist() {

        return "1".equals(app_dist);
    }

    /**
     * Fixed so that Java serialization stays compatible when the class changes.
     */
    private static final long serialVersionUID = 6329457399379776232L;

    /**
     * String resource ids, returned as the first element of the pair from getPhoneNumberAndLabel.
     */
    private static final int PHONE_CELL_LABEL = R.string.agent_profile_phone_cell_label;
    private static final int PHONE_OFFICE_LABEL = R.string.agent_profile_phone_office_label;
    private static final int PHONE_PRIMARY_LABEL = R.string.agent_profile_phone_primary_label;
    private static final int PHONE_OTHER_LABEL = R.string.agent_profile_phone_default_label;

    private String agent_id;
    private String mls_agent_id;
    private String first_name;
    private String last_name;
    private String email_address;
    private String primary_phone;
    private String cell_phone;
    private String office_id;
    private String city;
    private String state;
    private String office_full_name;
    private String office_phone;
    private String photo_url;
    private int photo_width;
    private int photo_height;
    private String mls_logo;
    private String broker_logo;
    private String logo_url;
    private int logo_width;
    private int logo_height;
    private String license_number;
    private String is_company;
    private String bg_color;
    private String header_color;
    private String header_text;
    private String text_color;
    private String url;
    private String phone; // The best phone choice from the primary, cell or office phone
    private String short_url;
    private String marketing_name; // should be used only if defined, otherwise fall back to firstName, lastName
    private String agent_website; // nullable
    private String enabled; // "0" or "1"
    private String is_office; // "0" or "1"
    private String app_dist;
    private String host_name;
    /**
     * The only boolean flag: it is parceled as a byte, and the map constructor leaves it false.
     */
    private boolean disable_idx;
    private String unbrand;
    private String move_branding_to;

    public String getAgentId() {

        return agent_id;
    }

    public String getAgentWebsite() {

        return agent_website;
    }

    public String getBgColor() {

        return bg_color;
    }

    public String getBrokerLogo() {

        return broker_logo;
    }

    /**
     * @return the agent's cell phone number or an empty string if not set
     */
    public String getCellPhone() {

        return null != cell_phone ? cell_phone : "";
    }

    public String getCity() {

        return city;
    }

    /**
     * @return marketing name if set, otherwise "lastname, firstname" (names joined directly if either is empty)
     */
    public String getDisplayName() {

        // With no marketing name, last L and first F give "L, F"; first F with an empty last name
        // gives "F", and both empty give "".
        if (!TextUtils.isEmpty(marketing_name)) {

            return marketing_name;

        } else if (!TextUtils.isEmpty(last_name) && !TextUtils.isEmpty(first_name)) {

            return String.format("%s, %s", getLastName(), getFirstName());
        }

        return String.format("%s%s", getFirstName(), getLastName());
    }

    /**
     * @return first/last name or marketing name if exists (custom key to disable marketing name)
     */
    public String getDisplayNameForDirectory() {

        // The brand flag "mraAgentDisableMarketingName" suppresses the marketing name here only;
        // trim removes the stray space when one name is empty.
        if (!TextUtils.isEmpty(marketing_name) && !BrandConfig.getInstance().getBoolean("mraAgentDisableMarketingName")) {

            return marketing_name;

        } else {

            return String.format("%s %s", getFirstName(), getLastName()).trim();
        }
    }

    public String getEmail() {

        return null != email_address ? email_address : "";
    }

    public String getFirstName() {

        return first_name != null ? first_name : "";
    }

    public String getHeaderColor() {

        return header_color;
    }

    public String getHeaderText() {

        return header_text;
    }

    public String getHostName() {

        return host_name;
    }

    public String getIsCompany() {

        return is_company;
    }

    public String getLastName() {

        return last_name != null ? last_name : "";
    }

    public String getLicenseNumber() {

        return null != license_number ? license_number : "";
    }

    public int getLogoHeight() {

        return logo_height;
    }

    public String getLogoUrl() {

        return logo_url;
    }

    public int getLogoWidth() {

        return logo_width;
    }

    public String getMlsAgentId() {

        return mls_agent_id;
    }

    public String getMlsLogoUrl() {

        return mls_logo;
    }

    public String getMoveBrandingTo() {

        return move_branding_to;
    }

    /**
     * @return marketing name if set, otherwise full name (first/last)
     */
    public String getName() {

        if (!TextUtils.isEmpty(marketing_name)) {

            return marketing_name;
        }

        // Same fallback as the directory name but without the brand check, so a marketing name
        // always wins when set.
        return String.format("%s %s", getFirstName(), getLastName()).trim();
    }

    public String getOfficeId() {

        return office_id;
    }

    public String getOfficeName() {

        return null != office_full_name ? office_full_name : "";
    }

    public String getOfficePhone() {

        return office_phone != null ? office_phone : "";
    }

    /**
     * @return pair with [label string resource, phone number], or null if no phone number is set
     */

    public Pair<Integer, String> getPhoneNumberAndLabel() {

        // With the primary-phone flag on and a primary number set, the label comes from matching
        // it; for example, a primary equal to office_phone but not to cell_phone gets the office
        // label. With the flag on and no primary, the cell, primary, office, phone order below is
        // used.
        if (BrandConfig.getInstance().getBoolean("mraAgentBrandUsePrimaryPhone") && !TextUtils.isEmpty(primary_phone)) {

            if (primary_phone.equals(cell_phone)) {

                return Pair.create(PHONE_CELL_LABEL, cell_phone);

            } else if (primary_phone.equals(office_phone)) {

                return Pair.create(PHONE_OFFICE_LABEL, office_phone);

            } else {

                return Pair.create(PHONE_PRIMARY_LABEL, primary_phone);
            }

        } else if (!TextUtils.isEmpty(cell_phone)) {

            return Pair.create(PHONE_CELL_LABEL, cell_phone);

        } else if (!TextUtils.isEmpty(primary_phone)) {

            return Pair.create(PHONE_PRIMARY_LABEL, primary_phone);

        } else if (!TextUtils.isEmpty(office_phone)) {

            return Pair.create(PHONE_OFFICE_LABEL, office_phone);

        } else if (!TextUtils.isEmpty(phone)) {

            // For agents built from a map, only this combined field holds a number, so they get
            // the default label here.
            return Pair.create(PHONE_OTHER_LABEL, phone);

        } else {

            return null;
        }
    }

    public int getPhotoHeight() {

        return photo_height;
    }

    public String getPhotoUrl() {

        return photo_url;
    }

    public int getPhotoWidth() {

        return photo_width;
    }

    public String getShortUrl() {

        return short_url;
    }

    public String getState() {

        return state;
    }

    public String getTextColor() {

        return text_color;
    }

    public String getUrl() {

        return url;
    }

    public boolean isAgentEnabled() {

        return "1".equals(enabled);
    }

    public boolean isIdxDisabled() {

        return disable_idx;
    }

    public boolean isOffice() {

        // Null-safe and equivalent to "1".equals(is_office).
        return is_office != null && is_office.equals("1");
    }

    public boolean shouldUnbrand() {

        return "1".equals(unbrand);
    }

    @Override
    public String toString() {

        // Includes only four fields, so two agents differing elsewhere print the same.
        return "agentId: " + agent_id + " firstName: " + first_name + " lastName: " + last_name + " city: " + city;
    }

    /**
     * Android locates this field by its name when unparceling; it delegates to Agent(Parcel).
     */
    public static final Parcelable.Creator<Agent> CREATOR = new Parcelable.Creator<Agent>() {
        public Agent createFromParcel(Parcel in) {
            return new Agent(in);
        }

        public Agent[] newArray(int size) {
            return new Agent[size];
        }
    };

    @Override
    public int describeContents() {

        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This write order is the parcel format: Agent(Parcel) must read the same fields, with the
        // same types, in the same order, so adding a field means changing both.
        dest.writeString(agent_id);
        dest.writeString(mls_agent_id);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(email_address);
        dest.writeString(primary_phone);
        dest.writeString(cell_phone);
        dest.writeString(office_id);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(office_full_name);
        dest.writeString(office_phone);
        dest.writeString(photo_url);
        dest.writeInt(photo_width);
        dest.writeInt(photo_height);
        dest.writeString(mls_logo);
        dest.writeString(broker_logo);
        dest.writeString(logo_url);
        dest.writeInt(logo_width);
        dest.writeInt(logo_height);
        dest.writeString(license_number);
        dest.writeString(is_company);
        dest.writeString(bg_color);
        dest.writeString(header_color);
        dest.writeString(header_text);
        dest.writeString(text_color);
        dest.writeString(url);
        dest.writeString(phone);
        dest.writeString(short_url);
        dest.writeString(marketing_name);
        dest.writeString(agent_website);
        dest.writeString(enabled);
        dest.writeString(is_office);
        dest.writeString(app_dist);
        dest.writeString(host_name);
        // Written as 1 or 0 because the boolean is parceled as a byte.
        dest.writeByte((byte) (disable_idx ? 1 : 0));
        dest.writeString(unbrand);
        dest.writeString(move_branding_to);
    }

    /**
     * Leaves every field null, zero or false.
     */
    public Agent() {

    }

    /**
     * Reads in exactly the order of writeToParcel; any mismatch shifts every later field.
     */
    public Agent(Parcel in) {

        agent_id = in.readString();
        mls_agent_id = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        email_address = in.readString();
        primary_phone = in.readString();
        cell_phone = in.readString();
        office_id = in.readString();
        city = in.readString();
        state = in.readString();
        office_full_name = in.readString();
        office_phone = in.readString();
        photo_url = in.readString();
        photo_width = in.readInt();
        photo_height = in.readInt();
        mls_logo = in.readString();
        broker_logo = in.readString();
        logo_url = in.readString();
        logo_width = in.readInt();
        logo_height = in.readInt();
        license_number = in.readString();
        is_company = in.readString();
        bg_color = in.readString();
        header_color = in.readString();
        header_text = in.readString();
        text_color = in.readString();
        url = in.readString();
        phone = in.readString();
        short_url = in.readString();
        marketing_name = in.readString();
        agent_website = in.readString();
        enabled = in.readString();
        is_office = in.readString();
        app_dist = in.readString();
        host_name = in.readString();
        // Any byte other than 1 reads as false.
        disable_idx = (in.readByte() == 1);
        unbrand = in.readString();
        move_branding_to = in.readString();
    }

    /**
     * Missing keys leave fields null; primary_phone, cell_phone and office_phone are not filled
     * here, and neither are office, city, state, logo-source, unbrand or move-branding fields.
     */
    public Agent(Map<String, String> params) {

        agent_id = params.get("agent[agent_id]");
        mls_agent_id = params.get("agent[mls_agent_id]");

        first_name = params.get("agent[first_name]");
        last_name = params.get("agent[last_name]");

        marketing_name = params.get("agent[marketing_name]");

        email_address = params.get("agent[email_address]");

        // Picks a single number by fallback: for example, with the flag off, an empty cell and an
        // empty primary, the office number is used; with the flag on, the primary fallback
        // re-reads the same key, so an empty primary goes straight to office.
        if (BrandConfig.getInstance().getBoolean("mraAgentBrandUsePrimaryPhone")) {

            phone = params.get("agent[primary_phone]");
        }

        else { // default

            phone = params.get("agent[cell_phone]");
        }

        // if the chosen phone is not present, use primary

        if (TextUtils.isEmpty(phone)) {

            phone = params.get("agent[primary_phone]");
        }

        // if cell or primary not present, use office

        if (TextUtils.isEmpty(phone)) {

            phone = params.get("agent[office_phone]");

        }

        photo_url = params.get("agent[photo_url]");

        // Sizes stay 0 when a key is absent or not an integer, such as "120px"; parse errors are
        // swallowed.
        String photoWidth = params.get("agent[photo_width]");
        if (photoWidth != null) {
            try {
                photo_width = Integer.parseInt(photoWidth);
            } catch (Exception e) {
            }
        }

        String photoHeight = params.get("agent[photo_height]");
        if (photoHeight != null) {
            try {
                photo_height = Integer.parseInt(photoHeight);
            } catch (Exception e) {
            }
        }

        logo_url = params.get("agent[logo_url]");

        String logoWidth = params.get("agent[logo_width]");
        if (logoWidth != null) {
            try {
                logo_width = Integer.parseInt(logoWidth);
            } catch (Exception e) {
            }
        }

        String logoHeight = params.get("agent[logo_height]");
        if (logoHeight != null) {
            try {
                logo_height = Integer.parseInt(logoHeight);
            } catch (Exception e) {
            }
        }

        license_number = params.get("agent[license_number]");

        is_company = params.get("agent[is_company]");

        header_color = params.get("agent[header_color]");
        bg_color = params.get("agent[bg_color]");
        text_color = params.get("agent[text_color]");

        short_url = params.get("agent[short_url]");

        agent_website = params.get("agent[agent_website]");

        host_name = params.get("agent[host_name]");

        enabled = params.get("agent[enabled]");
    }

}
