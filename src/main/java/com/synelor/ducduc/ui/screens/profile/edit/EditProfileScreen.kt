/*
 * Renders the profile-editing page and wires its rows to two text-input dialogs and the
 * invite-code actions. Profile and invite data come from sharedViewModel; they load once on entry,
 * and the screen redraws as `me` and `inviteInfo` change. Tapping the nickname or description row
 * first resets its TextFieldValue to the saved value, then asks dialogViewModel to show the
 * dialog. Dialog visibility is read back from dialogViewModel. Input filters cap nickname and
 * description length before any save, and confirming launches the save on Dispatchers.IO in the
 * screen's coroutine scope.
 */
package com.synelor.ducduc.ui.screens.profile.edit

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.DucDucGlobalDialog
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.GlobalHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val DebugTag = "EditProfileScreen"

/**
 * Row label limited to one line with an ellipsis; callers give it weight(1f), so it takes the
 * width left after the value text and icon and truncates first.
 */
@Composable
fun ItemText(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier,
        color = textDefaultColor,
        fontSize = 14.sp,
        fontFamily = sourceHanMedium,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

/**
 * Secondary value text at 60% alpha, cut to two lines with an ellipsis, so long descriptions do
 * not stretch their row.
 */
@Composable
fun ContentText(text: String) {
    Text(
        text = text,
        color = textDefaultColor.copy(alpha = 0.6f),
        fontSize = 12.sp,
        fontFamily = sourceHanRegular,
        lineHeight = 14.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2
    )
}

/**
 * Trailing chevron for tappable rows; its null contentDescription keeps it out of accessibility
 * announcements.
 */
@Composable
fun NextIcon() {
    Image(
        painter = painterResource(R.drawable.next_icon),
        contentDescription = null,
        modifier = Modifier.size(24.dp)
    )
}

/**
 * topPadding offsets the top bar, for example below a status bar. The two view models default to
 * Hilt instances.
 */
@Composable
fun EditProfileScreen(
    navController: NavController,
    topPadding: Dp = 0.dp,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    // These are read during composition, so the matching InputDialog shows or hides as soon as
    // dialogViewModel changes them.
    val isShowEditProfileNameDialog = dialogViewModel.editProfileNameDialogVisible
    val isShowEditProfileDescDialog = dialogViewModel.editProfileDescriptionDialogVisible

    // The caret starts at the end of the saved text. When `me` is still null, the text is empty
    // and the range is TextRange(0).
    var nicknameText by remember { mutableStateOf(TextFieldValue(sharedViewModel.me?.userName ?: "", TextRange((sharedViewModel.me?.userName ?: "").length))) }
    var descriptionText by remember { mutableStateOf(TextFieldValue(sharedViewModel.me?.description ?: "", TextRange((sharedViewModel.me?.description ?: "").length))) }
    val coroutineScope = rememberCoroutineScope()

   // Keyed on Unit, so both loads run once each time the screen enters composition, not on every
   // recomposition.
   LaunchedEffect(Unit) {
       sharedViewModel.loadUserProfile()
       sharedViewModel.loadInviteInfo()
   }

    // Keyed on `me`, so each new profile object overwrites both fields. An edit in progress is
    // replaced when a reload or save changes `me`.
    LaunchedEffect(sharedViewModel.me) {
        sharedViewModel.me?.let { me ->
            nicknameText = TextFieldValue(me.userName ?: "", TextRange((me.userName ?: "").length))
            descriptionText = TextFieldValue(me.description ?: "", TextRange((me.description ?: "").length))
        }
    }

    //修改昵称
    InputDialog(
        title = stringResource(R.string.modified_name),
        maxLength = 20,
        textValue = nicknameText,
        isVisible = isShowEditProfileNameDialog,
        lines = 1,
        onValueChange = { newValue ->
            if (newValue.text.length <= 20) {
                // Any edit past 20 characters is dropped whole, not truncated. For example,
                // pasting 25 characters into an empty field leaves it empty.
                nicknameText = newValue
            }
        },
        onDismiss = {
            // 关闭弹窗
            dialogViewModel.popNext()
        },
        onCancel = {
            // 取消弹窗
            dialogViewModel.popNext()
        },
        onConfirm = {
           coroutineScope.launch(Dispatchers.IO) {
               // The coroutine comes from rememberCoroutineScope, so it is cancelled if the screen
               // leaves composition before the save finishes.
               saveNickname(sharedViewModel, dialogViewModel, nicknameText)
           }
        },
    )

    // 修改简介弹框
    InputDialog(
        title = stringResource(R.string.modified_description),
        maxLength = 150,
        textValue = descriptionText,
        isVisible = isShowEditProfileDescDialog,
        lines = 8,
        onValueChange = { newValue ->
            // 最大8行和150字，自动换行多行不做限制
            if (newValue.text.split("\n").size > 8) {
                // Only hard newlines count as lines, so "a\nb" splits into 2. Nine newlines give
                // 10 parts and are rejected with a toast. Soft-wrapped lines are not limited. The
                // count runs before compression below, so an edit can be rejected even if
                // collapsing blank lines would bring it under 8.
                sharedViewModel.toast(R.string.description_max_length)
            } else {
                // 合并超过两个连续换行符为两个换行符
                val compressedText = newValue.text.replace(Regex("\n{3,}"), "\n\n")
                // The 150 limit applies to the compressed text, so "a\n\n\n\nb" counts as
                // "a\n\nb", 4 characters. Edits over the limit are dropped with no toast.
                if (compressedText.length <= 150) {
                    // The caret is rebuilt by compressing only the text before selection.end.
                    // Example: "ab\n\n\n" with the caret at 5 compresses to "ab\n\n", so the caret
                    // moves to 4 and stays after the kept newlines.
                    val caret = newValue.text.substring(0, newValue.selection.end)
                        .replace(Regex("\n{3,}"), "\n\n").length
                    // When nothing was collapsed, newValue is kept as is, which preserves its
                    // selection range and composition. Otherwise the selection collapses to the
                    // rebuilt caret.
                    descriptionText = if (compressedText == newValue.text) newValue
                        else newValue.copy(text = compressedText, selection = TextRange(caret))
                }
            }
        },
        onDismiss = {
            // 关闭弹窗
            dialogViewModel.popNext()
        },
        onCancel = {
            // 取消弹窗
            dialogViewModel.popNext()
        },
        onConfirm = {
            coroutineScope.launch(Dispatchers.IO) {
                // Runs the same way as the nickname save. The dialog view model is passed along
                // with the shared one.
                updateDescription(sharedViewModel, dialogViewModel, descriptionText)
            }
        },
    )

    // Light grey page background. The white rounded cards below stand out against it.
    CommonLayout(
        modifier = Modifier
            .background(Color(0xFFFAFAFA))
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // TopBar
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = topPadding, start = 16.dp, end = 16.dp)
                    .height(50.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The back icon pops this destination off navController's back stack.
                Icon(
                    modifier = Modifier
                        .size(24.dp)
                        .clickable {
                            navController.popBackStack()
                        },
                    painter = painterResource(id = R.drawable.back_svg),
                    contentDescription = "back icon",
                    tint = textDefaultColor
                )
                // Title sits between the back icon and an empty 24dp box of the same size. With
                // SpaceBetween, this keeps the title centred.
                Text(
                    text = stringResource(R.string.edit_profile),
                    color = textDefaultColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = sourceHanMedium,
                )
                // 仅占位
                Box(Modifier.size(24.dp))
            }
            // 头像、昵称、简介
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color.White)
            ) {
                // 头像
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Avatar editing opens a separate destination, not a dialog.
                            GlobalNavigator.navigateUpdateUserAvatarSafely(navController)
                        }
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    ItemText(stringResource(R.string.avatar), modifier = Modifier.weight(1f))
                    // The 24dp circle shows grey while no avatar path is set and is transparent
                    // once the image covers it.
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .clip(CircleShape)
                            .background(if (sharedViewModel.me?.avatar == null) Color.Gray else Color.Transparent)
                    ) {
                        if (sharedViewModel.me?.avatar != null) {
                            // The image URL is urlPrefix followed by the stored avatar path. The
                            // call is only composed when the avatar check above passes.
                            DucDucImage(
                                url = urlPrefix + sharedViewModel.me!!.avatar,
                                modifier = Modifier.size(24.dp),
                                contentDescription = stringResource(R.string.avatar),
                                contentScale = ContentScale.Fit,
                            )
                        }
                    }
                    NextIcon()
                }
                Divider(thickness = 1.dp, color = Color(0xFFEEEEEE))
                // 昵称
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Resetting to the saved name before opening discards text left over
                            // from a cancelled dialog, so each opening starts from the current
                            // profile.
                            nicknameText = TextFieldValue(
                                sharedViewModel.me?.userName ?: "",
                                TextRange((sharedViewModel.me?.userName ?: "").length)
                            )
                            // The dialog is not shown directly. dialogViewModel raises the
                            // visibility flag read at the top of the screen.
                            dialogViewModel.pushNext(DucDucGlobalDialog.EDIT_PROFILE_NAME_DIALOG)
                        }
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    ItemText(stringResource(R.string.nickname), modifier = Modifier.weight(1f))
                    // The prompt string appears only when userName is null. An empty name shows as
                    // blank text.
                    ContentText(sharedViewModel.me?.userName ?: stringResource(R.string.enter_your_name))
                    NextIcon()
                }
                Divider(thickness = 1.dp, color = Color(0xFFEEEEEE))
                // 简介
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Resets the same way as the nickname row, so a cancelled description
                            // edit is not shown the next time the dialog opens.
                            descriptionText = TextFieldValue(
                                sharedViewModel.me?.description ?: "",
                                TextRange((sharedViewModel.me?.description ?: "").length)
                            )
                            // The description dialog opens through the same queue, so the flag
                            // read at the top decides when it shows.
                            dialogViewModel.pushNext(DucDucGlobalDialog.EDIT_PROFILE_DESCRIPTION_DIALOG)
                        }
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    ItemText(stringResource(R.string.description), modifier = Modifier.weight(1f))
                    // As with the nickname, the prompt appears only for a null description, not an
                    // empty one.
                    ContentText((sharedViewModel.me?.description ?: stringResource(R.string.introduce_self)))
                    NextIcon()
                }
            }

            // 兑换邀请码
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 16.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color.White)
            ) {
                // 兑换邀请码
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // An inviter with a non-empty name means a code was already redeemed.
                            // The tap then only shows a toast naming the inviter.
                            val userName = sharedViewModel.inviteInfo?.inviter?.userName
                            // Otherwise the invite dialog is added with pushLast on the
                            // dialogViewModel held by GlobalHolder's shared view model. This
                            // screen's own dialogViewModel is used only when that one is null.
                            if (!userName.isNullOrEmpty()) {
                                sharedViewModel.toast(
                                    context.getString(
                                        R.string.excharged_invite_code_desc,
                                        userName
                                    )
                                )
                            } else {
                                // Reached when invite info is missing, the inviter is missing, or
                                // the inviter's name is null or empty.
                                // 邀请码弹窗是全局弹窗，由 Activity 的 DialogViewModel 展示
                                (GlobalHolder.sharedViewModel().dialogViewModel ?: dialogViewModel).pushLast(DucDucGlobalDialog.INVITE_CODE_DIALOG)
                            }
                        }
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    ItemText(
                        stringResource(R.string.excharge_invite_code),
                        modifier = Modifier.weight(1f)
                    )
                    // Uses the same null-or-empty test as the click handler, so the row text and
                    // the tap result always agree.
                    val inviterName = sharedViewModel.inviteInfo?.inviter?.userName
                    // This row text tests for null or empty, matching the click handler above.
                    if (inviterName.isNullOrEmpty()) {
                        ContentText(stringResource(R.string.excharge_invite_code_desc))
                    } else {
                        ContentText(
                            stringResource(
                                R.string.excharged_invite_code_desc,
                                inviterName
                            )
                        )
                    }
                    NextIcon()
                }
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 16.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color.White)
            ) {
                // 我的邀请码
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // The copy action takes the composition's context. The whole row is
                            // the tap target, not just the icon.
                            sharedViewModel.copyMyInviteCode(context)
                        }
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    ItemText(
                        stringResource(R.string.my_invitation_code),
                        modifier = Modifier.weight(1f)
                    )
                    // Shows empty text until invite info has loaded, or if it has no code.
                    ContentText(sharedViewModel.inviteInfo?.invitationCode ?: "")
                    Icon(
                        modifier = Modifier
                            .size(20.dp),
                        painter = painterResource(R.drawable.ic_copy),
                        contentDescription = null,
                        tint = textDefaultColor.copy(alpha = 0.8f)
                    )
                }
                Divider(thickness = 1.dp, color = Color(0xFFEEEEEE))
                // 邀请好友数
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This row has no click handler. It only displays a value.
                    ItemText(
                        stringResource(R.string.number_of_friends_invited),
                        modifier = Modifier.weight(1f)
                    )
                    // Shows 0 both before invite info loads and when the inviter count is null.
                    ContentText("${sharedViewModel.inviteInfo?.inviteeNumber ?: 0}")
                }
            }
        }
    }

}
