/*
 * Draws the header of a circle detail page in Compose and collapses it as the page scrolls.
 * CircleDetailTopBar measures its own height into state and combines it with collapseFraction to
 * get an offset and an alpha. It hands both to the scrollBehavior modifier on the info section.
 * Meanwhile the title and join button in the fixed 50dp action row fade in by the inverse amount.
 * Navigation goes through the passed NavController: back and up from the action row, the circle
 * introduction from the description row, and the hash tag list; ExtraText is a separate small
 * label that shows a formatted count above a caption.
 */
package com.synelor.ducduc.ui.screens.community.detail

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.common.RightArrow
import com.synelor.ducduc.ui.components.common.SizeType
import com.synelor.ducduc.ui.components.common.tag.HashTagList
import com.synelor.ducduc.ui.components.common.tag.HashTagStyle
import com.synelor.ducduc.ui.fonts.rubikMedium
import com.synelor.ducduc.ui.fonts.rubikSemiBold
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.community.common.CircleJoinBtn
import com.synelor.ducduc.ui.screens.community.square.CircleInfoBar
import com.synelor.ducduc.ui.screens.community.square.CircleItemType
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.ui.screens.message.MessageViewModel
import com.synelor.ducduc.ui.theme.textProfileTopColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.formatNumberWithUnit

/**
 * Shifts the content vertically by offset, then applies alpha; with the default alpha only the
 * offset has a visible effect. The offset moves the content only when it is placed, so the
 * surrounding layout keeps the space the content measured.
 */
fun Modifier.scrollBehavior(offset: Dp, alpha: Float = 1f): Modifier =
    this.then(Modifier.offset(y = offset).alpha(alpha))

/**
 * collapseFraction is read with !!, so passing null throws even though the type allows it. At 0
 * the header is fully expanded, and from 0.5 upward the info section is fully transparent.
 */
@Composable
fun CircleDetailTopBar(
    circle: CircleModel,
    topPadding: Dp,
    collapseFraction: Float? = 0f,
    showBack: Boolean,
    modifier: Modifier = Modifier,
    sharedViewModel: SharedViewModel,
    messageViewModel: MessageViewModel = hiltViewModel(),
    navController: NavController,
    onShare: (() -> Unit)? = null,
    onJoinCircle: (() -> Unit)? = null,
    composeViewModel: CommunityViewModel = hiltViewModel(),
) {

    // Height of the whole bar, updated once it has been laid out
    var externalFullDp by remember { mutableStateOf(0.dp) }

    // Distance the info section can travel: the measured height minus the top padding and the 50dp
    // action row. For example, a measured 200dp with topPadding 40dp gives 110dp. Before the first
    // layout pass externalFullDp is still 0, so this is negative (-90dp for topPadding 40dp) until
    // onGloballyPositioned writes the real height and the bar recomposes.
    val offsetValue =
        externalFullDp -
                topPadding -
                50.dp

    // Scales the travel by collapseFraction and negates it, so 110dp at 0.5 gives -55dp. The info
    // column negates it again, so its y offset ends up as offsetValue * collapseFraction.
    val infoBarOffset = -(offsetValue * collapseFraction!!)

    // Fades twice as fast as the collapse: 0.25 gives 0.5, and anything at or beyond 0.5 clamps to
    // 0. A negative fraction is clamped too, keeping alpha at 1.
    val infoAlpha = 1f - (collapseFraction * 2).coerceIn(0f, 1f)

    val density = LocalDensity.current
    val context = LocalContext.current

    // The height written from onGloballyPositioned feeds back into offsetValue. Offset and alpha
    // do not change the measured size, so that height does not depend on the offset it produces.
    Row(
        modifier = modifier
            .padding(horizontal = 24.dp)
            .padding(top = topPadding)
            .padding(bottom = 4.dp)
            .fillMaxWidth()
            .onGloballyPositioned { coordinates ->
                externalFullDp = density.run { coordinates.size.height.toDp() }
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {

        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Fixed 50dp action row; its height is the constant subtracted in offsetValue. The
            // back icon and the Row below are both aligned to CenterStart, so when showBack is
            // true they are drawn over each other at the start edge.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp),
                contentAlignment = Alignment.TopStart,
            ) {

                if (showBack) {
                    Icon(
                        painter = painterResource(id = R.drawable.back_svg),
                        contentDescription = stringResource(R.string.go_back),
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .size(24.dp)
                            .noEffectClickable(
                            ) {
                                // Pops the back stack directly, while the round image below calls
                                // navigateUp instead.
                                navController.popBackStack()
                            },
                        tint = Color.White,
                    )
                }


                Row(
                    modifier = Modifier.align(Alignment.CenterStart),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_top_back_transparent),
                        contentDescription = stringResource(R.string.go_back),
                        modifier = Modifier
                            .size(34.dp)
                            .clip(CircleShape)
                            .noEffectClickable(
                            ) {
                                navController.navigateUp()
                            },
                    )

                    Spacer(modifier = Modifier.width(12.dp))

                    // The title and the join button use 1 - infoAlpha, so they appear as the info
                    // section fades out. They are invisible when the header is expanded and fully
                    // shown from collapseFraction 0.5. A null name is shown as empty text.
                    Text(
                        modifier = Modifier
                            .weight(1f)
                            .alpha((1f - infoAlpha).coerceIn(0f, 1f)),
                        text = circle.name ?: "",
                        fontSize = 16.sp,
                        fontFamily = rubikSemiBold,
                        color = Color.White,
                        lineHeight = 16.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )


                    CircleJoinBtn(
                        modifier = Modifier.alpha((1f - infoAlpha).coerceIn(0f, 1f)),
                        circle = circle,
                    )

                    Spacer(modifier = Modifier.width(12.dp))

                    Image(
                        painter = painterResource(id = R.drawable.icon_transparent_share),
                        contentDescription = stringResource(R.string.share),
                        modifier = Modifier
                            .size(34.dp)
                            .clip(CircleShape)
                            .noEffectClickable(
                            ) {
                                // Tapping does nothing when onShare is null.
                                onShare?.invoke()
                            },
                    )
                }
            }

            // Holds the details that scroll away; -infoBarOffset undoes the negation above, and
            // infoAlpha hides the section as the title appears.
            Column(
                modifier =
                Modifier
                    .fillMaxWidth()
                    .scrollBehavior(-infoBarOffset, infoAlpha),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                CircleInfoBar(
                    circle = circle,
                    type = CircleItemType.CircleDetail,
                    modifier = Modifier,
                    size = SizeType.Big,
                )


                Spacer(modifier = Modifier.height(12.dp))
                Row(
                    modifier = Modifier.noEffectClickable(
                    ) {
                        // Tapping anywhere on the description row, including the manager avatars
                        // and the arrow, opens the circle introduction.
                        GlobalNavigator.navigateCircleIntroduceSafely(
                            navController = navController,
                            circle = circle,
                        )
                    },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        modifier = Modifier.weight(1f),
                        text = circle.description ?: "",
                        fontSize = 12.sp,
                        fontFamily = rubikMedium,
                        color = Color.White,
                        lineHeight = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )

                    // The avatar group is drawn only when managers is non-null and has at least
                    // one entry; otherwise the description runs straight into the arrow.
                    if (circle.managers?.isNotEmpty() == true) {
                        // At most the first three managers are shown.
                        val managerList = circle.managers.take(3)

                        val size = 20.dp
                        // The negative spacing makes each 20dp avatar overlap its neighbour by
                        // half its width.
                        val overlap = -(10).dp

                        Row(
                            modifier = Modifier.padding(start = 10.dp),
                            horizontalArrangement = Arrangement.spacedBy(
                                overlap
                            ),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // The list is reversed, and the zIndex expression reduces to index +
                            // 1, so later-drawn avatars stack on top. With managers A, B, C the
                            // row draws C, B, A from left to right with z 1, 2, 3. That leaves the
                            // first manager, A, fully visible at the right end.
                            managerList.reversed().forEachIndexed { index, manager ->
                                DucDucImage(
                                    url = urlPrefix + manager.avatar,
                                    contentDescription = "管理员头像",
                                    modifier = Modifier
                                        .size(size)
                                        .clip(CircleShape)
                                        .border(1.dp, Color.White, CircleShape)
                                        .zIndex((managerList.size - (managerList.size - 1 - index)).toFloat()),
                                    contentScale = ContentScale.Crop,
                                    quality = 100,
                                )
                            }
                        }
                    }

                    RightArrow()

                }

                // The spacer and tag list are added only when hashTags is non-null, so an empty
                // list still gets the 10dp spacer.
                circle.hashTags?.let {
                    Spacer(modifier = Modifier.height(10.dp))

                    HashTagList(
                        it,
                        false,
                        navController,
                        sharedViewModel,
                        Modifier,
                        style = HashTagStyle.White,
                    )
                }
            }
        }
    }
}


/**
 * Shows a count above a smaller caption drawn at half alpha, and calls onClick when the column is
 * tapped; the default onClick does nothing.
 */
@Composable
fun ExtraText(
    weight: String = "light",
    integer: Int? = 0,
    text: String,
    onClick: () -> Unit = { },
) {
    Column(
        modifier = Modifier.noEffectClickable(
        ) {
            onClick.invoke()
        },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {

        // A null count is shown as 0.
        val value = integer ?: 0


        // formatNumberWithUnit receives the LocalIsOversea flag from the composition along with
        // the value.
        Text(
            text = formatNumberWithUnit(
                value,
                LocalIsOversea.current,
            ),
            color = textProfileTopColor,
            fontSize = 18.sp,
            fontFamily = sourceHanRegular,
            fontWeight = FontWeight.Bold,
        )

        Text(
            text = text,
            color = textProfileTopColor.copy(alpha = .5f),
            fontSize = 10.sp,
            fontFamily = sourceHanMedium,
        )
    }
}


/**
 * Preview that renders an empty box with a green background.
 */
@Preview
@Composable
fun PreivewProfileTopBar() {

    val preMyUserModel = UserModel(
        "",
        "hello",
        null,
        null,
        null,
        null,
        false,
        false,
        null,
        null,
        null,
    )

    Box(
        modifier = Modifier.background(Color.Green),
    ) {
    }
}
