package com.aldevex.exceptions

/** A request could not be made because the device has no network connection. */
class NoNetworkException(message: String?) : AldeVexException(message)
