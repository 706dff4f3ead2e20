/*
 * Mutable holder for one request's parameters; every field starts unset, as null, 0 or false,
 * until a builder fills it.
 */
package app.galmevia

import com.aldevex.commute.constants.CommuteType

/**
 * The values of one GalmeVia request; GalmeViaRequests builds it and turns it into a URL.
 */
class GalmeViaRequest {
    var origin: String? = null
    var destination: String? = null
    var commuteType: CommuteType? = null
    var time: Int = 0
    var precision: Int = 0
    var isCongestion: Boolean = false
}
