/*
 * Walks the oscillogram and pinout screens end to end under Robolectric with Compose. The home
 * screen opens a media list, the list filters and pages through its view model, an item opens
 * details, and details open the image viewer. Navigation is followed by taking the intent a step
 * recorded as started and launching it as the next scenario, so one screen is open at a time.
 * Waits poll the semantics tree or the view model for up to ten seconds, and the tall h1000dp
 * screen gives the lists room to compose.
 */
package com.pelnedor.ohar.activity.firmwares

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelnedor.ohar.TestBackend
import com.pelnedor.ohar.activity.home.MainActivity
import com.pelnedor.ohar.activity.media.ImageViewActivity
import com.pelnedor.ohar.viewmodel.FirmwareMediaViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1000dp")
class FirmwareMediaJourneyTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun backend() {
        // Starts the test backend before every test, ahead of any activity launch.
        TestBackend.start()
    }

    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        // With substring set, text inside a longer label also matches, as the error line needs.
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Waits for what the view model holds; the main looper runs the replies in between. */
    private fun waitUntil(condition: () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /** The intent the activity started last; the activity itself is closed. */
    private fun <A : Activity> startedBy(scenario: ActivityScenario<A>): Intent {
        // The lambda runs on the activity synchronously, so the variable is set before close;
        // after close there is no activity to read.
        lateinit var intent: Intent
        // The intent is taken off the shadow's record of started activities, so a later call does
        // not see it again.
        scenario.onActivity { intent = shadowOf(it).nextStartedActivity }
        scenario.close()
        return intent
    }

    private fun <A : Activity> openFromHome(button: String): ActivityScenario<A> {
        // The home scenario is closed inside startedBy once its click has recorded an intent.
        val home = ActivityScenario.launch(MainActivity::class.java)
        waitFor(button)
        compose.onNodeWithText(button).performClick()
        // The caller's type parameter only types the scenario; the activity launched is whatever
        // component the intent names.
        return ActivityScenario.launch(startedBy(home))
    }

    private fun viewModel(scenario: ActivityScenario<FirmwareMediaListActivity>): FirmwareMediaViewModel {
        lateinit var viewModel: FirmwareMediaViewModel
        // The provider is keyed on the activity, so it returns the same view model instance the
        // screen uses.
        scenario.onActivity { viewModel = ViewModelProvider(it)[FirmwareMediaViewModel::class.java] }
        return viewModel
    }

    @Test
    fun oscillogramsListFiltersPagesAndOpensAnItem() {
        val list = openFromHome<FirmwareMediaListActivity>("Осциллограммы")
        waitFor("Borealis Nord")
        val viewModel = viewModel(list)
        // The first page holds 50 items.
        assertEquals(50, viewModel.oscillograms.value.size)
        // Scrolling to the end loads the next, short page, and paging stops.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(51)
        // The second page brings 5, so the list reaches 50 plus 5, 55, and canLoadMore is false
        // afterwards.
        waitUntil { viewModel.oscillograms.value.size == 55 }
        assertEquals(false, viewModel.canLoadMore.value)

        // Back at the top, where the filter fields are, so their nodes can be clicked.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        compose.onNodeWithText("Марка").performClick()
        compose.onNodeWithText("Corvan").performClick()
        // The brand narrows the models on offer.
        compose.onNodeWithText("Модель").performClick()
        compose.onNodeWithText("C-Trak").assertExists()
        // No exact "Nord" entry is offered once the other brand is chosen; the row title
        // containing it does not match an exact search.
        assertEquals(0, compose.onAllNodesWithText("Nord").fetchSemanticsNodes().size)
        compose.onNodeWithText("C-Van").performClick()
        compose.onNodeWithText("Поиск").performTextReplacement("распредвал")
        // The search text and chosen model are applied by pressing this button; the wait is for
        // the view model to hold exactly the two matching ids in this order.
        compose.onNodeWithText("Показать").performClick()
        waitUntil { viewModel.oscillograms.value.map { it.id } == listOf("osc-002", "osc-042") }
        // Both results share this title; index 0 is the first in list order, osc-002.
        compose.onAllNodesWithText("Corvan C-Van")[0].performClick()
        val details = startedBy(list)
        assertEquals(FirmwareMediaDetailsActivity::class.java.name, details.component!!.className)
        // The details screen is told what to load by these two extras.
        assertEquals(listOf("oscillograms", "osc-002"), listOf(details.getStringExtra("mediaType"), details.getStringExtra("itemId")))
    }

    @Test
    fun oscillogramSearchWithoutMatchesSaysSo() {
        // use closes the list scenario when the block ends.
        openFromHome<FirmwareMediaListActivity>("Осциллограммы").use {
            waitFor("Borealis Nord")
            compose.onNodeWithText("Поиск").performTextReplacement("нет такого")
            compose.onNodeWithText("Показать").performClick()
            waitFor("Данные не найдены")
        }
    }

    @Test
    fun pinoutDetailsOpenTheViewerAtTheTappedImage() {
        val list = openFromHome<FirmwareMediaListActivity>("Распиновки")
        waitFor("Aster ECU-1702")
        compose.onNodeWithText("Aster ECU-1702").performClick()
        // The details intent comes from the tapped row and is launched as its own scenario.
        val details = ActivityScenario.launch<FirmwareMediaDetailsActivity>(startedBy(list))
        waitFor("ECU vendor: Bosch")
        listOf("Схема: Разъём ЭБУ", "Тип: Стенд", "Подключение на стенде").forEach { compose.onNodeWithText(it).assertExists() }
        // The lazy list composes rows near the scroll position, so the image rows are scrolled
        // into view before the last open button is taken.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(3)
        compose.onAllNodesWithText("Открыть").onLast().performClick()
        val viewer = startedBy(details)
        // The viewer receives every image address of the item, not just the tapped one; which was
        // tapped decides where it starts.
        assertEquals((1..3).map { "https://api.firmware-media.example/media/pinouts/pin-002-$it.png" }, viewer.getStringArrayListExtra("imageUrls"))

        // Opened at the third of three; next wraps to the first, and previous wraps back to the
        // third.
        ActivityScenario.launch<ImageViewActivity>(viewer).use { scenario ->
            compose.onNodeWithText("3 из 3").assertExists()
            compose.onNodeWithContentDescription("Следующее изображение").performClick()
            compose.onNodeWithText("1 из 3").assertExists()
            compose.onNodeWithContentDescription("Предыдущее изображение").performClick()
            compose.onNodeWithText("3 из 3").assertExists()
            // The activity reference is taken before closing, since afterwards only its
            // isFinishing flag is checked.
            lateinit var activity: Activity
            scenario.onActivity { activity = it }
            compose.onNodeWithContentDescription("Закрыть").performClick()
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun viewerTakesOneAddressOrClosesWithoutAndAMissingItemShowsItsError() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val viewer = Intent(context, ImageViewActivity::class.java)
        // An intent with no image address: the viewer finishes during create.
        assertTrue(Robolectric.buildActivity(ImageViewActivity::class.java, viewer).create().get().isFinishing)
        // A single imageUrl extra is shown as a one-image gallery, where next is disabled instead
        // of wrapping.
        ActivityScenario.launch<ImageViewActivity>(viewer.putExtra("imageUrl", "https://cdn.example/a.png")).use {
            compose.onNodeWithText("1 из 1").assertExists()
            compose.onNodeWithContentDescription("Следующее изображение").assertIsNotEnabled()
        }
        val details = Intent(context, FirmwareMediaDetailsActivity::class.java)
            .putExtra("mediaType", "pinouts").putExtra("itemId", "pin-999")
        // pin-999 is not on the backend, so the details show an error and the empty-images text.
        ActivityScenario.launch<FirmwareMediaDetailsActivity>(details).use {
            waitFor("Ошибка", substring = true)
            compose.onNodeWithText("Изображений пока нет").assertExists()
        }
    }
}
