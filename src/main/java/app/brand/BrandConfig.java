/*
 * Keeps every brand setting in one static ordered map that is filled lazily from JSON, and answers
 * typed reads from it: expanded strings, booleans, numbers, colours, resource ids, bundles, option
 * and theme lists, map regions and dates. The first read goes through values(), which loads the
 * bundled settings and builds the request headers once. Later loadSearchConfig calls lay further
 * files over them key by key. Loading locks the instance, while the header map is guarded by the
 * class lock; getHeaders copies that map only for URLs on the brand's own hosts.
 */
package app.brand;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.aldevex.BaseApplication;
import com.aldevex.search.CoordinateRegion;
import com.aldevex.search.CoordinateRegionCenterSpan;
import com.aldevex.search.CoordinateRegionMinMax;
import com.aldevex.search.OptionList;
import com.aldevex.search.SearchFieldType;
import com.aldevex.search.ThemeItem;
import com.aldevex.search.ThemeList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The brand's settings: URLs, feature flags, texts and lists, read from the settings file
 * res/raw/brand.json. A string value may name another setting as ${key}; every server URL is
 * written as ${mraServerRoot}/path, so that one setting chooses the server. A search context
 * or runtime file with the same layout, saved as NAME.xml in the app's files, is laid over the
 * bundled settings by loadSearchConfig.
 */
public class BrandConfig {
    /**
     * This name is also looked up in the app's files directory, so a brand.xml there takes the
     * bundled resource's place.
     */
    public static final String SETTINGS_NAME = "brand";

    /**
     * values() locks this instance, which is the same monitor loadSearchConfig takes when it is
     * called on it.
     */
    public static final BrandConfig instance = new BrandConfig();

    /**
     * Matches ${name} where name is letters, digits and underscores, and group 1 is the key looked
     * up. For example, "${mraServerRoot}/x" with mraServerRoot set to "R" becomes "R/x". A
     * reference such as ${a-b} stays as written, because a hyphen does not match.
     */
    private static final Pattern REFERENCE = Pattern.compile("\\$\\{([A-Za-z0-9_]+)\\}");

    /**
     * Holds raw JSON values: strings, numbers, Booleans, JSONObject, JSONArray and
     * JSONObject.NULL. Putting a key again replaces its value without moving its position in the
     * map.
     */
    private static final Map<String, Object> settings = new LinkedHashMap<>();
    /**
     * refreshHeadersFrom rebuilds this map in full and getHeaders copies it, both under the class
     * lock.
     */
    private static final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Guarded by the instance lock in values(). It is never reset, so the bundled settings load
     * only once per process.
     */
    private static boolean loaded;

    public BrandConfig() {
    }

    public static BrandConfig getInstance() {
        return instance;
    }

    /**
     * Every read goes through here, so the first read of any setting triggers the load. Callers
     * get the live map, not a copy.
     */
    private static Map<String, Object> values() {
        synchronized (instance) {
            if (!loaded) {
                // This is set before loading because loadSearchConfig itself calls values(). The
                // monitor is reentrant, so that inner call finds loaded already true and returns
                // the map instead of loading again.
                loaded = true;
                Context context = BaseApplication.getAppContext();
                instance.loadSearchConfig(context, context.getResources(), SETTINGS_NAME);
                // The headers are built after the settings, because they read the user agent,
                // brand name and theme from them.
                refreshHeadersFrom(BaseApplication.getSharedPrefs());
            }
            return settings;
        }
    }

    /**
     * Reads the settings NAME: the file NAME.xml in the app's files when there is one (a
     * downloaded search context or runtime brand file), otherwise the raw resource NAME. Its
     * settings replace those of the same key.
     */
    public synchronized void loadSearchConfig(Context context, Resources resources, String name) {
        // Makes sure the bundled settings are in before the overlay. Otherwise a later first load
        // would write the bundled values back over the overlaid keys.
        values();
        try {
            InputStream input;
            // A file in the app's files directory takes precedence. Its name ends in .xml, but its
            // content is parsed as JSON.
            File file = new File(context.getFilesDir(), name + ".xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                int id = resources.getIdentifier(name, "raw", context.getPackageName());
                // When no such resource exists, nothing is loaded and nothing is logged.
                if (id == 0) {
                    return;
                }
                input = resources.openRawResource(id);
            }
            JSONObject json;
            try {
                json = new JSONObject(readText(input));
            } finally {
                // Closed in finally, so a parse failure does not leave the stream open.
                input.close();
            }
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Only top-level keys are replaced. A nested object in the overlay replaces the
                // whole bundled object; it is not merged into it.
                settings.put(key, json.get(key));
            }
        } catch (IOException | JSONException e) {
            // A parse failure happens before any key is put, so a broken file leaves the settings
            // unchanged.
            logging.Logger.warn("Unable to read brand settings " + name, e);
        }
    }

    private static String readText(InputStream input) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] block = new byte[4096];
        int count;
        // The whole stream is collected before decoding, so a multi-byte UTF-8 character split
        // across two 4096-byte blocks still decodes intact.
        while ((count = input.read(block)) > 0) {
            buffer.write(block, 0, count);
        }
        return buffer.toString("UTF-8");
    }

    private Object get(String key) {
        if (key == null) {
            return null;
        }
        Object value = values().get(key);
        // JSON null maps to Java null, so a key set to null in an overlay reads as unset and
        // hasKey reports false.
        return value == JSONObject.NULL ? null : value;
    }

    private String expand(String value) {
        // Text without ${ needs no regex, so it is returned as it is.
        if (value == null || value.indexOf("${") < 0) {
            return value;
        }
        Matcher matcher = REFERENCE.matcher(value);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            // The lookup goes back through getString, so the referenced value is expanded as well;
            // ${a} may name a string that itself holds ${b}.
            String replacement = getString(matcher.group(1));
            // A reference to an unset or non-string setting expands to nothing, so "${missing}/x"
            // becomes "/x". quoteReplacement keeps any $ or \ in the value literal.
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement == null ? "" : replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    public boolean hasKey(String key) {
        // True for any non-null value, including an empty string, an object or an array.
        return get(key) != null;
    }

    public boolean hasValue(String key) {
        // False for an unset key, for an object or array, and for text that expands to empty.
        return !TextUtils.isEmpty(getString(key));
    }

    public String getString(String key) {
        Object value = get(key);
        // Objects and arrays have no string form here; getBundle, getBundleList and getStringList
        // read those instead.
        if (value == null || value instanceof JSONObject || value instanceof JSONArray) {
            return null;
        }
        // Numbers and Booleans come back as their text, so true reads as "true".
        return expand(value.toString());
    }

    public String getConfigValue(String key) {
        return getString(key);
    }

    public boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }

    public boolean getFlag(String key) {
        return getBoolean(key);
    }

    public boolean isFeatureEnabled(String key) {
        return getBoolean(key);
    }

    /**
     * Accepts JSON Booleans, numbers and strings. A number is true when its integer part is
     * non-zero, so 0.5 is false. A string is true for "true" or "yes" in any case, or "1", and
     * false for any other text rather than the default. An unset key or an object gives
     * defaultValue.
     */
    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            return "true".equalsIgnoreCase(text) || "yes".equalsIgnoreCase(text) || "1".equals(text);
        }
        return defaultValue;
    }

    public int getInt(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            // Fractions are cut toward zero, so 2.9 reads as 2.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // The string is trimmed first, so " 12 " reads as 12. Text that does not parse,
                // such as "12.5", yields 0.
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        // 0 also stands for unset, so a setting of 0 cannot be told apart from a missing one here.
        return 0;
    }

    public double getDoubleOrDefault(String key, double defaultValue) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                // Unlike getInt, a bad string falls back to the caller's default rather than 0.
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * A theme value: a colour ("#RRGGBB" or "#AARRGGBB"), or a resource named by the setting
     * ("drawable/splash_logo" or "@drawable/splash_logo"); 0 when unset or unknown.
     */
    public int getThemeInt(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            // A number is taken as the value itself, such as a colour already given as an ARGB
            // integer.
            return ((Number) value).intValue();
        }
        String name = getString(key);
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        if (name.startsWith("#")) {
            try {
                return Color.parseColor(name);
            } catch (IllegalArgumentException e) {
                // A malformed colour such as "#12" yields 0 instead of throwing.
                return 0;
            }
        }
        if (name.startsWith("@")) {
            name = name.substring(1);
        }
        Context context = BaseApplication.getAppContext();
        // When the name has a slash, getIdentifier takes the type from the name itself; a bare
        // name is looked up as a drawable. An unknown name yields 0.
        String type = name.contains("/") ? null : "drawable";
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getIntValue(String key) {
        return getThemeInt(key);
    }

    public int parseColor(String key) {
        return Color.parseColor(getString(key));
    }

    public List<String> getStringList(String key) {
        // Always a new list, which is empty when the key is unset or not an array.
        List<String> list = new ArrayList<>();
        Object value = get(key);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                list.add(expand(array.optString(i)));
            }
        }
        return list;
    }

    public ArrayList<Bundle> getBundleList(String key) {
        ArrayList<Bundle> list = new ArrayList<>();
        Object value = get(key);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Elements that are not objects are dropped.
                if (item != null) {
                    list.add(toBundle(item));
                }
            }
        }
        return list;
    }

    public Bundle getBundle(String key) {
        Object value = get(key);
        // Null when the key is unset or its value is not an object.
        return value instanceof JSONObject ? toBundle((JSONObject) value) : null;
    }

    /**
     * The region the setting gives as minLatitude/maxLatitude/minLongitude/maxLongitude; null when unset.
     */
    public CoordinateRegion getMinMaxRegion(String key) {
        Object value = get(key);
        if (!(value instanceof JSONObject)) {
            return null;
        }
        JSONObject region = (JSONObject) value;
        // The values are passed as min latitude, min longitude, max latitude, max longitude.
        // optDouble reads a missing field as NaN.
        return new CoordinateRegionMinMax(region.optDouble("minLatitude"), region.optDouble("minLongitude"),
                region.optDouble("maxLatitude"), region.optDouble("maxLongitude"));
    }

    /**
     * The region the setting gives as centerLatitude/centerLongitude/latitudeSpan/longitudeSpan; null when unset.
     */
    public CoordinateRegion getCenterSpan(String key) {
        Object value = get(key);
        if (!(value instanceof JSONObject)) {
            return null;
        }
        JSONObject region = (JSONObject) value;
        return new CoordinateRegionCenterSpan(region.optDouble("centerLatitude"), region.optDouble("centerLongitude"),
                region.optDouble("latitudeSpan"), region.optDouble("longitudeSpan"));
    }

    /**
     * The settings of one search field (the mraSearchFieldList entry with that "fieldName").
     */
    public Bundle getFieldBundle(String fieldId) {
        for (Bundle field : getBundleList("mraSearchFieldList")) {
            // The first field with a matching name wins, and a null id matches nothing.
            if (fieldId != null && fieldId.equals(field.getString("fieldName"))) {
                return field;
            }
        }
        return null;
    }

    /** The kind of a search field, from its "fieldType". */
    public SearchFieldType getFieldType(String fieldId) {
        Bundle field = getFieldBundle(fieldId);
        // Null when no search field has that name.
        return field == null ? null : SearchFieldType.fromString(field.getString("fieldType"));
    }

    /**
     * A list of options: entries with "label", "value" and optionally "shortName", "group", "subLabel" and "tag"
     * (a sort option's order). Null when the brand has no such setting (Matrix then asks the server for its carts).
     */
    public OptionList getOptionList(String key) {
        // This uses hasKey rather than an empty check. A key set to an empty array, or to anything
        // that is not an array, gives an empty list instead of null.
        if (!hasKey(key)) {
            return null;
        }
        OptionList list = new OptionList();
        for (Bundle item : getBundleList(key)) {
            // Each option's position is the list size before it is added, so the first entry gets
            // 0 and the second 1, keeping the file's order.
            list.addOption(item.getString("label"), item.getString("value"), list.size(),
                    item.getString("shortName"), item.getString("group"), item.getString("subLabel"))
                    .setTag(item.getString("tag"));
        }
        return list;
    }

    /**
     * A theme list: entries with "id", "label", "shortLabel", "backgroundColor" and "textColor"
     * (colours as "#RRGGBB").
     */
    public ThemeList getThemeList(String key) {
        ThemeList list = new ThemeList();
        for (Bundle item : getBundleList(key)) {
            // The id is stored both as the list key and inside the item.
            String id = item.getString("id");
            list.addItem(id, new ThemeItem(id, item.getString("label"), item.getString("shortLabel"),
                    color(item.getString("backgroundColor")), color(item.getString("textColor"))));
        }
        return list;
    }

    /**
     * An unset or malformed colour becomes 0, which as an ARGB integer is fully transparent black.
     */
    private static int color(String text) {
        try {
            return TextUtils.isEmpty(text) ? 0 : Color.parseColor(text);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * Converts recursively: objects become nested Bundles, arrays of objects become Bundle lists,
     * other arrays become string lists, and strings are expanded.
     */
    private Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof JSONObject) {
                bundle.putBundle(key, toBundle((JSONObject) value));
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                // The first element decides the array's kind. In an object array, elements that
                // are not objects are dropped; in any other array, every element is turned into
                // text. An empty array becomes an empty string list.
                if (array.length() > 0 && array.opt(0) instanceof JSONObject) {
                    ArrayList<Bundle> items = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (item != null) {
                            items.add(toBundle(item));
                        }
                    }
                    bundle.putParcelableArrayList(key, items);
                } else {
                    ArrayList<String> items = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        items.add(expand(array.optString(i)));
                    }
                    bundle.putStringArrayList(key, items);
                }
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                // Integer and Long values keep their exact type; any other Number, such as a
                // Double, is stored as a double.
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof String && ((String) value).startsWith("@id/")) {
                // a view of the app's layouts, named as in them (a menu button's "buttonId")
                Context app = BaseApplication.getAppContext();
                // getIdentifier returns 0 for a name that does not exist, and that 0 is what gets
                // stored.
                bundle.putInt(key, app.getResources().getIdentifier(((String) value).substring(4), "id", app.getPackageName()));
            } else if (value != null && value != JSONObject.NULL) {
                bundle.putString(key, expand(value.toString()));
            }
        }
        return bundle;
    }

    public String getBrandName() {
        return getString("mraBrandName");
    }

    public String getBusinessName() {
        String name = getString("mraBusinessName");
        // An empty or unset business name falls back to the brand name.
        return TextUtils.isEmpty(name) ? getBrandName() : name;
    }

    /** The theme name sent as X-App-Theme. */
    public String getAppName() {
        String name = getString("mraAppTheme");
        return TextUtils.isEmpty(name) ? getBrandName() : name;
    }

    /** The package that holds the brand's own classes. */
    public String getBrandClass() {
        String name = getString("mraBrandClass");
        // Without the setting, this defaults to the app's package name.
        return TextUtils.isEmpty(name) ? BaseApplication.getAppContext().getPackageName() : name;
    }

    public boolean isSearchBarInMainView() {
        return getBoolean("mraSearchBarInMainView");
    }

    public boolean supportsHiddenListings() {
        // This depends on a non-empty URL setting rather than a flag, so a value that expands to
        // "" counts as unsupported.
        return hasValue("mraHideListingUrl");
    }

    public boolean isHideListingEnabled() {
        return getBoolean("mraHideListingEnabled");
    }

    public boolean isShareDirectlyToEmail() {
        return getBoolean("mraShareDirectlyToEmail");
    }

    public boolean isShareEmailIncludingSubject() {
        return getBoolean("mraShareEmailIncludeSubject");
    }

    public boolean isBrandedMenuDisabled() {
        return getBoolean("mraDisableBrandedMenu");
    }

    /**
     * Rebuilds the headers sent with every request to the brand's servers; called again when the
     * device id changes.
     */
    public void refreshHeaders(SharedPreferences prefs) {
        // Triggers the lazy load before refreshHeadersFrom takes the class lock. This keeps the
        // same lock order as values(): the instance lock first, then the class lock.
        values();
        refreshHeadersFrom(prefs);
    }

    private static synchronized void refreshHeadersFrom(SharedPreferences prefs) {
        // Cleared first, so a header dropped since the last build, such as an emptied user agent,
        // does not linger.
        headers.clear();
        String userAgent = instance.getString("mraUserAgent");
        if (!TextUtils.isEmpty(userAgent)) {
            headers.put("User-Agent", userAgent);
        }
        headers.put("X-Device-Model", Build.MODEL == null ? "" : Build.MODEL);
        headers.put("X-Device-Type", BaseApplication.isTablet() ? "tablet" : "phone");
        headers.put("X-Device-Version", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
        // An unset device id is sent as an empty X-Udid.
        headers.put("X-Udid", prefs.getString("deviceId", ""));
        String brandName = instance.getBrandName();
        headers.put("X-App-Name", brandName == null ? "" : brandName);
        headers.put("X-App-Version", BaseApplication.getVersionName());
        String theme = instance.getAppName();
        headers.put("X-App-Theme", theme == null ? "" : theme);
    }

    /**
     * A new map of the brand headers for a request to url; empty for a server that is not the
     * brand's own (the host of the server root or of the MRA base URL).
     */
    public Map<String, String> getHeaders(String url) {
        // Makes sure the headers have been built before they are copied. The copy is made under
        // the class lock, so it never sees a rebuild half done.
        values();
        // A new map on every call, so callers can add request-specific headers without touching
        // the shared one.
        Map<String, String> result = new HashMap<>();
        if (isBrandServer(url)) {
            synchronized (BrandConfig.class) {
                result.putAll(headers);
            }
        }
        return result;
    }

    public Map<String, String> getHttpHeaders(String url) {
        return getHeaders(url);
    }

    private boolean isBrandServer(String url) {
        try {
            // A relative or malformed URL has no host, so it gets no headers.
            String host = new URI(url).getHost();
            if (host == null) {
                return false;
            }
            String root = getString("mraServerRoot");
            // Host names are compared without regard to case, and a null root host simply fails
            // equalsIgnoreCase.
            String rootHost = root == null ? null : new URI(root).getHost();
            String mraHost = new URI(BaseApplication.getBaseMraUrl()).getHost();
            return host.equalsIgnoreCase(rootHost) || host.equalsIgnoreCase(mraHost);
        } catch (Exception e) {
            return false;
        }
    }

    public void tintDialogTitle(Resources resources, AlertDialog dialog, int titleColor) {
        if (dialog == null) {
            return;
        }
        // Looks up the platform's dialog title view by its name. If the id or the view is missing,
        // the dialog is left as it is.
        int titleId = resources.getIdentifier("alertTitle", "id", "android");
        if (titleId != 0) {
            TextView title = dialog.findViewById(titleId);
            if (title != null) {
                title.setTextColor(titleColor);
            }
        }
    }

    /**
     * A date setting: "yyyy-MM-dd", or a whole number of days from today ("-30" for 30 days ago).
     */
    public static Date parseDate(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String text = value.trim();
        try {
            // Whole numbers are tried first, so a bare number is always an offset: "7" means a
            // week from today's midnight.
            int days = Integer.parseInt(text);
            Calendar calendar = Calendar.getInstance();
            // Truncated to local midnight, so "-30" gives 00:00 thirty days ago rather than the
            // current time of day.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Adding to DAY_OF_YEAR rolls over into other months and years.
            calendar.add(Calendar.DAY_OF_YEAR, days);
            return calendar.getTime();
        } catch (NumberFormatException e) {
            try {
                // The date is parsed at midnight in the default time zone. Text that is not a
                // yyyy-MM-dd date gives null.
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text);
            } catch (ParseException ex) {
                return null;
            }
        }
    }
}
