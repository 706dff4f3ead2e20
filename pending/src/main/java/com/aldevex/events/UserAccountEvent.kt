package com.aldevex.events

/**
 * Result of a sign-in or registration dialog. [shouldClearStack] is set when registering skipped
 * the automatic login, so the main screen clears its fragment stack and shows the sign-in dialog.
 */
class UserAccountEvent @JvmOverloads constructor(
    val action: UserAccountAction,
    val result: UserAccountResult,
    private val clearStack: Boolean = false
) {
    enum class UserAccountAction { LOGIN, LOGOUT, REGISTER }

    enum class UserAccountResult { SUCCESSFUL }

    fun shouldClearStack(): Boolean = clearStack
}
