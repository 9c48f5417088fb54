package com.synelor.ducduc.ui.screens.task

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.NavigationItem
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.checkin.CheckinTaskList
import com.synelor.ducduc.ui.fonts.ADLaM
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.rammettoOne
import com.synelor.ducduc.ui.localIsOversea
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.commonButtonColor
import com.synelor.ducduc.ui.theme.radiusAllShape
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textGreenHightLightColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.utils.formatNumberWithUnit
import com.synelor.ducduc.utils.navigateSafely
import kotlin.jvm.internal.Ref

/**
 * Task-center body: a header with the user's credit balance and a link to usage history, then the
 * streak check-in card. The view models default to Hilt-scoped instances, so callers normally pass
 * only the NavController.
 */
@Composable
fun CheckinContent(
    controller: NavController,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    taskViewModel: TaskViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel()
) {
    // Tied to this composition, so coroutines launched from the switch and button handlers are
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        // coin
        Box(
            modifier = Modifier
                .padding(bottom = 16.dp)
        ) {
            Row(
                verticalAlignment = Alignment.Top
            ) {
                Box {
                    Image(
                        painter = painterResource(id = R.drawable.ic_task_top_hajimi),
                        contentDescription = "task_coin_bg",
                        contentScale = ContentScale.Fit,
                    )
                }
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(top = 5.dp, end = 20.dp),
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.End
                ) {
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(20.dp))
                            .background(textMainColor)
                            .padding(horizontal = 6.dp, vertical = 3.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.coin),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            contentScale = ContentScale.Fit
                        )
                        Text(
                            text = stringResource(id = R.string.my_credits),
                            color = commonButtonColor,
                            fontSize = 12.sp,
                            fontStyle = FontStyle.Normal,
                            fontFamily = sourceHanMedium
                        )
                    }
                    // maxLines = 1 keeps a large balance from wrapping, and the oversea flag
                    // selects how formatNumberWithUnit abbreviates it.
                    Text(
                        text = formatNumberWithUnit(sharedViewModel.currency, localIsOversea.current),
                        modifier = Modifier.align(Alignment.End),
                        fontSize = 40.sp,
                        fontFamily = ADLaM,
                        lineHeight = 46.sp,
                        maxLines = 1
                    )
                    Text(
                        text = stringResource(id = R.string.usage_history) + " >",
                        modifier = Modifier.noEffectClickable {
                            // Navigation goes through navigateSafely rather than navigate
                            // directly.
                            controller.navigateSafely(NavigationItem.Currency.route)
                        },
                        color = Color(0xFF2E2E2E),
                        fontSize = 12.sp,
                        fontFamily = sourceHanMedium,
                        lineHeight = 12.sp
                    )
                }
            }
        }

        // check
        // 连续签到
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 20.dp,
                    top = 130.dp,
                    end = 20.dp
                )
        ) {
            val dailyCheckDialogContent = dialogViewModel.dailyCheckDialogContent
            // A mutable holder, so onCheckinClicked receives the flag by reference. It is not
            // remembered: every recomposition builds a new one from dailyCheckDialogContent.
            // Writing to it does not trigger recomposition, since it is a plain field, not Compose
            // state.
            val checkedIn = Ref.BooleanRef()
            // A missing dialog content counts as not checked in.
            checkedIn.element = dailyCheckDialogContent?.checkin ?: false
            // The displayed streak is index plus one once today's check-in is done. For example,
            // index 2 with checkin true shows 3, and with checkin false shows 2. Null content
            // shows 0.
            var signInCount = dailyCheckDialogContent?.index ?: 0
            if (checkedIn.element) {
                signInCount++
            }
            // Padding comes last, so the border, clip and white background cover the whole card.
            // The 16.dp inset applies only to the children.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .border(
                        0.5.dp,
                        Color(0xFF10101010),
                        RoundedCornerShape(20.dp)
                    )
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color.White)
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(id = R.string.streak_days_1),
                            color = textDefaultColor,
                            fontSize = 14.sp,
                            lineHeight = 24.sp,
                            fontFamily = if (localIsOversea.current) rammettoOne else sourceHanBold,
                        )
                        val annotatedStr = buildAnnotatedString {
                            if (localIsOversea.current) {
                                // Oversea builds wrap the number in braces, so 3 renders as "{ 3
                                // }" before the streak_days_2 suffix. Other builds show the bare
                                // number.
                                append("{ $signInCount }")
                            } else {
                                append("$signInCount")
                            }
                            append(stringResource(id = R.string.streak_days_2))
                        }

                        Text(
                            text = annotatedStr,
                            color = textGreenHightLightColor,
                            fontSize = 16.sp,
                            lineHeight = 24.sp,
                            fontFamily = if (localIsOversea.current) rammettoOne else sourceHanBold,
                        )
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(id = R.string.streak_reminder),
                            color = textDefaultColor,
                            fontSize = 12.sp,
                            lineHeight = 18.sp,
                            fontFamily = sourceHanMedium
                        )
                        // The new checked value is forwarded together with the composition scope.
                        // Whether the reminder is enabled comes back through
                        // taskViewModel.enableSignInTip.
                        CommonSwitch(
                            checked = taskViewModel.enableSignInTip,
                        ) {
                            onSignInTipToggled(
                                scope,
                                taskViewModel,
                                sharedViewModel,
                                it
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(20.dp))
                CheckinTaskList(dailyCheckDialogContent)
                // Remembered, so the first-composition timestamp survives recompositions. It is
                // passed as mutable state, so onCheckinClicked can update it in place.
                val currentTime = remember {
                    mutableLongStateOf(System.currentTimeMillis())
                }
                Spacer(modifier = Modifier.height(20.dp))
                // The click modifier comes first, so the whole 44.dp bar is the hit area. The
                // alpha only dims the bar once checked in, and the click handler stays attached in
                // both states.
                Box(
                    modifier = Modifier
                        .noEffectClickable {
                            onCheckinClicked(
                                checkedIn,
                                dialogViewModel,
                                sharedViewModel,
                                scope,
                                currentTime
                            )
                        }
                        .alpha(if (checkedIn.element) 0.5f else 1f)
                        .border(
                            1.dp,
                            Color(0xFF5090C206),
                            radiusAllShape
                        )
                        .background(
                            Color(0xFFC5FF00),
                            radiusAllShape
                        )
                        .fillMaxWidth()
                        .height(44.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The label is chosen from the same checkedIn value as the alpha, so the
                    // dimmed state and the text always agree within one composition.
                    Text(
                        if (checkedIn.element) stringResource(id = R.string.checkined) else stringResource(
                            id = R.string.check_in_now
                        ),
                        color = textDefaultColor,
                        fontSize = 14.sp,
                        fontFamily = sourceHanMedium
                    )
                }
            }
        }
    }
}
