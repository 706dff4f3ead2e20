/*
 * Holds a nullable username and password, destructurable in that order, and counts as complete
 * only when both are non-empty.
 */
package com.aldevex.security.util

class Credentials constructor(val username: String?, val password: String?) {

    fun isComplete(): Boolean {
        return !username.isNullOrEmpty() && !password.isNullOrEmpty()
    }

    operator fun component1(): String? = username

    operator fun component2(): String? = password

}
