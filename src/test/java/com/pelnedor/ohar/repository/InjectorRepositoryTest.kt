/*
 * Tests InjectorRepository against a MockWebServer. Titles are keyed by their place in the
 * returned list. Injector details match each field to a title and stock flag by the field's index
 * while keeping the order the fields arrived in. Image addresses become https, or null when blank,
 * and a replaceable-part lookup splits a value on the bar and merges the answers.
 */
package com.pelnedor.ohar.repository

import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class InjectorRepositoryTest {
    private val server = MockWebServer()
    private val repository = InjectorRepository().useServer(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun detailsTakeTitlesAndStockFlagsByFieldIndexAndHttpsImages() = runBlocking {
        server.enqueue(MockResponse().setBody("""["Распылитель","Клапан"]"""))
        server.enqueue(MockResponse().setBody(
            """{"producer":"P","number":"N","type":"T","typeImageUrl":"http://img.example/t.png","fields":[
              {"index":1,"dataText":"b","imageUrl":"http://img.example/b.png","isInStock":false},
              {"index":0,"dataText":"a","imageUrl":" ","isInStock":true},
              {"index":2,"dataText":"c","imageUrl":"https://img.example/c.png","isInStock":true}]}"""))
        val titles = repository.getFieldTitles("P")
        assertEquals(mapOf(0 to "Распылитель", 1 to "Клапан"), titles)
        // Fields arrive with indexes 1, 0, 2. Index 1 takes Клапан and stock true from position 1,
        // index 2 has no title and gets an empty one, and the given stock array overrides the
        // isInStock sent by the server.
        val data = repository.getInjectorDetails("P", "N", titles, arrayOf(false, true, false))
        assertEquals("https://img.example/t.png", data.typeImageUrl)
        assertEquals(listOf("Клапан", "Распылитель", ""), data.fields.map { it.title })
        assertEquals(listOf(true, false, false), data.fields.map { it.isInStock })
        // A blank image address gives null, and an http one is switched to https.
        assertEquals(listOf("https://img.example/b.png", null, "https://img.example/c.png"), data.fields.map { it.imageUrl })
        assertEquals("/api/v0/ohar/injectors/titles/list?injectorProducer=P", server.takeRequest().path)
        assertEquals("/api/v0/ohar/injectors/P?injectorNumber=N", server.takeRequest().path)
    }

    @Test
    fun eachPartOfAValueIsAskedApartAndTheAnswersMergedSortedWithoutRepeats() = runBlocking {
        server.enqueue(MockResponse().setBody("""["N3","N1"]"""))
        server.enqueue(MockResponse().setBody("""["N1","N2"]"""))
        // The value splits into A-1 and B-2 after trimming and dropping blank parts. Each part is
        // asked separately with the same index, and N1, found in both answers, appears once.
        assertEquals(listOf("N1", "N2", "N3"), repository.getReplaceableByField("P", " A-1 | |B-2|", 3))
        assertEquals(
            listOf("data=A-1&index=3", "data=B-2&index=3"),
            List(2) { server.takeRequest().requestUrl!!.query }
        )
        // A value made only of blank parts sends no request, so the count stays at 2.
        assertEquals(emptyList<String>(), repository.getReplaceableByField("P", " | ", 3))
        assertEquals(2, server.requestCount)
    }
}
