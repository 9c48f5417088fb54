/*
 * Suspends while the given view model runs its tipOffUser call.
 */
package com.synelor.ducduc.ui.screens.profile

internal suspend fun tipOffUserAction(model: ThirdProfileViewModel) {
    model.tipOffUser()
}
