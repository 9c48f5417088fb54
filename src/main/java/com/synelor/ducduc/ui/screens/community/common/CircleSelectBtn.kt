/*
 * Renders a 28dp-high, outlined, pill-shaped button with a fixed label; tapping it records the
 * given circle as the current publishing circle in PublishPostManager and then closes the circle
 * selection dialog through DialogHelper.
 */
package com.synelor.ducduc.ui.screens.community.common

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.fonts.rubikRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.ui.screens.publish.PublishPostManager
import com.synelor.ducduc.ui.theme.radiusAllShape
import com.synelor.ducduc.ui.theme.textDefaultColor

/**
 * The click handler captures circle, so each button commits the circle it was built with, even
 * though the label itself never shows that circle.
 */
@Composable
fun CircleSelectBtn(
    circle: CircleModel,
    modifier: Modifier = Modifier,
    communityViewModel: CommunityViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
) {

    // The border comes before the padding, so the outline traces the outer 28dp bounds and the
    // 12dp horizontal padding sits inside it.
    Row(
        modifier = modifier
            .height(28.dp)
            .border(1.dp, textDefaultColor, radiusAllShape)
            .padding(horizontal = 12.dp)
            .noEffectClickable {
                // The selection is stored before the dialog is dismissed, so the choice is already
                // set when the dialog closes.
                PublishPostManager.updateCurrentPublishCircle(circle)
                DialogHelper.closeCircleSelectDialog()
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label is the same circle_select string for every circle and uses the border's color.
        Text(
            text = stringResource(id = R.string.circle_select),
            fontSize = 14.sp,
            fontFamily = rubikRegular,
            color = textDefaultColor
        )
    }
}
