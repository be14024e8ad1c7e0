/*
 * StartApp.main starts the test backend, runs StartAppScreen through JUnitCore, prints any failure
 * traces and exits with 0 on success or 1 otherwise. StartAppScreen marks the active network as
 * online, launches MainActivity on Robolectric with native graphics and waits for the screen to
 * settle. It then prints the semantics tree as an indented outline and draws the window, plus any
 * open dialog, into a PNG.
 */
package com.pelnedor.ohar

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import com.pelnedor.ohar.activity.home.MainActivity
import java.io.File
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Starts the app on Robolectric against the backend stand-in (not a test):
 * `mvn -q test-compile exec:exec@start`. Prints what the home screen shows and writes a screenshot.
 */
object StartApp {
    @JvmStatic
    fun main(args: Array<String>) {
        // The backend starts before the run because starting it sets ohar.api.url, which the app
        // reads when it builds its client.
        println("Backend stand-in: " + TestBackend.start().baseUrl)
        val result = JUnitCore().run(StartAppScreen::class.java)
        // exitProcess ends the JVM whatever threads are still running, and the status tells the
        // caller whether the screen run passed.
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp-xhdpi")
class StartAppScreen {
    /** Robolectric's active network lacks the internet capability that the version check asks for. */
    @get:Rule(order = 0)
    val online = object : ExternalResource() {
        // Rule order 0 makes this run before the compose rule launches the activity, so the app's
        // first connectivity check already sees the internet capability.
        override fun before() {
            val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun show() {
        // Lets the version check and the session load come back from the backend.
        repeat(30) {
            // Thirty rounds of idling with a 100 ms sleep each give network answers about three
            // seconds to arrive and be handled.
            rule.waitForIdle()
            Thread.sleep(100)
        }
        // Walks from every root, so a separately composed root such as a dialog is printed too.
        rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { printTexts(it, 0) }

        val root = rule.activity.window.decorView.rootView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // A dialog has a window of its own: it is drawn centred over the dimmed screen.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
            canvas.drawColor(Color.argb(0x99, 0, 0, 0))
            // Centring offset: the 411x914 dp screen at xhdpi is 822x1828 px, so an 800x400 px
            // dialog is shifted by 11 and 714 px.
            canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
            dialog.draw(canvas)
        }
        // The path defaults to start-screen.png in the working directory unless the
        // ohar.screenshot property names another.
        val file = File(System.getProperty("ohar.screenshot", "start-screen.png")).absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }

    private fun printTexts(node: SemanticsNode, depth: Int) {
        val config = node.config
        val line = listOfNotNull(
            config.getOrNull(SemanticsProperties.Role)?.let { "$it:" },
            config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text },
            config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ", "[", "]")
        ).joinToString(" ")
        // A node with no role, text or description prints nothing and does not deepen the indent,
        // so its children stay at its own depth.
        if (line.isNotEmpty()) println("  ".repeat(depth) + line)
        node.children.forEach { printTexts(it, if (line.isNotEmpty()) depth + 1 else depth) }
    }
}
