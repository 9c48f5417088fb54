/*
 * Hands the drawing view models to SharedViewModel and then navigates, so the target screen and
 * the returning board share the same instances.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.navigation.NavController
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.utils.navigateSafely

/**
 * 带着画板状态跳转（发布、贴纸、文字）：画板的两个 ViewModel 交给 SharedViewModel 保存，
 * 目标页面与返回后的画板都用同一份；返回画板时不再重新初始化。
 */
fun navigateWithState(
    route: String,
    sharedViewModel: SharedViewModel,
    drawViewModel: DrawViewModel,
    paintBoardViewModel: PaintBoardViewModel,
    navController: NavController,
) {
    // Set before navigating so that, on return, CanvasModeScreen skips its status reset.
    drawViewModel.reusing = true
    sharedViewModel.saveDrawBoardViewModels(drawViewModel, paintBoardViewModel)
    navController.navigateSafely(route, navController.currentBackStackEntry?.destination?.route)
}
