package com.pelnedor.ohar.api

import android.content.Context
import com.pelnedor.ohar.objectmodels.auth.AuthTokenStore
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One Retrofit client for the whole app. The base URL is the API host, unless the system property
 * "ohar.api.url" names another; a stored session adds its access token as a bearer header.
 */
object RetrofitClient {
    private const val DEFAULT_BASE_URL = "https://api.firmware-media.example/"

    /**
     * Volatile, so the interceptor on OkHttp's threads sees the store that initialize set on
     * another thread.
     */
    @Volatile
    private var tokenStore: AuthTokenStore? = null

    /**
     * Lazy: the base URL is read at first use, so "ohar.api.url" set later has no effect.
     */
    val apiService: ApiService by lazy {
        val httpClient = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val accessToken = tokenStore?.getAccessToken()
                // With no token, or before initialize, requests go out unchanged.
                val request = if (accessToken.isNullOrBlank()) {
                    chain.request()
                } else {
                    // header() replaces any Authorization header the request already has.
                    chain.request().newBuilder()
                        .header("Authorization", "Bearer $accessToken")
                        .build()
                }
                chain.proceed(request)
            }
            .build()
        // Retrofit requires the base URL to end with "/".
        Retrofit.Builder()
            .baseUrl(System.getProperty("ohar.api.url") ?: DEFAULT_BASE_URL)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    /**
     * Binds the token store of this application, then runs onReady on the caller's thread.
     */
    fun initialize(context: Context, onReady: () -> Unit) {
        // The application context, so the store never holds on to an activity.
        tokenStore = AuthTokenStore.get(context.applicationContext)
        onReady()
    }
}
