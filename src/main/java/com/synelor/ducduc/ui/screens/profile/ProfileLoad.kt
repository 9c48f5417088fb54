/*
 * Loads the current user's profile, and fetches invite info only if that returns non-null.
 */
package com.synelor.ducduc.ui.screens.profile

import com.synelor.ducduc.ui.SharedViewModel

suspend fun profileLoad(viewModel: SharedViewModel) {
    println("@@ profile load now!!")
    if (viewModel.loadCurrentUserProfile() != null) {
        viewModel.loadInviteInfo()
    }
}
