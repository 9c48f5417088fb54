/*
 * Renders one post card as a column with three parts: a top area, an optional caption, and a
 * footer row. The top area is either the post's cover, drawn by PostCardContent in a box sized to
 * the post's aspect ratio, or a fixed-height coloured block that shows the post's text with
 * PostCardBoxContent laid over it. The caption below a cover comes from the first available of the
 * title, the text (with an @-mention when the author is an NPC), or the user prompt. The footer
 * shows the author and a like control, or only a timestamp while the post's status is
 * "generating". The like handler bumps the shared likeAnimationTrigger counter, which is also
 * passed into both top-area composables.
 */
package com.synelor.ducduc.ui.screens.album

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.synelor.ducduc.R
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.cover
import com.synelor.ducduc.network.model.ratio
import com.synelor.ducduc.network.model.titleOrText
import com.synelor.ducduc.track.ReportLikeUpdate
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.atoms.ImageInfo
import com.synelor.ducduc.ui.components.atoms.RichText
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.modifiers.animatedClickScale
import com.synelor.ducduc.ui.theme.NPCAtColor
import com.synelor.ducduc.ui.theme.npcColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.utils.formatNumberWithUnit
import com.synelor.ducduc.utils.formatTime
import com.synelor.ducduc.utils.navigateSafely

import kotlinx.coroutines.Job

/**
 * Holds every input the card needs as constructor fields, so a caller only has to invoke the
 * instance inside a column. likeAnimationTrigger is a state object owned by the caller: this class
 * only increments it and passes it on to the content composables.
 */
class PostCardColumnContent(
    private val post: PostModel,
    private val tagInfo: ImageInfo?,
    private val density: Density,
    private val simpleMode: Boolean,
    private val remixButton: (@Composable () -> Unit)?,
    private val onRemixButtonPositioned: ((LayoutCoordinates) -> Unit)?,
    private val enabled: Boolean,
    private val index: Int,
    private val clickFrom: String,
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
    private val likeAnimationTrigger: MutableIntState,
    private val disableNavigateToProfile: Boolean,
    private val onClickLike: ((PostModel, String) -> Job?)?
) {
    /**
     * Composable invoke operator, so an instance can be called like a function. Every branch reads
     * the post fields on each recomposition and does not cache them.
     */
    @Composable
    operator fun invoke(card: ColumnScope) {
        // Compose's aspectRatio needs a positive ratio, and height becomes width divided by ratio.
        // For example, a width of 180dp with a ratio of 0.75 gives a height of 240dp.
        val ratio = post.ratio
        val boxModifier = Modifier
            .fillMaxWidth()
            .aspectRatio(ratio)
        // Remembered per card across recompositions and handed to PostCardContent; it starts at
        // 0f. The footer uses a separate integer state for its own like animation.
        val clickScaleState = remember { mutableFloatStateOf(0f) }
        Column() {
            // This flag decides both the top area and whether a caption row appears under it.
            // Without a cover, the text shows inside the coloured block and no caption is drawn
            // below.
            val hasCover = post.cover != null
            if (hasCover) {
                // BoxWithConstraints exposes the box's measured size to PostCardContent. That size
                // follows boxModifier, so it is full width at the post's ratio.
                BoxWithConstraints(
                    modifier = boxModifier
                ) {
                    PostCardContent(
                        density, clickScaleState, ratio, post, simpleMode,
                        remixButton, onRemixButtonPositioned, enabled, index,
                        clickFrom, sharedViewModel, navController, likeAnimationTrigger
                    )
                }
            } else {
                // Without a cover, the card falls back to a fixed 180dp block whose text comes
                // from the titleOrText extension.
                val text = post.titleOrText
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(180.dp)
                        .background(Color(0xFFE2EFD4))
                        .padding(horizontal = 16.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // A non-null title switches the text to 16sp bold, and otherwise it uses 14sp
                    // medium. The check is only for null, so a blank title still counts as a title
                    // here.
                    Text(
                        text = text,
                        modifier = Modifier
                            .padding(horizontal = 12.dp)
                            .padding(top = 8.dp),
                        color = textDefaultColor,
                        fontSize = if (post.title == null) 14.sp else 16.sp,
                        fontFamily = if (post.title == null) sourceHanMedium else sourceHanBold,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Fills the whole text block so PostCardBoxContent can lay its own content
                    // over the text, sharing likeAnimationTrigger with the rest of the card.
                    BoxWithConstraints(Modifier.fillMaxSize()) {
                        PostCardBoxContent(density, likeAnimationTrigger)
                    }
                }
            }
            // Title, text or user prompt below the cover
            val content = post.content
            // True only when content is non-null and userPrompt has at least one non-whitespace
            // character. A null content or a blank prompt both give false.
            val hasUserPrompt = !content?.userPrompt.isNullOrBlank()
            // Captions appear only under a cover. The order of precedence is a non-blank title,
            // then non-blank text, then a non-blank user prompt, and if none apply no caption is
            // drawn.
            if (hasCover) {
                val postTitle = post.title
                if (!postTitle.isNullOrBlank()) {
                    // Trimming drops leading and trailing whitespace so the two-line limit is not
                    // spent on blank space.
                    val title = postTitle.trim()
                    // With tag info, the string goes through createRichTextWithTag and is rendered
                    // by RichText. imageFontSize 13f matches the 13sp text, so the inline tag
                    // lines up with the letters. Without tag info, a plain Text with the same
                    // styling is used.
                    if (tagInfo != null) {
                        val abText = createRichTextWithTag(title, tagInfo)
                        RichText(
                            text = abText,
                            modifier = Modifier
                                .padding(horizontal = 12.dp)
                                .padding(top = 8.dp),
                            fontSize = 13.sp,
                            fontFamily = sourceHanMedium,
                            color = textDefaultColor,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            imageFontSize = 13f,
                            lineHeight = 16.sp
                        )
                    } else {
                        Text(
                            text = title,
                            modifier = Modifier
                                .padding(horizontal = 12.dp)
                                .padding(top = 8.dp),
                            color = textDefaultColor,
                            fontSize = 13.sp,
                            fontFamily = sourceHanMedium,
                            lineHeight = 16.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                    }
                } else {
                    // Reached only when the title is null or blank.
                    val text = post.text
                    if (!text.isNullOrBlank()) {
                        val authorNpc = post.authorNpc
                        // The @-mention form is used only when the author is an NPC and there is
                        // no user prompt. For example, userName "Duc" with text " hi " becomes
                        // "@Duc: hi".
                        if (authorNpc != null && !hasUserPrompt) {
                            val str = "@${authorNpc.profile.userName}: ${text.trim()}"
                            if (tagInfo != null) {
                                val abText = createRichTextWithTag(str, tagInfo)
                                RichText(
                                    text = abText,
                                    modifier = Modifier
                                        .padding(horizontal = 12.dp)
                                        .padding(top = 8.dp),
                                    fontSize = 13.sp,
                                    fontFamily = sourceHanMedium,
                                    color = textDefaultColor,
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                    imageFontSize = 13f,
                                    lineHeight = 16.sp
                                )
                            } else {

                                // Splits the mention into two spans: the @name in NPCAtColor and
                                // the ": text" part in the default colour. Both spans use 13sp
                                // medium.
                                Text(
                                    text = buildAnnotatedString {
                                        withStyle(
                                            SpanStyle(color = NPCAtColor,
                                                fontSize = 13.sp,
                                                fontFamily = sourceHanMedium
                                            )
                                        ) {
                                            append("@${authorNpc.profile.userName}")
                                        }
                                        withStyle(
                                            SpanStyle(color = textDefaultColor,
                                                fontSize = 13.sp,
                                                fontFamily = sourceHanMedium
                                            )
                                        ) {
                                            append(": ${text.trim()}")
                                        }
                                    },
                                    modifier = Modifier
                                        .padding(horizontal = 12.dp)
                                        .padding(top = 8.dp),
                                    fontFamily = sourceHanMedium,
                                    lineHeight = 16.sp,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 2
                                )
                            }
                        } else {
                            // Covers posts without an NPC author, and also NPC posts that carry a
                            // user prompt. In both cases the plain trimmed text is shown without a
                            // mention.
                            val title = text.trim()
                            if (tagInfo != null) {
                                val abText = createRichTextWithTag(title, tagInfo)
                                RichText(
                                    text = abText,
                                    modifier = Modifier
                                        .padding(horizontal = 12.dp)
                                        .padding(top = 8.dp),
                                    fontSize = 13.sp,
                                    fontFamily = sourceHanMedium,
                                    color = textDefaultColor,
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                    imageFontSize = 13f,
                                    lineHeight = 16.sp
                                )
                            } else {

                                Text(
                                    text = title,
                                    modifier = Modifier
                                        .padding(horizontal = 12.dp)
                                        .padding(top = 8.dp),
                                    color = textDefaultColor,
                                    fontSize = 13.sp,
                                    fontFamily = sourceHanMedium,
                                    lineHeight = 16.sp,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 2
                                )
                            }
                        }
                    } else if (hasUserPrompt) {
                        // Reached only when both the title and the text are null or blank and the
                        // prompt is non-blank. Both values are read through safe calls, so they
                        // are typed nullable.
                        val userName = post.authorNpc?.profile?.userName
                        val userPrompt = post.content?.userPrompt?.trim()
                        // Built before the tagInfo check, so createRichTextWithTag receives a
                        // tagInfo that may be null. The result is displayed only in the non-null
                        // branch below.
                        val ss = createRichTextWithTag("@${userName}: $userPrompt", tagInfo)
                        if (tagInfo != null) {
                            RichText(
                                text = ss,
                                modifier = Modifier
                                    .padding(horizontal = 12.dp)
                                    .padding(top = 8.dp),
                                fontSize = 13.sp,
                                fontFamily = sourceHanMedium,
                                color = textDefaultColor,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                                imageFontSize = 13f,
                                lineHeight = 16.sp
                            )
                        } else {
                            // Same two-span layout as the text mention above, but with the user
                            // prompt after the colon.
                            Text(
                                text = buildAnnotatedString {
                                    withStyle(
                                        SpanStyle(color = NPCAtColor,
                                            fontSize = 13.sp,
                                            fontFamily = sourceHanMedium
                                        )
                                    ) {
                                        append("@$userName")
                                    }
                                    withStyle(
                                        SpanStyle( color = textDefaultColor,
                                            fontSize = 13.sp,
                                            fontFamily = sourceHanMedium
                                        )
                                    ) {
                                        append(": $userPrompt")
                                    }
                                },
                                modifier = Modifier
                                    .padding(horizontal = 12.dp)
                                    .padding(top = 8.dp),
                                fontFamily = sourceHanMedium,
                                lineHeight = 16.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2
                            )
                        }
                    }
                }
            }

            // Footer row. The vertical padding of 2dp on top and 8dp on the bottom keeps it close
            // to the caption and leaves a gap before the card edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 12.dp, top = 2.dp, end = 12.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                val status = post.status
                // While the post is generating, the row shows only the timestamp, so there is no
                // avatar, name or like control to tap.
                if (status != "generating") {
                    // A counter rather than a flag. Each like tap adds 1, and animatedClickScale
                    // is given the new value, so every tap produces a fresh change even on
                    // repeated taps.
                    val scaleState = remember { mutableIntStateOf(0) }
                    // The first component of getMostEmoji is ignored. likeType is passed on to
                    // tracking and the like callback, and likeCount is shown next to the icon.
                    val (_, likeType, likeCount) = post.getMostEmoji()
                    // The avatar URL is plain string concatenation of urlPrefix and the user's
                    // avatar path.
                    val avatar = urlPrefix + post.userInfo.avatar
                    // The avatar's tap is enabled only when the card is enabled and profile
                    // navigation is not disabled. The lambda is remembered with keys for enabled,
                    // post, view model and controller, so it is rebuilt whenever one of these
                    // changes.
                    DucDucImage(
                        url = avatar,
                        contentDescription = stringResource(R.string.usr_avatar),
                        contentScale = ContentScale.FillBounds,
                        modifier = Modifier
                            .size(16.dp)
                            .clip(CircleShape)
                            .background(Color.Black.copy(alpha = 0.05f))
                            .clickable(enabled = enabled && !disableNavigateToProfile, onClick = remember(
                                enabled,
                                post,
                                sharedViewModel,
                                navController
                            ) {
                                {
                                    // Re-checks enabled and status inside the handler. A
                                    // signed-out user, meaning sharedViewModel.me is null, goes to
                                    // the login route. A signed-in user opens the author's
                                    // profile, with the view model passed as updateShareMutual.
                                    if (enabled && post.status != "generating") {
                                        if (sharedViewModel.me == null) {
                                            navController.navigateSafely("PHONE_LOGIN")
                                        } else {
                                            navController.navigateSafely(
                                                "UserInfo?userId=${post.userInfo.userId}",
                                                updateShareMutual = sharedViewModel
                                            )
                                        }
                                    }
                                }
                            }),
                        placeholderModifier = Modifier.clip(CircleShape),
                    )
                    Spacer(Modifier.width(6.dp))
                    // A null user name becomes an empty string, so the weighted Text still takes
                    // up the remaining row width.
                    val userName = post.userInfo.userName?:""
                    Text(
                        text = userName,
                        modifier = Modifier
                            .weight(1f)
                            .clickable(enabled = enabled && !disableNavigateToProfile, onClick = remember(
                                enabled,
                                post,
                                sharedViewModel,
                                navController
                            ) {
                                {
                                    // Same navigation rules as the avatar tap: the login route
                                    // when signed out, otherwise the author's profile by userId.
                                    if (enabled && post.status != "generating") {
                                        if (sharedViewModel.me == null) {
                                            navController.navigateSafely("PHONE_LOGIN")
                                        } else {
                                            navController.navigateSafely(
                                                "UserInfo?userId=${post.userInfo.userId}",
                                                updateShareMutual = sharedViewModel
                                            )
                                        }
                                    }
                                }
                            }),
                        color = if (post.userInfo.npc == true) npcColor else
                            textDefaultColor.copy(alpha = 0.6f),
                        fontSize = 10.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // Unlike the avatar and name, the like icon's tap depends only on enabled and
                    // ignores disableNavigateToProfile. Its remember keys include likeType and
                    // onClickLike, so the handler always uses the current like type and callback.
                    Image(
                        painter = painterResource(R.drawable.ic_like),
                        contentDescription = null,
                        modifier = Modifier
                            .size(10.dp)
                            .animatedClickScale(scaleState.intValue)
                            .clickable(onClick = remember(
                                enabled,
                                post,
                                index,
                                likeType,
                                onClickLike
                            ) {
                                {
                                    // The order of steps is: report the like to tracking, bump the
                                    // local scale counter, bump the shared animation trigger only
                                    // when likeType is "Like", and then call the optional
                                    // callback. The Job it returns is not kept.
                                    if (enabled && post.status != "generating") {
                                        ReportLikeUpdate(post, index, likeType)
                                        scaleState.intValue = scaleState.intValue + 1
                                        if (likeType == "Like") {
                                            likeAnimationTrigger.intValue = likeAnimationTrigger.intValue + 1
                                        }
                                        onClickLike?.invoke(post, likeType)
                                    }
                                }
                            }, enabled = enabled)
                    )
                    Spacer(Modifier.width(2.dp))
                    // The count is formatted with units according to the LocalIsOversea
                    // composition local, so the same number can read differently by region.
                    Text(
                        text = formatNumberWithUnit(likeCount, LocalIsOversea.current),
                        color = textDefaultColor.copy(alpha = 0.9f),
                        fontSize = 10.sp,
                    )
                } else {
                    // The generating branch shows only the post's formatted timestamp. Its weight
                    // of 1f makes it fill the row, and it is cut to one line with an ellipsis.
                    Text(
                        text = formatTime(post.timestamp, LocalIsOversea.current),
                        modifier = Modifier.weight(1f),
                        color = textDefaultColor.copy(alpha = 0.6f),
                        fontSize = 10.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }
    }
}
