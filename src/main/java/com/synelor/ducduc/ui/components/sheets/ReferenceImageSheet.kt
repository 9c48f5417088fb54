/*
 * Shows a two-tab bottom sheet for choosing a character ("ip") or style reference image for
 * drawing. The image URL for each tab starts from drawViewModel.generationState and stays in sync
 * with it. A picked gallery image is passed to handleGalleryResult on the DrawViewModel's
 * coroutine scope, together with the shared loading flag, the active type and both URL states.
 * Whichever tab is active decides which content composable renders. That content receives the same
 * launcher, loading state and activeVersion counter, which goes up on each tab selection.
 */
package com.synelor.ducduc.ui.components.sheets

import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.CustomTabs
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
import com.synelor.ducduc.urlPrefix
import kotlinx.coroutines.launch
import unnamed.GalleryLauncherWrapper
import unnamed.rememberGalleryLauncher

// 参考图片抽屉
@Composable
fun ReferenceImageSheet(
    sharedViewModel: SharedViewModel = hiltViewModel(),
    drawViewModel: DrawViewModel = sharedViewModel.savedDrawViewModel ?: hiltViewModel(),
    paintBoardViewModel: PaintBoardViewModel = sharedViewModel.savedPaintBoardViewModel ?: hiltViewModel(),
    canvasItemViewModel: CanvasItemViewModel = hiltViewModel(),
) {
    // type: ip / style
    val selectedType = remember { mutableStateOf("ip") }

    // Read once on first composition; an empty characterRef yields "" instead of a bare urlPrefix,
    // so the content gets an empty URL, e.g. characterRef "a.png" gives urlPrefix + "a.png".
    val ipImageUrl =
        remember { mutableStateOf(if (drawViewModel.generationState.characterRef.isNotEmpty()) urlPrefix + drawViewModel.generationState.characterRef else "") }
    // Same rule as the character URL but built from styleRef; it is also captured only on first
    // composition, so the effect below must refresh it.
    val styleImageUrl =
        remember { mutableStateOf(if (drawViewModel.generationState.styleRef.isNotEmpty()) urlPrefix + drawViewModel.generationState.styleRef else "") }

    // Resolved with stringResource on every recomposition, so the hint texts follow the current
    // locale; these go to the character tab.
    val ipHints =
        listOf(stringResource(R.string.clear_face), stringResource(R.string.single_figure), stringResource(R.string.simple_background))
    // The three hints shown under the style tab, passed to StyleSheetContent.
    val styleHints =
        listOf(stringResource(R.string.rich_texture), stringResource(R.string.distinct_style), stringResource(R.string.clear_image))

    val mainHandler = Handler(Looper.getMainLooper())

    // 上传中
    val isLoading = remember { mutableStateOf(false) }

    // 上下文
    val context = LocalContext.current

    // Keyed on both refs, so it re-runs whenever either changes and overwrites the remembered URL
    // states, which would otherwise keep their first-composition values.
    LaunchedEffect(
        drawViewModel.generationState.styleRef,
        drawViewModel.generationState.characterRef
    ) {
        // Style 识别
        if (drawViewModel.generationState.styleRef.isNotBlank()) {
            // Prefixes the stored style reference to make the full URL the content displays.
            styleImageUrl.value = urlPrefix + drawViewModel.generationState.styleRef
        } else {
            // A blank styleRef clears the displayed style image.
            styleImageUrl.value = ""
        }
        // Character 识别
        if (drawViewModel.generationState.characterRef.isNotBlank()) {
            // Same prefixing for the character reference.
            ipImageUrl.value = urlPrefix + drawViewModel.generationState.characterRef
        } else {
            // A blank characterRef clears the displayed character image.
            ipImageUrl.value = ""
        }

    }

    // Tabs
    val tabs = listOf(TabPage.CharacterRef, TabPage.StyleRef)

    // 相册选择器
    val galleryLauncher: GalleryLauncherWrapper = rememberGalleryLauncher(
        onResult = { uri: Uri? ->
            if (uri != null) {
                // Set before the coroutine starts so the content shows the uploading state at
                // once, even before handleGalleryResult runs.
                isLoading.value = true
                // Runs in viewModelScope rather than a composition scope, so the work is not
                // cancelled when the sheet leaves composition; it ends only when the ViewModel is
                // cleared.
                drawViewModel.viewModelScope.launch {
                    // Receives the selectedType state itself, not its value, so the handler can
                    // read the active tab; both URL states are passed so either one can be
                    // written.
                    handleGalleryResult(
                        sharedViewModel = sharedViewModel,
                        uri = uri,
                        isLoading = isLoading,
                        value = drawViewModel,
                        typeState = selectedType,
                        ipImageUrlState = ipImageUrl,
                        styleImageUrlState = styleImageUrl
                    )
                }
            }
        }
    )

    // 跟随 Tab角标 的 主动版本号
    val activeVersion = remember { mutableStateOf(0) }

    // Dismissing only clears referenceSheetVisibleState on drawViewModel. Tab index 0 maps to "ip"
    // and any other index to "style", and the reverse mapping sets selectedTab.
    DucSheet(
        modifier = Modifier,
        onDismiss = { drawViewModel.referenceSheetVisibleState = false },
        header = {
            CustomTabs(
                tabs = tabs.map { stringResource(it.title) },
                indicatorModifier = Modifier
                    .width(22.dp)
                    .height(4.dp)
                    .background(tabIndicatorDefaultColor, RoundedCornerShape(8.dp)),
                textModifier = Modifier.height(36.dp),
                selectedTab = if (selectedType.value == "ip") 0 else 1,
                modifier = Modifier
                    .zIndex(1f)
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
                onTabSelected = {
                    if (it == 0) selectedType.value = "ip" else selectedType.value = "style"
                    activeVersion.value += 1
                },
                horizontalAlignment = Alignment.CenterHorizontally,
            )
        },
        content = {
            if (selectedType.value != "ip") {
                // Any type other than "ip" renders the style content, fed with the style URL and
                // hints.
                StyleSheetContent(
                    drawViewModel = drawViewModel,
                    sharedViewModel = sharedViewModel,
                    galleryLauncher = galleryLauncher,
                    paintBoardViewModel = paintBoardViewModel,
                    isLoading = isLoading,
                    imageUrl = styleImageUrl.value,
                    galleryBrowerController = canvasItemViewModel,
                    typeState = selectedType,
                    activeVersion = activeVersion,
                    hints = styleHints,
                )
            } else {
                // Gets the same launcher, loading flag and version counter as the style tab, but
                // with the character URL and hints.
                IpSheetContent(
                    drawViewModel = drawViewModel,
                    sharedViewModel = sharedViewModel,
                    galleryLauncher = galleryLauncher,
                    paintBoardViewModel = paintBoardViewModel,
                    isLoading = isLoading,
                    imageUrl = ipImageUrl.value,
                    galleryBrowerController = canvasItemViewModel,
                    typeState = selectedType,
                    activeVersion = activeVersion,
                    hints = ipHints,
                )
            }
        }
    )
}
