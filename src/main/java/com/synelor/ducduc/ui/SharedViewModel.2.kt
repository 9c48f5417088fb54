package com.synelor.ducduc.ui

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import com.synelor.ducduc.DucDucGlobalDialog
import com.synelor.ducduc.MediaType
import com.synelor.ducduc.SceneToOpenAIMagic
import com.synelor.ducduc.config.BaseUiListener
import com.synelor.ducduc.network.model.AlbumModel
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.response.GetInviteInfoResponse
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.ui.components.snackbar.SnackBarData
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel
import com.synelor.ducduc.utils.ManufactureUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import unnamed.GalleryLauncherWrapper

class SharedViewModel : ViewModel() {


    //公共模型数据放在这里
    private var snackbarQueue = mutableListOf<SnackBarData>()

    fun addSnackBar(data: SnackBarData) {
        // This is a FIFO queue. A new item is shown at once only when curSnackBar is null;
        // otherwise it waits until clearCurrentSnackBar moves the queue on.
        snackbarQueue.add(data)
        if (curSnackBar == null) {
            showNextSnackBar()
        }
    }

    fun showNextSnackBar() {
        if (snackbarQueue.isNotEmpty()) {
            // This takes the head of the queue. With an empty queue curSnackBar becomes null, so
            // the next addSnackBar shows its item at once.
            curSnackBar = snackbarQueue.removeAt(0)
        } else {
            curSnackBar = null
        }
    }

    fun clearCurrentSnackBar() {
        curSnackBar = null
        showNextSnackBar()
    }

    /**
     * This is backed by Compose state, so composables reading vivoPrivacyPosition recompose when
     * it changes.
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
        // Only an explicit false opens the dialog. A null result, from a missing repository or a
        // missing stored flag, is treated like true, and no dialog is shown.
        if(oppoMediaPermissionFlag==false){
            // The position is stored before the dialog is pushed, so that
            // closeVivoMediaPrivacyDialog can persist the flag for the same position.
            this.vivoPrivacyPosition = position//记录点击的位置信息，接下来要用
            dialogViewModel?.pushNext(DucDucGlobalDialog.OPPO_MEDIA_PRIVACY_DIALOG)
            return true
        }
        return false
    }

    fun closeVivoMediaPrivacyDialog(accepted: Boolean = false) {
        // The dialog is popped whether or not it was accepted. The flag is saved only when it was
        // accepted and a position was recorded.
        dialogViewModel?.forcePopAndCheckNext(DucDucGlobalDialog.OPPO_MEDIA_PRIVACY_DIALOG)
        if (accepted) {
            val position = vivoPrivacyPosition
            if (position != null) {
                //保存到本地
                StateRepository.getInstance()?.setVivoMediaFlag(me?.userId, position)
            }
        }
        // The position is cleared on every close, so a second close without a new check saves
        // nothing.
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

    /**
     * The value stays 0 until the canvas size is set, so code dividing by width or height must
     * handle 0.
     */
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


    var componentActivity: ComponentActivity? = null
    var galleryLauncher: GalleryLauncherWrapper? = null
    var baseUiListener: BaseUiListener? = null

    var dialogViewModel: DialogViewModel? = null
    private var shareElementState by mutableStateOf<PostElement?>(null)
    var shareElement: PostElement?
        get() = shareElementState
        set(value) {
            shareElementState = value
        }

    //DETAIL REMIX 面板复用加载时的临时PostElement通过这个取
    var showPostDetailRemixPostElement: PostElement? = null

    private val _showPostDetailRemixPanel = MutableStateFlow(false)
    val showPostDetailRemixPanel: StateFlow<Boolean> = _showPostDetailRemixPanel

    // 每次设置面板状态时自增，便于观察方重复触发
    private val _showPostDetailRemixPanelTrigger = MutableStateFlow(0)
    val showPostDetailRemixPanelTrigger: StateFlow<Int> = _showPostDetailRemixPanelTrigger

    fun setShowPostDetailRemixPanel(show: Boolean, postElement: PostElement? = null) {
        _showPostDetailRemixPanel.value = show
        // The counter goes up on every call, even when show is unchanged. A StateFlow drops a
        // value equal to the current one, so observers that need to react to a repeated request
        // watch this counter rather than the Boolean.
        _showPostDetailRemixPanelTrigger.value = _showPostDetailRemixPanelTrigger.value + 1
        // This is overwritten on every call, so a call without postElement clears the element left
        // by an earlier one. It is a plain field and does not notify observers.
        showPostDetailRemixPostElement = postElement
        Log.e("CommentBarWithPanel", "setShowPostDetailRemixPanel: $show")
    }

    fun isShowPostDetailRemixPanel(): Boolean {
        return _showPostDetailRemixPanel.value
    }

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

    private var showAppBarGeneratingToastState = mutableStateOf(AppBarGeneratingType.NONE)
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

    private var layoutPaddingsState = mutableStateOf<LayoutPadding>(LayoutPadding(0.dp, 0.dp, 0.dp, 0.dp))
    var layoutPaddings: LayoutPadding
        get() = layoutPaddingsState.value
        set(value) {
            layoutPaddingsState.value = value
        }

    private var showToastState = mutableStateOf(false)
    var showToast: Boolean
        get() = showToastState.value
        /**
         * The setter is private, so the toast fields change only through toast and closeToast and
         * stay consistent.
         */
        private set(value) {
            showToastState.value = value
        }

    private var toastMessageState = mutableStateOf<String?>(null)
    var toastMessage: String?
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
        // Reset first, so the string and the resource id are never set together. Whichever toast
        // came last replaces the one showing.
        closeToast()
        showToast = true
        toastMessage = message
        // A string toast clears the resource id. A resource toast instead sets toastMessage to "",
        // so a null toastMessage is seen only before the first toast.
        toastMessageResId = null
    }

    fun toastDelay(message:String, delayTimeMillis:Long) {
        Log.w("doWhenModifyCreationSuccess", "toastDelay message $message:  ")
        // This runs toast on the main thread after delayTimeMillis. Each call posts on a new
        // Handler and keeps no reference to the runnable, so a pending delayed toast cannot be
        // removed from here.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                toast(message)
            },
            delayTimeMillis
        )
    }

    fun toast(messageResId: Int) {
        closeToast()
        showToast = true
        toastMessageResId = messageResId
        toastMessage = ""
    }
    fun toastDelay(messageResId: Int, delayTimeMillis:Long) {
        Handler(Looper.getMainLooper()).postDelayed(
            {
                toast(messageResId)
            },
            delayTimeMillis
        )
    }

    fun closeToast() {
        showToast = false
        // closeToast sets the message to "" rather than null.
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
    private var showSelectYearDialogVisibleState = mutableStateOf(true)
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

    var selectImageCount = 9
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
    private var sceneToOpenAIMagicState = mutableStateOf(SceneToOpenAIMagic.NONE)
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

    /**
     * Built once per ViewModel. The last field is the time at construction.
     */
    val TestUser = UserModel(
        "10001",
        "test_user",
        "test_user-nickname",
        "https://avatar.example/test_user.png",
        1733480755,
        1773931007933,
        System.currentTimeMillis()
    )
    private var meState = mutableStateOf<UserModel?>(null)
    var me: UserModel?
        get() = meState.value
        set(value) {
            meState.value = value
        }
    private var currentAlbumState =
        mutableStateOf<AlbumModel?>(null)
    var currentAlbum: AlbumModel?
        get() = currentAlbumState.value
        /**
         * currentAlbum can be written only from inside this class.
         */
        private set(value) {
            currentAlbumState.value = value
        }

    var currentSelectImageList = mutableStateListOf<SelectImageModel>()

    fun showImageSelectDialog() {
        Log.e("ImageSelectDialog121", "showImageSelectDialog：")
        modelSelectImageSheetVisible = true
    }

    fun hideImageSelectDialog() {
        modelSelectImageSheetVisible = false
    }

    /**
     * The previous selection is always cleared first. A null or empty selectedList leaves the list
     * empty, and count and joinType replace the old values even then.
     */
    fun selectImageSetting(count:Int=9, joinType: Int = 0, selectedList: List<SelectImageModel>? = emptyList()){
        this.selectImageCount=count
        this.imageSelectScene = joinType
        this.currentSelectImageList.clear()
        if(selectedList!=null && selectedList.isNotEmpty()){
            currentSelectImageList.addAll(selectedList)
        }
    }

    /**
     * This resets the count to its default of 9 but keeps imageSelectScene as it was.
     */
    fun clearSelectImage(){
        this.currentSelectImageList.clear()
        selectImageCount=9
    }

}
