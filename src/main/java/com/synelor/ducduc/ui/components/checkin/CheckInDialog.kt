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
import com.synelor.ducduc.R
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.track.ReportExitCheckIn
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.dialog.CommonDialogContent
import com.synelor.ducduc.ui.fonts.rammettoOne
import com.synelor.ducduc.ui.fonts.rubikSemiBold
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.localIsOversea
import com.synelor.ducduc.ui.localNavController
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.borderColor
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
    // Nothing below runs while the flag is false, so leaving composition discards showTimeStamp
    // and cancels both effects; each new showing restarts the timer and reruns them.
    if (!dialogViewModel.checkInDialogVisible) return

    val navController = localNavController.current
    val coroutineScope = rememberCoroutineScope()

    // Runs once each time the dialog enters composition, so the streak and check-in flag are
    // refreshed on every showing.
    LaunchedEffect (Unit) {
        sharedViewModel.getCheckInStatus()
    }

    LaunchedEffect(Unit) {
        sharedViewModel.reportDialogDisplay("version_update")
    }

    // Captured once per showing and used only to work out how long the dialog stayed open, e.g.
    // shown at 10_000 ms and closed at 12_500 ms gives 2.5 seconds.
    val showTimeStamp = remember {
        mutableLongStateOf(System.currentTimeMillis())
    }

    // An empty onDismissRequest means back presses and outside taps never close the dialog; only
    // the close and confirm callbacks end it. Turning off the platform default width lets the
    // full-screen Box size itself.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Read at composition time; the close and confirm lambdas use this captured value, not a
        // later one.
        val dailyCheckDialogContent = dialogViewModel.dailyCheckDialogContent

        Box(
            modifier = Modifier
                .fillMaxSize()
                .zIndex(99999f),
            contentAlignment = Alignment.Center
        ) {
            // An empty click handler on the card, so taps on the card itself do nothing.
            Box(
                modifier = Modifier
                    .noEffectClickable {},
                contentAlignment = Alignment.TopStart
            ) {
                // Close reports the exit first, then stores the shown time for the current user,
                // and only then calls popNext, so the next dialog in the queue appears after the
                // shown time is saved.
                CheckinContent(
                    dialogViewModel = dialogViewModel,
                    onClose = {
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
                    onConfirm = {
                        coroutineScope.launch {
                            // The status is refreshed only when today was not already checked in;
                            // a null content counts as not checked in.
                            if (dailyCheckDialogContent?.checkin != true) {
                                sharedViewModel.getCheckInStatus()
                            }
                            // The shown time is stored after the refresh, since both steps run in
                            // order inside the same launched coroutine.
                            StateRepository.Companion.instance?.setCheckInDialogShown(
                                System.currentTimeMillis(),
                                sharedViewModel.me?.userId
                            )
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
fun CheckinContent (
    dialogViewModel: DialogViewModel,
    onClose: (() -> Unit)? = null,
    onConfirm: (() -> Unit)? = null
) {
    val content = dialogViewModel.dailyCheckDialogContent
    // Missing content is treated as not checked in, giving a streak of 0. With index 4 and today
    // checked, the streak shown is 5.
    val todayIsChecked = content?.checkin ?: false
    // Today's check-in counts toward the streak
    val streakDays = (content?.index ?: 0) + if (todayIsChecked) 1 else 0

    Log.e("CheckinContentV3", "dailyCheckDialogContent: $content")
    Log.e("CheckinContentV3", "currencyNumbers: ${content?.currencyNumbers}")
    Log.e("CheckinContentV3", "expItems: ${content?.expNumbers}")

    // Both buttons forward to optional callbacks; when a callback is null, tapping does nothing.
    CommonDialogContent(
        painterId = R.drawable.bg_dialog_top_checkin,
        confirmButtonClick = { onConfirm?.invoke() },
        closeClick = { onClose?.invoke() },
        textId = R.string.check_in_now,
        textId2 = R.string.check_in_dialog_skip,
        content = {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Column(
                    Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.check_in_dialog_title),
                        modifier = Modifier,
                        color = textMainColor,
                        fontSize = 16.sp,
                        fontFamily = rubikSemiBold,
                        lineHeight = 16.sp,
                        overflow = TextOverflow.Visible,
                        maxLines = 1,
                    )
                    // Shows the streak prefix and a colon at half alpha, then the number and its
                    // suffix in the highlight color. The font depends on localIsOversea.
                    Text(
                        modifier = Modifier.padding(start = 8.dp),
                        text = buildAnnotatedString {
                            withStyle(SpanStyle(color = textMainColor.copy(alpha = 0.5f), fontSize = 12.sp, fontWeight = FontWeight.Normal)) {
                                append(stringResource(R.string.streak_days_1))
                                append(":")
                            }
                            withStyle(SpanStyle(color = textGreenHightLightColor, fontSize = 12.sp, fontWeight = FontWeight.Normal)) {
                                append(streakDays.toString())
                                append(stringResource(R.string.streak_days_2))
                            }
                        },
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = if (localIsOversea.current) rammettoOne else sourceHanBold,
                        lineHeight = 16.sp,
                    )
                }

                // Receives the content as it is, which may be null.
                CheckinTaskList(content)
            }
        }
    )
}

/**
 * One reward tile. Large tiles are 144×62 dp and others 62×62 dp. Received tiles are drawn at half
 * alpha with their label swapped for the received text, and Today gets a green bold label.
 */
@Composable
fun CheckinItem(
    type: CheckDayType = CheckDayType.Normal,
    coins: Int = 1,
    exp: Int = 0,
    isLarge: Boolean = false,
    label: String = stringResource(R.string.day_n, stringResource(DAYTEXT.getOrNull(0) ?: R.string.num_1)),
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.wrapContentHeight(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Box(
            modifier = Modifier
                .alpha(if (type == CheckDayType.Received) 0.5f else 1.0f)
                .background(CheckBgColors.getOrDefault(type, Color(0xFFD2EF9C).copy(alpha = 0.2f)), RoundedCornerShape(12.dp))
                .border(1.5.dp, Brush.verticalGradient(CheckBoarderColors.getOrDefault(type, listOf())), RoundedCornerShape(12.dp))
                .size(width = if (isLarge) 144.dp else 62.dp, height = 62.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // Large tiles use the wider coin image; both images are pushed 5 dp down.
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
                // The coin count sits 15 dp above the bottom edge. It is shifted 12 dp right, plus
                // another 30 dp on large tiles, to follow the wider image.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = 15.dp)
                        .offset(x = if (isLarge) 30.dp else 0.dp),
                    contentAlignment = Alignment.BottomCenter,
                ) {
                    com.synelor.ducduc.ui.components.common.StrokeText(
                        text = "+$coins",
                        fontSize =16.sp,
                        fontStyle =  FontStyle.Italic,
                        fontWeight = FontWeight.W900,
                        color = commonButtonColor,
                        strokeWidth = 5f,
                        strokeColor = Color.Black,
                        modifier = Modifier.offset(x =  12.dp),
                    )
                }
                // The exp strip runs along the top. Only its top corners are rounded, to match the
                // tile's 12 dp corners.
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

/**
 * Index 0 to 6 holds the string ids for days 1 to 7.
 */
val DAYTEXT = arrayOf(R.string.num_1, R.string.num_2, R.string.num_3, R.string.num_4, R.string.num_5, R.string.num_6, R.string.num_7)

/**
 * Every type has the same background, so the types differ on screen only through border, alpha and
 * label.
 */
val CheckBgColors = mapOf(
    CheckDayType.Received to Color(0xFFD9D9D9).copy(alpha = 0.2f),
    CheckDayType.Normal to Color(0xFFD9D9D9).copy(alpha = 0.2f),
    CheckDayType.Today to Color(0xFFD9D9D9).copy(alpha = 0.2f),
)

/**
 * Each list holds two equal stops, so the vertical gradient draws a solid border. Today's border
 * uses the button color.
 */
val CheckBoarderColors = mapOf(
    CheckDayType.Received to listOf(borderColor, borderColor),
    CheckDayType.Normal to listOf(borderColor, borderColor),
    CheckDayType.Today to listOf(commonButtonColor, commonButtonColor),
)

// </editor-fold>
