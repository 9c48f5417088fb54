/*
 * Runs the second user guide step. The screen reads the birth year, gender, nickname and avatar
 * held in CommunityViewModel and passes them to the content builder with the focus and enabled
 * state. It draws the result inside CommonLayout on the dark page color. The two suspend functions
 * move the guide forward by setting userGuideStep on the same model: one submits empty profile
 * data, and the other submits the filled fields and advances only if the model then holds
 * userStarInfo.
 */
package com.synelor.ducduc.ui.screens.userguide.step2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.ui.theme.bgMainColorDark
import com.synelor.ducduc.utils.GlobalHolder

/**
 * 引导第二步：出生年份、昵称、性别、头像。年份与昵称填写后才能提交。
 */
@Composable
fun UserGuideInfoEditScreen(
    navController: NavController,
    padding: Dp = 20.dp,
    model: CommunityViewModel = hiltViewModel(),
) {
    val scope = rememberCoroutineScope()
    val focusRequester = remember { FocusRequester() }
    val isFocused = remember { mutableStateOf(false) }
    val isEnabled = remember { mutableStateOf(false) }
    // This is recomputed from the model on every recomposition, so the submit state follows edits.
    // A null year or a nickname of only spaces keeps it false.
    isEnabled.value = model.selectedBirthYear != null && !model.userGuideNickname.isNullOrBlank()

    val content = UserGuideInfoEditScreenContent(
        scope,
        model,
        model.selectedBirthYear,
        model.selectedUserGender,
        model.userGuideNickname,
        model.selectedUserAvatar,
        focusRequester,
        isFocused,
        navController,
        isEnabled
    )
    CommonLayout(
        false,
        false,
        true,
        Modifier.background(bgMainColorDark)
    ) {
        // The content lambda is called with the layout's scope as its argument.
        content(this)
    }
}

/**
 * 昵称输入框的装饰：为空时显示占位文字
 */
fun nicknameDecoration(nickname: String?): @Composable (@Composable () -> Unit) -> Unit = { innerTextField ->
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
        // The placeholder is drawn under the real text field, which is always composed, so the
        // cursor and input still work while the placeholder shows.
        if (nickname.isNullOrEmpty()) {
            Text(
                text = stringResource(R.string.enter_your_name),
                color = Color.White.copy(alpha = 0.3f),
                fontSize = 14.sp
            )
        }
        innerTextField()
    }
}

/**
 * 跳过资料填写：只提交已选的明星，进入第三步
 */
suspend fun launchStep1(model: CommunityViewModel) {
    model.submitEmptyUserStarInfo()
    model.userGuideStep = 3
}

/**
 * 提交资料：提交期间按钮不可用，成功后进入第三步，失败时提示并留在本步
 */
suspend fun launchStep2(
    model: CommunityViewModel,
    selectYear: Int?,
    selectGender: String?,
    nickname: String?,
    userHeadImg: String?,
    setEnabled: (Boolean) -> Unit
) {
    // The enabled flag's rule is checked again here, so a stale click cannot submit incomplete
    // data; in that case nothing is disabled.
    if (selectYear == null || nickname.isNullOrBlank()) return
    setEnabled(false)
    try {
        model.submitUserStarInfo(
            birthYear = selectYear.toString(),
            gender = selectGender ?: "",
            name = nickname,
            avatar = userHeadImg ?: ""
        )
        // Success is judged by the model holding userStarInfo after the call returns, not by the
        // call throwing.
        if (model.userStarInfo != null) {
            model.userGuideStep = 3
        } else {
            GlobalHolder.sharedViewModel().toast("提交失败，请重试")
        }
    } finally {
        setEnabled(true)
    }
}
