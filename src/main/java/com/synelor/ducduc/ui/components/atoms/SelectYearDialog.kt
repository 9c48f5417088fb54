/*
 * Shows a bottom sheet listing birth years from the current year down to FirstYear and writes the
 * tapped year into a CommunityViewModel. Visibility comes from a flag on SharedViewModel. The
 * receiving view model is the one scoped to the navigation back-stack entry currently on top.
 * Dismissing the sheet and choosing a year both close it through DialogHelper.
 */
package com.synelor.ducduc.ui.components.atoms

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
import com.synelor.ducduc.ui.theme.textMainColor
import java.util.Calendar

// 可选的最早出生年份
private const val FirstYear = 1950

/**
 * The birth-year picker of the profile step, opened by DialogHelper.showYearSelectDialog. The
 * chosen year goes to the CommunityViewModel of the screen being shown.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SelectYearDialog(
    navController: NavController,
    sharedViewModel: SharedViewModel = hiltViewModel(),
) {
    // This check comes first, so while the dialog is hidden no view model is looked up and no
    // sheet is composed.
    if (!sharedViewModel.showSelectYearDialogVisible) return
    val entry by navController.currentBackStackEntryAsState()
    // With no back-stack entry yet, nothing is shown.
    val owner = entry ?: return
    // Scoped to the current entry, so it is the same instance as any other lookup for that entry
    // with this type.
    val model: CommunityViewModel = hiltViewModel(owner)
    // Remembered, so the range is not rebuilt on recomposition. With current year N the list holds
    // N − 1949 years, newest first at index 0.
    val years = remember {
        (FirstYear..Calendar.getInstance().get(Calendar.YEAR)).reversed().toList()
    }
    // Opens scrolled so the saved year is the first visible row. A year not in the list gives -1,
    // which is clamped to 0, the newest year. This sets only the starting position; later changes
    // to the year do not scroll the list.
    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = (years.indexOf(model.selectedBirthYear)).coerceAtLeast(0)
    )

    // Opens fully expanded, with no drag handle and a transparent container, so only the white
    // rounded column below is seen.
    ImmersiveModalBottomSheet(
        onDismissRequest = { DialogHelper.closeYearModeSelectDialog() },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Color.Transparent,
        dragHandle = null,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                .navigationBarsPadding()
                .padding(vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.year_birth),
                color = textMainColor,
                fontSize = 16.sp,
                fontFamily = sourceHanBold
            )
            // The fixed 280dp height shows just under six 48dp rows; the rest scrolls.
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(280.dp)
                    .padding(top = 12.dp)
            ) {
                items(years) { year ->
                    val selected = year == model.selectedBirthYear
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .noEffectClickable {
                                // The year is stored before the dialog closes, so one tap commits
                                // the choice with no confirm step.
                                model.selectedBirthYear = year
                                DialogHelper.closeYearModeSelectDialog()
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // The stored year is drawn larger and in the accent colour.
                        Text(
                            text = year.toString(),
                            color = if (selected) tabIndicatorDefaultColor else textMainColor,
                            fontSize = if (selected) 18.sp else 16.sp,
                            fontFamily = sourceHanMedium
                        )
                    }
                }
            }
        }
    }
}
