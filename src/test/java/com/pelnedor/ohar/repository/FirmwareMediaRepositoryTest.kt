/*
 * Tests FirmwareMediaRepository with its API pointed at a MockWebServer by useServer. It checks
 * which filters reach the query string and how a page's next offset and more flag follow from the
 * items received. It also checks how lookup lists are cleaned, what a failing lookup gives, and
 * how image addresses become https ones.
 */
package com.pelnedor.ohar.repository

import com.pelnedor.ohar.activity.firmwares.buildPinoutFilterOptions
import com.pelnedor.ohar.api.ApiService
import com.pelnedor.ohar.objectmodels.firmwares.OscillogramFilters
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Points a repository's API at a MockWebServer, so the requests it sends can be read back. */
internal fun <R : Any> R.useServer(server: MockWebServer) = apply {
    val api = Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(GsonConverterFactory.create())
        .build().create(ApiService::class.java)
    // The private apiService field is replaced by reflection, so this fits any repository
    // declaring a field of that name. A class without one makes getDeclaredField throw
    // NoSuchFieldException.
    javaClass.getDeclaredField("apiService").apply { isAccessible = true }.set(this, api)
}

class FirmwareMediaRepositoryTest {
    private val server = MockWebServer()
    private val repository = FirmwareMediaRepository().useServer(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun blankFiltersAreLeftOutAndAShortPageEndsPaging() = runBlocking {
        server.enqueue(MockResponse().setBody("""[{"id":"a"},{"id":"b"}]"""))
        server.enqueue(MockResponse().setBody("""[{"id":"c"}]"""))
        // Brand is padded, model is only spaces and search is empty, so only Brand, trimmed,
        // should join skip and take.
        val full = repository.getOscillogramsPage(OscillogramFilters(brand = " Corvan ", model = "  ", search = ""), skip = 4, take = 2)
        val url = server.takeRequest().requestUrl!!
        assertEquals(listOf("Brand", "skip", "take"), url.queryParameterNames.sorted())
        assertEquals("Corvan", url.queryParameter("Brand"))
        // Two items arrived for take 2 from skip 4, so the next offset is 4 + 2 = 6 and more may
        // follow.
        assertEquals(6 to true, full.nextOffset to full.hasMore)
        val short = repository.getOscillogramsPage(skip = 6, take = 2)
        // One item for take 2 is a short page: 6 + 1 = 7 and no more.
        assertEquals(7 to false, short.nextOffset to short.hasMore)
    }

    @Test
    fun lookupsAreTrimmedUniqueAndSortedAndAFailingOneGivesEmptyLists() = runBlocking {
        // Brands are trimmed, blanks are dropped, bmw and BMW are kept once as differing only by
        // case, and the list is sorted; a null models list becomes empty.
        server.enqueue(MockResponse().setBody("""{"Brands":[" bmw","Audi","BMW "," "],"models":null}"""))
        // This 500 answers the pinout lookups requested below, after the oscillogram lookups took
        // the first reply.
        server.enqueue(MockResponse().setResponseCode(500))
        val lookups = repository.getOscillogramLookups()
        assertEquals(listOf("Audi", "bmw"), lookups.brands)
        assertEquals(emptyList<String>(), lookups.models)
        // With no pinouts and a failed lookup, brands and ECU numbers have nothing to come from
        // and stay empty.
        val options = buildPinoutFilterOptions(emptyList(), repository.getPinoutLookups(), "", "", "", "", "")
        assertEquals(listOf(emptyList<String>(), emptyList()), listOf(options.brands, options.ecuNumbers))
        // The selectors of scheme and pinout types fall back to their defaults.
        assertEquals(listOf("Engine", "Gearbox", "Other"), options.schemeTypes)
        assertEquals(listOf("Bsm", "Bsl", "Full", "Etc"), options.pinoutTypes)
    }

    @Test
    fun relativeAndHttpImageAddressesBecomeHttps() = runBlocking {
        // A relative path gets the API's https host, an http address is switched to https, and an
        // ftp one gives null.
        val images = """[{"id":"1","url":"/media/a.png"},{"id":"2","url":"http://cdn.example/b.png"},{"id":"3","url":"ftp://x/c"}]"""
        server.enqueue(MockResponse().setBody("""{"id":"p","images":$images}"""))
        assertEquals(
            listOf("https://api.firmware-media.example/media/a.png", "https://cdn.example/b.png", null),
            repository.getPinout("p").images!!.map { it.url }
        )
        assertEquals("/api/v0/firmwares/pinouts/p", server.takeRequest().path)
    }
}
