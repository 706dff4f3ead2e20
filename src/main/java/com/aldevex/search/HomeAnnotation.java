/*
 * Holds one property listing for the search map and list, filled from a JSON object, copied from
 * another instance, or rebuilt from an Android Parcel. The JSON constructor turns short JSON keys
 * into PropertyField names through a static map built on first use. Each value then goes through
 * setField, which converts it with JsonValues and stores it either in a typed field or, for
 * configured extra fields, in one of four maps keyed by fieldId. Display helpers combine those
 * fields with BrandConfig settings (theme list, status option list, share strings) to produce
 * price text, status labels, theme colors, image URLs and share email text. A listing counts as a
 * cluster when its type is the generic cluster type and it holds more than one member, and many
 * helpers then summarize the members instead of the listing itself. writeToParcel and the Parcel
 * constructor must keep exactly the same field order.
 */
package com.aldevex.search;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.aldevex.BaseApplication;
import com.aldevex.security.util.MlsAuthenticationUtil;
import com.aldevex.util.JsonValues;
import app.brand.BrandConfig;

import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAnnotation implements Parcelable {
    /**
     * Parallel arrays: the width at each index is served under the key at the same index. Both
     * arrays must stay the same length, and the widths must stay ascending, because
     * getImageSizeKey and getImageSizeKeyFromStart walk them by index.
     */
    private static final int[] imageSizes    = {133, 266, 480, 960, 1024, 2048};
    private static final String[] imageSizeKeys = {"s", "s2x", "m", "m2x", "l", "l2x"};

    /**
     * Cache mapping each JSON key to a property field name. It is filled on the first
     * getJsonFieldNames call and reused afterwards, so brand config changes made after that call
     * are not seen.
     */
    private static Map<String, String> jsonFieldNames = null;

    private String brokerName;
    protected boolean hiddenListing;
    protected OptionItem propertyType;                // mraPropertyTypeList
    protected int price;
    protected boolean favorite;
    private boolean featured;
    private boolean newListing;
    private boolean contingency;
    private boolean prominentCourtesy;
    private boolean addressHidden;
    private double propertyTax;
    private double associationDues;
    private boolean availableForPurchase;
    /**
     * Identifies a single listing for equals and hashCode. getPropertyUrlForAgent can append agent
     * query parameters to it in place.
     */
    private String propertyUrl;
    private String detailsJsonUrl;
    private String requestShowingUrl;
    private String emailFriendUrl;
    private String address;
    private String city;
    private String state;
    private String zipCode;
    private String country;
    private String mls;
    private int mlsId;
    /**
     * Source image URL. Its scheme, host, port and query string seed the sized image URLs that
     * buildImageUrl produces.
     */
    private String imageUrl;
    private int imageCount;
    private int imageWidth;
    private int imageHeight;
    private String propertyUid;
    private String alternateUid;
    private String foreclosureStatus;
    private String soldDate;
    private String styleName;
    private String propertyStatus;
    private String listingAgentId;
    private Coordinate coordinate;
    private String coordinateText;
    private int id18;
    private String listingNote;
    private double bathrooms;
    private int bedrooms;
    private int sqrFootage;
    private double acres;
    private int yearBuilt;
    private String customerShortCode;
    /**
     * Open house date strings kept as received. The JSON constructor or the setters replace the
     * contents, and any non-empty entry here makes hasOpenHouse true.
     */
    private ArrayList<String> openHouseDates = new ArrayList<String>();
    private ArrayList<String> brokerOpenHouseDates = new ArrayList<String>();
    /**
     * Listings summarized by this annotation. isCluster also needs the generic cluster type and
     * more than one entry, and getClusterMembers hands out this same list.
     */
    private ArrayList<HomeAnnotation> clusterMembers = new ArrayList<HomeAnnotation>();
    /**
     * Hash-based, so membership follows equals and hashCode, which for a single listing depend on
     * propertyUrl.
     */
    private Set<HomeAnnotation> relatedListings = new HashSet<HomeAnnotation>();
    private Date date;
    private Date listingDate;
    private String priceText;    // Raw price value as text

    private Map<String, Boolean> checkboxFields;    // Additional checkbox fields by fieldId
    private Map<String, Double> rangeFields;    // Additional double range fields by fieldId
    private Map<String, Date> dateFields;    // Additional date fields by fieldId
    private Map<String, List<String>> optionListFields;    // Additional option field options by fieldId

    /**
     * Starts at coordinate 0,0 with empty extra-field maps, so calls such as isCheckboxChecked or
     * hasRangeValue work before any field is set.
     */
    public HomeAnnotation() {
        coordinate = new Coordinate(0.0, 0.0);
        checkboxFields = new HashMap<String, Boolean>();
        rangeFields = new HashMap<String, Double>();
        dateFields = new HashMap<String, Date>();
        optionListFields = new HashMap<String, List<String>>();
    }

    // Returns true when this listing is flagged as foreclosed
    private boolean isForeclosed() {
        // Null, empty and "0" mean not foreclosed; any other value, such as "1", counts as
        // foreclosed.
        return ((foreclosureStatus != null) && (foreclosureStatus.length() > 0) && !"0".equals(foreclosureStatus));
    }

    // Returns a mapping of JSON field names to property field names
    public static Map<String, String> getJsonFieldNames() {
        // The built-in short keys are added first. A configured search field whose listingJsonName
        // equals a built-in key therefore replaces that mapping.
        if (jsonFieldNames == null) {
            // Create a mapping list and provide defaults for all of the built-in fields
            jsonFieldNames = new HashMap<String, String>();

            jsonFieldNames.put("mlsId", PropertyField.MLS_ID.getName());
            jsonFieldNames.put("mls", PropertyField.MLS.getName());
            jsonFieldNames.put("a", PropertyField.ADDRESS.getName());
            jsonFieldNames.put("ah", PropertyField.ADDRESS_HIDDEN.getName());
            jsonFieldNames.put("c", PropertyField.CITY.getName());
            jsonFieldNames.put("s", PropertyField.STATE.getName());
            jsonFieldNames.put("z", PropertyField.ZIPCODE.getName());
            jsonFieldNames.put("ct", PropertyField.COUNTRY.getName());
            jsonFieldNames.put("b", PropertyField.BROKER.getName());
            jsonFieldNames.put("aid", PropertyField.LISTING_AGENT_ID.getName());
            jsonFieldNames.put("lt", PropertyField.LATITUDE.getName());
            jsonFieldNames.put("ln", PropertyField.LONGITUDE.getName());
            jsonFieldNames.put("f", PropertyField.FEATURED.getName());
            jsonFieldNames.put("fc", PropertyField.FORECLOSURE_STATUS.getName());
            jsonFieldNames.put("fo", PropertyField.FORECLOSED.getName());
            jsonFieldNames.put("so", PropertyField.SOLD_DATE.getName());
            jsonFieldNames.put("n", PropertyField.NEW_LISTING.getName());
            jsonFieldNames.put("d", PropertyField.DATE.getName());
            jsonFieldNames.put("i", PropertyField.IMAGE_URL.getName());
            jsonFieldNames.put("iu", PropertyField.PROPERTY_UID.getName());
            jsonFieldNames.put("au", PropertyField.ALTERNATE_UID.getName());
            jsonFieldNames.put("ic", PropertyField.IMAGE_COUNT.getName());
            jsonFieldNames.put("iw", PropertyField.IMAGE_WIDTH.getName());
            jsonFieldNames.put("ih", PropertyField.IMAGE_HEIGHT.getName());
            jsonFieldNames.put("u", PropertyField.PROPERTY_URL.getName());
            jsonFieldNames.put("su", PropertyField.REQUEST_SHOWING_URL.getName());
            jsonFieldNames.put("eu", PropertyField.EMAIL_FRIEND_URL.getName());
            jsonFieldNames.put("id", PropertyField.ID18.getName());
            jsonFieldNames.put("fv", PropertyField.FAVORITE.getName());
            jsonFieldNames.put("hid", PropertyField.HIDDEN_LISTING.getName());
            jsonFieldNames.put("oh", PropertyField.OPEN_HOUSE_DATES.getName());
            jsonFieldNames.put("boh", PropertyField.BROKER_OPEN_HOUSE_DATES.getName());
            jsonFieldNames.put("co", PropertyField.CONTINGENCY.getName());
            jsonFieldNames.put("promco", PropertyField.PROMINENT_COURTESY_OF.getName());
            jsonFieldNames.put("ldp", PropertyField.DETAILS_JSON_URL.getName());
            jsonFieldNames.put("ptyr", PropertyField.PROPERTY_TAX.getName());
            jsonFieldNames.put("mthdue", PropertyField.ASSOCIATION_DUES.getName());
            jsonFieldNames.put("avalpur", PropertyField.AVAILABLE_FOR_PURCHASE.getName());
            jsonFieldNames.put("br", PropertyField.BEDROOMS.getName());
            jsonFieldNames.put("ba", PropertyField.BATHROOMS.getName());
            jsonFieldNames.put("fsf", PropertyField.SQR_FOOTAGE.getName());
            jsonFieldNames.put("ld", PropertyField.LISTING_DATE.getName());
            jsonFieldNames.put("lp", PropertyField.PRICE.getName());
            jsonFieldNames.put("pt", PropertyField.PROPERTY_TYPE.getName());
            jsonFieldNames.put("st", PropertyField.PROPERTY_STATUS.getName());
            jsonFieldNames.put("yb", PropertyField.YEAR_BUILT.getName());
            jsonFieldNames.put("ac", PropertyField.ACRES.getName());

            // Add the configured search fields that define a listingJsonName
            ArrayList<Bundle> bundleList = BrandConfig.getInstance().getBundleList("mraSearchFieldList");
            if (bundleList != null) {
                for (Bundle bundle : bundleList) {
                    String fieldName = bundle.getString("fieldName");
                    String listingJsonName = bundle.getString("listingJsonName");

                    if ((fieldName != null) && (listingJsonName != null))
                        jsonFieldNames.put(listingJsonName, fieldName);
                }
            }
        }

        return jsonFieldNames;
    }

    // Replaces any address placeholders in the specified string with this HomeAnnotation's address
    private String replaceAddressPlaceholder(String value) {
        // Null or empty input gives an empty string rather than null. The braces are escaped
        // because replaceAll reads its pattern as a regular expression, so every braced ADDRESS
        // placeholder is swapped for the address.
        if (!TextUtils.isEmpty(value)) {
		    final String ADDR_PLACEHOLDER = "\\{" + PropertyField.ADDRESS.toString() + "\\}";

		    return value.replaceAll(ADDR_PLACEHOLDER, this.getAddress());
        }
        else
            return "";
    }

    // Expands placeholder fields in the template
    private String expandTemplate(String template) {
        // Each pass finds the first "{" and the first "}" from the start of the string,
        // substitutes the matching value and moves i past the inserted text. Names are compared
        // case-insensitively with the PropertyField toString values. The loop ends when no brace
        // pair remains or i reaches the current length.
        for (int i=0; i<template.length(); i++) {
            int startIdx = template.indexOf("{");
            int endIdx = template.indexOf("}");

            if (template.contains("{") && template.contains("}")) {
                String fieldName = template.substring(startIdx + 1, endIdx);
                String beginning = template.substring(0, startIdx);
                String ending = template.substring(endIdx + 1, template.length());

                // {br} becomes an HTML line break. For the other names, a listing with 3 bedrooms
                // turns "Beds: " plus the braced BEDROOMS name into "Beds: 3".
                if (fieldName.equalsIgnoreCase("br")) {
                    template = beginning + "<br/>" + ending;
                    // 5 is the length of "<br/>", so i lands just after the inserted tag.
                    i = startIdx + 5;
                }
                else if (fieldName.equalsIgnoreCase(PropertyField.PRICE.toString())) {
                    template = beginning + getPriceText() + ending;
                    i = startIdx + getPriceText().length();
                }
                else if (fieldName.equalsIgnoreCase(PropertyField.ADDRESS.toString())) {
                    template = beginning + getAddress() + ending;
                    i = startIdx + getAddress().length();
                }
                else if (fieldName.equalsIgnoreCase(PropertyField.CITY.toString())) {
                    template = beginning + getCity() + ending;
                    i = startIdx + getCity().length();
                }
                else if (fieldName.equalsIgnoreCase(PropertyField.STATE.toString())) {
                    template = beginning + getState() + ending;
                    i = startIdx + getState().length();
                }
                else if (fieldName.equalsIgnoreCase(PropertyField.ZIPCODE.toString())) {
                    template = beginning + getZipCode() + ending;
                    i = startIdx + getZipCode().length();
                }
                else if (fieldName.equalsIgnoreCase(PropertyField.BEDROOMS.toString())) {
                    template = beginning + getBedrooms() + ending;
                    i = startIdx + ("" + getBedrooms()).length();
                }
                else if (fieldName.equalsIgnoreCase(PropertyField.BATHROOMS.toString())) {
                    template = beginning + getBathroomsText() + ending;
                    i = startIdx + getBathroomsText().length();
                }
                else if (fieldName.equalsIgnoreCase(PropertyField.SQR_FOOTAGE.toString())) {
                    template = beginning + getSqrFootageText() + ending;
                    i = startIdx + getSqrFootageText().length();
                }
                else if (fieldName.equalsIgnoreCase(PropertyField.YEAR_BUILT.toString())) {
                    template = beginning + getYearBuilt() + ending;
                    i = startIdx + String.valueOf(getYearBuilt()).length();
                }
            }
            else
                break;
        }

        return template;
    }

    // Returns true if propertyStatus is listed within the specified status option list
    private boolean matchesStatus(OptionList statusList, HomeOptions.PropertyStatus propertyStatus) {
        if (statusList != null) {
            // Items are grouped by the status display name. The listing matches when any item
            // value in that group equals its propertyStatus, ignoring case. A null list, a missing
            // group or a null propertyStatus gives false.
            List<OptionItem> statusItemList = statusList.getItemsForGroup(propertyStatus.getDisplayName());
            if (statusItemList != null) {
                for (OptionItem option : statusItemList) {
                    if (option.getValue().equalsIgnoreCase(this.propertyStatus))
                        return true;
                }
            }
        }

        return false;
    }

    // Returns the subject line for sharing this listing over email
    public String getShareEmailSubject() {
    	BrandConfig brandConfig = BrandConfig.getInstance();
    	
        // Rental listings use the rental subject
    	if ((propertyType != null) && (HomeOptions.PropertyType.fromString(propertyType.getKey()) == HomeOptions.PropertyType.RENTAL))
    	    return replaceAddressPlaceholder(brandConfig.getString("mraShareRentalEmailSubject"));
    	
        return replaceAddressPlaceholder(brandConfig.getString("mraShareEmailSubject"));
    }

    // Returns this listing's Email Friend URL
    public String getEmailFriendUrl() {
		return emailFriendUrl;
	}

    // Property Types
    public OptionItem getPropertyType() {
        return propertyType;
    }

    // Returns true if the specified checkbox fieldId is checked
    public boolean isCheckboxChecked(String fieldId) {
        // A fieldId that was never stored reads as unchecked.
        Boolean checked = checkboxFields.get(fieldId);
        return (checked != null) ? checked : false;
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Every write here has a matching read at the same position in HomeAnnotation(Parcel).
        // Adding, removing or reordering a value on one side only shifts every later read on the
        // other side.
        out.writeString(propertyUrl);
        out.writeString(detailsJsonUrl);
        out.writeString(requestShowingUrl);
        out.writeString(emailFriendUrl);
        out.writeString(address);
        out.writeString(city);
        out.writeString(state);
        out.writeString(zipCode);
        out.writeString(country);
        out.writeString(mls);
        out.writeString(imageUrl);
        out.writeString(propertyUid);
        out.writeString(alternateUid);
        out.writeString(styleName);
        out.writeString(listingAgentId);
        out.writeString(brokerName);
        out.writeString(foreclosureStatus);
        out.writeString(propertyStatus);
        out.writeString(soldDate);
        out.writeDouble(coordinate.getLatitude());
        out.writeDouble(coordinate.getLongitude());
        out.writeString(coordinateText);
        out.writeDouble(bathrooms);
        out.writeDouble(acres);
        // A null date is written as 0.
        out.writeLong((date == null) ? 0 : date.getTime());
        out.writeLong((listingDate == null) ? 0 : listingDate.getTime());
        out.writeInt(mlsId);
        out.writeInt(price);
        out.writeInt(imageWidth);
        out.writeInt(imageHeight);
        out.writeInt(imageCount);
        out.writeInt(bedrooms);
        out.writeInt(sqrFootage);
        out.writeInt(yearBuilt);
        out.writeInt(id18);
        // Only the property type index is sent, and the reader resolves it again through
        // mraPropertyTypeList. A null type is written as index 0.
        out.writeInt((propertyType != null) ? propertyType.getIndex() : 0);
        out.writeByte((byte) (featured ? 1 : 0));
        out.writeByte((byte) (newListing ? 1 : 0));
        out.writeByte((byte) (contingency ? 1 : 0));
        out.writeByte((byte) (prominentCourtesy ? 1 : 0));
        out.writeByte((byte) (addressHidden ? 1 : 0));
        out.writeDouble(propertyTax);
        out.writeDouble(associationDues);
        out.writeByte((byte) (availableForPurchase ? 1 : 0));
        out.writeStringList(openHouseDates);
        out.writeStringList(brokerOpenHouseDates);
        out.writeString(customerShortCode);
        out.writeString(listingNote);
        // The four extra-field maps come last, and the reader rebuilds each one into a fresh
        // HashMap.
        out.writeMap(checkboxFields);
        out.writeMap(rangeFields);
        out.writeMap(dateFields);
        out.writeMap(optionListFields);
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel, and it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<HomeAnnotation> CREATOR = new Parcelable.Creator<HomeAnnotation>() {
        public HomeAnnotation createFromParcel(Parcel in) {
            return new HomeAnnotation(in);
        }

        public HomeAnnotation[] newArray(int size) {
            return new HomeAnnotation[size];
        }
    };


    public String getPropertyUid() {
        return propertyUid;
    }

    public String getRequestShowingUrl() {
        return requestShowingUrl;
    }

    // Returns the specified date field, null if a date field is not found
    public Date getDateField(String key) {
        // setField stores only non-null dates, so null here means the field was absent or
        // converted to null.
        return dateFields.get(key);
    }

    public String buildInterestMessage() {
        String addressText = this.addressHidden ? "" : " at " + address;

        String cityText;
        if (this.city == null)
            cityText = "";
        else
            cityText = this.city;

        String stateText;
        if (this.state == null)
            stateText = "";
        else
            stateText = ", " + this.state;

        String zipCodeText;
        if (this.zipCode == null)
            zipCodeText = "";
        else
            zipCodeText = ", " + this.zipCode;

        String mlsText;
        // A ShortMlsNumber option list, when present, takes precedence over mls, and only its
        // first value is used.
        if (hasOptionList("ShortMlsNumber")) {
            List<String> value = getOptionListValues("ShortMlsNumber");
            mlsText = value.get(0);
        }
        else {
            mlsText = this.mls;
            if (mlsText == null)
                mlsText = "";
        }

        // Build our interest message with empty string arguments for any fields that were null
        return String.format(Locale.getDefault(), "I am interested in MLS# %s%s in %s%s%s.", mlsText, addressText, cityText, stateText, zipCodeText);
    }

    // Returns the specified range value; the key must be present
    public double getRangeValue(String key) {
        // A missing key unboxes null and throws NullPointerException, so callers check
        // hasRangeValue first.
        return rangeFields.get(key);
    }

    // Returns the formatted lat,lng coordinate text
    public String getCoordinateText() {
        return coordinateText;
    }

    // Returns the list of selected value(s) for the specified optionListId, null if an option list is not found
    public List<String> getOptionListValues(String key) {
        return optionListFields.get(key);
    }

	// Returns the theme label of this property from the "mraPropertyThemeList",
	// the property status if no label matches, or null if the theme list
	// was not found
    public String getThemeLabel() {
        // Active or contingent listings first try the full special labels, such as open house, new
        // or reduced. Otherwise, or when none applies, the status's own full label is used,
        // falling back to the raw status string.
        ThemeList themeList = BrandConfig.getInstance().getThemeList("mraPropertyThemeList");

        if (themeList != null) {
            // Check if we need to check all theme list labels
            if (isActive() || isContingent()) {
                String themeLabel = findThemeLabel(themeList, true);
                if (themeLabel != null)
                    return themeLabel;
            }

            if (propertyStatus != null) {
                String label = themeList.getLabel(propertyStatus, true);
                if (!TextUtils.isEmpty(label))
                    return label;
                else
                    return propertyStatus;
            }
        }

        return null;
    }

    public String getSoldDate() {
		return soldDate;
	}

    public int getSqrFootage() {
        return sqrFootage;
    }

    // Returns the theme label (e.g. Featured, Open House, etc.) that
    // this property matches based on the specified theme list
    protected String findThemeLabel(ThemeList themeList, boolean fullLabel) {
        // Open house is tested for every listing passed in. The rest are tested only for active
        // listings, in the order New, Reduced, Featured, Foreclosed, then rental type, and the
        // first label that is both defined and applicable wins. A label the theme list leaves
        // empty is skipped even when its condition holds.
        String label;

        // Always check for open house first
        label = themeList.getLabel("Open House", fullLabel);
        if (!TextUtils.isEmpty(label) && hasOpenHouse())
            return label;

        // Check for matches in a predefined order
        if (isActive()) {
            label = themeList.getLabel("New", fullLabel);
            if (!TextUtils.isEmpty(label) && newListing)
                return label;

            label = themeList.getLabel("Reduced", fullLabel);
            if (!TextUtils.isEmpty(label) && isPriceReduced())
                return label;

            label = themeList.getLabel("Featured", fullLabel);
            if (!TextUtils.isEmpty(label) && isFeatured())
                return label;

            label = themeList.getLabel("Foreclosed", fullLabel);
            if (!TextUtils.isEmpty(label) && isForeclosed())
                return label;
            
            if (propertyType != null) {
            	// On this path the rental test and the label lookup both use the property type's
            	// value.
            	String rentalId = propertyType.getValue();
            	
                if ((rentalId != null) && (HomeOptions.PropertyType.fromString(rentalId) == HomeOptions.PropertyType.RENTAL)) {
                    label = themeList.getLabel(rentalId, fullLabel);
                    if (!TextUtils.isEmpty(label))
                        return label;
                }
            }
        }

        return null;
    }

    public String getListingNote() {
        return listingNote;
    }

	public String getState() {
        return state;
    }

    public String getPropertyStatus() {
        return propertyStatus;
    }
    
    public int getClusterSize() {
        // Counts members even when isCluster is false, for example when there is only one member.
        return clusterMembers.size();
    }

    public List<HomeAnnotation> getClusterMembers() {
		return clusterMembers;
	}

    public String getSqrFootageText() {
        // Uses the default locale's grouping, so 1800 becomes "1,800" in a US English locale.
        NumberFormat format = NumberFormat.getIntegerInstance();
        return format.format(sqrFootage);
    }

	// Returns the theme color of the specified type for this property
    public int getThemeColor(ThemeItem.ColorType colorType) {
        // Same as the two-argument form, with the listing treated as active.
        return getThemeColor(colorType, false);
    }

	public String getForeclosureStatus() {
		return foreclosureStatus;
	}

    // Returns the theme color of the specified type for this property, 0 if none is defined
    public int getThemeColor(ThemeItem.ColorType color, boolean isInactive) {
        // Clusters are colored by their members. Single listings go through a fixed priority of
        // theme entries, then their status color, then Default, and 0 means nothing is configured.
        BrandConfig brandConfig = BrandConfig.getInstance();
        ThemeList themeList = brandConfig.getThemeList("mraPropertyThemeList");

        if (themeList != null) {
            // Check for an inactive property
        	if (isInactive && !isCluster()) {
        	    int inactiveColor = themeList.getColor("Inactive MLS", color);
        	    return (inactiveColor != 0) ? inactiveColor : 0xFFA7A7A7;
        	}

            // Get the default color in case all cluster members match
            int clusterColor = 0;
            // Members are compared only when a Default color exists. Without a Default, a cluster
            // falls through to the single-listing checks below.
            int defaultColor = themeList.getColor("Default", color);

            // Check if we need to check all cluster members
            if (isCluster() && (defaultColor != 0)) {
                // The first non-zero member color becomes the candidate, and any later member with
                // a different color, including 0, makes the whole cluster use Default. Example:
                // members colored A, A, A give A, while A then B give Default. All-zero members
                // give 0.
                for (HomeAnnotation cluster : clusterMembers) {
                    if (clusterColor == 0)
                        clusterColor = cluster.getThemeColor(color, isInactive);
                    else if (clusterColor != cluster.getThemeColor(color, isInactive))
                        return defaultColor;
                }

                return clusterColor;
            }
            else {
                int overrideColor;

                // Check for matches in a predefined order
                if (isActive() || isContingent()) {
                    overrideColor = themeList.getColor("Open House", color);
                    if ((overrideColor != 0) && hasOpenHouse())
                        return overrideColor;

                    if (isActive()) {
                        overrideColor = themeList.getColor("New", color);
                        if ((overrideColor != 0) && newListing)
                            return overrideColor;

                        overrideColor = themeList.getColor("Reduced", color);
                        if ((overrideColor != 0) && isPriceReduced())
                            return overrideColor;

                        overrideColor = themeList.getColor("Featured", color);
                        if ((overrideColor != 0) && isFeatured())
                            return overrideColor;

                        overrideColor = themeList.getColor("Foreclosed", color);
                        if ((overrideColor != 0) && isForeclosed())
                            return overrideColor;
                        
                        if (propertyType != null) {
                        	// This path looks up the rental color by the property type's key.
                        	String rentalId = propertyType.getKey();
                        	
                            if ((rentalId != null) && (HomeOptions.PropertyType.fromString(rentalId) == HomeOptions.PropertyType.RENTAL)) {
                                overrideColor = themeList.getColor(rentalId, color);
                                if (overrideColor != 0)
                                    return overrideColor;
                            }
                        }
                    }
                }

                // With no override, the color keyed by the raw status string is tried first, then
                // Default.
                if (propertyStatus != null) {
                    int statusColor = themeList.getColor(propertyStatus, color);
                    if (statusColor != 0)
                        return statusColor;
                }

                int defaultOverride = themeList.getColor("Default", color);
                if (defaultOverride != 0)
                    return defaultOverride;
            }
        }

        return 0;
    }

    /**
     * A hidden address or a null part prints as an empty string, so a hidden address leaves a
     * leading space. Example: "10 Main St Springfield, IL 62701".
     */
    public String getFullAddress() {
        String addr;
        if (this.addressHidden)
            addr = "";
        else
            addr = this.address;

        String city;
        if (this.city == null)
            city = "";
        else
            city = this.city;

        String state;
        if (this.state == null)
            state = "";
        else
            state = this.state;

        String zip;
        if (this.zipCode == null)
            zip = "";
        else
            zip = this.zipCode;

        return String.format(Locale.getDefault(), "%s %s, %s %s", addr, city, state, zip);
    }

    public int getBackgroundColor(boolean isInactive) {
        return getThemeColor(ThemeItem.ColorType.BACKGROUND, isInactive);
    }

    public int getId18() {
        return id18;
    }

    public String getPropertyUrlForAgent() {
    	// Without a property URL the result is "" rather than null.
    	if (this.propertyUrl == null)
    		return "";
    	
        String agentId = null;
        
    	SharedPreferences prefs = BaseApplication.getSharedPrefs();
        // Agent parameters are added only for a logged-in agent. The name comes from
        // MlsAuthenticationUtil, then the username preference, then mraAgentId.
        if (prefs.getBoolean("agentLoggedIn", false)) {
        	// Look up the agent username
        	agentId = MlsAuthenticationUtil.getUsername();
    	
        	// Fall back to "username"
        	if (TextUtils.isEmpty(agentId))
                agentId = prefs.getString("username", "");
        	
        	// Fall back to "mraAgentId"
            if (TextUtils.isEmpty(agentId))
                agentId = prefs.getString("mraAgentId", "");
        }
        
        // Append the agent ID to the property URL
    	if (!TextUtils.isEmpty(agentId) && !this.propertyUrl.contains("agentusername=")) {
            // Uses "&" when the URL already has a query string and "?" otherwise. Example: a URL
            // ending in ?id=7 for agent agent1 gains &agentusername=agent1.
            if (this.propertyUrl.contains("?"))
                this.propertyUrl += "&agentusername=";
            else
                this.propertyUrl += "?agentusername=";

            try {
				// The agent ID is URL-encoded as UTF-8 so that spaces and reserved characters
				// survive in the query.
				this.propertyUrl += URLEncoder.encode(agentId, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            
            // The optional flags always start with "&", because the agentusername parameter is
            // already present by this point.
            if (BrandConfig.getInstance().getBoolean("mraHasEditSupport"))
                this.propertyUrl += "&editsupport=1";

            // Add the chat parameter when chat is enabled
            if (BrandConfig.getInstance().getBoolean("mraEnableChat"))
                this.propertyUrl += "&chat=2";
        }

        return this.propertyUrl;
    }

    public int getImageCount() {
        return imageCount;
    }

    public int getYearBuilt() {
        return yearBuilt;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getZipCode() {
        return zipCode;
    }

	// Returns true if property has a corresponding key in checkboxFields
	public boolean hasCheckbox(String key) {
		return checkboxFields.containsKey(key);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	// Returns true if property has a corresponding key in rangeFields
	public boolean hasRangeValue(String key) {
		return rangeFields.containsKey(key);
	}

    // Returns the URL of a sized image for the requested width/height
    public String getSizedImageUrl(int reqWidth, int reqHeight, int imageNum, boolean midSize) {
        // With midSize, the smallest stored width at least as wide as reqWidth is chosen.
        // Otherwise the largest width not wider than reqWidth is used.
        if (midSize)
            return buildImageUrl(getImageSizeKeyFromStart(reqWidth, reqHeight), imageNum);
        else
            return buildImageUrl(getImageSizeKey(reqWidth, reqHeight), imageNum);
    }
    
	// Returns true if property has a corresponding key in optionListFields
	public boolean hasOptionList(String key) {
		return optionListFields.containsKey(key);
	}

    // Returns an URL to the image
    public String buildImageUrl(String imageSizeKey, int imageNum) {
        // Builds base/mlsId/sizeKey/uidPrefix/uid-N.jpg, where the base comes from the image URL's
        // own scheme and authority when it parses, or from mraPropertyImageBaseUrl when it does
        // not.
        String baseUrl = null;
        String result = this.imageUrl;

        // A null image URL or a no-photo placeholder gives null. A listing without a propertyUid,
        // or an imageNum at or beyond imageCount, returns the stored imageUrl unchanged.
        if ((this.imageUrl != null) && !this.imageUrl.contains("no-photo-available")) {
            if ((this.propertyUid != null) && (imageNum < this.imageCount)) {
                String query = "";

                try {
                    URL url = new URL(this.imageUrl);

                    // For "/listing/image/" hosts, the customer short code forms part of the path.
                    // The listing's own code is preferred over the configured
                    // "mraCustomerShortCode". The host keeps its port (the authority).
                    if (this.imageUrl.contains("/listing/image/")) {
                        String shortCode = (this.customerShortCode != null) ? this.customerShortCode : BrandConfig.getInstance().getString("mraCustomerShortCode");
                        baseUrl = String.format("%s://%s/listing/image/%s/", url.getProtocol(), url.getAuthority(), shortCode);
                    }
                    else
                        baseUrl = String.format("%s://%s/", url.getProtocol(), url.getAuthority());

                    // Any query string on the source image URL is carried over to the built URL.
                    query = url.getQuery();
                }
                catch (MalformedURLException e) {}

                // Fall back to the configured property image base URL
                if (baseUrl == null)
                    baseUrl = BrandConfig.getInstance().getString("mraPropertyImageBaseUrl");

                // Use the original image URL if no base URL is available
                if ((baseUrl == null) || (baseUrl.length() == 0))
                    return this.imageUrl;

                StringBuilder sb = new StringBuilder(baseUrl);

                if (!baseUrl.endsWith("/"))
                    sb.append('/');

                sb.append(mlsId).append('/').append(imageSizeKey).append('/');

                int len = propertyUid.length();
                // The sub-directory is the uid without its last three characters, and a uid of
                // three characters or fewer is used whole. Example: mlsId 12, key "m", uid
                // "123456" and imageNum 0 give base + "12/m/123/123456-1.jpg".
                int startIdx = (len > 3) ? len - 3 : len;
                String subDir = propertyUid.substring(0, startIdx);

                // Image files are numbered from 1, so imageNum 0 names file -1.
                sb.append(subDir).append('/').append(propertyUid).append('-').append(imageNum + 1).append(".jpg");

                if (!TextUtils.isEmpty(query))
                    sb.append("?").append(query);

                result = sb.toString();
            }
        }
        else
            result = null;

        return result;
    }

    public boolean hasFullAddress() {
        // Both the city and the street address must be non-empty; state and zip are not checked.
        return ((city != null) && (city.length() > 0) && (address != null) && (address.length() > 0));
    }

    public boolean canShowDirections() {
        return !addressHidden && hasFullAddress();
    }

	public int getImageWidth() {
		return imageWidth;
	}

	public boolean hasOpenHouse() {
        return (getOpenHouseDates().size() > 0) || (getBrokerOpenHouseDates().size() > 0);
    }

	// Add a related HomeAnnotation, check for any other related listings and add them as well
	public void addRelated(HomeAnnotation homeAnnotation) {
		// A listing is never related to itself, judged by equals, and the set drops entries equal
		// to ones it already holds.
		if (this.equals(homeAnnotation))
			return;
		
        relatedListings.add(homeAnnotation);
        for (HomeAnnotation related : relatedListings) {
            if ((related != null) && !relatedListings.contains(related))
                relatedListings.add(related);
        }
	}

	public boolean isProminentCourtesy() {
		return prominentCourtesy;
	}

	public void addClusterMember(HomeAnnotation homeAnnotation) {
		clusterMembers.add(homeAnnotation);
	}

	public Date getListingDate() {
		return listingDate;
	}

    public boolean isActive() {
        BrandConfig brandConfig = BrandConfig.getInstance();
        // A listing is active when its status falls in the Active or Rental group of
        // mraFilterPropertyStatusList. Without that list, no listing is active.
        OptionList statusList = brandConfig.getOptionList("mraFilterPropertyStatusList");

        return (statusList != null) &&
               (matchesStatus(statusList, HomeOptions.PropertyStatus.ACTIVE) || matchesStatus(statusList, HomeOptions.PropertyStatus.RENTAL));
    }

    // Helper function for comparing two HomeAnnotation objects that may be part of a cluster
    public boolean isEqualTo(Object object, boolean checkClusters) {
        // Compares clusters by their members and single listings by propertyUrl. checkClusters
        // lets a single listing match a cluster that contains it.
        if (this == object)
            return true;

        if ((object == null) || !(object instanceof HomeAnnotation))
            return false;

        HomeAnnotation homeAnnotation = (HomeAnnotation) object;
        boolean equals;

        // Check if we should match against any cluster member
        if ((isCluster() && !homeAnnotation.isCluster()) || (!isCluster() && homeAnnotation.isCluster())) {
            if (checkClusters) {
                if (isCluster()) {
                    for (HomeAnnotation cluster : getClusterMembers()) {
                        if (homeAnnotation.equals(cluster))
                            return true;
                    }
                }
                else {
                    for (HomeAnnotation cluster : homeAnnotation.getClusterMembers()) {
                        if (this.equals(cluster))
                            return true;
                    }
                }
            }

            return false;
        }
        else if (isCluster() && homeAnnotation.isCluster())
            equals = (getClusterSize() == homeAnnotation.getClusterSize()) && getClusterMembers().equals(homeAnnotation.clusterMembers);
        else
            equals = (this.propertyUrl != null) ? this.propertyUrl.equals(homeAnnotation.propertyUrl) : homeAnnotation.propertyUrl == null;

        return equals;
    }

    public boolean isContingent() {
        BrandConfig brandConfig = BrandConfig.getInstance();
        OptionList statusList = brandConfig.getOptionList("mraFilterPropertyStatusList");

        // matchesStatus returns false for a null list, so no separate null check is needed here.
        return matchesStatus(statusList, HomeOptions.PropertyStatus.CONTINGENT);
    }

    public boolean isFeatured() {
        return featured;
    }

    public String getListingAgentId() {
        // An ID of "0" is reported as an empty string, and null is returned as null.
        return ("0".equals(listingAgentId)) ? "" : listingAgentId;
    }

    public boolean isCluster() {
        // A listing of the generic cluster type with zero or one member is treated as a single
        // listing.
        return (HomeOptions.PropertyType.GENERIC_CLUSTER.equalsOptionItem(propertyType) && (clusterMembers != null) && (clusterMembers.size() > 1));
    }

    @Override
    public boolean equals(Object o) {
        // Plain equals never matches a cluster against a single listing; use isEqualTo with
        // checkClusters for that.
        return isEqualTo(o, false);
    }

    public double getAcres() {
        return acres;
    }

    public List<String> getImageUrls(String imageSizeKey) {
        ArrayList<String> imageUrls = new ArrayList<String>();

        // Builds one URL per image index, and an entry can be null when buildImageUrl returns
        // null. A listing with no images still gets a one-element list holding "".
        for (int i=0; i<getImageCount(); i++)
            imageUrls.add(buildImageUrl(imageSizeKey, i));

        if (imageUrls.size() == 0)
            imageUrls.add("");

        return imageUrls;
    }

    public boolean isHiddenListing() {
        return hiddenListing;
    }

    public String getAddress() {
        return address;
    }

    public int getPrice() {
        return price;
    }

    public boolean isNewListing() {
        return newListing;
    }

	public String getAlternateUid() {
		return alternateUid;
	}

    public String getPriceText() {
        // Raw text containing "N/A" is returned as received, ahead of the cluster check.
        if ((priceText != null) && priceText.contains("N/A"))
            return priceText;
        // Get the lowest and highest priced property when clustered
        else if (isCluster()) {
            // A cluster shows the range from its lowest to its highest member price. Example:
            // members at 250000 and 310000 give "$250,000 - $310,000" in a US English locale.
            double minPrice = Double.MAX_VALUE;
            double maxPrice = Double.MIN_VALUE;

            if (clusterMembers.size() > 0) {
                for (HomeAnnotation cluster : clusterMembers) {
                    double clusterPrice = cluster.getPrice();
                    if (clusterPrice < minPrice)
                        minPrice = clusterPrice;
                    if (clusterPrice > maxPrice)
                        maxPrice = clusterPrice;
                }

                DecimalFormat format = new DecimalFormat("$###,###");
                return String.format("%s - %s", format.format(minPrice), format.format(maxPrice));
            }
            else
                return "";
        }
        else {
            // Only a zero price with no raw text at all shows "$ N/A"; any other value goes
            // through JsonValues.formatPrice.
            if ((price == 0) && (priceText == null))
                return "$ N/A";
            else
                return JsonValues.formatPrice(price);
        }
    }

    @Override
    public int hashCode() {
        // Agrees with the single-listing branch of isEqualTo, which compares propertyUrl, and a
        // null URL hashes to 0. getPropertyUrlForAgent can rewrite propertyUrl and so change this
        // hash.
        return (propertyUrl != null) ? propertyUrl.hashCode() : 0;
    }

    public double getAssociationDues() {
		return associationDues;
	}

    public String getShortPriceText() {
        // Clusters get no short label, and raw text containing "N/A" is passed through. Otherwise
        // mraMapMarkerRoundDownPrice chooses between truncating and rounding abbreviations.
        if (isCluster())
            return "";
        else if ((priceText != null) && priceText.contains("N/A"))
            return priceText;
        else if (BrandConfig.getInstance().getBoolean("mraMapMarkerRoundDownPrice")) {
            // Truncating examples: 1234567 floors to 123 ten-thousands and prints "1.23m".
            // 15678900 keeps 15678 thousands and truncates to "15.6m". 45900 prints "45k" and 1250
            // prints "1.2k".
            if (price >= 100000000)
                return ((int)java.lang.Math.floor(price / 1000000f)) + "m";
            else if (price >= 10000000) {
                DecimalFormat format = new DecimalFormat("#.#");
                format.setRoundingMode(RoundingMode.DOWN);
                return format.format((java.lang.Math.floor(price / 1000f)) / 1000.0d) + "m";
            }
            else if (price >= 1000000)
                return new DecimalFormat("#.00").format((java.lang.Math.floor(price / 10000f)) / 100.0d) + "m";
            else if (price >= 10000)
                return ((int)java.lang.Math.floor(price / 1000f)) + "k";
            else if (price >= 1000)
                return new DecimalFormat("#.0").format((java.lang.Math.floor(price / 100f)) / 10.0d) + "k";
            else
                return String.valueOf(price);
        }
        else {
            // Each threshold sits where rounding would carry into the next unit. 999500 rounds to
            // 100 ten-thousands and prints "1.00m" rather than "1000k", 9950 prints "10k", 1250
            // prints "1.3k" and 99950000 prints "100m".
            if (price >= 99950000)
                return Math.round(price/1000000f) + "m";
            else if (price >= 9995000)
                return new DecimalFormat("#.#").format(Math.round(price/1000f)/1000f) + "m";
            else if (price >= 999500)
                return new DecimalFormat("#.00").format(Math.round(price/10000f)/100f) + "m";
            else if (price >= 9950)
                return Math.round(price/1000f) + "k";
            else if (price >= 1000)
                return new DecimalFormat("#.0").format(Math.round(price/100f)/10f) + "k";
            else
                return String.valueOf(price);
        }
    }

    public boolean isPriceReduced() {
        // A PriceReducedDate extra field counts as reduced for seven days: 7*24*3600*1000 is
        // 604,800,000 ms, which still fits in an int.
        Date priceReducedDate = getDateField("PriceReducedDate");
        return ((priceReducedDate != null) && (priceReducedDate.getTime() > (System.currentTimeMillis() - (7 * 24 * 3600 * 1000))));  // If date is less than 7 days old
    }

	public double getBathrooms() {
        return bathrooms;
    }

    // Returns the image size key based upon requested image size starting with largest images
    protected String getImageSizeKey(int reqWidth, int reqHeight) {
        // Example: reqWidth 500 steps down past 2048, 1024 and 960 and stops at 480, giving "m". A
        // width below 133 stops at index 0, giving "s".
        int size = imageSizes.length - 1;

        // Look for the largest image size not larger than the requested width
        while ((size > 0) && (imageSizes[size] > reqWidth)) {
            size--;
        }

        return imageSizeKeys[size];
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Shows at most one decimal and drops a trailing zero, so 2.0 gives "2" and 2.5 gives "2.5".
     */
    public synchronized String getBathroomsText() {
        return (new DecimalFormat("#.#")).format(bathrooms);
    }

    public void setBrokerOpenHouseDates(ArrayList<String> brokerOpenHouseDates) {
		this.brokerOpenHouseDates = brokerOpenHouseDates;
	}

    public int getBedrooms() {
        return bedrooms;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    public String getBrokerName() {
		// A null broker name reads as an empty string.
		return (brokerName == null) ? "" : brokerName;
	}

    // Returns the image size key based upon requested image size starting with smallest images
    protected String getImageSizeKeyFromStart(int reqWidth, int reqHeight) {
        // Example: reqWidth 500 steps past 133, 266 and 480 and stops at 960, giving "m2x". Any
        // width above 2048 stops at the last entry, "l2x".
        int size = 0;

        // Look for first image size at least as large as the requested width
        while ((size < (imageSizes.length - 1)) && (imageSizes[size] < reqWidth)) {
            size++;
        }

        return imageSizeKeys[size];
    }

    public void setCustomerShortCode(String customerShortCode) {
        this.customerShortCode = customerShortCode;
    }

    public ArrayList<String> getBrokerOpenHouseDates() {
        return brokerOpenHouseDates;
    }

	public void setOpenHouseDates(ArrayList<String> openHouseDates) {
		this.openHouseDates = openHouseDates;
	}
	
	public void setPropertyType(int propertyTypeIdx) {
        // Without mraPropertyTypeList the current type is kept. setField and the Parcel
        // constructor both resolve type indexes through this method.
        BrandConfig brandConfig = BrandConfig.getInstance();
        OptionList propertyTypeList = brandConfig.getOptionList("mraPropertyTypeList");

        // Look up the property type by its index
        if (propertyTypeList != null)
            this.propertyType = propertyTypeList.getItemAt(propertyTypeIdx);
	}

	public int getMlsId() {
		return mlsId;
	}

    public void setPropertyType(OptionItem propertyType) {
        this.propertyType = propertyType;
    }

    public String getCity() {
        return city;
    }

	public String getMls() {
        return mls;
    }

    public void updateCoordinateText(Coordinate value) {
        // Five decimals in the default locale, for example 44.97775,-93.26501 where the decimal
        // separator is a point; other locales may print a different separator.
        coordinateText = String.format(Locale.getDefault(), "%.5f,%.5f", value.getLatitude(), value.getLongitude());
    }

    public List<HomeAnnotation> getRelatedListings() {
        // Returns a fresh list, so callers cannot change the related set through it.
        return new ArrayList<HomeAnnotation>(relatedListings);
    }

    public void setListingNote(String listingNote) {
        this.listingNote = listingNote;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public ArrayList<String> getOpenHouseDates() {
        return openHouseDates;
    }

    // Sets the specified standard field with the specified value
    public void setField(PropertyField field, String fieldId, Object value) {
        // Converts the raw value with JsonValues according to the field. fieldId matters only for
        // EXTRA_FIELD, where it names the configured field whose type decides which map receives
        // the value.
        switch (field) {
            case ADDRESS:
                address = JsonValues.toStringOrNull(value);
                break;

            case ADDRESS_HIDDEN:
                addressHidden = JsonValues.toBoolean(value);
                break;

            case CITY:
                city = JsonValues.toStringOrNull(value);
                break;

            case STATE:
                state = JsonValues.toStringOrNull(value);
                break;

            case ZIPCODE:
                zipCode = JsonValues.toStringOrNull(value);
                break;

            case COUNTRY:
                country = JsonValues.toStringOrNull(value);
                break;

            case MLS:
                mls = JsonValues.toStringOrNull(value);
                break;

            case MLS_ID:
                mlsId = JsonValues.toInt(value);
                break;

            case PROPERTY_URL:
                propertyUrl = JsonValues.toStringOrNull(value);
                break;

            case DETAILS_JSON_URL:
                detailsJsonUrl = JsonValues.toStringOrNull(value);
                break;

            case REQUEST_SHOWING_URL:
                requestShowingUrl = JsonValues.toStringOrNull(value);
                break;

            case EMAIL_FRIEND_URL:
                emailFriendUrl = JsonValues.toStringOrNull(value);
                break;

            case LISTING_AGENT_ID:
                listingAgentId = JsonValues.toStringOrNull(value);
                break;

            case ID18:
                id18 = JsonValues.toInt(value);
                break;

            case PROPERTY_UID:
                propertyUid = JsonValues.toStringOrNull(value);
                break;

            case ALTERNATE_UID:
                alternateUid = JsonValues.toStringOrNull(value);
                break;

            case BROKER:
                brokerName = JsonValues.toStringOrNull(value);
                break;

            case IMAGE_URL:
                imageUrl = JsonValues.toStringOrNull(value);
                break;

            case IMAGE_COUNT:
                imageCount = JsonValues.toInt(value);
                break;

            case IMAGE_WIDTH:
                imageWidth = JsonValues.toInt(value);
                break;

            case IMAGE_HEIGHT:
                imageHeight = JsonValues.toInt(value);
                break;

            case PROPERTY_STATUS:
                propertyStatus = JsonValues.toStringOrNull(value);
                break;

            case PROPERTY_TAX:
                propertyTax = JsonValues.toDouble(value);
                break;

            case ASSOCIATION_DUES:
                associationDues = JsonValues.toDouble(value);
                break;

            case AVAILABLE_FOR_PURCHASE:
                availableForPurchase = JsonValues.toBoolean(value);
                break;

            case FORECLOSURE_STATUS:
                foreclosureStatus = JsonValues.toStringOrNull(value);
                break;

            case SQR_FOOTAGE:
                sqrFootage = JsonValues.toInt(value);
                break;

            case LOT_SIZE:
            // Lot size and acres share one field, so whichever value is processed last wins.
            case ACRES:
                acres = JsonValues.toDouble(value);
                break;

            case YEAR_BUILT:
                yearBuilt = JsonValues.toInt(value);
                break;

            case PRICE:
                // Keeps both the integer price and the raw text, which getPriceText and
                // getShortPriceText check for "N/A".
                price = JsonValues.toInt(value);
                priceText = JsonValues.toStringOrNull(value);
                break;

            case BEDROOMS:
                bedrooms = JsonValues.toInt(value);
                break;

            case BATHROOMS:
                bathrooms = JsonValues.toDouble(value);
                break;

            case DATE:
                // A generic date also fills listingDate when none is set yet. A LISTING_DATE
                // processed later still overwrites it, while one processed earlier is kept.
                date = JsonValues.toDate(value);
                if (listingDate == null)
                    listingDate = date;
                break;

            case LISTING_DATE:
                listingDate = JsonValues.toDate(value);
                break;

            case HIDDEN_LISTING:
                hiddenListing = JsonValues.toBoolean(value);
                break;

            case FAVORITE:
                favorite = JsonValues.toBoolean(value);
                break;

            case FEATURED:
                featured = JsonValues.toBoolean(value);
                break;

            case NEW_LISTING:
                newListing = JsonValues.toBoolean(value);
                break;

            case CONTINGENCY:
                contingency = JsonValues.toBoolean(value);
                break;

            case PROMINENT_COURTESY_OF:
                prominentCourtesy = JsonValues.toBoolean(value);
                break;

            case PROPERTY_TYPE:
                // The JSON carries a type index, which is resolved against mraPropertyTypeList.
                setPropertyType(JsonValues.toInt(value));
                break;

            case EXTRA_FIELD:
                BrandConfig brandConfig = BrandConfig.getInstance();
                SearchFieldType fieldType = brandConfig.getFieldType(fieldId);

                switch (fieldType) {
                    case CHECKBOX:
                        // Checkbox values are stored even when false, so hasCheckbox can tell a
                        // present field from an absent one.
                        checkboxFields.put(fieldId, JsonValues.toBoolean(value));
                        break;

                    case DATE:
                        Date dateValue = JsonValues.toDate(value);
                        if (dateValue != null)
                            dateFields.put(fieldId, dateValue);
                        break;

                    case OPTION_LIST:
                        String fieldValue = JsonValues.toStringOrNull(value);
                        if (fieldValue != null) {
                            List<String> optionValues;
                            String separator = null;
                            Bundle fieldBundle = brandConfig.getFieldBundle(fieldId);

                            if (fieldBundle != null)
                                separator = fieldBundle.getString("fieldSeparator");

                            // The separator is used as a regular expression followed by optional
                            // whitespace, so with "," the text "Pool, Spa" splits into "Pool" and
                            // "Spa". Without a separator, the whole text becomes a single value.
                            if (separator != null)
                                optionValues = Arrays.asList(fieldValue.split(separator + "\\s*"));
                            else {
                                optionValues = new ArrayList<String>(1);
                                optionValues.add(fieldValue);
                            }

                            optionListFields.put(fieldId, optionValues);
                        }
                        break;

                    case MIN_RANGE:
                    case MAX_RANGE:
                    case MIN_MAX_RANGE:
                        // All three range kinds store one double under the fieldId.
                        rangeFields.put(fieldId, JsonValues.toDouble(value));
                        break;
                }
                break;
        }
    }

	public String getCountry() {
        return country;
    }

    @Override
    public String toString() {
        // Builds a semicolon-separated summary labelled with short JSON-style keys. Null strings
        // are skipped, while numbers and flags always appear.
        StringBuilder builder = new StringBuilder();

        builder.append("c-" + coordinate.toString());
        
        if (propertyUrl != null)
            builder.append("; u-" + propertyUrl);

        if (requestShowingUrl != null)
            builder.append("; su-" + requestShowingUrl);

        if (emailFriendUrl != null)
            builder.append("; eu-" + emailFriendUrl);
        
        if (address != null)
            builder.append("; a-" + address);
        
        if (city != null)
            builder.append("; c-" + city);
        
        if (state != null)
            builder.append("; s-" + state);
        
        if (zipCode != null)
            builder.append("; z-" + zipCode);
        
        if (country != null)
            builder.append("; ct-" + country);
        
        if (mls != null)
            builder.append("; mls-" + mls);
        
        builder.append("; lp-" + price);
        
        if (imageUrl != null)
            builder.append("; i-" + imageUrl);
        
        builder.append("; br-" + bedrooms);
        builder.append("; ba-" + bathrooms);
        builder.append("; fsf-" + sqrFootage);
        builder.append("; yb-" + yearBuilt);
        
        if (styleName != null)
            builder.append("; sty-" + styleName);
        
        if (listingAgentId != null)
        	builder.append("; aid-" + listingAgentId);
        
        if (brokerName != null)
        	builder.append("; b-" + brokerName);
        
        builder.append("; ftrd-" + (featured ? "true" : "false"));
        builder.append("; new-" + (newListing ? "true" : "false"));
        builder.append("; fav-" + (favorite ? "true" : "false"));
        
        if (foreclosureStatus != null)
            builder.append("; fcst-" + foreclosureStatus);
        
        if (propertyStatus != null)
            builder.append("; st-" + propertyStatus);
        
        if (soldDate != null)
            builder.append("; sodt-" + soldDate);
        
        if (date != null)
        	builder.append("; d-" + date);
        
        builder.append("; id-" + id18);

        return builder.toString();
    }

    public String getCustomerShortCode() {
        return this.customerShortCode;
    }

    public String getStyleName() {
        return styleName;
    }

    public Date getDate() {
		return date;
	}

	public String getSummaryText() {
	    // A cluster reports its count, for example "5 properties found". A single listing with 3
	    // bedrooms, 2.5 baths and 1800 square feet gives "3 bed | 2.5 bath | 1,800 sf", and zero
	    // bedrooms drops the first part.
	    if (isCluster() && (clusterMembers.size() > 0)) {
            return String.format("%s properties found", clusterMembers.size());
        }
        else {
            return ((getBedrooms() == 0) ? "" : getBedrooms() + " bed" + " | ") +
                    ((getBathroomsText().equals("")) ? "" : getBathroomsText() + " bath" + " | ") +
                    ((!getSqrFootageText().equals("")) ? getSqrFootageText() + " sf" : "");
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    public String getDetailsJsonUrl() {
        return detailsJsonUrl;
    }

    // Returns the complete status text and looks up status based on ThemeList or then OptionList
    public String getStatusText() {
        // Clusters have no status text. Otherwise the short theme label wins for active or
        // contingent listings, then the status item's display text from
        // mraFilterPropertyStatusList, then the raw status, which may be null.
        String statusText = null;
        
        if (isCluster())
            return "";

        BrandConfig brandConfig = BrandConfig.getInstance();
        ThemeList themeList = brandConfig.getThemeList("mraPropertyThemeList");

        if (themeList != null) {
            // Check if we need to check all theme list labels
            if (isActive() || isContingent()) {
                statusText = findThemeLabel(themeList, false);
                if (statusText != null)
                    return statusText;
            }
        }

        OptionList statusList = brandConfig.getOptionList("mraFilterPropertyStatusList");
        if (statusList != null) {
            OptionItem statusItem = statusList.findItem(propertyStatus);
            if (statusItem != null) {
                statusText = statusItem.getDisplayText();
                if (!TextUtils.isEmpty(statusText))
                    return statusText;
            }
        }

        // We have no status text for this listing
        return getPropertyStatus();
    }

    // Returns the HTML message body for sharing this listing over email.
    public String getShareEmailBody(boolean includeStats) {
    	// Builds HTML in this order: header, property info, link text with the email-friend URL,
    	// opt-out text with the saved username, then app link text. Rental listings use the rental
    	// header and link text, and each one falls back to the general string on its own when
    	// missing.
    	BrandConfig brandConfig = BrandConfig.getInstance();
    	
    	// Check if this property is a rental listing
        String bodyHeader = null;
        String urlDescription = null;
        String emailBody = null;
    	
    	if ((propertyType != null) && (HomeOptions.PropertyType.fromString(propertyType.getKey()) == HomeOptions.PropertyType.RENTAL)) {
    		bodyHeader = brandConfig.getString("mraShareRentalEmailBody");
    		urlDescription = brandConfig.getString("mraShareRentalEmailLinkText");
    	}

        // Use the defined share email body text
        if (bodyHeader == null)
        	bodyHeader = brandConfig.getString("mraShareEmailBody");
        
        // Use the default share email link text
        if (urlDescription == null)
        	urlDescription = brandConfig.getString("mraShareEmailLinkText");

        // Property info appears only when includeStats is set and mraShareEmailOmitPropertyInfo is
        // off. A configured mraShareEmailInfoBody template is expanded; otherwise price, bedrooms
        // and baths are listed.
        if (!brandConfig.getBoolean("mraShareEmailOmitPropertyInfo") && includeStats) {
        	String emailInfoBody = brandConfig.getString("mraShareEmailInfoBody");
        	
            if (!TextUtils.isEmpty(emailInfoBody))
                emailBody = expandTemplate(emailInfoBody);
            else
                emailBody = getPriceText() + "<br />BR: " + bedrooms + "<br />BA: " + getBathroomsText() + "<br />";
        }

		StringBuilder sb = new StringBuilder();
		sb.append("<html><body>");
		if (bodyHeader != null)
			sb.append(bodyHeader).append("<br />");
		if (emailBody != null)
			sb.append(emailBody).append("<br />");
		
		// Append the property URL based upon the existence of an Email Friend URL
		String shareUrl = getEmailFriendUrl();

		SharedPreferences prefs = BaseApplication.getSharedPrefs();
		
		// Without an email-friend URL, neither the link text nor a link is added.
		if (shareUrl != null) {
			if (urlDescription != null)
				sb.append(urlDescription).append("<br />");
			
			sb.append(shareUrl);
		}

        // The opt-out body is followed directly by the saved username, or by nothing when none is
        // stored.
        if (brandConfig.getBoolean("mraOptOutAgentEmails"))
			sb.append("<br />").append(brandConfig.getString("mraOptOutAgentEmailBody")).append(prefs.getString("username", ""));
        
		// Append the app link text
		String appLink = brandConfig.getString("mraShareEmailAppLinkText");
		if (!TextUtils.isEmpty(appLink))
			sb.append("<br />").append(appLink);

		sb.append("</body></html>");

		return sb.toString();
    }

    public double getPropertyTax() {
		return propertyTax;
	}


    /**
     * Copies field by field. Coordinate, property type and Date objects are shared with the
     * source, while the lists, set and maps are new containers holding the same elements.
     * propertyUrl comes from getPropertyUrlForAgent, which can also rewrite the source's URL, and
     * the agent ID and broker name go through getters that turn "0" and null into empty strings.
     */
    public HomeAnnotation(HomeAnnotation h) {
        coordinate = h.getCoordinate();
        coordinateText = h.getCoordinateText();
        propertyUrl = h.getPropertyUrlForAgent();
        detailsJsonUrl = h.getDetailsJsonUrl();
        requestShowingUrl = h.getRequestShowingUrl();
        emailFriendUrl = h.getEmailFriendUrl();
        address = h.getAddress();
        city = h.getCity();
        state = h.getState();
        zipCode = h.getZipCode();
        country = h.getCountry();
        mls = h.mls;
        mlsId = h.getMlsId();
        price = h.getPrice();
        imageUrl = h.getImageUrl();
        imageCount = h.getImageCount();
        imageWidth = h.getImageWidth();
        imageHeight = h.getImageHeight(); 
        propertyUid = h.getPropertyUid();
        alternateUid = h.getAlternateUid();
        bedrooms = h.getBedrooms();
        bathrooms = h.getBathrooms();
        acres = h.getAcres();
        sqrFootage = h.getSqrFootage();
        yearBuilt = h.getYearBuilt();
        styleName = h.getStyleName();
        listingAgentId = h.getListingAgentId();
        brokerName = h.getBrokerName();
        featured = h.featured;
        foreclosureStatus = h.getForeclosureStatus();
        propertyStatus = h.getPropertyStatus();
        propertyType = h.getPropertyType();
        newListing = h.newListing;
        soldDate = h.getSoldDate();
        favorite = h.favorite;
        contingency = h.contingency;
        prominentCourtesy = h.prominentCourtesy;
        propertyTax = h.propertyTax;
        associationDues = h.associationDues;
        availableForPurchase = h.availableForPurchase;
        listingDate = h.getListingDate();
        openHouseDates = new ArrayList<String>(h.getOpenHouseDates());
        brokerOpenHouseDates = new ArrayList<String>(h.getBrokerOpenHouseDates());
        // The copy's cluster and related collections are separate containers, but they refer to
        // the same member objects as the source.
        clusterMembers = new ArrayList<HomeAnnotation>(h.getClusterMembers());
        relatedListings = new HashSet<HomeAnnotation>(h.getRelatedListings());
        date = h.getDate();
        id18 = h.getId18();
        customerShortCode = h.customerShortCode;
        listingNote = h.listingNote;
        checkboxFields = new HashMap<String, Boolean>();
        checkboxFields.putAll(h.checkboxFields);
        rangeFields = new HashMap<String, Double>();
        rangeFields.putAll(h.rangeFields);
        dateFields = new HashMap<String, Date>();
        dateFields.putAll(h.dateFields);
        optionListFields = new HashMap<String, List<String>>();
        optionListFields.putAll(h.optionListFields);
    }

    // Creates a listing from the specified JSON object
    public HomeAnnotation(JSONObject jsonObject, String customerShortCode) throws JSONException {
        BrandConfig.getInstance();

        checkboxFields = new HashMap<String, Boolean>();
        rangeFields = new HashMap<String, Double>();
        dateFields = new HashMap<String, Date>();
        optionListFields = new HashMap<String, List<String>>();
        id18 = 0;
        date = null;

        // Coordinates are read first with get, which throws JSONException when lt or ln is absent,
        // and the key loop then skips those two fields.
        coordinate = new Coordinate(JsonValues.toDouble(jsonObject.get("lt")), JsonValues.toDouble(jsonObject.get("ln")));
        updateCoordinateText(coordinate);

        Map<String, String> jsonFields = getJsonFieldNames();
        Iterator<String> iterator = jsonObject.keys();

        // Keys that have no mapping in getJsonFieldNames are ignored.
        while (iterator.hasNext()) {
            String key = iterator.next();

            String field = jsonFields.get(key);

            if (field == null)
                continue;

            Object value = jsonObject.get(key);

            if (value != null) {
                switch (PropertyField.fromString(field)) {
                    case LATITUDE:
                    case LONGITUDE:
                        continue;

                    case OPEN_HOUSE_DATES:
                        openHouseDates.clear();
                        // optJSONArray gives null for a value that is not an array, which leaves
                        // the list empty after the clear.
                        JSONArray openHouseDatesArray = jsonObject.optJSONArray(key);
                        for (int i=0; ((openHouseDatesArray != null) && (i<openHouseDatesArray.length())); i++)
                            openHouseDates.add(openHouseDatesArray.getString(i));
                        break;

                    case BROKER_OPEN_HOUSE_DATES:
                        brokerOpenHouseDates.clear();
                        JSONArray brokerOpenHouseDatesArray = jsonObject.optJSONArray(key);
                        for (int i=0; ((brokerOpenHouseDatesArray != null) && (i<brokerOpenHouseDatesArray.length())); i++)
                            brokerOpenHouseDates.add(brokerOpenHouseDatesArray.getString(i));
                        break;

                    default:
                        // The mapped field name is also passed as fieldId, which the EXTRA_FIELD
                        // branch uses to look up the configured field's type.
                        setField(PropertyField.fromString(field), field, value);
                }
            }
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes. The string lists are filled into the lists
     * made by the field initializers, which run before this body.
     */
    public HomeAnnotation(Parcel in) {
        propertyUrl = in.readString();
        detailsJsonUrl = in.readString();
        requestShowingUrl = in.readString();
        emailFriendUrl = in.readString();
        address = in.readString();
        city = in.readString();
        state = in.readString();
        zipCode = in.readString();
        country = in.readString();
        mls = in.readString();
        imageUrl = in.readString();
        propertyUid = in.readString();
        alternateUid = in.readString();
        styleName = in.readString();
        listingAgentId = in.readString();
        brokerName = in.readString();
        foreclosureStatus = in.readString();
        propertyStatus = in.readString();
        soldDate = in.readString();
        Double latitude = in.readDouble();
        Double longitude = in.readDouble();
        coordinateText = in.readString();
        bathrooms = in.readDouble();
        acres = in.readDouble();
        Long dateLong = in.readLong();
        Long listingDateLong = in.readLong();
        mlsId = in.readInt();
        price = in.readInt();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        imageCount = in.readInt();
        bedrooms = in.readInt();
        sqrFootage = in.readInt();
        yearBuilt = in.readInt();
        id18 = in.readInt();
        // The type index is resolved through brand config, so the rebuilt type depends on this
        // side's mraPropertyTypeList.
        setPropertyType(in.readInt());
        featured = (in.readByte() == 1);
        newListing = (in.readByte() == 1);
        contingency = (in.readByte() == 1);
        prominentCourtesy = (in.readByte() == 1);
        addressHidden = (in.readByte() == 1);
        propertyTax = in.readDouble();
        associationDues = in.readDouble();
        availableForPurchase = (in.readByte() == 1);
        in.readStringList(openHouseDates);
        in.readStringList(brokerOpenHouseDates);
        customerShortCode = in.readString();
        listingNote = in.readString();
        checkboxFields = new HashMap<String, Boolean>();
        in.readMap(checkboxFields, Boolean.class.getClassLoader());
        rangeFields = new HashMap<String, Double>();
        in.readMap(rangeFields, Double.class.getClassLoader());
        dateFields = new HashMap<String, Date>();
        in.readMap(dateFields, Date.class.getClassLoader());
        optionListFields = new HashMap<String, List<String>>();
        in.readMap(optionListFields, String.class.getClassLoader());
        
        // The coordinate and dates are built only after every read, from the values held in
        // locals, and a stored 0 becomes new Date(0).
        coordinate = new Coordinate(latitude, longitude);
        date = new Date(dateLong);
        listingDate = new Date(listingDateLong);
    }
}
