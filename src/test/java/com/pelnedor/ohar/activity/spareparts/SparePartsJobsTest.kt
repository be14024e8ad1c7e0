/*
 * Tests the spare parts list, for one vendor code or for the whole catalogue, and the seller
 * screen it leads to, against the test backend. Activities are launched with string extras, and
 * texts collects the text of every matching node from the unmerged tree, so each label of a card
 * is read on its own. Loading is awaited for up to twenty seconds, by polling the UI or, for
 * paging, the view model while the main looper is idled.
 */
package com.pelnedor.ohar.activity.spareparts

import android.content.Intent
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.pelnedor.ohar.TestBackend
import com.pelnedor.ohar.activity.salesman.SalesmanInfoActivity
import com.pelnedor.ohar.viewmodel.SparePartViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class SparePartsJobsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun startBackend() {
        TestBackend.start()
    }

    /**
     * Extras are put as strings only.
     */
    private inline fun <reified A : android.app.Activity> launch(vararg extras: Pair<String, String>) =
        ActivityScenario.launch<A>(
            Intent(ApplicationProvider.getApplicationContext(), A::class.java)
                .apply { extras.forEach { putExtra(it.first, it.second) } }
        )

    private fun waitForText(text: String) =
        rule.waitUntil(20_000) { texts(text).isNotEmpty() }

    /**
     * Each node's text pieces are joined into one string, so prefix checks compare whole labels;
     * results follow the screen's order.
     */
    private fun texts(prefix: String) = rule.onAllNodesWithText(prefix, substring = true, useUnmergedTree = true).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString() }

    @Test
    fun partsOfAVendorCodeAreListedNewestFirstAndOneOpensItsSeller() {
        launch<SparePartsActivity>("vendorCode" to "NZ-150-01").use { scenario ->
            waitForText("Продавец:")
            // Two parts carry this vendor code; the one updated later comes first, and each card's
            // other fields, such as price and stock, line up in that order.
            assertEquals(listOf("Продавец: Форсунка-Центр", "Продавец: Дизель-Сервис Восток"), texts("Продавец:"))
            assertEquals(listOf("Город: Москва", "Город: Новосибирск"), texts("Город:"))
            assertEquals(listOf("Обновлено: 04.04.2026", "Обновлено: 01.01.2026"), texts("Обновлено:"))
            assertEquals(listOf("Цена: 3900 ₽", "Цена: 4200 ₽"), texts("Цена:"))
            assertEquals(listOf("В наличии: 2", "В наличии: 6"), texts("В наличии:"))
            // Number, maker and part type are the same on both cards, so only their counts are
            // checked.
            assertEquals(2, texts("Номер: NZ-150-01").size)
            assertEquals(2, texts("Производитель: Bosch").size)
            assertEquals(2, texts("Распылитель").size)

            // A seller label opens the seller screen with that seller's id.
            rule.onNodeWithText("Продавец: Форсунка-Центр").performClick()
            scenario.onActivity { activity ->
                val next = shadowOf(activity).nextStartedActivity
                assertEquals(SalesmanInfoActivity::class.java.name, next.component?.className)
                assertEquals("7d41a2b8-3e5f-4c6a-8b7d-9e0f1a2b3c02", next.getStringExtra("salesmanId"))
            }
        }
    }

    @Test
    fun catalogueLoadsMoreAndFiltersWhatIsLoaded() {
        launch<SparePartsActivity>().use { scenario ->
            waitForText("Продавец:")
            // The newest of the first page is the part modified on 1 July.
            assertEquals("Обновлено: 01.07.2026", texts("Обновлено:").first())

            // The view model is read from the activity's provider to see the loaded count behind
            // the button.
            lateinit var viewModel: SparePartViewModel
            scenario.onActivity { viewModel = ViewModelProvider(it)[SparePartViewModel::class.java] }
            // The button sits at the end of the list, so it is scrolled to before clicking; its
            // label carries the loaded count, 50.
            rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Загрузить ещё", substring = true))
            rule.onNodeWithText("Загрузить ещё (загружено: 50)").performClick()
            // Waits for the second page itself: while it loads, a progress indicator stands in the button's place.
            rule.waitUntil(20_000) {
                shadowOf(Looper.getMainLooper()).idle()
                viewModel.spareParts.value.size > 50
            }
            val parts = viewModel.spareParts.value
            // 50 plus the second page's 5 makes 55, and all ids are distinct, so the second page
            // repeats nothing from the first.
            assertEquals(55, parts.size)
            assertEquals(55, parts.map { it.id }.distinct().size)
            // No load-more button is left once this page is in.
            assertTrue(texts("Загрузить ещё").isEmpty())

            // The lower-case query matches the part numbered NZ-D-01, so only that part's number
            // remains among the loaded parts.
            rule.onNode(hasText("Поиск по запчастям")).performTextInput("nz-d-01")
            rule.waitForIdle()
            assertEquals(listOf("Номер: NZ-D-01"), texts("Номер:"))

            // An error is shown with its message.
            scenario.onActivity { activity ->
                activity.setContent {
                    // The screen is composed directly with an error string and no data, bypassing
                    // the view model, to check how the error line reads.
                    SparePartsScreen(null, emptyList(), false, false, false, 0, "HTTP 500", {}, {}, {}, {})
                }
            }
            rule.onNodeWithText("Ошибка: HTTP 500").assertExists()
        }
    }

    @Test
    fun aSellerShowsItsPublicInfoAndABadIdShowsAnError() {
        launch<SalesmanInfoActivity>("salesmanId" to "7d41a2b8-3e5f-4c6a-8b7d-9e0f1a2b3c02").use {
            waitForText("Телефон:")
            // The seller screen shows these public fields once the phone line has loaded.
            listOf("Данные продавца", "Форсунка-Центр", "Город: Москва", "Адрес: Промышленный пр., 4, стр. 2",
                "Телефон: +74950000202", "Email: info@fc.example").forEach { rule.onNodeWithText(it).assertExists() }
        }
        // An id the backend rejects shows an error and no contact fields.
        launch<SalesmanInfoActivity>("salesmanId" to "not-an-id").use {
            waitForText("Ошибка:")
            assertTrue(texts("Телефон:").isEmpty())
        }
        // A blank id closes the screen during launch, leaving the scenario DESTROYED.
        launch<SalesmanInfoActivity>("salesmanId" to " ").use { assertEquals(Lifecycle.State.DESTROYED, it.state) }
    }
}
