/*
 * Shows a user's name on one line, followed by a tappable group holding a level tag and the first
 * medal, and opens an achievement popup anchored to that group when it is tapped. The group writes
 * its root-relative bounds into remembered state on each layout pass, and a tap sets a remembered
 * flag; AchievementPopup reads both, and its dismiss callback clears the flag.
 */
package com.synelor.ducduc.ui.components.common

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textMainColor

import kotlin.math.roundToInt

import unnamed.AchievementPopup

@Composable
fun UserInfoTitle(
    userInfo: UserModel,
    fontSize: TextUnit,
    color: Color = textMainColor
) {
    // process user achievement
    val showPopup = remember { mutableStateOf(false) }
    // Null until the tag group has been laid out once, so AchievementPopup may receive a null
    // anchor on the first composition.
    val rectState = remember { mutableStateOf<IntRect?>(null) }

    Row(verticalAlignment = Alignment.CenterVertically){
        // A null userName shows as empty text, and a long name is cut with an ellipsis instead of
        // wrapping.
        Text(
            text = userInfo.userName ?: "",
            color = color,
            fontSize = fontSize,
            lineHeight = fontSize,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )

        // tap to show achievement
        Row(
            modifier = Modifier
                .heightIn(min = fontSize.value.dp)
                .onGloballyPositioned { coordinates ->
                    val rect = coordinates.boundsInRoot()
                    // boundsInRoot gives float pixel bounds, and roundToInt turns them into whole
                    // pixels, for example a left edge of 12.6 becomes 13.
                    rectState.value = IntRect(
                        left   = rect.left.roundToInt(),
                        top    = rect.top.roundToInt(),
                        right  = rect.right.roundToInt(),
                        bottom = rect.bottom.roundToInt()
                    )
                }
                .noEffectClickable {
                    // show achievements
                    showPopup.value = true
                },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Spacer(modifier = Modifier.width(5.dp))

            userInfo.level?.let{
                LevelTag(model = it)
            }

            Spacer(modifier = Modifier.width(5.dp))
            // A null or empty medal list leaves only the two spacers after the level tag.
            userInfo.medals?.let{
                // just show the first achievement
                if(it.isNotEmpty())
                    MedalDisplay(it[0])
            }
        }

        // The popup call is kept in the tree on every recomposition, and the showPopup flag, not
        // adding or removing the call, decides whether it is visible.
        AchievementPopup(
            user = userInfo,
            visible = showPopup.value,
            anchorRect = rectState.value,
            onDismissRequest = { showPopup.value = false }
        )
    }
}
