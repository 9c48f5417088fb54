/*
 * Draws one template card for the all-templates dialog: an image preview whose height follows the
 * element's shape, an overlay, a corner tag and a bottom bar. The overlay is a thumbnail badge for
 * GIF templates and a title strip otherwise. Tapping the image opens a preview dialog. Tapping
 * "use template" applies the template through AIMagicViewModel. It then copies the dialog's
 * current tab and list into the panel's own tab state, and only after that closes the dialog
 * through SharedViewModel. Collecting is delegated to CollectButton, and related posts are synced
 * through the view model.
 */
package com.synelor.ducduc.ui.screens.magicpublish.panel.top

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.feature.interaction.CollectButton
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.TemplateRecommend
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.common.PostElementImage
import com.synelor.ducduc.ui.components.common.SizeType
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.magicpublish.AIMagicViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.formatNumberWithUnit

/**
 * Expects the item to carry both a used element and its post; without either the card emits
 * nothing. The caller passes index back to useTemplate.
 */
@Composable
fun TemplateAllDialogItem(
    item: TemplateRecommend,
    index: Int,
    viewModel: AIMagicViewModel,
    mutationViewModel: MutationViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    onClick: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val templateType = viewModel.templateType

    // The list shown for the dialog's current tab, read at composition and captured by the click
    // handler below so the same list can be handed to the main panel. A missing key gives an empty
    // list.
    val data = viewModel.dialogAllTemplateData[viewModel.templateTabKey(viewModel.currentDialogTemplateTab)] ?: emptyList()

    val usedElement: PostElement? = item.usedElementOrNull
    val usedElementPost = item.post
    // Returning early leaves this grid cell empty instead of drawing a card with missing data.
    if (usedElement == null || usedElementPost == null) {
        return
    }

    val template = usedElement.template

    // 图片宽度计算
    val itemWidthDp = (LocalConfiguration.current.screenWidthDp - 30) / 2
    val cardWidth = itemWidthDp.dp
    // Width over height of the element's shape, kept at 0.75 or more so tall images are cut at 4/3
    // of the card width; e.g. a 600x1200 shape gives 0.5, raised to 0.75, so a 180 dp card gets a
    // 240 dp image.
    val ratio = with(usedElement.safeGetImageShape()) {
        (width.toFloat() / height).coerceAtLeast(0.75f)
    }
    // While generation is RUNNING or FAILED the real shape is not used and the preview is a square
    // of the card width.
    val imageHeight = if (usedElement.generatedState != "RUNNING" && usedElement.generatedState != "FAILED") {
        cardWidth / ratio
    } else {
        cardWidth
    }

    val coroutineScope = rememberCoroutineScope()
    // PostElementImage and CollectButton both take it as IPostModel.
    val post: IPostModel = usedElementPost
    val id = item.usedElementId

    Column(
        modifier = modifier
            .width(cardWidth)
            .wrapContentHeight(),  // 自适应高度，宽度固定
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Children of this Box are stacked in declaration order, so the overlay and the tag are
        // drawn over the image.
        Box(Modifier.width(cardWidth)) {
            PostElementImage(
                iPostModel = post,
                postElement = usedElement,
                width = cardWidth,
                height = imageHeight,
                sizeType = SizeType.Small,
                onClick = { DialogHelper.showTemplatePreviewDialog(item) },
                modifier = Modifier.clip(RoundedCornerShape(6.dp)),
                cornerRadius = 0.dp,
            )
            // Both conditions are needed because the badge reads template.thumbnailImage. When
            // either one fails, the title strip is shown instead.
            if (item.isGifTemplate() && template != null) {
                Box(
                    modifier = Modifier
                        .width(cardWidth)
                        .height(44.dp)
                ) {
                    // 半透明渐变遮罩
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(topStart = 6.dp, topEnd = 6.dp))
                            .background(
                                Brush.verticalGradient(
                                    listOf(
                                        Color.Black.copy(alpha = 0.4f),  // 顶部稍深
                                        Color.Transparent                 // 底部透明
                                    )
                                )
                            )
                            .padding(6.dp)
                    ) {
                        // A 32 dp dark rounded badge pinned to the top end of the 44 dp gradient
                        // strip, holding a 24 dp thumbnail.
                        Box(
                            modifier = Modifier
                                .size(32.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(Color(0xFF0A0A0A).copy(alpha = 0.6f))
                                .align(Alignment.TopEnd),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The thumbnail path is appended to urlPrefix to form the image
                            // address.
                            DucDucImage(
                                urlPrefix + template.thumbnailImage,
                                contentDescription = "thumbnailImage",
                                modifier = Modifier.size(24.dp),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                }
            } else {
                Box(
                    modifier = Modifier
                        .width(cardWidth)
                        .fillMaxHeight()
                        .align(Alignment.BottomCenter)
                ) {
                    Box(
                        modifier = Modifier
                            .width(cardWidth)
                            .height(30.dp)
                            .clip(RoundedCornerShape(bottomStart = 6.dp, bottomEnd = 6.dp))
                            .background(
                                Brush.verticalGradient(
                                    listOf(
                                        Color.Transparent,            // 顶部透明
                                        Color.Black.copy(alpha = 0.5f) // 底部黑度
                                    )
                                )
                            )
                            .padding(bottom = 2.dp)
                    ) {
                        // Shows the AI template title on one line with an ellipsis, or an empty
                        // string when the item has no AI element template.
                        Box(Modifier.align(Alignment.Center)) {
                            Text(
                                item.getAIElementTemplateOrNull()?.title ?: "",
                                color = Color.White,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = sourceHanMedium,
                                lineHeight = 12.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }
                    }
                }
            }
            // Declared last, so the corner tag sits above both overlay variants at the top start.
            // templateCornerOrNull is passed through unchanged, even when null.
            Box() {
                TemplateTag(
                    item.templateCornerOrNull,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(6.dp)
                )
            }
        }

        // 底部栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(30.dp)
                .padding(horizontal = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The left part of the bottom bar takes all width the 30 dp collect box leaves over
            // and acts as the "use template" button.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color(0xFFEDEDED))
                    .fillMaxHeight()
                    .noEffectClickable {
                        // Applies the chosen template first, then clears the switch flag before
                        // the tab state is copied.
                        viewModel.useTemplate(item, index)
                        viewModel.isClickSwitch = false

                        // Stores the dialog's list under the dialog tab's key so the main panel
                        // finds it for that tab.
                        viewModel.generateTemplateMaps[viewModel.templateTabKey(viewModel.currentDialogTemplateTab)] = data

                        // Tab index, tab and recommend list are all taken from the dialog's state,
                        // so the main panel opens on the same tab and list the user picked from.
                        viewModel.currentTabIndex = viewModel.currentDialogTabIndex
                        viewModel.currentTemplateTab = viewModel.currentDialogTemplateTab
                        viewModel.templateRecommends = data

                        // The dialog is hidden only after all panel state above has been copied.
                        sharedViewModel.isShowMoreTemplateDialog = false
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.use_template),
                    color = textMainColor,
                    fontSize = 12.sp,
                    fontFamily = sourceHanBold
                )
                Spacer(Modifier.width(10.dp))
                // Usage count is formatted with a unit by formatNumberWithUnit and followed by the
                // localized "people have used" suffix.
                Text(
                    text = formatNumberWithUnit(usedElement.usageCount) + stringResource(R.string.people_have_used),
                    color = textMainColor,
                    fontSize = 9.sp,
                    fontFamily = sourceHanMedium,
                )
            }

            // Read at composition; the collect callback sends its negation as the new state.
            val isCollected = usedElementPost.state?.collected == true
            Box(
                Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color(0xFFEDEDED))
                    .height(30.dp)
                    .width(30.dp),
                contentAlignment = Alignment.Center
            ) {
                // CollectButton receives the post as IPostModel. Its onCollected hook updates the
                // collect status of posts related to this uid in the view model.
                CollectButton(
                    post = post,
                    onCollected = {
                        viewModel.updateRelatedPostCollectStatus(usedElementPost.uid, !isCollected)
                    },
                    compact = true,
                )
            }
        }
    }
}
