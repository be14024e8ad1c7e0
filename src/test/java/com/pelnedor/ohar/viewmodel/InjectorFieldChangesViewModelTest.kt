/*
 * Tests change offers for an injector field in InjectorFieldChangesViewModel, with its repository
 * pointed at a MockWebServer. A blank value is refused before sending, and each failing status
 * gives its own message while the loaded list stays as it was. A success shows a confirmation and
 * reloads the list. awaitIdle runs the main looper until the view model stops loading.
 */
package com.pelnedor.ohar.viewmodel

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelnedor.ohar.TestBackend
import com.pelnedor.ohar.repository.InjectorRepository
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
class InjectorFieldChangesViewModelTest {
    private val server = MockWebServer()
    // RetrofitClient outlives this class in Robolectric's shared sandbox: it must be built on the stand-in's URL.
    init { TestBackend.start() }

    private val viewModel = InjectorFieldChangesViewModel().also { vm ->
        val field = InjectorFieldChangesViewModel::class.java.getDeclaredField("repository").apply { isAccessible = true }
        (field.get(vm) as InjectorRepository).useServer(server)
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Builds JSON for one active offer on field f, whose value is v followed by the id.
     */
    private fun offer(id: String) = """{"id":"$id","injectorDataFieldId":"f","changeData":"v$id","changeState":"Active"}"""

    /**
     * Runs up to 500 rounds of the looper with a 10 ms sleep each, then fails.
     */
    private fun awaitIdle() {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!viewModel.isLoading.value) return
            Thread.sleep(10)
        }
        fail("still loading")
    }

    @Test
    fun failuresGiveTheirTextAndLeaveTheListAndSuccessReloadsIt() {
        server.enqueue(MockResponse().setBody("[${offer("1")}]"))
        viewModel.load("f")
        awaitIdle()

        // The message is checked with no wait, so a blank value is refused at once, before any
        // request.
        viewModel.submit("f", "  ")
        assertEquals("Введите предложенное значение", viewModel.message.value)
        // 401, 403 and 409 have their own texts; 500 is not among them and gets the generic API
        // error with its status.
        mapOf(
            401 to "Авторизуйтесь, чтобы предлагать изменения",
            403 to "Недостаточно прав для этого действия",
            409 to "У вас уже есть активное предложение для этого поля",
            500 to "Ошибка API: HTTP 500"
        ).forEach { (code, text) ->
            server.enqueue(MockResponse().setResponseCode(code))
            viewModel.submit("f", " new ")
            awaitIdle()
            assertEquals(text, viewModel.message.value)
            assertEquals(listOf("1"), viewModel.offers.value.map { it.id })
        }
        // The blank value sent nothing; the others sent the trimmed value.
        assertEquals(5, server.requestCount)
        // Skips the load request; the next one is the first submit, carrying the trimmed value.
        server.takeRequest()
        assertEquals("""{"injectorDataFieldId":"f","changes":"new"}""", server.takeRequest().body.readUtf8())

        // A success needs two replies: the created offer, then the reloaded list that replaces the
        // offers.
        server.enqueue(MockResponse().setBody(offer("2")))
        server.enqueue(MockResponse().setBody("[${offer("1")},${offer("2")}]"))
        viewModel.submit("f", "new")
        awaitIdle()
        assertEquals("Предложение отправлено", viewModel.message.value)
        assertEquals(listOf("1", "2"), viewModel.offers.value.map { it.id })
    }
}
