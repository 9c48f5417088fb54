/*
 * Draws a rounded gray card for a remix post, with a header row, optional text and an optional
 * image grid. Content comes from a state that GodRemixViewModel returns for remixPost, read
 * through state.value. The header holds the avatar, user name, a remix icon and a LikeButton.
 * Every tap goes through originClickCallback: taps on the card or header report the outer post,
 * while taps on the text or grid report remixPost.
 */
package com.synelor.ducduc.ui.screens.post.item

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import com.synelor.ducduc.feature.interaction.LikeButton
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.RubikLight
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.theme.BGGrayColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.utils.MediaLoader

/**
 * The Int passed to originClickCallback is 0 for taps on the card body, text and grid, and 1 for
 * taps on the avatar or user name.
 */
@Composable
fun GodRemixBottom(
    post: IPostModel,
    remixPost: PostModel,
    viewModel: BasePostViewModel,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    originClickCallback: (IPostModel, Int) -> Unit,
    postItemType: PostItemType,
    showType: PostShowType
) {
    val godRemixViewModel: GodRemixViewModel = hiltViewModel()
    // The state is keyed by remixPost, so each remix gets its own entry. Its value can be null,
    // which is why every read below goes through ?.
    val state = godRemixViewModel.getOrCreateState(remixPost)
    val mutationViewModel: MutationViewModel = hiltViewModel()
    val scope = rememberCoroutineScope()
    // The padding comes before the background, so the gray rounded area is drawn 12dp in from each
    // side rather than edge to edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .background(BGGrayColor, RoundedCornerShape(8.dp))
    ) {
        // This click covers the parts of the card that lack their own handler and reports (post,
        // 0). The Column has no top padding, because the fixed 48dp header row centres its own
        // content vertically.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 9.dp, start = 9.dp, end = 9.dp)
                .noEffectClickable {
                    originClickCallback(post, 0)
                }
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The avatar URL comes from remixPost's user. A missing avatar passes an empty
                // string to MediaLoader.formatMediaUrl. The clickable has a null indication, so no
                // ripple shows. Its long click does nothing, and a tap reports (post, 1), the same
                // as the name.
                DucDucImage(
                    MediaLoader.formatMediaUrl(remixPost.userInfo.avatar ?: "", "image"),
                    modifier = Modifier
                        .size(20.dp)
                        .clip(CircleShape)
                        .combinedClickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onLongClick = {},
                            onClick = {
                                originClickCallback(post, 1)
                            }
                        ),
                    contentScale = ContentScale.Crop,
                    quality = 50,
                    placeholderModifier = Modifier.clip(CircleShape),
                )
                Spacer(modifier = Modifier.width(9.dp))
                // The name stays on one line and is cut with an ellipsis, so a long name cannot
                // push the row past its 48dp height.
                Text(
                    remixPost.userInfo.userName ?: "",
                    modifier = Modifier
                        .noEffectClickable {
                            originClickCallback(post, 1)
                        },
                    fontSize = 12.sp,
                    lineHeight = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = Color.Black
                )
                // This weighted spacer takes all the free width in the row. That pins the icon and
                // the like button to the right end, whatever the name's length.
                Spacer(modifier = Modifier.weight(1f))
                Image(
                    painter = painterResource(R.drawable.ic_god_remix),
                    contentDescription = "icon",
                    modifier = Modifier
                        .width(48.dp)
                        .height(45.dp)
                )
                Spacer(modifier = Modifier.width(20.dp))
                // The like button gets the remix state's value together with the outer post. The
                // post must be a PostModel at runtime, or the cast throws ClassCastException.
                LikeButton(
                    state.value,
                    post as PostModel
                )
            }
            when {
                // The text block shows only when the state value is non-null and its text is
                // non-empty. Its tap reports (remixPost, 0), not the outer post as the header
                // does.
                !state.value?.text.isNullOrEmpty() -> {
                    Text(
                        state.value?.text ?: "",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 9.dp)
                            .combinedClickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onLongClick = {},
                                onClick = { originClickCallback(remixPost, 0) }
                            ),
                        fontSize = 13.sp,
                        lineHeight = 17.sp,
                        fontFamily = RubikLight,
                        color = textDefaultColor.copy(alpha = 1f),
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            when {
                // The grid shows only when the element list is non-null and non-empty. The let
                // reads state.value again to get a non-null list for gridElements.
                !state.value?.elements.isNullOrEmpty() -> {
                    (state.value?.elements)?.let {
                        // The grid gets the state value as its post and the shared view model for
                        // its own actions. A tap on its modifier reports (remixPost, 0), which
                        // matches the text above.
                        DynamicNineGridScreen(
                            navController = navController,
                            viewModel = viewModel,
                            post = state.value,
                            gridElements = it,
                            modifier = Modifier.combinedClickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onLongClick = {},
                                onClick = { originClickCallback(remixPost, 0) }
                            ),
                            postItemType = postItemType,
                            showType = showType
                        )
                    }
                }
            }
        }
    }
}
