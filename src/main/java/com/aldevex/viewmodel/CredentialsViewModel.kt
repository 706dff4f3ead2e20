/*
 * Holds the current cart id in a LiveData and hands auth values to MlsAuthenticationUtil, the
 * token as its effective password and the shared value as a username. setCartId needs the main
 * thread, while postCartId can be called from any thread.
 */
package com.aldevex.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.aldevex.security.util.MlsAuthenticationUtil
import livedata.LiveDataFactory
import java.util.regex.Pattern

/**
 * This view model contains a LiveData object that contains the current cart id.
 */
class CredentialsViewModel : ViewModel() {
    val cartIdLiveData: MutableLiveData<String> = LiveDataFactory.create()

    fun setCartId(cartId: String) {
        cartIdLiveData.setValue(cartId)
    }

    fun postCartId(cartId: String) {
        cartIdLiveData.postValue(cartId)
    }

    fun storeAuthToken(token: String?) {
        if (token != null) {
            token.replace("\r", "")
        }
        token?.forEach { char ->
            when (char) {
                '\u0000', '\r', '\n' -> println("Illegal character found: " + char.code)
            }
        }
        MlsAuthenticationUtil.getEffectivePasswordLiveData().setValue(token)
    }

    fun storeSharedAuthToken(auth: String?) {
        if (auth != null) {
            auth.replace("\r", "")
        }
        auth?.forEach { char ->
            when (char) {
                '\u0000', '\r', '\n' -> println("Illegal character found: " + char.code)
            }
        }

        // A null value is skipped here, whereas storeAuthToken passes null on to setValue.
        auth?.let { MlsAuthenticationUtil.saveUsername(it) }
    }

    var unquotedValue: String? = null
        set(s) {
            val pattern = Pattern.compile("^\"(.*)\"$")
            // A null input leaves the field unchanged; otherwise one pair of surrounding double
            // quotes is stripped, so "abc" becomes abc, while abc or a lone quote is stored as
            // given.
            val matcher = if (s != null) pattern.matcher(s) else null
            if (matcher != null) {
                field = if (matcher.matches())
                    matcher.group(1)
                else
                    s
            }
        }
}
