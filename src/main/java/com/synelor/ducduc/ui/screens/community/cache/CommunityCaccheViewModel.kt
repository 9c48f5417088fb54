/*
 * A view model that adds no behaviour of its own: Hilt injects the five dependencies and they are
 * passed, in the same order, to the CommunityViewModel constructor.
 */
package com.synelor.ducduc.ui.screens.community.cache

import com.synelor.ducduc.network.model.ShareUtils
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.SearchRepository
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.ui.Toaster
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class CommunityCaccheViewModel @Inject constructor(
    postsRepository: PostsRepository,
    usersRepository: UsersRepository,
    searchRepository: SearchRepository,
    toaster: Toaster,
    shareUtils: ShareUtils,
) : CommunityViewModel(
    postsRepository,
    usersRepository,
    searchRepository,
    toaster,
    shareUtils
)
