package com.synelor.ducduc.ui.screens.profile

import com.synelor.ducduc.network.model.ShareUtils
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.Toaster

/**
 * 个人主页类页面（我的主页、他人主页、圈子详情）的公共基类：帖子操作与分享来自 BasePostViewModel，
 * 用户分享见 ProfileBaseViewModel.shareToPlatform。各页面的列表状态由子类自己声明。
 */
open class ProfileBaseViewModel(
    postsRepository: PostsRepository,
    usersRepository: UsersRepository,
    toaster: Toaster,
    shareUtils: ShareUtils
) : BasePostViewModel(postsRepository, usersRepository, shareUtils, toaster)
