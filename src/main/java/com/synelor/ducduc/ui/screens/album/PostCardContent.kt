/*
 * Lays out one post card inside a BoxWithConstraints. It works out the image height from the box
 * width, draws the post media, may add a remix button, and puts a like animation on top. The remix
 * button takes one of two forms: a built-in AICreateButton when no remixButton is passed, or the
 * caller's content wrapped in a clickable Box. Both click paths ignore disabled cards and posts
 * that are still generating. Otherwise they report the click and store the post in
 * sharedViewModel.currentRemixTargetInfo. They then send a caller with no me to PHONE_LOGIN and
 * everyone else through guardMagicPublish toward AIMagic.
 */
package com.synelor.ducduc.ui.screens.album

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.ReportClickRemixButton
import com.synelor.ducduc.track.ReportSelectKindInPreCanvas
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.LikeAnimationOverlay
import com.synelor.ducduc.ui.components.atoms.AICreateButton
import com.synelor.ducduc.ui.components.atoms.VideoImageV2
import com.synelor.ducduc.ui.screens.draw.PublishKind
import com.synelor.ducduc.utils.navigateSafely

/**
 * imageHeight is written during composition, so the caller can read the pixel height worked out
 * here. onRemixButtonPositioned receives the remix button's layout coordinates each time it is
 * positioned.
 */
@Composable
internal fun BoxWithConstraintsScope.PostCardContent(
    density: Density,
    imageHeight: MutableFloatState,
    ratio: Float,
    post: PostModel,
    simpleMode: Boolean,
    remixButton: (@Composable () -> Unit)?,
    onRemixButtonPositioned: ((LayoutCoordinates) -> Unit)?,
    enabled: Boolean,
    index: Int,
    clickFrom: String,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    likeAnimationTrigger: MutableIntState
) {
        // maxWidth comes from the BoxWithConstraints scope, and density turns it into pixels so it
        // matches imageHeight and the overlay sizes.
        val widthPx = with(density) { maxWidth.toPx() }
        // Height is width divided by ratio: a box 1080 px wide with a ratio of 0.75 gives 1440 px.
        imageHeight.floatValue = widthPx / ratio

        VideoImageV2(
            post = post,
            modifier = Modifier.fillMaxSize(),
            scale = ContentScale.Crop
        )

        // In simple mode no remix button is built at all, whatever remixable says.
        if (!simpleMode) {

            // Remix 按钮, 只在非简洁模式且可 remix 时显示
            if (post.remixable ?: false) {
                // 放在VideoImage容器里面
                if (remixButton == null) {
                    // padding comes before size, so the button is 42 by 35.6 dp inside an 8 dp
                    // margin. onGloballyPositioned comes last, so it reports that inner area and
                    // not the margin.
                    val remixModifier = Modifier
                        .padding(8.dp)
                        .align(Alignment.BottomEnd)
                        .size(42.dp, 35.6.dp)
                        .onGloballyPositioned { coords ->
                            onRemixButtonPositioned?.invoke(coords)
                        }

                    // 直接放进来的前景色是和图片组件同一层的
                    AICreateButton(
                        modifier = remixModifier,
                        onClick = remember(
                            enabled,
                            post,
                            index,
                            clickFrom,
                            sharedViewModel,
                            navController
                        ) {
                            // The remember keys rebuild this lambda whenever any captured value
                            // changes, so a click always sees the current enabled flag and post.
                            click@{
                                // A disabled card or a post whose status is generating ignores the
                                // click and reports nothing.
                                if (!enabled) return@click
                                if (post.status == "generating") return@click
                                ReportClickRemixButton(post, index, clickFrom)
                                // The target is stored before the kind check, so a post whose kind
                                // is null or different is still reported and recorded but goes no
                                // further.
                                sharedViewModel.currentRemixTargetInfo = post
                                val type = post.kind ?: return@click

                                // Only the ImageText kind continues; any other kind stops here.
                                if (type == PublishKind.ImageText.value) {
                                    // With no me, the click goes to PHONE_LOGIN and never reaches
                                    // the guard.
                                    if (sharedViewModel.me == null) {
                                        navController.navigateSafely("PHONE_LOGIN")
                                        return@click
                                    }

                                    // next is handed to guardMagicPublish and not run here. When
                                    // it runs, it logs the ConjureNPC selection and then opens
                                    // AIMagic.
                                    sharedViewModel.guardMagicPublish(
                                        next = {
                                            ReportSelectKindInPreCanvas(
                                                null,
                                                true,
                                                "ConjureNPC"
                                            )
                                            navController.navigateSafely("AIMagic")
                                        }
                                    )
                                }
                            }
                        })
                } else {
                    // Here align comes first, and wrapContentSize lets the passed content set the
                    // size inside a 10 dp margin. clickable is chained after onGloballyPositioned,
                    // so neither the tap area nor the reported coordinates include the margin.
                    val remixModifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(10.dp)
                        .wrapContentSize()
                        .onGloballyPositioned { coords ->
                            onRemixButtonPositioned?.invoke(coords)
                        }

                    // 传过来的前景色不和图片组件一层的. 需要重建顶层.
                    Box(
                        modifier = remixModifier.clickable(
                            onClick = remember(
                                enabled,
                                post,
                                index,
                                clickFrom,
                                sharedViewModel,
                                navController
                            ) {
                                // This path does not check kind. Any remixable post goes on to
                                // login or the guard.
                                click@{
                                    if (!enabled) return@click
                                    if (post.status == "generating") return@click
                                    ReportClickRemixButton(post, index, clickFrom)
                                    sharedViewModel.currentRemixTargetInfo = post
                                    if (sharedViewModel.me == null) {
                                        navController.navigateSafely("PHONE_LOGIN")
                                        return@click
                                    }

                                    sharedViewModel.guardMagicPublish(
                                        next = {
                                            ReportSelectKindInPreCanvas(
                                                null,
                                                true,
                                                "ConjureNPC"
                                            )
                                            navController.navigateSafely("AIMagic")
                                        }
                                    )
                                }
                            }
                        ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // contentAlignment centres the content. Taps on it reach the Box's
                        // clickable unless the content handles them itself.
                        remixButton()
                    }
                }
            }
        }

        // This is drawn last, so it sits above the media and the remix button. Reading intValue
        // here makes the overlay recompose each time the trigger count changes.
        LikeAnimationOverlay(
            containerWidth = widthPx,
            containerHeight = imageHeight.floatValue,
            triggerCount = likeAnimationTrigger.intValue
        )
}
