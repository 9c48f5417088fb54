/*
 * Opens the circle square screen through the global navigator, using the given navigate view
 * model.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import com.synelor.ducduc.ui.NavigateViewModel
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

class NavigateCircleHandler(
    private val navigateViewModel: NavigateViewModel
) : () -> Unit {
    override fun invoke() {
        GlobalNavigator.navigateCircleSquare(navigateViewModel)
    }
}
