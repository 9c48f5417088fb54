/*
 * Records a click on the post held in a shared mutable reference, then opens that post's detail
 * screen through GlobalNavigator.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import kotlin.jvm.internal.Ref

class ClickPostAndNavigate(
    private val sharedViewModel: SharedViewModel,
    private val joinDetailParent: Ref.ObjectRef<PostModel?>,
    private val navController: NavController
) {

    suspend operator fun invoke() {
        // The element must be non-null when invoke runs. It is read at that moment, not at
        // construction, so writes made to the box after this object was built are seen.
        sharedViewModel.clickPost(joinDetailParent.element!!.uid)
        GlobalNavigator.navigatePostDetailSafely(
            navController = navController,
            post = joinDetailParent.element!!
        )
    }
}
