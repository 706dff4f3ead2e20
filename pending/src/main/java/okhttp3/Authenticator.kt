/*
 * Declares the authentication hook with two shared instances: NONE, whose private class returns
 * null for every route and response, and JDK_NONE, built from JdkAuthenticator.
 */
package okhttp3

import java.io.IOException
import auth.JdkAuthenticator

interface Authenticator {

    @Throws(IOException::class)
    fun authenticate(route: Route?, response: Response): Request?

    companion object {
        @JvmField
        val NONE: Authenticator = NoneAuthenticator()
        @JvmField
        val JDK_NONE: Authenticator = JdkAuthenticator()

        private class NoneAuthenticator : Authenticator {
            override fun authenticate(route: Route?, response: Response): Request? {
                return null
            }

        }
    }
}
