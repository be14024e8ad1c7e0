/*
 * Checks AuthTokenStore under Robolectric. A saved session comes back trimmed. clearSession drops
 * the tokens and current phone but keeps the last phone unless told not to. A stored value that
 * can no longer be decrypted makes the store wipe all its preferences on the next read.
 */
package com.pelnedor.ohar.objectmodels.auth

import android.app.Application
import android.content.SharedPreferences
import androidx.test.core.app.ApplicationProvider
import com.pelnedor.ohar.TestBackend
import java.security.KeyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthTokenStoreTest {
    private lateinit var store: AuthTokenStore

    @Before
    fun setUp() {
        TestBackend.start()
        store = AuthTokenStore.get(ApplicationProvider.getApplicationContext<Application>()).apply { clearAll() }
        // The padded values let the first test show that they are stored trimmed.
        store.saveSession(AuthTokensDto(" a ", " r "), " +79990000001 ")
    }

    @Test
    fun theLastPhoneOutlivesClearSession() {
        assertEquals(AuthTokensDto("a", "r"), store.getTokens())
        store.clearSession()
        assertNull(store.getTokens())
        assertNull(store.getPhoneNumber())
        assertEquals("+79990000001", store.getLastPhoneNumber())
        store.clearSession(keepLastPhoneNumber = false)
        assertNull(store.getLastPhoneNumber())
    }

    @Test
    fun aValueThatNoLongerDecryptsWipesTheStore() {
        // Deleting the store's key under this alias leaves the saved values unreadable, so the
        // next read fails to decrypt.
        KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.deleteEntry("OHAR_AUTH_TOKENS_AES")
        assertNull(store.getAccessToken())
        // The private preferences field is read by reflection to check that every entry was
        // removed, not only the token that was read.
        val preferences = AuthTokenStore::class.java.getDeclaredField("preferences")
            .apply { isAccessible = true }.get(store) as SharedPreferences
        assertTrue(preferences.all.isEmpty())
    }
}
