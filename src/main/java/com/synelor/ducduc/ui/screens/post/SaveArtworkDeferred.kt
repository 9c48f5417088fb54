/*
 * Saves a post through the shared view model by its uid, returning savePost's result.
 */
package com.synelor.ducduc.ui.screens.post

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.SharedViewModel

private suspend fun saveArtworkDeferred(
    sharedViewModel: SharedViewModel,
    post: PostModel
) = sharedViewModel.savePost(post.uid)
