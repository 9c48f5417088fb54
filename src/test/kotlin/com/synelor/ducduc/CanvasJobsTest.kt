package com.synelor.ducduc

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.ExperimentalTestApi
import kotlinx.coroutines.test.StandardTestDispatcher
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synelor.ducduc.ui.MainActivity
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely
import org.junit.Assert.assertEquals
import org.junit.Assert.assertArrayEquals
import stubs.backend.Png
import java.io.File
import com.synelor.ducduc.domain.GenerateStatus
import org.junit.Assert.assertTrue
import stubs.backend.Backend
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import org.junit.Before
import org.junit.After
import android.os.Looper
import kotlinx.coroutines.Dispatchers
import org.robolectric.Shadows.shadowOf
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Issue 16 canvas jobs 39-46 and issue 9's drawing board, run from MainActivity against the stub backend. */
// A phone-sized screen: the canvas action column does not fit Robolectric's default 320x470 dp one.
@Config(qualifiers = "w400dp-h860dp")
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class CanvasJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule(Dispatchers.Main)

    @Before
    fun server() {
        StubServer.start()
        StubServer.loginAs("u1")
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("PrivateEnable", Context.MODE_PRIVATE)
            .edit().putBoolean("Enable", true).commit()
    }

    // The canvas' breathing glow is an infinite animation: stop the test clock before the rule's last idle wait.
    @After
    fun stopClock() { compose.mainClock.autoAdvance = false }

    /** Waits for [done], moving the test clock on by frames so queued effects run (real-time [timeoutMs]). */
    private fun until(timeoutMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            compose.mainClock.advanceTimeByFrame()
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
            Thread.sleep(5)
        }
    }

    private fun waitDesc(desc: String) = try {
        until(20_000) { compose.onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        println(compose.onRoot(useUnmergedTree = true).printToString()); println("ROUTE " + route()); throw e
    }

    private fun waitText(text: String) = try {
        until(20_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        println(compose.onRoot(useUnmergedTree = true).printToString()); println("ROUTE " + route()); throw e
    }

    private fun open(route: String) {
        waitText("首页")
        compose.runOnUiThread { GlobalHolder.sharedNavController().navigateSafely(route) }
        compose.waitForIdle()
    }

    private inline fun <reified T : androidx.lifecycle.ViewModel> vm(): T =
        ViewModelProvider(GlobalHolder.sharedNavController().currentBackStackEntry!!)[T::class.java]

    /** Draws one stroke across the board, through the board's own pointer handling. */
    private fun stroke(board: PaintBoardViewModel, from: Offset, to: Offset) {
        val o = board.canvasGlobalPosition
        val w = board.canvasWidth.toFloat()
        val h = board.canvasHeight.toFloat()
        // Robolectric's default graphics mode draws no frames by itself; DrawBoard extends and saves the
        // stroke in its draw phase, so a frame is drawn after each touch event, as a device would.
        compose.onRoot().performTouchInput { down(Offset(o.x + w * from.x, o.y + h * from.y)) }
        frame()
        for (i in 1..4) {
            val t = i / 4f
            compose.onRoot().performTouchInput {
                moveTo(Offset(o.x + w * (from.x + (to.x - from.x) * t), o.y + h * (from.y + (to.y - from.y) * t)), 30)
            }
            frame()
        }
        compose.onRoot().performTouchInput { up() }
        frame()
    }

    private fun frame() {
        compose.waitForIdle()
        scenario?.onActivity { a ->
            val v = a.window.decorView
            v.draw(Canvas(Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)))
        }
        compose.waitForIdle()
    }

    private var scenario: ActivityScenario<MainActivity>? = null

    private fun launch(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also { scenario = it }

    /** Opens the creation page and starts the free-style canvas; returns its board and draw state. */
    private fun openFreeStyle(): Pair<PaintBoardViewModel, DrawViewModel> {
        open("mode_select")
        waitDesc("free style")
        compose.onNodeWithContentDescription("free style").performClick()
        until(20_000) { route().startsWith("freestyle") }
        waitText("撤销")
        val board = vm<PaintBoardViewModel>()
        val draw = vm<DrawViewModel>()
        until(20_000) { board.canvasWidth > 0 && !draw.uiState.showMask }
        return board to draw
    }

    private fun route() = GlobalHolder.sharedNavController().currentBackStackEntry?.destination?.route.orEmpty()

    @Test
    fun job39_pickFreeStyleModeAndA34Canvas() {
        launch().use {
            val (board, draw) = openFreeStyle()
            assertEquals(board.canvasWidth, board.canvasHeight)
            compose.onNodeWithText("更多").performClick()
            waitText("画布比例")
            compose.onNodeWithText("1:1").performClick()
            waitText("3:4")
            compose.onNodeWithText("3:4").performClick()
            try { until(10_000) { draw.canvasConfig.imageScale == 0.75f && board.canvasHeight > board.canvasWidth } } catch (e: Throwable) { println("DBG39 ${draw.canvasConfig.imageScale} ${board.canvasWidth}x${board.canvasHeight}"); throw e }
        }
    }

    @Test
    fun boardUndoRedoAndClearRules() {
        launch().use {
            val (board, draw) = openFreeStyle()
            // nothing to undo on a fresh board: the undo action changes nothing
            compose.onNodeWithText("撤销").performClick()
            assertEquals(0, board.records.size)
            stroke(board, Offset(0.2f, 0.2f), Offset(0.8f, 0.3f))
            stroke(board, Offset(0.2f, 0.6f), Offset(0.8f, 0.7f))
            assertEquals(2, board.strokeNum)
            compose.onNodeWithText("撤销").performClick()
            compose.onNodeWithText("撤销").performClick()
            compose.onNodeWithText("撤销").performClick()
            assertEquals(0, board.strokeNum)
            compose.onNodeWithText("重做").performClick()
            assertEquals(1, board.strokeNum)
            // a new stroke drops what was left to redo
            stroke(board, Offset(0.5f, 0.1f), Offset(0.5f, 0.9f))
            compose.onNodeWithText("重做").performClick()
            assertEquals(2, board.strokeNum)
            assertTrue(!draw.uiState.isRedoable)
        }
    }

    @Test
    fun job41_doodleOverAnImportedImage() {
        val png = File.createTempFile("crop", ".png").apply { writeBytes(Png.solid(0x3366cc, 300, 300)) }
        launch().use {
            open("doodle?uri=${png.absolutePath}&ratio=1.0")
            waitText("撤销")
            val board = vm<PaintBoardViewModel>()
            val draw = vm<DrawViewModel>()
            until(20_000) { board.canvasWidth > 0 && !draw.uiState.showMask }
            assertEquals(300, draw.immutableBackgroundImage!!.width)
            val uploaded = draw.canvasImagePathState.originalImagePath
            assertTrue(Backend.state { s -> s.asset(uploaded!!) } != null)
            stroke(board, Offset(0.2f, 0.5f), Offset(0.8f, 0.5f))
            assertEquals(1, board.strokeNum)
        }
    }

}
