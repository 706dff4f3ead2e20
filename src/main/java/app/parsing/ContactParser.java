/*
 * Parses contact responses with Gson. parse maps one contact's fields onto an IresContact, then
 * walks the same JSON tree by hand to attach three cart summaries, the auto-email entries and the
 * saved-search entries. parseContacts maps each element of a top-level "Contacts" array and sorts
 * the result with ContactLastNameComparator. Both methods log the raw JSON and catch every
 * exception. parse then returns null, or a contact that lacks the lists not yet attached, while
 * parseContacts returns whatever was gathered, still sorted.
 */
package app.parsing;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.aldevex.apis.IMraContact;
import com.aldevex.apis.MraApi;
import com.aldevex.apis.MraCartInfo;
import com.aldevex.apis.ires.model.IresContact;
import com.aldevex.http.ResponseParser;
import com.aldevex.models.ApiTypeResultList;

import app.cyvelia.ContactLastNameComparator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger;

public class ContactParser implements ResponseParser<IresContact> {
    /**
     * Always returns three entries in the order ContactCart, Favorite, Possibility, each keyed by
     * the contact's "ID". For example, {"ID":"7","TotalFavorites":4} gives counts 0, 4 and 0. A
     * missing "ID" throws, and the catch in parse then leaves the contact without any of the three
     * lists.
     */
    private List<MraCartInfo> parseCarts(JsonObject jsonObject) {
        List<MraCartInfo> cartInfos = new ArrayList<>();
        String contactId = jsonObject.getAsJsonPrimitive("ID").getAsString();

        // Add a default contact cart even if the api didn't return one
        int cartCount = 0;
        // The has and isJsonNull checks come first because getAsJsonPrimitive on a JSON null would
        // throw a ClassCastException instead of letting the count default to 0.
        if (jsonObject.has("TotalInCart") == true && !jsonObject.get("TotalInCart").isJsonNull()) {
            JsonPrimitive jsonCartCount = jsonObject.getAsJsonPrimitive("TotalInCart");
            if (jsonCartCount != null) {
                cartCount = jsonCartCount.getAsInt();
            }
        }
        cartInfos.add(new MraCartInfo(contactId, cartCount, MraCartInfo.CartType.ContactCart));

        // Add a default favorites cart, even if the Api didn't return one
        cartCount = 0;
        if (jsonObject.has("TotalFavorites") == true && !jsonObject.get("TotalFavorites").isJsonNull()) {
            JsonPrimitive jsonFavCount = jsonObject.getAsJsonPrimitive("TotalFavorites");
            if (jsonFavCount != null) {
                cartCount = jsonFavCount.getAsInt();
            }
        }

        cartInfos.add(new MraCartInfo(contactId, cartCount, MraCartInfo.CartType.Favorite));

        // Add a default possibilities cart, even if the Api didn't return one
        cartCount = 0;
        if (jsonObject.has("TotalPossibilities") == true && !jsonObject.get("TotalPossibilities").isJsonNull()) {
            JsonPrimitive jsonPossCount = jsonObject.getAsJsonPrimitive("TotalPossibilities");
            if (jsonPossCount != null) {
                cartCount = jsonPossCount.getAsInt();
            }
        }


        cartInfos.add(new MraCartInfo(contactId, cartCount, MraCartInfo.CartType.Possibility));

        return cartInfos;
    }

    /**
     * Each element of "AutoEmails" must be an object with "ID" and "Subject" values, and the count
     * is passed as -1 for every entry. If the key is absent, the result is an empty list.
     */
    private List<MraCartInfo> parseAutoEmails(JsonObject jsonObject) {
        List<MraCartInfo> emailInfos = new ArrayList<>();

        if (jsonObject.has("AutoEmails") == true) {
            JsonArray jArray = jsonObject.getAsJsonArray("AutoEmails");

            for (int i = 0; i < jArray.size(); i++) {
                JsonElement jValue = jArray.get(i);
                if (jValue != null) {
                    JsonObject jObj = jValue.getAsJsonObject();
                    if (jObj != null) {
                        String emailId = jObj.getAsJsonPrimitive("ID").getAsString();
                        String emailSubject = jObj.getAsJsonPrimitive("Subject").getAsString();
                        emailInfos.add(new MraCartInfo(emailId, emailSubject, -1, MraCartInfo.CartType.AutoEmail));
                    }
                }
            }
        }

        return emailInfos;
    }

    /**
     * Works the same way as parseAutoEmails, but reads "ID" and "Name" from each element of
     * "SavedSearches".
     */
    private List<MraCartInfo> parseSavedSearches(JsonObject jsonObject) {
        List<MraCartInfo> savedSearchInfos = new ArrayList<>();

        if (jsonObject.has("SavedSearches") == true) {
            JsonArray jArray = jsonObject.getAsJsonArray("SavedSearches");

            for (int i = 0; i < jArray.size(); i++) {
                JsonElement jValue = jArray.get(i);
                if (jValue != null) {
                    JsonObject jObj = jValue.getAsJsonObject();
                    if (jObj != null) {
                        String searchId = jObj.getAsJsonPrimitive("ID").getAsString();
                        String searchName = jObj.getAsJsonPrimitive("Name").getAsString();
                        savedSearchInfos.add(new MraCartInfo(searchId, searchName, -1, MraCartInfo.CartType.SavedSearch));
                    }
                }
            }
        }

        return savedSearchInfos;
    }


    @SuppressLint("ThrowableNotAtBeginning")
    public ApiTypeResultList<IMraContact> parseContacts(InputStream in) {
        // The raw List lets IresContact elements be wrapped as an ApiTypeResultList of
        // IMraContact.
        List contacts = new ArrayList<>();

        try {
            String jsonStr = MraApi.readStreamToString(in);
            Logger.log("Json: %s", jsonStr);

            JsonArray jArray = new JsonParser().parse(jsonStr).getAsJsonObject().get("Contacts").getAsJsonArray();

            Gson gson = new GsonBuilder().create();
            for (int i = 0; i < jArray.size(); ++i) {
                // log json output
                Logger.log("Json " + i + ": " + jArray.get(i).toString());

                // Only the fields Gson can map are filled here; carts, auto-emails and saved
                // searches are not attached, unlike in parse.
                IresContact con = gson.fromJson(jArray.get(i), IresContact.class);
                contacts.add(con);
            }
        } catch (Exception e) {
            Logger.logError("Error converting JSON to contact %s", e);
        }

        // Sorting runs after the catch, so a partial list from a failed parse is still ordered by
        // last name.
        Collections.sort(contacts, new ContactLastNameComparator());

        ApiTypeResultList<IMraContact> result = new ApiTypeResultList<>(contacts);
        return result;
    }

    @SuppressLint("ThrowableNotAtBeginning")
    @Override
    public IresContact parse(InputStream in) {
        IresContact contact = null;
        try {
            String jsonStr = MraApi.readStreamToString(in);
            Logger.log("Json: %s", jsonStr);

            JsonParser jParser = new JsonParser();
            // The body is parsed twice: once into a tree for the hand-read lists and once by Gson
            // for the plain fields.
            JsonObject jobj = jParser.parse(jsonStr).getAsJsonObject();

            contact = new GsonBuilder().create().fromJson(jsonStr, IresContact.class);

            contact.setCarts(parseCarts(jobj));
            contact.setAutoEmails(parseAutoEmails(jobj));
            contact.setSavedSearches(parseSavedSearches(jobj));
        } catch (Exception e) {
            Logger.logError("Error converting JSON to contact %s", e);
        }

        return contact;
    }
}
