/*
 * Drives AuthRepository against a MockWebServer through a Retrofit ApiService whose client sets a
 * bearer header from AuthTokenStore, so each request carries whatever access token is stored when
 * it is sent. Replies are queued in order and requests are read back in the same order. This lets
 * the tests check the refresh after a 401, which refresh answers end the session, how code-request
 * statuses map to results, and the order in which a display name is picked.
 */
package com.pelnedor.ohar.repository

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.pelnedor.ohar.TestBackend
import com.pelnedor.ohar.api.ApiService
import com.pelnedor.ohar.objectmodels.auth.AuthCodeDeliveryTarget
import com.pelnedor.ohar.objectmodels.auth.AuthTokenStore
import com.pelnedor.ohar.objectmodels.auth.AuthTokensDto
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    private val server = MockWebServer()
    private lateinit var store: AuthTokenStore
    private lateinit var repository: AuthRepository

    @Before
    fun setUp() {
        TestBackend.start()
        store = AuthTokenStore.get(ApplicationProvider.getApplicationContext<Application>()).apply { clearAll() }
        // Signs requests with the stored access token, as RetrofitClient does.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer ${store.getAccessToken()}").build())
        }.build()
        val api = Retrofit.Builder().baseUrl(server.url("/")).client(client)
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService::class.java)
        // The repository is given a lambda that returns the API built above, so each call it makes
        // goes to the mock server.
        repository = AuthRepository { api }
        // Each test starts signed in with access token old and refresh token r1, and the refresh
        // request must send this pair.
        store.saveSession(AuthTokensDto("old", "r1"), "+79990000001")
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Queues one reply; MockWebServer answers requests with queued replies in the order they were
     * added.
     */
    private fun reply(code: Int, body: String = "") = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    private fun tokens(access: String, refresh: String) = """{"AccessToken":"$access","RefreshToken":"$refresh"}"""

    /**
     * Runs the summary call and gives its result. On failure it gives the status of a retrofit
     * HttpException, or else the exception itself, so one assertEquals covers success and both
     * kinds of failure.
     */
    private fun summaryOrError(): Any? = runCatching { runBlocking { repository.getAuthenticatedUserSummary(store) } }
        .getOrElse { (it as? HttpException)?.code() ?: it }

    @Test
    fun a401RefreshesOnceAndSavesTheNewTokensBeforeTheRetry() {
        // The summary's first try gets 401, the refresh answers with new and r2, and the retried
        // summary succeeds.
        reply(401); reply(200, tokens("new", "r2")); reply(200, """{"FirstName":"Иван"}""")
        assertEquals("Иван", runBlocking { repository.getAuthenticatedUserSummary(store) }!!.name)
        // The first request is the failed summary. The second, the refresh, must send the old
        // pair. The third, the retry, must already carry new, which shows the tokens were saved
        // before it was sent.
        server.takeRequest()
        assertEquals(tokens("old", "r1"), server.takeRequest().body.readUtf8())
        assertEquals("Bearer new", server.takeRequest().getHeader("Authorization"))
        // A second 401 after the refresh is rethrown, not refreshed again.
        reply(401); reply(200, tokens("newer", "r3")); reply(401)
        assertEquals(401, summaryOrError())
        // Each round made three requests, 3 + 3 = 6, so the second 401 led to no further refresh.
        assertEquals(6, server.requestCount)
    }

    @Test
    fun refreshRejectionsExpireTheSessionAndOtherCodesAreRethrown() {
        // The summary gets 401 and the refresh gets the code; each of the three rejections ends as
        // AuthSessionExpiredException.
        listOf(400, 401, 403).forEach { code ->
            reply(401); reply(code)
            assertTrue(summaryOrError() is AuthSessionExpiredException)
        }
        // A refresh that succeeds but gives a blank access token also ends the session.
        reply(401); reply(200, tokens(" ", "r2"))
        assertTrue(summaryOrError() is AuthSessionExpiredException)
        // A 500 from the refresh is not a rejection, so its HttpException reaches the caller.
        reply(401); reply(500)
        assertEquals(500, summaryOrError())
        // Only one reply is queued, so this relies on a 403 on the summary itself being passed on
        // with no refresh request.
        reply(403)
        assertEquals(403, summaryOrError())
        // For verifyCode, a 200 with an empty access token fails with IllegalStateException rather
        // than a session expiry.
        reply(200, tokens("", "r2"))
        assertTrue(runCatching { runBlocking { repository.verifyCode("+79990000001", "12345") } }
            .exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun codeRequestStatusesAndDisplayNameFallbackOrder() {
        // 500 has no result of its own and comes back as Error carrying the status.
        listOf(202 to AuthCodeRequestResult.Accepted, 404 to AuthCodeRequestResult.ChannelBindingNotFound,
            409 to AuthCodeRequestResult.Conflict, 500 to AuthCodeRequestResult.Error(500)).forEach { (code, result) ->
            reply(code)
            assertEquals(result, runBlocking { repository.requestCode(" +79990000001 ", AuthCodeDeliveryTarget.Max) })
        }
        // Only the first of the four requests is read: the phone is sent trimmed and the Max
        // target as the number 2.
        assertEquals("""{"PhoneNumber":"+79990000001","DeliveryTarget":2}""", server.takeRequest().body.readUtf8())
        // The cases give the order. A non-blank DisplayName comes first, trimmed. Then come last
        // name and first name, skipping a blank middle name. Then CompanyName, ahead of UserName;
        // then a login; then an email; else null. Keys spelled with a lowercase or a capital first
        // letter are both read.
        listOf(
            """{"DisplayName":" Мастерская ","LastName":"Петров","CompanyName":"ООО"}""" to "Мастерская",
            """{"firstName":"Иван","LastName":"Петров","middleName":" ","CompanyName":"ООО"}""" to "Петров Иван",
            """{"CompanyName":"ООО","UserName":"ivan"}""" to "ООО",
            """{"login":"ivan","email":"e@mail.example"}""" to "ivan",
            """{"Name":" ","Email":"e@mail.example"}""" to "e@mail.example",
            "{}" to null,
        ).forEach { (json, name) ->
            reply(200, json)
            assertEquals(name, runBlocking { repository.getAuthenticatedUserSummary(store) }!!.name)
        }
    }
}
