/*
 * Shows a dialog that cannot be closed by back press or an outside tap. It holds a remote QR card
 * image with the user's invitation code laid over it. Tapping the card draws an offscreen bitmap
 * that repeats the same image and text, saves it to the gallery and reports the result through a
 * toast. The dialog is shown only while DialogViewModel's flag is set, and the close icon hands
 * control back through popNext. The bitmap uses the card's dp layout multiplied by a fixed factor,
 * so its text positions mirror the on-screen overlay.
 */
package com.synelor.ducduc.ui.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.net.Uri
import android.text.TextPaint
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.Image
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.res.ResourcesCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.sourceHanHeavy
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.getBitmapFromRemoteUri
import com.synelor.ducduc.utils.saveBitmapToGallery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Path joined to urlPrefix; both the on-screen card and the bitmap add a millisecond timestamp
 * query so each load requests a distinct URL.
 */
private const val IMAGE_URL = "22duck/assets/qrcode.png"

/**
 * Prefix for saved images; contentLaunchBlock appends the current milliseconds, giving names like
 * wechat_group_<millis>.
 */
const val WECHAT_GROUP_IMAGE_NAME = "wechat_group"

@Composable
fun JoinWechatGroupDialog(
    sharedViewModel: SharedViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel()
) {
    // Nothing is composed while the flag is false, so visibility is driven entirely by the view
    // model.
    if (!dialogViewModel.joinWechatGroupDialogVisible) return
    val context = LocalContext.current

    // A no-op; together with both dismiss flags off, the only way out is the close icon.
    val onDismissRequest = {  }
    val properties = DialogProperties(
        // 是否允许返回
        dismissOnBackPress = false,
        // 是否允许点击对话框外部消失
        dismissOnClickOutside = false,
    )

    Dialog(onDismissRequest = onDismissRequest, properties = properties) {
        Content(
            function = { dialogViewModel.popNext() },
            code = sharedViewModel.me?.invitationCode ?: "",
            sharedViewModel = sharedViewModel,
        )
    }
}

/**
 * Scale from card dp to bitmap pixels: the 332x418 card becomes a 1992x2508 bitmap.
 */
private val baseDensity = 6f
/**
 * Runs on the IO dispatcher, downloads the card image, stretches it over the whole bitmap and then
 * draws two centred lines of text. If the download gives null, the text is drawn on a transparent
 * bitmap. Any exception is logged and rethrown to the caller.
 */
suspend fun createImageBitmap(context: Context, inviteCode: String? = null, inviteText: String): Bitmap {
    val width = 332f * baseDensity
    val height = 418f * baseDensity
    return withContext(Dispatchers.IO) {
        val bitmap = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
        try {
            val paint = Paint()
            val canvas = Canvas(bitmap)
            val imageUrlWithParam = "$urlPrefix$IMAGE_URL?t=${System.currentTimeMillis()}"
            val imageBitmap = getBitmapFromRemoteUri(context, Uri.parse(imageUrlWithParam))
            val imageRectF = RectF(0f, 0f, width, height)
            // A null source rect with this destination scales the whole downloaded image to the
            // bitmap bounds, ignoring its aspect ratio.
            imageBitmap?.let { canvas.drawBitmap(it, null, imageRectF, paint) }

            val inviteTextPaint = TextPaint().apply {
                isAntiAlias = true
                color = Color(0xFF3e4f36).toArgb()
                textSize = 10f * baseDensity
                // If font loading throws, the paint falls back to default bold; a null font keeps
                // the paint's default typeface.
                try {
                    ResourcesCompat.getFont(context, R.font.sourcehansanscn_medium)?.let {
                        typeface = it
                    }
                } catch (e: Exception) {
                    typeface = Typeface.DEFAULT_BOLD
                }
            }
            // Centred horizontally as (1992 - textWidth) / 2; the baseline 346 * 6 = 2076 px
            // matches the overlay's placement.
            val inviteTextX = (width - inviteTextPaint.measureText(inviteText)) / 2
            canvas.drawText(inviteText, inviteTextX, 346f * baseDensity, inviteTextPaint)

            val inviteCodePaint = TextPaint().apply {
                isAntiAlias = true
                color = Color(0xFF3e4f36).toArgb()
                textSize = 15f * baseDensity
                // Unlike the label, a font failure here leaves the default typeface in place.
                try {
                    ResourcesCompat.getFont(context, R.font.sourcehansanscn_heavy)?.let {
                        typeface = it
                    }
                } catch (e: Exception) {
                }
            }
            // Placeholder used when no invitation code is available.
            val codeText = inviteCode ?: "-----"
            val inviteCodeTextX = (width - inviteCodePaint.measureText(codeText)) / 2
            canvas.drawText(codeText, inviteCodeTextX, 370f * baseDensity, inviteCodePaint)
            bitmap
        } catch (e: Exception) {
            Log.e("JoinWechatGroupDialog", "Error creating wechat group bitmap", e)
            throw e
        }
    }
}
/**
 * 点击二维码卡片：生成带邀请码的进群二维码图片，保存到相册并提示结果。
 * Without a SharedViewModel (preview) the image is still saved, but no toast is shown.
 */
private suspend fun contentLaunchBlock(context: Context, code: String, sharedViewModel: SharedViewModel?) {
    // Any failure while rendering or saving becomes a null uri, so the coroutine ends with a
    // failure toast instead of an uncaught exception.
    val uri = try {
        val bitmap = createImageBitmap(context, code.ifEmpty { null }, context.getString(R.string.my_invitation_code))
        saveBitmapToGallery(context, bitmap, "${WECHAT_GROUP_IMAGE_NAME}_${System.currentTimeMillis()}")
    } catch (e: Exception) {
        Log.e("JoinWechatGroupDialog", "save wechat group image failed", e)
        null
    }
    sharedViewModel?.toast(if (uri != null) R.string.save_picture_success else R.string.save_picture_failure)
}

@Composable
private fun Content(function: () -> Unit, code: String, sharedViewModel: SharedViewModel? = null) {
    val context = LocalContext.current
    // This scope is cancelled when Content leaves composition; the view model's backgroundScope is
    // preferred whenever one is passed.
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Box(
            contentAlignment = Alignment.TopStart
        ) {
            // Close icon centred under the card and pushed 24dp below its bottom edge.
            Image(
                painter = painterResource(R.drawable.qrcode_close),
                contentDescription = "关闭",
                contentScale = ContentScale.FillBounds,
                modifier = Modifier
                    .size(24.dp, 24.dp)
                    .align(Alignment.BottomCenter)
                    .offset(y = 24.dp)
                    .clickable { function() }
            )

            // The same remote image the bitmap uses, sized 332x418 dp to match the bitmap's base
            // dimensions.
            DucDucImage(
                urlPrefix + IMAGE_URL + "?t=${System.currentTimeMillis()}",
                contentScale = ContentScale.Fit,
                cornerRadius = 30,
                modifier = Modifier
                    .size(332.dp, 418.dp)
                    .pointerInput(code) {
                        detectTapGestures(
                            onTap = {
                                val backgroundScope = sharedViewModel?.backgroundScope ?: scope
                                backgroundScope.launch {
                                    contentLaunchBlock(context, code, sharedViewModel)
                                }
                            }

                        )
                    }
            )


            // Text overlay 48dp above the card's bottom; its 10sp and 15sp sizes correspond to the
            // 10 and 15 text sizes the bitmap multiplies by 6.
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .offset(y = (-48).dp)
            ) {
                Text(
                    text = context.getString(R.string.my_invitation_code),
                    color = Color(0xFF3e4f36),
                    fontSize = 10.sp,
                    lineHeight = 18.sp,
                    fontFamily = sourceHanMedium
                )
                Text(
                    text = code,
                    color = Color(0xFF3e4f36),
                    fontSize = 15.sp,
                    lineHeight = 18.sp,
                    fontFamily = sourceHanHeavy
                )
            }
        }
    }
}

@Preview
@Composable
fun PreviewJoinWechatGroup() {
    Box(
        modifier = Modifier
            .size(600.dp)
            .background(Color.White),
        contentAlignment = Alignment.Center
    ){
        // Preview with a fixed code and no view model.
        Content(function = { }, code = "ADWEEEW")
    }

}
