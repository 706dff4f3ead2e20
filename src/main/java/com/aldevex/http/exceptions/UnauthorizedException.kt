package com.aldevex.http.exceptions

import com.aldevex.exceptions.AldeVexException

/** The server refused the request as unauthenticated or forbidden (HTTP 401/403). */
class UnauthorizedException(message: String?) : AldeVexException(message)
