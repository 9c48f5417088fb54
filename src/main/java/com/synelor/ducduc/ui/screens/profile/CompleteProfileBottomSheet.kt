/*
 * Shows a modal bottom sheet where the user reviews and edits the profile (avatar, nickname,
 * description), redeems or copies invite codes, and then saves or skips. Nickname and description
 * edits go through two InputDialog instances whose visibility comes from DialogViewModel flags;
 * while either flag is set, the sheet slides down by the screen height so the dialog is not
 * covered. The draft texts are seeded from sharedViewModel.me and reseeded when it changes or a
 * row is tapped, so each edit starts from the stored value. The sheet refuses state changes until
 * confirmSheet becomes true; confirmSheet is reset on each showing and is handed to submitProfile
 * together with the isSaving flag.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.DucDucGlobalDialog
import com.synelor.ducduc.R
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.rubikMedium
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.screens.profile.edit.ContentText
import com.synelor.ducduc.ui.screens.profile.edit.InputDialog
import com.synelor.ducduc.ui.screens.profile.edit.ItemText
import com.synelor.ducduc.ui.screens.profile.edit.NextIcon
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.ui.tutorial.TutorialViewModel
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Null, empty or whitespace-only input counts as valid; anything else must consist only of ASCII
 * letters and digits, e.g. "ab12" is true, "ab 12" is false and "   " is true.
 */
fun isInputValid(input: String?): Boolean {
    if (input.isNullOrBlank()) {
        return true
    }
    // matches needs the whole string to fit the pattern, so a single "-" or accented letter
    // anywhere makes the result false.
    return input.matches("^[0-9a-zA-Z]+$".toRegex())
}

@Composable
fun CompleteProfileBottomSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    navController: NavController,
    tutorialViewModel: TutorialViewModel = hiltViewModel<TutorialViewModel>(),
    sharedViewModel: SharedViewModel = hiltViewModel<SharedViewModel>(),
    dialogViewModel: DialogViewModel = hiltViewModel()
) {
    // With partial expansion skipped, the sheet opens straight to full height with no half-height
    // stop.
    val skipPartiallyExpanded = true
    // Remembered before the early return, so the flag keeps its slot in every composition whether
    // or not the sheet is shown.
    val confirmSheet = remember { mutableStateOf(false) }
    // the sheet only accepts state changes once confirmSheet is set
    val sheetState =
        rememberModalBottomSheetState(skipPartiallyExpanded = skipPartiallyExpanded) { confirmSheet.value }
    val scope = rememberCoroutineScope()
    // Keyed on visible, so every time the sheet is shown again the lock is re-applied for that
    // showing.
    LaunchedEffect(visible) {
        if (visible) {
            confirmSheet.value = false
        }
    }
    // Everything remembered after this point leaves the composition while hidden, so the drafts,
    // isSaving and the coroutine scope's jobs start fresh on each showing.
    if (!visible) return
    val context = LocalContext.current
    val editProfileNameDialogVisible = dialogViewModel.editProfileNameDialogVisible
    val editProfileDescriptionDialogVisible = dialogViewModel.editProfileDescriptionDialogVisible
    // The screen height is used as the slide distance that pushes the sheet fully off screen.
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp

    val inviteCodeText = remember { mutableStateOf("") }
    // Set to true on the first Save tap and handed to submitProfile; further taps are ignored
    // while it stays true.
    val isSaving = remember { mutableStateOf(false) }

    // Animates over 300 ms between 0 and the screen height; on an 800 dp tall screen, opening
    // either edit dialog moves the sheet 800 dp down, and closing it brings the sheet back.
    val offset by animateDpAsState(
        targetValue = if (editProfileNameDialogVisible || editProfileDescriptionDialogVisible) screenHeight else 0.dp,
        animationSpec = tween(durationMillis = 300), label = "SheetOffset"
    )

    // A null text becomes empty, and the caret is placed at the end, e.g. "Tom" gives selection
    // TextRange(3).
    fun createInitialValue(text: String?): TextFieldValue {
        val finalText = text ?: ""
        return TextFieldValue(text = finalText, selection = TextRange(finalText.length))
    }

    // Seeded once per showing from the current profile; later changes arrive through the effect
    // keyed on me.
    val nicknameText = remember {
        mutableStateOf(createInitialValue(sharedViewModel.me?.userName))
    }

    val descriptionText = remember {
        mutableStateOf(createInitialValue(sharedViewModel.me?.description))
    }

    // When the me object changes, both drafts are overwritten and any unsaved typing is lost; a
    // null me leaves the drafts as they are.
    LaunchedEffect(sharedViewModel.me) {
        sharedViewModel.me?.let {
            nicknameText.value = createInitialValue(it.userName)
            descriptionText.value = createInitialValue(it.description)
        }
    }

    // The Unit key makes this run once per entry into composition, which happens once each time
    // the sheet becomes visible.
    LaunchedEffect(Unit) {
        sharedViewModel.reportDialogDisplay("profile_edit")
    }

    InputDialog(
        title = stringResource(R.string.modified_name),
        maxLength = 20,
        textValue = nicknameText.value,
        onValueChange = {
            // 昵称最多只能有 20 个字符
            if (it.text.length <= 20) {
                // An edit that would pass 20 UTF-16 characters is dropped entirely, so pasting 25
                // characters keeps the previous value instead of truncating it.
                nicknameText.value = it
            }
        },
        isVisible = editProfileNameDialogVisible,
        lines = 1,
        onDismiss = { dialogViewModel.popNext() },
        onCancel = { dialogViewModel.popNext() },
        onConfirm = {
            scope.launch(Dispatchers.IO) {
                // Runs on the IO dispatcher; the state holder itself is passed, so saveNickname
                // sees whatever value it holds when it reads it.
                saveNickname(sharedViewModel, dialogViewModel, nicknameText)
            }
        }
    )

    InputDialog(
        title = stringResource(R.string.modified_description),
        maxLength = 150,
        textValue = descriptionText.value,
        onValueChange = {
            // 可以换行，最多只能有 8 行，最多只能有 150 个字符: 连续三个或多个换行符压缩成两个换行符
            val array = it.text.split("\n") // 注意不要转义
            if (array.size > 8) {
                // The line count is the newline count plus one, so "a\nb" counts as 2 lines; a
                // ninth line triggers a toast and leaves the draft unchanged.
                sharedViewModel.toast(R.string.description_max_length)
                // The labelled return leaves only this lambda, rejecting the edit.
                return@InputDialog
            }
            var newText = it.text
            val regex = """\n{3,}""".toRegex()
            newText = newText.replace(regex, "\n\n")
            if (newText.length <= 150) {
                // The 150-character limit is checked after collapsing, so 152 characters that
                // contain a run of four newlines shrink to 150 and are accepted; copy keeps the
                // incoming selection while replacing the text.
                descriptionText.value = it.copy(text = newText)
            }
        },
        isVisible = editProfileDescriptionDialogVisible,
        lines = 8,
        onDismiss = { dialogViewModel.popNext() },
        onCancel = { dialogViewModel.popNext() },
        onConfirm = {
            scope.launch(Dispatchers.IO) {
                // Same pattern as the nickname save: IO dispatcher, with the live state holder
                // passed instead of a snapshot.
                saveDescription(sharedViewModel, dialogViewModel, descriptionText)
            }
        }
    )

    // Dismissing through the scrim or a drag only reaches onDismissRequest if the sheet state
    // accepted the change, which depends on confirmSheet.
    ModalBottomSheet(
        onDismissRequest = {
            onDismiss()
        },
        sheetState = sheetState,
        containerColor = Color.White,
        modifier = Modifier.offset(y = offset)
    ) {
        // This fully qualified Column is the same one that is imported.
        androidx.compose.foundation.layout.Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFFAFAFA))
                .padding(horizontal = 16.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            //bar
            Box(
                Modifier
                    .fillMaxWidth()
            ) {
                Text(
                    text = "完善个人资料",
                    modifier = Modifier.align(Alignment.Center),
                    color = textDefaultColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = sourceHanMedium
                )
            }
            Spacer(modifier = Modifier.height(24.dp))
            // A null avatar shows a gray placeholder circle; otherwise the value is appended to
            // urlPrefix to build the image address.
            val avatar = sharedViewModel.me?.avatar
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color.White),
                horizontalAlignment = Alignment.Start
            ) {
                run {
                    // 图标大小
                    val renderSize = 24.dp
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Tapping the avatar row leaves this sheet's flow for the avatar
                                // update screen via GlobalNavigator.
                                GlobalNavigator.navigateUpdateUserAvatarSafely(navController)
                            }
                            .padding(16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        ItemText("头像", Modifier.weight(1f))

                        Box(
                            modifier = Modifier
                                .size(renderSize)
                                .clip(CircleShape)
                                .background(if (avatar == null) Color.Gray else Color.Transparent)
                        ) {
                            if (avatar != null) {
                                // The address is a plain concatenation of urlPrefix and the avatar
                                // value, with no separator added.
                                DucDucImage(
                                    "$urlPrefix$avatar",
                                    "头像",
                                    Modifier.size(renderSize),
                                    contentScale = ContentScale.Fit
                                )
                            }
                        }
                        NextIcon()
                    }
                    // 分隔线
                    Divider(
                        thickness = 1.dp,
                        color = Color(0xFFEEEEEE) // 浅灰色线条
                    )
                }
                // 昵称
                run {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The draft is reseeded from the stored name before opening, so
                                // text left from an earlier cancelled dialog does not come back.
                                nicknameText.value = createInitialValue(sharedViewModel.me?.userName)
                                // Opening goes through DialogViewModel instead of local state; the
                                // view-model flags read above decide both the dialog's visibility
                                // and the sheet's offset.
                                dialogViewModel.pushFirstAndShowNow(DucDucGlobalDialog.EDIT_PROFILE_NAME_DIALOG)
                            }
                            .padding(16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        ItemText("昵称", Modifier.weight(1f))
                        // Shows the stored name, not the draft, and falls back to a prompt when
                        // the name is null.
                        ContentText(sharedViewModel.me?.userName ?: stringResource(R.string.enter_your_name))
                        NextIcon()
                    }
                    // 分隔线
                    Divider(
                        thickness = 1.dp,
                        color = Color(0xFFEEEEEE) // 浅灰色线条
                    )
                }

                // 简介
                run {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Reseeded the same way as the nickname before the description
                                // dialog opens.
                                descriptionText.value = createInitialValue(sharedViewModel.me?.description)
                                dialogViewModel.pushFirstAndShowNow(DucDucGlobalDialog.EDIT_PROFILE_DESCRIPTION_DIALOG)
                            }
                            .padding(16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        ItemText("简介", Modifier.weight(1f))
                        ContentText(
                            sharedViewModel.me?.description ?: stringResource(R.string.introduce_self)
                        )
                        NextIcon()
                    }
                    // 分隔线
                    Divider(
                        thickness = 1.dp,
                        color = Color(0xFFEEEEEE) // 浅灰色线条
                    )
                }

                // Read during composition only for the row label; the click handler reads the
                // value again when tapped.
                val invited = sharedViewModel.inviteInfo?.inviter?.userName
                // 兑换邀请码
                run {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // An inviter name that is present and non-empty means a code was
                                // already redeemed, so the user gets a toast naming the inviter
                                // instead of the redeem dialog.
                                val inviterName = sharedViewModel.inviteInfo?.inviter?.userName
                                // The label checks only for null, while this check also treats an
                                // empty name as not redeemed, so the dialog opens in that case.
                                if (!inviterName.isNullOrEmpty()) {
                                    sharedViewModel.toast(
                                        context.getString(
                                            R.string.excharged_invite_code_desc,
                                            inviterName
                                        )
                                    )
                                } else {
                                    dialogViewModel.pushFirstAndShowNow(DucDucGlobalDialog.INVITE_CODE_DIALOG)
                                }
                            }
                            .padding(16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        ItemText(stringResource(R.string.excharge_invite_code), Modifier.weight(1f))
                        ContentText(
                            if (invited == null) {
                                stringResource(R.string.excharge_invite_code_desc)
                            } else {
                                stringResource(R.string.excharged_invite_code_desc, invited)
                            }
                        )
                        NextIcon()
                    }

                    // 分隔线
                    Divider(
                        thickness = 1.dp,
                        color = Color(0xFFEEEEEE) // 浅灰色线条
                    )
                }
                // 我的邀请码
                run {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Copying is done entirely by the view model; the context is
                                // passed on for it.
                                sharedViewModel.copyMyInviteCode(context)
                            }
                            .padding(16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        ItemText(stringResource(R.string.my_invitation_code), Modifier.weight(1f))
                        // Shows an empty string while invite info or its code is missing.
                        ContentText(sharedViewModel.inviteInfo?.invitationCode ?: "")
                        Icon(
                            painter = painterResource(id = R.drawable.ic_copy),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = textDefaultColor.copy(alpha = 0.8f),
                        )
                    }
                }

            }
            Spacer(modifier = Modifier.height(16.dp))
            // 保存
            run {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .clip(RoundedCornerShape(24.dp))
                        .background(Color(0xFFC5FF00))
                        .border(
                            width = 0.3.dp,
                            color = Color(0xFF90C206).copy(alpha = 0.5f),
                            shape = RoundedCornerShape(25.dp)
                        )
                        .clickable {
                            // Ignores the tap while an earlier submission is still marked as
                            // running.
                            if (isSaving.value) return@clickable
                            // Set synchronously on the main thread before launching, so a second
                            // tap in the same frame already sees true.
                            isSaving.value = true
                            // Runs in the composition scope, not on IO, and is cancelled if the
                            // sheet leaves composition. submitProfile receives the state holders
                            // themselves, including isSaving and confirmSheet.
                            scope.launch {
                                submitProfile(
                                    sharedViewModel,
                                    nicknameText,
                                    descriptionText,
                                    inviteCodeText,
                                    isSaving,
                                    dialogViewModel,
                                    tutorialViewModel,
                                    confirmSheet
                                )
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.save),
                        color = textMainColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = rubikMedium,
                        lineHeight = 14.sp
                    )
                }
            }

            // 跳过按钮
            run {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .clickable { dialogViewModel.popNext() },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.skip),
                        color = Color(0xFFA6AAA8),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = sourceHanMedium,
                    )
                }
            }
        }
    }
}
