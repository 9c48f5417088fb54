/*
 * Shows the last onboarding step: the user's generated profile card, a checkbox for also posting
 * to the newcomer topic, and a recommendation list, then passes everything to
 * confirmUserGuideFollow when the confirm button is tapped. The card is given a capturable
 * modifier tied to one CaptureController, so the confirm routine can take a snapshot of it. That
 * controller, the checkbox state and an enabled flag are handed to the confirm routine, which runs
 * in this screen's coroutine scope. The NavController and the view models are passed along so that
 * routine can reach them.
 */
package com.synelor.ducduc.ui.screens.userguide.step3

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.network.response.UserStarInfoResponse
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.components.common.CustomImageCheckbox
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.ui.screens.userguide.common.UserGuideConfirmButton
import com.synelor.ducduc.ui.screens.userguide.common.UserGuideTopBar
import com.synelor.ducduc.ui.theme.bgMainColorDark
import dev.shreyaspatil.capturable.capturable
import dev.shreyaspatil.capturable.controller.CaptureController
import dev.shreyaspatil.capturable.controller.rememberCaptureController
import kotlinx.coroutines.launch

/**
 * The three view models default to Hilt-provided instances, so callers normally pass only the star
 * info and the NavController.
 */
@Composable
fun UserGuideFollowScreen(
    userStarInfo: UserStarInfoResponse,
    navController: NavController,
    padding: Dp = 20.dp,
    viewModel: CommunityViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel()
) {
    val scope = rememberCoroutineScope() // 获取当前的 coroutine scope
    // 定义状态，用于控制 Checkbox 是否选中
    val newPlayerTopicChecked = remember { mutableStateOf(true) }
    // The controller is remembered so that the instance attached to the card is the same one the
    // confirm routine uses for its snapshot.
    val captureController: CaptureController = rememberCaptureController()
    // The context is read here because a CompositionLocal can only be read during composition, not
    // inside the onClick lambda.
    val context = LocalContext.current

    return CommonLayout(
        false,
        false,
        true,
        Modifier
            .background(bgMainColorDark)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 16.dp, end = 16.dp, top = 40.dp),
        ) {
            UserGuideTopBar(title = "你的哈基米身份已激活")

            Spacer(modifier = Modifier.height(5.dp))

            // weight(1f) lets this column fill all height left in the outer column, which keeps
            // the confirm button at the bottom.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Each tag gets a leading # and the tags are joined by spaces, so ["cat", "night"]
                // becomes "#cat #night". A null list gives an empty string.
                val tagsText = userStarInfo.tags?.joinToString(" ") { "#$it" } ?: ""
                // The Box stacks its children in order inside a fixed 210×280 dp frame.
                Box(modifier = Modifier.width(210.dp).height(280.dp)) {
                    // Null text fields become empty strings. The capturable modifier is placed
                    // only on the card, so the mask drawn after it is not part of the card's
                    // snapshot.
                    ProfileCardContent(
                        avatarUrl = userStarInfo.avatar,
                        age = userStarInfo.age ?: "",
                        level = userStarInfo.level ?: "",
                        sobriquet = userStarInfo.sobriquet ?: "",
                        name = userStarInfo.name ?: "",
                        tags = tagsText,
                        modifier = Modifier.capturable(captureController),
                    )
                    // The mask is declared after the card, so it is drawn on top of it.
                    MaskWithRoundedCutout()
                }

                // 是否发布到新人报道话题
                CustomImageCheckbox(
                    checked = newPlayerTopicChecked.value,
                    text = "保存并发布到 #新人报道",
                    onCheckedChange = { newPlayerTopicChecked.value = it }
                )

                Spacer(modifier = Modifier.height(10.dp))

                // 说明文字
                Text(
                    text = "根据测试，已为您推荐加入和关注以下内容和作者",
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White.copy(alpha = 0.5f),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Start,
                    lineHeight = 14.sp,
                )

                // 推荐列表
                UserGuideFollowList(list = userStarInfo.recommends)
            }

            // The MutableState object itself is passed to the confirm routine rather than its
            // value, so that routine can change whether the button is enabled. The button
            // recomposes whenever the value changes.
            val confirmEnabled: MutableState<Boolean> = remember { mutableStateOf(true) }
            UserGuideConfirmButton(
                onClick = {
                    scope.launch {
                        // Each tap launches a new coroutine in the screen's scope. Compose cancels
                        // that scope when this screen leaves composition.
                        confirmUserGuideFollow(
                            communityViewModel = viewModel,
                            userStarInfo = userStarInfo,
                            captureController = captureController,
                            context = context,
                            sharedViewModel = sharedViewModel,
                            navController = navController,
                            dialogViewModel = dialogViewModel,
                            confirmEnabled = confirmEnabled,
                            newPlayerTopicChecked = newPlayerTopicChecked
                        )
                    }
                },
                enabled = confirmEnabled.value,
                text = "关注并进入我的哈基米宇宙"
            )
        }
    }
}
