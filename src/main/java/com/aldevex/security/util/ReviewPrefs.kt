/*
 * Hashes PINs with salted PBKDF2 and encrypts text with AES-GCM under a key made from a secret
 * string. hash and verify meet through the "salt:hash" text. encrypt and decrypt meet through
 * Base64 text holding a 12-byte IV followed by ciphertext and tag, so both must get the same
 * secret. Malformed stored text makes verify return false and decrypt return null instead of
 * throwing.
 */
package com.aldevex.security.util

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Protects the stored MLS credentials: salted hashes for the security PIN, and AES encryption of
 * the password under a secret string (the PIN hash or the fingerprint key).
 */
object ReviewPrefs {

    private const val HASH_ITERATIONS = 10000
    private const val HASH_BITS = 256
    private const val SALT_BYTES = 16
    private const val IV_BYTES = 12
    private const val TAG_BITS = 128

    private val random = SecureRandom()

    /** A salted hash of [pin], as "salt:hash" in Base64. */
    @JvmStatic
    fun hash(pin: String): String {
        val salt = ByteArray(SALT_BYTES).also { random.nextBytes(it) }
        // For example, the 16-byte salt encodes to 24 Base64 characters and the 32-byte hash to
        // 44, joined by one colon.
        return encode(salt) + ":" + encode(derive(pin, salt))
    }

    /** Whether [pin] is the PIN that [hash] was made from. */
    @JvmStatic
    fun verify(pin: String, hash: String): Boolean {
        val parts = hash.split(":")
        // Base64 has no colon, so text without exactly one colon can't be a stored hash.
        if (parts.size != 2) return false
        return try {
            // The PIN is re-derived with the stored salt and compared with MessageDigest.isEqual.
            // Malformed Base64 throws IllegalArgumentException, which counts as no match.
            MessageDigest.isEqual(derive(pin, decode(parts[0])), decode(parts[1]))
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    /** [plainText] encrypted under [secret]; an empty text stays empty. */
    @JvmStatic
    fun encrypt(plainText: String, secret: String?): String {
        if (plainText.isEmpty()) return ""
        // A fresh IV per call makes the same text encrypt differently each time. The IV is put in
        // front of the ciphertext so decrypt can find it.
        val iv = ByteArray(IV_BYTES).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, keyFor(secret), GCMParameterSpec(TAG_BITS, iv))
        return encode(iv + cipher.doFinal(plainText.toByteArray(Charsets.UTF_8)))
    }

    /** The text that [encrypt] encrypted under [secret]; null when it can't be decrypted with it. */
    @JvmStatic
    fun decrypt(encrypted: String?, secret: String?): String? {
        if (encrypted.isNullOrEmpty()) return encrypted
        return try {
            val bytes = decode(encrypted)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // The first 12 bytes are the IV and the rest is ciphertext plus the 128-bit tag. A
            // wrong secret or altered text fails the tag check and, like any other exception,
            // gives null.
            cipher.init(Cipher.DECRYPT_MODE, keyFor(secret), GCMParameterSpec(TAG_BITS, bytes, 0, IV_BYTES))
            String(cipher.doFinal(bytes, IV_BYTES, bytes.size - IV_BYTES), Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }

    private fun derive(pin: String, salt: ByteArray): ByteArray {
        val spec = PBEKeySpec(pin.toCharArray(), salt, HASH_ITERATIONS, HASH_BITS)
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded
    }

    private fun keyFor(secret: String?) =
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest((secret ?: "").toByteArray(Charsets.UTF_8)), "AES")

    private fun encode(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

    private fun decode(text: String) = Base64.decode(text, Base64.NO_WRAP)
}
