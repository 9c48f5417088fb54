/*
 * Draws the header of a profile screen with Jetpack Compose. It has three parts: a fixed 50dp
 * strip with the back button, a small avatar and the right-hand actions; a row with the large
 * avatar, the name and the invite code; and below that a shortened bio, the counters, and either
 * edit and settings buttons or a follow button. The caller passes a top offset and a scroll
 * fraction, which are turned into a vertical shift and an alpha. scrollBehavior applies these to
 * the lower rows, so they slide and fade while the small avatar fades in. isSelf chooses between
 * the owner's controls and the visitor's controls, and ExtraText draws each counter.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.ui.LocalColon
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.message.MessageViewModel
import com.synelor.ducduc.ui.screens.post.FollowBtn
import com.synelor.ducduc.ui.theme.radiusAllShape
import com.synelor.ducduc.ui.theme.textProfileTopColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.formatNumberWithUnit
import com.synelor.ducduc.utils.navigateSafely

/**
 * Chains an offset and then an alpha after the receiver's own modifiers. The offset moves where
 * the content is placed without changing its measured size, so siblings don't reflow while the
 * rows slide.
 */
fun Modifier.scrollBehavior(offset: Dp, alpha: Float = 1f): Modifier = this.then(
    Modifier
        .offset(x = 0.dp, y = offset)
        .alpha(alpha)
)

/**
 * scrollFraction is declared nullable but is force-unwrapped, so passing null throws when the bar
 * is composed. sharedViewModel supplies the coin balance, the invite info and the copy action used
 * on the owner's profile.
 */
@Composable
fun ProfileTopBar(
    model: UserModel?,
    offset: Dp,
    scrollFraction: Float? = 0f,
    isSelf: Boolean,
    showBackButton: Boolean,
    modifier: Modifier = Modifier,
    sharedViewModel: SharedViewModel,
    messageViewModel: MessageViewModel = hiltViewModel(),
    navController: NavController,
    onShareClick: (() -> Unit)? = null,
    onFollowClick: (() -> Unit)? = null,
) {
    // Measured height of the bar; a plain local, so it is not kept across recompositions
    var topBarHeight = 0.dp
    // When this line runs, topBarHeight is still 0.dp, so the value reduces to (offset + 50.dp) *
    // scrollFraction. For example, an offset of 24dp and a fraction of 0.5 give 37dp, and the rows
    // are then shifted up by 37dp through scrollBehavior(-translateY).
    val translateY = -((topBarHeight - offset - 50.dp) * scrollFraction!!)
    // Fades twice as fast as the fraction grows. A fraction of 0 gives 1, 0.25 gives 0.5, and 0.5
    // or more gives 0. A negative fraction is clamped to 1.
    val autoTransitionAlpha = 1f - (2 * scrollFraction).coerceIn(0f, 1f)
    val density = LocalDensity.current
    // Keyed on model, so the value is recomputed only when a different model (by equality) is
    // passed; a null model gives false.
    val isFollow = remember(model) { model?.follow ?: false }
    //粉丝数量数字
    val fansNum = remember(model) { model?.fansNumber ?: 0 }
    // Read here during composition because CompositionLocals can't be read inside the click lambda
    // that copies the invite code.
    val context = LocalContext.current

    // The measuring callback comes after the paddings, so the height it reports leaves out the top
    // offset and the 4dp bottom padding.
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
        modifier = modifier
            .padding(horizontal = 24.dp)
            .padding(top = offset)
            .padding(bottom = 4.dp)
            .fillMaxWidth()
            .onGloballyPositioned { box ->
                topBarHeight = with(density) { box.size.height.toDp() }
            }
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Children of this Box overlap. The back icon and the small avatar are both aligned
            // CenterStart, and the avatar is drawn on top when both are present. Its 50dp height
            // matches the 50.dp used in translateY.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp),
            ) {
                if (showBackButton) {
                    Icon(
                        painterResource(id = R.drawable.back_svg),
                        contentDescription = stringResource(id = R.string.go_back),
                        tint = Color.White,
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .size(24.dp)
                            .noEffectClickable {
                                navController.popBackStack()
                            }
                    )
                }
                // The alpha is the inverse of autoTransitionAlpha, so this avatar appears as the
                // large header fades out. A fraction of 0.25 gives 0.5 here, and 0.5 or more shows
                // it fully.
                if (model?.avatar != null) {
                    Box(modifier = Modifier.align(Alignment.CenterStart)) {
                        DucDucImage(
                            url = urlPrefix + model.avatar,
                            contentDescription = "avatar",
                            modifier =
                                Modifier
                                    .size(40.dp)
                                    .clip(CircleShape)
                                    .alpha((1f - autoTransitionAlpha).coerceIn(0f, 1f)),
                            contentScale = ContentScale.FillBounds,
                            placeholderModifier = Modifier.clip(CircleShape)
                        )
                    }
                }
                // Aligned CenterEnd, so on the owner's profile the coin pill sits to the left of
                // the share button.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier.align(Alignment.CenterEnd)
                ) {
                    if (isSelf) {
                        // The clickable comes before background and padding, so taps anywhere on
                        // the padded pill open the task center.
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            modifier = Modifier
                                .noEffectClickable {
                                    GlobalNavigator.navigateTaskCenterSafely()
                                }
                                .background(Color.Black.copy(alpha = 0.1f), shape = radiusAllShape)
                                .padding(start = 5.dp, end = 8.dp)
                                .height(34.dp)
                        ) {
                            Image(
                                painterResource(R.drawable.coin),
                                contentDescription = null,
                                modifier = Modifier
                                    .width(24.dp)
                                    .aspectRatio(ratio = 0.9357798f),
                                contentScale = ContentScale.Fit
                            )
                            // The balance is formatted with the same helper as the counters; the
                            // oversea flag comes from LocalIsOversea.
                            Text(
                                text = formatNumberWithUnit(
                                    sharedViewModel.currency,
                                    isOversea = LocalIsOversea.current
                                ),
                                color = textProfileTopColor,
                                fontSize = 14.sp,
                                fontFamily = sourceHanBold,
                                lineHeight = 20.sp
                            )
                        }
                    }
                    // Tapping does nothing when onShareClick is null.
                    Box(
                        modifier = Modifier.noEffectClickable { onShareClick?.invoke() }
                    ) {
                        Image(
                            painterResource(R.drawable.ic_share_white),
                            contentDescription = null,
                            modifier = Modifier.size(34.dp, 34.dp),
                            contentScale = ContentScale.Fit
                        )
                    }
                }
            }
            // This row, the bio and the counter row each get the same shift and alpha, so they
            // move and fade together.
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .scrollBehavior(-translateY, autoTransitionAlpha)
            ) {
                if (model?.avatar != null) {
                    DucDucImage(
                        url = urlPrefix + (model.avatar ?: ""),
                        contentDescription = "avatar",
                        modifier =
                            Modifier
                                .noEffectClickable(isSelf) {
                                    // The clickable is placed before size and clip.
                                    GlobalNavigator.navigateUpdateUserAvatarSafely(navController)
                                }
                                .size(64.dp)
                                .clip(CircleShape),
                        contentScale = ContentScale.FillBounds,
                        placeholderModifier = Modifier.clip(CircleShape)
                    )
                } else {
                    // Keeps the 64dp slot when there is no avatar, so the name column stays where
                    // it would be next to a picture.
                    Box(
                        modifier = Modifier
                            .size(64.dp)
                            .clip(shape = CircleShape)
                            .background(Color.Transparent)
                    )
                }
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A null model or a null userName shows an empty line; long names are cut to
                    // one line with an ellipsis.
                    Text(
                        text = model?.userName ?: "",
                        color = textProfileTopColor,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = sourceHanRegular,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    if (isSelf) {
                        // Shown only on the owner's profile; tapping the label text copies the
                        // code.
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // If inviteInfo or its code is null, the code part is left
                            // empty.
                            Text(
                                text = stringResource(id = R.string.invitation_code) + LocalColon.current +
                                        " ${sharedViewModel.inviteInfo?.invitationCode ?: ""}",
                                color = textProfileTopColor.copy(alpha = .5f),
                                fontSize = 12.sp,
                                fontFamily = sourceHanRegular,
                                fontWeight = FontWeight.Normal,
                                lineHeight = 22.sp,
                                modifier =
                                    Modifier.noEffectClickable {
                                        // Uses the context captured during composition.
                                        sharedViewModel.copyMyInviteCode(context) //复制邀请码
                                    },
                            )
                            // The copy icon has no click handler of its own; only the text next to
                            // it reacts to taps.
                            Image(
                                painterResource(R.drawable.ic_copy),
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                contentScale = ContentScale.Fit
                            )
                        }
                    }
                }
            }

            // Collapses any run of two or more line breaks, LF or CRLF, into exactly one blank
            // line; single line breaks stay. For example, "a\r\n\r\n\r\nb" becomes "a\n\nb". A
            // null description becomes an empty string.
            val normalized =
                Regex("(\r?\n){2,}").replace(
                    model?.description ?: "",
                    "\n\n",
                )
            // Up to 150 characters are kept as they are. Longer text is cut to 150 characters and
            // "..." is added, giving 153 characters.
            if (normalized.length > 150) {
                normalized.take(150) + "..."
            } else {
                normalized
            }.let {
                // maxLines = 8 is a second limit, so short but line-heavy text is still capped,
                // with an ellipsis.
                Text(
                    it,
                    color = Color.White.copy(alpha = .9f),
                    fontSize = 11.sp,
                    fontFamily = sourceHanRegular,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 8,
                    lineHeight = 15.sp,
                    modifier = Modifier.scrollBehavior(-translateY, autoTransitionAlpha)
                )
            }

            //粉丝数
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier
                    .fillMaxWidth()
                    .scrollBehavior(-translateY, autoTransitionAlpha)
            ) {
                // weight(1f) gives the counters all the space that is left, which pushes the
                // owner's buttons or the follow button to the right edge.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(32.dp),
                    modifier =
                        Modifier
                            .weight(1f)
                ) {
                    // The likes counter keeps ExtraText's default empty click, so tapping it does
                    // nothing.
                    ExtraText(
                        model?.theme,
                        model?.likeNumber,
                        stringResource(id = R.string.likes),
                    )
                    //粉丝数量
                    ExtraText(
                        model?.theme,
                        fansNum,
                        stringResource(id = R.string.follower)
                    ) {
                        // On someone else's profile the follower counter ignores taps.
                        if (isSelf) {
                            // The index query argument picks the follower list (0) here and the
                            // following list (1) below.
                            navController.navigateSafely("Follow?index=0")
                        }
                    }
                    //关注数量
                    ExtraText(
                        model?.theme,
                        model?.followNumber,
                        stringResource(id = R.string.follow)
                    ) {
                        if (isSelf) {
                            navController.navigateSafely("Follow?index=1")
                        }
                    }
                }
                // On someone else's profile the follow button appears only once a model is
                // present; while model is null, nothing is drawn on this side.
                if (isSelf) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        //编辑个人资料按钮
                        Text(
                            stringResource(id = R.string.edit_profile),
                            modifier =
                                Modifier
                                    .clip(radiusAllShape)
                                    .noEffectClickable {
                                        navController.navigateSafely("edit_profile")
                                    }
                                    .background(Color.White)
                                    .padding(
                                        horizontal = 18.dp,
                                        vertical = 4.dp
                                    ),
                            color = Color(0xFF202020),
                            fontSize = 12.sp
                        )
                        // The clickable comes before size and clip, and it covers the whole 32dp
                        // circle.
                        Box(
                            modifier =
                                Modifier
                                    .noEffectClickable {
                                        navController.navigateSafely("settings")
                                    }
                                    .size(32.dp)
                                    .clip(shape = CircleShape)
                                    .background(Color.White)
                        ) {
                            Icon(
                                painterResource(id = R.drawable.settings_svg),
                                contentDescription = null,
                                tint = Color(0xFF202020),
                                modifier = Modifier
                                    .size(24.dp)
                                    .align(Alignment.Center)
                            )
                        }
                    }
                } else if (model != null) {
                    // The nullable onFollowClick is wrapped, so a missing handler makes the tap a
                    // no-op instead of requiring a non-null lambda.
                    FollowBtn(model, { onFollowClick?.invoke() }, true)
                }
            }
        }
    }
}

@Preview
@Composable
fun PreivewProfileTopBar() {
    UserModel("", "hello", null, null, null, null, false, false, null, null, null)
    Box(modifier = Modifier.background(Color.Green)) {
    }
}

/**
 * Draws one counter as a bold number over a faded label. The whole column is the tap target, and
 * its default click does nothing.
 */
@Composable
fun ExtraText(theme: String? = "light", number: Int? = 0, text: String, onClick: () -> Unit = {}) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier =
            Modifier.noEffectClickable {
                onClick()
            }
    ) {
        // A null number shows as 0 and is formatted with the oversea flag, in the same way as the
        // coin balance.
        Text(
            formatNumberWithUnit(number ?: 0, isOversea = LocalIsOversea.current),
            color = textProfileTopColor,
            fontSize = 18.sp,
            fontFamily = sourceHanRegular,
            fontWeight = FontWeight.Bold
        )
        // The label uses the header text color at half alpha, matching the invite-code line.
        Text(
            text,
            color = textProfileTopColor.copy(alpha = .5f),
            fontSize = 10.sp,
            fontFamily = sourceHanMedium
        )
    }
}
