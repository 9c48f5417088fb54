/*
 * Draws a clickable recommendation card for one PlayContent: background art, a cover image, the
 * name, a count, two demo-player tiles around a plus icon, and a call-to-action bar. The cover's
 * width and height set its shape, and the layout fills in from there. Tapping the card first
 * checks SharedViewModel.me. With no user it routes to phone login. Otherwise it reports the click
 * through the private helper at the bottom and sets two fields on RecommendViewModel: the chosen
 * content first, then the flag that shows the task sheet.
 */
package com.synelor.ducduc.ui.screens.recommend.activity

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.LocalNavController
import com.synelor.ducduc.network.response.PlayContent
import com.synelor.ducduc.track.DucActivity
import com.synelor.ducduc.track.ReportClickActivity
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.WDCH
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.yuanMo
import com.synelor.ducduc.ui.screens.canvasitems.StrokeText
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.theme.radiusAllShape
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.formatNumberWithUnit
import com.synelor.ducduc.utils.navigateSafely

/**
 * Both view models default to Hilt-provided instances from hiltViewModel(), so callers normally
 * pass only the content. Only model and sharedModel.me are used by the click handler.
 */
@Composable
fun ShareActivityRecommendCard(
    content: PlayContent,
    model: RecommendViewModel = hiltViewModel(),
    sharedModel: SharedViewModel = hiltViewModel(),
) {

    val navController: NavController = LocalNavController.current
    val context: Context = LocalContext.current
    val cardCover = content.style.cardCover
    // The cover's stored width and height are used only as a ratio. For example, width 300 and
    // height 400 give 0.75, so the cover is drawn three quarters as wide as it is tall.
    val mWidth = cardCover.width
    val mHeight = cardCover.height
    val coroutineScope = rememberCoroutineScope()
    // 活动展示
    val activity = DucActivity(
        content.uid,
        content.name,
        content.type,
        content.degree,
    )
    // 处理活动点击
    val onActivityClick = remember(sharedModel, activity, model, content) {
        {
            // A null me is the logged-out case. Navigation then goes through GlobalHolder's shared
            // controller with the route "PHONE_LOGIN", not through the local navController read
            // above. No report is sent and the sheet state is left untouched.
            if(sharedModel.me == null) {
                GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
            } else {
                // The click is reported before any state changes, so only taps from logged-in
                // users are ever reported.
                reportActivity(activity = activity)
                // The content is assigned before showActivityTaskSheet becomes true. Anything that
                // reacts to the flag therefore finds curPlayActivityContent already pointing at
                // this card.
                model.curPlayActivityContent = content
                model.showActivityTaskSheet = true
            }

        }
    }
    // 自由外框
    Box(
        modifier = Modifier
            .padding(end = 12.dp)
            .fillMaxWidth()
            .aspectRatio(369f / 192f)
            .clip(RoundedCornerShape(16.dp))
            .clickable(onClick = onActivityClick)
    ) {
        // The card is fixed at 369:192 and clipped to 16dp corners, so at 369dp wide it is 192dp
        // tall. The background is cropped to fill that box whatever the drawable's own shape.
        Image(
            painter = painterResource(R.drawable.activity_card_bg),
            contentDescription = "活动卡背景",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // 主要内容区
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The URL is urlPrefix joined with the cover path. fillMaxHeight takes the row's
            // height, which is the card height minus the 12dp padding on each side, and the ratio
            // then sets the width. For example, a 192dp card leaves 168dp, and a 0.75 ratio makes
            // the cover 126dp wide.
            DucDucImage(url = urlPrefix + cardCover.image,
                modifier = Modifier
                    .fillMaxHeight()
                    .aspectRatio(mWidth.toFloat() / mHeight)
                    .clip(RoundedCornerShape(12.dp)),
                contentScale = ContentScale.FillHeight)
            // weight(1f) gives this column whatever width is left after the cover and the 16dp
            // gap. SpaceBetween pins the title row to the top, the call-to-action bar to the
            // bottom, and the player row in between.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(vertical = 8.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // The name box takes the leftover width of the row, so the count beside it is
                    // always laid out in full. A long name is cut to one line with an ellipsis
                    // instead of pushing the count out.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                    ) {
                        StrokeText(
                            text = content.name,
                            color = Color.White,
                            fontSize = 23.sp,
                            strokeColor = Color.Black,
                            fontFamily = yuanMo,
                            fontStyle = FontStyle.Italic,
                            maxLines = 1,
                            textOverflow = TextOverflow.Ellipsis
                        )
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(painter = painterResource(R.drawable.gameboy),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp, 11.dp),
                            contentScale = ContentScale.FillBounds)
                        // content.degree is formatted by formatNumberWithUnit. Whether the region
                        // is oversea is passed in from the LocalIsOversea composition local.
                        Text(formatNumberWithUnit(content.degree, LocalIsOversea.current),
                            color = Color(0xFF333333),
                            fontSize = 10.sp,
                            fontFamily = sourceHanMedium,
                            lineHeight = 16.sp,
                        )
                    }
                }
                // 活动关系
                Row(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // wrapContentSize keeps this box the size of the player tile. The star's
                    // offset therefore places it just past the tile's top-right corner rather than
                    // inside it.
                    Box(
                        modifier = Modifier
                            .wrapContentSize()
                    ) {
                        Image(
                            painter = painterResource(R.drawable.start_deco),
                            contentDescription = "star",
                            modifier = Modifier
                                .width(16.dp)
                                .align(Alignment.TopEnd)
                                .offset(x = 8.dp, y = -16.dp)
                                .graphicsLayer(rotationZ = 8f),
                            contentScale = ContentScale.Fit
                        )
                        // The tile turns by -6 degrees around its bottom-left corner,
                        // TransformOrigin(0f, 1f). The right-hand tile mirrors this with +6
                        // degrees around its bottom-right corner, so the pair leans apart.
                        Box(
                            modifier = Modifier.graphicsLayer(
                                rotationZ = -6f,
                                transformOrigin = TransformOrigin(0f, 1f)
                            )
                        ) {
                            // Index 0 is the first demo player. The safe calls and getOrNull mean
                            // that a null list, or one with no entries, does not throw here.
                            DucDucImage(url = urlPrefix + content.style.demoPlayers?.getOrNull(0)?.image,
                                contentDescription = "选择的图",
                                modifier = Modifier
                                    .size(55.dp)
                                    .clip(RoundedCornerShape(12.dp))
                                ,
                                contentScale = ContentScale.FillBounds)

                            // The p1 badge sits at the tile's top end, pushed 6dp outward on both
                            // axes so it overhangs the clipped corner. The badge itself is not
                            // clipped, since it is a sibling of the image and not inside its clip.
                            Image(
                                painter = painterResource(R.drawable.p1),
                                contentDescription = "p1",
                                modifier = Modifier
                                    .width(24.dp)
                                    .align(Alignment.TopEnd)
                                    .offset(x = 6.dp, y = -6.dp)
                                ,
                                contentScale = ContentScale.Fit
                            )
                        }
                    }
                    // The plus icon has no click of its own. The row's SpaceBetween, inside its
                    // 16dp side padding, places it between the two player groups.
                    Image(
                        painter = painterResource(R.drawable.activity_task_add),
                        contentDescription = "选择的图",
                        modifier = Modifier
                            .size(30.dp)
                        ,contentScale = ContentScale.FillBounds
                    )
                    // This star is anchored at the bottom end and shifted 20dp right, unlike the
                    // top-right placement on the left group.
                    Box(
                        modifier = Modifier
                            .wrapContentSize()
                    ) {
                        Image(
                            painter = painterResource(R.drawable.start_deco),
                            contentDescription = "star",
                            modifier = Modifier
                                .width(16.dp)
                                .align(Alignment.BottomEnd)
                                .offset(x = 20.dp)
                                .graphicsLayer(rotationZ = 8f),
                            contentScale = ContentScale.Fit
                        )
                        Box(
                            modifier = Modifier.graphicsLayer(
                                rotationZ = 6f,
                                transformOrigin = TransformOrigin(1f, 1f)
                            )
                        ) {
                            // Index 1 is the second demo player, handled the same null-tolerant
                            // way as index 0.
                            DucDucImage(url = urlPrefix + content.style.demoPlayers?.getOrNull(1)?.image,
                                contentDescription = "选择的图",
                                modifier = Modifier
                                    .size(55.dp)
                                    .clip(RoundedCornerShape(12.dp))
                                ,
                                contentScale = ContentScale.FillBounds)

                            // The p2 badge uses the same overhanging offset as p1, so both tiles
                            // carry their label at the top-right corner.
                            Image(
                                painter = painterResource(R.drawable.p2),
                                contentDescription = "p2",
                                modifier = Modifier
                                    .width(24.dp)
                                    .align(Alignment.TopEnd)
                                    .offset(x = 6.dp, y = -6.dp)
                                ,
                                contentScale = ContentScale.Fit
                            )
                        }
                    }


                }

                // The bar is 32dp high, full width, and shaped by radiusAllShape. It has no
                // clickable, so a tap on it reaches the card's clickable and runs the same
                // login-gated handler.
                Box {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(32.dp)
                            .clip(radiusAllShape)
                            .background(Color(0xFF252623)),
                        contentAlignment = Alignment.Center
                    ) {
                        // The label is painted with a horizontal gradient brush passed through
                        // TextStyle, instead of a single color.
                        Text("我也试试", fontSize = 14.sp, fontFamily = WDCH, lineHeight = 20.sp, style = TextStyle(
                            brush = Brush.horizontalGradient(listOf(Color(0xFFA6EF4C), Color(0xFF8BEE77)))
                        ))
                    }
                }
            }
        }

    }
}

// 活动上报
private fun reportActivity(activity: DucActivity) {

    // This is called only from the click handler's logged-in branch, with the DucActivity built
    // from the content's uid, name, type and degree.
    ReportClickActivity(activity)

}
