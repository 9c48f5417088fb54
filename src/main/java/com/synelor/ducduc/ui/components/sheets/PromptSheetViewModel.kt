/*
 * Loads the prompt groups once for the prompt sheet. The fetchPrompts job starts as soon as the
 * ViewModel is constructed and calls PromptApi on the IO dispatcher. It then writes the returned
 * groups into the Compose state prompts, which the sheet reads. A response without code 200, or
 * any exception, leaves prompts as it was, null at first, and nothing shown here retries the
 * fetch.
 */
package com.synelor.ducduc.ui.components.sheets

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.synelor.ducduc.domain.PromptItem
import com.synelor.ducduc.network.PromptApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 提示词面板：按分组下发的提示词，每组的 children 为可选项。
 */
@HiltViewModel
class PromptSheetViewModel @Inject constructor(
    private val promptServer: PromptApi
) : ViewModel() {

    /** 提示词分组，加载前为 null */
    val prompts: MutableState<List<PromptItem>?> = mutableStateOf(null)

    /** 拉取提示词的任务，ViewModel 创建时开始，只执行一次 */
    val fetchPrompts: Job = viewModelScope.launch {
        try {
            // The network call runs on Dispatchers.IO. The state write that follows runs back on
            // viewModelScope's dispatcher.
            val response = withContext(Dispatchers.IO) { promptServer.getPrompts() }
            // A response with any other code is ignored, so prompts stays null and the sheet shows
            // no tabs.
            if (response.code == 200) {
                prompts.value = response.data
            }
        } catch (e: Exception) {
            // Only the message is logged. The failure is not reported to the user, and prompts is
            // left untouched.
            Log.e("PromptSheetViewModel", "获取提示词失败: ${e.message}")
        }
    }
}
