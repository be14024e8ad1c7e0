/*
 * Drives the sign-in flow on Robolectric against the shared test backend, clearing the token store
 * before each test. The helpers poll the compose tree or the latest toast while idling the main
 * looper, because both wait on backend answers. One test signs in from the home screen, hands the
 * result to MainActivity and checks the profile. The other covers refused and repeated code
 * requests and the change-number step.
 */
package com.pelnedor.ohar.activity.auth

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.pelnedor.ohar.TestBackend
import com.pelnedor.ohar.activity.home.MainActivity
import com.pelnedor.ohar.objectmodels.auth.AuthTokenStore
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class AuthorizationActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The backend is shared within the JVM, so its data carries over between tests; only the token
     * store is reset.
     */
    private val backend = TestBackend.start()
    private val store get() = AuthTokenStore.get(ApplicationProvider.getApplicationContext<Application>())

    @Before
    fun setUp() = store.clearAll()

    /** Idles the main looper too: the app's coroutines resume there after a network answer. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(5_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun waitFor(text: String) =
        until { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun waitForToast(text: String) = until { ShadowToast.getTextOfLatestToast() == text }

    private fun enterPhoneAndConsent(typed: String) {
        compose.onNode(hasSetTextAction()).performTextInput(typed)
        // The button stays disabled until the consent toggle is on, so this checks both sides of
        // that rule.
        compose.onNodeWithText("Telegram").assertIsNotEnabled()
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Telegram").assertIsEnabled()
    }

    @Test
    fun signInFromTheHomeScreen() {
        val phone = "+79990000001"
        lateinit var home: MainActivity
        ActivityScenario.launch(MainActivity::class.java).onActivity { home = it }
        compose.onNodeWithContentDescription("Авторизация").performClick()
        // The tap starts an activity for a result; Robolectric records that intent instead of
        // launching it, so the test launches it itself.
        val request = shadowOf(home).nextStartedActivityForResult.intent

        val scenario = ActivityScenario.launchActivityForResult<AuthorizationActivity>(request)
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Max").assertIsNotEnabled()
        // The local form "8 999 000 00 01" must reach the backend as +79990000001, the number that
        // the wait and the store check below use.
        compose.onNode(hasSetTextAction()).performTextInput("8 999 000 00 01")
        compose.onNodeWithText("Max").assertIsEnabled()
        compose.onNodeWithText("Telegram").performClick()
        waitFor("Код отправлен в Telegram на номер $phone")

        val code = backend.pendingCode(phone)!!
        // Always types a code that differs from the real one, whatever the backend chose, so the
        // wrong-code toast comes first.
        compose.onNode(hasSetTextAction()).performTextInput(if (code == "00000") "11111" else "00000")
        waitForToast("Неверный код")
        compose.onNode(hasSetTextAction()).performTextReplacement(code)
        until { store.getTokens() != null }
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
        assertEquals(phone, store.getPhoneNumber())

        // The result is fed to the home activity by hand, as the test acts as the framework here,
        // before the profile is checked.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null)
        waitFor("Петров Иван Сергеевич")
        compose.onNodeWithText(phone).assertExists()
    }

    @Test
    fun codeRequestOutcomesAndChangePhone() {
        ActivityScenario.launch(AuthorizationActivity::class.java)
        enterPhoneAndConsent("+7 999 000 00 03")
        compose.onNodeWithText("Telegram").performClick()
        // The backend refuses this number for Telegram; the screen shows a toast and still lets
        // the user choose Max.
        waitForToast("Номер не привязан к Telegram")
        compose.onNodeWithText("Max").performClick()
        waitFor("Код отправлен в Max на номер +79990000003")
        compose.onNodeWithText("Изменить номер").performClick()
        // The Max code sent before the number was changed is still pending, so a repeat request
        // for the same number is refused with a toast.
        compose.onNodeWithText("Max").performClick()
        waitForToast("Код уже отправлен в Max, дождитесь его")
    }
}
