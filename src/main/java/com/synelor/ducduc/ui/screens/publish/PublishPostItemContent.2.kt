package com.synelor.ducduc.ui.screens.publish

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textMainColor

/**
 * Grid item content for a fixed-size "add" cell. Because isPublishing is a MutableState, each
 * click reads its current value, not the value at composition.
 */
internal class PublishPostItemContent(
    private val cellWidth: Dp,
    private val cellHeight: Dp,
    private val isPublishing: MutableState<Boolean>
) : @Composable
LazyStaggeredGridItemScope.(
) -> Unit {
    // Compose passes the item scope as an argument. with(items) makes it the receiver again.
    @Composable
    override fun invoke(
        items: LazyStaggeredGridItemScope
    ) {
        with(items) {
            // Padding comes before clip and background, so the white rounded card is 10dp smaller
            // on each axis than the cell (100x120 dp gives 90x110 dp). The click area is limited
            // to that inset card.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .size(cellWidth, cellHeight)
                    .padding(5.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color.White)
                    .noEffectClickable(
                        onClick = {
                            // Opening the mode dialog is ignored while a post is being published
                            if (!isPublishing.value) {
                                // The circle and topic list are read from PublishPostManager at
                                // tap time, not when the cell is composed.
                                DialogHelper.showPublishModeSelectDialog(
                                    1,
                                    PublishPostManager.CurrentPublishCircle,
                                    PublishPostManager.CurrentPublishTopicList
                                )
                            }
                        })
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 10.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.icon_push_post_add),
                        contentDescription = stringResource(R.string.add),
                        modifier = Modifier
                            .size(15.dp),
                    )
                    // fillMaxWidth lets TextAlign.Center centre wrapped lines across the column,
                    // which is 20dp narrower than the card.
                    Text(
                        text = stringResource(id = R.string.publish_item_add_image),
                        modifier = Modifier
                            .padding(top = 10.dp)
                            .fillMaxWidth(),
                        color = textMainColor.copy(alpha = 0.5f),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.W400,
                        fontFamily = sourceHanMedium,
                        textAlign = TextAlign.Center,
                        lineHeight = 12.sp
                    )
                }
            }
        }
    }
}
