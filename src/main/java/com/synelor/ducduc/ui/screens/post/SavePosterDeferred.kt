/*
 * Saves a post by passing its uid to savePost and returns that result.
 */
package com.synelor.ducduc.ui.screens.post

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.SharedViewModel

private suspend fun savePosterDeferred(sharedViewModel: SharedViewModel, post: PostModel) = sharedViewModel.savePost(post.uid)
