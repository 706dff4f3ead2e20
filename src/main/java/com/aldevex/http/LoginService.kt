/*
 * Checks a login by passing a parameter map and a LoginMapper to getWithParams, and returns an
 * empty Login when that yields null. Credentials go to putAuthHeaders; market, agent and user ids
 * come from brand config and shared preferences. login only forwards to verifyLogin.
 */
package com.aldevex.http

import android.text.TextUtils
import app.brand.BrandConfig
import com.aldevex.BaseApplication
import com.aldevex.exceptions.AldeVexException
import com.aldevex.mappers.LoginMapper
import com.aldevex.models.Login
import java.io.IOException

class LoginService : BaseHttpService() {
    /**
     * The password is forwarded only when passwordRequired is true and it is non-empty.
     * passwordRequired defaults to the inverse of mraPasswordNotRequired. With both email and
     * token empty, putAuthHeaders is not called.
     */
    @Throws(IOException::class, AldeVexException::class)
    @JvmOverloads
    fun verifyLogin(emailAddress: String? = null, password: String? = null, token: String? = null, passwordRequired: Boolean = !BrandConfig.getInstance().getBoolean("mraPasswordNotRequired")) : Login {
        val sharedPreferences = BaseApplication.sharedPrefsValue
        // A missing key yields "", which the isNullOrEmpty checks below then skip.
        val uniqueId = sharedPreferences.getString("userId", "")
        val agentId = sharedPreferences.getString("agentId", "")

        // LinkedHashMap keeps insertion order: market, agent_id, user_id.
        val parameters = LinkedHashMap<String, String>()

        if (!emailAddress.isNullOrEmpty()) {
            if (passwordRequired && !TextUtils.isEmpty(password)) {
                putAuthHeaders(emailAddress, password, token)
            } else {
                putAuthHeaders(emailAddress, null, token)
            }
        } else if (!token.isNullOrEmpty()) {
            putAuthHeaders(emailAddress, null, token)
        }

        if (BrandConfig.getInstance().getBoolean("mraUseMarketIdQualifier")) {
            // For example, market number 12 is sent as "12".
            parameters["market"] = BrandConfig.getInstance().getInt("mraMarketNumber").toString() + ""
        }
        if (!agentId.isNullOrEmpty()) {
            parameters["agent_id"] = agentId
        }
        if (!uniqueId.isNullOrEmpty()) {
            parameters["user_id"] = uniqueId
        }

        val url = BrandConfig.getInstance().getString("mraVerifyLoginUrl")
        val mapper = LoginMapper()
        return getWithParams(url, parameters, mapper) ?: Login()
    }

    @Throws(IOException::class, AldeVexException::class)
    @JvmOverloads
    fun login(emailAddress: String?, password: String?, token: String? = null) : Login {
        return verifyLogin(emailAddress, password, token)
    }
}
