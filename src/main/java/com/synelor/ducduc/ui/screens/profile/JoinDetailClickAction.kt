/*
 * Suspend block that reports a click on the post held in the reference, then opens that post's
 * detail page.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

// 查看参与详情的操作实现类
private class JoinDetailClickAction(
    private val sharedViewModel: SharedViewModel,
    private val joinDetailParent: Ref.ObjectRef<PostModel>,
    private val navController: NavController
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // The reference is read at call time, so a post set into it after construction is the one
        // used.
        sharedViewModel.clickPost(joinDetailParent.element.uid)
        GlobalNavigator.navigatePostDetailSafely(navController, joinDetailParent.element)
    }
}
