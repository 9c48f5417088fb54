package com.synelor.ducduc.ui

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.synelor.ducduc.DucDucGlobalDialog
import com.synelor.ducduc.network.AppApi
import com.synelor.ducduc.network.model.DailyCheckinControl
import com.synelor.ducduc.network.model.DialogDisplayRequest
import com.synelor.ducduc.network.model.SystemMessageControl
import com.synelor.ducduc.network.model.VersionUpdateControl
import com.synelor.ducduc.network.response.AppVersionResponse
import com.synelor.ducduc.network.response.GetCheckInV2Response
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.UsersRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SharedViewModel(
    val postsRepository: PostsRepository,
    val usersRepository: UsersRepository,
    val appApi: AppApi
) : ViewModel() {

    var checkInReward by mutableStateOf(0)

    private var dialogViewModel: DialogViewModel? = null // 保存DialogViewModel实例

    suspend fun getAppVersion(deviceId: String): AppVersionResponse? {
        return withContext(Dispatchers.IO) {
            try {
                appApi.getVersion(deviceId).data
            } catch (e: Exception) {
                // 记录错误日志
                e.printStackTrace()
                Log.e("SharedViewModel", "获取app version 失败: ${e.message}")
                // Any failure, including one while reading data, is reported to callers as null.
                null
            }
        }
    }

    // 请求控制弹窗次序
    suspend fun requestDialogControlInfo(isInLoginScreen:Boolean = false): List<String>? {
        Log.e("SharedViewModel", "requestDialogControlInfo111111111")
        return withContext(Dispatchers.IO) {
            try {
                // When no dialog manager is held, this returns null before any request is made, so
                // nothing is fetched or queued.
                val dialogManager = dialogViewModel?:return@withContext null
                val response = appApi.getDialogControlInfo(3)
                Log.e("SharedViewModel", "requestDialogControlInfo")
                Log.e("SharedViewModel", "response: $response")
                val data = response.data
                if(response.code == 200 && data != null && !data.isEmpty()){
                    // 遍历数据 弹出弹窗；只有新手引导之后的弹窗不再作为首个弹窗
                    var isFirst = true
                    for (item in data) {
                        Log.e("SharedViewModel", "item.code: ${item.code}")
                        Log.e("SharedViewModel", "item: $item")
                        if (item.code != null){
                            when (item.code) {
                                "new_player_guide" ->{ // 新手引导
                                    // newPlayerGuide runs on the main thread. The loop waits for
                                    // it before moving to the next item.
                                    withContext(Dispatchers.Main) {
                                        newPlayerGuide(isInLoginScreen)
                                    }
                                    // Only the new player guide clears isFirst, so dialogs listed
                                    // before it are pushed as first and those after it are not.
                                    isFirst = false
                                }
                                "system" -> { // 系统消息弹窗
                                    // An item whose code matches but whose type does not is
                                    // skipped, and no dialog is queued for it.
                                    if (item is SystemMessageControl) {
                                        dialogManager.setSystemMessageDialogContent(item.content)  // 更新系统消息内容
                                        dialogManager.pushNext(DucDucGlobalDialog.SYSTEM_MESSAGE_DIALOG, false, isFirst)
                                    }
                                }
                                "daily_checkin" -> { // 签到弹窗
                                    if (item is DailyCheckinControl) {
                                        dialogManager.setDailyCheckDialogContent(item.content)  // 更新签到内容
                                        dialogManager.pushNext(DucDucGlobalDialog.CHECK_IN_DIALOG, false, isFirst)
                                    }
                                }
                                "version_update" -> { // 更新弹窗
                                    if (item is VersionUpdateControl) {
                                        dialogManager.setUpdateVersionDialogContent(item.content)  // 更新版本信息
                                        dialogManager.pushNext(DucDucGlobalDialog.UPDATE_VERSION_DIALOG, false, isFirst)
                                    }
                                }
                                "profile_edit"-> { // 完善资料弹窗
                                    // This dialog needs no content from the item, so any item with
                                    // this code queues it.
                                    dialogManager.pushNext(DucDucGlobalDialog.COMPLETE_PROFILE_DIALOG, false, isFirst)
                                }
                            }
                        }
                    }
                    // The codes of every item are returned in server order, including null codes
                    // and codes that no branch handled.
                    return@withContext data.map {
                        it.code
                    }
                }
                // A non-200 code, null data or an empty list all give null, the same result as an
                // exception.
                return@withContext null

            } catch (e: Exception) {
                // 记录错误日志
                e.printStackTrace()
                null
            }
        }
    }

    //  上报弹窗显示
    suspend fun reportDialogDisplay(dialogCode: String) {
        Log.e("SharedViewModel", "reportDialogDisplay")
        withContext(Dispatchers.IO) {
            try {
                appApi.reportDialogDisplay(DialogDisplayRequest(dialogCode))
            } catch (e: Exception) {
                // 记录错误日志
                e.printStackTrace()
            }
        }
    }
    
    // 获取签到状态
    suspend fun getCheckInStatus(checkDay: Boolean = false, uid: String? = null) {
        withContext(Dispatchers.IO) {
            val response = usersRepository.getCheckinV2()
            // A null response leaves the current check-in dialog content unchanged.
            if (response != null) {
                dialogViewModel?.setDailyCheckDialogContent(response)  // 更新每日签到信息
            }
        }
    }
    suspend fun checkin( uid: String? = null) {
        withContext(Dispatchers.IO) {
            val response: GetCheckInV2Response? = usersRepository.checkinV2()
            // The currency refresh runs even when the check-in response is null.
            updateCurrency()
            if (response != null) {
                dialogViewModel?.setDailyCheckDialogContent(response)  // 更新每日签到信息
                // A missing reward is stored as 0. The value stays 0 until a check-in returns a
                // response.
                checkInReward = response.reward ?: 0
            }
        }
    }
    
    // 点击帖子
    suspend fun clickPost(uid: String): Boolean {
        return withContext(Dispatchers.IO) {
            postsRepository.clickPost(uid)
        }
    }
    
}
