/*
 * Renders a post poster in two forms: Android bitmaps drawn on a Canvas, and a Compose layout
 * showing the same card on screen. createPosterBitmapV2 starts createPosterCardBitmap in parallel.
 * It then paints a blurred, darkened copy of the cover as a full-bleed background, adds a logo,
 * scales the finished card into the middle and places a slogan near the bottom. The card function
 * downloads the cover and the author avatar concurrently, then draws cover, avatar, name, title,
 * invite code and QR code, using ellipsizeText to keep text clear of the QR code. PosterV2 wraps
 * PosterContentV2 in an overlay dialog and feeds it invite data from the shared view model; both
 * forms take their ratio from the cover size, and only a ratio of exactly 1 selects the shorter
 * square layout.
 */
package com.synelor.ducduc.ui.screens.post

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color as AndroidColor
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.createBitmap
import androidx.core.graphics.scale
import androidx.core.net.toUri
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.atoms.OverlayDialog
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.blur
import com.synelor.ducduc.utils.getBitmapFromRemoteUri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * The card's pixel sizes are six times the dp and sp sizes in PosterContentV2: 288dp×6 = 1728
 * wide, 366 or 462dp×6 = 2196 or 2772 tall, 24dp corners → 144, 16dp padding → 96, 20dp avatar →
 * 120, 50dp QR code → 300, and 10sp and 7sp text → 60 and 42.
 */
private const val baseDensity = 6f

/**
 * Draws the white card on its own, 1728 wide and 2196 (square) or 2772 tall, with downloads and
 * drawing on the IO dispatcher. A given element overrides both the cover image and the ratio. Any
 * failure is logged and rethrown, so callers get the exception and never a partly drawn bitmap.
 */
suspend fun createPosterCardBitmap(
    context: Context,
    post: PostModel,
    element: PostElement? = null,
    npcName: String? = "魔法兔",
    inviteCode: String? = null,
    refreshTime: String? = "",
    inviteAddConjureNumber: Int? = 3
): Bitmap {

    return withContext(Dispatchers.IO) {

        val coverWidth = post.coverWidth
        val coverHeight = post.coverHeight
        // Without both cover dimensions the ratio falls back to 1, which selects the square
        // layout; a 1080x1350 cover gives 0.8.
        val coverRatio = if (coverWidth != null && coverHeight != null) {
            coverWidth.toFloat() / coverHeight.toFloat()
        } else {
            1.0f
        }

        // Calculate final ratio
        var finalRatio = coverRatio
        // An element with a positive image width replaces the post ratio with its own, so the card
        // height and cover height below follow the element image rather than the post cover.
        if (element != null && element.imageShape.width > 0) {
            val imageShape = element.imageShape
            finalRatio =
                1f * imageShape.width / imageShape.height
        }

        // Design size: 1728x(2196 or 2772). Border radius 144.
        val width = 1728
        // Only a ratio of exactly 1f gives the short card; every other ratio, wider or taller,
        // gets 2772 pixels.
        val height = if (finalRatio == 1f) 2196 else 2772

        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)

        val coverUrl = if (element != null) element.imageUrl else post.cover
        // Both downloads start before any drawing and run concurrently. Each is awaited only when
        // its image is needed, and a null result simply skips that image. A download that throws
        // rethrows at its await, into the catch below.
        val coverDeferred = async { getBitmapFromRemoteUri(context, (urlPrefix + coverUrl).toUri()) }
        val avatarDeferred = async { getBitmapFromRemoteUri(context, (urlPrefix + post.userInfo.avatar).toUri()) }

        try {
            // Draw Background (White Rect Radius 144)
            val bgPaint = Paint()
            bgPaint.color = AndroidColor.WHITE
            bgPaint.isAntiAlias = true
            val bgRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
            // The card is one white rounded rectangle; the corners outside it stay transparent
            // because a freshly created bitmap has no pixels set.
            canvas.drawRoundRect(bgRect, 144f, 144f, bgPaint)

            // Draw Cover
            val imageHeight = width / finalRatio // Calculate visual height based on ratio

            val remoteBitmap = coverDeferred.await()
            if (remoteBitmap != null) {
                val remoteBitmapPaint = Paint().apply { isAntiAlias = true }
                val coverRect = RectF(0f, 0f, width.toFloat(), imageHeight.toFloat())

                // Clip top corners
                canvas.save()
                val path = Path()
                // Top corners radius 144, Bottom corners 0
                val radii = floatArrayOf(144f, 144f, 144f, 144f, 0f, 0f, 0f, 0f)
                path.addRoundRect(coverRect, radii, Path.Direction.CW)
                canvas.clipPath(path)
                // A null source rect stretches the whole downloaded image into coverRect, so an
                // image whose own ratio differs from finalRatio is scaled to fit rather than
                // cropped.
                canvas.drawBitmap(remoteBitmap, null, coverRect, remoteBitmapPaint)
                // Restoring drops the clip so later drawing is not confined to the cover area;
                // save and restore must stay paired.
                canvas.restore()
            }

            // Draw Avatar
            val padding = 96f
            val avatarSize = 120f
            val avatarLeft = padding
            // The avatar sits 96 below the cover's bottom edge at the left padding; with a
            // 2160-high cover its top is 2256.
            val avatarTop = imageHeight + padding

            val avatarBitmap = avatarDeferred.await()
            if (avatarBitmap != null) {
                canvas.save()
                val avatarPath = Path()
                avatarPath.addCircle(
                    avatarLeft + avatarSize / 2,
                    avatarTop + avatarSize / 2,
                    avatarSize / 2,
                    Path.Direction.CW
                )
                // A circular clip centred in the 120-pixel square makes the avatar round, and it
                // is restored right after, as with the cover clip.
                canvas.clipPath(avatarPath)
                val avatarRect = RectF(avatarLeft, avatarTop, avatarLeft + avatarSize, avatarTop + avatarSize)
                canvas.drawBitmap(avatarBitmap, null, avatarRect, null)
                canvas.restore()
            }


            // Draw Username
            val textPaint = TextPaint().apply {
                isAntiAlias = true
                color = AndroidColor.BLACK
                textSize = 60f
                // If loading the bold font throws, the paint falls back to the platform default
                // bold face; a null result keeps the paint's default typeface.
                try {
                    val typeface = androidx.core.content.res.ResourcesCompat.getFont(
                        context,
                        R.font.sourcehansanscn_bold
                    )
                    if (typeface != null) {
                        this.typeface = typeface
                    }
                } catch (e: Exception) {
                    this.typeface = Typeface.DEFAULT_BOLD
                }
            }
            
            val name = post.userInfo.userName
            val nameStartX = avatarLeft + avatarSize + 12f
            
            // The name starts at 96 + 120 + 12 = 228, so it gets 1728 − (228 + 96) − 300 − 36 =
            // 1068 pixels, which keeps it left of the 300-pixel QR code with a 36-pixel gap.
            val maxNameWidth = width - (nameStartX + padding) - 300f - 36f
            val safeName = ellipsizeText(name ?: "", textPaint, maxNameWidth)
            
            // The baseline is the avatar's vertical centre plus a third of the text size, which
            // roughly centres the glyphs on the avatar: 2256 + 60 + 20 = 2336 in the 0.8 example.
            canvas.drawText(safeName, nameStartX, avatarTop + avatarSize / 2 + textPaint.textSize / 3, textPaint)

            // Draw Title (below avatar)
            val title = post.title
            val text = post.text
            // Prefers a non-blank title, then non-blank body text, otherwise empty;
            // PosterContentV2 uses the same rule.
            val content = if (!title.isNullOrBlank()) title else (if (!text.isNullOrBlank()) text else "")
            
            // Calculate text position for title
            val titleTop = avatarTop + avatarSize
            
            // 1728 − 96 − 300 − 36 − 96 = 1200 pixels, the span from the left padding to the gap
            // before the QR code.
            val maxTitleWidth = width - padding - 300f - 36f - padding
            val safeContent = ellipsizeText(content, textPaint, maxTitleWidth)
            
            // The title reuses the bold 60-pixel name paint, on a baseline 84 below the avatar
            // bottom: 2376 + 84 = 2460 in the example.
            canvas.drawText(safeContent, padding, titleTop + 84f, textPaint)
            
            // Draw Invite Code
            val codeTextPaint = TextPaint().apply {
                isAntiAlias = true
                color = AndroidColor.BLACK
                alpha = 191 // 0.75 opacity
                textSize = 42f
                 try {
                    val typeface = androidx.core.content.res.ResourcesCompat.getFont(
                        context,
                        R.font.sourcehansanscn_regular
                    )
                    if (typeface != null) {
                        this.typeface = typeface
                    }
                } catch (e: Exception) {}
            }
            // Without an invite code, six dashes are drawn as a placeholder; the on-screen layout
            // uses the same placeholder.
            val codeText = inviteCode ?: "------"
            val codeLabel = "邀请码："
            val codeY = titleTop + 162f
            canvas.drawText(codeLabel, padding, codeY, codeTextPaint)
            
            // Copying the regular paint keeps its colour, 191 alpha and 42 size, so only the
            // typeface changes; if the bold font fails, the regular face stays.
            val codeBoldPaint = TextPaint(codeTextPaint).apply {
                 try {
                    val typeface = androidx.core.content.res.ResourcesCompat.getFont(
                        context,
                        R.font.sourcehansanscn_bold
                    )
                    if (typeface != null) {
                        this.typeface = typeface
                    }
                } catch (e: Exception) {}
            }
            val labelWidth = codeTextPaint.measureText(codeLabel)
            // The code starts exactly where the measured label ends, so both share the baseline
            // titleTop + 162 (2538 in the example) and read as one line in two weights.
            canvas.drawText(codeText, padding + labelWidth, codeY, codeBoldPaint)


            // Draw QRCode
            val qrSize = 300f
            val qrRight = width - padding
            val qrLeft = qrRight - qrSize
            // The QR code is a 300-pixel square ending at the right padding (x 1332 to 1632),
            // top-aligned with the avatar.
            val qrTop = imageHeight + padding
            
            // The QR payload carries the post uid; a null result from generateQRCode leaves the QR
            // area blank.
            val qrContent = "https://app.example/post2d?uid=${post.uid}"
            val qrBitmap = com.synelor.ducduc.utils.generateQRCode(
                qrContent,
                foregroundColor = AndroidColor.BLACK,
                backgroundColor = AndroidColor.argb(1f, 0.9529412f, 0.9529412f, 0.9529412f)
            )
            if (qrBitmap != null) {
                val qrRect = RectF(qrLeft, qrTop, qrRight, qrTop + qrSize)
                canvas.drawBitmap(qrBitmap, null, qrRect, null)
            }

            bitmap
        } catch (e: Exception) {
            Log.e("PosterCardCanvas", "Error creating poster card bitmap", e)
            throw e
        }
    }
}

/**
 * Shortens text to fit maxWidth by keeping a prefix of whole characters and appending three dots.
 * It returns the text unchanged when it already fits, and empty when not even the dots fit. Each
 * character is measured alone and the widths summed. Example: maxWidth 100, dots 15, target 85,
 * characters 30 wide: 30 and 60 fit, 90 exceeds, so charIndex stops at 1 and the result is two
 * characters plus the dots.
 */
private fun ellipsizeText(text: String, paint: TextPaint, maxWidth: Float): String {
    val width = paint.measureText(text)
    if (width <= maxWidth) return text
    
    val ellipsis = "..."
    val ellipsisWidth = paint.measureText(ellipsis)
    if (maxWidth <= ellipsisWidth) return ""
    
    val targetWidth = maxWidth - ellipsisWidth
    
    var currentWidth = 0f
    var charIndex = 0
    
    for (i in text.indices) {
        val charW = paint.measureText(text[i].toString()) // specific glyph width
        if (currentWidth + charW > targetWidth) {
             break
        }
        currentWidth += charW
        charIndex = i
    }
    
    // charIndex is the last character that fitted, so charIndex + 1 is the exclusive end of the
    // kept prefix.
    return text.substring(0, charIndex + 1) + ellipsis
}


/**
 * Builds the full 2358x4188 poster around the card from createPosterCardBitmap, passing every
 * parameter through to it unchanged. Any failure is logged and rethrown.
 */
suspend fun createPosterBitmapV2(
    context: Context,
    post: PostModel,
    element: PostElement? = null,
    npcName: String? = "魔法兔",
    inviteCode: String? = null,
    refreshTime: String? = "",
    inviteAddConjureNumber: Int? = 3
): Bitmap {

    return withContext(Dispatchers.IO) {

        // Square (1:1) if ratio == 1

        val coverWidth = post.coverWidth
        val coverHeight = post.coverHeight
        val coverRatio = if (coverWidth != null && coverHeight != null) {
            coverWidth.toFloat() / coverHeight.toFloat()
        } else {
            1.0f
        }

        // Calculate final ratio
        var finalRatio = coverRatio
        if (element != null && element.imageShape.width > 0) {
            val imageShape = element.imageShape
            finalRatio =
                1f * imageShape.width / imageShape.height
        }


        // Square means exactly 1f here too; the square card is shorter, so logo, card and slogan
        // are shifted toward the centre below.
        val isSquare = finalRatio == 1f

        val bitmapWidth = 2358
        val bitmapHeight = 4188
        val bitmapWidthF = bitmapWidth.toFloat()
        val bitmapHeightF = bitmapHeight.toFloat()
        val cardWidth = 1998f

        val bitmap = createBitmap(bitmapWidth, bitmapHeight)
        val canvas = Canvas(bitmap)
        // The card renders concurrently with this function's own cover download and background
        // drawing, and is awaited only just before it is drawn. The card fetches the cover by
        // itself, so the image is downloaded twice.
        val cardImage = async {
            createPosterCardBitmap(
                context = context,
                post = post,
                element = element,
                npcName = npcName,
                inviteCode = inviteCode,
                refreshTime = refreshTime,
                inviteAddConjureNumber = inviteAddConjureNumber
            )
        }

        try {
            val coverUrl = if (element != null) element.imageUrl else post.cover

            val url = urlPrefix + coverUrl
            val uri = url.toUri()
            val remoteBitmap = getBitmapFromRemoteUri(context, uri)

            if (remoteBitmap != null) {
                // The cover is scaled to 20% of the poster, 471x837, ignoring its own ratio.
                // Blurring this small copy and stretching it back to 2358x4188 spreads the
                // radius-24 blur about five times wider and processes a twenty-fifth of the
                // pixels.
                val resizeRemote = remoteBitmap.scale(
                    (bitmapWidthF * 0.2f).toInt(),
                    (bitmapHeightF * 0.2f).toInt(), true
                )
                val blurBitmap = resizeRemote.blur(24)
                val blurDraw = blurBitmap.scale(bitmapWidth, bitmapHeight, true)
                canvas.drawBitmap(
                    blurDraw,
                    0f,
                    0f,
                    null
                )

                // Draw dark overlay
                val overlayRect = RectF(0f, 0f, bitmapWidthF, bitmapHeightF)
                val overlayPaint = Paint().apply {
                    // Black at alpha 150 of 255, about 59%, darkens the blurred background behind
                    // the card, logo and slogan.
                    color = AndroidColor.argb(150, 0, 0, 0)
                }
                canvas.drawRect(overlayRect, overlayPaint)

                // scale and blur may return the very instance they were given; recycling is
                // skipped in that case so a bitmap still referenced by the next stage is not
                // freed.
                if (resizeRemote != blurBitmap) {
                    resizeRemote.recycle()
                }
                if (blurBitmap != blurDraw) {
                    blurBitmap.recycle()
                }
            }

            val logoWidth = 618f
            val logoHeight = 186f
            val logoLeft = (bitmapWidthF - logoWidth) / 2
            // The 618-wide logo is centred at left (2358 − 618) / 2 = 870, and the square layout
            // moves it down by 168, from 162 to 330.
            val logoTop = if (isSquare) {
                162f + 168f
            } else {
                162f
            }
            val logoRight = logoLeft + logoWidth
            val logoBottom = logoTop + logoHeight
            val logoRect = RectF(logoLeft, logoTop, logoRight, logoBottom)
            val logoBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.poster_logov2)
            canvas.drawBitmap(logoBitmap, null, logoRect, null)




            val width = cardWidth // 1998f-rect
            // Scaling the card from 1728 to 1998 wide is a factor of 1.15625; 2772 × 1.15625 ≈
            // 3205 and 2196 × 1.15625 ≈ 2539, within about a pixel of 3204 and 2538, so the card
            // keeps its proportions. Left is (2358 − 1998) / 2 = 180.
            val cardHight = if (isSquare) {
                2538f
            } else {
                3204f
            } // Height varies by ratio.
            val left = (bitmapWidthF - width) / 2
            // A non-square card spans y 492 to 3696; a square one starts 330 lower, at 822, and
            // ends at 3360.
            val top = if (isSquare) {
                492f + 330f
            } else {
                492f
            }
            val right = left + width
            val bottom = top + cardHight
            val rect = RectF(left, top, right, bottom)

            // Awaiting here rethrows any failure from the card coroutine into the catch below.
            val cardHospImage = cardImage.await()
            canvas.drawBitmap(cardHospImage, null, rect, null)

            val sloganBitmap =
                BitmapFactory.decodeResource(context.resources, R.drawable.slogan_light)

            val sloganWidth = 966f
            val sloganHeight = 186f
            val sloganLeft = (bitmapWidthF - sloganWidth) / 2
            // The slogan is centred at left 696 and ends 162 above the poster bottom (4026), or
            // 354 above (3834) when square.
            val sloganBottom = if (isSquare) {
                bitmapHeightF - 354f
            } else {
                bitmapHeightF - 162f
            }
            val sloganTop = sloganBottom - sloganHeight
            val sloganRight = sloganLeft + sloganWidth
            val sloganRect = RectF(sloganLeft, sloganTop, sloganRight, sloganBottom)
            canvas.drawBitmap(sloganBitmap, null, sloganRect, null)

            bitmap
        } catch (e: Exception) {
            Log.e("PosterCanvas", "Error creating poster bitmap", e)
            throw e
        }
    }
}

/**
 * Composes nothing unless the model has a non-null cover. The invite values are read from the
 * shared view model on each composition, and any of them may be null, in which case
 * PosterContentV2 shows a placeholder or empty text.
 */
@Composable
fun PosterV2(
    model: PostModel? = null,
    visible: Boolean = false,
    contentSize: IntSize = IntSize.Zero,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    scale: Float = 0f,
    onDismiss: (() -> Unit)? = null,
    onSizeChanged: ((IntSize) -> Unit)? = null,
) {
    if (model?.cover != null) {
        OverlayDialog(
            visible,
            contentSize,
            dismissOnClickOutside = true,
            onDismiss = onDismiss,
        ) {

            val refreshTime = sharedViewModel.inviteInfo?.conjureRefreshTime
            val npcName = sharedViewModel.inviteInfo?.npc?.profile?.userName
            val inviteAddConjureNumber = sharedViewModel.inviteInfo?.inviteAddConjureNumber
            val inviterCode = sharedViewModel.inviteInfo?.invitationCode

            PosterContentV2(
                scale = scale,
                npcName = npcName,
                inviteCode = inviterCode,
                refreshTime = refreshTime,
                inviteAddConjureNumber = inviteAddConjureNumber,
                model = model,
                onSizeChanged = onSizeChanged
            )
        }
    }
}


/**
 * Lays out the same card at dp scale, with an explanatory text block beneath it. Unlike the
 * bitmap, it always uses the post cover and its ratio and never an element.
 */
@Composable
fun PosterContentV2(
    scale: Float = 0f,
    npcName: String? = "魔法兔",
    inviteCode: String? = null,
    refreshTime: String? = "",
    inviteAddConjureNumber: Int? = 3,
    model: PostModel? = null,
    onSizeChanged: ((IntSize) -> Unit)? = null,
) {

    val width = 288.dp
    val coverWidth = model?.coverWidth
    val coverHeight = model?.coverHeight
    val ratio = if (coverWidth != null && coverHeight != null) {
        coverWidth.toFloat() / coverHeight.toFloat()
    } else {
        1.0f
    }

    // Like the bitmap, only an exact ratio of 1 gives the shorter 366dp card.
    val height = if (ratio == 1f) 366.dp else 462.dp

    // The QR bitmap is kept across recompositions and stays null until the effect has generated
    // it, so the QR slot is empty at first.
    val qrcodeState = remember { mutableStateOf<Bitmap?>(null) }

    // Keyed on the uid, so the code is regenerated only when the uid changes; a null uid still
    // yields a code, with an empty id.
    LaunchedEffect(key1 = model?.uid) {
        qrcodeState.value =
            com.synelor.ducduc.utils.generateQRCode(
                "https://app.example/post2d?uid=${model?.uid ?: ""}",
                backgroundColor = AndroidColor.argb(1f, 0.9529412f, 0.9529412f, 0.9529412f)
            )
    }


    // onGloballyPositioned comes before graphicsLayer, and graphicsLayer does not change layout
    // size, so the size reported is unscaled. The scale only affects drawing, and the default 0
    // draws nothing.
    Column(
        modifier = Modifier
            .wrapContentSize()
            .onGloballyPositioned { coords ->
                onSizeChanged?.invoke(coords.size)
            }
            .graphicsLayer(
                scaleX = scale,
                scaleY = scale,
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .width(width)
                .height(height)
                .clip(RoundedCornerShape(24.dp))
                .background(Color.White),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize(),

                horizontalAlignment = Alignment.Start
            ) {

                // The aspect ratio equals the cover ratio, so the cover fills the full card width
                // at its natural height.
                DucDucImage(
                    url = urlPrefix + model?.cover,
                    contentDescription = "作品",
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(ratio),
                    contentScale = ContentScale.Fit
                )
                // The info row fills the height left under the cover; the text column takes weight
                // 1 while the QR image keeps its 50dp.
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {

                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(2.dp)
                        ) {
                            DucDucImage(
                                url = urlPrefix + (model?.userInfo?.avatar),
                                contentDescription = "头像",
                                modifier = Modifier
                                    .size(20.dp)
                                    .clip(CircleShape),
                                contentScale = ContentScale.Fit
                            )

                            // A missing name shows a placeholder here, while the bitmap draws
                            // empty text instead.
                            Text(
                                text = model?.userInfo?.userName ?: "佚名",
                                color = Color.Black,
                                fontSize = 10.sp,
                                fontFamily = sourceHanBold,
                                lineHeight = 16.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }

                        val title = model?.title
                        val text = model?.text
                        val content =
                            if (!title.isNullOrBlank()) title else (if (!text.isNullOrBlank()) text else "")

                        Text(
                            text = content,
                            color = Color.Black,
                            fontSize = 10.sp,
                            fontFamily = sourceHanBold,
                            lineHeight = 16.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )

                        // Two spans in one Text keep label and code on one line in regular and
                        // bold weights, like the bitmap's two drawText calls.
                        Text(
                            text = buildAnnotatedString {
                                withStyle(
                                    SpanStyle(
                                        fontFamily = sourceHanRegular,
                                    )
                                ) {
                                    append("邀请码：")
                                }
                                withStyle(
                                    SpanStyle(
                                        fontFamily = sourceHanBold,
                                    )
                                ) {
                                    append(inviteCode ?: "------")
                                }
                            },
                            color = Color.Black.copy(alpha = 0.75f),
                            fontSize = 7.sp,
                            lineHeight = 11.sp,
                            maxLines = 1,
                        )
                    }
                    qrcodeState.value?.let { qrcode ->
                        Image(
                            bitmap = qrcode.asImageBitmap(),
                            contentDescription = "二维码",
                            modifier = Modifier.size(50.dp)
                        )
                    }
                }

            }

        }
        // 结构留白
        Spacer(
            modifier = Modifier.height(18.dp)
        )

        // The explanatory text sits outside the white card, 270dp wide and centred, in white.
        Column(
            modifier = Modifier.width(270.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "邀请新用户注册成功后：",
                color = Color.White,
                fontSize = 10.sp,
                fontFamily = sourceHanBold,
                lineHeight = 13.sp,
            )
            // A null npcName or count is shown as empty text.
            Text(
                text = "我与好友的召唤 @${npcName ?: ""} 次数各自 +${inviteAddConjureNumber ?: ""}",
                color = Color.White,
                fontSize = 10.sp,
                fontFamily = sourceHanBold,
                lineHeight = 13.sp,
            )
            // refreshTime is inserted directly before the closing words; null shows nothing.
            Text(
                text = "（未使用的召唤次数${refreshTime ?: ""} 过期）",
                color = Color.White,
                fontSize = 10.sp,
                fontFamily = sourceHanBold,
                lineHeight = 13.sp,
            )
        }

        Spacer(
            modifier = Modifier.height(8.dp)
        )

    }

}

@Preview
@Composable
fun PreviewPosterV2() {

    // Previews the layout with every default on a 500dp black box: the null model gives ratio 1
    // and the 366dp square card, and the missing invite code shows dashes.
    Box(
        modifier = Modifier
            .size(500.dp)
            .background(Color.Black),
        contentAlignment = Alignment.Center,
    ) {
        PosterContentV2()
    }
}
