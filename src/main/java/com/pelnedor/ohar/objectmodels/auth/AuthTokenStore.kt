/*
 * Persists the auth session (access token, refresh token, current phone number and a separately
 * kept last phone number) in private shared preferences. Each value is AES-GCM encrypted with a
 * key held in the Android Keystore. Writes go through encrypt, and reads go through
 * getEncryptedValue and decrypt. Both paths fetch, or lazily create, the same keystore key. One
 * instance is shared through get, and any stored value that fails to decrypt erases every entry in
 * the file.
 */
package com.pelnedor.ohar.objectmodels.auth

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class AuthTokenStore private constructor(context: Context) {
    /**
     * Uses the application context so the shared instance holds no reference to an Activity or
     * other short-lived context.
     */
    private val preferences = context.applicationContext
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Trims all three values and rejects blank ones before writing; a null token counts as blank
     * through orEmpty. The phone number is written under both the current and the last-number
     * keys, so clearSession can keep it later.
     */
    fun saveSession(tokens: AuthTokensDto, phoneNumber: String) {
        val normalizedAccessToken = tokens.accessToken?.trim().orEmpty()
        val normalizedRefreshToken = tokens.refreshToken?.trim().orEmpty()
        val normalizedPhoneNumber = phoneNumber.trim()

        if (normalizedAccessToken.isBlank() || normalizedRefreshToken.isBlank()) {
            throw IllegalStateException("Cannot save empty auth tokens")
        }

        if (normalizedPhoneNumber.isBlank()) {
            throw IllegalStateException("Cannot save auth session without phone number")
        }

        // All four values go into one edit; Editor.apply writes them to disk asynchronously.
        preferences.edit()
            .putString(KEY_ACCESS_TOKEN, encrypt(normalizedAccessToken))
            .putString(KEY_REFRESH_TOKEN, encrypt(normalizedRefreshToken))
            .putString(KEY_PHONE_NUMBER, encrypt(normalizedPhoneNumber))
            .putString(KEY_LAST_PHONE_NUMBER, encrypt(normalizedPhoneNumber))
            .apply()
    }

    /**
     * Returns null unless both tokens are stored and decrypt, so a stored access token alone still
     * yields null.
     */
    fun getTokens(): AuthTokensDto? {
        val accessToken = getEncryptedValue(KEY_ACCESS_TOKEN) ?: return null
        val refreshToken = getEncryptedValue(KEY_REFRESH_TOKEN) ?: return null
        return AuthTokensDto(accessToken = accessToken, refreshToken = refreshToken)
    }

    fun getAccessToken(): String? = getEncryptedValue(KEY_ACCESS_TOKEN)

    fun getPhoneNumber(): String? = getEncryptedValue(KEY_PHONE_NUMBER)

    /**
     * Falls back to the current phone number for sessions that have no last-number entry.
     */
    fun getLastPhoneNumber(): String? = getEncryptedValue(KEY_LAST_PHONE_NUMBER) ?: getPhoneNumber()

    fun clearSession(keepLastPhoneNumber: Boolean = true) {
        // Read before the edit because getLastPhoneNumber may fall back to the phone_number entry,
        // which this same edit removes.
        val preservedPhoneNumber = if (keepLastPhoneNumber) getLastPhoneNumber() else null
        preferences.edit()
            .remove(KEY_ACCESS_TOKEN)
            .remove(KEY_REFRESH_TOKEN)
            .remove(KEY_PHONE_NUMBER)
            .apply {
                // This block is Kotlin's scope function apply on the editor, and only the closing
                // apply() writes. A null or blank preserved number removes the last-number entry,
                // so clearSession(false) drops it as well.
                if (!preservedPhoneNumber.isNullOrBlank()) {
                    putString(KEY_LAST_PHONE_NUMBER, encrypt(preservedPhoneNumber))
                } else {
                    remove(KEY_LAST_PHONE_NUMBER)
                }
            }
            .apply()
    }

    fun clearAll() {
        // Removes every entry in this preferences file, including the last phone number; the
        // keystore key itself stays.
        preferences.edit().clear().apply()
    }

    private fun getEncryptedValue(key: String): String? {
        // A missing entry returns null without touching the keystore.
        val raw = preferences.getString(key, null) ?: return null

        // Any value that can no longer be decrypted wipes the whole store.
        return runCatching { decrypt(raw) }
            .getOrElse {
                clearAll()
                null
            }
    }

    /**
     * The key requires randomized encryption, so each call takes a fresh IV from the cipher and
     * the same text encrypts differently every time. Example: a 3-byte value gives 3 ciphertext
     * bytes plus a 16-byte tag; with the 12-byte IV that decrypt expects, this makes 31 bytes, or
     * 44 Base64 characters.
     */
    private fun encrypt(value: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateSecretKey())
        val encryptedBytes = cipher.doFinal(value.toByteArray(StandardCharsets.UTF_8))
        val iv = cipher.iv
        // Stored as Base64 of the IV followed by the ciphertext.
        return Base64.encodeToString(iv + encryptedBytes, Base64.NO_WRAP)
    }

    private fun decrypt(value: String): String {
        val payload = Base64.decode(value, Base64.NO_WRAP)
        // A payload shorter than 12 bytes makes copyOfRange throw, which getEncryptedValue catches
        // and treats as undecryptable.
        val iv = payload.copyOfRange(0, GCM_IV_LENGTH_BYTES)
        val encryptedBytes = payload.copyOfRange(GCM_IV_LENGTH_BYTES, payload.size)

        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(
            Cipher.DECRYPT_MODE,
            getOrCreateSecretKey(),
            GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv)
        )

        // Throws when the 128-bit tag does not verify, for example for data written under a
        // different key; that also ends in clearAll.
        val decryptedBytes = cipher.doFinal(encryptedBytes)
        return String(decryptedBytes, StandardCharsets.UTF_8)
    }

    private fun getOrCreateSecretKey(): SecretKey {
        // load(null) must run before the Android Keystore can be queried.
        val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }
        // Null when the alias is absent, so the first encrypt or decrypt call creates the key.
        keyStore.getKey(KEY_ALIAS, null)?.let { return it as SecretKey }

        val keyGenerator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            ANDROID_KEY_STORE
        )

        // GCM without padding matches TRANSFORMATION. Randomized encryption bars callers from
        // supplying their own IV, which is why encrypt reads cipher.iv.
        val parameterSpec = KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setRandomizedEncryptionRequired(true)
            .build()

        keyGenerator.init(parameterSpec)
        return keyGenerator.generateKey()
    }

    companion object {
        private const val PREFS_NAME = "auth_session"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val KEY_PHONE_NUMBER = "phone_number"
        private const val KEY_LAST_PHONE_NUMBER = "last_phone_number"

        private const val ANDROID_KEY_STORE = "AndroidKeyStore"
        private const val KEY_ALIAS = "OHAR_AUTH_TOKENS_AES"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val GCM_IV_LENGTH_BYTES = 12
        private const val GCM_TAG_LENGTH_BITS = 128

        @Volatile
        private var instance: AuthTokenStore? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance is set, and
         * the second check inside synchronized stops two threads from building separate instances.
         * Contexts passed after the first call are ignored.
         */
        fun get(context: Context): AuthTokenStore {
            return instance ?: synchronized(this) {
                instance ?: AuthTokenStore(context).also { instance = it }
            }
        }
    }
}
