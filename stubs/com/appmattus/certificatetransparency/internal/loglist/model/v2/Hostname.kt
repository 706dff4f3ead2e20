// Stand-in for com.appmattus.certificatetransparency.internal.loglist.model.v2.Hostname (certificatetransparency,
// not served here).
package com.appmattus.certificatetransparency.internal.loglist.model.v2

data class Hostname(val value: String)
