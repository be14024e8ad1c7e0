package com.pelnedor.ohar

import com.pelnedor.ohar.stubs.AndroidKeyStoreProvider
import com.pelnedor.ohar.stubs.BackendServer
import java.nio.file.Path
import java.nio.file.Paths
import java.time.Duration

/**
 * The backend stand-in (stubs/) for the tests: one per JVM, with the key-store stand-in registered
 * and `ohar.api.url` pointing at it. Robolectric gives each sandbox its own copy of the test
 * classes, so the server is the one of the JVM's class loader, reached by reflection; every
 * sandbox's RetrofitClient thus gets the same URL.
 */
object TestBackend {
    fun start(): BackendStub {
        AndroidKeyStoreProvider.register()
        // Loaded through the system class loader so every Robolectric sandbox reaches the same
        // server, not a copy of its own.
        val server = ClassLoader.getSystemClassLoader().loadClass(BackendServer::class.java.name)
            .getMethod("shared", Path::class.java, Duration::class.java)
            .invoke(null, Paths.get("stubs/backend-data.json"), Duration.ofSeconds(60))
        // The property is set on every start, before any client in this JVM reads it.
        return BackendStub(server).also { System.setProperty("ohar.api.url", it.baseUrl) }
    }
}

class BackendStub internal constructor(private val server: Any) {
    /** With a trailing slash, e.g. http://127.0.0.1:41234/ */
    val baseUrl: String get() = call("baseUrl") as String

    /** The sign-in code last sent to the phone (e.g. "+79990000001") while it is pending, else null. */
    fun pendingCode(phone: String): String? = call("pendingCode", phone) as String?

    /** Changes the app's published version in memory; the data file has 2026.07.21 for both. */
    fun setPublishedVersion(minVersion: String, actualVersion: String) {
        // Named "OHAR.Android", the app entry that the version check reads.
        call("setSoftwareVersion", "OHAR.Android", minVersion, actualVersion)
    }

    /** Every access token issued so far gets 401 from now on, so the app's next call refreshes. */
    fun expireAccessTokens() {
        call("expireAccessTokens")
    }

    /**
     * Parameter types are all taken as String, so only methods whose parameters are all String can
     * be called.
     */
    private fun call(name: String, vararg args: String): Any? =
        server.javaClass.getMethod(name, *Array(args.size) { String::class.java }).invoke(server, *args)
}
