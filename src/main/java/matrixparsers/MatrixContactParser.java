/*
 * Turns a response body into MatrixContact objects. parse reads one contact object and
 * parseContacts reads the "contacts" array, and both build each contact and its carts through
 * parseContact. A missing or JSON-null string field becomes null.
 */
package matrixparsers;

import com.aldevex.apis.IMraContact;
import com.aldevex.apis.MraCartInfo;
import com.aldevex.apis.matrix.model.MatrixContact;
import com.aldevex.http.HttpUtils;
import com.aldevex.http.ResponseParser;
import com.aldevex.models.ApiTypeResultList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads contacts in the form the contact calls send them: {Id, FirstName, LastName, Email,
 * PhoneHome, PhoneOffice, PhoneMobile, Carts: [{Id, Name, Count, Type}]} where Type is one of
 * "Cart", "Saved Search", "Auto Email"; a list comes as {"contacts": [...]}.
 */
public class MatrixContactParser implements ResponseParser<MatrixContact> {

    @Override
    public MatrixContact parse(InputStream stream) {
        try {
            // A body that is not a JSON object gives null instead of an exception, so callers must
            // check for null.
            return parseContact(new JSONObject(HttpUtils.readStream(stream)));
        } catch (JSONException e) {
            return null;
        }
    }

    public ApiTypeResultList<IMraContact> parseContacts(InputStream stream) {
        List<IMraContact> contacts = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(HttpUtils.readStream(stream)).optJSONArray("contacts");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject contact = array.optJSONObject(i);
                    // Entries that are not objects are skipped, and a missing "contacts" array
                    // leaves the list empty.
                    if (contact != null) contacts.add(parseContact(contact));
                }
            }
        } catch (JSONException e) {
            // an unreadable body gives no contacts
        }
        return new ApiTypeResultList<>(contacts);
    }

    private static MatrixContact parseContact(JSONObject json) {
        List<MraCartInfo> carts = new ArrayList<>();
        JSONArray array = json.optJSONArray("Carts");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject cart = array.optJSONObject(i);
                if (cart != null) {
                    // A missing or non-numeric Count becomes -1.
                    carts.add(new MraCartInfo(string(cart, "Id"), string(cart, "Name"), cart.optInt("Count", -1),
                            cartType(string(cart, "Type"))));
                }
            }
        }
        return new MatrixContact(string(json, "Id"), string(json, "FirstName"), string(json, "LastName"),
                string(json, "Email"), string(json, "PhoneHome"), string(json, "PhoneOffice"),
                string(json, "PhoneMobile"), carts);
    }

    private static MraCartInfo.CartType cartType(String type) {
        for (MraCartInfo.CartType cartType : MraCartInfo.CartType.values()) {
            // Spaces are removed and case is ignored before matching an enum name, so "Saved
            // Search" matches a constant spelled SavedSearch in any case; a null type is compared
            // as an empty string.
            if (cartType.toString().equalsIgnoreCase(type == null ? "" : type.replace(" ", ""))) return cartType;
        }
        // "Cart" maps to ContactCart only when no constant name matched it; any other unmatched
        // type, including null, becomes Other.
        if ("Cart".equalsIgnoreCase(type)) return MraCartInfo.CartType.ContactCart;
        return MraCartInfo.CartType.Other;
    }

    private static String string(JSONObject json, String key) {
        // isNull is true for a missing key as well as for JSON null, so both give null; other
        // values come back in string form, for example 5 as "5".
        return json.isNull(key) ? null : json.optString(key);
    }
}
