/*
 * Lets the user type a six-character invite code in a modal dialog and redeem it through
 * RecommendViewModel. It then shows a success dialog that can lead into the tutorial.
 * InviteCodeDialog draws the input dialog only while DialogViewModel.inviteCodeDialogVisible is
 * true. The redeem result is kept in state remembered ahead of that check, so it outlives the
 * input dialog and, once visibility turns false, drives InviteCodeExchargeSuccessDialog. Closing
 * the success dialog runs checkAndGotoTutorial, which may call pushNext for the tutorial dialog
 * and start TutorialViewModel.
 */
package com.synelor.ducduc.feature.invitecode

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.DucDucGlobalDialog
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.InviteCodeResultResponse
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.track.ReportRedeemInviteCode
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.fonts.rubikMedium
import com.synelor.ducduc.ui.fonts.rubikRegular
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import com.synelor.ducduc.ui.theme.commonGrayColor
import com.synelor.ducduc.ui.theme.radiusAllShape
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.ui.tutorial.TutorialViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun InviteCodeDialog(
    enabled: Boolean = false,
    recommendViewModel: RecommendViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel(),
    tutorialViewModel: TutorialViewModel = hiltViewModel()
) {
    // Remembered before the visibility check, so it survives the input dialog closing. A non-null
    // value here is what makes the success dialog appear after a redeem, and Cancel resets it to
    // null.
    val inviteCodeResult = remember {
        mutableStateOf<InviteCodeResultResponse?>(null)
    }

    val isVisible = dialogViewModel.inviteCodeDialogVisible

    // While hidden, the function returns before any of the remember calls below, so their state
    // leaves the composition. Reopening therefore starts with an empty field and redeeming back at
    // false.
    if (!isVisible) {
        inviteCodeResult.value?.apply {
            InviteCodeExchargeSuccessDialog(this)
        }
        return
    }

    // This scope belongs to the input dialog's part of the composition and is cancelled when that
    // part is dropped.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    val inviteCode = remember { mutableStateOf("") }
    val tinyTip = remember { mutableStateOf("") }
    // derivedStateOf recomputes only when inviteCode changes. For example, "AB12CD" enables
    // Confirm, while "AB12C" (five characters) does not.
    val enableConfirmButton = remember {
        derivedStateOf {
            inviteCode.value.length == 6 &&
                inviteCode.value.all { it.isLetterOrDigit() && it.code <= 0x7f }
        }
    }
    val inputStatus = remember { mutableIntStateOf(0) }
    val redeeming = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    // Waits 300 ms so the dialog window and text field exist before focus is requested.
    // requestFocus throws if the requester is not yet attached to a node, and that exception is
    // swallowed so a missed focus is silently ignored.
    LaunchedEffect(focusRequester) {
        delay(300)
        try {
            focusRequester.requestFocus()
        } catch (e: Exception) {
        }
    }
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp
    // onDismissRequest does nothing, so back presses and taps outside the card are ignored and the
    // dialog is closed through its buttons. usePlatformDefaultWidth = false lets the widthIn below
    // decide the width.
    Dialog(
        onDismissRequest = { },
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // Caps the card at the screen width minus 48 dp, leaving 24 dp on each side; on a 360 dp
        // screen the card is at most 312 dp wide.
        Column(
            modifier = Modifier
                .widthIn(max = (screenWidth - 48).dp)
                .clip(RoundedCornerShape(16.dp))
                .background(color = Color.White)
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            Text(
                text = stringResource(R.string.enter_invitation_code),
                color = textMainColor,
                fontSize = 16.sp,
                fontFamily = sourceHanBold,
            )

            Box(
                modifier = Modifier
                    .height(48.dp)
                    .clip(radiusAllShape)
                    .background(color = commonGrayColor)
                    .border(
                        width = 1.dp,
                        color = Color.Black.copy(alpha = 0.1f),
                        shape = radiusAllShape
                    )
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // For example, pasting "ab-12cd9" filters to "ab12cd9", takes "ab12cd" and stores
                // "AB12CD". A non-ASCII letter such as 'é' passes isLetterOrDigit but fails the
                // 0x7f check.
                BasicTextField(
                    value = inviteCode.value,
                    modifier = Modifier
                        .focusRequester(focusRequester)
                        .fillMaxSize(),
                    onValueChange = {
                        // keep only ASCII letters and digits, upper-cased, at most 6 characters
                        val newValue =
                            it.filter { it.isLetterOrDigit() && it.code <= 0x7f }.take(6)
                                .uppercase()
                        if (it != inviteCode.value) {
                            // Compares the raw input, not the filtered value, so even a keystroke
                            // the filter drops (typing "-" after "AB1" gives "AB1-") resets the
                            // status to 0.
                            inputStatus.value = 0
                        }
                        inviteCode.value = newValue
                    },
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Characters,
                        keyboardType = KeyboardType.Ascii
                    ),
                    singleLine = true,
                    textStyle = TextStyle(
                        textAlign = TextAlign.Left,
                        color = textMainColor,
                        fontSize = 14.sp,
                        letterSpacing = 1.sp,
                    ),
                    decorationBox = { innerTextField ->
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            innerTextField()
                        }
                    },
                )
                // The placeholder is drawn over the empty field in the same Box and disappears
                // with the first accepted character.
                if (inviteCode.value.length == 0) {
                    Text(
                        modifier = Modifier.align(Alignment.CenterStart),
                        text = stringResource(R.string.enter_invitation_code),
                        color = textMainColor.copy(alpha = 0.5f),
                        fontSize = 14.sp,
                        fontFamily = sourceHanRegular,
                    )
                }

            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable {
                            // Clearing the result first keeps the success dialog from appearing
                            // once the input dialog is hidden.
                            inviteCodeResult.value = null
                            dialogViewModel.forcePop(DucDucGlobalDialog.INVITE_CODE_DIALOG)
                        }
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.cancel),
                        color = textMainColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = rubikRegular,
                        lineHeight = 14.sp
                    )
                }

                // Clickable only for a complete, valid code and only while no redeem is in flight.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(20.dp))
                        .background(Color(0xFFC5FF00))
                        .weight(1f)
                        .border(
                            width = 0.3.dp,
                            color = Color(0xFF90C206).copy(alpha = 0.5f),
                            RoundedCornerShape(25.dp)
                        )
                        .clickable(enabled = enableConfirmButton.value && !redeeming.value) {
                            // Set before launching so the clickable is disabled at once, and a
                            // second tap cannot start a parallel redeem of the same code.
                            redeeming.value = true
                            coroutineScope.launch {
                                val result =
                                    recommendViewModel.getInviteCodeResult(inviteCode.value)
                                // A null result is treated as an invalid code. redeeming is reset
                                // so the user can edit and retry, and the field keeps its text.
                                if (result == null) {
                                    redeeming.value = false
                                    ReportRedeemInviteCode(null, null, false, false)
                                    sharedViewModel.toast(context.getString(R.string.invalid_invitation_code))
                                } else {
                                    // On success redeeming stays true, so Confirm remains disabled
                                    // until the input dialog's state is dropped. The result is
                                    // stored last, and the success dialog shows only when
                                    // inviteCodeDialogVisible reads false on a later
                                    // recomposition.
                                    sharedViewModel.loadInviteInfo()
                                    dialogViewModel.forcePopAndCheckNext(DucDucGlobalDialog.INVITE_CODE_DIALOG)
                                    inviteCodeResult.value = result
                                }
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.confirm),
                        color = textMainColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = rubikMedium,
                        lineHeight = 14.sp
                    )
                }
            }
        }
    }
}

/**
 * Called with true from the success dialog; a false flag returns at once. It uses cached tutorial
 * materials and fetches them only when none are held yet. It starts the tutorial only if materials
 * exist, the tutorial dialog is not already visible, the tutorial is not finished,
 * sharedViewModel.me has a user id, and that user's stored tutorial flag is not true.
 */
private suspend fun checkAndGotoTutorial(
    checkTutorial: Boolean,
    tutorialViewModel: TutorialViewModel,
    dialogViewModel: DialogViewModel,
    sharedViewModel: SharedViewModel,
) {
    if (!checkTutorial) {
        return
    }
    val materials = tutorialViewModel.materials
        ?: tutorialViewModel.getTutorialMaterials()
    // If StateRepository.getInstance() returns null, the safe call yields null, which is not true,
    // so a missing repository counts as the tutorial not yet done. The !! is reached only after
    // the userId null check on the line above.
    if (materials != null &&
            !dialogViewModel.tutorialDialogVisible &&
            !tutorialViewModel.finished &&
            sharedViewModel.me?.userId != null &&
            StateRepository.getInstance()?.getTutorialFlag(sharedViewModel.me?.userId!!) != true
    ) {
        // Waits 500 ms after the success dialog closes, then asks DialogViewModel for the tutorial
        // dialog and starts the tutorial.
        delay(500)
        dialogViewModel.pushNext(DucDucGlobalDialog.TUTORIAL_DIALOG)
        tutorialViewModel.start()
    }
}

/**
 * 邀请码兑换成功弹窗：显示获得的积分与邀请人。点“知道了”关闭后，若新手教程还没做过，接着开始教程。
 */
@Composable
private fun InviteCodeExchargeSuccessDialog(
    result: InviteCodeResultResponse,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel(),
    tutorialViewModel: TutorialViewModel = hiltViewModel()
) {
    // Keyed on the result, so a later redeem shows the dialog again.
    val visible = remember(result) { mutableStateOf(true) }
    // Remembered ahead of the visibility return so the scope stays alive after the got-it button
    // hides the dialog. Placed after the return, it would be cancelled with the hidden content,
    // and the tutorial check's 500 ms delay would never finish.
    val coroutineScope = rememberCoroutineScope()
    if (!visible.value) return
    val screenWidth = LocalConfiguration.current.screenWidthDp
    Dialog(
        onDismissRequest = { },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Column(
            modifier = Modifier
                .widthIn(max = (screenWidth - 48).dp)
                .clip(RoundedCornerShape(16.dp))
                .background(color = Color.White),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Cropped to fill a 96 dp header band across the full card width.
            Image(
                painter = painterResource(R.drawable.bg_dialog_top_invitecode_excharged),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(96.dp),
                contentScale = ContentScale.Crop
            )
            Column(
                modifier = Modifier.padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(
                    text = stringResource(R.string.invitation_code_excharged),
                    color = textMainColor,
                    fontSize = 16.sp,
                    fontFamily = sourceHanBold,
                )
                // Each detail line is shown only when the response carries that field; a null
                // currency or a missing inviter name just drops the line.
                result.currency?.let { currency ->
                    Text(
                        text = stringResource(R.string.bonus_credits, currency.toString()),
                        color = textMainColor,
                        fontSize = 20.sp,
                        fontFamily = rubikMedium,
                    )
                }
                result.inviter?.userName?.let { name ->
                    Text(
                        text = stringResource(R.string.excharged_invite_code_desc, name),
                        color = textMainColor.copy(alpha = 0.5f),
                        fontSize = 14.sp,
                        fontFamily = sourceHanRegular,
                    )
                }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp)
                        .clip(RoundedCornerShape(20.dp))
                        .background(Color(0xFFC5FF00))
                        .clickable {
                            // Hiding first removes the dialog before the tutorial check runs.
                            // Because visible is keyed on result, the dialog stays hidden until a
                            // new result object arrives.
                            visible.value = false
                            coroutineScope.launch {
                                checkAndGotoTutorial(true, tutorialViewModel, dialogViewModel, sharedViewModel)
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.got_it),
                        color = textMainColor,
                        fontSize = 14.sp,
                        fontFamily = rubikMedium,
                    )
                }
            }
        }
    }
}
