/*
 * Talks to the MLS HTTP API for contacts and carts. applyStoredCredentials reads stored
 * credentials from shared preferences and merges them into additionalHeaders. Each request URL is
 * mlsApiUrl, then an endpoint path, then customerShortCode. Contact calls parse replies with
 * ContactParser. Cart calls take the cart id from a lazily created CredentialsViewModel and return
 * an empty list when parsing yields null. The companion object exposes one shared instance.
 */
package app.api

import android.content.SharedPreferences
import androidx.lifecycle.ViewModelProvider
import api.client.MlsApiService
import app.parsing.CartInfoParser as CartContentsParser
import app.parsing.ContactParser
import com.aldevex.BaseApplication
import com.aldevex.apis.IMraContact
import com.aldevex.apis.MraCartInfo
import com.aldevex.exceptions.AldeVexException
import com.aldevex.http.BaseHttpService
import com.aldevex.models.ApiTypeResultList
import com.aldevex.viewmodel.CredentialsViewModel
import parsers.CartInfoParser
import java.io.IOException

open class IresHttpApi : MlsApiService() {

    private var viewModel: CredentialsViewModel? = null
    /**
     * Merges only non-null values into additionalHeaders. When an argument is null, any header
     * already stored under that name keeps its old value; otherwise the header is replaced.
     */
    private fun setAuthHeaders(username: String?, password: String?, token: String?, mlsauthHeader: String?) {

        val tempHeaders: MutableMap<String, String> = HashMap()
        if (!tempHeaders.containsKey("X-Auth-Username") && username != null) {
            tempHeaders.put("X-Auth-Username", username)
        }
        if (!tempHeaders.containsKey("X-Auth-Password") && password != null) {
            tempHeaders.put("X-Auth-Password", password)
        }
        if (!tempHeaders.containsKey("X-Auth-Token") && token != null) {
            tempHeaders.put("X-Auth-Token", token)
        }
        if (!tempHeaders.containsKey("X-MLS-Authorization") && mlsauthHeader != null) {
            tempHeaders.put("X-MLS-Authorization", mlsauthHeader)
        }
        additionalHeaders.putAll(tempHeaders)
    }

    override fun applyStoredCredentials() {
        // Reads the keys username, password, token and mlsAuthHeaderString. A missing key gives
        // null, so that header is left unchanged.
        val prefs: SharedPreferences = BaseApplication.getSharedPrefs()
        setAuthHeaders(prefs.getString("username", null),
            prefs.getString("password", null),
            prefs.getString("token", null),
            prefs.getString("mlsAuthHeaderString", null))
    }

    @Throws(AldeVexException::class, IOException::class)
    override fun getContacts(): List<IMraContact> {
        val temp: ApiTypeResultList<IMraContact>? = ContactParser().parseContacts(
            executeRequest(
                "${mlsApiUrl}contacts/${customerShortCode}/index"))
        // A null parse result yields a new empty list rather than null.
        return temp?.resultList ?: ArrayList<IMraContact>()
    }




    @Throws(AldeVexException::class, IOException::class)
    override fun updateContact(
        contactId: String,
        firstName: String,
        lastName: String,
        emailAddress: String,
        phone: String,
        officePhone: String,
        cellPhone: String
    ): IMraContact? {
        // Maps each argument to its API field name, for example phone to PhoneHome and cellPhone
        // to PhoneMobile.
        val params: MutableMap<String, String> = HashMap()
        params.put("FirstName", firstName)
        params.put("LastName", lastName)
        params.put("Email", emailAddress)
        params.put("PhoneHome", phone)
        params.put("PhoneOffice", officePhone)
        params.put("PhoneMobile", cellPhone)

        // Posts to update/<contactId> and returns what ContactParser makes of the reply, which may
        // be null.
        return request(
            urlString = "${mlsApiUrl}contacts/${customerShortCode}/update/${contactId}",
            params,
            BaseHttpService.HttpMethod.POST,
            ContactParser()
        )
    }

    @Throws(AldeVexException::class, IOException::class)
    override fun addContact(
        firstName: String,
        lastName: String,
        emailAddress: String,
        phone: String,
        officePhone: String,
        cellPhone: String
    ): IMraContact? {
        val params: MutableMap<String, String> = HashMap()
        params.put("FirstName", firstName)
        params.put("LastName", lastName)
        params.put("Email", emailAddress)
        params.put("PhoneHome", phone)
        params.put("PhoneOffice", officePhone)
        params.put("PhoneMobile", cellPhone)

        // Uses the same fields as updateContact but posts to the add endpoint, with no contact id.
        return request(
            urlString = "${mlsApiUrl}contacts/${customerShortCode}/add",
            params,
            BaseHttpService.HttpMethod.POST,
            ContactParser()
        )
    }

    @Throws(AldeVexException::class, IOException::class)
    override fun addListingToCart(uid: String) {
        val params: MutableMap<String, String> = HashMap()
        // Reads the cart id from the view model's LiveData. It is null when no view model exists
        // or no value has been set.
        val uuid: String? = getViewModel()?.cartIdLiveData?.getValue()
        params.put("ListingKey", uid)
        // The reply is not used.
        executeRequest(
            urlString = "${mlsApiUrl}generalCarts/${customerShortCode}/add/${uuid}",
            params,
            BaseHttpService.HttpMethod.POST
        )
    }

    @Throws(AldeVexException::class, IOException::class)
    override fun getCartItems(): List<MraCartInfo> {
        // CartInfoParser here is the class from the parsers package. The app.parsing class is
        // imported as CartContentsParser.
        return getObject(
            "${mlsApiUrl}generalCarts/${customerShortCode}/list",
            CartInfoParser()
        )?.resultList ?: ArrayList()
    }

    @Throws(AldeVexException::class, IOException::class)
    fun getCartContents(cartId: String): List<String> {
        // The cart id is posted to the view model before the fetch, even if the fetch then throws.
        getViewModel()?.postCartId(cartId);
        return getObject(
            "${mlsApiUrl}generalCarts/${customerShortCode}/contents/${cartId}",
            CartContentsParser()
        )?.resultList ?: ArrayList()
    }

    /**
     * The view model is created on first call and cached.
     */
    open fun getViewModel(): CredentialsViewModel? {
        // The application is the ViewModelStoreOwner, so one CredentialsViewModel is shared across
        // the whole app.
        if (viewModel == null) {
            val app: BaseApplication = BaseApplication.getInstance()
            val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(app)
            viewModel = ViewModelProvider(app, factory).get(
                CredentialsViewModel::class.java)
        }
        return viewModel
    }



    companion object {
        private val TAG = IresHttpApi::class.java.getSimpleName()
        /**
         * The instance is created on the first read. The setter is private, so outside code cannot
         * replace it.
         */
        var instance: IresHttpApi? = null
            get() {
                if (null == field) {
                    instance = IresHttpApi()
                }
                return field
            }
            private set
        const val MAX_RESULTS = 8
    }
}
