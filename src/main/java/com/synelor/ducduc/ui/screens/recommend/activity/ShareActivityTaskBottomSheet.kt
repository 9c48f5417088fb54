/*
 * Shows a sheet for sharing an activity task, and draws a row of triangles used as a divider. The
 * sheet is on screen only while the view model's showActivityTaskSheet flag is true. Whenever that
 * flag turns false, the view model's image and invitation fields are cleared. Two local flags,
 * curIsActivity and curIsMine, are shared through getters and setters with both the sheet content
 * and callback. Gallery and camera results both go to one handler, which runs callback on a
 * coroutine. The divider centres as many triangles as fit in its width.
 */
package com.synelor.ducduc.ui.screens.recommend.activity

import android.net.Uri
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import kotlinx.coroutines.launch
import kotlin.math.max
import unnamed.rememberCameraLauncher
import unnamed.rememberGalleryLauncher

@Composable
fun ShareActivityTaskBottomSheet(
    recommendViewModel: RecommendViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel()

) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Skipping the partly expanded state makes the sheet open fully, and hide() takes it straight
    // to hidden.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // hides the sheet, then drops the visibility flag once the hide animation is done
    val handleClose = remember {
        {
            scope.launch { sheetState.hide() }.let {
                it.invokeOnCompletion {
                    // The completion handler also runs if the hide is cancelled, so the flag is
                    // cleared only when the sheet really ended up hidden.
                    if (!sheetState.isVisible) recommendViewModel.showActivityTaskSheet = false
                }
            }
        }
    }

    // This is keyed on the flag, so it runs again on every change, including the first
    // composition. The next opening then starts without an old bitmap, invitation or URI.
    LaunchedEffect(recommendViewModel.showActivityTaskSheet) {
        if (!recommendViewModel.showActivityTaskSheet) {
            recommendViewModel.activityBgBitmap = null
            recommendViewModel.latestInvitation = null
            recommendViewModel.inviterLocalUri = null
            recommendViewModel.userImage = null
            recommendViewModel.curImageSource = null
        }
    }
    // These picking flags are read through lambdas, so callback sees their value when it runs, not
    // when the lambda was made.
    var curIsMine by remember { mutableStateOf(false) }
    var curIsActivity by remember { mutableStateOf(false) }

    val onUriPicked: (Uri) -> Unit = remember {
        { uri ->
            scope.launch {
                // callback gets the view models, the URI and getter/setter pairs for both flags,
                // so it can read and change them.
                callback(
                    recommendViewModel,
                    sharedViewModel,
                    uri,
                    { curIsActivity },
                    { curIsActivity = it },
                    { curIsMine },
                    { curIsMine = it },
                )
            }
        }
    }
    val galleryLauncher = rememberGalleryLauncher(onResult = onUriPicked)
    // The camera can give a null URI, and that case is ignored.
    val cameraLauncher = rememberCameraLauncher(key = "share_activity_sheet", onImageCaptured = { uri -> uri?.let(onUriPicked) })



    // The flag is cleared only after hide() finishes, so the sheet stays in composition until its
    // exit animation is done.
    if (recommendViewModel.showActivityTaskSheet) {
        ModalBottomSheet(
            onDismissRequest = { handleClose() },
            modifier = Modifier.padding(0.dp),
            sheetState = sheetState,
            containerColor = Color.White
        ) {
            // Content and callback share the same flag state, so a flag the content sets before
            // launching a picker is the one callback reads.
            ShareActivityTaskBottomSheetContent(
                recommendViewModel = recommendViewModel,
                sharedViewModel = sharedViewModel,
                context = context,
                isActivityPicking = { curIsActivity },
                onSetActivityPicking = { curIsActivity = it },
                isMinePicking = { curIsMine },
                onSetMinePicking = { curIsMine = it },
                cameraLauncher = cameraLauncher,
                galleryLauncher = galleryLauncher,
                onDismiss = { handleClose() }
            )
        }
    }
}

@Composable
fun TrianglesDivider(
    height: Dp = 6.dp,
    color: Color = Color(0xFF333333),
    modifier: Modifier = Modifier
) {
    val heightPx = with(LocalDensity.current) { height.toPx() }

    Canvas(
        modifier = modifier
            .height(height)
    ) {
        val triangleWidth = heightPx
        // Each triangle is as wide as it is tall, with a gap of two thirds of that width.
        val gap = triangleWidth * 2f / 3f
        // Adding one gap to the width allows for the last triangle having no gap after it. For
        // example, 12px high and 200px wide gives gap 8 and pitch 20. That makes (208/20) 10
        // triangles, 192px drawn and startX 4. At least one triangle is drawn however narrow the
        // canvas is.
        val pitch = triangleWidth + gap

        // how many whole triangles can fit
        val count = max(1, ((size.width + gap) / pitch).toInt())

        // total width of the filled strip
        val totalDrawn = count * triangleWidth + (count - 1) * gap
        // start so we are centered horizontally
        val startX = (size.width - totalDrawn) / 2f

        repeat(count) { i ->
            val x0 = startX + i * pitch
            val path = Path().apply {
                // The left edge is vertical at x0 and the point sits at half height, so each
                // triangle points right.
                moveTo(x0, 0f)
                lineTo(x0 + triangleWidth, heightPx / 2f)
                lineTo(x0, heightPx)
                close()
            }
            drawPath(path, color)
        }
    }
}



/**
 * Shows the divider with its default size and colour on a white square.
 */
@Preview
@Composable
private fun PreviewContent() {
    Box(
        modifier = Modifier
            .background(Color.White)
            .size(100.dp),
        contentAlignment = Alignment.Center
    ) {
        TrianglesDivider()
    }
}
