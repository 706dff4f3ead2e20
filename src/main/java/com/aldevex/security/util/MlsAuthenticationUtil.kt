/*
 * Keeps MLS sign-in state in the app's shared preferences: the username, a password encrypted
 * through ReviewPrefs under a key kept in its own preference, a PIN hash, fingerprint and chooser
 * flags, the last login time, an auth header and a token. A password entered during the session
 * lives only in a LiveData and overrides the decrypted stored one. That password and the stored
 * username are merged into a Credentials LiveData, which getCredentials and checkMLSAuthentication
 * read. showAuthenticationPrompt picks a dialog fragment from the stored flags, and
 * requestAuthentication turns one such dialog into a suspending Boolean result.
 */
package com.aldevex.security.util

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.fragments.FingerprintAuthDialog
import com.aldevex.fragments.FragmentUtils
import com.aldevex.fragments.MlsLoginFragment
import com.aldevex.fragments.PinEntryFragment
import com.aldevex.security.AuthResult
import com.aldevex.util.ktx.applySafely
import config.TimeoutDefaults
import dev.jaldalix.ktx.combine
import dev.jaldalix.ktx.mutableLiveDataOf
import preferences.PreferenceLiveData
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object MlsAuthenticationUtil {

    private const val PREF_MLS_USERNAME = "mlsCredentialsUsername"
    private const val PREF_MLS_PASSWORD = "mlsCredentialsPassword"
    private const val PREF_MLS_ENCRYPTION = "mlsCredentialsEncryption"
    private const val PREF_MLS_SECURITY_PIN = "mlsCredentialsSecurityPin"
    private const val PREF_MLS_SECURITY_PIN_INACTIVE = "mlsCredentialsSecurityPinInactive"
    private const val PREF_MLS_SECURITY_PIN_FAILURES = "mlsCredentialsSecurityPinFailures"
    private const val PREF_MLS_HAS_FINGERPRINT = "mlsCredentialsHasSavedFingerPrint"
    private const val PREF_MLS_LAST_LOGIN_TIME = "mlsCredentialsLastLogin"
    private const val PREF_MLS_AUTH_HEADER_STRING = "mlsAuthHeaderString"
    private const val PREF_MLS_HAS_CHOOSER_BEEN_SHOWN = "mlsCredentialsHasChooserBeenShown"
    private const val PREF_MLS_TOKEN = "token"

    /**
     * Runs again each time the stored password preference changes, decrypting with whatever key is
     * stored at that moment; a change to the key alone does not emit a new value.
     */
    private val decryptedPasswordLiveData = PreferenceLiveData.observe(BaseApplication.sharedPrefsValue, PREF_MLS_PASSWORD, "")
        .map { ReviewPrefs.decrypt(it, getEncryptionKey()) }

    /**
     * Held only in memory; of the code here, only migrateLegacyPassword copies it into storage.
     */
    private val enteredPassword: MutableLiveData<String?> = mutableLiveDataOf()

    // A password set for this session takes precedence over the stored one.
    private val mlsPasswordLD = combine(decryptedPasswordLiveData, enteredPassword) { decrypted, new ->
        if (new.isNullOrEmpty()) decrypted else new
    }
    /**
     * getCredentials and checkMLSAuthentication read this value, so the user counts as signed in
     * only when both the stored username and the effective password are non-empty.
     */
    private val mlsCredentialsLD = combine(getUsernamePreference(), mlsPasswordLD) { username, password ->
        Credentials(username, password)
    }

    @JvmStatic
    fun clearAll() {
        with(BaseApplication.sharedPrefsValue.edit()) {
            remove(PREF_MLS_USERNAME)
            remove(PREF_MLS_PASSWORD)
            remove(PREF_MLS_ENCRYPTION)
            remove(PREF_MLS_HAS_FINGERPRINT)
            remove(PREF_MLS_SECURITY_PIN)
            remove(PREF_MLS_ENCRYPTION)
            remove(PREF_MLS_SECURITY_PIN_INACTIVE)
            remove(PREF_MLS_LAST_LOGIN_TIME)
            remove(PREF_MLS_HAS_CHOOSER_BEEN_SHOWN)
            remove(PREF_MLS_AUTH_HEADER_STRING)
            remove(PREF_MLS_TOKEN)
            applySafely()
        }

        mlsPassword = null
    }

    @JvmStatic
    fun restoreAuthHeader(): Boolean {
        val authHeaderString = BaseApplication.sharedPrefsValue.getString(PREF_MLS_AUTH_HEADER_STRING, null)

        // A stored value equal to the preference key's own name is treated as absent, the same as
        // null.
        if (authHeaderString == null || authHeaderString == PREF_MLS_AUTH_HEADER_STRING) {
            return false
        }

        saveAuthHeader(authHeaderString)
        return true
    }

    @JvmStatic
    fun restoreToken(): Boolean {
        val token = BaseApplication.sharedPrefsValue.getString(PREF_MLS_TOKEN, null)

        return if (token != null) {
            saveToken(token)
            true
        } else {
            false
        }
    }

    /**
     * Generates a fresh key, moves the stored password onto it, then marks fingerprint login as
     * saved and writes false to the PIN-inactive flag.
     */
    @JvmStatic
    fun enableFingerprintAuth() {
        val key = FingerprintCipherUtil.createKey()
        // This must run before saveEncryptionKey, because reEncryptStoredPassword reads the old
        // key through getEncryptionKey; if the key were saved first, the old ciphertext would be
        // decrypted with the new key.
        reEncryptStoredPassword(key)
        saveEncryptionKey(key)
        setSavedFingerprint(true)
        setSecurityPinInactive(false)
    }

    /**
     * Stores the current wall-clock time in milliseconds, which isSessionExpired compares against.
     */
    @JvmStatic
    fun updateLastLogin() {
        val timeCreated = System.currentTimeMillis()
        with(BaseApplication.sharedPrefsValue.edit()) {
            putLong(PREF_MLS_LAST_LOGIN_TIME, timeCreated)
            applySafely()
        }
    }

    @JvmStatic
    fun saveAuthHeader(headerString: String?) {
        val authHeaderString = BaseApplication.sharedPrefsValue.getString(PREF_MLS_AUTH_HEADER_STRING, null)

        // Writes only when the new header is non-empty and a different header is already stored.
        if (!TextUtils.isEmpty(headerString) && (authHeaderString != null && authHeaderString != headerString)) {
            with(BaseApplication.sharedPrefsValue.edit()) {
                remove(PREF_MLS_AUTH_HEADER_STRING)
                putString(PREF_MLS_AUTH_HEADER_STRING, headerString)
                applySafely()
            }
        }
    }

    private fun reEncryptStoredPassword(newKey: String) {
        // If no password is stored there is nothing to re-encrypt. If ReviewPrefs.decrypt yields
        // null, an empty password is encrypted under the new key.
        val stored = BaseApplication.sharedPrefsValue.getString(PREF_MLS_PASSWORD, null) ?: return
        val password = ReviewPrefs.decrypt(stored, getEncryptionKey()) ?: ""
        saveEncryptedPassword(password, newKey)
    }

    private fun saveEncryptedPassword(password: String, encryptionKey: String) {
        // A non-empty password is never written without a key. An empty password with an empty key
        // is still stored, along with the empty key.
        if (TextUtils.isEmpty(encryptionKey) && !TextUtils.isEmpty(password))
            return

        with(BaseApplication.sharedPrefsValue.edit()) {
            putString(PREF_MLS_PASSWORD, ReviewPrefs.encrypt(password, encryptionKey))
            putString(PREF_MLS_ENCRYPTION, encryptionKey)
            applySafely()
        }
    }

    @JvmStatic
    fun saveUsername(username: String) {
        with(BaseApplication.sharedPrefsValue.edit()) {
            putString(PREF_MLS_USERNAME, username)
            applySafely()
        }
    }

    /**
     * Returns false only when getEncryptionKey gives null; otherwise the key check is left to
     * saveEncryptedPassword.
     */
    @JvmStatic
    fun savePassword(password: String): Boolean {
        val key = getEncryptionKey() ?: return false
        saveEncryptedPassword(password, key)
        return true
    }

    @JvmStatic
    fun saveSecurityPin(pin: String) {
        // The hash is stored twice, once as the password encryption key and once as the PIN record
        // that verifySecurityPin checks against.
        val hash = ReviewPrefs.hash(pin)
        saveEncryptionKey(hash)
        with(BaseApplication.sharedPrefsValue.edit()) {
            putString(PREF_MLS_SECURITY_PIN, hash)
            applySafely()
        }
    }

    @JvmStatic
    fun saveToken(token: String?) {
        with(BaseApplication.sharedPrefsValue.edit()) {
            if (token != null) {
                // For example, "abc" is stored as "Basic abc", while "Basic abc" is stored
                // unchanged; a null token writes nothing.
                if(token.startsWith("Basic ")) {
                    putString(PREF_MLS_TOKEN, token)
                    apply()
                }else {
                    putString(PREF_MLS_TOKEN, "Basic $token")
                    apply()
                }
            }
        }
    }

    @JvmStatic
    fun saveEncryptionKey(secret: String?) {
        with(BaseApplication.sharedPrefsValue.edit()) {
            putString(PREF_MLS_ENCRYPTION, secret)
            applySafely()
        }
    }

    @JvmStatic
    fun setChooserShown(isShown: Boolean) {
        with(BaseApplication.sharedPrefsValue.edit()) {
            putBoolean(PREF_MLS_HAS_CHOOSER_BEEN_SHOWN, isShown)
            applySafely()
        }
    }

    @JvmStatic
    var mlsPassword: String?
        get() = mlsPasswordLD.value
        set(value) {
            // The write is posted to the main thread, so the getter can still return the previous
            // value right after a set.
            GlobalScope.launch(Dispatchers.Main) { mlsPasswordLiveData.value = value }
        }

    @JvmStatic
    val mlsPasswordLiveData: MutableLiveData<String?> get() = enteredPassword

    @JvmStatic
    fun getEncryptionKey(): String? = BaseApplication.sharedPrefsValue.getString(PREF_MLS_ENCRYPTION, "")

    @JvmStatic
    fun setSecurityPinInactive(isActive: Boolean) {
        with(BaseApplication.sharedPrefsValue.edit()) {
            putBoolean(PREF_MLS_SECURITY_PIN_INACTIVE, isActive)
            applySafely()
        }
    }

    @JvmStatic
    fun saveSecurityPinFailures(numberOfFailures: Int) {
        with(BaseApplication.sharedPrefsValue.edit()) {
            putInt(PREF_MLS_SECURITY_PIN_FAILURES, numberOfFailures)
            applySafely()
        }
    }

    private fun setSavedFingerprint(hasSavedFingerprint: Boolean) {
        with(BaseApplication.sharedPrefsValue.edit()) {
            putBoolean(PREF_MLS_HAS_FINGERPRINT, hasSavedFingerprint)
            applySafely()
        }
    }

    private fun showFingerprintFragment(supportFragmentManager: FragmentManager, listener: AuthResult) {
        // If a fragment is already shown under this tag, only its listener is replaced, so a
        // repeated request does not show a second copy.
        val existingFragment = FragmentUtils.findFragment(supportFragmentManager, FingerprintAuthDialog.TAG) as FingerprintAuthDialog?
        if (existingFragment == null) {
            FragmentUtils.show(supportFragmentManager, FingerprintAuthDialog.newInstance(listener))
        } else {
            existingFragment.setListener(listener)
        }
    }

    private fun showPinEntry(supportFragmentManager: FragmentManager, listener: AuthResult) {
        val existingFragment = FragmentUtils.findFragment(supportFragmentManager, MlsLoginFragment.TAG) as MlsLoginFragment?
        if (existingFragment == null) {
            FragmentUtils.show(supportFragmentManager, MlsLoginFragment.newInstance(listener))
        } else {
            existingFragment.setAuthListener(listener)
        }
    }

    @JvmStatic
    suspend fun requestAuthentication(context: Context, manager: FragmentManager) :  Boolean {
       // Suspends until the shown fragment reports a result; a failure and a cancellation both
       // resume with false.
       return suspendCancellableCoroutine { cont ->
            showPinEntry(manager, object : AuthResult {
                override fun onFailed() {
                    cont.resume(false)
                }

                override fun onCancelled() {
                    cont.resume(false)
                }

                override fun onSucceeded() {
                    cont.resume(true)
                }
            })
        }
    }

    @JvmStatic
    fun showAuthenticationPrompt(
        context: Context,
        manager: FragmentManager,
        callback: AuthResult
    ) {
        // Branches are checked in order. A saved fingerprint wins. Otherwise, with no PIN or with
        // the PIN-inactive flag false, showPinEntry runs. Otherwise, if fingerprint is unavailable
        // or the chooser was already shown, the credentials fragment appears. Only in the
        // remaining case is the fingerprint-or-PIN choice offered.
        if (hasSavedFingerprint()) {
            showFingerprintFragment(manager, callback)
        } else if (!hasSecurityPin() || !isSecurityPinInactive()) {
            showPinEntry(manager, callback)
        } else if (!FingerprintCipherUtil.isAvailable() || hasChooserBeenShown()) {
            showCredentialsFragment(manager, callback)
        } else {
            MaterialAlertDialogBuilder(context)
                .setTitle(R.string.fingerprint_available_title)
                .setMessage(R.string.fingerprint_available_description)
                .setPositiveButton(R.string.fingerprint_use_fingerprint, DialogInterface.OnClickListener { dialog, which ->
                    onFingerprintChosen(manager, callback, dialog, which)
                })
                .setNegativeButton(R.string.fingerprint_use_pin, DialogInterface.OnClickListener { dialog, which ->
                    onPinChosen(manager, callback, dialog, which)
                })
                .setOnCancelListener(DialogInterface.OnCancelListener { dialog -> onDialogCancelled(callback, dialog) })
                .show()
        }
    }

    private fun onFingerprintChosen(supportFragmentManager: FragmentManager, listener: AuthResult, dialog: DialogInterface, which: Int) {
        // Recording the chooser as shown keeps it from being offered again. enableFingerprintAuth
        // runs before the migration, so a session-only password is encrypted under the new
        // fingerprint key.
        setChooserShown(true)
        enableFingerprintAuth()
        migrateLegacyPassword()
        showFingerprintFragment(supportFragmentManager, listener)
    }

    private fun onPinChosen(supportFragmentManager: FragmentManager, listener: AuthResult, dialog: DialogInterface, which: Int) {
        setChooserShown(true)
        showCredentialsFragment(supportFragmentManager, listener)
    }

    private fun onDialogCancelled(listener: AuthResult, dialog: DialogInterface) {
        // Dismissing the chooser reports a cancellation to the caller's listener.
        listener.onCancelled()
    }

    @JvmStatic
    fun migrateLegacyPassword() : Boolean {
        val decryptedPassword = enteredPassword.value
        val hasEncryptedPassword = BaseApplication.sharedPrefsValue.contains(PREF_MLS_PASSWORD)

        // An already stored password is never overwritten here, and an empty session password is
        // never stored.
        if (decryptedPassword.isNullOrEmpty() || hasEncryptedPassword) {
            return false
        } else {
            val key = getEncryptionKey()
            if (key == null) {
                return false
            } else {
                saveEncryptedPassword(decryptedPassword, key)
                return true
            }
        }
    }

    private fun showCredentialsFragment(supportFragmentManager: FragmentManager, listener: AuthResult) {
        val existingFragment = FragmentUtils.findFragment(supportFragmentManager, PinEntryFragment.TAG) as PinEntryFragment?
        if (existingFragment == null) {
            FragmentUtils.show(supportFragmentManager, PinEntryFragment.newInstance(listener))
        } else {
            existingFragment.setListener(listener)
        }
    }

    @JvmStatic
    suspend fun checkMLSAuthentication(context: Context, fragmentManager: FragmentManager) : Boolean {
        // Runs on the main thread because it reads LiveData values and may show a dialog fragment.
        // It returns true at once when the credentials are complete; otherwise it waits for the
        // user's result.
        return withContext(Dispatchers.Main) {
            if (!getCredentials().isComplete()) {
                requestAuthentication(context, fragmentManager)
            } else {
                return@withContext true
            }
        }
    }

    @JvmStatic
    fun clearSavedFingerprint() {
        with(BaseApplication.sharedPrefsValue.edit()) {
            remove(PREF_MLS_HAS_FINGERPRINT)
            applySafely()
        }
    }

    @JvmStatic
    fun clearCredentials() {
        with(BaseApplication.sharedPrefsValue.edit()) {
            // The username stays, so getCredentials can still be complete only if a password is
            // set for the session.
            remove(PREF_MLS_PASSWORD)
            remove(PREF_MLS_ENCRYPTION)
            applySafely()
        }
    }

    @JvmStatic
    fun clearSecurityPin() {
        with(BaseApplication.sharedPrefsValue.edit()) {
            remove(PREF_MLS_SECURITY_PIN)
            // The key is removed along with the PIN, because saveSecurityPin uses the PIN hash as
            // the encryption key.
            remove(PREF_MLS_ENCRYPTION)
            remove(PREF_MLS_SECURITY_PIN_INACTIVE)
            applySafely()
        }
    }

    @JvmStatic
    @JvmOverloads
    fun isSessionExpired(timeoutInHours: Long, timeUnit: TimeUnit = TimeoutDefaults.DEFAULT_TIME_UNIT): Boolean {
        // Example with a timeout of 12 and TimeUnit.HOURS: millis is 43,200,000 and sessionStart
        // is now minus 12 hours. A login 1 hour ago is later than sessionStart, so this returns
        // false. With no login stored, the default equals sessionStart, so this returns true.
        val timeNow = System.currentTimeMillis()
        val millis = timeUnit.toMillis(timeoutInHours)
        val timeCreated = BaseApplication.sharedPrefsValue.getLong(PREF_MLS_LAST_LOGIN_TIME, timeNow - millis)
        val sessionStart = timeNow - millis
        return timeCreated <= sessionStart
    }

    private val securityPin: String? get() = BaseApplication.sharedPrefsValue.getString(PREF_MLS_SECURITY_PIN, "")

    @JvmStatic
    fun getSecurityPinFailures() = BaseApplication.sharedPrefsValue.getInt(PREF_MLS_SECURITY_PIN_FAILURES, 0)

    @JvmStatic
    fun getEffectivePasswordLiveData() = mlsPasswordLD

    @JvmStatic
    fun getCredentials() = mlsCredentialsLD.value ?: Credentials(null, null)

    @JvmStatic
    fun getMlsCredentialsLiveData() = mlsCredentialsLD

    @JvmStatic
    fun getUsername(): String? = BaseApplication.sharedPrefsValue.getString(PREF_MLS_USERNAME, "")

    fun getUsernamePreference() = PreferenceLiveData.observe(BaseApplication.sharedPrefsValue, PREF_MLS_USERNAME, "")

    @JvmStatic
    fun hasChooserBeenShown() = BaseApplication.sharedPrefsValue.getBoolean(PREF_MLS_HAS_CHOOSER_BEEN_SHOWN, false)

    @JvmStatic
    fun hasSavedFingerprint() = BaseApplication.sharedPrefsValue.getBoolean(PREF_MLS_HAS_FINGERPRINT, false)

    /**
     * True when a non-empty PIN hash is stored; an absent PIN reads as empty through the
     * securityPin default.
     */
    @JvmStatic
    fun hasSecurityPin() = !TextUtils.isEmpty(securityPin)

    @JvmStatic
    fun isSecurityPinInactive() = BaseApplication.sharedPrefsValue.getBoolean(PREF_MLS_SECURITY_PIN_INACTIVE, false)

    @JvmStatic
    fun verifySecurityPin(pinToCheck: String): Boolean {
        // ReviewPrefs.verify compares the candidate PIN against the stored hash; the raw PIN is
        // never stored.
        val hash = securityPin ?: return false
        return ReviewPrefs.verify(pinToCheck, hash)
    }
}
