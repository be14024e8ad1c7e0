/*
 * Covers the home activity launched as the launcher would start it: its buttons and links, the
 * version dialogs fed by the test backend's published versions, and the stored sign-in session. A
 * backend handle is started for each test instance, the token store is cleared before each test
 * and the published versions restored after, so each test starts signed out with the same version
 * data. Waits idle the main looper while polling the semantics tree for up to five seconds.
 */
package com.pelnedor.ohar.activity.home

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.pelnedor.ohar.TestBackend
import com.pelnedor.ohar.activity.firmwares.FirmwareMediaListActivity
import com.pelnedor.ohar.activity.injectors.ProducerActivity
import com.pelnedor.ohar.objectmodels.auth.AuthCodeDeliveryTarget
import com.pelnedor.ohar.objectmodels.auth.AuthTokenStore
import com.pelnedor.ohar.objectmodels.auth.AuthTokensDto
import com.pelnedor.ohar.repository.AuthRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit builds a new instance per test, so this runs once per test; the handle sets published
     * versions, expires tokens and reads pending codes.
     */
    private val backend = TestBackend.start()
    private val store get() = AuthTokenStore.get(context)

    /**
     * Clears tokens so each test begins signed out, even after a test that saved a session.
     */
    @Before
    fun setUp() = store.clearAll()

    /**
     * Resets both published values after every test, so versions changed by the dialog test do not
     * carry into later tests.
     */
    @After
    fun restoreVersion() = backend.setPublishedVersion("2026.07.21", "2026.07.21")

    /** Idles the main looper too: the app's coroutines resume there after a network answer. */
    private fun waitFor(text: String) = compose.waitUntil(5_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * The !! fails the test when the package manager gives no launch intent for the package.
     */
    private fun launchAsLauncher(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)

    @Test
    fun launcherStartShowsTheHomeScreen() {
        launchAsLauncher()
        listOf("Форсунки", "Осциллограммы", "Распиновки", "2026.07.21 RC").forEach {
            compose.onNodeWithText(it).assertIsDisplayed()
        }
    }

    @Test
    fun homeButtonsLinksAndDonationSheet() {
        lateinit var activity: MainActivity
        // onActivity runs synchronously, so the activity is set before its shadow is taken.
        launchAsLauncher().onActivity { activity = it }
        val shadow = shadowOf(activity)
        compose.onNodeWithText("Форсунки").performClick()
        assertEquals(ProducerActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        listOf("Осциллограммы" to "oscillograms", "Распиновки" to "pinouts").forEach { (button, type) ->
            compose.onNodeWithText(button).performClick()
            // Each click is followed by reading one recorded intent, so the checks pair up with
            // the clicks in order.
            val intent = shadow.nextStartedActivity
            assertEquals(FirmwareMediaListActivity::class.java.name, intent.component!!.className)
            assertEquals(type, intent.getStringExtra("mediaType"))
        }
        compose.onNodeWithText("Канал в Telegram").performClick()
        val link = shadow.nextStartedActivity
        // The channel link opens through ACTION_VIEW with its address as data.
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://t.me/example_channel", link.dataString)
        compose.onNodeWithText("Поддержать проект").performClick()
        compose.onNodeWithText("Донаты").assertIsDisplayed()
    }

    @Test
    fun versionCheckShowsTheRecommendedThenTheBlockingDialog() {
        // Gives the active network internet capability in the shadow connectivity manager before
        // launch, so the version check runs as online.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        // The first value is the one the blocking dialog names, the second the one the recommended
        // dialog names; with the first left at the value restored after each test, the dismissible
        // recommended dialog appears.
        backend.setPublishedVersion("2026.07.21", "2026.08.01")
        val scenario = launchAsLauncher()
        waitFor("Рекомендуется обновление до 2026.08.01")
        // Cancel dismisses it, and the next line checks no recommended text remains.
        compose.onNodeWithText("Отмена").performClick()
        compose.onNodeWithText("Рекомендуется", substring = true).assertDoesNotExist()

        // Raising the first value gives the blocking dialog once recreate runs the check again.
        backend.setPublishedVersion("2026.07.22", "2026.08.01")
        scenario.recreate()
        lateinit var activity: MainActivity
        scenario.onActivity { activity = it }
        waitFor("Требуется обновление до 2026.07.22")
        compose.onNodeWithText("Скачать").performClick()
        // The download button starts ACTION_VIEW on the download address.
        val download = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals("https://downloads.ohar.example/ohar.apk", download.dataString)
        // The close button finishes the whole activity, not just the dialog.
        compose.onNodeWithText("Закрыть приложение").performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun storedSessionIsRefreshedThenLogsOutAndARejectedRefreshExpires() {
        val phone = "+79990000004"
        // Signs in through the repository against the backend: request a code, read it back from
        // the backend, verify it and store the tokens with the phone.
        runBlocking {
            val repository = AuthRepository()
            repository.requestCode(phone, AuthCodeDeliveryTarget.Telegram)
            store.saveSession(repository.verifyCode(phone, backend.pendingCode(phone)!!), phone)
        }
        // With the access token expired, the launch must refresh it before the profile can show
        // the user's name and phone.
        backend.expireAccessTokens()
        val scenario = launchAsLauncher()
        waitFor("Олег")
        compose.onNodeWithText(phone).assertIsDisplayed()

        // Confirming logout removes the profile and all stored tokens.
        compose.onNodeWithContentDescription("Авторизация").performClick()
        compose.onNodeWithText("Да").performClick()
        compose.onNodeWithText("Олег").assertDoesNotExist()
        assertNull(store.getTokens())

        // Tokens the backend never issued: the refresh is rejected, the screen asks to sign in
        // again, tokens are cleared and the last phone number is kept.
        store.saveSession(AuthTokensDto("stale-access", "stale-refresh"), phone)
        scenario.recreate()
        waitFor("Доступ требует входа")
        assertNull(store.getTokens())
        assertEquals(phone, store.getLastPhoneNumber())
    }
}
