package com.synelor.ducduc.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.SceneToOpenAIMagic
import com.synelor.ducduc.SceneToShowImagePreview
import com.synelor.ducduc.network.request.EvaluateTopicRequest
import com.synelor.ducduc.network.request.EventReport
import com.synelor.ducduc.network.request.FollowCircleRequest
import com.synelor.ducduc.network.request.FollowUserRequest
import com.synelor.ducduc.network.request.PostsLikeRequest
import com.synelor.ducduc.network.request.ReportEventRequest
import com.synelor.ducduc.network.request.TeenModeSetPasswordRequest
import com.synelor.ducduc.network.request.ToggleTeenModeRequest
import com.synelor.ducduc.network.request.TopicCollectRequest
import com.synelor.ducduc.network.response.BannerModel
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.TeenModeConfig
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.SearchRepository
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely

// Members used here but declared in other parts of the class:
//   val inviteInfo: GetInviteInfoResponse?
//   fun toast(message: String)
//   var sceneToOpenAIMagic: SceneToOpenAIMagic
//   val me: UserModel?
class SharedViewModel : ViewModel() {
    private val postsRepository: PostsRepository = PostsRepository(
        remoteDataSource = RemoteDataSourcePosts()
    )
    private val usersRepository: UsersRepository = UsersRepository(
        remoteDataSource = RemoteDataSourceUsers()
    )
    private val searchRepository: SearchRepository = SearchRepository(
        remoteDataSource = RemoteDataSourceSearch()
    )

    // 使用Compose状态管理React式状态
    private val aiMagicModifyParamsState = mutableStateOf<AIMagicModifyParams?>(null)
    private val sceneToShowImagePreviewState = mutableStateOf(SceneToShowImagePreview.Others)
    private val teenModeConfigState = mutableStateOf<TeenModeConfig?>(null)

    // AI 魔法的修改参数
    private fun setAiMagicModifyParams(params: AIMagicModifyParams?) {
        aiMagicModifyParamsState.value = params
    }
    // AI 魔法的修改参数
    fun getAiMagicModifyParams(): AIMagicModifyParams? = aiMagicModifyParamsState.value

    // AI 魔法的修改参数（外部调用使用的函数）
    fun setAIMagicModifyParams(aiMagicModifyParams: AIMagicModifyParams?) = setAiMagicModifyParams(aiMagicModifyParams)
    // AI 魔法的修改参数
    fun resetAiMagicModifyParams() = setAiMagicModifyParams(null)

    // 当前正在显示预览的场景
    var sceneToShowImagePreview: SceneToShowImagePreview
        get() = sceneToShowImagePreviewState.value
        set(preview) { sceneToShowImagePreviewState.value = preview }
    /**
     * Others is the default scene, matching the initial state.
     */
    fun resetSceneToShowImagePreview() { sceneToShowImagePreview = SceneToShowImagePreview.Others }

    fun resetSceneToOpenAIMagic() { sceneToOpenAIMagic = SceneToOpenAIMagic.Others }

    // 复制我的邀请码
    fun copyMyInviteCode(context: Context) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // With no invite info, an empty code is copied and shown in the toast.
        val code = inviteInfo?.invitationCode.orEmpty()
        clipboard.setPrimaryClip(ClipData.newPlainText("", code))
        toast(context.getString(R.string.invitation_code_copied, code))
    }

    // 关注或取消关注圈子
    suspend fun followCircle(circle: CircleModel, isJoin: Boolean) {
        // cancel is the inverse of isJoin.
        val res = FollowCircleRequest(cancel = !isJoin, uid = circle.uid)
        searchRepository.followCircle(res)
    }

    // 收藏或取消收藏话题
    suspend fun collectTopic(topicModel: TopicModel, isCollect: Boolean) {
        // cancel is the inverse of isCollect.
        val res = TopicCollectRequest(uid = topicModel.uid, cancel = !isCollect)
        postsRepository.collectTopic(res)
    }

    // 点赞或取消点赞帖子/评论
    suspend fun likePostOrComment(uid: String, entryPostId: String, isLike: Boolean, isTypeComment: Boolean = false, parentPostId: String? = null) {
        // cancel is the inverse of isLike. The type is "comment" or "post", and parentPostId stays
        // null unless the caller passes it.
        val res = PostsLikeRequest(uid, !isLike, if (isTypeComment) "comment" else "post", entryPostId, parentPostId)
        postsRepository.likePostV2(res)
    }

    // 关注或取消关注用户
    suspend fun followUser(userId: String, follow: Boolean, uid: String) {
        // cancel is the inverse of follow. userId is sent as uid and uid as referenceId.
        val res = FollowUserRequest(referenceId = uid, uid = userId, cancel = !follow)
        usersRepository.followUser(res)
    }

    // 评估话题
    suspend fun evaluateTopic(topicId: String, selectKey: String): TopicModel {
        // An empty selection is sent as null rather than as an empty key.
        val res = EvaluateTopicRequest(topicId = topicId, selected_key = selectKey.ifEmpty { null })
        return usersRepository.evaluateTopic(res)
    }

    // 青少年模式配置状态
    var teenModeConfig: TeenModeConfig?
        get() = teenModeConfigState.value
        /**
         * Only this class can write it, so updates go through updateTeenModeConfig.
         */
        private set(value) { teenModeConfigState.value = value }

    // 切换青少年模式（开启/关闭）
    suspend fun toggleTeenMode(enable: Boolean, password: String = ""): Boolean {
        // Password defaults to an empty string when the caller gives none.
        return usersRepository.toggleTeenMode(
            ToggleTeenModeRequest(enable = enable, password = password)
        )
    }

    // 设置青少年模式密码
    suspend fun setTeenModePassword(password: String, oldPassword: String = ""): Boolean {
        return usersRepository.setTeenModePassword(
            TeenModeSetPasswordRequest(
                oldPassword = oldPassword,
                password = password
            )
        )
    }

    // 检查是否设置了青少年密码
    suspend fun hasTeenModePassword(): Boolean {
        return usersRepository.hasTeenModePassword()
    }

    // 更新Teen Mode配置
    fun updateTeenModeConfig(enable: Boolean, startHour: Int? = null, endHour: Int? = null) {
        Log.e("updateTeenModeConfig", "enable: $enable  startHour: $startHour  endHour: $endHour")
        // With no config yet, a new one holds only enable; otherwise copy keeps the existing hours
        // and changes enable.
        teenModeConfig = if (teenModeConfig == null) {
            TeenModeConfig(
                enable = enable
            )
        } else {
            teenModeConfig!!.copy(
                enable = enable
            )
        }
        // A null hour leaves the current value unchanged, so callers can update enable alone. The
        // !! holds because the config was set just above.
        startHour?.let {
            teenModeConfig = teenModeConfig!!.copy(startHour =  it)
        }
        endHour?.let {
            teenModeConfig = teenModeConfig!!.copy(endHour =  it)
        }
        // Runs only after enable and both hours are applied, so the dialog check sees the final
        // config.
        DialogHelper.checkAndShowTeendModeDialogIfNeed()
    }

    // 如果没有登录，弹登录页面
    fun withLoginCheck(onWithoutLogin: () -> Unit = {}, onLoggedIn: () -> Unit) {
        if (me == null) {
            // Without a logged-in user, this opens the login page, runs onWithoutLogin, and never
            // calls onLoggedIn.
            navigateSafely(GlobalHolder.sharedNavController(), "PHONE_LOGIN")
            onWithoutLogin()
            return
        }
        onLoggedIn()
    }

    // 轮播图
    var banners: MutableState<List<BannerModel>?> = mutableStateOf(emptyList())
        private set
    suspend fun requestBanners() {
        postsRepository.getBanners().also { bannersResp ->
            Log.e("NotificationBanner", "bannersResp  $bannersResp")
            // The response replaces the whole list, and observers of banners recompose.
            banners.value = bannersResp
        }
    }
    fun getPostDetailBanner(): BannerModel? {
        // Returns null when banners is null or no banner has the "post_detail" scene. The first
        // match wins.
        return banners.value?.firstOrNull { it.scene == "post_detail" }
    }

    // 上报事件
    suspend fun reportEvent(biz: String, report: EventReport) {
        // Sends one event per request, wrapped in a single-item list.
        postsRepository.reportEvent(ReportEventRequest(bid = biz, events = listOf(report)))
    }
}
