/*
 * Tests spare parts against the data TestBackend serves. It covers how SparePartRepository orders
 * and pages parts, and how SparePartViewModel filters what is loaded, guards load-more and lets a
 * newer load replace an older one. It also checks that SalesmanViewModel drops the shown seller
 * when a later load fails. waitUntil runs the main looper and polls a condition for up to 1000
 * rounds of 10 ms.
 */
package com.pelnedor.ohar.viewmodel

import android.os.Looper
import com.pelnedor.ohar.TestBackend
import com.pelnedor.ohar.repository.SparePartRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SparePartRulesTest {
    @Before
    fun startBackend() {
        TestBackend.start()
    }

    private fun waitUntil(condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not reached")
    }

    @Test
    fun repositorySortsByModifiedThenCreatedAndPagesByTheServersSkipAndTotal() = runBlocking {
        val repository = SparePartRepository()
        // sp-011 was created in June but modified on 1 July: it leads the first page.
        val first = repository.getSparePartsPage()
        assertEquals("sp-011", first.items.first().id)
        // An item's key is its modified date or, when that is missing, its created date, and the
        // page must already be in descending key order.
        val keys = first.items.map { it.modified ?: it.created!! }
        assertEquals(keys.sortedDescending(), keys)
        // The next offset is the skip plus the 50 items received, and the total says more remain.
        assertEquals(50, first.nextOffset)
        assertTrue(first.hasMore)
        val last = repository.getSparePartsPage(skip = first.nextOffset)
        assertEquals(5, last.items.size)
        // 50 + 5 = 55, which reaches the total, so nothing is left.
        assertEquals(55, last.nextOffset)
        assertFalse(last.hasMore)
        // A vendor code lookup finds both parts carrying it, sp-002 before sp-001.
        assertEquals(listOf("sp-002", "sp-001"), repository.getSparePartByVendorCode("NZ-150-01").map { it.id })
    }

    @Test
    fun filterMatchesLoadedFieldsAndLoadMoreRunsOnlyWhenMoreExistsAndNothingRuns() {
        val viewModel = SparePartViewModel()
        viewModel.loadSpareParts(null)
        viewModel.loadMore() // nothing to add while the first page is loading
        assertFalse(viewModel.isLoadingMore.value)
        waitUntil { !viewModel.sparePartsLoading.value }
        assertEquals(50, viewModel.loadedItemCount.value)
        assertTrue(viewModel.canLoadMore.value)

        // The text is trimmed and matched without regard to case, and 16 of the first 50 loaded
        // parts match it.
        viewModel.filterSpareParts("  казань ")
        assertEquals(16, viewModel.spareParts.value.size)
        viewModel.filterSpareParts("DELPHI")
        assertTrue(viewModel.spareParts.value.all { it.producer == "Delphi" })
        viewModel.filterSpareParts("sp-3030")
        // A lowercase vendor code finds SP-3030.
        assertEquals(listOf("SP-3030"), viewModel.spareParts.value.map { it.vendorCode })

        viewModel.filterSpareParts("казань")
        // With a filter set, load-more still fetches the next page, and isLoadingMore is raised at
        // once.
        viewModel.loadMore()
        assertTrue(viewModel.isLoadingMore.value)
        waitUntil { !viewModel.isLoadingMore.value }
        assertEquals(55, viewModel.loadedItemCount.value)
        assertFalse(viewModel.canLoadMore.value)
        // The filter still applies to what arrived: the new page brings one more part from Kazan.
        assertEquals(17, viewModel.spareParts.value.size)
        viewModel.loadMore() // nothing more exists
        assertFalse(viewModel.isLoadingMore.value)
    }

    @Test
    fun aNewerLoadSupersedesAnOlderOne() {
        val viewModel = SparePartViewModel()
        viewModel.loadSpareParts(null)
        // The second load, by a padded vendor code, starts before the first ends. The sleep and
        // looper run give a late first result time to land, and the list must still show only the
        // vendor-code match.
        viewModel.loadSpareParts(" NZ-150-01 ")
        waitUntil { !viewModel.sparePartsLoading.value }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("sp-002", "sp-001"), viewModel.spareParts.value.map { it.id })
        assertFalse(viewModel.canLoadMore.value)
        viewModel.loadMore() // a vendor code is not paged
        assertFalse(viewModel.isLoadingMore.value)
    }

    @Test
    fun aFailedSellerLoadDropsTheEarlierSeller() {
        val viewModel = SalesmanViewModel()
        // A valid id first loads the seller's public info.
        viewModel.load("7d41a2b8-3e5f-4c6a-8b7d-9e0f1a2b3c02")
        waitUntil { viewModel.publicInfo.value != null }
        // The malformed id fails as UUID parsing does, and its message becomes the error text.
        viewModel.load("not-an-id")
        waitUntil { viewModel.error.value != null }
        // The earlier seller is cleared rather than shown beside the error.
        assertNull(viewModel.publicInfo.value)
        assertEquals("Invalid UUID string: not-an-id", viewModel.error.value)
    }
}
