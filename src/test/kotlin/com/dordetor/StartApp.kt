package com.dordetor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dordetor.stub.CloudServerStub
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (`bash build/start.sh`, see README): starts the cloud stand-in, points the
 * app's base URL at it and LAN sync at 127.0.0.1, launches DordeTorApp and MainActivity from the
 * launcher intent, passes the privacy consent and the tour as a user would, waits for Home, writes
 * target/screenshots/start.png and prints the texts on the screen. Optional system properties:
 * start.extras ("key=value,key2=true") and start.data (a data URI such as dordetor://game-details/x).
 * Not named *Test, so `mvn test` skips it.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {
    // Effects resume on the main thread, as on a device, as the clock advances frame by frame: with
    // the default unconfined dispatcher, the gameId extra's navigation ran on the IO thread it waited on.
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())

    private fun shown(text: String) = rule.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); rule.mainClock.advanceTimeByFrame(); rule.waitForIdle(); Thread.sleep(50)
        }
    }

    @Test
    fun start() {
        val server = CloudServerStub.start(0)
        val app = ApplicationProvider.getApplicationContext<DordeTorApp>()
        runBlocking { app.container.settings.update { it.copy(baseUrl = server.baseUrl, lanSyncHost = "127.0.0.1") } }
        println("cloud stand-in on ${server.baseUrl}")
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        System.getProperty("start.data")?.takeIf { it.isNotBlank() }?.let { intent.data = Uri.parse(it) }
        System.getProperty("start.extras")?.split(',')?.filter { '=' in it }?.forEach {
            val (k, v) = it.split('=', limit = 2)
            if (v == "true" || v == "false") intent.putExtra(k, v.toBoolean()) else intent.putExtra(k, v)
        }
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            settle(1_500)
            for (gate in listOf("Accept", "Skip")) if (shown(gate)) { rule.onAllNodes(hasText(gate)).onFirst().performClick(); settle(500) }
            settle(3_000)
            val deadline = System.currentTimeMillis() + 15_000
            while (shown("Loading game…") && System.currentTimeMillis() < deadline) settle(500)
            fun texts(n: SemanticsNode): List<String> =
                (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + n.children.flatMap { texts(it) }
            rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { texts(it) }
                .forEach { println("screen: $it") }
            scenario.onActivity { a ->
                val v = a.window.decorView
                val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
                v.draw(Canvas(bmp))
                val out = File("target/screenshots/start.png").apply { parentFile?.mkdirs() }
                out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("started ${a.javaClass.name}; screenshot ${out.absolutePath}")
            }
        }
        server.stop()
    }
}
