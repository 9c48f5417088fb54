package com.synelor.ducduc.ui

import android.net.Uri
import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.ViewModel
import com.bytedance.applog.AppLog
import com.synelor.ducduc.cache.GlobalCache
import com.synelor.ducduc.feature.interaction.InteractionCache
import com.synelor.ducduc.network.model.AlbumModel
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.TopicInfo
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel
import com.synelor.ducduc.ui.screens.publish.PublishCache
import com.synelor.ducduc.ui.screens.publish.PublishPostManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "SharedViewModel"

class SharedViewModel : ViewModel() {

    val usersRepository: UsersRepository = RepositoryFactory.usersRepository
    //选择图片
    private var currentSelectImageList = mutableStateListOf<SelectImageModel>()
    /**
     * 取消选择同步到已选列表
     */
    fun selectImageToPushImageList() {
        // An empty selection leaves the publish list untouched, so clearing every pick here
        // removes nothing.
        if (this.currentSelectImageList.isNotEmpty()) {
            // Stale entries are gathered first and removed after the loop, so the list is not
            // changed while it is being iterated.
            val del = arrayListOf<PostElement>()
            val currentPublishImageList = publishCache.currentPublishImageList
            // Only entries with isSelectImage == true are reconciled; entries added by other means
            // are never removed here.
            currentPublishImageList.forEach { postElement ->
                if (postElement.isSelectImage == true) {
                    val c = this.currentSelectImageList.firstOrNull {
                        it.id == postElement.uid
                    }
                    if (c == null) {
                        del.add(postElement)
                    }
                }
            }

            del.forEach {
                PublishPostManager.removeFromCurrentPublishImageList(it)
            }

            // Adds only picks whose id matches no uid in the publish list, so running this twice
            // adds no duplicates.
            this.currentSelectImageList.forEach { selectImageModel ->
                val c = currentPublishImageList.firstOrNull {
                    it.uid == selectImageModel.id
                }
                if (c == null) {
                    // A pick that carries a postElement is treated as remote (isLocal = false);
                    // otherwise isLocal follows whether localUri is set.
                    val e = selectImageModel.postElement?.copy(
                        type = selectImageModel.type ?: "",
                        uid = selectImageModel.id,
                        isLocal = false,
                        progressState = "SUCCESS",
                        isSelectImage = true
                    ) ?: PostElement(
                        isAI = selectImageModel.isAi,
                        type = selectImageModel.type ?: "",
                        uid = selectImageModel.id,
                        localUri = selectImageModel.localUri,
                        isLocal = selectImageModel.localUri != null,
                        progressState = "SUCCESS",
                        isSelectImage = true,
                        isSelected = selectImageModel.isAi
                    )
                    PublishPostManager.addToCurrentPublishImageList(e)
                }
            }
            // The selection is emptied after syncing, so the next picker session starts from
            // pushImageToSelectImageModel.
            this.currentSelectImageList.clear()
        }
    }

    /**
     * 计算已选择的数量
     */
    fun calcSelectCount(): Int {
        // Counts only entries whose isSelectImage is exactly false; true and null are skipped. For
        // example, flags false, false, true, null give 2.
        var sum = 0
        publishCache.currentPublishImageList.forEach {
            if (it.isSelectImage == false) {
                sum ++
            }
        }
        return sum
    }

    /**
     * 已选同步到待选列表
     */
    fun pushImageToSelectImageModel(): List<SelectImageModel>? {
        // Stays null, not empty, when no entry has isSelectImage == true, so callers must handle
        // null.
        var l: ArrayList<SelectImageModel>? = null
        val currentPublishImageList = publishCache.currentPublishImageList
        if (currentPublishImageList.isNotEmpty()) {
            currentPublishImageList.forEach {
                if (it.isSelectImage == true) {
                    if (l == null) {
                        l = arrayListOf()
                    }
                    l?.add(
                        SelectImageModel(
                            id = it.uid ?: "",
                            type = it.type,
                            localUri = it.localUri,
                            networkUrl = it.imageUrl,
                            isAi = it.isAI
                        )
                    )
                }
            }
        }
        return l
    }

    fun setCurAlbum(album: AlbumModel?) {
        setCurrentAlbum(album)
        // A non-null album clears the topic; passing null leaves the current topic as it was.
        if (album != null) {
            currentTopic = null
        }
    }

    private var currentTopicState = mutableStateOf<TopicInfo?>(null)
    var currentTopic: TopicInfo?
        get() = currentTopicState.value
        /**
         * Private, so the topic changes only through setCurTopic or setCurAlbum.
         */
        private set(value) {
            currentTopicState.value = value
        }
    fun setCurTopic(topic: TopicInfo?) {
        this.currentTopic = topic
    }

    private var materialTreeDialogVisibleState = mutableStateOf(false)
    var materialTreeDialogVisible: Boolean
        get() = materialTreeDialogVisibleState.value
        set(value) {
            materialTreeDialogVisibleState.value = value
        }
    private var materialTreeDialogPostElementState = mutableStateOf<PostElement?>(null)
    var materialTreeDialogPostElement: PostElement?
        get() = materialTreeDialogPostElementState.value
        set(value) {
            materialTreeDialogPostElementState.value = value
        }

    private var materialTreeDialogPostModelState = mutableStateOf<PostModel?>(null)
    var materialTreeDialogPostModel: PostModel?
        get() = materialTreeDialogPostModelState.value
        set(value) {
            materialTreeDialogPostModelState.value = value
        }

    private var currentGeneralImageBitmapState = mutableStateOf<ImageBitmap?>(null)
    var currentGeneralImageBitmap: ImageBitmap?
        get() = currentGeneralImageBitmapState.value
        set(value) {
            currentGeneralImageBitmapState.value = value
        }

    private var currentRemixTargetInfoState = mutableStateOf<PostModel?>(null)
    var currentRemixTargetInfo: PostModel?
        get() = currentRemixTargetInfoState.value
        set(value) {
            currentRemixTargetInfoState.value = value
        }

    private var tempUserPromptState = mutableStateOf<String?>(null)
    var tempUserPrompt: String?
        get() = tempUserPromptState.value
        set(value) {
            tempUserPromptState.value = value
        }

    /**
     * Each property below is backed by Compose state, so assigning a new value triggers
     * recomposition in readers.
     */
    private var currentPublishingPostState = mutableStateOf<PublisingInfo?>(null)
    var currentPublishingPost: PublisingInfo?
        get() = currentPublishingPostState.value
        set(value) {
            currentPublishingPostState.value = value
        }

    private var checkPushImageState = mutableStateOf(false)
    var isCheckPushImageState: Boolean
        get() = checkPushImageState.value
        set(value) {
            checkPushImageState.value = value
        }

    private var globalCacheState = mutableStateOf(GlobalCache.EMPTY)
    var globalCache: GlobalCache
        get() = globalCacheState.value
        set(value) {
            globalCacheState.value = value
        }

    private var publishCacheState = mutableStateOf(PublishCache())
    var publishCache: PublishCache
        get() = publishCacheState.value
        set(value) {
            publishCacheState.value = value
        }

    private var interactionCacheState = mutableStateOf(InteractionCache())
    var interactionCache: InteractionCache
        get() = interactionCacheState.value
        set(value) {
            interactionCacheState.value = value
        }

    private var currentPostState = mutableStateOf<PostModel?>(null)
    var currentPost: PostModel?
        get() = currentPostState.value
        set(value) {
            currentPostState.value = value
        }

    fun setCurPost(post: PostModel) {
        this.currentPost = post
    }

    private var autoScrollToCommentAreaState = mutableStateOf(false)
    var autoScrollToCommentArea: Boolean
        get() = autoScrollToCommentAreaState.value
        set(value) {
            autoScrollToCommentAreaState.value = value
        }

    private var tempCapturedImageUriState = mutableStateOf<Uri?>(null)
    var tempCapturedImageUri: Uri?
        get() = tempCapturedImageUriState.value
        set(value) {
            tempCapturedImageUriState.value = value
        }

    suspend fun loadUserProfile(userId: String): UserModel? {
        return usersRepository.getUserProfile(userId)
    }

    suspend fun loadCurrentUserProfile(): UserModel? {
        return withContext(Dispatchers.IO) {
            try {
                val response = usersRepository.getCurrentProfile()
                // Runs even when the profile comes back null.
                updateCurrency()
                response?.let {
                    setCurrentUser(it)
                }
                response
            } catch (e: Exception) {
                Log.e(TAG, "加载当前用户信息失败", e)
                throw e
            }
        }
    }

    private fun setCurrentUser(user: UserModel) {
        Log.e("LoginScreen", "setCurrentUser : ${user}")
        // me must be set first, because setProfile reads userName from it.
        me = user
        AppLog.setUserUniqueID(user.userId)
        setProfile()

        // A null teenMode is treated as disabled.
        updateTeenModeConfig(
            enable = user.teenMode == true,
            startHour = user.teenModeStartHour,
            endHour = user.teenModeEndHour
        )
    }

    private fun setProfile() {
        val jsonObject = JSONObject()
        try {
            // With a null userName, org.json drops the key, so an empty object is sent.
            jsonObject.put("userName", me?.userName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AppLog.profileSet(jsonObject)
    }

    suspend fun resourceCollect(element: PostElement) {
        withContext(Dispatchers.IO) {
            resourceCollectSuspend(element)
        }
    }

    suspend fun loadInviteInfo() {
        withContext(Dispatchers.IO) {
            try {
                val res = usersRepository.getInviteInfo()
                // A null response leaves inviteInfo and me unchanged, and me is only updated when
                // it is already set.
                res?.also {
                    inviteInfo = it
                    me = me?.copy(
                        invitationCode = inviteInfo?.invitationCode,
                        inviteeNumber = inviteInfo?.inviteeNumber
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, "加载邀请信息失败", e)
                throw e
            }
        }
    }

    /**
     * Returns null on any failure and, unlike loadCurrentUserProfile, never updates me or the
     * currency.
     */
    suspend fun loadUserProfile(): UserModel? {
        return withContext(Dispatchers.IO) {
            try {
                usersRepository.getCurrentProfile()
            } catch (e: Exception) {
                Log.e(TAG, "加载用户信息失败", e)
                null
            }
        }
    }

}
