/*
 * Draws the one-row circle bar on the post publishing screen, using the shared view model's
 * publishCache as its only input. If a circle is already chosen, the row shows that circle's
 * avatar, name and a remove icon. Otherwise it shows a prompt with up to two selectable circles.
 * Taps never change publishCache directly: they call PublishPostManager to set or clear the
 * current circle, or DialogHelper to open the circle selection dialog. When no circle is chosen
 * and there are no selectable circles, nothing is drawn at all.
 */
package com.synelor.ducduc.ui.screens.publish

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.common.RightArrow
import com.synelor.ducduc.ui.components.common.tag.CircleTagList
import com.synelor.ducduc.ui.components.common.tag.HashTagStyle
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.BGGrayColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.utils.MediaLoader

@Composable
fun PublishPostCircleBar(
    controller: NavController,
    model: SharedViewModel = hiltViewModel(),
) {
    // This one read picks the branch: a non-null circle gives the chosen-circle row, and null
    // falls through to the run block below.
    val currentPublishCircle = model.publishCache.currentPublishCircle

    // The let block ends with Row, which returns Unit, and Unit is never null, so the elvis run
    // block runs only when currentPublishCircle itself is null.
    currentPublishCircle?.let { curCircle ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(BGGrayColor)
                .padding(horizontal = 16.dp, vertical = 10.dp)
                .height(34.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only the avatar and its spacer need a non-null avatar; the name and remove icon
            // always render.
            curCircle.avatar?.let { avatar ->
                DucDucImage(
                    url = MediaLoader.formatMediaUrl(avatar, "image"),
                    contentDescription = "image",
                    modifier = Modifier
                        .size(20.dp)
                        .clip(RoundedCornerShape(5.dp)),
                    contentScale = ContentScale.Crop,
                    quality = 100,
                    crossfade = true,
                )
                // This spacer lives inside the avatar block, so with no avatar the name starts
                // right at the 16.dp padding and no 12.dp gap is left.
                Spacer(modifier = Modifier.width(12.dp))
            }

            // A null name renders as empty text.
            Text(
                text = curCircle.name ?: "",
                color = textMainColor,
                style = MaterialTheme.typography.labelLarge,
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                fontWeight = FontWeight.Bold,
                lineHeight = 14.sp
            )

            Spacer(modifier = Modifier.width(12.dp))

            // The remove icon has its own click target, apart from the row, and is the only tap
            // action in the chosen-circle row.
            Image(
                painter = painterResource(R.drawable.ic_remove_select_circle),
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp)
                    .noEffectClickable {
                        // Clearing the circle goes through the manager, so this bar switches to
                        // the selection row only once publishCache reports no current circle.
                        PublishPostManager.removeCurrentPublishCircle()
                    },
            )
        }
    } ?: run {
        // No circle chosen yet: show a preview of up to two selectable circles
        model.publishCache.selectableCircles?.take(2)?.takeIf {
            // If the list has five circles, take(2) keeps the first two and the row shows them. If
            // it is null or empty, takeIf fails and the whole row is skipped.
            it.isNotEmpty()
        }?.let { selectableCircles ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(BGGrayColor)
                    .padding(horizontal = 16.dp, vertical = 10.dp)
                    .height(34.dp)
                    .noEffectClickable {
                        // A tap anywhere on the row that is not caught by a child opens the full
                        // selection dialog. This lets the user pick circles beyond the two shown
                        // here.
                        DialogHelper.showCircleSelectDialog()
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_select_circle),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp)
                )

                Spacer(modifier = Modifier.width(5.dp))

                Text(
                    text = "选择圈子",
                    color = textMainColor,
                    style = MaterialTheme.typography.labelLarge,
                    fontSize = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 14.sp
                )

                Spacer(modifier = Modifier.width(30.dp))

                // Tapping a tag picks that circle at once without the dialog. weight(1F) gives the
                // list all width left after the fixed label and spacers, which keeps the arrow at
                // the far end.
                CircleTagList(
                    circleList = selectableCircles,
                    navController = controller,
                    hashTagStyle = HashTagStyle.TransparentWithBorder,
                    onClick = { circleModel ->
                        PublishPostManager.updateCurrentPublishCircle(circleModel)
                    },
                    modifier = Modifier.weight(1F),
                )

                // The arrow only shows that the row can be tapped; it has no click handler of its
                // own.
                RightArrow(textMainColor)
            }
        }
    }
}
