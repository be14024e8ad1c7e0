/*
 * Tests MainViewModel's app version check against versions published by TestBackend, with the
 * network made online or offline through Robolectric's connectivity shadows. check publishes a
 * minimum and a current version, runs a fresh view model's check, and polls until the state leaves
 * Loading. The cases show that parts are compared as numbers and that a minimum above the app
 * gives a blocking error. A current version above the app gives a recommendation; anything else
 * gives Success, as do versions that cannot be compared and an offline device.
 */
package com.pelnedor.ohar.viewmodel

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.pelnedor.ohar.TestBackend
import com.pelnedor.ohar.viewmodel.MainViewModel.VersionCheckState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    private val backend = TestBackend.start()
    private val context = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Each test ends by publishing the app's own version again, so no later check sees a required
     * update.
     */
    @After
    fun restoreVersion() = backend.setPublishedVersion("2026.07.21", "2026.07.21")

    private fun setOnline(online: Boolean) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // An offline network is one whose capabilities lack the internet capability.
        if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** The state of a fresh view model's check against the published versions (the app is 2026.07.21). */
    private fun check(minVersion: String, actualVersion: String): VersionCheckState {
        backend.setPublishedVersion(minVersion, actualVersion)
        val viewModel = MainViewModel()
        viewModel.checkAppVersion(context)
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            // Returns the first state other than Loading, giving up after 500 rounds of 10 ms.
            viewModel.versionCheckState.value.takeIf { it != VersionCheckState.Loading }?.let { return it }
            Thread.sleep(10)
        }
        error("The version check did not finish")
    }

    @Test
    fun versionsAreComparedPartByPartAsNumbers() {
        setOnline(true)
        val url = "https://downloads.ohar.example/ohar.apk"
        // A minimum of 2026.7.22 is above the app's 2026.07.21, so the check blocks with a message
        // naming the version and the download link, and also carries the link on its own.
        assertEquals(
            VersionCheckState.Error("Требуется обновление до 2026.7.22\nСкачайте новую версию по ссылке: $url", url),
            check("2026.7.22", "2026.7.22"),
        )
        // A current version above the app, with the minimum met, only recommends an update.
        assertTrue(check("2026.07.21", "2027.1.1") is VersionCheckState.UpdateRecommended)
        // 21 > 3 as numbers, though "07.21" < "7.3" as text; equal versions and older ones need nothing.
        assertEquals(VersionCheckState.Success, check("2026.7.3", "2026.7.3"))
        assertEquals(VersionCheckState.Success, check("2025.12.31", "2026.7.21"))
        // A version of two parts fails the comparison, and a failure shows nothing.
        assertEquals(VersionCheckState.Success, check("2026.07", "2026.07"))
        setOnline(false)
        // Offline, even a minimum above the app gives Success.
        assertEquals(VersionCheckState.Success, check("2027.1.1", "2027.1.1"))
    }
}
