package com.synelor.ducduc.ui.components.sheets

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.theme.textDefaultColor

/**
 * 画板页的底部抽屉：白底圆角，完全展开。顶部是 header（给出时）或居中的 title，下面是 content。
 * 下滑或点遮罩时调用 onDismiss，由调用方关闭。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DucSheet(
    modifier: Modifier = Modifier,
    title: String? = null,
    onDismiss: () -> Unit,
    header: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        containerColor = Color.White,
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            if (header != null) {
                header()
            } else if (title != null) {
                Text(
                    text = title,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(bottom = 8.dp),
                    color = textDefaultColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = sourceHanBold,
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            content()
        }
    }
}
