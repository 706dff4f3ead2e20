/*
 * Handles three jobs around fingerprint sign-in: FingerprintManager checks, a random Base64
 * secret, and an AES key in the Android keystore that needs user authentication. initialize must
 * run before createCipher, because it fills the shared keyStore field that createCipher reads;
 * without it createCipher returns null.
 */
package com.aldevex.security.util

import android.app.Activity
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.util.Base64
import com.aldevex.BaseApplication
import java.security.KeyStore
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * Fingerprint sign-in for the stored MLS credentials: whether the device can use it, the secret
 * that encrypts the password once it is on, and the keystore cipher that a fingerprint unlocks.
 */
@Suppress("DEPRECATION")
object FingerprintCipherUtil {

    private const val KEYSTORE = "AndroidKeyStore"
    private const val KEY_NAME = "mlsCredentialsFingerprintKey"

    /**
     * Null until initialize runs; each call sets it again, and createCipher reads it.
     */
    private var keyStore: KeyStore? = null

    /** The device has a fingerprint reader and at least one fingerprint enrolled. */
    @JvmStatic
    fun isAvailable(): Boolean {
        val manager = fingerprintManager(BaseApplication.getAppContext()) ?: return false
        // A SecurityException from either query counts as no support instead of reaching the
        // caller.
        return try {
            manager.isHardwareDetected && manager.hasEnrolledFingerprints()
        } catch (e: SecurityException) {
            false
        }
    }

    /** The user has turned fingerprint sign-in on and the device can still use it. */
    @JvmStatic
    fun isEnabled(): Boolean = MlsAuthenticationUtil.hasSavedFingerprint() && isAvailable()

    /** A new random secret that encrypts the stored password while fingerprint sign-in is on. */
    @JvmStatic
    fun createKey(): String {
        // 32 random bytes encode to 44 Base64 characters, and NO_WRAP keeps them on one line.
        val bytes = ByteArray(32).also { SecureRandom().nextBytes(it) }
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /** The fingerprint manager, or null when this device can't use fingerprints. */
    @JvmStatic
    fun createFingerprintManager(activity: Activity?): FingerprintManager? {
        val manager = activity?.let { fingerprintManager(it) } ?: return null
        // Both checks must pass: the activity must yield a manager, and isAvailable checks the
        // application context's manager for hardware and enrolled fingerprints.
        return if (isAvailable()) manager else null
    }

    /** Loads the keystore and creates the key that a fingerprint unlocks, if there is none yet. */
    @JvmStatic
    fun initialize() {
        val store = KeyStore.getInstance(KEYSTORE).apply { load(null) }
        keyStore = store
        // The key is created only when the alias is absent, so repeated calls reuse the same key.
        if (!store.containsAlias(KEY_NAME)) {
            val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE)
            // The key needs user authentication before use. Its block mode and padding must match
            // the transformation that createCipher requests.
            generator.init(
                KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build()
            )
            generator.generateKey()
        }
    }

    /**
     * A cipher on the fingerprint key, ready for the fingerprint to unlock; null when the key was
     * invalidated (fingerprints added or removed), in which case the key is dropped.
     */
    @JvmStatic
    fun createCipher(): Cipher? {
        val store = keyStore ?: return null
        val cipher = Cipher.getInstance(
            KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7
        )
        return try {
            // Only permanent invalidation is caught; any other exception from getKey, the cast or
            // init reaches the caller.
            cipher.init(Cipher.ENCRYPT_MODE, store.getKey(KEY_NAME, null) as SecretKey)
            cipher
        } catch (e: KeyPermanentlyInvalidatedException) {
            // Deleting the entry lets the next initialize generate a fresh key under the same
            // alias.
            store.deleteEntry(KEY_NAME)
            MlsAuthenticationUtil.clearSavedFingerprint()
            null
        }
    }

    private fun fingerprintManager(context: Context): FingerprintManager? =
        context.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager?
}
