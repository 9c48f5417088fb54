/*
 * Provides the reference-image sheet for two kinds of reference, "ip" for character and "style".
 * IpSheetContent and StyleSheetContent differ only in the type string they pass to
 * ReferenceSheetContent. That string is what the delete button compares and what the add button
 * writes into typeState before opening the gallery. handleGalleryResult takes a picked uri and
 * uploads it, passing the same MutableState objects to ReferenceImageUploadCallback, so anything
 * the callback writes lands in the states the sheet reads. The shared isLoading flag disables the
 * delete and add controls and shows a spinner over the preview.
 */
package com.synelor.ducduc.ui.components.sheets

import android.net.Uri
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.track.ReportAddReference
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.ui.screens.draw.getToolProps
import com.synelor.ducduc.ui.theme.textDefaultColor
import unnamed.GalleryLauncherWrapper

/** 参考图抽屉的两个标签：角色参考（ip）与风格参考（style） */
enum class TabPage(@StringRes val title: Int) {
    /**
     * The declaration order puts CharacterRef at ordinal 0 and StyleRef at ordinal 1. Each entry
     * carries only the string resource for its tab title.
     */
    CharacterRef(R.string.character_ref),
    StyleRef(R.string.style_ref),
}

/**
 * 相册选回的参考图：上传后按当时选中的类型写入角色或风格参考（见 ReferenceImageUploadCallback）。
 * 没有上传器时结束加载并提示失败。
 */
fun handleGalleryResult(
    sharedViewModel: SharedViewModel,
    uri: Uri,
    isLoading: MutableState<Boolean>,
    value: DrawViewModel,
    typeState: MutableState<String>,
    ipImageUrlState: MutableState<String>,
    styleImageUrlState: MutableState<String>,
) {
    // imageUploader can be null on SharedViewModel. In that case isLoading is reset here, because
    // the caller may already have set it to true, and the user is told the upload failed.
    val uploader = sharedViewModel.imageUploader
    if (uploader == null) {
        isLoading.value = false
        sharedViewModel.toast(R.string.upload_failed)
        return
    }
    // The states are passed as MutableState references rather than values, so when the upload
    // finishes the callback updates the same loading flag and URL states that the sheet composes
    // from.
    val callback = ReferenceImageUploadCallback(isLoading, value, typeState, ipImageUrlState, styleImageUrlState)
    // The file name is built from the current time in milliseconds, so each upload gets a name
    // like reference_<millis>.jpg.
    uploader.uploadImageUri(uri, callback, "reference_${System.currentTimeMillis()}.jpg")
}

/**
 * Passes "ip". The delete handler clears characterRef only when the type equals exactly this
 * string.
 */
@Composable
fun ColumnScope.IpSheetContent(
    drawViewModel: DrawViewModel,
    sharedViewModel: SharedViewModel,
    galleryLauncher: GalleryLauncherWrapper,
    paintBoardViewModel: PaintBoardViewModel,
    isLoading: MutableState<Boolean>,
    imageUrl: String,
    galleryBrowerController: CanvasItemViewModel,
    typeState: MutableState<String>,
    activeVersion: MutableState<Int>,
    hints: List<String>,
) = ReferenceSheetContent(
    "ip", drawViewModel, sharedViewModel, galleryLauncher, paintBoardViewModel, isLoading, imageUrl,
    galleryBrowerController, typeState, activeVersion, hints
)

/**
 * Passes "style". The delete handler clears styleRef for any type other than "ip".
 */
@Composable
fun ColumnScope.StyleSheetContent(
    drawViewModel: DrawViewModel,
    sharedViewModel: SharedViewModel,
    galleryLauncher: GalleryLauncherWrapper,
    paintBoardViewModel: PaintBoardViewModel,
    isLoading: MutableState<Boolean>,
    imageUrl: String,
    galleryBrowerController: CanvasItemViewModel,
    typeState: MutableState<String>,
    activeVersion: MutableState<Int>,
    hints: List<String>,
) = ReferenceSheetContent(
    "style", drawViewModel, sharedViewModel, galleryLauncher, paintBoardViewModel, isLoading, imageUrl,
    galleryBrowerController, typeState, activeVersion, hints
)

/**
 * 一类参考图：选图要求、当前参考图（可删除）、上传中的提示，以及添加/更换按钮。
 * 切换标签（activeVersion 变化）时重建，点按钮上报并打开相册。
 */
@Composable
private fun ColumnScope.ReferenceSheetContent(
    type: String,
    drawViewModel: DrawViewModel,
    sharedViewModel: SharedViewModel,
    galleryLauncher: GalleryLauncherWrapper,
    paintBoardViewModel: PaintBoardViewModel,
    isLoading: MutableState<Boolean>,
    imageUrl: String,
    canvasItemViewModel: CanvasItemViewModel,
    typeState: MutableState<String>,
    activeVersion: MutableState<Int>,
    hints: List<String>,
) = key(activeVersion.value) {
    // The local state is recreated from imageUrl whenever imageUrl changes. It is also recreated
    // when the surrounding key changes, because the key discards everything remembered inside it.
    val urlState = remember(imageUrl) { mutableStateOf(imageUrl) }
    // For each hint, draws a green check icon followed by its text at 60% opacity, spread evenly
    // across the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        hints.forEach { hint ->
            Icon(Icons.Default.Check, contentDescription = null, tint = Color(0xFF56D36D), modifier = Modifier.size(14.dp))
            Text(text = hint, color = textDefaultColor.copy(alpha = 0.6f), fontSize = 12.sp, fontFamily = sourceHanRegular)
        }
    }
    // A 200dp rounded square that shows the current reference, or an add icon when there is none.
    // The spinner is drawn on top of either.
    Box(
        modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .size(200.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(textDefaultColor.copy(alpha = 0.06f)),
        contentAlignment = Alignment.Center
    ) {
        // An empty imageUrl means no reference is set, so the else branch shows only the add icon.
        if (imageUrl.isNotEmpty()) {
            DucDucImage(url = imageUrl, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            // 删除参考图
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp)
                    .size(24.dp)
                    .clip(CircleShape)
                    .background(Color.White)
                    .clickable(enabled = !isLoading.value) {
                        // The delete target follows the type string: "ip" empties characterRef,
                        // and every other value empties styleRef.
                        if (type == "ip") drawViewModel.generationState.characterRef = ""
                        else drawViewModel.generationState.styleRef = ""
                        // needGenerate is set only after the reference has been emptied, so
                        // anything that reads the flag sees the already-cleared field.
                        drawViewModel.generationState.needGenerate = true
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(painterResource(R.drawable.delete_svg), contentDescription = null, tint = textDefaultColor, modifier = Modifier.size(16.dp))
            }
        } else {
            Icon(Icons.Default.Add, contentDescription = null, tint = textDefaultColor.copy(alpha = 0.4f), modifier = Modifier.size(40.dp))
        }
        // The spinner is the last child of the Box, so it is drawn over the image or the add icon
        // while an upload is running.
        if (isLoading.value) {
            CircularProgressIndicator(color = Color(0xFF56D36D))
        }
    }
    Spacer(modifier = Modifier.height(24.dp))
    // Order matters on click. typeState is written before the gallery opens, because the upload
    // callback later reads typeState to choose which reference slot to fill. The report is sent
    // before the launch, using the tool properties from getToolProps.
    Button(
        onClick = {
            typeState.value = type
            ReportAddReference(getToolProps(drawViewModel, paintBoardViewModel, canvasItemViewModel, sharedViewModel), type)
            galleryLauncher.launch()
        },
        enabled = !isLoading.value,
        modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .width(249.dp)
            .height(40.dp),
        shape = RoundedCornerShape(20.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF56D36D)),
        contentPadding = PaddingValues(horizontal = 12.dp)
    ) {
        // urlState is passed as both of the label's URL arguments. The label is invoked inside the
        // Button's RowScope.
        ReferenceImageSheetButtonLabel(typeState, urlState, urlState).invoke(this)
    }
    Spacer(modifier = Modifier.height(40.dp))
}
