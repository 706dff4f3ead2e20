/*
 * Routes agent actions to one of four MLS backends: MatrixService/MatrixHttpApi,
 * ParagonApiService, IresHttpApi or MlsApiService. These actions are login, contacts, carts, saved
 * searches, images and settings. Which backends are on is read from BrandConfig once, when
 * getShared builds the shared instance, so a config change takes effect only after resetInstance.
 * Most calls first pass checkAuthorization, which throws once the login session is older than a
 * window of hours while the session-timeout feature flag is on. Each method then walks an if/else
 * chain and calls the first enabled backend, though the order of that chain differs between
 * methods. The companion adds stateless helpers for error messages, title-casing, MD5 hex and
 * stream reading.
 */
package com.aldevex.apis

import android.text.TextUtils
import app.brand.BrandConfig
import app.brand.FeatureFlags
import com.aldevex.R
import com.aldevex.apis.matrix.MatrixHttpApi
import com.aldevex.apis.matrix.MatrixService
import com.aldevex.apis.mra.model.PhotoOptions
import com.aldevex.exceptions.AldeVexException
import com.aldevex.http.exceptions.UnauthorizedException
import com.aldevex.models.AgentInfo
import com.aldevex.models.SavedSearch
import com.aldevex.search.HomeAnnotation
import com.aldevex.security.util.MlsAuthenticationUtil
import app.api.IresHttpApi
import logging.Logger
import api.client.MlsApiService
import paragon.ParagonApiService
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class MraApi protected constructor() {

    /**
     * Contact picked for the current session; it is only held here through the getter and setter,
     * and none of the backend calls below read it.
     */
    private var currentContact: IMraContact? = null

    private val mraEnabled: Boolean
    private val paragonEnabled: Boolean
    private val matrixEnabled: Boolean
    private val iresEnabled: Boolean
    /**
     * The flags are fixed for the life of this instance, so rereading the config needs a new
     * instance via resetInstance and getShared.
     */
    init {
        val config = BrandConfig.getInstance()
        mraEnabled = config.getBoolean("mraApiEnabled")
        paragonEnabled = config.getBoolean("mraParagonApiEnabled")
        // Matrix has no boolean flag: it counts as enabled whenever a root string is configured.
        matrixEnabled = config.getString("mraMatrixApiRoot") != null
        iresEnabled = config.getBoolean("mraIresApiEnabled")
    }

    fun isPrimaryApi() = true
    fun isSecondaryApi(): Boolean {
        return false
    }

    fun isUnsupported(): Boolean {
        return false
    }

    // No backend's getSavedSearches takes a page, so each call returns the whole list.
    fun isPagingEnabled(): Boolean {
        return false
    }

    /**
     * When false, most dispatching methods below fall through to null or do nothing, while the
     * MlsApiService-only calls still go out.
     */
    fun isAnyApiEnabled(): Boolean {
        return matrixEnabled || mraEnabled || paragonEnabled || iresEnabled
    }

    fun isMatrixEnabled(): Boolean {
        return matrixEnabled
    }

    fun isMraEnabled(): Boolean {
        return mraEnabled
    }

    fun isMatrix(): Boolean {
        return matrixEnabled
    }

    fun isMatrixEnabledOnly(): Boolean {
        return matrixEnabled
    }

    fun isMatrixOnly(): Boolean {
        return matrixEnabled
    }

    fun isMatrixOrMra(): Boolean {
        return matrixEnabled || mraEnabled
    }

    @Throws(IOException::class, AldeVexException::class)
    fun login(username: String?, password: String?) : AgentInfo? {
        var agentInfo: AgentInfo? = null
        if (matrixEnabled) {
            val matrixApi = MatrixHttpApi()
            agentInfo = matrixApi.login(username, password)
        }
        else if (paragonEnabled){
            agentInfo = ParagonApiService().login(username, password)
        }
        else if (iresEnabled) {
            agentInfo = IresHttpApi.instance?.login(username, password)
        }
        else if (mraEnabled){
            agentInfo = MlsApiService.getInstance().login(username, password)
        }
        return agentInfo
    }

    @Throws(Exception::class)
    fun validateSession(sessionId: String?, runKey: String?) {
        checkAuthorization(4)
    }

    fun getCurrentContact(): IMraContact? {
        return currentContact
    }

    fun setCurrentContact(contact: IMraContact?) {
        currentContact = contact
    }

    fun isMatrixOrMraApi(): Boolean {
        return (matrixEnabled || mraEnabled)
    }

    fun isMatrixOrIres(): Boolean {
        return (matrixEnabled || iresEnabled)
    }

    /** No backend deletes contacts: deleteContact only logs for each of them. */
    fun canDeleteContacts(): Boolean {
        return false
    }

    /** IRES takes a contact only with every field set (see saveContact). */
    fun isEmailRequired(): Boolean {
        return iresEnabled
    }

    /** IRES takes a contact only with every field set (see saveContact). */
    fun isPhoneRequired(): Boolean {
        return iresEnabled
    }

    @Throws(Exception::class)
    fun createContact(firstName: String?, lastName: String?,
                      email: String?, primary: String?,
                      work: String?, cell: String?): IMraContact? {
        return saveContact(null, firstName, lastName, email, primary, work, cell)
    }

    @Throws(Exception::class)
    fun addToCart(home: HomeAnnotation?, mlsNumber: String?, currentContactId: String?, cartId: String?) {

        if (this.matrixEnabled) {
            val service = MatrixService.getInstance()
            if (! TextUtils.isEmpty(currentContactId)) {
                service.addContactToCart(currentContactId, cartId, mlsNumber)
            }
            else {
                service.addToCart(cartId, mlsNumber)
            }
        }
        else if (this.paragonEnabled) {
            Logger.d("Paragon does not allow adding to carts")
        } else if (this.mraEnabled) {
            MlsApiService.getInstance().addListingToCart(mlsNumber)
        } else if (this.iresEnabled) {
            if (mlsNumber != null)  IresHttpApi.instance?.addListingToCart(mlsNumber)
        }
    }

    @Throws(Exception::class)
    fun postImage(fileName: String?, url: String?, parameters: Map<String, String>?) {
        checkAuthorization(4)
        MlsApiService.getInstance().postImage(fileName, url, parameters)
    }

    @Throws(java.lang.Exception::class)
    fun saveUserSettings(jsonString: String?, parameters: Map<String, String>?) {
        checkAuthorization(4)
        MlsApiService.getInstance().postJson(jsonString, parameters)
    }



    @Throws(Exception::class)
    fun deleteContact(id: String?) {
        checkAuthorization(168)

            if (matrixEnabled) {
                Logger.d("Matrix doesn't support deleting contacts");
            }
            else if (paragonEnabled) {
                Logger.d("Paragon doesn't support deleting contacts");
            }
            else if (mraEnabled) {
                Logger.d("MRA API doesn't support deleting contacts");
            }
            else if (iresEnabled) {
                Logger.d("IRES doesn't support deleting contacts");
            }
    }

    @Throws(Exception::class)
    fun saveContact(id: String?, firstName: String?, lastName: String?,
                    email: String?, primary: String?, work: String?,
                    cell: String?) : IMraContact? {
        var ret : IMraContact? = null

            checkAuthorization(168)

            val isNew = TextUtils.isEmpty(id)
            if (matrixEnabled) {

                val matrixService = MatrixService.getInstance()
                ret = if (isNew) matrixService.addContact(firstName, lastName, email, primary, work, cell)
                else matrixService.updateContact(id, firstName, lastName, email, primary, work, cell)
            } else if (paragonEnabled) {
                Logger.d("Paragon doesn't support editing contacts");
            } else if (iresEnabled) {
                val ireService = IresHttpApi.instance
                // IresHttpApi is given non-null strings only, so a contact missing any of the six
                // fields is not sent and null is returned. For example, cell == null gives null
                // even for an existing id.
                if (firstName != null && lastName != null
                    && email != null && primary != null && work != null
                    && cell != null) {
                    ret =  if (isNew) ireService?.addContact(firstName, lastName, email, primary, work, cell)
                    else if (id != null) ireService?.updateContact(id, firstName, lastName, email, primary, work, cell)
                    else ireService?.updateContact("",firstName, lastName, email, primary, work, cell)
                }
                else ret = null
            } else if (mraEnabled) {
                val mraService = MlsApiService.getInstance()
                ret = if (isNew) mraService.addContact(firstName, lastName, email, primary, work, cell)
                else mraService.updateContact(id, firstName, lastName, email, primary, work, cell)
            }
        return ret
    }

    @Throws(Exception::class)
    fun submitPreferences(jsonString: String?, parameters: Map<String, String>?) {
        checkAuthorization(4)
        MlsApiService.getInstance().sendJson(jsonString, parameters)
    }

    @Throws(Exception::class)
    fun getCartItems(home: HomeAnnotation?): List<MraCartInfo>?{
        checkAuthorization(168)
        when {
            matrixEnabled -> {
                return MatrixService.getInstance().getCarts(home)
            }
            paragonEnabled -> {
                return ParagonApiService.getInstance().getCartItems()
            }
            mraEnabled -> {
                return MlsApiService.getInstance().getCartItems()
            }
            iresEnabled -> {
                return IresHttpApi.instance?.getCartItems()
            }
        }
        return null
    }

    @Throws(Exception::class)
    fun loadContactDetails(contact: IMraContact) : IMraContact {
        if (paragonEnabled) {
            return ParagonApiService.getInstance().getContactCarts(contact)
        }
        else if (matrixEnabled) {
            return MatrixService.getInstance().getContact(contact.id)
        }
        return contact
    }

    @Throws(Exception::class)
        fun getContacts(): List<IMraContact>? {
        checkAuthorization(168)

            if (matrixEnabled) {
                val service = MatrixService.getInstance()
                // The Matrix list is copied into a fresh ArrayList before being returned.
                return  ArrayList(service.getContacts())
            } else if (paragonEnabled) {
                return ParagonApiService.getInstance().getContacts()
            } else if (mraEnabled) {
                return MlsApiService.getInstance().getContacts()
            } else if (iresEnabled) {
                return IresHttpApi.instance?.getContacts()
            }
        return null
    }

    @Throws(Exception::class)
    fun getCartItemIds(cartItem: MraCartInfo): List<String>? {
        var ret: List<String>? = null

        val strSharedId = cartItem.id
            if (matrixEnabled) {
                val service = MatrixService.getInstance()
                // Each listed type has its own Matrix call on the cart id; any other type reads
                // generic cart contents.
                ret =  when(cartItem.cartType) {
                    MraCartInfo.CartType.ContactCart -> service.getContactCartContents(strSharedId)
                    MraCartInfo.CartType.Favorite -> service.getFavorites(strSharedId)
                    MraCartInfo.CartType.Possibility -> service.getPossibilities(strSharedId)
                    MraCartInfo.CartType.AutoEmail -> service.getAutoEmails(strSharedId)
                    MraCartInfo.CartType.SavedSearch -> service.getSavedSearchNames(strSharedId)
                    else -> service.getCartContents(cartItem.id)
                }
            } else if (paragonEnabled) {
                val service = ParagonApiService.getInstance()
                when (cartItem.cartType) {
                    // Other is treated like a contact cart; Favorite, Possibility and AutoEmail
                    // carts give null on Paragon.
                    MraCartInfo.CartType.ContactCart, MraCartInfo.CartType.Other -> return service.getContactCartContents(strSharedId)
                    MraCartInfo.CartType.SavedSearch -> return service.getSavedSearchResults(strSharedId)
                    else -> return null
                }
            } else if (mraEnabled) {
                if (isMraEnabled()) {
                    val service = MlsApiService.getInstance()
                    // MRA uses the cart id only for saved searches; any other cart type returns
                    // the agent's single list of cart listing keys.
                    ret = if (cartItem.cartType == MraCartInfo.CartType.SavedSearch) service.getSavedSearchResults(strSharedId)
                    else service.getCartListingKeys()
                }

            } else if (iresEnabled) {
                val service = IresHttpApi.instance
                if (cartItem.cartType == MraCartInfo.CartType.SavedSearch) {
                    ret = service?.getSavedSearchResults(strSharedId)
                } else {
                    ret = service?.getCartContents(strSharedId)
                }
            }
        return ret
    }

    @Throws(java.lang.Exception::class)
    fun getListingPhotos(listingUrl: String?) : PhotoOptions {
        checkAuthorization(4)
        return MlsApiService.getInstance().getPhotoOptions(listingUrl)
    }

    // Rejects the call once the login session is older than the given number of hours
    @Throws(UnauthorizedException::class)
    protected fun checkAuthorization(hours: Long = 168) {
        // Both conditions must hold, so with the timeout flag off an expired session passes.
        // Callers use 4 hours for image, settings, preference and photo calls, and the 168-hour
        // default (7 days) for contacts, carts and saved searches.
        if (MlsAuthenticationUtil.isSessionExpired(hours) && FeatureFlags.isSessionTimeoutEnabled()) {
            throw UnauthorizedException("Authentication Timeout")
        }
    }

    /**
     * IRES has no branch here, so with only IRES enabled this reads as null; the 168-hour check
     * runs on every read.
     */
    val savedSearches: List<SavedSearch>?
        @Throws(Exception::class)
        get() {
            checkAuthorization()
            if (matrixEnabled) {
                return MatrixService.getInstance().getSavedSearches()
            } else if (paragonEnabled) {
                return ParagonApiService.getInstance().getSavedSearches()
            } else if (mraEnabled) {
                return MlsApiService.getInstance().getSavedSearches()
            }
            return null
        }

    companion object {

        /**
         * Cleared by resetInstance, which makes the next getShared build a new instance that
         * rereads BrandConfig.
         */
        private var instance : MraApi? = null

        private val TAG = MraApi::class.java.simpleName

        // Lazily creates the shared instance
        @JvmStatic
        fun getShared(): MraApi? {
            var inst = instance
            if (inst == null) {
                inst = MraApi()
            }
            instance = inst
            return inst
        }

        fun resetInstance() {
            instance = null
        }

        /**
         * Maps auth failures to one string resource and everything else to -1. An auth failure is
         * either an UnauthorizedException or an AldeVexException whose message contains the 401
         * text.
         */
        fun getErrorMessageResId(e: Exception): Int {
            if (e is com.aldevex.http.exceptions.UnauthorizedException) return R.string.auth_error_message

            if (e is AldeVexException) {
                val msg = e.message
                if (msg != null && msg.contains("401 Authorization Required")) return R.string.auth_error_message
            }
            return -1
        }

        @JvmStatic
        fun toTitleCase(name: String): String {
            var s = ""
            if (TextUtils.isEmpty(name)) return ""
            var words: List<String>
            if (name.contains(" ")) {
                // Splitting on single spaces keeps empty words, e.g. "ann  lee " gives [ann, ,
                // lee, ].
                words = name.split(" ".toRegex())

                // drop trailing empty words
                var lastIndex = words.size
                var switching = true
                while (switching) {
                    if (lastIndex > 0 && words[lastIndex - 1].isEmpty()) {
                        lastIndex -= 1
                    } else {
                        switching = false
                    }
                }
                // If every word is empty, lastIndex is 0 and 0..-1 is an empty range, so a name
                // made only of spaces yields an empty string.
                words = words.slice(0..(lastIndex - 1))
                // Empty words in the middle are skipped, so "ann  lee " builds "Ann Lee " before
                // the trailing space is cut.
                for (word in words) {
                    if (word.length > 1) {
                        val first = word[0].uppercaseChar()
                        val rest = word.substring(1)
                        s += "$first$rest "
                    } else if (word.length == 1) {
                        val first = word[0].uppercaseChar()
                        s += "$first "
                    }
                }
                // Every appended word ends in a space, so this drops the final one.
                if (s.length > 1) s = s.substring(0, s.length - 1)
                return s
            }
            // Single word: "smith" becomes "Smith", and "mcKay" keeps its inner capital as
            // "McKay".
            val first = name[0].uppercaseChar()
            val rest = name.substring(1)
            s = "$first$rest"
            return s
        }

        @JvmStatic
        @Throws(NoSuchAlgorithmException::class, UnsupportedEncodingException::class)
        fun md5Hash(text: String): String {
            val md = MessageDigest.getInstance("MD5")
            return bytesToHex(md.digest(text.toByteArray(Charset.forName("iso-8859-1"))))
        }

        private fun bytesToHex(bytes: ByteArray): String {
            val builder = StringBuilder()
            for (b in bytes) {
                // Splits each byte into its high and low nibble; masking with 15 undoes sign
                // extension. Byte -1 (0xFF) gives 15 and 15, written as "ff", and byte 10 gives
                // "0a".
                for (hex in intArrayOf(b.toInt() ushr 4 and 15, b.toInt() and 15)) {
                    val character =
                        if (hex in 0..9) ('0'.code + hex).toChar() else ('a'.code + (hex - 10)).toChar()
                    builder.append(character)
                }
            }
            return builder.toString()
        }

        @JvmStatic
        fun readStreamToString(`is`: InputStream?): String {
            val sb = StringBuilder()
            try {
                // use closes the reader, and with it the stream, even when reading fails.
                BufferedReader(InputStreamReader(`is`)).use { br ->
                    var line: String?
                    while (br.readLine().also { line = it } != null) {
                        sb.append(line)
                    }
                }
            } catch (e: IOException) {
                // A read error is printed and swallowed, and the text read up to that point is
                // returned.
                e.printStackTrace()
            }

            return sb.toString()
        }

    }
}
