/*
 * Holds the drawing screen's shared sizes, the tip images for an empty canvas, the sticker and
 * text overlay, and the toolbar brush icons. CanvasModeScreen uses the root modifier and
 * spaceWidth. FreeStyleModeBoxContent takes drawActionWidth off the available width before it
 * sizes the board.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.utils.canvasBorderRadius

// --- 画板页面布局 ---
/** 画板页面的根布局：铺满、白底 */
val drawScreenBasicModifier = Modifier
    .fillMaxSize()
    .background(Color.White)

/** 底部画笔工具栏高度 */
val brushToolsHeight = 80.dp

/** 右侧操作栏宽度 */
val drawActionWidth = 56.dp

/** 画板与屏幕右缘的间距 */
val spaceWidth = 8.dp

// --- 空画布提示图（1:1 与 3:4，中文与英文各一套；同一下标在 1:1 与 3:4 中是同一张提示） ---
val freeStyleTipImage11 = listOf(
    R.drawable.mode_11, R.drawable.bg_11, R.drawable.applyartwork_11, R.drawable.ipref_11,
    R.drawable.styleref_11, R.drawable.keepbrush_11, R.drawable.refine_11, R.drawable.scale_11,
    R.drawable.seed_11,
)
/**
 * Each free style list holds nine tips in the same order, so one index picks the matching tip in
 * either language and ratio.
 */
val freeStyleTipImage11_EN = listOf(
    R.drawable.mode_11_en, R.drawable.bg_11_en, R.drawable.applyartwork_11_en, R.drawable.ipref_11_en,
    R.drawable.styleref_11_en, R.drawable.keepbrush_11_en, R.drawable.refine_11_en, R.drawable.scale_11_en,
    R.drawable.seed_11_en,
)
val freeStyleTipImage43 = listOf(
    R.drawable.mode_43, R.drawable.bg_43, R.drawable.applyartwork_43, R.drawable.ipref_43,
    R.drawable.styleref_43, R.drawable.keepbrush_43, R.drawable.refine_43, R.drawable.scale_43,
    R.drawable.seed_43,
)
val freeStyleTipImage43_EN = listOf(
    R.drawable.mode_43_en, R.drawable.bg_43_en, R.drawable.applyartwork_43_en, R.drawable.ipref_43_en,
    R.drawable.styleref_43_en, R.drawable.keepbrush_43_en, R.drawable.refine_43_en, R.drawable.scale_43_en,
    R.drawable.seed_43_en,
)
/**
 * The Chinese inpaint lists hold two tips but the English ones hold only one, so these pairs
 * differ in length.
 */
val inpaintTipImage11 = listOf(R.drawable.inpaint_11, R.drawable.local_11)
val inpaintTipImage11_EN = listOf(R.drawable.inpaint_11_en)
val inpaintTipImage43 = listOf(R.drawable.inpaint_43, R.drawable.local_43)
val inpaintTipImage43_EN = listOf(R.drawable.inpaint_43_en)
/**
 * Line art has a single tip for each language and ratio.
 */
val abstractLineArtTipImage11 = listOf(R.drawable.abstract_11)
val abstractLineArtTipImage11_EN = listOf(R.drawable.abstract_11_en)
val abstractLineArtTipImage43 = listOf(R.drawable.abstract_43)
val abstractLineArtTipImage43_EN = listOf(R.drawable.abstract_43_en)

/**
 * 画板上的贴纸与文字：贴纸/文字编辑页合成的图层盖在作品上
 */
@Composable
fun StickerAndTextArtwork(canvasItemViewModel: CanvasItemViewModel = hiltViewModel()) {
    // Nothing is drawn until a composite exists, or while stickers are hidden.
    val composite = canvasItemViewModel.compositeBitmap ?: return
    if (!canvasItemViewModel.isStickerVisible) return
    // FillBounds stretches the composite over the whole board, ignoring its own aspect ratio.
    Image(
        bitmap = composite,
        contentDescription = "sticker and text",
        modifier = Modifier
            .fillMaxSize()
            .canvasBorderRadius(),
        contentScale = ContentScale.FillBounds
    )
}

// --- 工具栏上的画笔图标：笔身图片，笔尖处的圆点表示当前颜色与粗细 ---
@Composable
fun PenBrush(color: Color, size: Int) = BrushIcon(R.drawable.pencil, color, size)

@Composable
fun MarkerBrush(color: Color, size: Int) = BrushIcon(R.drawable.marker, color, size)

/**
 * The eraser passes no colour, so its icon gets no dot.
 */
@Composable
fun EraseBrush(size: Int) = BrushIcon(R.drawable.eraser, null, size)

@Composable
private fun BrushIcon(iconRes: Int, color: Color?, size: Int) {
    // Every brush icon is a fixed 16×72 dp box with the image stretched over it.
    Box(modifier = Modifier.size(16.dp, 72.dp)) {
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
        if (color != null) {
            // 粗细 2..48 映射为 4..12dp 的圆点
            val dot = (4 + size / 6).coerceIn(4, 12).dp
            // The dot sits at the top centre, 2 dp down, where the brush image has its tip.
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 2.dp)
                    .size(dot)
                    .clip(CircleShape)
                    .background(color)
            )
        }
    }
}
