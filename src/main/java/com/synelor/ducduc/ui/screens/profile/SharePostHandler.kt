/*
 * Opens the share panel for a tapped post after converting the generic model into the type the
 * panel takes.
 */
package com.synelor.ducduc.ui.screens.profile

import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.utils.update.PostContentUtils

internal class SharePostHandler(
    private val viewModel: ThirdProfileViewModel
) : (IPostModel) -> Unit {
    override fun invoke(it: IPostModel) {
        viewModel.showSharePostPanel(
            PostContentUtils.convertPostModel(it)
        )
    }
}
