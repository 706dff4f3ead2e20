package com.aldevex.chat.exceptions

import com.aldevex.chat.on_boarding.models.OnBoardingAction
import com.aldevex.exceptions.AldeVexException
import org.json.JSONObject

/**
 * The chat server did not accept the login and answered with an on-boarding [script] (and its
 * [value]) the user has to go through to authenticate.
 */
class ChatAuthenticationException(val script: OnBoardingAction?, val value: JSONObject?) :
    AldeVexException("Chat authentication required")
