package com.aldevex.http.exceptions

import com.aldevex.exceptions.AldeVexException

/** The server failed or is unavailable (HTTP 500/503). */
class ServerException(message: String?, title: String? = null) : AldeVexException(title, message)
