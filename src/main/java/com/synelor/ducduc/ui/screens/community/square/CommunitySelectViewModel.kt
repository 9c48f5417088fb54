/*
 * Hilt-injectable view model that adds nothing to CommunityViewModel. It receives the same five
 * dependencies and passes them through in order, so view model providers, which key by class, keep
 * it separate from a CommunityViewModel instance.
 */
package com.synelor.ducduc.ui.screens.community.square

import com.synelor.ducduc.network.model.ShareUtils
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.SearchRepository
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.ui.Toaster

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class CommunitySelectViewModel @Inject constructor(
    postsRepository: PostsRepository,
    usersRepository: UsersRepository,
    searchRepository: SearchRepository,
    toaster: Toaster,
    shareUtils: ShareUtils
) : CommunityViewModel(
    postsRepository, usersRepository, searchRepository, toaster, shareUtils
)
