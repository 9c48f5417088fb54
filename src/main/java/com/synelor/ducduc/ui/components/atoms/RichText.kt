/*
 * Renders a string in which bracketed img tags become inline images inside a Compose Text. The tag
 * regex is walked twice. parseRichText turns the string into an AnnotatedString that holds
 * inline-content ids, and buildInlineContent maps those ids to placeholders and image composables.
 * Both number the tags from 0 in match order, so the ids only line up when both see the same
 * string. parseImageInfo splits each tag body into type, path, size and margins, and the String
 * extensions write, query or strip tags in that same form.
 */
package com.synelor.ducduc.ui.components.atoms

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.ui.fonts.sourceHanMedium

/**
 * The annotated string is remembered per text, and the inline map per text and imageFontSize, so a
 * recomposition with unchanged inputs reuses both. fontSize sizes only the glyphs; images without
 * an explicit size take imageFontSize for both sides.
 */
@Composable
fun RichText(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 14.sp,
    fontFamily: FontFamily = sourceHanMedium,
    color: Color = Color.Black,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    imageFontSize: Float = 20f,
    lineHeight: TextUnit = TextUnit.Unspecified
) {
    val annotatedText = remember(text) {
        parseRichText(text)
    }

    // Called directly rather than inside remember because it is composable and reads LocalContext;
    // it applies its own remember.
    val inlineContent = buildInlineContent(text, imageFontSize)

    Text(
        text = annotatedText,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontFamily = fontFamily,
        lineHeight = lineHeight,
        overflow = overflow,
        maxLines = maxLines,
        inlineContent = inlineContent
    )
}

/**
 * Copies the text between tags and puts an inline-content id where each tag stood, so the tag text
 * never appears. For "a[img:x]b[img:y]" the ids are image_0 and image_1, with margin ids only
 * where margins are set.
 */
private fun parseRichText(text: String): AnnotatedString {
    return buildAnnotatedString {
        val imageRegex = Regex("\\[img:([^\\]]+)\\]")
        var lastIndex = 0
        var imageId = 0

        // The 20.sp default only fills size fields this function ignores; only the margins are
        // read here.
        imageRegex.findAll(text).forEach { matchResult ->
            val imageInfo = parseImageInfo(matchResult.groupValues[1], 20.sp)

            // 添加图片前的文本
            val beforeText = text.substring(lastIndex, matchResult.range.first)
            // A start margin is added only when there is text since the previous tag, so a tag at
            // the very start or directly after another tag gets no leading gap.
            if (beforeText.isNotEmpty()) {
                append(beforeText)
                // 添加起始边距占位符
                if (imageInfo != null && imageInfo.marginStart > 0f) {
                    appendInlineContent("margin_start_$imageId", " ")
                }
            }

            // 添加图片占位符
            appendInlineContent("image_$imageId", "[图片]")

            // 添加结束边距占位符
            val afterText = text.substring(matchResult.range.last + 1)
            // afterText runs to the end of the whole string, not to the next tag, so any later
            // content, even another tag, allows the end margin. When the tag parsed to null, the
            // image id is still appended but the map has no entry for it, so Text shows the
            // alternate text in its place.
            if (afterText.isNotEmpty() && imageInfo != null && imageInfo.marginEnd > 0f) {
                appendInlineContent("margin_end_$imageId", " ")
            }

            lastIndex = matchResult.range.last + 1
            // Incremented for every match, including ones parseImageInfo rejects, which keeps the
            // ids equal to those counted in buildInlineContent.
            imageId++
        }

        // 添加剩余的文本
        if (lastIndex < text.length) {
            // Text after the last tag, or the whole string when there are no tags.
            append(text.substring(lastIndex))
        }
    }
}

/**
 * Fields are split on ':', and a part starting with "//" is joined back to the part before it, so a
 * scheme separator stays in the path. Any other colon inside the path adds a part and shifts the
 * later fields.
 * Any count above four yields null, for example "url:a.png:24x16:2:9".
 */
private fun parseImageInfo(imageTag: String, defaultSize: TextUnit): ImageInfo? {
    val parts = imageTag.split(":").fold(mutableListOf<String>()) { acc, part ->
        if (part.startsWith("//") && acc.isNotEmpty()) acc[acc.lastIndex] += ":$part" else acc.add(part)
        acc
    }

    return when (parts.size) {
        1 -> {
            // 兼容旧格式 img:path
            val path = parts[0]
            val type = if (path.startsWith("http")) ImageType.URL else ImageType.PATH
            ImageInfo(type, path, defaultSize.value, defaultSize.value)
        }
        // Type names match case-insensitively and unknown names fall back to PATH; the same
        // mapping repeats for three and four parts.
        2 -> {
            // [img:type:path]
            val type = when (parts[0].lowercase()) {
                "drawable" -> ImageType.DRAWABLE
                "url" -> ImageType.URL
                "path" -> ImageType.PATH
                else -> ImageType.PATH
            }
            val path = parts[1]
            ImageInfo(type, path, defaultSize.value, defaultSize.value)
        }
        3 -> {
            // [img:type:path:widthxheight]
            val type = when (parts[0].lowercase()) {
                "drawable" -> ImageType.DRAWABLE
                "url" -> ImageType.URL
                "path" -> ImageType.PATH
                else -> ImageType.PATH
            }
            val path = parts[1]
            // A malformed size falls back to the default for both sides, so "24" alone gives a
            // square of defaultSize.
            val size = parseSizeString(parts[2], defaultSize)
            ImageInfo(type, path, size.first, size.second)
        }
        4 -> {
            // [img:type:path:widthxheight:margin] 或 [img:type:path:widthxheight:start,end]
            val type = when (parts[0].lowercase()) {
                "drawable" -> ImageType.DRAWABLE
                "url" -> ImageType.URL
                "path" -> ImageType.PATH
                else -> ImageType.PATH
            }
            val path = parts[1]
            val size = parseSizeString(parts[2], defaultSize)
            val margin = parseMarginString(parts[3])
            ImageInfo(type, path, size.first, size.second, margin.first, margin.second)
        }
        else -> null
    }
}

/**
 * 解析尺寸字符串 "widthxheight"
 */
private fun parseSizeString(sizeStr: String, defaultSize: TextUnit): Pair<Float, Float> {
    return try {
        // x, X and * all separate the sides: "24x16" and "24*16" both give (24, 16). "24x16x8" has
        // three pieces and falls back to the default, and a non-numeric piece throws
        // NumberFormatException, caught below.
        val dims = sizeStr.split("x", "X", "*")
        if (dims.size == 2) {
            Pair(dims[0].toFloat(), dims[1].toFloat())
        } else {
            Pair(defaultSize.value, defaultSize.value)
        }
    } catch (e: Exception) {
        Pair(defaultSize.value, defaultSize.value)
    }
}

/**
 * 解析边距字符串
 * 支持 "4" (统一设置) 或 "2,6" (start,end)
 */
private fun parseMarginString(marginStr: String): Pair<Float, Float> {
    return try {
        // "4" gives (4, 4) and "2,6" gives (2, 6); three or more values, or any non-number, give
        // no margin at all.
        val parts = marginStr.split(",")
        when (parts.size) {
            2 -> Pair(parts[0].toFloat(), parts[1].toFloat()) // start,end
            1 -> {
                val margin = parts[0].toFloat()
                Pair(margin, margin) // 统一设置
            }
            else -> Pair(0f, 0f)
        }
    } catch (e: Exception) {
        Pair(0f, 0f)
    }
}

/**
 * Builds the id-to-content map for the ids parseRichText emits, using imageFontSize as the default
 * image size; tags that parse to null get no entries.
 */
@Composable
private fun buildInlineContent(text: String, imageFontSize: Float): Map<String, InlineTextContent> {
    // Read during composition, outside remember, because the remember calculation is not
    // composable; the image lambdas capture it for drawable lookups.
    val context = LocalContext.current

    // Keyed only on text and imageFontSize, so a change of context alone does not rebuild the map.
    return remember(text, imageFontSize) {
        val inlineContent = mutableMapOf<String, InlineTextContent>()
        val imageRegex = Regex("\\[img:([^\\]]+)\\]")
        var imageId = 0

        imageRegex.findAll(text).forEach { matchResult ->
            val imageInfo = parseImageInfo(matchResult.groupValues[1], imageFontSize.sp)

            if (imageInfo != null) {
                val beforeText = text.substring(0, matchResult.range.first)
                val afterText = text.substring(matchResult.range.last + 1)

                // 计算边距占位符的尺寸
                val marginStartPlaceholder = if (beforeText.isNotEmpty() && imageInfo.marginStart > 0) {
                    Placeholder(
                        width = imageInfo.marginStart.sp,
                        height = imageInfo.heightSp,
                        placeholderVerticalAlign = PlaceholderVerticalAlign.Center
                    )
                } else null

                // Margin placeholders are as wide as the margin and as tall as the image,
                // centered, so the gap lines up vertically with the image.
                val marginEndPlaceholder = if (afterText.isNotEmpty() && imageInfo.marginEnd > 0) {
                    Placeholder(
                        width = imageInfo.marginEnd.sp,
                        height = imageInfo.heightSp,
                        placeholderVerticalAlign = PlaceholderVerticalAlign.Center
                    )
                } else null

                if (marginStartPlaceholder != null) {
                    inlineContent["margin_start_$imageId"] = InlineTextContent(
                        placeholder = marginStartPlaceholder
                    ) {
                        // The drawn spacer uses the same number in dp while the reserved width is
                        // in sp; the two agree when the font scale is 1.
                        Spacer(Modifier.width(imageInfo.marginStart.dp))
                    }
                }

                // 图片占位符
                inlineContent["image_$imageId"] = InlineTextContent(
                    placeholder = Placeholder(
                        width = imageInfo.widthSp,
                        height = imageInfo.heightSp,
                        placeholderVerticalAlign = PlaceholderVerticalAlign.Center
                    )
                ) {
                    // Centered box at the image's dp size; the sp placeholder above reserves the
                    // line space whether or not anything is drawn inside.
                    Box(
                        modifier = Modifier.size(imageInfo.widthDp, imageInfo.heightDp),
                        contentAlignment = Alignment.Center
                    ) {
                        when (imageInfo.type) {
                            ImageType.DRAWABLE -> {
                                val drawableId = getDrawableId(context, imageInfo.path)
                                // getIdentifier returns 0 for an unknown name, and getDrawableId
                                // also returns 0 on exception, so the box then stays empty and
                                // shows as a blank gap.
                                if (drawableId != 0) {
                                    Image(
                                        painter = painterResource(id = drawableId),
                                        contentDescription = "inline image",
                                        modifier = Modifier
                                            .size(imageInfo.widthDp, imageInfo.heightDp)
                                            .clip(RoundedCornerShape(4.dp)),
                                        contentScale = ContentScale.Crop
                                    )
                                }
                            }
                            ImageType.URL -> {
                                DucDucImage(
                                    url = imageInfo.path,
                                    contentDescription = "inline image",
                                    modifier = Modifier
                                        .size(imageInfo.widthDp, imageInfo.heightDp)
                                        .clip(RoundedCornerShape(4.dp)),
                                    contentScale = ContentScale.Crop
                                )
                            }
                            ImageType.PATH -> {
                                // PATH tags hold a relative path; urlPrefix is prepended to form
                                // the address passed to DucDucImage.
                                DucDucImage(
                                    url = urlPrefix + imageInfo.path,
                                    contentDescription = "inline image",
                                    modifier = Modifier
                                        .size(imageInfo.widthDp, imageInfo.heightDp)
                                        .clip(RoundedCornerShape(4.dp)),
                                    contentScale = ContentScale.Crop
                                )
                            }
                        }
                    }
                }

                if(marginEndPlaceholder != null) {
                    inlineContent["margin_end_$imageId"] = InlineTextContent(
                        placeholder = marginEndPlaceholder
                    ) {
                        Spacer(Modifier.width(imageInfo.marginEnd.dp))
                    }
                }
            }

            // Counted outside the null check so the ids stay aligned with parseRichText when a tag
            // is rejected.
            imageId++
        }

        inlineContent
    }
}

/**
 * Looks up a drawable by resource name in the app's own package, such as "ic_star" for
 * R.drawable.ic_star, and yields 0 when the name is not found.
 */
private fun getDrawableId(context: Context, resourceName: String): Int {
    return try {
        context.resources.getIdentifier(
            resourceName,
            "drawable",
            context.packageName
        )
    } catch (e: Exception) {
        0
    }
}

/**
 * Parsed form of one tag. width and height are plain numbers that the extensions below read as dp
 * or sp, and margins default to 0, meaning no gap. marginDp reports one margin only when start and
 * end are equal, so (2, 6) reads as 0.
 */
data class ImageInfo(
    val type: ImageType,
    val path: String,
    val width: Float,
    val height: Float,
    val marginStart: Float = 0f,
    val marginEnd: Float = 0f
) {
    // 兼容 marginDp 的属性（可选）
    val marginDp: Float
        get() = if (marginStart == marginEnd) marginStart else 0f
}

// 扩展属性
val ImageInfo.widthDp: Dp get() = width.dp
val ImageInfo.heightDp: Dp get() = height.dp
/**
 * The sp forms size the text placeholders, which scale with the font; the dp forms size the
 * composables drawn into them.
 */
val ImageInfo.widthSp: TextUnit get() = width.sp
val ImageInfo.heightSp: TextUnit get() = height.sp

// 扩展函数 - 支持边距
fun String.insertImage(
    imagePath: String,
    position: Int = this.length,
    imageType: ImageType = ImageType.PATH,
    width: Int? = null,
    height: Int? = null,
    marginStart: Float = 0f,
    marginEnd: Float = 0f
): String {
    // Writes the form parseImageInfo reads, with the type name lowercased:
    // "hi".insertImage("a.png", width = 24, height = 16) gives "hi[img:path:a.png:24x16]".
    val tagBuilder = StringBuilder("[img:")
    tagBuilder.append(imageType.name.lowercase())
    tagBuilder.append(":")
    tagBuilder.append(imagePath)

    // Size is written only when both width and height are given, and margins only after a size,
    // since the margin is the fourth field and needs the third before it.
    if (width != null && height != null) {
        tagBuilder.append(":${width}x${height}")

        if (marginStart > 0 || marginEnd > 0) {
            // Always the start,end form with Float text: marginStart 2f gives ":2.0,0.0", which
            // parseMarginString reads back as (2, 0).
            tagBuilder.append(":${marginStart},${marginEnd}")
        }
    }

    tagBuilder.append("]")
    val imageTag = tagBuilder.toString()

    // A position at or past the end appends the tag; a negative position makes substring throw.
    return if (position >= this.length) {
        this + imageTag
    } else {
        this.substring(0, position) + imageTag + this.substring(position)
    }
}

/**
 * Same as insertImage with type DRAWABLE; resourceName is later resolved with getIdentifier.
 */
fun String.insertDrawable(
    resourceName: String,
    position: Int = this.length,
    width: Int? = null,
    height: Int? = null,
    marginStart: Float = 0f,
    marginEnd: Float = 0f
): String {
    return this.insertImage(
        resourceName,
        position,
        ImageType.DRAWABLE,
        width,
        height,
        marginStart,
        marginEnd
    )
}

/**
 * Same as insertImage with type URL, so the address is used as given, without urlPrefix.
 */
fun String.insertUrl(
    url: String,
    position: Int = this.length,
    width: Int? = null,
    height: Int? = null,
    marginStart: Float = 0f,
    marginEnd: Float = 0f
): String {
    return this.insertImage(
        url,
        position,
        ImageType.URL,
        width,
        height,
        marginStart,
        marginEnd
    )
}

/**
 * True for any bracketed img tag, even one parseImageInfo would reject, such as one with five
 * fields.
 */
fun String.hasImages(): Boolean {
    return this.contains(Regex("\\[img:([^\\]]+)\\]"))
}

/**
 * Tags that parse to null are dropped by mapNotNull, so the list can be shorter than the tag
 * count; defaultSize only fills sizes the tags leave out.
 */
fun String.extractImageInfos(defaultSize: TextUnit = 20.sp): List<ImageInfo> {
    return Regex("\\[img:([^\\]]+)\\]").findAll(this).mapNotNull { matchResult ->
        parseImageInfo(matchResult.groupValues[1], defaultSize)
    }.toList()
}

/**
 * Paths exactly as stored in the tags, without urlPrefix for PATH entries.
 */
fun String.extractImagePaths(): List<String> {
    return this.extractImageInfos().map { it.path }
}

/**
 * Strips every tag, parseable or not, leaving no space where it stood.
 */
fun String.removeImages(): String {
    return this.replace(Regex("\\[img:([^\\]]+)\\]"), "")
}
