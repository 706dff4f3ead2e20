/*
 * Singleton client for the server's MLS, account, mortgage, branded-agent and MLS-update
 * endpoints, built on the request, parsing and execution helpers inherited from BaseHttpService.
 * The base URL prefixes are fixed when the class loads, and the constructor settles a customer
 * short code from brand configuration that most endpoint paths embed. Each method builds a
 * parameter map, JSON body or multipart body, runs it through an inherited helper, and hands the
 * response stream to a mapper or parser that produces the model object. Image upload first
 * rewrites the local file as a reoriented, resized copy and then posts it with Basic credentials
 * through its own OkHttp client. The fetch helpers that check connectivity return null or an
 * error-filled status on failure, while the rest propagate AldeVexException and IOException to the
 * caller.
 */
package api.client;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.aldevex.BaseApplication;
import com.aldevex.FilterCriteria;
import com.aldevex.R;
import com.aldevex.apis.IMraContact;
import com.aldevex.apis.MraApi;
import com.aldevex.apis.MraCartInfo;
import com.aldevex.apis.MraSearchItem;
import com.aldevex.apis.mra.model.BrandedAgent;
import com.aldevex.apis.mra.model.ImageUpdate;
import com.aldevex.apis.mra.model.PhotoOptions;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;
import com.aldevex.http.ContentType;
import com.aldevex.http.HttpUtils;
import com.aldevex.mappers.FilterCriteriaMapper;
import com.aldevex.mappers.MlsListMapper;
import com.aldevex.mappers.ResponseStatusMapper;
import com.aldevex.mappers.SavedSearchMapper;
import com.aldevex.models.Agent;
import com.aldevex.models.AgentInfo;
import com.aldevex.models.ApiTypeResultList;
import com.aldevex.models.ApiTypeResultMap;
import com.aldevex.models.MLS;
import com.aldevex.models.ResponseStatus;
import com.aldevex.models.SavedSearch;
import com.aldevex.security.util.Credentials;
import com.aldevex.security.util.MlsAuthenticationUtil;
import com.aldevex.util.NetworkUtils;

import app.agent2.ImageCache;
import app.brand.BrandConfig;
import logging.Logger;

import contacts.ContactMapper;
import parsers.AgentInfoMapper;
import parsers.BrandedAgentMapper;
import parsers.ImageUpdateMapper;
import parsers.CartInfoParser;
import parsers.MraSearchItemMapper;
import parsers.PhotoOptionsMapper;
import parsers.CartListingIdsParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MlsApiService extends BaseHttpService {

    /**
     * Created lazily by getInstance and cleared by resetInstance, so the next getInstance builds a
     * fresh instance that reads brand configuration again; references already handed out keep
     * their old short code.
     */
    private static MlsApiService instance = null;
    /**
     * Static final, so the base URL is read once at class initialisation; resetInstance does not
     * refresh it or the three prefixes below.
     */
    protected static final String baseUrl = BaseApplication.getBaseMraUrl();
    /**
     * Each prefix ends in a slash, so callers append paths without a leading slash, e.g. mlsApiUrl
     * + "contacts/abc/index".
     */
    protected static final String mlsApiUrl = baseUrl + "/mlsapi/";
    protected static final String accountUrl = baseUrl + "/account/";
    protected static final String mlsUpdateUrl = baseUrl + "/mls-update/";
    /**
     * Set once in the constructor and inserted into most endpoint paths and into the expiry
     * notification host names.
     */
    protected String customerShortCode = null;

    /**
     * Resets the singleton instance.
     */
    public static void resetInstance() {
        instance = null;
    }

    protected MlsApiService() {
        BrandConfig brandConfig = BrandConfig.getInstance();
        customerShortCode = brandConfig.getString("mraCustomerShortCode");
        // Falls back to the brand name when the "mraCustomerShortCode" entry is missing or empty,
        // so the field is only empty if both are.
        if (TextUtils.isEmpty(customerShortCode)) {
            customerShortCode = brandConfig.getBrandName();
        }
    }

    public static MlsApiService getInstance() {
        if (instance == null) {
            instance = new MlsApiService();
        }
        return instance;
    }

    /**
     * Adds each entry as a plain form field and skips any entry whose key or value is null or
     * empty; for {"caption":"Front","tag":""} only caption is added. A null map leaves the builder
     * unchanged, and the same builder is returned for chaining.
     */
    private static MultipartBody.Builder multipartBuilder(MultipartBody.Builder builder, Map<String,String> parameters) {
        if (parameters == null) {
            return builder;
        }
        for( String key : parameters.keySet() ) {
            String value = parameters.get(key);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            builder.addFormDataPart(key, parameters.get(key));
        }

        return builder;
    }

    /**
     * Uploads a local image as multipart POST to a full URL with Basic auth; it throws
     * AldeVexException only when a non-successful response body maps to a failed ImageUpdate.
     */
    private void uploadImage(String serverUrl, String imagePath, Map<String, String> parameters) throws AldeVexException, IOException {
        URL url;

        // Each credential falls back on its own to the stored "username" or "password" preference
        // when the authentication utility returns an empty value, and becomes "" if neither has
        // one.
        SharedPreferences preferences = BaseApplication.getSharedPrefs();
        Credentials credentials = MlsAuthenticationUtil.getCredentials();
        String username = credentials.getUsername();
        if (TextUtils.isEmpty(username)) {
            username = preferences.getString("username", "");
        }
        String password = credentials.getPassword();
        if (TextUtils.isEmpty(password)) {
            password = preferences.getString("password", "");
        }

        // Overwrites the file at imagePath with an orientation-corrected copy resized by
        // resizeBitmap with 1280 and 960; the upload below reads the same path, so the resized
        // copy is what gets sent and the caller's original file is replaced.
        ImageCache.saveBitmap(imagePath
                , ImageCache.resizeBitmap(
                        ImageCache.decodeOriented(imagePath)
                        , 1280
                        , 960
                )
        );

        File file = new File(imagePath);
        // Form parts in order: "sequence" set to Integer.MAX_VALUE written as "2147483647", the
        // file part typed image/jpeg under the file's own name, then the caller's non-empty
        // parameters.
        RequestBody multipartRequestBody =
                multipartBuilder(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("sequence", String.valueOf(Integer.MAX_VALUE))
                        .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("image/jpeg"), file)), parameters).build();

        url = new URL(serverUrl);

        // The Authorization header is built here from the resolved credentials instead of through
        // createRequestBuilder.
        Request request = new Request.Builder()
                .header("Connection", "Keep-Alive")
                .header("Authorization", buildBasicAuth(username, password))
                .url(url)
                .post(multipartRequestBody)
                .build();
        // A new OkHttpClient is made for each upload, and the call runs through
        // FirebasePerfOkHttpClient so Firebase Performance Monitoring records it.
        OkHttpClient httpClient = new OkHttpClient();
        Response response = FirebasePerfOkHttpClient.execute(httpClient.newCall(request));
        // Only a non-2xx response is parsed, and it raises an error only when the mapped
        // ImageUpdate reports failure; an empty error message is replaced by the localized generic
        // error string.
        if (!response.isSuccessful()) {
            ImageUpdate results = new ImageUpdateMapper().parseStream(response.body().byteStream());
            if (!results.isSuccess()) {
                String message = results.getErrorMessage();
                if ( TextUtils.isEmpty(message) ) {
                    message = BaseApplication.getAppResources().getString(R.string.an_error_has_occurred);
                }
                throw new AldeVexException(message);
            }
        }
    }

    /**
     * Create an MRA contact
     * @param firstName
     * @param lastName
     * @param email
     * @param phoneHome
     * @param phoneOffice
     * @param phoneMobile
     * @return IMraContact
     * @throws AldeVexException
     */
    public IMraContact addContact(String firstName, String lastName, String email,
                                  String phoneHome, String phoneOffice, String phoneMobile) throws AldeVexException, IOException
    {
        // Every field is put even when null; how nulls are sent depends on the inherited request
        // method.
        Map<String, String> params = new HashMap<String, String>();
        params.put("FirstName", firstName);
        params.put("LastName", lastName);
        params.put("Email", email);
        params.put("PhoneHome", phoneHome);
        params.put("PhoneOffice", phoneOffice);
        params.put("PhoneMobile", phoneMobile);
        // With short code "abc" this posts to mlsApiUrl + "contacts/abc/add", and ContactMapper
        // turns the response into the created contact.
        String path = "contacts/" + customerShortCode + "/add";
        return request(mlsApiUrl + path, params, HttpMethod.POST, new ContactMapper());
    }

    /**
     * Add a listing to the cart
     *
     * @param listingKey
     */
    public void addListingToCart(String listingKey) throws AldeVexException, IOException {
        // The listing key is the only parameter; the response body is not read here.
        Map<String, String> params = new HashMap<String, String>();
        params.put("ListingKey", listingKey);
        String path = "generalCarts/" + customerShortCode + "/add";
        executeRequest(mlsApiUrl + path, params, HttpMethod.POST);
    }

    /**
     * Post an image to the MRA server
     *
     * @param fileName
     * @param path
     * @param params
     * @throws AldeVexException
     */
    public void postImage(String fileName, String path, Map<String, String> params) throws AldeVexException, IOException {
        // The path is appended directly to baseUrl, so it must start with "/", e.g.
        // "/mls-update/images" gives baseUrl + "/mls-update/images".
        String url = String.format("%s%s", baseUrl, path);
        uploadImage(url, fileName, params);
    }

    /**
     * Fetch brand checked by referring branded agent url
     *
     * @param baUrl
     */
    public BrandedAgent fetchBrandedAgent(String baUrl, String os) {
        // Returns null on any exception, including a malformed URL or a parse failure, and also
        // when executeRequest yields no stream.
        BrandedAgent brandedAgent = null;
        try {
            URL url;
            String urlStr;
            if (baUrl != null) {
                // With baUrl "x" and os "13" this requests baseUrl +
                // "/brandedagentcheck?h=x&device_type=Android&os=13"; both values are inserted as
                // given.
                urlStr = String.format("%s/brandedagentcheck?h=%s&device_type=Android&os=%s", baseUrl, baUrl, os);
                url = new URL(urlStr);
            } else {
                urlStr = String.format("%s/brandedagentcheck?device_type=Android&os=%s", baseUrl, os);
                url = new URL(urlStr);
            }

            InputStream stream = executeRequest(url.toString(), null);

            if (stream != null) {
                brandedAgent = new BrandedAgentMapper().parse(stream);
            }
        } catch (Exception e) {
            return null;
        }
        return brandedAgent;
    }

    /**
     * Post a json string to the MRA server
     *
     * @param path
     * @param params
     * @throws AldeVexException
     */
    public void postJson(String path, Map<String, String> params) throws AldeVexException, IOException {
        // Serializes the map as one flat JSON object such as {"a":"1"} and posts it to baseUrl
        // plus path.
        Gson gson = new Gson();
        String json = gson.toJson(params);

        String url = String.format("%s%s", baseUrl, path);
        try {
            Request.Builder rb = createRequestBuilder(new URL(url));
            // Uses the OkHttp overload that takes bytes first and the media type second; getBytes
            // uses the platform default charset.
            rb.post(RequestBody.create(json.getBytes(), MediaType.parse("application/json")));
            Request request = rb.build();
            executeOkHttpRequest(request);
        } catch (AldeVexException me) {
            if ( me.getMessage() == null ) {
                throw me;
            }
            String error = me.getMessage().replace(BaseApplication.getAppResources().getString(R.string.server_unavailable), "");
            ImageUpdate errors = new ImageUpdateMapper().parseString(error);
            if (errors.getErrorMessages().size() > 0) {
                throw new AldeVexException(errors.getErrorMessage());
            }
            throw me;
        } catch (IOException ie) {
            // Connection failures are reported with a generic message in place of the original
            // IOException, which sendJson does not do.
            throw new IOException("An unknown connection error has occurred. Please try again.");
        }
    }

    public IMraContact updateContact(String mraContactId,
            String firstName, String lastName, String email, String phoneHome, String phoneOffice, String phoneMobile)
            throws AldeVexException, IOException
    {
        Map<String, String> params = new HashMap<>();
        params.put("FirstName", firstName);
        params.put("LastName", lastName);
        params.put("Email", email);
        params.put("PhoneHome", phoneHome);
        params.put("PhoneOffice", phoneOffice);
        params.put("PhoneMobile", phoneMobile);
        // Same as addContact except for the contact id in the path, e.g. contacts/abc/update/42.
        String path = "contacts/" + customerShortCode + "/update/" + mraContactId;
        return request(mlsApiUrl + path, params, HttpMethod.POST, new ContactMapper());
    }

    /**
     * Post a json string to the MRA server
     *
     * @param path
     * @param params
     * @throws AldeVexException
     */
    public void sendJson(String path, Map<String, String> params) throws AldeVexException, IOException {
        // Matches postJson step for step, except that an IOException reaches the caller unchanged.
        Gson gson = new Gson();
        String json = gson.toJson(params);

        String url = String.format("%s%s", baseUrl, path);
        try {
            Request.Builder rb = createRequestBuilder(new URL(url));
            rb.post(RequestBody.create(json.getBytes(), MediaType.parse("application/json")));
            Request request = rb.build();
            executeOkHttpRequest(request);
        } catch (AldeVexException me) {
            if ( me.getMessage() == null ) {
                throw me;
            }
            String error = me.getMessage().replace(BaseApplication.getAppResources().getString(R.string.server_unavailable), "");
            ImageUpdate errors = new ImageUpdateMapper().parseString(error);
            if (errors.getErrorMessages().size() > 0) {
                throw new AldeVexException(errors.getErrorMessage());
            }
            throw me;
        }
    }


    /**
     * Returns the "search-context" string only when the response has status "success" and that key
     * is present, and null otherwise. AldeVexException is swallowed, while IOException and
     * JSONException propagate.
     */
    public String fetchSearchContext(Agent agent) throws IOException, JSONException {
        String searchContext = null;
        // Reads the short code straight from brand configuration, so the brand-name fallback held
        // in customerShortCode does not apply here.
        String endpoint = baseUrl + "/account/brand/" + BrandConfig.getInstance().getString("mraCustomerShortCode");
        Map<String, String> params = new HashMap<>();
        if (agent != null) {
            // agent_id is sent only for a non-null agent; otherwise the parameter map is empty.
            params.put("agent_id", agent.getAgentId());
        }
        try {
            String strResp = MraApi.readStreamToString(executeRequest(endpoint, params));
            JSONObject jsonResp = new JSONObject(strResp);
            // optString with a null fallback yields null for a missing key, which keeps
            // searchContext null.
            String status = jsonResp.optString("status", null);
            String atts = jsonResp.optString("search-context", null);
            if ("success".equals(status) && atts != null) {
                searchContext = atts;
            }
        } catch (AldeVexException e) {
            // Skip over related errors
        }
        return searchContext;
    }

    public String buildBasicAuth(String username, String password) {
        String credentials = username + ":" + password;
        // NO_WRAP keeps the Base64 text on one line as a header needs; for "a" and "b" the result
        // is "Basic YTpi".
        String basicAuth = "Basic " + android.util.Base64.encodeToString(credentials.getBytes(), android.util.Base64.NO_WRAP);
        return basicAuth;
    }

    /**
     * Shares the contents endpoint with getCartItems but parses only listing ids; an empty list
     * comes back when the parser returns null.
     */
    public List<String> getCartListingKeys() throws AldeVexException, IOException {
        String path = "generalCarts/" + customerShortCode + "/contents";
        ApiTypeResultList<String> result = getObject(mlsApiUrl + path, new CartListingIdsParser());
        if (result != null) {
            return result.getResultList();
        }
        return new ArrayList<>();
    }

    /**
     * Same endpoint as getCartListingKeys, parsed into full cart entries instead of ids.
     */
    public List<MraCartInfo> getCartItems() throws AldeVexException, IOException {
        String path = "generalCarts/" + customerShortCode + "/contents";
        ApiTypeResultList<MraCartInfo> result = getObject(mlsApiUrl + path, new CartInfoParser());
        if (result != null) {
            return result.getResultList();
        }
        return new ArrayList<>();
    }

    public List<IMraContact> getContacts() throws AldeVexException, IOException {
        String path = "contacts/" + customerShortCode + "/index";
        // Reads the raw stream and parses it with ContactMapper.parseContacts rather than through
        // getObject.
        InputStream stream = executeRequest(mlsApiUrl + path);
        ApiTypeResultList<IMraContact> result = new ContactMapper().parseContacts(stream);
        if (result != null) {
            return result.getResultList();
        }
        return new ArrayList<>();
    }

    public double getMortgageRate() throws AldeVexException, IOException {
        // Uses the raw configured short code, like fetchSearchContext, not the customerShortCode
        // field.
        String path = baseUrl + "/mortgage/current_rate/" + BrandConfig.getInstance().getString("mraCustomerShortCode");
        InputStream stream = executeRequest(path);
        String response = MraApi.readStreamToString(stream);
        JsonParser parser = new JsonParser();
        // getAsJsonObject throws IllegalStateException if the response is not a JSON object.
        JsonObject object = parser.parse(response).getAsJsonObject();
        if (object != null && object.has("interest_rate")) {
            return object.get("interest_rate").getAsDouble();
        }
        // 0.0 is returned when "interest_rate" is absent, so callers cannot tell it apart from a
        // real rate of zero.
        return 0.0d;
    }

    public FilterCriteria getSavedSearch(String searchId) throws AldeVexException, IOException {
        String path = "savedSearches/" + customerShortCode + "/" + searchId;
        // Unlike the other saved-search calls, this one uses the account prefix rather than the
        // MLS API prefix.
        return getObject(accountUrl + path, new FilterCriteriaMapper());
    }

    public PhotoOptions getPhotoOptions(String imageId)  throws AldeVexException, IOException {
        // For imageId "7" the endpoint is baseUrl + "/mls-update/images/7".
        String endpoint = String.format("%s%s", mlsUpdateUrl + "images/", imageId) ;
        PhotoOptions photoOptions = getObject(endpoint, new PhotoOptionsMapper());
        return photoOptions;
    }

    public List<String> getSavedSearchResults(String searchId) throws AldeVexException, IOException {
        String path = "savedSearches/" + customerShortCode + "/results/" + searchId;
        // Results come back as listing id strings, parsed with the same parser as the cart keys.
        ApiTypeResultList<String> result = getObject(mlsApiUrl + path, new CartListingIdsParser());
        if (result != null) {
            return result.getResultList();
        }
        return new ArrayList<>();
    }

    public List<SavedSearch> getSavedSearches() throws AldeVexException, IOException {
        String path = "savedSearches/" + customerShortCode + "/index";
        ApiTypeResultList<SavedSearch> result = getObject(mlsApiUrl + path, new SavedSearchMapper());
        if (result != null) {
            return result.getResultList();
        }
        return new ArrayList<>();
    }

    /**
     * Sends the given credentials as Basic auth to the login endpoint for this short code and maps
     * the response into AgentInfo.
     */
    public AgentInfo login(String username, String password) throws AldeVexException, IOException {
        URL url = new URL(mlsApiUrl + "Login/" + customerShortCode);
        String authString = buildBasicAuth(username, password);
        Request.Builder builder = createRequestBuilder(url);
        builder.addHeader("Authorization", authString);
        // authString is "Basic " plus Base64 text, so the same value is also sent as
        // X-MLS-Authorization.
        if (!authString.contains("X-MLS-Authorization")) {
            builder.addHeader("X-MLS-Authorization", authString);
        }
        // The header is stored before the request runs, so it is stored whatever the login
        // outcome.
        MlsAuthenticationUtil.saveAuthHeader(authString);
        InputStream response = executeOkHttpRequest(builder.build());
        return parseResponse(response, new AgentInfoMapper());
    }

    /**
     * Returns null when offline, when encoding fails, or when the request or parsing fails; the
     * base URL comes from the "searchSuggestionsUrl" brand setting.
     */
    public List<MraSearchItem> getSearchSuggestions(String textQuery, String path) {
        if (NetworkUtils.isNetworkAvailable()) {
            if (path == null) {
                path = "";
            }

            String suggestUrl = "";
            ApiTypeResultList<MraSearchItem> respObj;
            BrandConfig config = BrandConfig.getInstance();
            suggestUrl = config.getString("searchSuggestionsUrl");
            Map<String, String> params = new HashMap<>();
            params.put("v", "4");
            params.put("q", textQuery);
            String payload = "";
            try {
                // The payload is the optional path followed by the encoded v=4 and q parameters,
                // passed to sendRequest for a GET.
                payload = path + encodeParametersWithDefaultType(params);
            } catch (UnsupportedEncodingException e) {
                return null;
            }

            InputStream response;
            try {
                response = sendRequest(suggestUrl, payload, HttpMethod.GET, null, null, null);
                respObj = parseResponse(response, new MraSearchItemMapper());
            } catch (IOException | AldeVexException e) {
                e.printStackTrace();
                return null;
            }
            return respObj.getResultList();
        }
        return null;
    }

    /**
     * Returns a map of MLS lists keyed by string, or null when offline, on a logged failure, or
     * when the mapper returns null.
     */
    public  Map<String, ArrayList<MLS>> getMlsList(double latitude, double longitude) {
        if (NetworkUtils.isNetworkAvailable()) {
            try {
                ApiTypeResultMap<String, ArrayList<MLS>> result = null;
                Map<String, String> params = new HashMap<>();
                params.put("detail", "1");
                // Coordinates are sent only when both are non-zero, so latitude 40.5 with
                // longitude 0.0 sends neither; "" + latitude gives Double.toString text such as
                // "40.5".
                if ((latitude != 0.0 ) && (longitude != 0.0)) {
                    params.put("lat", "" + latitude);
                    params.put("lon", "" + longitude);
                }
                String endpoint = baseUrl + "/realtyhub/mlsCheckList";
                result = getWithParams(endpoint, params, new MlsListMapper());
                if (result != null) {
                    Map<String, ArrayList<MLS>> mlsList = result.getResultList();
                    return mlsList;
                }
            } catch (AldeVexException | IOException e)
            {
                Logger.logException(e, "Exception retrieving MLS List: ");
            }
        }
        return null;
    }

    /**
     * Fetch a text response from the specified endpoint endUrl.
     *
     * @param endUrl
     * @return text response from server
     */
    public String fetchText(String endUrl) {
        // Returns the whole response as text, or null when offline or on a failure, which is only
        // printed.
        if (NetworkUtils.isNetworkAvailable()) {
            try {
                String responseText;
                InputStream stream = executeRequest(endUrl);
                responseText = HttpUtils.readStream(stream);
                return responseText;
            } catch (AldeVexException | IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Starts with an empty status that receives one of three title and message pairs: for a server
     * error, for a network error, or for no connection. A status from the server is returned as
     * is.
     */
    public ResponseStatus responseResetPassword(String username) {
        ResponseStatus response = new ResponseStatus();
        if (NetworkUtils.isNetworkAvailable()) {
            try {
                // The last path segment is fixed rather than taken from customerShortCode.
                String endUrl = baseUrl + "/realtyhub/forgotPasswordPost/" + "realtyhub";
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                // Sent through a separate service created with ContentType.JSON, not through this
                // instance.
                BaseHttpService request = createWithContentType(ContentType.JSON);
                response = request.request(endUrl, params, HttpMethod.POST, new ResponseStatusMapper());
                // A null mapped result is not replaced, so the method can return null in that
                // case.
                if (response != null) {
                    return response;
                }
            } catch (AldeVexException me) {
                me.printStackTrace();
                String title = "We’re in a tight spot";
                response.setErrorTitle(title);
                String message = "There seems to be an issue. We have been notified and are working on a fix. Please check back soon.";
                response.setError(message);
            } catch (IOException ie) {
                ie.printStackTrace();
                String title = "We spotted a network issue";
                response.setErrorTitle(title);
                String message = "It seems like you may have lost connectivity recently. Please check your internet connection and try again.";
                response.setError(message);
            }
        } else {
            String title = "Spotty internet connection?";
            response.setErrorTitle(title);
            String message = "Please make sure you have a connection, then try again.";
            response.setError(message);
        }

        return response;
    }

    public void notifyExpiredSubscription(String email) throws AldeVexException, IOException {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        // The host is built from customerShortCode as a subdomain and does not use baseUrl; the
        // response is not read.
        String endpoint = "https://" + customerShortCode + ".realtyhub.example/expiredSubscription";
        executeRequest(endpoint, params, HttpMethod.POST);
    }

    public void notifyExpiredTrial(String email) throws AldeVexException, IOException {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        // Same host pattern as notifyExpiredSubscription, with a different final path.
        String endpoint = "https://" + customerShortCode + ".realtyhub.example/expiredTrial";
        executeRequest(endpoint, params, HttpMethod.POST);
    }

    /**
     * Posts username and email_address to the MLS API's beginTrial endpoint for this short code;
     * the response is not read.
     */
    public void beginTrial(String username, String email) throws AldeVexException, IOException {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("email_address", email);
        String path = "beginTrial/" + customerShortCode;
        executeRequest(mlsApiUrl + path, params, HttpMethod.POST);
    }

}
