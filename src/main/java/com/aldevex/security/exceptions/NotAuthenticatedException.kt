package com.aldevex.security.exceptions

import com.aldevex.exceptions.AldeVexException

/** Sign-in could not complete because the user is not authenticated (for example a password is needed). */
class NotAuthenticatedException(message: String?) : AldeVexException(message)
