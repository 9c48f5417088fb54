/*
 * Records a click on the post held in a shared mutable reference, then navigates to that post's
 * detail screen with GlobalNavigator.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import kotlin.jvm.internal.Ref

class ClickPostAndNavigateFromPost(
    private val sharedViewModel: SharedViewModel,
    private val joinDetailParent: Ref.ObjectRef<PostModel?>,
    private val navController: NavController
) {

    suspend operator fun invoke() {
        // The element must be non-null at call time. The reference is read again for navigation,
        // so both steps use what the box holds when each one runs.
        sharedViewModel.clickPost(joinDetailParent.element!!.uid)
        GlobalNavigator.navigatePostDetailSafely(
            navController = navController,
            post = joinDetailParent.element!!
        )
    }
}
