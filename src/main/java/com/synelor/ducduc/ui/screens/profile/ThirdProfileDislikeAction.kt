/*
 * Suspends while the given view model runs its dislikeUser call.
 */
package com.synelor.ducduc.ui.screens.profile

internal suspend fun dislikeUserAction(model: ThirdProfileViewModel) {
    model.dislikeUser()
}
