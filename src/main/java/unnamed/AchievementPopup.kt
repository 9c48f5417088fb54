/*
 * Shows a user's achievement content in a focusable Compose Popup placed by a custom
 * PopupPositionProvider. The provider ignores the anchorBounds the Popup passes in and uses the
 * anchorRect argument instead. It is remembered per anchorRect, so a new rectangle builds a new
 * provider.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.ui.screens.achievement.AchievementPopContent

/**
 * 用户成就气泡：贴在 [anchorRect]（根布局坐标）下方展示等级、勋章与认证；下方放不下时放到上方。
 * 不可见或还没有锚点时不显示，点气泡外部时回调 [onDismissRequest]。
 */
@Composable
fun AchievementPopup(
    user: UserModel,
    visible: Boolean,
    anchorRect: IntRect?,
    onDismissRequest: () -> Unit
) {
    if (!visible || anchorRect == null) return
    val positionProvider = remember(anchorRect) {
        object : PopupPositionProvider {
            override fun calculatePosition(
                anchorBounds: IntRect,
                windowSize: IntSize,
                layoutDirection: LayoutDirection,
                popupContentSize: IntSize
            ): IntOffset {
                // Clamps x so the popup's right edge stays inside the window; if the popup is
                // wider than the window, maxX is 0 and it sits at the left edge.
                val maxX = (windowSize.width - popupContentSize.width).coerceAtLeast(0)
                val x = anchorRect.left.coerceIn(0, maxX)
                // Below the anchor is preferred. For example, with window height 800, anchor
                // bottom 700 and popup height 150, 850 exceeds 800, so y becomes anchor top minus
                // 150, floored at 0.
                val y = if (anchorRect.bottom + popupContentSize.height <= windowSize.height) {
                    anchorRect.bottom
                } else {
                    (anchorRect.top - popupContentSize.height).coerceAtLeast(0)
                }
                return IntOffset(x, y)
            }
        }
    }
    Popup(
        popupPositionProvider = positionProvider,
        onDismissRequest = onDismissRequest,
        properties = PopupProperties(focusable = true)
    ) {
        AchievementPopContent(
            user = user,
            modifier = Modifier
                .widthIn(max = 280.dp)
                .shadow(8.dp, RoundedCornerShape(12.dp))
                .background(Color.White, RoundedCornerShape(12.dp))
                .padding(16.dp)
        )
    }
}
