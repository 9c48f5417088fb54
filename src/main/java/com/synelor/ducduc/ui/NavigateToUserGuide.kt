/*
 * Opens the user guide through the shared nav controller, passing "LOGIN" only when called from
 * the login screen.
 */
package com.synelor.ducduc.ui

import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.GlobalHolder

fun navigateToUserGuide(isInLoginScreen: Boolean) {
    GlobalNavigator.navigateUserGuideSafely(
        GlobalHolder.sharedNavController(),
        if (isInLoginScreen) "LOGIN" else null
    )
}
