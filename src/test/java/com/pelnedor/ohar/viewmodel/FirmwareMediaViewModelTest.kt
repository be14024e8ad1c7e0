/*
 * Tests oscillogram paging in FirmwareMediaViewModel, with its private repository pointed at a
 * MockWebServer. Loads finish off the test thread, so awaitIdle runs the main looper and polls the
 * loading flags. The test checks that a full page of 50 allows more and that an overlapping
 * load-more, or one after a short page, sends nothing. It also checks that a filtered load starts
 * again at skip 0 while the filter options keep the unfiltered items.
 */
package com.pelnedor.ohar.viewmodel

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelnedor.ohar.TestBackend
import com.pelnedor.ohar.objectmodels.firmwares.OscillogramFilters
import com.pelnedor.ohar.repository.FirmwareMediaRepository
import com.pelnedor.ohar.repository.useServer
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class FirmwareMediaViewModelTest {
    init {
        // RetrofitClient keeps the first URL it sees in this sandbox: it must be the stand-in's.
        TestBackend.start()
    }

    private val server = MockWebServer()
    /**
     * The repository is fetched by reflection and its API swapped in place, so the view model
     * keeps its own repository but talks to the mock server.
     */
    private val viewModel = FirmwareMediaViewModel().also { vm ->
        val field = FirmwareMediaViewModel::class.java.getDeclaredField("repository").apply { isAccessible = true }
        (field.get(vm) as FirmwareMediaRepository).useServer(server)
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Builds a JSON array of count oscillograms of brand B, with ids numbered from the given
     * start.
     */
    private fun page(count: Int, from: Int = 0) =
        MockResponse().setBody((from until from + count).joinToString(",", "[", "]") { """{"id":"o$it","brand":"B"}""" })

    /**
     * Runs up to 500 rounds of the main looper with a 10 ms sleep each, at least five seconds,
     * before failing; both loading flags must be down to return.
     */
    private fun awaitIdle() {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!viewModel.isLoading.value && !viewModel.isLoadingMore.value) return
            Thread.sleep(10)
        }
        fail("still loading")
    }

    @Test
    fun pagingGoesOnWhileFullPagesArriveAndAFilterStartsAgain() {
        // The replies come in order: the first page of 50, a short page of 2 for the load-more,
        // then 1 item for the filtered load.
        server.enqueue(page(50))
        server.enqueue(page(2, from = 50))
        server.enqueue(page(1))
        viewModel.loadOscillograms()
        awaitIdle()
        assertEquals(true, viewModel.canLoadMore.value)
        // A second load-more while one runs, and one after a short page, send nothing.
        viewModel.loadMoreOscillograms()
        viewModel.loadMoreOscillograms()
        awaitIdle()
        viewModel.loadMoreOscillograms()
        assertEquals(52, viewModel.oscillograms.value.size)
        assertEquals(false, viewModel.canLoadMore.value)
        // Only the first load and one load-more reached the server.
        assertEquals(2, server.requestCount)

        viewModel.loadOscillograms(OscillogramFilters(brand = "B"))
        awaitIdle()
        server.takeRequest()
        // The first request was the first load; the load-more asked from skip 50, the end of the
        // first page.
        assertEquals("50", server.takeRequest().requestUrl!!.queryParameter("skip"))
        assertEquals(listOf("0", "B"), server.takeRequest().requestUrl!!.let { listOf(it.queryParameter("skip"), it.queryParameter("Brand")) })
        assertEquals(1, viewModel.oscillograms.value.size)
        // Only unfiltered pages feed the filter options.
        assertEquals(52, viewModel.oscillogramFilterSource.value.size)
    }
}
