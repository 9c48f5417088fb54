/*
 * Renders one compact hashtag chip: a leading icon or cover image, the tag name, and an optional
 * remove icon, with colors chosen from the tag's type and the given HashTagStyle. The background
 * is computed first. The border is then derived from whether that background came out exactly
 * white, and the bordered style overrides it afterwards. A tap goes to the caller's onClick when
 * one is supplied. Otherwise the tag type decides where to navigate, and circle and topic tags are
 * first fetched through CommunityViewModel in a coroutine. The chip holds no state of its own;
 * removal only invokes onRemove.
 */
package com.synelor.ducduc.ui.components.common.tag

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.HashTag
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.ui.theme.BGGrayColor
import com.synelor.ducduc.ui.theme.BorderColor
import com.synelor.ducduc.ui.theme.TagBgGray
import com.synelor.ducduc.ui.theme.TagBgGreen
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.MediaLoader
import kotlinx.coroutines.launch

/**
 * 带有前置图标和文本的标签按钮组件。
 *
 * @param hashTag 要显示的文本标签内容。
 * @param modifier 应用于标签按钮的修饰符。
 * @param onClick 当标签按钮被点击时执行的回调。
 * @param style 标签按钮的样式。
 */
@Composable
fun HashTagItem(
    hashTag: HashTag,
    navController: NavController,
    sharedViewModel: SharedViewModel,
    communityViewModel: CommunityViewModel = hiltViewModel(),
    modifier: Modifier = Modifier,
    onTopicClick: ((TopicModel) -> Unit)? = null,
    onClick: ((HashTag) -> Unit)? = null,
    style: HashTagStyle = HashTagStyle.Normal,
    showRemove: Boolean = false,
    onRemove: ((HashTag) -> Unit)? = null,
) {
    // 协程
    val scope = rememberCoroutineScope()

    // 背景色
    var backgroundColor = when (style) {
        // Gray style gives BGGrayColor as the base and every other style gives TagBgGray; this
        // base becomes `it` below and is used only for plain topic tags.
        HashTagStyle.Gray -> BGGrayColor
        else -> TagBgGray
    }.let {
        // Meme topic tags get a green background, except under Gray style.
        val greenTagBg = when (style) {
            HashTagStyle.Gray -> BGGrayColor
            else -> TagBgGreen
        }

        // Circle tags are transparent under TransparentWithBorder and white under every other
        // style.
        val circleTagBg = when (style) {
            HashTagStyle.TransparentWithBorder -> Color.Transparent
            else -> Color.White
        }

        when {
            // The type checks run in order, so the first matching predicate wins. Template tags
            // are white under every style, and a tag matching no type falls back to the theme's
            // surfaceVariant.
            hashTag.isTypeTemplate() -> Color.White
            hashTag.isTypeCircle() -> circleTagBg
            hashTag.isTypeTopic() -> it
            hashTag.isTypeMemeTopic() -> greenTagBg
            else -> MaterialTheme.colorScheme.surfaceVariant
        }
    }

    // 文字色
    val textColor = when (style) {
        // White style gives white text, while Gray and TransparentWithBorder both dim the main
        // text color to 60% opacity.
        HashTagStyle.White -> Color.White
        HashTagStyle.Gray -> textMainColor.copy(0.6f)
        HashTagStyle.TransparentWithBorder -> textMainColor.copy(0.6f)
        else -> textMainColor
    }

    // 边框色
    var borderColor = when (backgroundColor) {
        // A visible border appears only when the background is exactly Color.White, for example a
        // template tag or a circle tag outside TransparentWithBorder; other backgrounds get a
        // transparent border.
        Color.White -> BorderColor
        else -> Color.Transparent
    }

    // This runs after the background-based choice, so TransparentWithBorder always gets a
    // 30%-opacity main-color border, even on a transparent circle tag.
    if (style == HashTagStyle.TransparentWithBorder) {
        borderColor = textMainColor.copy(alpha = 0.3f)
    }

    // The handler is remembered keyed on everything it reads, so it is rebuilt whenever any of
    // those inputs changes; the colors and style are not keys because the handler does not use
    // them.
    val onClickHandler = remember(onClick, hashTag, scope, communityViewModel, navController, onTopicClick) {
        {
            // A supplied onClick replaces all of the built-in navigation below.
            if (onClick == null) {
                when {
                    hashTag.isTypeTemplate() -> {
                        // Template tags navigate directly by uid, with no lookup.
                        GlobalNavigator.navigateTemplateSafely(hashTag.uid)
                    }

                    hashTag.isTypeCircle() -> {
                        // The circle is fetched by uid in the composition-scoped coroutine. If
                        // getCircle returns null, nothing happens, and the fetch is cancelled if
                        // the chip leaves composition.
                        scope.launch {
                            communityViewModel.getCircle(hashTag.uid)?.let {
                                GlobalNavigator.navigateCircleDetailSafely(navController, it)
                            }
                        }
                    }

                    hashTag.isTypeTopic() || hashTag.isTypeMemeTopic() -> {
                        scope.launch {
                            communityViewModel.getTopic(hashTag.uid)?.let {
                                // 判断当前路由是否 TOPICDETAIL
                                val currentRoute =
                                    navController.currentBackStackEntry?.destination?.route
                                // When the current route is already TOPICDETAIL, the fetched topic
                                // is handed to onTopicClick instead of pushing another detail
                                // screen. If onTopicClick is null in that case, the tap does
                                // nothing.
                                if (currentRoute == "TOPICDETAIL") {
                                    onTopicClick?.invoke(it)
                                } else {
                                    GlobalNavigator.navigateTopicDetailSafely(navController, it)
                                }
                            }
                        }
                    }
                }
            } else {
                onClick.invoke(hashTag)
            }
        }
    }

    // The corner radius is 10dp for the bordered style and 30dp, a full pill at 24dp height,
    // otherwise. Border and background draw with this shape before clip and clickable, and padding
    // comes after clickable, so the whole chip area stays tappable.
    val mainShape = RoundedCornerShape(if (style == HashTagStyle.TransparentWithBorder) 10.dp else 30.dp)
    // 使用 Compose 组件构建标签视图
    Row(
        modifier = modifier
            .height(24.dp)
            .border(0.5.dp, borderColor, mainShape)
            .background(backgroundColor, mainShape)
            .clip(mainShape)
            .clickable { onClickHandler() }
            .padding(4.dp, 0.dp, 6.dp, 0.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Topic and meme topic tags show a bundled hashtag icon. Other types show the cover only
        // when it is non-null, so a coverless tag begins directly with its name.
        if (hashTag.isTypeTopic() || hashTag.isTypeMemeTopic()) {
            val topicRes =
                if (hashTag.isTypeTopic()) R.drawable.ic_hashtag_normal else R.drawable.ic_hashtag_meme

            // Gray style swaps in the gray icon variants and also dims the icon to 60% alpha.
            val topicGrayRes =
                if (hashTag.isTypeTopic()) R.drawable.ic_hashtag_normal_gray else R.drawable.ic_hashtag_meme_gray
            Image(
                painterResource(
                    when (style) {
                        HashTagStyle.Gray -> topicGrayRes
                        else -> topicRes
                    }
                ),
                null,
                Modifier
                    .size(16.dp)
                    .clip(CircleShape)
                    .alpha(if (style == HashTagStyle.Gray) 0.6f else 1.0f)
            )
        } else {
            // The cover URL is formatted through MediaLoader with the "image" kind. It is clipped
            // to a 3dp rounded square under the bordered style and to a circle otherwise.
            hashTag.cover?.let {
                DucDucImage(
                    url = MediaLoader.formatMediaUrl(it, "image"),
                    contentDescription = "image",
                    modifier = Modifier
                        .size(16.dp)
                        .then(
                            if (style == HashTagStyle.TransparentWithBorder) Modifier.clip(
                                RoundedCornerShape(
                                    3.dp
                                )
                            ) else Modifier.clip(CircleShape)
                        ),
                    contentScale = ContentScale.Crop,
                    quality = 100,
                    crossfade = true,
                )
            }
        }
        // 添加文本
        Text(
            text = hashTag.name ?: "",
            color = textColor,
            fontSize = 10.sp,
            lineHeight = 10.sp,
            overflow = TextOverflow.Ellipsis,
            softWrap = false, // 控制是否自动换行，false 表示不自动换行
            maxLines = 1
        )

        // 删除按钮
        if (showRemove) {
            // The remove icon has its own noEffectClickable handler, separate from the chip's
            // click. If onRemove is null, tapping it does nothing.
            Image(
                painterResource(R.drawable.ic_hashtag_remove),
                null,
                Modifier
                    .size(13.dp)
                    .clip(CircleShape)
                    .noEffectClickable { onRemove?.invoke(hashTag) },
            )
        }
    }
}
