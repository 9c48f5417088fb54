/*
 * PromptSheet shows the add-prompt bottom sheet. On every recomposition it copies the draw view
 * model's selected prompts into a remembered snapshot list. It starts the prompt fetch once and
 * sizes the sheet from the screen width. It then passes all of these to PromptSheetContent inside
 * DucSheet. Dismissing the sheet clears the draw view model's promptSheetVisibleState.
 * exitsThisItem reports whether a prompt is already among the selected ones.
 */
package com.synelor.ducduc.ui.components.sheets

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.accompanist.pager.rememberPagerState
import com.synelor.ducduc.R
import com.synelor.ducduc.domain.PromptItem
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.draw.DrawViewModel

@Composable
fun PromptSheet(
    sharedViewModel: SharedViewModel = hiltViewModel(),
    drawViewModel: DrawViewModel = sharedViewModel.savedDrawViewModel ?: hiltViewModel(),
    promptSheetViewModel: PromptSheetViewModel = hiltViewModel(),
) {

    val selectedList = remember {
        mutableStateListOf<PromptItem>()
    }
    // Clearing before refilling keeps the list an exact mirror of generationState.selectedPrompts;
    // without it, each recomposition would append duplicates.
    selectedList.clear()
    drawViewModel.generationState.selectedPrompts.forEach {
        selectedList.add(it)
    }

    val state = rememberPagerState()

    // Keyed on Unit, so the fetch is started once while the sheet stays in composition.
    LaunchedEffect(Unit){
        promptSheetViewModel.fetchPrompts.invokeOnCompletion {

        }
    }
    val ctx = LocalContext.current

    val displayMetrics = LocalContext.current.resources.displayMetrics
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    )

    // Sheet height scales with the screen width (24dp on a 393dp wide screen)
    val heightRatio = 24
    val screenW = LocalConfiguration.current.screenWidthDp
    val widthRatio = 393
    // For a 412dp wide screen: 24 * 412dp / 393 ≈ 25.2dp.
    val sheetHeight = heightRatio.times(screenW.dp).div(widthRatio)
    val visibilityFlag = sheetState.isVisible
    LaunchedEffect(visibilityFlag){

    }



    DucSheet(
        title = stringResource(R.string.add_prompt),
        modifier = Modifier.pointerInput(Unit) {
            detectTapGestures { }
        },
        onDismiss = { drawViewModel.promptSheetVisibleState = false },
        content = {
            PromptSheetContent(
                sheetHeight, selectedList, drawViewModel,
                promptSheetViewModel, state, displayMetrics, ctx
            )
        }
    )

}

internal fun exitsThisItem(
    selectedPrompts: SnapshotStateList<PromptItem>,
    prompt: PromptItem
): Boolean {
    // Matches on the en field alone and iterates a copy of the list. It returns true at the first
    // match and false for an empty list.
    selectedPrompts.toList().forEach {
        if (prompt.en == it.en) return true
    }
    return false
}
