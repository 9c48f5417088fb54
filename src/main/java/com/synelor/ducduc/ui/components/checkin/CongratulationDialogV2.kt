/*
 * Shows the daily check-in congratulation dialog whenever the dialog view model marks it visible.
 * The outer composable reads the reward from the shared view model and derives an optional
 * multiplier from the dialog content's currency list. It then passes both to a stateless content
 * composable, which renders them inside CommonDialogContent. Closing the content and dismissing
 * the dialog both call popNext on the dialog view model, and a preview renders the content with
 * its defaults.
 */
package com.synelor.ducduc.ui.components.checkin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.NpcViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.dialog.CommonDialogContent
import com.synelor.ducduc.ui.fonts.rubikSemiBold
import com.synelor.ducduc.ui.theme.textHightLightColor
import com.synelor.ducduc.ui.theme.textMainColor

/**
 * Each view model defaults to a Hilt-provided instance, so callers normally pass none.
 */
@Composable
fun CongratulationDialogV2(
  sharedViewModel: SharedViewModel = hiltViewModel(),
  npcViewModel: NpcViewModel = hiltViewModel(),
  dialogViewModel: DialogViewModel = hiltViewModel(),
) {
  val checkInCongratulationDialogVisible =
    dialogViewModel.checkInCongratulationDialogVisible

  // Keyed on Unit, so getCheckInStatus runs once when this composable enters composition, even
  // while the dialog is hidden, and not again on recomposition.
  LaunchedEffect(Unit) {
    sharedViewModel.getCheckInStatus()
  }
  // While the flag is false nothing below composes, so the Dialog window is removed.
  if (checkInCongratulationDialogVisible) {
    // With usePlatformDefaultWidth set to false, the platform width limit is dropped and the Box
    // can fill the window. Back presses and outside taps call popNext, just like the close button.
    Dialog(
      onDismissRequest = { dialogViewModel.popNext() },
      properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
      Box(
        modifier =
          Modifier
            .fillMaxSize()
            .zIndex(99999f),
        contentAlignment = Alignment.Center
      ) {
        val dailyCheckDialogContent = dialogViewModel.dailyCheckDialogContent
        val currencyNumbers = dailyCheckDialogContent?.currencyNumbers ?: listOf()
        // With no content, the list is empty and the index is 0, so no ratio is shown.
        val index = dailyCheckDialogContent?.index ?: 0
        // Multiplier of today's reward over the first day's, shown only when it is larger
        val currencyRatio = if (currencyNumbers.isNotEmpty() && currencyNumbers[index] > currencyNumbers[0])
          // This is integer division. With currencyNumbers [10, 20, 50] and index 2, 50 / 10 gives
          // 5, shown as x5, while 25 / 10 would truncate to 2. Index 0 never yields a ratio,
          // because a value cannot exceed itself.
          currencyNumbers[index] / currencyNumbers[0]
        else null
        CongratulationContentV2(
          reward = sharedViewModel.checkInReward,
          ratio = currencyRatio,
          onClose = { dialogViewModel.popNext() },
        )
      }
    }
  }
}


/**
 * Stateless, so it shows only what it is given. The defaults are a reward of 3, no ratio and no
 * close handler, which is what the preview relies on.
 */
@Composable
fun CongratulationContentV2(
  reward: Int = 3,
  ratio: Int? = null,
  onClose: (() -> Unit)? = null,
) {
  // Receives the top background drawable, the close callback, the body column and the got_it
  // string for its button.
  CommonDialogContent(
    R.drawable.bg_dialog_top_get_coin,
    closeClick = onClose,
    content = {
      Column(
        modifier = Modifier
          .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
      ) {
        Text(
          text = stringResource(id = R.string.congratulations_get_title),
          modifier = Modifier,
          color = textMainColor,
          fontSize = 16.sp,
          fontFamily = rubikSemiBold,
          lineHeight = 22.sp,
          overflow = TextOverflow.Visible,
          maxLines = 1
        )
        Row(
          modifier = Modifier.padding(top = 5.dp, bottom = 20.dp),
          verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement = Arrangement.Start
        ) {
          Text(
            text = stringResource(id = R.string.congratulations_get_label),
            modifier = Modifier,
            color = textMainColor,
            fontSize = 16.sp,
            fontFamily = rubikSemiBold,
            lineHeight = 22.sp,
            overflow = TextOverflow.Visible,
            maxLines = 1
          )
          // The reward is turned into text and passed as the format argument of bonus_credits.
          Text(
            text = stringResource(
              id = R.string.bonus_credits,
              reward.toString()
            ),
            modifier = Modifier,
            color = textHightLightColor,
            fontSize = 16.sp,
            fontFamily = rubikSemiBold,
            lineHeight = 22.sp,
            overflow = TextOverflow.Visible,
            maxLines = 1
          )
          // Today's multiple of the first day's reward, e.g. x5, when there is one.
          ratio?.let {
            Text(
              text = "x$it",
              modifier = Modifier.padding(start = 4.dp),
              color = textHightLightColor,
              fontSize = 16.sp,
              fontFamily = rubikSemiBold,
              lineHeight = 22.sp,
              overflow = TextOverflow.Visible,
              maxLines = 1
            )
          }
        }
      }
    },
    textId = R.string.got_it
  )
}


/**
 * Shows the content with all defaults, centred in a 500dp box.
 */
@Preview
@Composable
fun PreviewCongratulationContentV2() {
  Box(
    modifier = Modifier.size(500.dp),
    contentAlignment = Alignment.Center
  ) {
    CongratulationContentV2()
  }
}
