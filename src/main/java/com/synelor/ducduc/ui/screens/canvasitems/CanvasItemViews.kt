/*
 * Draws one sticker or text item on the canvas, plus its selection controls. Both composables
 * share two modifiers. placeCanvasItem makes the item fill the canvas box, centres its content on
 * item.center, and then applies scale and rotation. selectionFrame outlines a selected item with
 * dashes. Taps and buttons are reported through callbacks; the only direct change to an item is
 * TextItem storing the resolved typeface on it. Locked items get no click handling and no
 * controls.
 */
package com.synelor.ducduc.ui.screens.canvasitems

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.R
import kotlin.math.roundToInt

/** 以元素中心放置，再按元素的缩放、旋转变换 */
private fun Modifier.placeCanvasItem(item: CanvasItem): Modifier = this
    .layout { measurable, constraints ->
        val placeable = measurable.measure(constraints.copy(minWidth = 0, minHeight = 0))
        // 占满画布，坐标以画布左上角为原点
        val width = if (constraints.hasBoundedWidth) constraints.maxWidth else placeable.width
        // Unbounded constraints fall back to the content's own size.
        val height = if (constraints.hasBoundedHeight) constraints.maxHeight else placeable.height
        layout(width, height) {
            // The content is placed so its centre sits on item.center: a 100×50 box at (300, 400)
            // goes to (250, 375).
            placeable.place(
                IntOffset(
                    (item.center.x - placeable.width / 2f).roundToInt(),
                    (item.center.y - placeable.height / 2f).roundToInt()
                )
            )
        }
    }
    .graphicsLayer {
        // The layer sits inside the layout step, so it transforms the placed content around its
        // own centre, which is the default origin. The action buttons therefore turn and scale
        // with the item.
        scaleX = item.scale
        scaleY = item.scale
        rotationZ = item.rotation
    }

/** 选中时的虚线框 */
private fun Modifier.selectionFrame(selected: Boolean): Modifier = if (!selected) this else drawWithContent {
    // The frame is drawn after the content, on top of it, along this node's bounds.
    drawContent()
    drawRect(
        color = Color.White,
        style = Stroke(width = 1.5.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 10f), 0f))
    )
}

@Composable
private fun BoxScope.ItemActionButton(alignment: Alignment, painter: Painter, onClick: () -> Unit) {
    // Each 20 dp button is pushed 10 dp outward from its corner, so it straddles the item's edge.
    // TopStart moves by (-10, -10) dp and BottomEnd by (10, 10) dp, and no press indication is
    // shown.
    Box(
        modifier = Modifier
            .align(alignment)
            .offset(
                x = if (alignment == Alignment.TopStart || alignment == Alignment.BottomStart) (-10).dp else 10.dp,
                y = if (alignment == Alignment.TopStart || alignment == Alignment.TopEnd) (-10).dp else 10.dp
            )
            .size(20.dp)
            .clip(CircleShape)
            .background(Color.White)
            .combinedClickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        Icon(painter = painter, contentDescription = null, tint = Color.Black, modifier = Modifier.size(14.dp))
    }
}

/**
 * 画布上的贴纸。锁定时不响应点击；长按选中，点击取消选中。选中时显示删除、复制、翻转按钮。
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun StickerItem(
    isLocked: Boolean,
    item: CanvasItem.StickerItem,
    isSelected: Boolean,
    onSelect: () -> Unit,
    onLongClick: () -> Unit,
    onRemove: () -> Unit,
    onDuplicate: () -> Unit,
    onFlip: () -> Unit,
) {
    // A sticker whose image has not been set yet draws nothing.
    val bitmap = item.bitmap ?: return
    val density = LocalDensity.current
    Box(modifier = Modifier.placeCanvasItem(item)) {
        // Item sizes are in pixels, and converting through the density makes the image exactly
        // item.width × item.height pixels. The horizontal mirror applies to the image only.
        Image(
            bitmap = bitmap,
            contentDescription = null,
            contentScale = ContentScale.FillBounds,
            modifier = Modifier
                .size(with(density) { item.width.toDp() }, with(density) { item.height.toDp() })
                .graphicsLayer { scaleX = if (item.flipped) -1f else 1f }
                .selectionFrame(isSelected && !isLocked)
                .then(
                    if (isLocked) Modifier else Modifier.combinedClickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onSelect,
                        onLongClick = onLongClick
                    )
                )
        )
        // Delete goes top left, copy top right, and flip bottom left with the refresh icon.
        if (isSelected && !isLocked) {
            ItemActionButton(Alignment.TopStart, painterResource(R.drawable.delete_svg), onRemove)
            ItemActionButton(Alignment.TopEnd, painterResource(R.drawable.copy), onDuplicate)
            ItemActionButton(Alignment.BottomStart, rememberVectorPainter(Icons.Default.Refresh), onFlip)
        }
    }
}

/**
 * 画布上的文字。锁定时不响应点击；点击选中，选中后再点击空白处取消、长按打开输入区。
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TextItem(
    isLocked: Boolean,
    item: CanvasItem.TextItem,
    isSelected: Boolean,
    onSelect: () -> Unit,
    onRemove: () -> Unit,
    onDuplicate: () -> Unit,
    onBackgroundClick: () -> Unit,
    onBackgroundLongClick: () -> Unit,
) {
    // 记下画面所用的字体，导出图片时用同一字体
    val resolver = LocalFontFamilyResolver.current
    // This runs after each successful composition, but it resolves only while no typeface is
    // stored. The lookup therefore happens once per item, unless it yields null.
    SideEffect {
        val family = item.fontFamily
        if (item.typeface == null && family != null) {
            item.typeface = resolver.resolve(family).value as? android.graphics.Typeface
        }
    }
    Box(modifier = Modifier.placeCanvasItem(item)) {
        // Tap and long press both select an unselected item; once the item is selected, they call
        // the background handlers instead. The padding is inside the frame and the click area, so
        // both extend 12 dp beyond the text.
        Box(
            modifier = Modifier
                .selectionFrame(isSelected && !isLocked)
                .then(
                    if (isLocked) Modifier else Modifier.combinedClickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = if (isSelected) onBackgroundClick else onSelect,
                        onLongClick = if (isSelected) onBackgroundLongClick else onSelect
                    )
                )
                .padding(12.dp)
        ) {
            StrokeText(
                text = item.text,
                strokeColor = item.strokeColor,
                color = item.color,
                fontFamily = item.fontFamily,
                textAlign = item.alignment,
                width = item.maxWidth
            )
        }
        // Text gets delete and copy only; there is no flip button.
        if (isSelected && !isLocked) {
            ItemActionButton(Alignment.TopStart, painterResource(R.drawable.delete_svg), onRemove)
            ItemActionButton(Alignment.TopEnd, painterResource(R.drawable.copy), onDuplicate)
        }
    }
}
