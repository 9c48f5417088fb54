/*
 * Holds UI state that many screens share and runs the network work behind it, inside one Hilt view
 * model. Most fields are Compose snapshot state, so any composable that reads them recomposes when
 * the profile, balance, dialogs, toasts, the snackbar queue or the image selection change. Uploads
 * wrap the callback-based CosImageUploader in suspendCancellableCoroutine. The publish methods
 * upload local media first, then build a request and call postsRepository. The current user `me`
 * is written by profile loads, profile edits, invite loading and currency refreshes. Code outside
 * this class must assign imageUploader, dialogViewModel and galleryLauncher before the methods
 * that depend on them can act, while two init blocks start the config load and the profile load at
 * construction.
 */
package com.synelor.ducduc.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bytedance.applog.AppLog
import com.google.gson.Gson
import com.synelor.ducduc.DucDucGlobalDialog
import com.synelor.ducduc.MediaType
import com.synelor.ducduc.R
import com.synelor.ducduc.SceneToOpenAIMagic
import com.synelor.ducduc.SceneToShowImagePreview
import com.synelor.ducduc.cache.CacheStorageUtil
import com.synelor.ducduc.cache.GlobalCache
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.config.BaseUiListener
import com.synelor.ducduc.feature.interaction.InteractionCache
import com.synelor.ducduc.network.AlbumApi
import com.synelor.ducduc.network.AppApi
import com.synelor.ducduc.network.NpcApi
import com.synelor.ducduc.network.ResourceApi
import com.synelor.ducduc.network.model.AlbumModel
import com.synelor.ducduc.network.model.DailyCheckinControl
import com.synelor.ducduc.network.model.DialogDisplayRequest
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.SystemMessageControl
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.model.VersionUpdateControl
import com.synelor.ducduc.network.request.EvaluateTopicRequest
import com.synelor.ducduc.network.request.EventReport
import com.synelor.ducduc.network.request.FollowCircleRequest
import com.synelor.ducduc.network.request.FollowUserRequest
import com.synelor.ducduc.network.request.PostElementInfo
import com.synelor.ducduc.network.request.PostsCreateGenerateRequest
import com.synelor.ducduc.network.request.PostsCreateImageTextRequest
import com.synelor.ducduc.network.request.PostsCreatePaintRequest
import com.synelor.ducduc.network.request.PostsLikeRequest
import com.synelor.ducduc.network.request.PushPostOrCommentRequest
import com.synelor.ducduc.network.request.QueryPostsBatchRequest
import com.synelor.ducduc.network.request.ReportEventRequest
import com.synelor.ducduc.network.request.TeenModeSetPasswordRequest
import com.synelor.ducduc.network.request.ToggleTeenModeRequest
import com.synelor.ducduc.network.request.TopicCollectRequest
import com.synelor.ducduc.network.request.UpdateUserProfileRequest
import com.synelor.ducduc.network.response.AppConfigResponse
import com.synelor.ducduc.network.response.AppVersionResponse
import com.synelor.ducduc.network.response.BannerModel
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.GetCheckInV2Response
import com.synelor.ducduc.network.response.GetInviteInfoResponse
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.TeenModeConfig
import com.synelor.ducduc.network.response.TopicInfo
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.SearchRepository
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.track.reportPublishButton
import com.synelor.ducduc.track.reportPublishPost
import com.synelor.ducduc.track.reportUploadFile
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.components.snackbar.NoCurrencySnackBarContent
import com.synelor.ducduc.ui.components.snackbar.SnackBarData
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.ui.screens.draw.PublishKind
import com.synelor.ducduc.ui.screens.magicpublish.AIMagicViewModel
import com.synelor.ducduc.ui.screens.publish.PublishCache
import com.synelor.ducduc.ui.screens.publish.PublishPostManager
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.CosImageUploader
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.ManufactureUtils
import com.synelor.ducduc.utils.XMaxLog
import com.synelor.ducduc.utils.navigateSafely
import com.synelor.ducduc.utils.saveBitmapToTempFile
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.ByteArrayOutputStream
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import unnamed.GalleryLauncherWrapper

/**
 * The companion object declares a TAG with the same string, so log lines look the same whichever
 * declaration a call resolves to.
 */
private const val TAG = "SharedViewModel"

/**
 * The constructor injects the repositories and APIs that the suspend methods call. The view-model
 * fields (dialogViewModel, npcViewModel and the drawing view models) are not injected: other code
 * hands them in after construction.
 */
@HiltViewModel
class SharedViewModel @Inject constructor(
    val postsRepository: PostsRepository,
    val usersRepository: UsersRepository,
    val searchRepository: SearchRepository,
    val resourceApi: ResourceApi,
    val albumApi: AlbumApi,
    val appApi: AppApi,
    private val npcApi: NpcApi
) : ViewModel() {

    var appContext: Context? = null

    var baseUiListener: BaseUiListener? = null

    var componentActivity: ComponentActivity? = null

    /**
     * The dialog queue used by the privacy dialog, check-in and dialog-control methods. While it
     * is null those methods skip their dialog work, and requestDialogControlInfo returns null
     * without calling the API.
     */
    var dialogViewModel: DialogViewModel? = null

    /**
     * Assigned through setGalleryPermissionChecker. Until then, checkGalleryPermission does
     * nothing and never invokes its callback.
     */
    var galleryLauncher: GalleryLauncherWrapper? = null

    /**
     * Every upload helper reads this field when it starts. If it is still null, the helper fails
     * at once with an "Image uploader not initialized" exception instead of suspending.
     */
    var imageUploader: CosImageUploader? = null

    var commentPayload by mutableStateOf<CommentingPayload?>(null)

    // 用于控制评论面板显示的状态
    var needShowCommentPanel by mutableStateOf(false)

    // --- SnackBar State ---
    var curSnackBar by mutableStateOf<SnackBarData?>(null) // null=隐藏

    var devModeUnlocked by mutableStateOf(false)

    val TestUser = UserModel(userId = "123445")

    /**
     * Images chosen in the selector but not yet merged into the publish list. selectImageSetting
     * fills it, and selectImageToPushImageList merges it into publishCache and then empties it.
     */
    var currentSelectImageList: SnapshotStateList<SelectImageModel> = mutableStateListOf()

    /**
     * The selection cap handed to the picker. selectImageSetting overwrites it, and
     * clearSelectImage puts it back to 9.
     */
    var selectImageCount = 9

    /**
     * A StateFlow emits nothing when the same value is set again. The visibility flag alone
     * therefore cannot signal a second "show" request in a row, which is why a trigger counter
     * sits beside it.
     */
    private val _showPostDetailRemixPanel = MutableStateFlow(false)
    val showPostDetailRemixPanel: StateFlow<Boolean> = _showPostDetailRemixPanel

    /**
     * Incremented on every setShowPostDetailRemixPanel call, so collectors keyed on it see each
     * request, even when the visibility value does not change.
     */
    private val _showPostDetailRemixPanelTrigger = MutableStateFlow(0)
    val showPostDetailRemixPanelTrigger: StateFlow<Int> = _showPostDetailRemixPanelTrigger

    var isBackgroundImage by mutableStateOf(false) // 标记是否是为背景选择/拍摄图片

    /** 用于批量上传的状态 */
    var uploadProgress by mutableStateOf(0)
    var totalUploads by mutableStateOf(0)

    // 虚拟币
    /** 每日签到奖励虚拟币 */
    var checkInReward by mutableStateOf(0)

    /**
     * Stays null until requestBanners has run. postDetailBanner picks from this list.
     */
    var banners: MutableState<List<BannerModel>?> = mutableStateOf(null)

    //公共模型数据放在这里
    private var snackbarQueue = mutableListOf<SnackBarData>()

    /**
     * A new snackbar goes on screen immediately only when nothing is showing; otherwise it waits.
     * Example: add A (A shown), add B (queued), clearCurrentSnackBar (B shown),
     * clearCurrentSnackBar again (curSnackBar becomes null).
     */
    fun addSnackBar(data: SnackBarData) {
        snackbarQueue.add(data)
        if (curSnackBar == null) {
            showNextSnackBar()
        }
    }

    /**
     * Takes the head of the queue. Calling this while a snackbar is showing replaces it, and the
     * replaced one is not put back in the queue.
     */
    fun showNextSnackBar() {
        if (snackbarQueue.isNotEmpty()) {
            curSnackBar = snackbarQueue.removeAt(0)
        } else {
            curSnackBar = null
        }
    }

    /**
     * The UI calls this when a snackbar is dismissed, so the next queued one, if any, appears
     * straight away.
     */
    fun clearCurrentSnackBar() {
        curSnackBar = null
        showNextSnackBar()
    }

    /**
     * Remembers which position asked for the media privacy dialog, from the moment the dialog is
     * pushed until closeVivoMediaPrivacyDialog handles the answer.
     */
    private var vivoPrivacyPositionState by mutableStateOf<Int?>(null)

    var vivoPrivacyPosition: Int?
        get() = vivoPrivacyPositionState
        set(value) {
            vivoPrivacyPositionState = value
        }

    /**
     * 检查是否需要出OPPO手机隐私权限弹框
     */
    fun checkOppoMediaPrivacyDialog(position: Int): Boolean {
        if(!ManufactureUtils.isOppo()){
            return false
        }
        var oppoMediaPermissionFlag = StateRepository.getInstance()?.getVidoMediaFlag(me?.userId, position)
        if(oppoMediaPermissionFlag==false){
            // Recorded before the dialog is pushed so that the close handler knows which position
            // to save when the user accepts.
            this.vivoPrivacyPosition = position//记录点击的位置信息，接下来要用
            dialogViewModel?.pushNext(DucDucGlobalDialog.OPPO_MEDIA_PRIVACY_DIALOG)
            return true
        }
        return false
    }

    /**
     * Always pops the dialog and forgets the remembered position. The flag is saved only when the
     * user accepted and a position had been recorded, so a later check for that position returns
     * false without showing the dialog.
     */
    fun closeVivoMediaPrivacyDialog(accepted: Boolean = false) {
        dialogViewModel?.forcePopAndCheckNext(DucDucGlobalDialog.OPPO_MEDIA_PRIVACY_DIALOG)
        if (accepted) {
            val position = vivoPrivacyPosition
            if (position != null) {
                //保存到本地
                StateRepository.getInstance()?.setVivoMediaFlag(me?.userId, position)
            }
        }
        this.vivoPrivacyPosition = null
    }

    // 弹框相关状态
    private var showGalleryPermissionExplanationState by mutableStateOf(false)

    var showGalleryPermissionExplanation: Boolean
        get() = showGalleryPermissionExplanationState
        set(value) {
            showGalleryPermissionExplanationState = value
        }

    private var showCameraPermissionExplanationState by mutableStateOf(false)

    var showCameraPermissionExplanation: Boolean
        get() = showCameraPermissionExplanationState
        set(value) {
            showCameraPermissionExplanationState = value
        }

    private var setGroupPhotoImmediateState by mutableStateOf(false)
    var setGroupPhotoImmediate: Boolean
        get() = setGroupPhotoImmediateState
        set(value) {
            setGroupPhotoImmediateState = value
        }

    private var groupPhotoImmediateState by mutableStateOf(false)
    var groupPhotoImmediate: Boolean
        get() = groupPhotoImmediateState
        set(value) {
            groupPhotoImmediateState = value
        }

    /**
     * Written by loadInviteInfo. copyMyInviteCode reads the invitation code from it.
     */
    private var inviteInfoState by mutableStateOf<GetInviteInfoResponse?>(null)
    var inviteInfo: GetInviteInfoResponse?
        get() = inviteInfoState
        set(value) {
            inviteInfoState = value
        }

    private var tempArtworkState by mutableStateOf<String?>(null)  // 新状态变量
    var tempArtwork: String?
        get() = tempArtworkState
        set(value) {
            tempArtworkState = value
        }

    private var canvasWidthState by mutableIntStateOf(0)
    var canvasWidth: Int
        get() = canvasWidthState
        set(value) {
            canvasWidthState = value
        }

    private var canvasHeightState by mutableIntStateOf(0)
    var canvasHeight: Int
        get() = canvasHeightState
        set(value) {
            canvasHeightState = value
        }

    private var currentSaveImageUpdateState by mutableStateOf<PostModel?>(null)
    var currentSaveImageUpdate: PostModel?
        get() = currentSaveImageUpdateState
        set(value) {
            currentSaveImageUpdateState = value
        }

    private var shareElementState by mutableStateOf<PostElement?>(null)
    var shareElement: PostElement?
        get() = shareElementState
        set(value) {
            shareElementState = value
        }

    //DETAIL REMIX 面板复用加载时的临时PostElement通过这个取
    var showPostDetailRemixPostElement: PostElement? = null

    /**
     * Every call bumps the trigger, even when `show` repeats. Example: two calls with show=true
     * leave the visibility flow at true with only one emission, while the trigger goes 0 → 1 → 2.
     * Passing no element clears any element stored earlier.
     */
    fun setShowPostDetailRemixPanel(show: Boolean, postElement: PostElement? = null) {
        _showPostDetailRemixPanel.value = show
        _showPostDetailRemixPanelTrigger.value = _showPostDetailRemixPanelTrigger.value + 1
        showPostDetailRemixPostElement = postElement
        Log.e("CommentBarWithPanel", "setShowPostDetailRemixPanel: $show")
    }

    /**
     * A one-off read of the flow's current value. Reading it gives no subscription and does not
     * recompose on change.
     */
    val isShowPostDetailRemixPanel: Boolean
        get() = _showPostDetailRemixPanel.value

    fun resetShowPostDetailRemixPostElement() {
        showPostDetailRemixPostElement = null
    }

    private var forceShowMagicRabbitDialogState = mutableStateOf(false)
    var forceShowMagicRabbitDialog: Boolean
        get() = forceShowMagicRabbitDialogState.value
        set(value) {
            forceShowMagicRabbitDialogState.value = value
        }

    private var mineAppBarPosState = mutableStateOf<Rect?>(null)
    var mineAppBarPos: Rect?
        get() = mineAppBarPosState.value
        set(value) {
            mineAppBarPosState.value = value
        }

    private var showAppBarGeneratingToastState = mutableStateOf(AppBarGeneratingType.None)
    var showAppBarGeneratingToast: AppBarGeneratingType
        get() = showAppBarGeneratingToastState.value
        set(value) {
            showAppBarGeneratingToastState.value = value
        }

    private var routeBeforeBoardState = mutableStateOf<String?>(null)
    var routeBeforeBoard: String?
        get() = routeBeforeBoardState.value
        set(value) {
            routeBeforeBoardState.value = value
        }

    /**
     * Starts at all-zero insets until some screen writes the measured paddings.
     */
    private var layoutPaddingsState = mutableStateOf<LayoutPadding>(LayoutPadding(0.dp, 0.dp, 0.dp, 0.dp))
    var layoutPaddings: LayoutPadding
        get() = layoutPaddingsState.value
        set(value) {
            layoutPaddingsState.value = value
        }

    /**
     * The setters of the three toast fields are private, so only toast and closeToast write them.
     * The message is held either as text or as a resource id, never both at once.
     */
    private var showToastState = mutableStateOf(false)
    var showToast: Boolean
        get() = showToastState.value
        private set(value) {
            showToastState.value = value
        }

    private var toastMessageState = mutableStateOf("")
    var toastMessage: String
        get() = toastMessageState.value
        private set(value) {
            toastMessageState.value = value
        }

    private var toastMessageResIdState = mutableStateOf<Int?>(null)
    var toastMessageResId: Int?
        get() = toastMessageResIdState.value
        private set(value) {
            toastMessageResIdState.value = value
        }

    /**
     *
     *  toast
     */
    fun toast(message:String) {
        Log.w("doWhenModifyCreationSuccess", "toast message $message:  ")
        closeToast()
        showToast = true
        toastMessage = message
        toastMessageResId = null
    }

    /**
     * Posts to a new Handler on the main looper, so the toast is shown on the main thread after
     * the delay, whatever thread calls this. A toast shown in the meantime is replaced when this
     * one fires.
     */
    fun toastDelay(message:String, delayTimeMillis:Long) {
        Log.w("doWhenModifyCreationSuccess", "toastDelay message $message:  ")
        Handler(Looper.getMainLooper()).postDelayed(
            {
                toast(message)
            },
            delayTimeMillis
        )
    }

    /**
     * The resource-id variant. It empties the text so the UI resolves the string from the id.
     */
    fun toast(messageResId: Int) {
        closeToast()
        showToast = true
        toastMessageResId = messageResId
        toastMessage = ""
    }
    /**
     * Delayed counterpart of the resource-id toast, also posted on the main looper.
     */
    fun toastDelay(messageResId: Int, delayTimeMillis:Long) {
        Handler(Looper.getMainLooper()).postDelayed(
            {
                toast(messageResId)
            },
            delayTimeMillis
        )
    }

    /**
     * Resets all three fields, which hides the toast and leaves no message behind.
     */
    fun closeToast() {
        showToast = false
        toastMessage = ""
        toastMessageResId = null
    }

    //选择发布类型
    private var publishModeSelectDialogVisibleState = mutableStateOf(false)
    var publishModeSelectDialogVisible: Boolean
        get() = publishModeSelectDialogVisibleState.value
        set(value) {
            publishModeSelectDialogVisibleState.value = value
        }
    //选择查看年分
    private var showSelectYearDialogVisibleState = mutableStateOf(false)
    var showSelectYearDialogVisible: Boolean
        get() = showSelectYearDialogVisibleState.value
        set(value) {
            showSelectYearDialogVisibleState.value = value
        }
    private var modelSelectImageSheetVisibleState = mutableStateOf(false)
    var modelSelectImageSheetVisible: Boolean
        get() = modelSelectImageSheetVisibleState.value
        set(value) {
            modelSelectImageSheetVisibleState.value = value
        }

    /**
     * Set from joinType in selectImageSetting and stored as an int state, so the selector can read
     * which scene opened it.
     */
    private var imageSelectSceneState = mutableIntStateOf(0)

    var imageSelectScene: Int
        get() = imageSelectSceneState.intValue
        set(value) {
            imageSelectSceneState.intValue = value
        }

    private var imageElementLongClickDialogVisibleState = mutableStateOf(false)
    var imageElementLongClickDialogVisible: Boolean
        get() = imageElementLongClickDialogVisibleState.value
        set(value) {
            imageElementLongClickDialogVisibleState.value = value
        }

    //circle选择dialog
    private var circleSelectDialogVisibleState = mutableStateOf(false)
    var circleSelectDialogVisible: Boolean
        get() = circleSelectDialogVisibleState.value
        set(value) {
            circleSelectDialogVisibleState.value = value
        }

    //topic选择dialog
    private var topicSelectDialogVisibleState = mutableStateOf(false)
    var topicSelectDialogVisible: Boolean
        get() = topicSelectDialogVisibleState.value
        set(value) {
            topicSelectDialogVisibleState.value = value
        }

    /**
     * magic 用到得参数
     *
     */
    private var sceneToOpenAIMagicState = mutableStateOf(SceneToOpenAIMagic.Others)
    var sceneToOpenAIMagic: SceneToOpenAIMagic
        get() {
            return sceneToOpenAIMagicState.value
        }
        set(value) {
            sceneToOpenAIMagicState.value = value
        }

    private var isGenerationAiReturnState = mutableStateOf(false)
    var isGenerationAiReturn: Boolean
        get() = isGenerationAiReturnState.value
        set(value) {
            isGenerationAiReturnState.value = value
        }
    //end magic 用到得参数

    // for select image:
    /** 筛选的 选择照片类型. */
    private var fliterMediaTypeState = mutableStateOf(MediaType.ALL)
    var fliterMediaType: MediaType
        get() = fliterMediaTypeState.value
        set(value) {
            fliterMediaTypeState.value = value
        }

    private var inputMaterialUDIDState = mutableLongStateOf(0L)
    var inputMaterialUDID: Long
        get() {
            return inputMaterialUDIDState.longValue
        }
        set(value) {
            inputMaterialUDIDState.longValue = value
        }

    private var meState = mutableStateOf<UserModel?>(null)
    /**
     * The signed-in user; null means logged out, and withLoginCheck tests exactly that. Profile
     * loads and edits, loadInviteInfo, updateCurrency and clearProfile replace or copy it.
     */
    var me: UserModel?
        get() = meState.value
        set(value) {
            meState.value = value
        }
    private var currentAlbumState =
        mutableStateOf<AlbumModel?>(null)
    /**
     * Has a private setter, so outside code must go through setCurAlbum, which also clears the
     * topic.
     */
    var currentAlbum: AlbumModel?
        get() = currentAlbumState.value
        private set(value) {
            currentAlbumState.value = value
        }

    /**
     * Only flips the sheet's visibility. The cap, scene and preselection come from
     * selectImageSetting, which should run first.
     */
    fun showImageSelectDialog() {
        Log.e("ImageSelectDialog121", "showImageSelectDialog：")
        modelSelectImageSheetVisible = true
    }

    fun hideImageSelectDialog() {
        modelSelectImageSheetVisible = false
    }

    /**
     * Replaces any pending selection with selectedList; when the list is null or empty, the
     * selection is left empty. Example: maxCount=3, joinType=2 and one model give a cap of 3,
     * scene 2 and one item pending.
     */
    fun selectImageSetting(maxCount:Int=9, joinType: Int = 0, selectedList: List<SelectImageModel>? = emptyList()){
        this.selectImageCount=maxCount
        this.imageSelectScene = joinType
        this.currentSelectImageList.clear()
        if(selectedList!=null && selectedList.isNotEmpty()){
            currentSelectImageList.addAll(selectedList)
        }
    }

    /**
     * Empties the pending selection and restores the default cap of 9. The scene value is not
     * touched.
     */
    fun clearSelectImage(){
        this.currentSelectImageList.clear()
        selectImageCount=9
    }

    /**
     * 取消选择同步到已选列表
     */
    fun selectImageToPushImageList() {
        if (this.currentSelectImageList.isNotEmpty()) {
            val del = arrayListOf<PostElement>()
            val currentPublishImageList = publishCache.currentPublishImageList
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

            this.currentSelectImageList.forEach { selectImageModel ->
                val c = currentPublishImageList.firstOrNull {
                    it.uid == selectImageModel.id
                }
                if (c == null) {
                    // A stored postElement is reused as a copy that keeps its content. Otherwise a
                    // new element is built around the local Uri. Both are marked generated SUCCESS
                    // and picker-origin, and only the new element counts as local, and only when
                    // it has a localUri.
                    val e = selectImageModel.postElement?.copy(
                        type = selectImageModel.type ?: "",
                        uid = selectImageModel.id,
                        isLocalElement = false,
                        generatedState = "SUCCESS",
                        isSelectImage = true
                    ) ?: PostElement(
                        isAI = selectImageModel.isAi,
                        type = selectImageModel.type ?: "",
                        uid = selectImageModel.id,
                        localUri = selectImageModel.localUri,
                        isLocalElement = selectImageModel.localUri != null,
                        generatedState = "SUCCESS",
                        isSelectImage = true
                    )
                    PublishPostManager.addToCurrentPublishImageList(e)
                }
            }
            // Emptied after merging so the next picker session starts with no pending picks.
            this.currentSelectImageList.clear()
        }
    }

    /**
     * 计算已选择的数量
     */
    fun calcSelectCount(): Int {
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
                            path = it.imageUrl,
                            isAi = it.isAI
                        )
                    )
                }
            }
        }
        return l
    }

    /**
     * Choosing an album clears the topic, so at most one of them is set after an album is chosen.
     * Passing null clears the album and leaves the topic as it was.
     */
    fun setCurAlbum(album: AlbumModel?) {
        currentAlbum = album
        if (album != null) {
            currentTopic = null
        }
    }

    private var currentTopicState = mutableStateOf<TopicInfo?>(null)
    var currentTopic: TopicInfo?
        get() = currentTopicState.value
        private set(value) {
            currentTopicState.value = value
        }
    /**
     * Unlike setCurAlbum, this setter leaves currentAlbum alone.
     */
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

    private var currentPublishingPostState = mutableStateOf<PublisingInfo?>(null)
    var currentPublishingPost: PublisingInfo?
        get() = currentPublishingPostState.value
        set(value) {
            currentPublishingPostState.value = value
        }

    private var checkPushImageState = mutableStateOf(false)
    /**
     * checkPostDraft sets this to true after restoring a draft. checkPushImage resets it to false
     * once its upload attempt has ended, whether it succeeded or failed.
     */
    var isCheckPushImageState: Boolean
        get() = checkPushImageState.value
        set(value) {
            checkPushImageState.value = value
        }

    /**
     * Starts as GlobalCache.EMPTY rather than null, so readers never need a null check.
     */
    private var globalCacheState = mutableStateOf(GlobalCache.EMPTY)
    var globalCache: GlobalCache
        get() = globalCacheState.value
        set(value) {
            globalCacheState.value = value
        }

    /**
     * Holds the publish list (currentPublishImageList) that the selection sync, the draft check
     * and checkPushImage read. PublishPostManager changes its contents.
     */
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

    /**
     * Another name for currentPost; both read and write the same state.
     */
    var curPost: PostModel?
        get() = currentPost
        set(value) {
            this.currentPost = value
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

    /**
     * Stores whatever the repository returns in otherProfile, so a null result also clears the
     * profile from the previous visit.
     */
    suspend fun loadUserProfile(userId: String): UserModel? {
        return usersRepository.getUserProfile(userId).also { otherProfile = it }
    }

    /**
     * Runs on IO. The currency refresh runs before the user is set, so an exception from either
     * call is logged and reaches the caller before me changes. Because setCurrentUser then assigns
     * the fetched profile, the currency that updateCurrency copied into me is replaced by the
     * profile's own field, while the separate `currency` state keeps the refreshed value.
     */
    suspend fun loadCurrentUserProfile(): UserModel? {
        return withContext(Dispatchers.IO) {
            try {
                val response = usersRepository.getCurrentProfile()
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

    /**
     * Besides assigning me, this tags the analytics session with the user id and pushes the user
     * name. It then applies the teen-mode settings from the profile, where a null teenMode counts
     * as disabled.
     */
    private fun setCurrentUser(user: UserModel) {
        Log.e("LoginScreen", "setCurrentUser : ${user}")
        me = user
        AppLog.setUserUniqueID(user.userId)
        setProfile()

        updateTeenModeConfig(
            enable = user.teenMode == true,
            startHour = user.teenModeStartHour,
            endHour = user.teenModeEndHour
        )
    }

    /**
     * JSONObject.put with a null value removes the key, so a user without a name sends an empty
     * profile object.
     */
    private fun setProfile() {
        val jsonObject = JSONObject()
        try {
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

    /**
     * Stores the response, then merges its code and invitee count into me. When no one is signed
     * in, me stays null. A null response changes nothing, and exceptions are logged and rethrown.
     */
    suspend fun loadInviteInfo() {
        withContext(Dispatchers.IO) {
            try {
                val res = usersRepository.getInviteInfo()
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
     * Unlike loadCurrentUserProfile, this only fetches the profile. It does not touch me or the
     * currency, and on error it returns null instead of throwing.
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

    /**
     * Failures are logged and shown as a toast; the caller cannot tell whether the background changed.
     */
    suspend fun updateUserBackground(
        remotePath: String
    ): Unit = withContext(Dispatchers.IO) {
        try {
            val updateUserRet = usersRepository.updateUserProfile(
                UpdateUserProfileRequest(
                    background = remotePath
                )
            )
            // On success the returned profile replaces me completely, so any field the server
            // changed shows up at once.
            if (updateUserRet != null) {
                me = updateUserRet
            } else {
                toast(R.string.upload_failed)
            }
        } catch (e: Exception) {
            Log.e("SharedViewModel", "更新背景图失败: ${e.message}")
            toast(R.string.upload_failed)
        }
    }

    /**
     * Arguments left null are sent as null in the request. The result is null both when the server
     * returns nothing and when the call throws, because the empty catch hides the exception.
     */
    suspend fun updateUserProfile(
        name: String? = null,
        description: String? = null,
        inviteCode: String? = null
    ): UserModel? {
        return withContext(Dispatchers.IO) {
            try {
                val updateUserRet = usersRepository.updateUserProfile(
                    UpdateUserProfileRequest(
                        name = name,
                        description = description,
                        inviteCode = inviteCode
                    )
                )
                if (updateUserRet != null) {
                    me = updateUserRet
                }
                return@withContext updateUserRet
            } catch (e: Exception) {
            }
            return@withContext null
        }
    }

    /**
     * This single-field editor, like the description, invite-code and avatar editors below it,
     * swallows every exception and leaves me unchanged when the server returns null or the call
     * fails. Callers get no signal of the outcome.
     */
    suspend fun updateUserName(
        name: String
    ) = withContext(Dispatchers.IO) {
        try {
            val updateUserRet = usersRepository.updateUserProfile(
                UpdateUserProfileRequest(
                    name = name
                )
            )
            if (updateUserRet != null) {
                me = updateUserRet
            }
        } catch (e: Exception) {
        }
    }

    suspend fun updateUserDescription(
        desc: String
    ) = withContext(Dispatchers.IO) {
        try {
            val updateUserRet = usersRepository.updateUserProfile(
                UpdateUserProfileRequest(
                    description = desc
                )
            )
            if (updateUserRet != null) {
                me = updateUserRet
            }
        } catch (e: Exception) {
        }
    }

    suspend fun updateUserInviteCode(
        code: String
    ) = withContext(Dispatchers.IO) {
        try {
            val updateUserRet = usersRepository.updateUserProfile(
                UpdateUserProfileRequest(
                    inviteCode = code
                )
            )
            if (updateUserRet != null) {
                me = updateUserRet
            }
        } catch (e: Exception) {
        }
    }

    suspend fun updateUserAvatar(
        path: String
    ) = withContext(Dispatchers.IO) {
        try {
            val updateUserRet = usersRepository.updateUserProfile(
                UpdateUserProfileRequest(
                    avatar = path
                )
            )
            if (updateUserRet != null) {
                me = updateUserRet
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The coroutine resumes through the uploader callback, or fails at once when no uploader is
     * set. Progress reports are ignored.
     */
    private suspend fun uploadImageBase64(base64:String, imageName: String): String =
        suspendCancellableCoroutine { continuation ->
            val uploader = imageUploader ?: run {
                // Resumes with the error and returns before any upload starts, so no callback is
                // ever registered.
                continuation.resumeWithException(RuntimeException("Image uploader not initialized"))
                return@suspendCancellableCoroutine
            }
            uploader.uploadBase64(base64, object : CosImageUploader.UploadCallback {
                override fun onStart() {
                }

                override fun onSuccess(remotePath: String, localUri: Uri) {
                    // This resume overload takes a cancellation handler. It is empty, so if the
                    // coroutine was cancelled before the upload finished, the remote path is
                    // simply dropped.
                    continuation.resume(remotePath) { error ->
                    }
                }

                override fun onFail(message: String) {
                    continuation.resumeWithException(Exception(message))
                }

                override fun onComplete() {
                }
            }, imageName)
        }

    /**
     * Only content types starting with "image/" are recompressed, to JPEG at quality 70 in the
     * cache directory; anything else is uploaded as it is. The sizes are logged in whole KB, for
     * example 2,500,000 bytes / 1024 = 2441KB. Compression runs on the calling thread inside the
     * suspend block, and any exception from it resumes the caller with that exception.
     */
    suspend fun compressAnduploadImageUri(context: Context, uri: Uri, imageName: String, contentType:String?): String = suspendCancellableCoroutine { continuation ->
        try {
            var localUri = uri
            if (contentType != null && contentType.startsWith("image/")) {
                var start = getImageSize(context, localUri)
                XMaxLog.e("SharedViewModel", "uploadImageUri=originalSize=${start / 1024}KB")
                localUri = compressImage(context, localUri, imageName)
                var end = getImageSize(context, localUri)
                XMaxLog.e("SharedViewModel", "uploadImageUri=compressedSize=${end / 1024}KB")
            }
            // A null uploader fails the call after compression has already written the cache file.
            if (imageUploader == null)
            {
                XMaxLog.e("SharedViewModel", "uploadImageUri=imageUploader is null")
                continuation.resumeWithException(Exception("Image uploader not initialized"))
            } else {
                imageUploader!!.uploadImageUri(localUri, object : CosImageUploader.UploadCallback {
                    override fun onStart() {
                    }

                    override fun onSuccess(remotePath: String, localUri: Uri) {
                        continuation.resume(remotePath) { error ->

                        }
                    }

                    override fun onFail(message: String) {
                        continuation.resumeWithException(Exception(message))
                    }

                    override fun onComplete() {
                    }
                }, imageName)
            }
        } catch (e: Exception) {
            XMaxLog.e("SharedViewModel", "uploadImageUri=compressError:${e.message}")
            continuation.resumeWithException(e)
        }
    }

    /**
     * Decodes the whole image into memory and writes it as JPEG to
     * cacheDir/compressed_<imageName>. A second call with the same name overwrites the earlier
     * file. The file keeps the original name even though its content is now JPEG.
     */
    private fun compressImage(context: Context, uri: Uri, imageName:String): Uri {
        XMaxLog.e("SharedViewModel", "compressImage imageName：$imageName")
        val inputStream = context.contentResolver.openInputStream(uri)
        val bitmap = BitmapFactory.decodeStream(inputStream)
        inputStream?.close()

        val outputStream = ByteArrayOutputStream()
        // 压缩质量（0-100），70是常用值，可根据需求调整
        val quality = 70
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
        val compressedData = outputStream.toByteArray()

        // 保存压缩后的图片（需处理文件路径权限）
        val outputDir = context.cacheDir
        val outputFile = outputDir.resolve("compressed_${imageName}")
        outputFile.writeBytes(compressedData)

        return Uri.fromFile(outputFile)
    }

    /**
     * available() reports how many bytes can be read without blocking, and this value is used only
     * in log lines. A null stream or any exception yields 0.
     */
    private fun getImageSize(context: Context, uri: Uri): Long {
        return try {
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                inputStream.available().toLong()
            } ?: 0
        } catch (e: Exception) {
            XMaxLog.e(TAG, "getImageSize=error:${e.message}")
            0
        }
    }

    /**
     * The same callback wrapping as the compressed path, but without recompression. Failures
     * arrive as RuntimeException carrying the uploader's message.
     */
    suspend fun uploadImageUri(uri: Uri, imageName: String): String {
        return suspendCancellableCoroutine { continuation ->
            val callback = object : CosImageUploader.UploadCallback {
                override fun onStart() {
                }

                override fun onSuccess(remotePath: String, localUri: Uri) {
                    continuation.resume(remotePath)
                }

                override fun onFail(message: String) {
                    continuation.resumeWithException(RuntimeException(message))
                }

                override fun onComplete() {
                }
            }
            val uploader = imageUploader
            if (uploader == null) {
                continuation.resumeWithException(RuntimeException("Image uploader not initialized"))
            } else {
                uploader.uploadImageUri(uri, callback, imageName)
            }
        }
    }

    /**
     * Drops null Uris, then starts one async upload per image inside coroutineScope. The first
     * failure cancels the sibling uploads and is rethrown, so the caller gets either every remote
     * path or an exception. Example: {"a": uri, "b": null} sets totalUploads to 1 and returns
     * {"a": remotePath}.
     */
    suspend fun uploadUris(imagesToUpload: Map<String, Uri?>, context: Context): Map<String, String> {
        val validImages = mutableMapOf<String, Uri>()
        imagesToUpload.forEach { (imageName, uri) ->
            if (uri != null) validImages[imageName] = uri
        }
        totalUploads = validImages.size
        uploadProgress = 0

        val results = mutableMapOf<String, String>()
        try {
            return coroutineScope {
                validImages.map { (imageName, uri) ->
                    async {
                        try {
                            val fileExtension = getFileExtensionFromUri(uri, context)
                            val remotePath = uploadImageUri(uri, "$imageName.$fileExtension")
                            // Children may finish on different threads when this is called from
                            // IO, so writes to the shared map are done under a lock.
                            synchronized(results) { results[imageName] = remotePath }
                        } finally {
                            // Runs in finally, so a failed or cancelled upload still advances the
                            // counter that the UI shows.
                            synchronized(results) { uploadProgress = uploadProgress + 1 }
                        }
                    }
                }.awaitAll()
                results
            }
        } catch (e: Exception) {
            println("上传图片失败: ${e.message}")
            throw e
        }
    }

    /**
     * Prefers the MIME type the ContentResolver reports. For any other type it takes the text
     * after the last dot in the Uri path, for example "IMG_01.jpeg" gives "jpeg". When the path
     * has no dot, it returns null.
     */
    fun getFileExtensionFromUri(uri: Uri, context: Context): String? {
        val contentResolver = context.contentResolver
        val mimeType = contentResolver.getType(uri)
        when (mimeType) {
            "image/jpeg" -> return "jpg"
            "image/png" -> return "png"
                    "image/webp" -> return "webp"
            "image/gif" -> return "gif"
            "video/avi" -> return "avi"
            "video/mkv" -> return "mkv"
            "video/mp4" -> return "mp4"
            "video/webm" -> return "webm"
            "video/mov" -> return "mov"
        }
        val name = uri.path
        return if (name != null && name.contains(".")) {
            name.substring(name.lastIndexOf(".") + 1)
        } else {
            null
        }
    }

    /**
     * Maps an extension to the category used in upload reports. gif keeps its own category, the
     * listed video extensions become "video", and everything else, including null, counts as
     * "image".
     */
    fun getFileType(extension: String?): String {
        return when (extension) {
            "gif" -> "gif"
            "mkv", "avi", "mp4", "webm", "mov" -> "video"
            else -> "image"
        }
    }

    /**
     * Strings that are base64 are uploaded as "<name>.png"; any other string is kept as an
     * existing server path. Uris are uploaded with their detected extension. Values of any other
     * type are skipped and missing from the result, though they still count in totalUploads and
     * progress.
     */
    suspend fun uploadImages(imagesToUpload: Map<String, Any?>, context: Context): Map<String, String> {
        val validImages = imagesToUpload.filterValues { it != null }
        totalUploads = validImages.size
        uploadProgress = 0

        val uploadResults = mutableMapOf<String, String>()
        try {
            return coroutineScope {
                validImages.map { (imageName, image) ->
                    async {
                        try {
                            if (image is String) {
                                // 画板截图等 base64 图片先上传；已是服务端路径的原样保留
                                val path = if (com.synelor.ducduc.utils.isBase64(image)) {
                                    uploadImageBase64(image, "$imageName.png")
                                } else image
                                synchronized(uploadResults) { uploadResults[imageName] = path }
                                // The finally block below still runs on this early return, so
                                // progress advances for strings that needed no upload.
                                return@async
                            }
                            val uri = image as? Uri ?: return@async
                            val fileExtension = getFileExtensionFromUri(uri, context)
                            val remotePath = uploadImageUri(uri, "$imageName.$fileExtension")
                            synchronized(uploadResults) { uploadResults[imageName] = remotePath }
                        } finally {
                            synchronized(uploadResults) { uploadProgress = uploadProgress + 1 }
                        }
                    }
                }.awaitAll()
                uploadResults
            }
        } catch (e: Exception) {
            println("上传图片失败: ${e.message}")
            throw e
        }
    }

    /**
     * Uploads every element of the publish list that still has a local Uri and has not been
     * pushed, then writes each remote path into its element's contentUrl and marks it pushed. The
     * elements are changed in place. Errors are only printed, and the flag set by checkPostDraft
     * is cleared in every case.
     */
    suspend fun checkPushImage(context: Context) {
        withContext(Dispatchers.IO) {
            try {
                XMaxLog.e(TAG, "checkPushImage=")
                val publishCache = publishCache
                val currentPublishImageList = publishCache.currentPublishImageList
                if (currentPublishImageList.isNotEmpty()) {
                    val uploads = mutableMapOf<String, Uri>()
                    currentPublishImageList.forEach {
                        if (it.localUri != null && it.isPushSuccess == false) {
                            it.localUri?.let { localUri ->
                                uploads[it.uid ?: ""] = localUri
                            }
                        }
                    }
                    if (uploads.isNotEmpty()) {
                        val result = uploadUris(uploads, context)
                        currentPublishImageList.forEach {
                            if (result[it.uid ?: ""] != null) {
                                it.contentUrl = result[it.uid ?: ""] ?: ""
                                it.isPushSuccess = true
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                isCheckPushImageState = false
                println("上传图片失败: ${e.message}")
                e.printStackTrace()
            } finally {
                isCheckPushImageState = false
            }
        }
    }

    /**
     * Resets the publish state first, then restores the saved draft's images, request, circle and
     * topics. It returns true only when a request was saved and it has text, elements or saved
     * images. Because the reset happens before the try body can fail, an exception leaves the
     * publish state empty and returns false.
     */
    fun checkPostDraft(context: Context, userId: String): Boolean {
        try {
            PublishPostManager.resetCurrentPublishImageList()
            PublishPostManager.resetCurrentPublishPostInfo()
            val postDraft = GlobalCacheManager.getPublishPostDraft(context, userId)
            val topicList = postDraft?.postTopicList
            val postInfo = postDraft?.request
            val currentPublishImageList = postDraft?.postImageList
            val postCircle = postDraft?.postCircle
            // 恢复草稿稿中保存的数据
            PublishPostManager.updateCurrentPublishImageList(
                currentPublishImageList?.toList() ?: emptyList()
            )
            if (postInfo != null) {
                PublishPostManager.updateCurrentPublishPostInfo(postInfo)
            }
            if (postCircle != null) {
                PublishPostManager.updateCurrentPublishCircle(postCircle)
            }
            if (!topicList.isNullOrEmpty()) {
                PublishPostManager.updateCurrentPublishTopicList(topicList)
            }
            // Marks that restored images may still need uploading; checkPushImage clears the flag
            // afterwards.
            isCheckPushImageState = true
            return postInfo != null && (postInfo.text?.isNotEmpty() == true ||
                    postInfo.elements?.isNotEmpty() == true ||
                    !currentPublishImageList.isNullOrEmpty())
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * 当前视频任务是否已经在发帖草稿中
     */
    fun isInPostDraft(context: Context, userId: String, taskId: String): Boolean {
        Log.d("PUSH_LOG", "isInPostDraft -> ")
        return if (checkPostDraft(context, userId)) {
            val postDraftList = publishCache.currentPublishImageList
            if (postDraftList.isNullOrEmpty()) return false
            val existingPost =
                postDraftList.find { it.uid == taskId || it.taskId == taskId }
            Log.d("PUSH_LOG", "isInPostDraft ${existingPost != null} ")
            existingPost != null
        } else {
            false
        }
    }

    /**
     * 发布玩家帖子
     */
    suspend fun publishNewPlayerPostToTopic(
        context: Context,
        text: String,
        localUri: Uri?,
        topicModel: TopicModel?
    ) {
        val request = PushPostOrCommentRequest(
            text = text,
            newPlayer = true
        )

        val imageList = localUri?.let {
            listOf(
                PostElement(
                    type = "image",
                    uid = System.nanoTime().toString(),
                    localUri = it,
                    isPushSuccess = false
                )
            )
        } ?: emptyList()

        val topicList = topicModel?.let { listOf(it) } ?: emptyList()

        publishPost(
            context = context,
            isDraft = false,
            request = request,
            currentPublishImageList = imageList.toMutableList(),
            currentPublishCircle = null,
            currentPublishTopicList = topicList
        )
    }

    companion object {
        private const val TAG = "SharedViewModel"
    }

    /**
     * With isDraft true it only saves locally through GlobalCacheManager and returns null, which
     * requires me to be non-null. Otherwise it uploads pending local media, fills
     * request.elements, topics and circleId, reports metrics and returns the created post. Any
     * failure is caught, and then the result is null.
     */
    suspend fun publishPost(
        context: Context,
        isDraft: Boolean,
        request: PushPostOrCommentRequest,
        currentPublishImageList: MutableList<PostElement>,
        currentPublishCircle: CircleModel?,
        currentPublishTopicList: List<TopicModel>?
    ): PostModel? {
        var result: PostModel? = null
        return withContext(Dispatchers.IO) {
            var sAICount = 0
            var sNormalCount = 0
            // Only real publishes show the uploading state; drafts return before the try, so the
            // finally reset does not run for them.
            if (!isDraft) isUploading = true
            XMaxLog.e("publishPost", "publishPost()")
            XMaxLog.e("publishPost", "isDraft: $isDraft")
            XMaxLog.e("publishPost", "request: $request")
            XMaxLog.e("publishPost", "currentPublishImageList: $currentPublishImageList")
            XMaxLog.e("publishPost", "currentPublishCircle: $currentPublishCircle")
            XMaxLog.e("publishPost", "currentPublishTopicList: $currentPublishTopicList")
            if (isDraft) {
                XMaxLog.e("SharedViewModel", "savePushPostDraft=${Gson().toJson(request)}")
                GlobalCacheManager.savePublishPostDraft(context, me!!.userId, request, currentPublishImageList, currentPublishCircle, currentPublishTopicList)
                return@withContext result
            }
            try {
                // With an empty image list, request.elements is left as the caller set it.
                if (currentPublishImageList.isNotEmpty()) {
                    val toUpload = mutableMapOf<String, Uri>()
                    currentPublishImageList.forEach {
                        if (it.localUri != null && it.isPushSuccess == false) {
                            it.localUri?.let { uri ->
                                toUpload[it.uid ?: ""] = uri
                            }
                        }
                    }
                    if(toUpload.isNotEmpty()){
                        val urls = uploadUris(toUpload, context)
                        currentPublishImageList.forEach {
                            it.uid?.let { uid ->
                                urls[uid]?.let { url ->
                                    it.contentUrl = urls[uid] ?: "'"
                                    it.isPushSuccess = true
                                }
                            }
                        }
                    }

                    val postElementList = mutableListOf<PostElementInfo>()
                    for (i in currentPublishImageList.indices) {
                        val info = currentPublishImageList[i]
                        // AI elements that carry an assetId are sent by asset id; AI elements
                        // without one fall into the plain branch. Example: three elements with one
                        // AI asset give sAICount=1, sNormalCount=2 and elementCount=3.
                        if (info.isAI == true && info.assetId?.isNotEmpty() == true) {
                            sAICount++
                            postElementList.add(PostElementInfo(info.assetId))
                        } else {
                            sNormalCount++
                            postElementList.add(PostElementInfo(type = info.type, content = info.contentUrl))
                        }
                    }
                    XMaxLog.e("SharedViewModel", "publishPost=${Gson().toJson(postElementList)}")
                    if (postElementList.isNotEmpty()) {
                        request.elements = postElementList
                    }
                }
                // Only topic names are sent; topics with a null name are left out.
                if (currentPublishTopicList?.isNotEmpty() == true) {
                    val topics = mutableListOf<String>()
                    currentPublishTopicList.forEach { t -> t.name?.let { topics.add(it) } }
                    request.topics = topics
                }
                currentPublishCircle?.let { c ->
                    request.circleId = c.uid
                }

                // The button report fires before the network call, and the post report fires only
                // once a result exists (or on failure in the catch block).
                reportPublishButton(elementCount = sNormalCount + sAICount, aiElementCount = sAICount)
                result = postsRepository.pushPostOrComment(request)
                if (result != null) {
                    reportPublishPost(elementCount = sNormalCount + sAICount, aiElementCount = sAICount, true)
                }
            } catch (e: Exception) {
                println("发布帖子失败: ${e.message}")
                reportPublishPost(elementCount = sNormalCount + sAICount, aiElementCount = sAICount, false)
                e.printStackTrace()
            } finally {
                isUploading = false
                XMaxLog.e("SharedViewModel", "publishPost=End")
            }
            result
        }
    }

    /**
     * The image for publishImageText: null for no image, a string starting with urlPrefix for an
     * image already on the server, or a local Uri to upload.
     */
    var localImage by mutableStateOf<Uri?>(null)
    var isUploading by mutableStateOf(false)
    /**
     * Resolves the image into a server path, then creates the post. Boolean options that the
     * payload leaves null default to true. Every exception, from upload or creation, is printed
     * and gives null.
     */
    suspend fun publishImageText(isDraft: Boolean, npcId: String? = null, payload: PublisingInfo, context: Context): String? {
        var result: String? = null
        withContext(Dispatchers.IO) {
            isUploading = true
            try {
                try {
                    // 如果localImage以urlPrefix开头，去掉该前缀作为图片地址，否则将图片上传获取到地址
                    val finalImageUrl = if (localImage == null) {
                        null
                    } else if (localImage.toString().startsWith(urlPrefix)) {
                        // replace removes every occurrence of urlPrefix in the string, not only
                        // the leading one.
                        localImage.toString().replace(urlPrefix, "")
                    } else {
                        val urls = uploadImages(mapOf("image_text" to localImage), context)
                        reportUploadFile(fileType = "image")
                        urls["image_text"]
                    }
                    result = postsRepository.createImageTextPost(
                        PostsCreateImageTextRequest(
                            payload.uid,
                            payload.text,
                            finalImageUrl,
                            payload.title,
                            payload.tags,
                            payload.publicVisible ?: true,
                            true,
                            payload.remixable ?: true,
                            payload.parentId,
                            isDraft,
                            payload.topicId,
                            npcId
                        )
                    )
                } catch (e: Exception) {
                    println("发布图文失败: ${e.message}")
                }
            } finally {
                isUploading = false
            }
        }
        return result
    }

    // 保持对绘图用的viewmodel的引用
    var savedPaintBoardViewModel: PaintBoardViewModel? = null
    var savedDrawViewModel: DrawViewModel? = null

    /**
     * Built with its own SupervisorJob on IO instead of viewModelScope, so work launched here is
     * not tied to this view model's lifetime, and one failing job does not cancel the others.
     */
    var backgroundScope by mutableStateOf(CoroutineScope(SupervisorJob() + Dispatchers.IO))

    /**
     * 发布绘画作品：
     * 1. 上传原图、涂鸦图
     * 2. 调用创建帖子接口
     * 3. 返回上传结果
     */
    suspend fun publishPaintPost(isDraft: Boolean, payload: PublisingInfo, context: Context): String? {
        return withContext(Dispatchers.IO) {
            isUploading = true
            try {
                // 1. 上传图片：原图和涂鸦
                val maskedInfoToPublish = run {
                    val imagesToUpload = mapOf(
                        "artworkPath" to payload.artworkPath,
                        "graffitiPath" to payload.graffitiPath,
                    )

                    val uploadResults = uploadImages(imagesToUpload, context)

                    payload.copy(
                        artworkPath = uploadResults["artworkPath"],
                        graffitiPath = uploadResults["graffitiPath"]
                    )
                }

                println("TEST artwork is: ${maskedInfoToPublish.artworkPath}, graffiti is ${maskedInfoToPublish.graffitiPath}")

                // 2. 调用绘画帖子创建接口并返回结果
                val result = postsRepository.createPaintPost(
                    PostsCreatePaintRequest(
                        uid = maskedInfoToPublish.uid!!,
                        title = maskedInfoToPublish.title,
                        description = maskedInfoToPublish.text,
                        tags = maskedInfoToPublish.tags,
                        isPublic = maskedInfoToPublish.publicVisible ?: true,
                        allowDownload = true, // 绘画帖子默认允许下载
                        allowRemix = maskedInfoToPublish.remixable ?: true, // 默认可再创作
                        originalImagePath = maskedInfoToPublish.originalImagePath,
                        processedImagePath = maskedInfoToPublish.artworkPath ?: "",
                        graffitiImagePath = maskedInfoToPublish.graffitiPath!!,
                        kind = maskedInfoToPublish.kind,
                        parentId = maskedInfoToPublish.parentId,
                        isDraft = isDraft,
                        topicId = maskedInfoToPublish.topicId
                    )
                )
                return@withContext result
            } catch (e: Exception) {
                println("发布绘画失败: ${e.message}")
                return@withContext null
            } finally {
                isUploading = false
            }
        }
    }

    /**
     * 发布 AI 生成作品，包括上传原图、笔触图和涂鸦图
     */
    suspend fun publishGeneratePost(isDraft: Boolean, payload: PublisingInfo, context: Context): String? {
        return withContext(Dispatchers.IO) {
            isUploading = true
            try {
                // 1. 上传图片：原图、笔触、涂鸦
                val maskedInfoToPublish = run {
                    val imagesToUpload = mapOf(
                        "artworkPath" to payload.artworkPath,
                        "strokePath" to payload.strokePath,
                        "graffitiPath" to payload.graffitiPath,
                    )
                    
                    val uploadResults = uploadImages(imagesToUpload, context)

                    // 2. 更新upload内容到maskInfo里
                    payload.copy(
                        artworkPath = uploadResults["artworkPath"],
                        graffitiPath = uploadResults["graffitiPath"],
                        strokePath = uploadResults["strokePath"],
                    )
                }

                println("TEST artwork is: ${maskedInfoToPublish.artworkPath}, graffiti is ${maskedInfoToPublish.graffitiPath}, stroke is ${maskedInfoToPublish.strokePath}")

                // 3. 调用生成帖子创建接口
                val result = postsRepository.createGeneratePost(
                    PostsCreateGenerateRequest(
                        uid = maskedInfoToPublish.uid,
                        title = maskedInfoToPublish.title,
                        text = maskedInfoToPublish.text,
                        tags = maskedInfoToPublish.tags,
                        publicVisible = if (maskedInfoToPublish.kind == PublishKind.ImageText.value) {
                            true
                        } else maskedInfoToPublish.publicVisible ?: true,
                        communityVisible = maskedInfoToPublish.communityVisible ?: true,
                        remixable = maskedInfoToPublish.remixable ?: true,
                        originalImagePath = maskedInfoToPublish.originalImagePath,
                        artworkPath = maskedInfoToPublish.artworkPath ?: "",
                        seed = maskedInfoToPublish.seed!!,
                        mode = maskedInfoToPublish.mode!!,
                        prompt = maskedInfoToPublish.prompt!!,
                        promptStruct = maskedInfoToPublish.promptStruct!!,
                        generationStatus = maskedInfoToPublish.generateStatus!!.value,
                        strokeMaskPath = maskedInfoToPublish.strokeMaskPath,
                        strokePath = maskedInfoToPublish.strokePath,
                        stylePath = maskedInfoToPublish.stylePath,
                        graffitiPath = maskedInfoToPublish.graffitiPath!!,
                        parentId = maskedInfoToPublish.parentId,
                        numStroke = maskedInfoToPublish.numStroke ?: 0,
                        referencePath = maskedInfoToPublish.referencePath,
                        backgroundPath = maskedInfoToPublish.backgroundPath,
                        kind = maskedInfoToPublish.kind,
                        draft = isDraft,
                        topicType = maskedInfoToPublish.topicType,
                        topicId = maskedInfoToPublish.topicId
                    )
                )
                return@withContext result
            } catch (e: Exception) {
                println("发布生成内容失败: ${e.message}")
                return@withContext null
            } finally {
                isUploading = false
            }
        }
    }

    /**
     * Fire-and-forget on backgroundScope; the caller cannot observe the outcome. A failed delete
     * is only logged.
     */
    fun deleteDraftInBackgroundIfNeed(uid: String?) {
        if (uid == null) return

        backgroundScope.launch {
            try {
                postsRepository.deleteDraft(uid)
            } catch (e: Exception) {
                Log.e("SharedViewModel", "删除草稿失败: ${e.message}")
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
    }

    /**
     * 自动上传用户草稿
     */
    fun handleDraftInBackgroundIfNeed(payload: PublisingInfo?, context: android.content.Context) {
        if (payload == null || payload.kind.isBlank() || ignoreThisPublishCheck) {
            localImage = null
            return
        }
        backgroundScope.launch {
            handleDraftInBackground(payload, context)
        }
    }

    /**
     * Clears only me; currency, invite info and the other per-user state keep their values.
     */
    fun clearProfile() {
        me = null
    }

    /**
     * 保存绘图ViewModel引用
     */
    fun saveDrawBoardViewModels(drawViewModel: DrawViewModel, paintBoardViewModel: PaintBoardViewModel) {
        savedDrawViewModel = drawViewModel
        savedPaintBoardViewModel = paintBoardViewModel
    }

    /**
     * 清除绘图ViewModel引用
     */
    fun clearDrawBoardViewModels() {
        savedDrawViewModel = null
        savedPaintBoardViewModel = null
    }

    // 发布时是否跳过检查
    var ignoreThisPublishCheck: Boolean = false

    /**
     * Returns the data field of the response, or null on any exception.
     */
    suspend fun getAppVersion(deviceId: String): AppVersionResponse? {
        return withContext(Dispatchers.IO) {
            try {
                appApi.getVersion(deviceId).data
            } catch (e: Exception) {
                // 记录错误日志
                e.printStackTrace()
                Log.e("SharedViewModel", "获取app version 失败: ${e.message}")
                null
            }
        }
    }

    // 请求控制弹窗次序
    suspend fun requestDialogControlInfo(isInLoginScreen:Boolean = false): List<String?>? {
        Log.e("SharedViewModel", "requestDialogControlInfo111111111")
        return withContext(Dispatchers.IO) {
            try {
                val dialogManager = dialogViewModel?:return@withContext null
                val response = appApi.getDialogControlInfo(GlobalHolder.interfaceVersion)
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
                                    // The guide check switches to Main, because it posts
                                    // navigation work to the main looper.
                                    withContext(Dispatchers.Main) {
                                        newPlayerGuide(isInLoginScreen)
                                    }
                                    isFirst = false
                                }
                                "system" -> { // 系统消息弹窗
                                    // An item whose code matches but whose type check fails is
                                    // skipped without pushing a dialog.
                                    if (item is SystemMessageControl) {
                                        dialogManager.systemMessageDialogContent = item.content  // 更新系统消息内容
                                        dialogManager.pushNext(DucDucGlobalDialog.SYSTEM_MESSAGE_DIALOG, false, isFirst)
                                    }
                                }
                                "daily_checkin" -> { // 签到弹窗
                                    if (item is DailyCheckinControl) {
                                        dialogManager.dailyCheckDialogContent = item.content  // 更新签到内容
                                        dialogManager.pushNext(DucDucGlobalDialog.CHECK_IN_DIALOG, false, isFirst)
                                    }
                                }
                                "version_update" -> { // 更新弹窗
                                    if (item is VersionUpdateControl) {
                                        dialogManager.updateVersionDialogContent = item.content  // 更新版本信息
                                        dialogManager.pushNext(DucDucGlobalDialog.UPDATE_VERSION_DIALOG, false, isFirst)
                                    }
                                }
                                "profile_edit"-> { // 完善资料弹窗
                                    dialogManager.pushNext(DucDucGlobalDialog.COMPLETE_PROFILE_DIALOG, false, isFirst)
                                }
                            }
                        }
                    }
                    return@withContext data.map {
                        it.code
                    }
                }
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
            if (response != null) {
                dialogViewModel?.dailyCheckDialogContent = response  // 更新每日签到信息
            }
        }
    }
    /**
     * Refreshes the balance after checking in so that it includes the reward. updateCurrency
     * rethrows, so when the refresh fails the check-in response is never stored.
     */
    suspend fun checkin( uid: String? = null) {
        withContext(Dispatchers.IO) {
            val response: GetCheckInV2Response? = usersRepository.checkinV2()
            updateCurrency()
            if (response != null) {
                dialogViewModel?.dailyCheckDialogContent = response  // 更新每日签到信息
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
    
    // Observable states for currency information
    var currency by mutableLongStateOf(0L)
        private set
    var shareBenefit by mutableLongStateOf(0L)
        private set

    // Map类型的状态，存储货币使用情况详情
    // Key: 类型, Value: 数值
    var currencyUsageDetails by mutableStateOf<Map<String, Long>>(emptyMap())

    // 🔄 保存帖子
    suspend fun savePost(uid: String): Boolean = withContext(Dispatchers.IO) {
        postsRepository.savePost(uid)
    }

    // 🔄 分享帖子
    suspend fun sharePost(uid: String): Boolean = withContext(Dispatchers.IO) {
        postsRepository.sharePost(uid)
    }

    // 🔄 App活跃度检测
    suspend fun activeApp(): Boolean = withContext(Dispatchers.IO) {
        postsRepository.activeApp()
    }

    // 🔄 查询批量数据
    suspend fun queryBatchedPosts(uids: List<String>): List<PostModel> = withContext(Dispatchers.IO) {
        postsRepository.queryPostsBatch(QueryPostsBatchRequest(uids)) ?: emptyList()
    }

    // 更新货币信息
    suspend fun updateCurrency() {
        withContext(Dispatchers.IO) {
            // 访问网络获取货币详情
            val currencyDetail = try {
                usersRepository.getCurrency()
            } catch (e: Exception) {
                // 记录日志后向上层传递异常
                Log.e("SharedViewModel", "更新货币信息失败", e)
                throw e
            }

            // 使用详细信息更新本地货币存储
            try {
                currencyDetail?.let { currencyDetail ->
                    currency = currencyDetail.total
                    shareBenefit = currencyDetail.shareBenefit
                    me = me?.copy(currency = currency)
                    currencyUsageDetails = mapOf(
                        "present" to currencyDetail.detail.present,
                    )
                } // end of ?.let
            } catch (e: Exception) {
                // 处理更新本地货币存储的异常
                Log.e("SharedViewModel", "更新货币信息失败", e)
                throw e
            }
        }
    }

    // 分享完成接口
    suspend fun shareFinish(type: String, uid: String?, postId: String? = "") {
        withContext(Dispatchers.IO) {
            usersRepository.shareFinish(type, uid, postId)
        }
    }

    fun setGalleryPermissionChecker(launcher: GalleryLauncherWrapper) {
        this.galleryLauncher = launcher
    }

    fun checkGalleryPermission(call: (() -> Unit)) {
        galleryLauncher?.checkPermission(call)
    }

    // 使用 SnapshotStateList 创建一个列表来存储最近使用的图片
    var recentlyImages: SnapshotStateList<SelectImageModel> = mutableStateListOf()

    // 存储逻辑
    fun updateRecentlyImages(images: List<SelectImageModel>) {
        Log.e("updateRecentlyImages", "images: $images")
        val newIds = images.map { it.id }.toHashSet()
        // 先删除重复的
        recentlyImages.removeAll { it.id in newIds }

        // 再添加新的
        recentlyImages.addAll(0, images)
        Log.e("updateRecentlyImages", "recentlyImages: $recentlyImages")

        // 存储图片的逻辑，包含最新记录在最上面
        CacheStorageUtil.saveRecentlyImages(recentlyImages)
        Log.e("updateRecentlyImages", "saveRecentlyImages recentlyImages: $recentlyImages")
    }

    /**
     * Replaces the in-memory list with what CacheStorageUtil has stored.
     */
    fun loadRecentlyImages() {
        recentlyImages.clear()
        recentlyImages.addAll(CacheStorageUtil.loadRecentlyImages())
        Log.e("updateRecentlyImages", "loadRecentlyImages recentlyImages: $recentlyImages")
    }

    // 全局事件流：通知个人页切Tab
    private val _navigateToProfileTab = MutableStateFlow<Int?>(null)
    val navigateToProfileTab: StateFlow<Int?> = _navigateToProfileTab

    // 触发跳转（切换 Tab）
    fun triggerProfileTab(tabIndex: Int) {
        _navigateToProfileTab.value = tabIndex
    }

    // 页面跳转完成后清空状态（避免重复切）
    fun onNavigated() {
        _navigateToProfileTab.value = null
    }

    /**
     * A single slot: setting a new callback replaces the old one, and executeCloseCallback does
     * nothing while it is null.
     */
    private var onCloseCallback: (() -> Unit)? = null

    // 添加一个方法来设置回调
    fun setOnCloseCallback(callback: (() -> Unit)?) {
        onCloseCallback = callback
    }

    // 执行回调的方法
    fun executeCloseCallback() {
        onCloseCallback?.invoke()
    }

    /**
     * Null or empty text is not copied and shows the failure toast; any other text replaces the
     * primary clip.
     */
    fun copyText(context: Context, text: String?) {
        // Check if the text is neither null nor empty
        if (!text.isNullOrEmpty()) {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = android.content.ClipData.newPlainText("Copied Text", text)
            clipboard.setPrimaryClip(clip)
            // Provide feedback that the text was copied
            toast(R.string.copy_success)
        } else {
            // Provide feedback that the text wasn't copied
            toast(R.string.copy_fail)
        } // end of else

    }

    /**
     * 显示重做元素对话框
     */
    fun showRedoElementDialog() {
        showRedoElementDialog = true
    }

    /**
     * 隐藏重做元素对话框
     */
    fun hideRedoElementDialog() {
        showRedoElementDialog = false
    }

    /**
     * 是否显示重做元素对话框
     */
    var showRedoElementDialog by mutableStateOf(false)
        private set

    /**
     * 是否显示多词条输入对话框
     */
    var showMaterialMultiInputDialog by mutableStateOf(false)

    var showMaterialMultiInputJoinType by mutableIntStateOf(0)

    /**
     * 当前组件名，用以确定输入背景色等采用那种组件方式
     */
    var materialMultiInputDialogComponentName by mutableStateOf<String?>(null)

        var materialInputBarTextValue by mutableStateOf("")
        var materialInputBarComponentName by mutableStateOf<String?>(null)
        var materialInputBarVisible by mutableStateOf(false)

    /**
     * Handed in from outside; guardMagicPublish reads the NPC's cost from it.
     */
    private var npcViewModel: NpcViewModel? = null
    fun setNpcViewModel(npcViewModel: NpcViewModel?) {
        this.npcViewModel = npcViewModel
    }

    fun getNpcViewModel(): NpcViewModel? {
        return npcViewModel
    }

    // 货币足够时执行 next，否则提示货币不足并执行 blocked
    fun guardMagicPublish(blocked: (() -> Unit)? = null, next: () -> Unit) {
        val unitMagicCost = npcViewModel?.mrNpc?.currencyCost ?: 6
        if (currency >= unitMagicCost) {
            next()
        } else {
            addSnackBar(NoCurrencySnackBarContent())
            blocked?.invoke()
        }
    }

    // 使用Compose状态管理React式状态
    private val aiMagicModifyParamsState = mutableStateOf<AIMagicModifyParams?>(null)
    private val sceneToShowImagePreviewState = mutableStateOf(SceneToShowImagePreview.Others)
    private val teenModeConfigState = mutableStateOf<TeenModeConfig?>(null)

    // AI 魔法的修改参数
    private fun setAiMagicModifyParams(params: AIMagicModifyParams?) {
        aiMagicModifyParamsState.value = params
    }
    // AI 魔法的修改参数
    val aiMagicModifyParams: AIMagicModifyParams?
        get() = aiMagicModifyParamsState.value

    // AI 魔法的修改参数（外部调用使用的函数）
    fun setAIMagicModifyParams(aiMagicModifyParams: AIMagicModifyParams?) = setAiMagicModifyParams(aiMagicModifyParams)
    // AI 魔法的修改参数
    fun resetAiMagicModifyParams() = setAiMagicModifyParams(null)

    // 当前正在显示预览的场景
    var sceneToShowImagePreview: SceneToShowImagePreview
        get() = sceneToShowImagePreviewState.value
        set(preview) { sceneToShowImagePreviewState.value = preview }
    fun resetSceneToShowImagePreview() { sceneToShowImagePreview = SceneToShowImagePreview.Others }

    fun resetSceneToOpenAIMagic() { sceneToOpenAIMagic = SceneToOpenAIMagic.Others }

    // 复制我的邀请码
    fun copyMyInviteCode(context: Context) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val code = inviteInfo?.invitationCode.orEmpty()
        clipboard.setPrimaryClip(ClipData.newPlainText("", code))
        toast(context.getString(R.string.invitation_code_copied, code))
    }

    // 关注或取消关注圈子
    suspend fun followCircle(circle: CircleModel, isJoin: Boolean) {
        val request = FollowCircleRequest(delete = !isJoin, uid = circle.uid)
        searchRepository.followCircle(request)
    }

    // 收藏或取消收藏话题
    suspend fun collectTopic(topicModel: TopicModel, isCollect: Boolean) {
        val request = TopicCollectRequest(uid = topicModel.uid, delete = !isCollect)
        postsRepository.collectTopic(request)
    }

    // 点赞或取消点赞帖子/评论
    suspend fun likePostOrComment(uid: String, entryPostId: String, isLike: Boolean, isTypeComment: Boolean = false, parentPostId: String? = null) {
        val request = PostsLikeRequest(uid, !isLike, if (isTypeComment) "comment" else "post", entryPostId, parentPostId)
        postsRepository.likePostV2(request)
    }

    // 关注或取消关注用户
    suspend fun followUser(userId: String, follow: Boolean, uid: String) {
        val request = FollowUserRequest(referenceId = uid, uid = userId, cancel = !follow)
        usersRepository.followUser(request)
    }

    // 评估话题
    suspend fun evaluateTopic(topicId: String, selectKey: String): TopicModel? {
        val request = EvaluateTopicRequest(topicId = topicId, type = selectKey.ifEmpty { null })
        return usersRepository.evaluateTopic(request)
    }

    // 青少年模式配置状态
    var teenModeConfig: TeenModeConfig?
        get() = teenModeConfigState.value
        private set(value) { teenModeConfigState.value = value }

    // 切换青少年模式（开启/关闭）
    suspend fun toggleTeenMode(enable: Boolean, password: String = ""): Boolean {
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
        teenModeConfig = if (teenModeConfig == null) {
            TeenModeConfig(
                enable = enable
            )
        } else {
            teenModeConfig!!.copy(
                enable = enable
            )
        }
        startHour?.let {
            teenModeConfig = teenModeConfig!!.copy(startHour =  it)
        }
        endHour?.let {
            teenModeConfig = teenModeConfig!!.copy(endHour =  it)
        }
        DialogHelper.checkAndShowTeendModeDialogIfNeed()
    }

    // 如果没有登录，弹登录页面
    fun withLoginCheck(onWithoutLogin: () -> Unit = {}, onLoggedIn: () -> Unit) {
        if (me == null) {
            navigateSafely(GlobalHolder.sharedNavController(), "PHONE_LOGIN")
            onWithoutLogin()
            return
        }
        onLoggedIn()
    }

    /**
     * No try block, so failures reach the caller. A null response clears any banners loaded
     * earlier.
     */
    suspend fun requestBanners() {
        postsRepository.getBanners().also { bannersResp ->
            Log.e("NotificationBanner", "bannersResp  $bannersResp")
            banners.value = bannersResp
        }
    }
    /**
     * Picks the first banner whose scene is "post_detail", and null until banners load.
     */
    val postDetailBanner: BannerModel?
        get() {
            return banners.value?.firstOrNull { it.scene == "post_detail" }
        }

    // 上报事件
    suspend fun reportEvent(biz: String, report: EventReport) {
        postsRepository.reportEvent(ReportEventRequest(biz = biz, events = listOf(report)))
    }

    // ---- 登录与基础数据 ----

    /** 本地保存了登录凭证即视为已登录 */
    fun isLogin(): Boolean = StateRepository.instance?.loginState != null

    /**
     * 登录后拉取用户基础数据：个人资料（同时刷新虚拟币）和应用配置；withInvited 时再拉取邀请信息。
     * Failures of the profile load reach the caller, as in loadCurrentUserProfile.
     */
    suspend fun requestBasicUserData(withInvited: Boolean = false) {
        loadCurrentUserProfile()
        // The config load swallows its own errors. Profile and invite failures are rethrown and
        // stop the remaining steps.
        loadAppConfig()
        if (withInvited) {
            loadInviteInfo()
        }
    }

    /** 应用配置（发布气泡提示等），启动时和登录后各拉取一次 */
    var appConfig by mutableStateOf<AppConfigResponse?>(null)
        private set

    /**
     * Runs before the second init block below, which loads the profile. Both coroutines then run
     * independently.
     */
    init {
        viewModelScope.launch {
            loadAppConfig()
        }
    }

    /**
     * Replaces appConfig only on code 200 with non-null data; any exception is logged and leaves
     * the previous config.
     */
    private suspend fun loadAppConfig() {
        withContext(Dispatchers.IO) {
            try {
                val response = appApi.getAppConfig()
                if (response.code == 200 && response.data != null) {
                    appConfig = response.data
                }
            } catch (e: Exception) {
                Log.e(TAG, "获取应用配置失败", e)
            }
        }
    }

    // 新手引导：新用户登录后进入新手引导页（选星球、完善资料、关注推荐的创作者）。
    private fun newPlayerGuide(isInLoginScreen: Boolean) {
        val isNewUser = StateRepository.instance?.loginState?.is_new == true
        if (!isNewUser) {
            return
        }
        // 新用户进入新手引导；导航放到主线程的消息队列里执行
        Handler(Looper.getMainLooper()).post { navigateToUserGuide(isInLoginScreen) }
    }

    /** 最近一次打开的他人主页资料，离开该页面时清除 */
    var otherProfile by mutableStateOf<UserModel?>(null)
        private set

    fun clearOtherProfile() {
        otherProfile = null
    }

    /** 消耗或获得虚拟币后（生成、购买等）同步最新余额 */
    suspend fun applyUserPurchasedFromShared() {
        updateCurrency()
    }

    /** 裁剪后的背景图：存为临时文件，上传后更新到个人资料 */
    suspend fun uploadBackground(context: Context, bitmap: Bitmap) {
        val uri = withContext(Dispatchers.IO) { saveBitmapToTempFile(context, bitmap) } ?: return
        try {
            val extension = getFileExtensionFromUri(uri, context) ?: "jpg"
            val remotePath = uploadImageUri(uri, "background_${System.currentTimeMillis()}.$extension")
            reportUploadFile(getFileType(extension))
            updateUserBackground(remotePath)
        } catch (e: Exception) {
            Log.e(TAG, "上传背景图失败: ${e.message}")
            toast(R.string.upload_failed)
        }
    }

    // ---- 任务中心 ----

    /** 每日任务：签到状态 */
    suspend fun getTasksDaily() {
        getCheckInStatus()
    }

    /** 一次性任务：邀请任务所需的邀请信息 */
    suspend fun getTasksAtOnce() {
        loadInviteInfo()
    }

    /** 奖励：虚拟币余额与明细 */
    suspend fun getGifts() {
        updateCurrency()
    }

    // ---- AI 二创 ----

    /** 帖子详情二创生成的媒体类型 */
    var aiMagicSecondCreationType by mutableStateOf(MediaType.IMAGE)
        private set

    var aimagicTypeSelectDialogVisible by mutableStateOf(false)

    fun updateAIMagicSecondCreationType(type: MediaType) {
        aiMagicSecondCreationType = type
    }

    /** 无模板二创面板打开期间为 true */
    var isSecondCreation by mutableStateOf(false)

    /** 从其他入口进入详情页 remix 面板时为 true */
    val otherToPostDetailRemix = mutableStateOf(false)

    /** 模板弹窗复用的 AIMagicViewModel，为空时弹窗自行获取 */
    var aiMagicViewModel: AIMagicViewModel? = null

    var isShowMoreTemplateDialog by mutableStateOf(false)

    /** 生成成功后需要切换到的标签 */
    var navigateCurrentTag by mutableStateOf<String?>(null)

    // ---- 贴纸/文字编辑交接 ----

    var artworkPath by mutableStateOf<String?>(null)
    var artworkUpdate by mutableStateOf(false)
    var isSingleSelectedTarget by mutableStateOf(false)
    var savedFilterViewModel: ViewModel? = null
    var drawingCanvasBitmap by mutableStateOf<Bitmap?>(null)

    /** 图片选择弹窗已加载的媒体 */
    val mediaList = mutableStateListOf<SelectImageModel>()

    /** 话题圈子列表首个圈子，用于圈子气泡 */
    var testAppCircleBubble by mutableStateOf<CircleModel?>(null)

    /**
     * Logs the message at warning level before showing it as an ordinary text toast.
     */
    fun warnToast(message: String) {
        Log.w(TAG, "warnToast: $message")
        toast(message)
    }

    /**
     * Declared after the first init block, so it runs second. It loads the profile through
     * viewModelScope without switching to IO, and calls setCurrentUser only for a non-null
     * profile. Unlike loadCurrentUserProfile, it does not refresh the currency.
     */
    init {
        // 在 init 块中启动一个异步任务
        viewModelScope.launch {
            val me = usersRepository.getCurrentProfile()
            if (me != null) {
                setCurrentUser(me)
            }
        }
    }
}
