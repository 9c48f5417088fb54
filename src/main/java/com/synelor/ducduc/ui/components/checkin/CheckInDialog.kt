/*
 * Shows the daily check-in dialog while the DialogViewModel's visibility flag is set, and draws
 * the day tiles it uses. On each showing it fetches the check-in status, reports that the dialog
 * appeared, and records when it opened. Skipping reports the exit with the seconds spent, stores
 * the shown time for the current user and moves to the next queued dialog. Checking in reports the
 * check-in and stores the shown time, then performs the check-in, queues the congratulation dialog
 * behind this one and moves on. CheckinItem draws one day tile whose look depends on its
 * CheckDayType.
 */
package com.synelor.ducduc.ui.components.checkin

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.DucDucGlobalDialog
import com.synelor.ducduc.R
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.track.ReportDailyCheckIn
import com.synelor.ducduc.track.ReportExitCheckIn
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.dialog.CommonDialogContent
import com.synelor.ducduc.ui.fonts.rammettoOne
import com.synelor.ducduc.ui.fonts.rubikSemiBold
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.LocalNavController
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.BorderColor
import com.synelor.ducduc.ui.theme.commonButtonColor
import com.synelor.ducduc.ui.theme.labelBgGreen
import com.synelor.ducduc.ui.theme.textGreenHightLightColor
import com.synelor.ducduc.ui.theme.textMainColor
import kotlinx.coroutines.launch

// <editor-fold desc="CheckInDialog">

@Composable
fun CheckInDialog(
    sharedViewModel: SharedViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel()
) {
    // While the flag is false nothing below is composed, so the effects and the remembered open
    // time are dropped. Each new showing therefore starts them fresh.
    if (!dialogViewModel.checkInDialogVisible) return

    val navController = LocalNavController.current
    // This scope is bound to this composable's place in composition and is used only by the
    // check-in callback.
    val coroutineScope = rememberCoroutineScope()

    // The Unit key runs this once each time the dialog enters composition, not on every
    // recomposition.
    LaunchedEffect (Unit) {
        sharedViewModel.getCheckInStatus()
    }

    // This is a separate effect with the same key, so the display report for "daily_checkin" is
    // also sent once per showing.
    LaunchedEffect(Unit) {
        sharedViewModel.reportDialogDisplay("daily_checkin")
    }

    // The open time is taken at first composition and both callbacks subtract it to get seconds.
    // For example, opening at 1,000,000 ms and tapping at 1,004,500 ms reports 4.5.
    val showTimeStamp = remember {
        mutableLongStateOf(System.currentTimeMillis())
    }

    // The empty dismiss handler means back presses and outside taps do not close the dialog. It
    // closes only through the callbacks that call popNext. Turning off the platform default width
    // lets the content box fill the screen.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // This may be null, in which case the reports receive a null index and check-in value. The
        // callbacks capture the value read during this composition.
        val dailyCheckDialogContent = dialogViewModel.dailyCheckDialogContent

        // The full-screen box, drawn with a very high z-index, centers the card.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .zIndex(99999f),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier
                    .noEffectClickable {},
                contentAlignment = Alignment.TopStart
            ) {
                // Skip runs directly in the click handler. It reports first, then stores the shown
                // time, then pops, so the exit report uses the open time from this showing.
                CheckinContent(
                    dialogViewModel = dialogViewModel,
                    onSkip = {
                        ReportExitCheckIn(
                            dailyCheckDialogContent?.index,
                            dailyCheckDialogContent?.checkin,
                            (System.currentTimeMillis() - showTimeStamp.longValue) / 1000f,
                            sharedViewModel.me
                        )
                        StateRepository.Companion.instance?.setCheckInDialogShown(
                            System.currentTimeMillis(),
                            sharedViewModel.me?.userId
                        )
                        dialogViewModel.popNext()
                    },
                    onCheckIn = {
                        coroutineScope.launch {
                            // Reports the check-in with the seconds the dialog stayed open; a null
                            // content reports a null index.
                            ReportDailyCheckIn(
                                dailyCheckDialogContent?.index,
                                (System.currentTimeMillis() - showTimeStamp.longValue) / 1000f,
                                sharedViewModel.me
                            )
                            // The shown time is stored before the check-in, since both steps run in
                            // order inside the same launched coroutine.
                            StateRepository.Companion.instance?.setCheckInDialogShown(
                                System.currentTimeMillis(),
                                sharedViewModel.me?.userId
                            )
                            // The user id is passed through as is and may be null when no user is
                            // loaded.
                            sharedViewModel.checkin(sharedViewModel.me?.userId)
                            // The congratulation dialog comes right after this one closes.
                            dialogViewModel.pushAfter(DucDucGlobalDialog.CHECK_IN_CONGRATULATION_DIALOG, DucDucGlobalDialog.CHECK_IN_DIALOG)
                            // Popping comes last, after the congratulation dialog has been placed
                            // behind this one in the queue.
                            dialogViewModel.popNext()
                        }
                    }
                )
            }
        }
    }
}

// </editor-fold>

// <editor-fold desc="CheckInContent">

@Composable
fun CheckinItem(
    type: CheckDayType = CheckDayType.Normal,
    coins: Int = 1,
    exp: Int = 0,
    isLarge: Boolean = false,
    label: String = stringResource(R.string.day_n, stringResource(DAYTEXT.getOrNull(0) ?: R.string.num_1)),
    modifier: Modifier = Modifier
) {
    // The column stacks the tile and its caption 4 dp apart, centered, and its height wraps to
    // that content.
    Column(
        modifier = modifier.wrapContentHeight(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // Received tiles are drawn at half opacity. The background comes from CheckBgColors, with
        // pale green at 20% alpha for types missing from that map. The tile is 144 dp wide when
        // large, otherwise 62 dp, and always 62 dp tall.
        Box(
            modifier = Modifier
                .alpha(if (type == CheckDayType.Received) 0.5f else 1.0f)
                .background(CheckBgColors.getOrDefault(type, Color(0xFFD2EF9C).copy(alpha = 0.2f)), RoundedCornerShape(12.dp))
                .border(1.5.dp, Brush.verticalGradient(CheckBoarderColors.getOrDefault(type, listOf())), RoundedCornerShape(12.dp))
                .size(width = if (isLarge) 144.dp else 62.dp, height = 62.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The three layers below overlap in this box: the coin art, the coin count, then the
            // experience band on top.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // Large tiles use wider coin art at 60 by 35 dp, while normal tiles use a 32
                    // dp square. Both are shifted 5 dp down from center.
                    if (isLarge) {
                        Image(
                            painter = painterResource(id = R.drawable.coin_lg),
                            contentDescription = null,
                            modifier = Modifier
                                .height(35.dp)
                                .width(60.dp)
                                .offset(y = 5.dp),
                            contentScale = ContentScale.FillBounds
                        )
                    } else {
                        Image(
                            painter = painterResource(id = R.drawable.coin),
                            contentDescription = null,
                            modifier = Modifier
                                .size(32.dp)
                                .offset(y = 5.dp),
                            contentScale = ContentScale.FillBounds
                        )
                    }
                }
                // The count sits 15 dp above the tile's bottom edge. On large tiles it moves 30 dp
                // right so it clears the wide coin art, and with the text's own 12 dp shift it
                // ends up 42 dp right of center.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = 15.dp)
                        .offset(x = if (isLarge) 30.dp else 0.dp),
                    contentAlignment = Alignment.BottomCenter,
                ) {
                    // The coin count is drawn as "+" followed by the number, for example "+3" for
                    // three coins, in italic heavy type with a black 5-pixel stroke.
                    com.synelor.ducduc.ui.components.common.StrokeText(
                        text = "+$coins",
                        fontSize =16.sp,
                        fontStyle =  FontStyle.Italic,
                        fontWeight = FontWeight.W900,
                        fillColor = commonButtonColor,
                        strokeWidth = 5f,
                        strokeColor = Color.Black,
                        modifier = Modifier.offset(x =  12.dp),
                    )
                }
                // This is a 16 dp band across the top whose top corners are rounded to 12 dp,
                // matching the tile's corners.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(16.dp)
                        .background(
                            labelBgGreen,
                            RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp, bottomEnd = 0.dp, bottomStart = 0.dp)
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The band text is the experience string plus the amount, for example "+5",
                    // kept to one line and ellipsized if it is too long.
                    Text(
                        text = stringResource(R.string.exp) + " " + "+$exp",
                        color = textMainColor,
                        fontSize = 8.sp,
                        fontFamily = sourceHanMedium,
                        lineHeight = 8.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
        }

        // For Received tiles the caption shows the received string in place of the label. Today's
        // caption is green and bold, and every other type uses the main text color in the medium
        // font.
        Text(
            text = if (type == CheckDayType.Received) stringResource(R.string.received) else label,
            modifier = Modifier,
            color = if (type == CheckDayType.Today) Color(0xFF9DCC00) else textMainColor,
            fontSize = 10.sp,
            fontFamily = if (type == CheckDayType.Today) sourceHanBold else sourceHanMedium,
            lineHeight = 12.sp,
        )

    }
}

// </editor-fold>
