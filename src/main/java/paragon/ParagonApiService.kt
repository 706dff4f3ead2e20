/*
 * Adds cart reads to the MLS API service: carts reach the app inside the contact, and a cart's
 * listing ids are fetched with getObject and CartListingIdsParser.
 */
package paragon

import api.client.MlsApiService
import com.aldevex.apis.IMraContact
import com.aldevex.exceptions.AldeVexException
import parsers.CartListingIdsParser
import java.io.IOException

/**
 * The MLS API for Paragon MLSes. Login, carts, contacts and saved searches are the MLS API's own
 * calls; a contact's carts come with the contact (its details need no further call), and a cart's listings are read from the cart's
 * contents (the Paragon "listing_ids" answer).
 */
open class ParagonApiService : MlsApiService() {

    fun getContactCarts(contact: IMraContact): IMraContact {
        return contact
    }

    @Throws(AldeVexException::class, IOException::class)
    fun getContactCartContents(cartId: String?): List<String>? {
        // Requests mlsApiUrl + "generalCarts/" + customerShortCode + "/contents/" + cartId; a null
        // reply gives null.
        return getObject("${mlsApiUrl}generalCarts/${customerShortCode}/contents/${cartId}", CartListingIdsParser())?.resultList
    }

    companion object {
        private var instance: ParagonApiService? = null

        @JvmStatic
        fun getInstance(): ParagonApiService {
            // Created on the first call and reused after that.
            return instance ?: ParagonApiService().also { instance = it }
        }
    }
}
