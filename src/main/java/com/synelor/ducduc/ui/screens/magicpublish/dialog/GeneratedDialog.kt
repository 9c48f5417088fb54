package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.DucDucGlobalDialog
import com.synelor.ducduc.track.PopupPayload
import com.synelor.ducduc.track.ReportShowPopup
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel

private const val contentMaxLength = 1000

private const val titleMaxLength = 20

/**
 * 显示生成结果
 */
@Composable
fun GeneratedDialog(
    onDismiss: () -> Unit,
    model: GenerateTaskViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel(),
    mutationViewModel: MutationViewModel = hiltViewModel()
) {
    // Placed above the early return so it runs even while nothing is shown. A non-null result
    // queues the success or failed dialog by its flag, and a null result queues nothing.
    LaunchedEffect(model.generatedTaskResult) {
        model.generatedTaskResult?.let {
            if (it.success) {
                dialogViewModel.pushLast(DucDucGlobalDialog.GENERATED_SUCCESS_DIALOG)
            } else {
                dialogViewModel.pushLast(DucDucGlobalDialog.GENERATED_FAILED_DIALOG)
            }

        }
    }

    // Read as: null result, or neither visibility flag set. Either case renders nothing.
    if (model.generatedTaskResult == null || (!dialogViewModel.generatedFailedDialogVisible) && !dialogViewModel.generatedSuccessDialogVisible) {
        return
    }

    // The keyboard inset is converted from pixels to dp here. Only the success content receives
    // it.
    val density = LocalDensity.current
    val imeHeight = with(density) {
        WindowInsets.ime.getBottom(density).toDp()
    }

    // Placed below the early return, so it runs only once the dialog is actually showing. The uid
    // leaves unCheckedTasks only when setGenerateTaskChecked returns true, so an unconfirmed mark
    // keeps it listed. A new result re-runs this effect.
    LaunchedEffect(model.generatedTaskResult) {
        model.generatedTaskResult?.let {
            val result = model.setGenerateTaskChecked(it.uid)
            if (result) {
                model.unCheckedTasks.remove(it.uid)
            }
        }
    }

    // Back press and outside taps never dismiss this dialog; only the content buttons call
    // onDismiss. With the platform width off, the content decides the width: 240 to 340dp for
    // success, full width minus 12dp per side for failure.
    Dialog(
        onDismissRequest = {

        },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        )
    ) {
        Box(
            modifier = Modifier
                .padding(horizontal = 12.dp), contentAlignment = Alignment.TopStart
        ) {
            model.generatedTaskResult?.let {
                // Keyed on Unit, so the show report fires once each time this enters composition.
                // A later result swapped in while it stays composed is not reported again.
                DisposableEffect(Unit) {
                    val startTime = System.currentTimeMillis()
                    // Type is "success" or "error" from the same flag as the branch below. userId
                    // and userName are null when sharedViewModel.me is null.
                    ReportShowPopup(
                        PopupPayload(
                            type = if (it.success) {
                                "success"
                            } else {
                                "error"
                            },
                            itemId = it.stageId,
                            userId = sharedViewModel.me?.userId,
                            userName = sharedViewModel.me?.userName
                        )
                    )
                    onDispose {

                    }
                }

                if (it.success) {
                    GeneratedSuccessContent(
                        imeHeight = imeHeight,
                        onDismiss = onDismiss,
                    )
                } else {
                    GeneratedFailedContent(
                        onDismiss = onDismiss,
                    )
                }
            }
        }
    }

}

@Composable
private fun GeneratedSuccessContent(
    imeHeight: Dp,
    onDismiss: () -> Unit,
    model: GenerateTaskViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel()
) {

    // Null here skips the title text but still shows the heading and button.
    val result = model.generatedTaskResult

    Box(
        modifier = Modifier
            .wrapContentHeight()
            .widthIn(min = 240.dp, max = 340.dp),
        contentAlignment = Alignment.Center
    ) {
        BlurView {
            Box(
                modifier = Modifier
                    .padding(8.dp), contentAlignment = Alignment.TopEnd
            ) {}


            Column(
                modifier = Modifier
                    .padding(18.dp)
                    .wrapContentHeight(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Sizes scale with the user setting, e.g. fontSize 1 gives 16.sp here and 14.sp
                // for the grey text. settings must be non-null, or the !! throws during
                // composition.
                Text(
                    modifier = Modifier.padding(vertical = 12.dp),
                    text = "生成成功",
                    fontSize = (14 + 2 * sharedViewModel.settings!!.fontSize).sp,
                    fontWeight = FontWeight.W800,
                )
                result?.let {
                    // A null title shows as empty text. A long title is capped at 200dp tall.
                    Text(
                        modifier = Modifier.heightIn(max = 200.dp),
                        text = result.title ?: "",
                        fontSize = (12 + 2 * sharedViewModel.settings!!.fontSize).sp,
                        textAlign = TextAlign.Center,
                        color = Color.Gray
                    )
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp, bottom = 12.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    // The dialog is dismissed first, then navigation switches to the "post" tab.
                    Button(
                        modifier = Modifier.wrapContentWidth(), onClick = {
                            onDismiss()
                            sharedViewModel.setNavigateCurrentTag("post")
                        }, shape = RoundedCornerShape(8.dp)
                    ) {
                        Text(
                            modifier = Modifier,
                            text = "查看",
                            fontSize = (14 + 2 * sharedViewModel.settings!!.fontSize).sp,
                            fontWeight = FontWeight.W800
                        )
                    }

                }
            }
        }
    }
}

@Composable
fun GeneratedFailedContent(
    onDismiss: () -> Unit,
    model: GenerateTaskViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel()
) {

    val result = model.generatedTaskResult

    Box(
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth(), contentAlignment = Alignment.Center
    ) {
        BlurView {
            Box(
                modifier = Modifier
                    .padding(8.dp), contentAlignment = Alignment.TopEnd
            ) {}

            Column(
                modifier = Modifier
                    .padding(12.dp)
                    .fillMaxWidth()
                    .wrapContentHeight(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                Row(
                    modifier = Modifier
                        .padding(vertical = 8.dp)
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    Text(
                        modifier = Modifier.padding(horizontal = 4.dp),
                        text = "生成失败了",
                        textAlign = TextAlign.Center,
                        fontSize = (14 + 2 * sharedViewModel.settings!!.fontSize).sp,
                        fontWeight = FontWeight.W800
                    )
                }

                Text(
                    modifier = Modifier,
                    text = result?.errorMessage ?: "内部错误",
                    textAlign = TextAlign.Center,
                    fontSize = (12 + 2 * sharedViewModel.settings!!.fontSize).sp,
                    color = Color.Gray
                )

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp, top = 16.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    // This is the only way out of the failed dialog, because back press and
                    // outside taps are disabled.
                    Button(
                        modifier = Modifier.wrapContentWidth(),
                        onClick = { onDismiss() },
                        shape = RoundedCornerShape(8.dp)
                    ) {
                        Text(
                            "知道了",
                            fontSize = (14 + 2 * sharedViewModel.settings!!.fontSize).sp,
                            fontWeight = FontWeight.W800
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                }
            }
        }

    }
}

@Composable
fun PublishDialog(
    dialogViewModel: DialogViewModel = hiltViewModel()
) {

}
