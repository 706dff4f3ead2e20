/*
 * Issues the Matrix REST calls the app uses: logging in, listing carts, contacts and saved
 * searches, fetching the id strings for a search, and adding contacts and cart items or updating
 * contacts. Every URL is built from the configured API root plus "v2". Requests go through the
 * inherited BaseHttpService helpers (getObject, request, executeRequest), with one parser per
 * response type. checkResponse turns HTTP 400 and 403 into Matrix-specific exceptions before the
 * base checks run. login also stores the agent id under "matrixId" in shared preferences, and
 * MatrixService reads it back for several other calls.
 */
package com.aldevex.apis.matrix;

import android.content.SharedPreferences;

import app.brand.BrandConfig;
import com.aldevex.BaseApplication;
import com.aldevex.apis.IMraContact;
import com.aldevex.apis.MraApi;
import com.aldevex.apis.MraCartInfo;
import com.aldevex.apis.matrix.model.MatrixContact;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;
import com.aldevex.http.HttpUtils;
import com.aldevex.http.exceptions.UnauthorizedException;
import com.aldevex.models.AgentInfo;
import com.aldevex.models.ApiTypeResultList;
import com.aldevex.models.SavedSearch;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.search.OptionItem;
import com.aldevex.search.OptionList;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

import matrixparsers.MatrixContactParser;
import parsers.SavedSearchParser;
import parsers.CartListingIdsParser;

import parsers.AgentInfoMapper;
import parsers.CartInfoParser;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MatrixHttpApi extends BaseHttpService {

    /**
     * Describes the types of searches we're interested in performing
     */
    public enum SearchType {
        SAVED_SEARCH,
        CART_CONTENTS,
        AUTO_EMAILS,
        CART_CONTENTS_FOR_CONTACT,
        CONTACT_POSSIBILITIES,
        CONTACT_FAVORITES
    }

    /**
     * Brand configuration singleton; it supplies the API root, the SAML path, the app id, the
     * salt, the header flag and the optional cart list used below.
     */
    private BrandConfig settings;
    private final String apiRoot;
    private final String apiBaseUrl;

    public MatrixHttpApi() {
        settings = BrandConfig.getInstance();

        this.apiRoot = settings.getString("mraMatrixApiRoot");
        // Adds the separator only when the configured root lacks a trailing slash, so both "root"
        // and "root/" become "root/v2". Every relative path passed to buildUrl therefore starts
        // with "/".
        this.apiBaseUrl = apiRoot + (apiRoot.endsWith("/") ? "" : "/") + "v2";
    }

    private String buildLoginUrl(String appId, String loginString) {
        // Produces apiBaseUrl/Account/Login/{appId}/{loginString}; login passes the hash followed
        // by the server timestamp as loginString.
        return buildUrl("/Account/Login") + "/" + appId + "/" + loginString;
    }

    private String buildUrl(String relativeUrl) {
        return apiBaseUrl + relativeUrl;
    }

    private String buildCartsIndexUrl(String matrixId) {
        return buildUrl("/GeneralCarts/Index") + "/" + matrixId;
    }

    private String buildContactDetailsUrl(String contactId) {
        return buildUrl("/Contacts/Details") + "/" + contactId;
    }

    /**
     * idNum1 is the main id for every type. Only CART_CONTENTS also uses idNum2, placing it before
     * idNum1, so fetchSearchResultsForCart(type, cartId, matrixId) yields
     * .../GeneralCarts/Contents/{matrixId}/{cartId}. Every current enum value has its own case, so
     * the null default is not reached with these values.
     */
    private String buildSearchUrl(SearchType searchType, String idNum1, String idNum2) {
        String searchUrl = null;

        switch (searchType) {
            case SAVED_SEARCH:
                // What is the "number" for a Matrix Saved Search?
                searchUrl = buildUrl("/SavedSearches/Results") + "/" + idNum1;
                break;

            case CART_CONTENTS:
                searchUrl = buildUrl("/GeneralCarts/Contents") + "/" + idNum2 + "/" + idNum1;
                break;

            case CART_CONTENTS_FOR_CONTACT:
                searchUrl = buildUrl("/Contacts/CartContents") + "/" + idNum1;
                break;

            case AUTO_EMAILS:
                searchUrl = buildUrl("/AutoEmails/Results") + "/" + idNum1;
                break;

            case CONTACT_POSSIBILITIES:
                searchUrl = buildUrl("/Contacts/Possibilities") + "/" + idNum1;
                break;

            case CONTACT_FAVORITES:
                searchUrl = buildUrl("/Contacts/Favorites") + "/" + idNum1;
                break;

            default:
                break;
        }

        return searchUrl;
    }

    private ApiTypeResultList<String> fetchSearchStrings(SearchType searchType, String idNum1, String idNum2)
            throws AldeVexException, IOException {
        String searchUrl = buildSearchUrl(searchType, idNum1, idNum2);
        // All six search types are parsed with the same CartListingIdsParser into a list of
        // strings.
        return getObject(searchUrl, new CartListingIdsParser());
    }

    private String buildContactsIndexUrl(String matrixId) {
        return buildUrl("/Contacts/Index") + "/" + matrixId;
    }

    private String getSamlResponsePath() {
        return settings.getString("mraMatrixApiPathSamlResponse");
    }

    private String buildSavedSearchesIndexUrl(String matrixId) {
        return buildUrl("/SavedSearches/Index") + "/" + matrixId;
    }

    public MatrixContact addContact(String matrixId, String firstName, String lastName, String email,
                                    String phoneHome, String phoneWork, String phoneMobile)
            throws IOException, AldeVexException {
        Map<String, String> params = new HashMap<>();
        params.put("FirstName", firstName);
        params.put("LastName", lastName);
        params.put("Email", email);
        params.put("PhoneHome", phoneHome);
        params.put("PhoneOffice", phoneWork);
        params.put("PhoneMobile", phoneMobile);

        // Posts the contact fields as parameters, with the work phone sent under the key
        // PhoneOffice, and parses the reply into a MatrixContact.
        return request(apiBaseUrl + "/Contacts/Add/" + matrixId, params, MatrixHttpApi.HttpMethod.POST, new MatrixContactParser());
    }

    public void addContactToCart(String fromMatrixId, String toMatrixId, String contactId)
            throws IOException, AldeVexException {
        Map<String, String> params = new HashMap<>();
        params.put("ListingKey", contactId);

        // Posts to .../Contacts/CartContents/Add/{fromMatrixId}/{toMatrixId}. The contact id
        // travels in the ListingKey parameter, the same key addToCart uses for a listing.
        executeRequest(apiBaseUrl + "/Contacts/CartContents/Add/" + fromMatrixId + "/" + toMatrixId, params, HttpMethod.POST);
    }

    public void addToCart(String matrixId, int cartId, String listingId) throws IOException, AldeVexException {
        Map<String, String> params = new HashMap<>();
        params.put("ListingKey", listingId);

        InputStream contents = executeRequest(apiBaseUrl + "/GeneralCarts/Add/" + matrixId + "/" + cartId, params, HttpMethod.POST);

        // The body is read fully and then discarded; the caller only sees success or the
        // exceptions raised during the request.
        HttpUtils.readStream(contents);
    }

    public ApiTypeResultList<String> fetchSearchResultsForCart(SearchType searchType, String cartId, String matrixId) throws AldeVexException, IOException {
        return fetchSearchStrings(searchType, cartId, matrixId);
    }

    /**
     * When the brand config defines mraMatrixCartsList, the carts come from that local list and no
     * request is made. Otherwise the agent's carts are fetched from GeneralCarts/Index.
     */
    public ApiTypeResultList<MraCartInfo> fetchCarts(String matrixId, HomeAnnotation homeAnnotation) throws AldeVexException, IOException {

        final OptionList matrixCarts = BrandConfig.getInstance().getOptionList("mraMatrixCartsList");

        if (matrixCarts != null) {
            String propertyType = null;

            if (homeAnnotation != null) {
                propertyType = homeAnnotation.getPropertyType().getCode();
            }

            List<MraCartInfo> carts = new ArrayList<>(matrixCarts.size());

            for (int i = 0; i < matrixCarts.size(); ++i) {
                OptionItem item = matrixCarts.getItem(i);

                String itemPropertyType = item.getPropertyType();

                // A null on either side counts as a match, and the comparison ignores case. For
                // example, with annotation type "RES", items typed "res" and items with no type
                // are kept, while an item typed "COM" is dropped.
                if (propertyType == null || itemPropertyType == null || propertyType.equalsIgnoreCase(itemPropertyType)) {
                    // The item's int value becomes the cart id string and its label becomes the
                    // name. The count of -1 marks the contact count as unknown, and the cart type
                    // is CartType.Other.
                    carts.add(new MraCartInfo(Integer.toString(item.getIntValue()), item.getLabel(), -1));
                }
            }

            return new ApiTypeResultList<>(carts);
        } else {
            return getObject(buildCartsIndexUrl(matrixId), new CartInfoParser());
        }
    }

    public MatrixContact fetchContact(String contactId) throws AldeVexException, IOException {
        return getObject(buildContactDetailsUrl(contactId), new MatrixContactParser());
    }

    public ApiTypeResultList<String> fetchSearchResults(SearchType searchType, String idNum1) throws AldeVexException, IOException {
        // Passes an empty second id, which only CART_CONTENTS would use.
        return fetchSearchStrings(searchType, idNum1, "");
    }

    public ApiTypeResultList<IMraContact> fetchContacts(String matrixId) throws AldeVexException, IOException {
        // Reads the raw stream and hands it to parseContacts instead of going through getObject.
        InputStream stream = executeRequest(buildContactsIndexUrl(matrixId));

        return (new MatrixContactParser()).parseContacts(stream);
    }

    public ApiTypeResultList<SavedSearch> fetchSavedSearches(String matrixId) throws IOException, AldeVexException {
        return getObject(buildSavedSearchesIndexUrl(matrixId), new SavedSearchParser());
    }

    /**
     * Retrieves the CRM samlResponse data from the Matrix API so it can be
     * added to the subsequent login request.
     *
     * @param username username credential provided by MLS
     * @param password password credential provided by MLS
     * @return AgentInfo object from Matrix login (assuming SAMLResponse login was successful)
     * @throws IOException
     * @throws AldeVexException
     */
    public AgentInfo login(String username, String password) throws IOException, AldeVexException {
        String samlResponse;
        String datetime;
        String responseStream;
        // Chooses between two ways of getting the SAML response: a plain request to the configured
        // path, or a POST that carries the username and password.
        boolean addAdditionalHeaders = settings.getBoolean("mraMatrixApiAddAdditionalHeaders");

        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);

        if (addAdditionalHeaders == true) {
            // Fetch the SAML response without posting the credentials
            responseStream = HttpUtils.readStream(
                    executeRequest(getSamlResponsePath())
            );
            // Logs only the length of the response, using 0 when the stream is null.
            Logger.info("Response length = %s", String.valueOf(responseStream == null ? 0 : responseStream.length()));
        } else {
            responseStream = HttpUtils.readStream(
                    executeRequest(getSamlResponsePath(), params, HttpMethod.POST)
            );
        }

        // Both a server-reported error and a successful reply arrive as JSON from the SAML path; a
        // successful reply must carry both SAMLResponse and DateTime.
        try {
            JSONObject jobj = new JSONObject(responseStream);

            // Check if the server sent back an error (check for a JSON top-level
            // "Error" attribute)
            JSONObject errorJobj = jobj.optJSONObject("Error");

            if (errorJobj != null) {
                String errorMessage = errorJobj.optString("Message");
                int errorCode = errorJobj.optInt("ErrorCode", 0);

                // An ErrorCode of 403 inside the body maps to UnauthorizedException, the same type
                // checkResponse uses for HTTP 403, so MatrixService reacts to both the same way.
                // Neither exception is a JSONException, so both pass through the catch below to
                // the caller.
                if (errorCode == 403) {
                    throw new UnauthorizedException(errorMessage);
                } else {
                    throw new AldeVexException(errorMessage);
                }
            }

            samlResponse = jobj.getString("SAMLResponse");
            datetime = jobj.getString("DateTime");
        } catch (JSONException e) {
            // Text that is not JSON, or a reply missing the SAMLResponse or DateTime key, is
            // reported as BAD_LOGIN_CREDENTIALS.
            throw new AldeVexException("BAD_LOGIN_CREDENTIALS");
        }

        // The map is reused: the credentials are cleared so the second request posts only the SAML
        // response.
        params.clear();
        params.put("SAMLResponse", samlResponse);

        // Application id and salt used to build the login code
        String appId = settings.getString("mraMatrixApiAppId");
        String salt = settings.getString("mraMatrixApiSalt");

        String appCode;

        try {
            // The login code is the MD5 hash of the app id, the server DateTime and the salt,
            // joined in that order. The same DateTime string is then appended after the hash in
            // the login URL.
            appCode = MraApi.md5Hash(appId + datetime + salt);
        }
        catch (NoSuchAlgorithmException nsae) {
            appCode = "";
        }

        String samlLoginUrl = buildLoginUrl(appId, appCode + datetime);

        AgentInfo agentInfo = request(samlLoginUrl, params, HttpMethod.POST, new AgentInfoMapper());

        // Saves the agent id as "matrixId" in shared preferences, the key MatrixService reads
        // while its cached id is empty. apply() writes asynchronously.
        if (agentInfo != null) {
            SharedPreferences.Editor e = BaseApplication.getSharedPrefs().edit();
            e.putString("matrixId", agentInfo.getAgentID());
            e.apply();
        }

        return agentInfo;
    }

    public MatrixContact updateContact(String contactId, String firstName, String lastName, String email,
                                       String phoneHome, String phoneWork, String phoneMobile)
            throws IOException, AldeVexException {
        Map<String, String> params = new HashMap<>();
        params.put("FirstName", firstName);
        params.put("LastName", lastName);
        params.put("Email", email);
        params.put("PhoneHome", phoneHome);
        params.put("PhoneOffice", phoneWork);
        params.put("PhoneMobile", phoneMobile);

        // Sends the same fields and keys as addContact, posted to Contacts/Update/{contactId}.
        return request(apiBaseUrl + "/Contacts/Update/" + contactId, params, HttpMethod.POST, new MatrixContactParser());
    }

    @Override
    protected boolean checkResponse(Response response) throws IOException, AldeVexException {
        int code = response.code();

        // The exception text is the response's status message, not its body. MatrixApiException
        // keeps that text as its raw message and uses its fallback message when the text is not
        // the expected JSON.
        if (code == 400) {
            String stream = response.message();
            Logger.d("Invalid Matrix Response: " + code + " (" + stream + ")");
            throw new MatrixApiException(stream);
        }
        else if (code == 403) {
            // HTTP 403 becomes UnauthorizedException, one of the two exception types that make
            // MatrixService log in again and retry.
            throw new UnauthorizedException("Response Code: " + code);
        }

        // Every other status is left to the base class's checks.
        return super.checkResponse(response);
    }
}
