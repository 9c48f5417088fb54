/*
 * Wraps each UsersApi call in the same shape. A 200 returns the response data, or true for calls
 * that only report success. A 401 opens the phone login route through the navigator. Every other
 * code, and any exception after it is logged, ends in null or false. updateUserProfile also reacts
 * to 451, and shareFinish has no 401 branch. Nothing is cached, so each call goes to the server.
 */
package com.synelor.ducduc.repository

import com.synelor.ducduc.R
import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.network.UsersApi
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.request.EvaluateTopicRequest
import com.synelor.ducduc.network.request.FollowUserRequest
import com.synelor.ducduc.network.request.ShareSuccessRequest
import com.synelor.ducduc.network.request.TeenModeSetPasswordRequest
import com.synelor.ducduc.network.request.ToggleTeenModeRequest
import com.synelor.ducduc.network.request.UpdateUserProfileRequest
import com.synelor.ducduc.network.request.UsersDislikeRequest
import com.synelor.ducduc.network.request.UsersTipOffRequest
import com.synelor.ducduc.network.response.CurrencyHistoryResponse
import com.synelor.ducduc.network.response.CurrencyResponse
import com.synelor.ducduc.network.response.GetCheckInV2Response
import com.synelor.ducduc.network.response.GetFollowedUserResponse
import com.synelor.ducduc.network.response.GetInviteInfoResponse
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.network.response.UserProfileNumberResponse
import com.synelor.ducduc.ui.Toaster

import javax.inject.Inject

import timber.log.Timber

/**
 * User calls: profile, follow, currency, check-in, teen mode, tip-off and dislike. A 401 opens
 * phone login; the caller still gets null (or false). Exceptions are logged, not rethrown.
 * usersApi stays public: the login screen calls ducducLogin on it directly.
 */
class UsersRepository @Inject constructor(
    val usersApi: UsersApi,
    private val navigator: Navigator,
    private val toaster: Toaster
) {

    /**
     * A 200 whose data is null also returns null, so callers cannot tell it apart from a failure.
     */
    suspend fun getCurrentProfile(): UserModel? {
        try {
            val response = usersApi.getCurrentProfile()
            if (response.code == 200) {
                return response.data
            }
            // The redirect does not end the call; execution falls through to the final return
            // null.
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    suspend fun getUserProfile(userId: String): UserModel? {
        try {
            val response = usersApi.getUserProfile(userId)
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * A 451 (name, description or image refused) shows the sensitive-content toast.
     */
    suspend fun updateUserProfile(request: UpdateUserProfileRequest): UserModel? {
        try {
            val response = usersApi.updateUserProfile(request)
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
            // This is checked separately from 401. The toast is the only feedback, and the caller
            // still gets null.
            if (response.code == 451) {
                toaster.toast(R.string.upload_content_may_involve_privacy_or_sensitive_info)
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    suspend fun getUserProfileNumber(userId: String): UserProfileNumberResponse? {
        try {
            val response = usersApi.getUserProfileNumber(userId)
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    suspend fun getInviteInfo(): GetInviteInfoResponse? {
        try {
            val response = usersApi.getInviteInfo()
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    suspend fun getCurrency(): CurrencyResponse? {
        try {
            val response = usersApi.getCurrency()
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    // A null cursor asks for the first page
    suspend fun getCurrencyHistory(cursor: Int?): CurrencyHistoryResponse? {
        try {
            // The cursor is forwarded unchanged, null included.
            val response = usersApi.getCurrencyHistory(cursor)
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    suspend fun getCheckinV2(): GetCheckInV2Response? {
        try {
            val response = usersApi.getCheckinV2()
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Returns the same response type as getCheckinV2; any failure, a 401 included, gives null.
     */
    suspend fun checkinV2(): GetCheckInV2Response? {
        try {
            val response = usersApi.checkinV2()
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    // 分享完成上报：type 为分享类型，uid 为分享对象，postId 为所在帖子
    suspend fun shareFinish(type: String, uid: String?, postId: String?): Boolean {
        // Only the uid goes into the request body, while type and postId are separate arguments.
        // With no 401 branch, a logged-out share is simply false.
        return try {
            usersApi.shareFinish(type, postId, ShareSuccessRequest(uid)).code == 200
        } catch (e: Exception) {
            Timber.w(e)
            false
        }
    }

    /**
     * Returns the server's result, 1 when the follow or unfollow took effect.
     */
    suspend fun followUser(request: FollowUserRequest): Int? {
        try {
            val response = usersApi.followUser(request)
            // The Int is returned as the server sent it, so a 200 carrying any value other than 1
            // is still passed back and not treated as a failure.
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    // type 为 "follows" 或 "fans"，userId 为空表示当前用户
    suspend fun getFollowedUsers(userId: String?, type: String, pageNumber: Int, pageSize: Int): GetFollowedUserResponse? {
        try {
            // userId is forwarded even when null, together with type and the paging values.
            val response = usersApi.getFollowedUsers(userId, type, pageNumber, pageSize)
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    suspend fun tipOffUser(request: UsersTipOffRequest): Boolean {
        try {
            val response = usersApi.tipOffUser(request)
            // Success depends on the status code alone; the response data is never read.
            if (response.code == 200) {
                return true
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return false
    }

    // 拉黑（不再看到该用户的内容）
    suspend fun dislikeUser(userId: String): Boolean {
        try {
            // The user id is wrapped in a UsersDislikeRequest, the same request type
            // deleteDislikedUser sends.
            val response = usersApi.dislikeUser(UsersDislikeRequest(userId))
            if (response.code == 200) {
                return true
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return false
    }

    suspend fun deleteDislikedUser(userId: String): Boolean {
        try {
            val response = usersApi.deleteDislikedUser(UsersDislikeRequest(userId))
            if (response.code == 200) {
                return true
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return false
    }

    // 黑名单分页，返回少于 pageSize 条即为最后一页
    suspend fun getDislikedUsers(pageNumber: Int, pageSize: Int): List<UserModel>? {
        try {
            val response = usersApi.getDislikedUsers(pageNumber, pageSize)
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Returns the topic with its updated evaluation, or null on any failure.
     */
    suspend fun evaluateTopic(request: EvaluateTopicRequest): TopicModel? {
        try {
            val response = usersApi.evaluateTopic(request)
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * True only when the server accepted the switch; a wrong password comes back as false.
     */
    suspend fun toggleTeenMode(request: ToggleTeenModeRequest): Boolean {
        try {
            val response = usersApi.toggleTeenMode(request)
            if (response.code == 200) {
                // data != false treats a missing value as success: true and null both return true,
                // and only an explicit false returns false.
                return response.data != false
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return false
    }

    suspend fun setTeenModePassword(request: TeenModeSetPasswordRequest): Boolean {
        try {
            val response = usersApi.setTeenModePassword(request)
            if (response.code == 200) {
                // Follows the same rule as toggleTeenMode, so a 200 with null data counts as the
                // password being set.
                return response.data != false
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return false
    }

    suspend fun hasTeenModePassword(): Boolean {
        try {
            val response = usersApi.hasTeenModePassword()
            if (response.code == 200) {
                // Uses the opposite default: only an explicit true counts, so null data reads as
                // "no password", the same as a failure.
                return response.data == true
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return false
    }
}
