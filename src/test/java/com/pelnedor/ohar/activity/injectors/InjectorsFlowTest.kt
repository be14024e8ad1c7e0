/*
 * Runs the injector screens under Robolectric with Compose, launching each activity straight from
 * an intent with extras instead of navigating from home. One scenario field holds the current
 * activity, and each launch closes it first, so a test can chain screens. Navigation is checked
 * through the application shadow's record of started intents, read one at a time and reduced to
 * whether the component matches plus the wanted extras. Lists and counts load from the test
 * backend, so checks wait up to ten seconds for their text first.
 */
package com.pelnedor.ohar.activity.injectors

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelnedor.ohar.TestBackend
import com.pelnedor.ohar.activity.injectorchanges.InjectorFieldChangesActivity
import com.pelnedor.ohar.activity.media.ImageViewActivity
import com.pelnedor.ohar.activity.replaceable.ReplaceableInjectorsActivity
import com.pelnedor.ohar.activity.spareparts.SparePartsActivity
import com.pelnedor.ohar.api.LocalData
import com.pelnedor.ohar.api.RetrofitClient
import com.pelnedor.ohar.objectmodels.auth.AuthCodeDeliveryTarget
import com.pelnedor.ohar.objectmodels.auth.AuthTokenStore
import com.pelnedor.ohar.repository.AuthRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Producers, numbers, details, replaceable injectors and proposals as a user goes through them,
 * against the backend stand-in.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1400dp")
class InjectorsFlowTest {
    /**
     * Built per test instance, so the backend is started once per test.
     */
    private val backend = TestBackend.start()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The scenario of the last launch; null before the first.
     */
    private var scenario: ActivityScenario<*>? = null

    /** Closes the activity launched before; null when the new one finished at once. */
    private inline fun <reified A : Activity> launch(vararg extras: Pair<String, Any>): A? {
        scenario?.close()
        val intent = Intent(app, A::class.java)
        // Only Int and String values are supported; any other type fails the String cast.
        extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v as String) }
        var activity: A? = null
        // An activity that finished in onCreate leaves the scenario DESTROYED, where onActivity
        // cannot run, so activity stays null.
        scenario = ActivityScenario.launch<A>(intent).also { if (it.state != Lifecycle.State.DESTROYED) it.onActivity { a -> activity = a } }
        return activity
    }

    private fun ComposeTestRule.await(text: String): SemanticsNodeInteraction {
        waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        // Returns the first match, for texts that occur more than once.
        return onAllNodesWithText(text)[0]
    }

    /**
     * The application shadow records starts from any activity; each call removes one intent, and
     * null means none is left.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * The list starts with whether the intent targets the class, then each key's extra in order,
     * null when absent, so one assertEquals checks target and extras together.
     */
    @Suppress("DEPRECATION")
    private fun Intent.of(target: Class<*>, vararg keys: String): List<Any?> =
        listOf(component?.className == target.name) + keys.map { extras?.get(it) }

    @Test
    fun producersOpenNumbersOrSparePartsAndBackFinishes() {
        val activity = launch<ProducerActivity>()!!
        // Returns every text piece merged into the node, so a row's name and its count read as two
        // strings.
        val texts = { name: String -> rule.onNodeWithText(name).fetchSemanticsNode().config[SemanticsProperties.Text].map { it.text } }
        rule.await("Bosch 110")
        // The row can appear before its count, so the wait is for the count, not just the name.
        rule.waitUntil(10_000) { texts("Bosch 110") == listOf("Bosch 110", "4") }
        val counts = mapOf("BoschEM_120" to 2, "BoschPiezo" to 1, "DelphiEM" to 3, "DensoEM" to 1)
        // Every other producer shows its count from the map, or 0 when the map lacks its key.
        LocalData.producers.forEach { (name, key) -> if (key != "BoschEM_110") assertEquals(listOf(name, "${counts[key] ?: 0}"), texts(name)) }
        rule.onNodeWithText("Bosch 110").performClick()
        // started() right after each click reads that click's intent.
        assertEquals(listOf(true, "BoschEM_110", "Bosch 110"), started()!!.of(InjectorsNumbersActivity::class.java, "producer", "displayName"))
        rule.onNodeWithText("Автозапчасти").performClick()
        // Spare parts are opened without a vendor code, so the extra reads null.
        assertEquals(listOf(true, null), started()!!.of(SparePartsActivity::class.java, "vendorCode"))
        rule.onNodeWithContentDescription("Назад").performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun numbersFilterByTheQueryAndOpenOne() {
        // Without producer extras the numbers screen finishes at once, so launch returns null.
        assertNull(launch<InjectorsNumbersActivity>())
        launch<InjectorsNumbersActivity>("producer" to "BoschEM_110", "displayName" to "Bosch 110")
        rule.await("B110-1120")
        val spans = { number: String ->
            rule.onNodeWithText(number).fetchSemanticsNode().config[SemanticsProperties.Text][0].spanStyles.map { it.start to it.end }
        }
        // The search ignores case and surrounding spaces, and every match is highlighted.
        rule.onNode(hasSetTextAction()).performTextInput(" b110-10 ")
        // Once the query applies, B110-1120 is gone and three rows containing B110-1 remain.
        rule.waitUntil { rule.onAllNodesWithText("B110-1120").fetchSemanticsNodes().isEmpty() }
        assertEquals(3, rule.onAllNodesWithText("B110-1", substring = true).fetchSemanticsNodes().size)
        // The trimmed query b110-10 has 7 characters and matches B110-1001 at its start, so the
        // highlight spans 0 to 7.
        assertEquals(listOf(0 to 7), spans("B110-1001"))
        rule.onNode(hasSetTextAction()).performTextReplacement("10")
        // The query 10 occurs in B110-1001 at index 2 and index 5, giving the spans 2 to 4 and 5
        // to 7.
        assertEquals(listOf(2 to 4, 5 to 7), spans("B110-1001"))
        // Clearing the query brings back the full list, including the row clicked next.
        rule.onNodeWithContentDescription("Очистить").performClick()
        rule.await("B110-1120").performClick()
        assertEquals(listOf(true, "BoschEM_110", "B110-1120"), started()!!.of(InjectorDetailsActivity::class.java, "producer", "number"))
    }

    @Test
    fun detailsShowFieldsAndOpenTheirActions() {
        launch<InjectorDetailsActivity>("producer" to "BoschEM_110", "number" to "B110-1002")
        rule.await("Электромагнитная, CR")
        listOf("Распылитель", "Клапан", "Шток", "Пружина", "Шайба регулировочная").forEach { rule.await(it) }
        // Tapping a field's title opens the image viewer with that part's image address.
        rule.onNodeWithText("Распылитель").performScrollTo().performClick()
        assertEquals(listOf(true, "https://images.ohar.example/parts/nz-150-01.png"), started()!!.of(ImageViewActivity::class.java, "imageUrl"))

        val search = rule.onAllNodesWithContentDescription("Поиск похожих")
        // The fifth field is empty, so its search shows a toast and starts nothing.
        search[4].performScrollTo().performClick()
        assertEquals("Пока что нельзя искать по пустому полю", ShadowToast.getTextOfLatestToast())
        assertNull(started())
        search[0].performScrollTo().performClick()
        // The first field's values are joined by a bare | and sent with field index 0 and source
        // depth 0.
        assertEquals(listOf(true, "BoschEM_110", "NZ-150-01|NZ-150-02", 0, 0),
            started()!!.of(ReplaceableInjectorsActivity::class.java, "producer", "dataText", "fieldIndex", "sourceDepth"))

        // The second field's proposal passes its data field id, title and current value.
        rule.onAllNodesWithContentDescription("Предложить данные")[1].performScrollTo().performClick()
        assertEquals(listOf(true, "b110-1002-1", "Клапан", "VL-110-02"),
            started()!!.of(InjectorFieldChangesActivity::class.java, "dataFieldId", "fieldTitle", "currentValue"))

        // Only VL-110-02 is in stock: its cart opens the parts of that vendor code, the others do nothing.
        rule.onNodeWithContentDescription("Есть в наличии").performScrollTo().performClick()
        assertEquals(listOf(true, "VL-110-02"), started()!!.of(SparePartsActivity::class.java, "vendorCode"))
        rule.onAllNodesWithContentDescription("Нет в наличии")[0].performScrollTo().performClick()
        assertNull(started())

        // B110-1015's last field has no dataFieldId.
        launch<InjectorDetailsActivity>("producer" to "BoschEM_110", "number" to "B110-1015")
        rule.await("SH-110-02")
        // Picks the last proposal button, which belongs to the field without a data field id.
        rule.onAllNodesWithContentDescription("Предложить данные").let { it[it.fetchSemanticsNodes().size - 1] }
            .performScrollTo().performClick()
        // A toast is shown instead of starting the proposal screen.
        assertEquals("Для этого поля нельзя отправить предложение", ShadowToast.getTextOfLatestToast())
        assertNull(started())
    }

    @Test
    fun replaceableMergeEachPartAndKeepTheDepthRule() {
        val extras = arrayOf("producer" to "BoschEM_110", "fieldTitle" to "Распылитель", "dataText" to "NZ-150-01 | NZ-150-02", "fieldIndex" to 0)
        // The same two parts written with spaces around the |; every injector with either part is
        // listed once, three numbers in all.
        val first = launch<ReplaceableInjectorsActivity>(*extras, "sourceDepth" to 0)!!
        rule.await("B110-1120")
        assertEquals(listOf("B110-1001", "B110-1002", "B110-1120"),
            rule.onAllNodesWithText("B110-", substring = true).fetchSemanticsNodes().map { it.config[SemanticsProperties.Text][0].text })
        rule.onNodeWithText("B110-1120").performClick()
        val opened = started()!!
        // Opened from source depth 0, the details get replaceable depth 1.
        assertEquals(listOf(true, "BoschEM_110", "B110-1120", 1), opened.of(InjectorDetailsActivity::class.java, "producer", "number", "replaceableDepth"))
        // A new details screen is started without CLEAR_TOP, and the replaceable list finishes
        // itself.
        assertEquals(0, opened.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
        assertTrue(first.isFinishing)

        // From a details screen that was itself opened from here, the existing one is reused.
        launch<ReplaceableInjectorsActivity>(*extras, "sourceDepth" to 1)
        // Source depth 1 means this list was itself opened from a details screen.
        rule.await("B110-1001").performClick()
        val reused = started()!!
        assertEquals(1, reused.getIntExtra("replaceableDepth", -1))
        // Depth stays 1, and the flags are exactly CLEAR_TOP plus SINGLE_TOP, which bring back the
        // existing details activity instead of stacking another.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, reused.flags)
    }

    @Test
    fun proposalsNeedASignInAndOneActiveOfferPerField() {
        // Signed out; the start (MainActivity) binds the token store to the client.
        AuthTokenStore.get(app).clearAll()
        RetrofitClient.initialize(app) {}
        launch<InjectorFieldChangesActivity>("dataFieldId" to "b110-1001-1", "fieldTitle" to "Клапан", "currentValue" to "VL-110-02")
        // The field's existing offers are listed before anything is submitted.
        rule.await("VL-110-03")
        rule.await("VL-110-05")
        val submit = rule.onNodeWithText("Предложить изменение")
        // Submitting with an empty field only shows a prompt.
        submit.performClick()
        rule.await("Введите предложенное значение")
        rule.onNode(hasSetTextAction()).performTextInput("VL-110-09")
        submit.performClick()
        // Signed out, a filled offer is refused with the sign-in message.
        rule.await("Авторизуйтесь, чтобы предлагать изменения")

        val phone = "+79990000004"
        // Signs in mid-test through the repository; the next submit succeeds on the same screen,
        // without a relaunch.
        runBlocking {
            val auth = AuthRepository()
            auth.requestCode(phone, AuthCodeDeliveryTarget.Telegram)
            AuthTokenStore.get(app).saveSession(auth.verifyCode(phone, backend.pendingCode(phone)!!), phone)
        }
        rule.onNode(hasSetTextAction()).performTextInput("VL-110-09")
        submit.performClick()
        rule.await("Предложение отправлено")
        // The accepted offer shows up in the field's list.
        rule.await("VL-110-09")
        rule.onNode(hasSetTextAction()).performTextInput("VL-110-10")
        submit.performClick()
        // A second offer for the same field while the first is active is refused.
        rule.await("У вас уже есть активное предложение для этого поля")
        // Signs out again so later tests start without a session.
        AuthTokenStore.get(app).clearAll()
    }
}
