package com.aldevex.chat.exceptions

import com.aldevex.chat.on_boarding.models.OnBoardingAction
import com.google.gson.JsonElement

/**
 * An on-boarding step cannot go on: either it needs runtime [permissions] for [currentAction]
 * with [currentValue], which is retried once they are granted, or the on-boarding session is
 * broken and has to be restarted ([shouldRestartOnBoarding]).
 */
class ChatPermissionException private constructor(
    val currentAction: OnBoardingAction?,
    val currentValue: JsonElement?,
    val permissions: Array<out String>,
    private val restartOnBoarding: Boolean
) : Exception() {

    constructor(currentAction: OnBoardingAction, currentValue: JsonElement, vararg permissions: String) :
        this(currentAction, currentValue, permissions, false)

    constructor(restartOnBoarding: Boolean) : this(null, null, emptyArray(), restartOnBoarding)

    fun shouldRestartOnBoarding(): Boolean = restartOnBoarding
}
