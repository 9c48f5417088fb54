package com.synelor.ducduc

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorSpace
import android.util.DisplayMetrics
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import com.synelor.ducduc.domain.GenerateStatus
import com.synelor.ducduc.ui.MainActivity
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItem
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.ui.screens.canvasitems.colors
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLegacyBitmap
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend
import stubs.backend.Png
import java.io.File

/** The canvas jobs and the drawing board, run from MainActivity against the stub backend. */
// A phone-sized screen: the canvas action column does not fit Robolectric's default 320x470 dp one.
// Robolectric's legacy Bitmap shadow lacks the overload Compose's ImageBitmap(w, h) calls (the sticker and text pages'
// export); ShadowComposeBitmap below adds it.
@Config(qualifiers = "w400dp-h860dp", shadows = [ShadowComposeBitmap::class])
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class CanvasJobsTest : JobTest() {
    // Effects resume on the main thread as on a device (else Coil's fetch of the generated artwork ran on the main thread and failed).
    @get:Rule
    override val compose = createEmptyComposeRule(MainThreadEffects())

    @Before
    fun server() {
        StubServer.start()
        StubServer.loginAs("u1")
        givePrivacyConsent()
    }

    // The canvas' breathing glow is an infinite animation: stop the test clock before the rule's last idle wait.
    @After
    fun stopClock() { compose.mainClock.autoAdvance = false }

    private fun waitDesc(desc: String) = try {
        until { compose.onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        println(compose.onRoot(useUnmergedTree = true).printToString()); println("ROUTE " + route()); throw e
    }

    private fun open(route: String) {
        waitFor("首页", substring = true)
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
        until { route().startsWith("freestyle") }
        return board()
    }

    /** Opens the canvas at [route] (as the crop page or a draft card does); returns its board and draw state once ready. */
    private fun openCanvas(route: String): Pair<PaintBoardViewModel, DrawViewModel> {
        open(route)
        return board()
    }

    private fun board(): Pair<PaintBoardViewModel, DrawViewModel> {
        waitFor("撤销", substring = true)
        val board = vm<PaintBoardViewModel>()
        val draw = vm<DrawViewModel>()
        until { board.canvasWidth > 0 && !draw.uiState.showMask }
        return board to draw
    }

    /**
     * On the creation page picks [mode] (two taps: select, then its source menu), takes "从相册选择", answers the system
     * picker with a picture and confirms the crop page; returns the canvas that opens at [target].
     */
    private fun pickFromAlbum(sc: ActivityScenario<MainActivity>, mode: String, target: String): Pair<PaintBoardViewModel, DrawViewModel> {
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        open("mode_select")
        waitDesc(mode)
        repeat(2) { compose.onNodeWithContentDescription(mode).performClick() }
        waitFor("从相册选择")
        compose.onNodeWithText("从相册选择").performClick()
        compose.waitForIdle()
        sc.onActivity { a ->
            val picker = shadowOf(a).nextStartedActivityForResult
            shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(picked()))))
        }
        until { route().startsWith("draw_image_crop") }
        waitDesc("确定")
        // the crop page loads the picture in the background and its confirm does nothing before: tap until it leaves
        until {
            if (route().startsWith("draw_image_crop")) compose.onNodeWithContentDescription("确定").performClick()
            runCatching { compose.waitUntil(2_000) { route().startsWith(target) } }.isSuccess
        }
        return board()
    }

    /** A picture on the device (or cropped, as the crop page saves it): a 300 x 300 solid PNG file. */
    private fun picked() = File.createTempFile("crop", ".png").apply { writeBytes(Png.solid(0x3366cc, 300, 300)) }.absolutePath

    private fun draft(draw: DrawViewModel) = Backend.state { it.posts[draw.generationState.sessionId] }

    private fun back() = scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    private fun route() = GlobalHolder.sharedNavController().currentBackStackEntry?.destination?.route.orEmpty()

    @Test
    fun pickFreeStyleModeAndA34Canvas() {
        launch().use {
            val (board, draw) = openFreeStyle()
            assertEquals(board.canvasWidth, board.canvasHeight)
            compose.onNodeWithText("更多").performClick()
            waitFor("画布比例", substring = true)
            compose.onNodeWithText("1:1").performClick()
            waitFor("3:4", substring = true)
            compose.onNodeWithText("3:4").performClick()
            until { draw.canvasConfig.imageScale == 0.75f && board.canvasHeight > board.canvasWidth }
        }
    }

    @Test
    fun canvasColourDropperToggleDoesNotStayOn() {
        launch().use {
            openFreeStyle()
            compose.onNodeWithText("更多").performClick()
            waitFor("画布颜色")
            // the colour button: the sheet's tappable node right of the canvas colour title, on its line
            val title = compose.onNodeWithText("画布颜色").fetchSemanticsNode().boundsInRoot
            val inSheet = compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasAnyDescendant(hasText("画布颜色"))))
            inSheet[inSheet.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.left > title.right && it.boundsInRoot.top < title.bottom && it.boundsInRoot.bottom > title.top }].performClick()
            waitFor("取色器")
            // no screen picker opens from this sheet, so the dropper turns off again at once
            compose.onNode(isToggleable()).performClick()
            compose.onNode(isToggleable()).assertIsOff()
        }
    }

    @Test
    fun freeStyleStrokeThenPromptGeneratesArtwork() {
        launch().use {
            val (board, draw) = openFreeStyle()
            stroke(board, Offset(0.2f, 0.2f), Offset(0.8f, 0.8f))
            assertEquals(1, board.strokeNum)
            until { draw.generationState.artwork != null && !draw.uiState.isGenerating }
            val first = draw.generationState.artwork!!
            compose.onNodeWithText("+").performClick()
            waitFor("一只在月球上喝茶的猫", substring = true)
            compose.onAllNodesWithText("一只在月球上喝茶的猫")[0].performClick()
            until { draw.generationState.artwork != first && !draw.uiState.isGenerating }
            assertTrue(draw.generationState.promptString.contains("A cat drinking tea on the moon"))
            assertTrue(Backend.state { it.asset(draw.generationState.artwork!!) } != null)
        }
    }

    @Test
    fun keepBrushStrokeFollowsItsFingerWhileAnotherRests() {
        launch().use {
            val (board, draw) = openFreeStyle()
            stroke(board, Offset(0.2f, 0.2f), Offset(0.8f, 0.8f))
            until { draw.generationState.artwork != null && !draw.uiState.isGenerating && draw.artworkBitmap != null }
            compose.onNodeWithText("局部重绘").performClick()
            waitFor("清除")
            // the sheet's board ends 24dp above its undo / clear row: one finger rests on it while another draws
            compose.onNodeWithText("清除").performTouchInput {
                down(0, Offset(centerX, -100.dp.toPx()))
                down(1, Offset(centerX, -200.dp.toPx()))
                for (i in 1..3) moveTo(0, Offset(centerX + (i * 30).dp.toPx(), -100.dp.toPx()))
                up(0); up(1)
            }
            // confirm: the empty green button 20dp below the "保留选中区域" row
            compose.onNodeWithText("保留选中区域").performTouchInput { click(Offset(centerX, height + 40.dp.toPx())) }
            until { draw.keepPainterImageBitmap != null }
            assertTrue(shadowOf(draw.keepPainterImageBitmap!!.asAndroidBitmap()).description.contains("Path"))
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
    fun leavingTheCanvasKeepsOrDropsItsDraftRules() {
        launch().use {
            // after a stroke leaving asks first; "保存" keeps the draft (on the server) with the generated artwork
            val (board, draw) = openCanvas("freestyle?ratio=1.0&draft=false")
            stroke(board, Offset(0.2f, 0.2f), Offset(0.8f, 0.8f))
            until { draw.generationState.artwork != null && !draw.uiState.isGenerating }
            back()
            waitFor("保存草稿并退出？")
            compose.onNodeWithText("保存").performClick()
            until { !route().startsWith("freestyle") }
            val kept = draft(draw)!!
            assertTrue(kept.draft && kept.cover != null)
            // an untouched canvas leaves at once and drops the draft it made
            val (_, untouched) = openCanvas("freestyle?ratio=1.0&draft=false")
            assertTrue(draft(untouched)?.draft == true)
            back()
            until { !route().startsWith("freestyle") && draft(untouched) == null }
        }
    }

    @Test
    fun doodleOverAnImportedImage() {
        launch().use {
            // a canvas closed first: the picture's upload still goes out after it
            openCanvas("freestyle?ratio=1.0&draft=false"); back()
            until { !route().startsWith("freestyle") }
            val (board, draw) = openCanvas("doodle?uri=${picked()}&ratio=1.0")
            assertEquals(300, draw.immutableBackgroundImage!!.width)
            val uploaded = draw.canvasImagePathState.originalImagePath
            assertTrue(Backend.state { s -> s.asset(uploaded!!) } != null)
            stroke(board, Offset(0.2f, 0.5f), Offset(0.8f, 0.5f))
            assertEquals(1, board.strokeNum)
        }
    }

    @Test
    fun lineArtColouringIsTheArtwork() {
        launch().use { sc ->
            val (board, draw) = pickFromAlbum(sc, "line art", "line_art")
            assertEquals("LineArt", draft(draw)?.kind)
            // the line art is no AI canvas: no reference or keep-brush actions, and the tip shows until a stroke
            assertTrue(!has("参考图", substring = true))
            stroke(board, Offset(0.2f, 0.5f), Offset(0.8f, 0.5f))
            // the colouring itself is the artwork the page shows; nothing goes to the renderer
            until { draw.generationState.graffiti != null && compose.onAllNodesWithContentDescription("stroke image").fetchSemanticsNodes().isNotEmpty() }
            assertEquals(GenerateStatus.FREE, draw.generationState.generateStatus)
            assertEquals(null, draw.generationState.artwork)
        }
    }

    @Test
    fun inpaintRegeneratesOnlyThePaintedPart() {
        launch().use { sc ->
            val (board, draw) = pickFromAlbum(sc, "inpaint", "inpaint")
            assertEquals("InPaint", draft(draw)?.kind)
            stroke(board, Offset(0.4f, 0.5f), Offset(0.6f, 0.5f))
            until { draw.generationState.artwork != null && !draw.uiState.isGenerating }
            assertTrue(draw.generationState.strokeMask != null)
            // outside the painted strokes the result keeps the imported (uploaded) picture
            fun image(key: String?) = javax.imageio.ImageIO.read(Backend.state { it.asset(key!!) }!!.inputStream())
            val original = image(draw.canvasImagePathState.originalImagePath)
            assertEquals(original.getRGB(1, 1) and 0xffffff, image(draw.generationState.artwork).getRGB(1, 1) and 0xffffff)
            // a second masked generation, undone while its picture still loads: the first artwork, the latest again, stays shown
            val first = draw.generationState.artwork
            until { draw.artworkBitmap != null }
            val shown = draw.artworkBitmap!!.asAndroidBitmap()
            stroke(board, Offset(0.4f, 0.2f), Offset(0.6f, 0.2f))
            val t = System.currentTimeMillis() // the page runs nothing meanwhile: the new picture's load is not yet started
            while ((draw.generationState.artwork == first || draw.uiState.isGenerating) && System.currentTimeMillis() - t < WAIT_MS) Thread.sleep(10)
            Backend.state { compose.onNodeWithText("撤销").performClick(); compose.waitForIdle() } // the server holds the new picture's load
            assertEquals(first, draw.generationState.artwork)
            assertTrue(runCatching { compose.waitUntil(5_000) { compose.waitForIdle(); draw.artworkBitmap?.asAndroidBitmap() !== shown } }.isFailure)
        }
    }

    @Test
    fun albumArtCanvasGeneratesFromStrokes() {
        launch().use {
            val (board, draw) = openCanvas("album_art?ratio=1.0&draft=false")
            assertEquals("AlbumArt", draft(draw)?.kind)
            assertEquals(1f, draw.canvasConfig.imageScale)
            stroke(board, Offset(0.2f, 0.2f), Offset(0.8f, 0.8f))
            until { draw.generationState.artwork != null && !draw.uiState.isGenerating }
            assertTrue(Backend.state { it.asset(draw.generationState.artwork!!) } != null)
            // an album-art draft has no save: "保存" says so and keeps the canvas
            back()
            waitFor("保存草稿并退出？")
            compose.onNodeWithText("保存").performClick()
            until { ShadowToast.getTextOfLatestToast() == "草稿保存失败" }
            assertTrue(route().startsWith("album_art"))
        }
    }

    @Test
    fun stickerAndTextOnTheCanvas() {
        launch().use {
            val (board, _) = openFreeStyle()
            stroke(board, Offset(0.2f, 0.2f), Offset(0.8f, 0.8f))
            compose.onNodeWithText("贴纸").performClick()
            waitFor("表情")
            // a sticker of the first group (loaded from the server) goes onto the page's canvas
            val items = vm<CanvasItemViewModel>().canvasItems
            compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasScrollToIndexAction()))[0].performClick()
            until { items.isNotEmpty() }
            compose.onNodeWithContentDescription("确定").performClick()
            waitDesc("sticker and text")
            compose.onNodeWithText("文字").performClick()
            waitFor("描边", substring = true)
            // a swatch of the stroke tab (after its no-stroke button) sets the stroke colour, not the fill
            compose.onNodeWithText("描边").performClick()
            compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasScrollToIndexAction()))[3].performClick()
            compose.onAllNodes(hasSetTextAction())[0].performClick()
            until { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > 1 }
            compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("你好画布")
            compose.onAllNodesWithContentDescription("确定").onLast().performClick()
            compose.onNodeWithContentDescription("确定").performClick()
            until { route().startsWith("freestyle") }
            waitDesc("sticker and text")
            assertEquals(1, items.count { it is CanvasItem.StickerItem })
            assertEquals("你好画布", items.filterIsInstance<CanvasItem.TextItem>().single().text)
            assertEquals(colors[2], items.filterIsInstance<CanvasItem.TextItem>().single().strokeColor)
        }
    }
}

/** Bitmap.createBitmap(DisplayMetrics, w, h, config, hasAlpha, colorSpace) (API 26+), which ShadowLegacyBitmap leaves to native code. */
@Implements(Bitmap::class)
class ShadowComposeBitmap : ShadowLegacyBitmap() {
    companion object {
        @JvmStatic
        @Implementation(minSdk = 26)
        fun createBitmap(display: DisplayMetrics?, width: Int, height: Int, config: Bitmap.Config, hasAlpha: Boolean, colorSpace: ColorSpace): Bitmap =
            Bitmap.createBitmap(display, width, height, config, hasAlpha)
    }
}
