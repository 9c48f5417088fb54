/*
 * Draws one card of a two-column staggered grid: a post element's image, then a white footer row
 * with the author's avatar, the author's name and a like button. The class is built once with the
 * item list, view models, a coroutine scope and a user-info callback. Its invoke is then called
 * for each grid index. Post fields are read from the view model's latest post state instead of the
 * post in items, so the card follows that state. Each tap target gets its handler from a separate
 * action function, wrapped in remember and keyed on the values that handler captures.
 */
package com.synelor.ducduc.ui.screens.template

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.feature.interaction.LikeButton
import com.synelor.ducduc.network.model.ElementAndPost
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.common.PostElementImage
import com.synelor.ducduc.ui.components.common.SizeType
import com.synelor.ducduc.ui.fonts.rubikSemiBold
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.urlPrefix
import kotlinx.coroutines.CoroutineScope
import com.synelor.ducduc.ui.screens.post.IPostModel

/**
 * Holds the dependencies every card shares, so the grid only has to pass a scope and an index to
 * invoke.
 */
class TemplateScreenItemContent(
    private val items: List<ElementAndPost>,
    private val viewModel: TemplateViewModel,
    private val sharedViewModel: SharedViewModel,
    private val coroutineScope: CoroutineScope,
    private val mutationViewModel: MutationViewModel,
    private val handleUserInfoClickCallback: (IPostModel, Int) -> Unit,

) {
    @Composable
    operator fun invoke(
        scope: LazyStaggeredGridItemScope,
        index: Int,
    ) {
        // index must be within items, and both element and post are asserted non-null, so an entry
        // missing either one throws a NullPointerException here.
        val elementAndPost = items[index]
        val element = elementAndPost.element!!
        val post = elementAndPost.post!!

        // From here on the card reads postState.value rather than post, so what it shows is
        // whatever post the view model currently holds for this one.
        val postState = viewModel.getLatestPostState(post)

        // Keying on the post uid ties remembered values (interaction source, click handlers) to
        // that post, so a different post at this index starts with fresh ones instead of reusing
        // them.
        key(postState.value.uid) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .clip(RoundedCornerShape(size = 16.dp)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // screenWidthDp is an Int, so the division truncates: a 411dp screen gives
                    // (411 - 30) / 2 = 190dp per card.
                    val screenWidthDp = LocalConfiguration.current.screenWidthDp

                    // Two columns with 30dp of total horizontal spacing
                    val width = ((screenWidthDp - 30) / 2).dp
                    // The width-to-height ratio is floored at 0.75, which caps tall images at 4/3
                    // of the card width: a 600x1200 shape gives 0.5, raised to 0.75, so a 190dp
                    // card is about 253dp tall.
                    val ratio =
                        (element.imageShape.width.toFloat() / element.imageShape.height)
                            .coerceAtLeast(0.75f)
                    // While generation is running or has failed, the image area is square whatever
                    // imageShape says, for example 190x190dp.
                    val height =
                        if (element.generatedState == "RUNNING" || element.generatedState == "FAILED") {
                            width
                        } else {
                            width / ratio
                        }

                    PostElementImage(
                        post = postState.value,
                        postElement = element,
                        width = width,
                        height = height,
                        sizeType = SizeType.Big,
                        onClick = remember(element, postState, viewModel) {
                            // postElementClickAction returns the click handler itself; it is
                            // rebuilt only when element, postState or viewModel changes.
                            postElementClickAction(
                                element = element,
                                viewModel = viewModel,
                                postModelState = postState,
                            )
                        },
                        modifier = Modifier,
                        cornerRadius = 0.dp,
                    )

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(36.dp)
                            .background(color = Color.White)
                            .padding(horizontal = 8.dp)
                        ,
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {

                        // One interaction source is remembered per card, and with indication set
                        // to null the avatar shows no press effect.
                        val androidAvatarInteractionSource = remember { MutableInteractionSource() }

                        DucDucImage(
                            url = urlPrefix + postState.value.userInfo.avatar,
                            modifier = Modifier
                                .size(20.dp)
                                .clip(CircleShape)
                                .combinedClickable(
                                    interactionSource = androidAvatarInteractionSource,
                                    indication = null,
                                    onLongClick = remember { avatarClickAction() },
                                    onClick = remember(postState) {
                                        // The long-press handler is remembered with no keys, so it
                                        // is built once per card. The tap handler is rebuilt when
                                        // postState changes. A tap on the avatar and a tap on the
                                        // name both pass the same callback and state.
                                        avatarUserInfoClickAction(
                                            handleUserInfoClickCallback, postState
                                        )
                                    }
                                ),
                            contentScale = ContentScale.Crop,
                            quality = 50,
                            placeholderModifier = Modifier.clip(CircleShape),
                        )

                        Spacer(modifier = Modifier.width(9.dp))

                        // A null userName shows as empty text. weight(1f) gives the name all the
                        // space between avatar and like button, and a long name is cut to one line
                        // with an ellipsis.
                        Text(
                            text = postState.value.userInfo.userName ?: "",
                            modifier = Modifier
                                .weight(weight = 1f)
                                .padding(end = 3.dp)
                                .noEffectClickable(
                                    onClick = remember(postState) {
                                        userNameClickAction(
                                            handleUserInfoClickCallback, postState
                                        )
                                    }
                                ),
                            color = Color.Black,
                            fontSize = 12.sp,
                            fontFamily = rubikSemiBold,
                            lineHeight = 12.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )

                        // The count and liked flag are read here so they can serve as remember
                        // keys, which makes the like handler rebuild whenever either one changes.
                        // A post with null state counts as not liked.
                        val postLikeNumber = postState.value.likeNumber
                        val postLiked = postState.value.state?.liked ?: false

                        LikeButton(
                            post = postState.value,
                            onAction = remember(
                                sharedViewModel,
                                coroutineScope,
                                viewModel,
                                postState,
                                postLikeNumber,
                                postLiked,
                                mutationViewModel,
                            ) {
                                // likeClickAction gets the count and liked flag from the last
                                // composition, so it works from the values the card last
                                // displayed.
                                likeClickAction(
                                    sharedViewModel = sharedViewModel,
                                    coroutineScope = coroutineScope,
                                    viewModel = viewModel,
                                    postLikeNumber = postLikeNumber,
                                    postLiked = postLiked,
                                    mutationViewModel = mutationViewModel,
                                    postModelState = postState,
                                )
                            },
                        )
                    }
                }
        }
    }
}
