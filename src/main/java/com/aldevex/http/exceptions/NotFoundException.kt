package com.aldevex.http.exceptions

import com.aldevex.exceptions.AldeVexException

/** The requested resource does not exist (HTTP 404). */
class NotFoundException(message: String?) : AldeVexException(message)
