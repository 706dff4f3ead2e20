/*
 * An immutable event value. Through @JvmOverloads, Java callers can leave out clearStack, which
 * then defaults to false. The result enum has only SUCCESSFUL, so every event carries that value.
 */
package com.aldevex.events

/**
 * Posted when the user signs in or registers (with the result), and, as a bare action, when a
 * screen asks the main screen to show the login, the registration, or to reset after a logout.
 */
class UserAccountEvent @JvmOverloads constructor(
    val action: UserAccountAction,
    val result: UserAccountResult,
    private val clearStack: Boolean = false
) {
    enum class UserAccountAction { LOGIN, LOGOUT, REGISTER }

    enum class UserAccountResult { SUCCESSFUL }

    /** The registration skipped the automatic login, so the user is sent to the login next. */
    fun shouldClearStack(): Boolean = clearStack
}
