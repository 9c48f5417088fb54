package com.synelor.ducduc.ui.screens.main

import androidx.lifecycle.ViewModel
import com.synelor.ducduc.network.MessageApi
import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.ui.Toaster
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * 主界面的 ViewModel，注入消息接口、导航与 Toaster。现有界面尚未读取它的成员。
 */
@HiltViewModel
class DucDucModelView @Inject constructor(
    private val messageApi: MessageApi,
    private val navigator: Navigator,
    private val toaster: Toaster,
) : ViewModel()
