/*
 * Passes copyText a share string for the item being shared: a user's profile link, a circle's
 * link, or else the post's own text.
 */
package com.synelor.ducduc.ui.screens.post

import android.content.Context
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.SharedViewModel

internal fun copyShareLink(
    viewModel: BasePostViewModel,
    sharedViewModel: SharedViewModel,
    context: Context
) {
    // Any other type, "topic" included, falls through to the post branch.
    when (viewModel.currShareType) {
        "user" -> {
            viewModel.currShareUser?.let { user ->
                sharedViewModel.copyText(
                    context,
                    "https://share.example/profile2d?uid=${user.userId}"
                )
            }
        }

        "circle" -> {
            // A null current item copies nothing and shows no message.
            viewModel.currShareCircle?.let { circle ->
                sharedViewModel.copyText(
                    context,
                    "https://share.example/circle2d?uid=${circle.uid}"
                )
            }
        }

        else -> {
            viewModel.currSharePost?.let {
                sharedViewModel.copyText(context, it.text)
            }
        }
    }
}
