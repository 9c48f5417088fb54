/*
 * Shows the daily check-in dialog: a seven-day reward grid built from the check-in status held in
 * DialogViewModel, with a check-in button and a skip button. CheckInDialogV2 composes only while
 * the view model marks the dialog visible, asks SharedViewModel to load the status and report the
 * display, and times how long the dialog stays up. CheckinContent turns the status index and
 * checkin flag into a streak count and a Received, Today or Normal state per day, and
 * CheckinItemV2 draws each day's tile. Both buttons report the elapsed seconds, store the shown
 * time in StateRepository and pop the dialog queue; checking in also calls SharedViewModel.checkin
 * and queues the congratulation dialog first.
 */
package com.synelor.ducduc.ui.components.checkin

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.DucDucGlobalDialog
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.GetCheckInV2Response
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.track.ReportDailyCheckIn
import com.synelor.ducduc.track.ReportExitCheckIn
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.StrokeText
import com.synelor.ducduc.ui.dialog.CommonDialogContent
import com.synelor.ducduc.ui.fonts.rammettoOne
import com.synelor.ducduc.ui.fonts.rubikSemiBold
import com.synelor.ducduc.ui.fonts.rubikSemiItalic
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.LocalNavController
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.commonButtonColor
import com.synelor.ducduc.ui.theme.textHightLightColor
import com.synelor.ducduc.ui.theme.textMainColor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * String resources for the day numbers, indexed by zero-based day; every lookup uses getOrNull and
 * falls back to num_1 for an index past 6.
 */
val DAYTEXT = arrayOf(
    R.string.num_1,
    R.string.num_2,
    R.string.num_3,
    R.string.num_4,
    R.string.num_5,
    R.string.num_6,
    R.string.num_7
)

/**
 * Tile background per day state: only today's tile uses the opaque gray, while past and future
 * days use the same gray at 20% alpha. CheckinItemV2 falls back to a light green at 20% alpha for
 * a type that has no entry here.
 */
val CheckBgColors = mapOf(
    CheckDayType.Received to Color(0xFFD9D9D9).copy(alpha = 0.2f),
    CheckDayType.Normal to Color(0xFFD9D9D9).copy(alpha = 0.2f),
    CheckDayType.Today to Color(0xFFD9D9D9)
)

/**
 * Two-stop vertical gradients for a tile's border. Only the Received entry is read, because
 * CheckinItemV2 draws a border just for received days; that gradient fades one green from 20%
 * alpha at the top to 60% at the bottom.
 */
val CheckBoarderColors = mapOf(
    CheckDayType.Received to listOf(
        Color(0xFFB4E376).copy(alpha = 0.2f),
        Color(0xFFB4E376).copy(alpha = 0.6f)
    ),
    CheckDayType.Normal to listOf(
        Color(0xFF10101010),
        Color(0xFF10101010)
    ),
    CheckDayType.Today to listOf(
        Color(0xFFC5FF00),
        Color(0xFFC5FF00)
    )
)

@Composable
fun CheckInDialogV2(
    sharedViewModel: SharedViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel()
) {

    // Returning before any remember or effect means the timer and the one-time effects below leave
    // composition while the dialog is hidden and start fresh each time it becomes visible again.
    if (!dialogViewModel.checkInDialogVisible) return
    val navController = LocalNavController.current
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so each of these two effects runs once per entry into composition: this one
    // loads the status that fills dailyCheckDialogContent, the next reports that the dialog was
    // displayed.
    LaunchedEffect(Unit) {
        sharedViewModel.getCheckInStatus()
    }

    LaunchedEffect(Unit) {
        sharedViewModel.reportDialogDisplay("daily_checkin")
    }

    // Time of the dialog's first composition; both button handlers subtract it from the current
    // time and divide by 1000, so a tap 4500 ms later reports 4.5 seconds.
    var showTimeStamp by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // An empty onDismissRequest means back presses and outside taps do not close the dialog; only
    // the skip and check-in actions move the queue on.
    Dialog(onDismissRequest = { }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(
            modifier = Modifier.fillMaxSize().zIndex(99999f), contentAlignment = Alignment.Center
        ) {
            Box(modifier = Modifier.noEffectClickable { }, contentAlignment = Alignment.TopStart) {
                // Read during composition, so the callbacks below report the status that was on
                // screen when they were built.
                val checkInStatus = dialogViewModel.dailyCheckDialogContent
                // Skipping reports the exit with the current index, the checkin flag and the
                // seconds shown, stores the current time as the dialog's shown time for the
                // current user, then pops to the next queued dialog.
                CheckinContent(dialogViewModel = dialogViewModel, onSkip = {
                    val status = checkInStatus?.index
                    ReportExitCheckIn(
                        status,
                        checkInStatus?.checkin,
                        (System.currentTimeMillis() - showTimeStamp) / 1000f,
                        sharedViewModel.me
                    )
                    StateRepository.instance?.setCheckInDialogShown(
                        System.currentTimeMillis(), sharedViewModel.me?.userId
                    )
                    dialogViewModel.popNext()
                }, onCheckIn = {
                    scope.launch {
                        // Launched in the composition's coroutine scope because
                        // performCheckInAction suspends; it receives the status captured above and
                        // the same start time.
                        performCheckInAction(
                            checkInStatus, sharedViewModel, dialogViewModel, showTimeStamp
                        )
                    }
                })
            }
        }
    }
}

/**
 * 点了“立即签到”：上报签到和弹窗停留秒数，记下弹窗显示时间，签到，
 * 然后把恭喜弹窗排在签到弹窗之后并关掉签到弹窗。
 */
suspend fun performCheckInAction(
    dailyCheckDialogContent: GetCheckInV2Response?,
    sharedViewModel: SharedViewModel,
    dialogViewModel: DialogViewModel,
    showTimeStamp: Long
) {
    ReportDailyCheckIn(
        dailyCheckDialogContent?.index,
        (System.currentTimeMillis() - showTimeStamp) / 1000f,
        sharedViewModel.me
    )
    val userId = sharedViewModel.me?.userId
    StateRepository.instance?.setCheckInDialogShown(System.currentTimeMillis(), userId)
    // Uses the userId read above, which is null when sharedViewModel.me is null.
    sharedViewModel.checkin(userId)
    // The congratulation dialog is placed after the check-in dialog while that dialog is still
    // queued, and only then is the check-in dialog popped.
    dialogViewModel.pushAfter(DucDucGlobalDialog.CHECK_IN_CONGRATULATION_DIALOG, DucDucGlobalDialog.CHECK_IN_DIALOG)
    dialogViewModel.popNext()
}

@Composable
fun CheckinContent(
    dialogViewModel: DialogViewModel,
    onSkip: (() -> Unit)? = null,
    onCheckIn: (() -> Unit)? = null
) {
    val dailyCheckDialogContent = dialogViewModel.dailyCheckDialogContent
    val checkin = dailyCheckDialogContent?.checkin ?: false
    val index = dailyCheckDialogContent?.index ?: 0
    // The streak counts the days done before today (index) plus today once checked in: index 2
    // with checkin false gives 2, with checkin true gives 3. A null status gives index 0 and a
    // streak of 0.
    var streakDays = index
    if (checkin) {
        streakDays += 1
    }
    val checkInStatus = dailyCheckDialogContent
    // Reward amounts per day by zero-based index; a day with no entry shows +0.
    val currencyNumbers = checkInStatus?.currencyNumbers ?: emptyList()
    // Logs the whole status and the reward list at error level on every recomposition.
    Log.e("CheckinContentV3", "dailyCheckDialogContent: $dailyCheckDialogContent")
    Log.e("CheckinContentV3", "currencyNumbers: ${checkInStatus?.currencyNumbers}")

    // Arguments in order: the header image, the confirm action (check in), the dismiss action
    // (skip), the body, and the confirm and skip button labels.
    CommonDialogContent(
        R.drawable.bg_dialog_top_checkin,
        { onCheckIn?.invoke() },
        { onSkip?.invoke() },
        {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        stringResource(R.string.check_in_dialog_title),
                        color = textMainColor,
                        fontSize = 16.sp,
                        fontFamily = rubikSemiBold,
                        lineHeight = 16.sp,
                        overflow = TextOverflow.Visible,
                        maxLines = 1,
                    )
                    val streakDaysPrint = stringResource(R.string.streak_days_1)
                    val streakDaysText = stringResource(R.string.streak_days_2)
                    // For a streak of 3 this yields the streak_days_1 text and a colon at half
                    // alpha, then "3" and the streak_days_2 text in the highlight color, all at
                    // 12sp.
                    val annotatedString = buildAnnotatedString {
                        withStyle(
                            style = SpanStyle(
                                color = textMainColor.copy(alpha = 0.5f),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Normal
                            )
                        ) {
                            append(streakDaysPrint)
                            append(":")
                        }
                        withStyle(
                            style = SpanStyle(
                                color = textHightLightColor,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Normal
                            )
                        ) {
                            append(streakDays.toString())
                            append(streakDaysText)
                        }
                    }
                    // rammettoOne when LocalIsOversea is true, otherwise sourceHanBold; it applies
                    // only to the streak line.
                    val fontFamily = if (LocalIsOversea.current) rammettoOne else sourceHanBold
                    Text(
                        annotatedString,
                        modifier = Modifier.padding(start = 8.dp),
                        fontSize = 12.sp,
                        fontFamily = fontFamily,
                        lineHeight = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // The first row holds days 0 to 3 as four small tiles and the second holds days 4
                // to 6, so the two rows cover the seven DAYTEXT entries.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    for (i in 0..3) {
                        val base = currencyNumbers.getOrNull(0) ?: 1
                        // Received is checked before Today: index 2 with checkin false gives days
                        // 0 and 1 Received, day 2 Today and days 3 to 6 Normal; once checked in,
                        // the streak of 3 makes day 2 Received too, so no tile is Today.
                        val status = when {
                            streakDays > i -> CheckDayType.Received
                            i == index -> CheckDayType.Today
                            else -> CheckDayType.Normal
                        }
                        val num = currencyNumbers.getOrNull(i) ?: 0

                        CheckinItemV2(
                            type = status,
                            reward = num,
                            baseReward = base,
                            label = stringResource(
                                R.string.day_n, stringResource(DAYTEXT.getOrNull(i) ?: R.string.num_1)
                            )
                        )
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    for (i in 4..6) {
                        val base = currencyNumbers.getOrNull(0) ?: 1
                        // Same state rule as the first row, applied to days 4 to 6.
                        val status = when {
                            streakDays > i -> CheckDayType.Received
                            i == index -> CheckDayType.Today
                            else -> CheckDayType.Normal
                        }
                        val num = currencyNumbers.getOrNull(i) ?: 0
                        // Only day 6 gets wide = true, which makes its tile 144dp across instead
                        // of 64dp and switches it to the large coin art.
                        CheckinItemV2(
                            type = status,
                            reward = num,
                            baseReward = base,
                            wide = i == 6,
                            label = stringResource(
                                R.string.day_n, stringResource(DAYTEXT.getOrNull(i) ?: R.string.num_1)
                            )
                        )
                    }
                }
            }
        },
        com.synelor.ducduc.R.string.check_in_now,
        com.synelor.ducduc.R.string.check_in_dialog_skip
    )
}

/**
 * Draws one day tile: a rounded 64dp-high box holding a coin image and a "+reward" stroke text,
 * with a caption below. The state sets the look: Received tiles are half transparent with a green
 * gradient border, a check mark and the completed caption, while the Today tile spins a glow
 * bitmap behind its coin and colors its caption with the button color in a bold font. wide selects
 * the 144dp layout with the large coin.
 */
@Composable
fun CheckinItemV2(
    type: CheckDayType = CheckDayType.Normal,
    reward: Int = 3,
    baseReward: Int = 1,
    wide: Boolean = false,
    label: String = stringResource(R.string.day_n, stringResource(DAYTEXT.getOrNull(0) ?: R.string.num_1)),
    modifier: Modifier = Modifier,
) {
    // Glow drawn behind the coin on the Today tile; loaded as an ImageBitmap because drawImage
    // inside drawWithContent takes one.
    val image = ImageBitmap.imageResource(R.drawable.coin_light)
    val density = LocalDensity.current
    var rotation by remember { mutableFloatStateOf(0f) }
    // Spins the glow behind today's coin while the item is shown
    LaunchedEffect(type) {
        if (type == CheckDayType.Today) {
            while (true) {
                // Adds 2 degrees about every 16 ms, roughly 125 degrees per second; the loop ends
                // only when the effect is cancelled, which happens when type changes or the tile
                // leaves composition.
                rotation = rotation + 2f
                delay(16)
            }
        }
    }
    Column(
        modifier = modifier.wrapContentHeight(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The border is added only for Received; the tile is 144 by 64dp when wide, otherwise 64
        // by 64dp, and the rounded background fills that size.
        val baseModifier = Modifier
            .background(
                color = CheckBgColors.getOrDefault(type, Color(0xFFD2EF9C).copy(alpha = 0.2f)),
                shape = RoundedCornerShape(12.dp)
            )
            .let {
                if (type == CheckDayType.Received) {
                    it.border(
                        1.dp, brush = Brush.verticalGradient(
                            CheckBoarderColors.getOrDefault(type, emptyList())
                        ), RoundedCornerShape(12.dp)
                    )
                } else it
            }
            .size(width = if (wide) 144.dp else 64.dp, height = 64.dp)
        Box(modifier = baseModifier, contentAlignment = Alignment.TopStart) {
            // Both branches fade received tiles to half alpha and stack the glow, the coin and the
            // amount; they differ in coin art, glow size and offsets.
            if (wide) {
                Box(
                    modifier = Modifier
                        .alpha(if (type == CheckDayType.Received) 0.5f else 1f)
                        .fillMaxSize(), contentAlignment = Alignment.Center
                ) {
                    // 76dp in pixels, converted once with the density at first composition; at
                    // density 2 that is 152px.
                    val coinSize = remember { density.run { 76.dp.toPx() } }
                    Box(modifier = Modifier
                        .offset((-10).dp)
                        .wrapContentWidth()
                        .drawWithContent {
                            if (type == CheckDayType.Today) {
                                // Centers the glow on the coin box: for a 100x55dp box at density
                                // 2 (200x110px) and a 152px glow, coinX = 100 - 76 = 24 and coinY
                                // = 55 - 76 = -21, so the glow spills past the box top and bottom.
                                val coinX = size.width / 2 - coinSize / 2
                                val coinY = size.height / 2 - coinSize / 2
                                // Rotates about the box center so the glow spins in place; because
                                // rotation is read in the draw phase, each change redraws the tile
                                // without recomposing it.
                                rotate(rotation, Offset(size.width / 2, size.height / 2)) {
                                    drawImage(
                                        image,
                                        dstOffset = IntOffset(coinX.roundToInt(), coinY.roundToInt()),
                                        dstSize = IntSize(coinSize.roundToInt(), coinSize.roundToInt())
                                    )
                                }
                            }
                            // Drawing the content after the glow keeps the coin image on top of
                            // it.
                            drawContent()
                        }, contentAlignment = Alignment.Center) {
                        Image(
                            painter = painterResource(R.drawable.coin_lg),
                            contentDescription = null,
                            modifier = Modifier
                                .height(55.dp)
                                .width(100.dp),
                            contentScale = ContentScale.FillBounds
                        )
                    }
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(bottom = 15.dp), contentAlignment = Alignment.BottomCenter
                    ) {
                        // Sits 15dp above the tile bottom and is shifted 30dp right, while the
                        // coin box above is shifted 10dp left, so the amount ends up beside the
                        // coin.
                        StrokeText(
                            text = "+${reward}",
                            fontSize = 20.sp,
                            fontFamily = rubikSemiItalic,
                            fontStyle = FontStyle.Italic,
                            fillColor = if (type != CheckDayType.Received) commonButtonColor else commonButtonColor.copy(alpha = 0.6f),
                            strokeColor = Color.Black,
                            modifier = Modifier.offset(30.dp),
                            strokeWidth = 5.0f
                        )
                    }
                }
            } else {
                Box(
                    modifier = Modifier
                        .alpha(if (type == CheckDayType.Received) 0.5f else 1f)
                        .fillMaxSize(), contentAlignment = Alignment.TopStart
                ) {
                    // A 54dp glow over a 64dp tile padded 10dp per side, which leaves a 44dp coin
                    // area, so the glow overhangs it by 5dp on each side; at density 3 the area is
                    // 132px and coinX = 66 - 81 = -15.
                    val coinSize = remember { density.run { 54.dp.toPx() } }
                    Box(modifier = Modifier
                        .fillMaxSize()
                        .padding(10.dp)
                        .drawWithContent {
                            if (type == CheckDayType.Today) {
                                val coinX = size.width / 2 - coinSize / 2
                                val coinY = size.height / 2 - coinSize / 2
                                rotate(rotation, Offset(size.width / 2, size.height / 2)) {
                                    drawImage(
                                        image,
                                        dstOffset = IntOffset(coinX.roundToInt(), coinY.roundToInt()),
                                        dstSize = IntSize(coinSize.roundToInt(), coinSize.roundToInt())
                                    )
                                }
                            }
                            drawContent()
                        }, contentAlignment = Alignment.Center) {
                        Image(
                            painter = painterResource(R.drawable.coin),
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxSize(),
                            contentScale = ContentScale.FillBounds
                        )
                    }
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(bottom = 15.dp), contentAlignment = Alignment.BottomCenter
                    ) {
                        // Same stroke text as the wide tile, shifted 12dp right of center.
                        StrokeText(
                            text = "+${reward}",
                            fontSize = 20.sp,
                            fontFamily = rubikSemiItalic,
                            fontStyle = FontStyle.Italic,
                            fillColor = if (type != CheckDayType.Received) commonButtonColor else commonButtonColor.copy(alpha = 0.6f),
                            strokeColor = Color.Black,
                            modifier = Modifier.offset(12.dp),
                            strokeWidth = 5.0f
                        )
                    }
                }
            }
            // Check mark badge in the top-right corner, moved 2dp right and 2dp up, shown only on
            // received days.
            if (type == CheckDayType.Received) {
                Image(
                    painter = painterResource(R.drawable.signin_check),
                    contentDescription = null,
                    modifier = Modifier
                        .offset(x = 2.dp, y = (-2).dp)
                        .align(Alignment.TopEnd)
                        .size(14.dp),
                    contentScale = ContentScale.Fit
                )
            }
        }
        // Received days show the completed string instead of the day label; only the Today tile
        // gets the button color and the bold font.
        Text(
            text = if (type == CheckDayType.Received) stringResource(R.string.completed) else label,
            color = if (type == CheckDayType.Today) commonButtonColor else textMainColor,
            fontSize = 10.sp,
            fontFamily = if (type == CheckDayType.Today) sourceHanBold else sourceHanMedium,
            lineHeight = 12.sp
        )
    }
}
