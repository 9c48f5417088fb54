package com.synelor.ducduc

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
import androidx.test.core.app.ActivityScenario
import com.synelor.ducduc.ui.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): Robolectric plays the device. It starts the stubs/ backend, logs in as the seeded user u1
 * (-Dlauncher.user=), launches the real MainActivity (DucDucApplication, the Hilt graph, the nav host), waits for the first screen to load, prints
 * the texts it shows and writes target/start.png. Not a test: run with `mvn -q test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        StubServer.start()
        StubServer.loginAs(System.getProperty("launcher.user") ?: "u1")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val settle = System.getProperty("launcher.settleMs")?.toLong() ?: 3000L
            val until = System.currentTimeMillis() + settle
            while (System.currentTimeMillis() < until) {
                compose.waitForIdle()
                Thread.sleep(100)
            }
            val texts = mutableListOf<String>()
            fun walk(node: SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { texts += "[$it]" }
                node.children.forEach(::walk)
            }
            compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
            println("== first screen shows:")
            texts.forEach { println("  $it") }
            scenario.onActivity { activity ->
                // dialogs live in windows of their own: draw every window root onto one picture
                val root = activity.window.decorView.rootView
                val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                val wmg = Class.forName("android.view.WindowManagerGlobal")
                val views = wmg.getDeclaredField("mViews").apply { isAccessible = true }
                    .get(wmg.getMethod("getInstance").invoke(null)) as List<*>
                views.filterIsInstance<android.view.View>().forEach { v ->
                    val at = IntArray(2).also { v.getLocationOnScreen(it) }
                    canvas.save(); canvas.translate(at[0].toFloat(), at[1].toFloat()); v.draw(canvas); canvas.restore()
                }
                File("target/start.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("== wrote target/start.png (${bmp.width}x${bmp.height})")
            }
        }
    }
}
