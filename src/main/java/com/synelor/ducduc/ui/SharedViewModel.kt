package com.synelor.ducduc.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.synelor.ducduc.MediaType
import com.synelor.ducduc.SceneToOpenAIMagic
import com.synelor.ducduc.SceneToShowImagePreview
import com.synelor.ducduc.cache.GlobalCache
import com.synelor.ducduc.config.BaseUiListener
import com.synelor.ducduc.feature.interaction.InteractionCache
import com.synelor.ducduc.network.AlbumApi
import com.synelor.ducduc.network.AppApi
import com.synelor.ducduc.network.NpcApi
import com.synelor.ducduc.network.ResourceApi
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.response.BannerModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.SearchRepository
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.components.snackbar.SnackBarData
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.ui.screens.publish.PublishCache
import com.synelor.ducduc.utils.CosImageUploader
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import unnamed.GalleryLauncherWrapper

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

    var dialogViewModel: DialogViewModel? = null

    var galleryLauncher: GalleryLauncherWrapper? = null

    var ignoreThisPublishCheck = false

    var imageUploader: CosImageUploader? = null

    var npcViewModel: NpcViewModel? = null

    // --- State for callbacks ---
    var onCloseCallback: (() -> Unit)? = null

    var savedDrawViewModel: DrawViewModel? = null

    var savedPaintBoardViewModel: PaintBoardViewModel? = null

    var showPostDetailRemixPostElement: PostElement? = null

    var commentPayload by mutableStateOf<CommentingPayload?>(null)

    // 用于控制评论面板显示的状态
    var needShowCommentPanel by mutableStateOf(false)

    // --- SnackBar State ---
    var curSnackBar by mutableStateOf<SnackBarData?>(null) // null=隐藏

    /**
     * This is a plain var, not snapshot state, so changing the queue never recomposes anything.
     * Only curSnackBar drives what is shown.
     */
    var snackbarQueue: List<SnackBarData> = mutableListOf()

    var devModeUnlocked by mutableStateOf(false)

    var vivoPrivacyPosition by mutableStateOf<Offset?>(null)

    var showGalleryPermissionExplanation by mutableStateOf(false)
    var showCameraPermissionExplanation by mutableStateOf(false)

    var setGroupPhotoImmediate by mutableStateOf(false)
    var groupPhotoImmediate by mutableStateOf(false)

    var inviteInfo by mutableStateOf<String?>(null)

    var tempArtwork by mutableStateOf<Bitmap?>(null)

    /**
     * Both start at 0, so any code that divides or scales by them must handle the zero case.
     */
    var canvasWidth by mutableIntStateOf(0)
    var canvasHeight by mutableIntStateOf(0)

    var currentSaveImageUpdate by mutableStateOf<Uri?>(null)

    var shareElement by mutableStateOf<PostElement?>(null)

    var forceShowMagicRabbitDialog by mutableStateOf(false)

    var mineAppBarPos by mutableStateOf<Offset?>(null)

    var showAppBarGeneratingToast by mutableStateOf(AppBarGeneratingType.None)

    var routeBeforeBoard by mutableStateOf<String?>(null)

    var layoutPaddings by mutableStateOf(LayoutPadding(0.dp, 0.dp, 0.dp, 0.dp))

    var showToast by mutableStateOf(false)
    var toastMessage by mutableStateOf("")
    var toastMessageResId:Int? by mutableStateOf(null)

    var publishModeSelectDialogVisible by mutableStateOf(false)

    var showSelectYearDialogVisible by mutableStateOf(false)

    var modelSelectImageSheetVisible by mutableStateOf(false)

    var imageSelectScene by mutableIntStateOf(0)
    var imageElementLongClickDialogVisible by mutableStateOf(false)
    var circleSelectDialogVisible by mutableStateOf(false)
    var topicSelectDialogVisible by mutableStateOf(false)

    var sceneToOpenAIMagic by mutableStateOf(SceneToOpenAIMagic.Others)

    var isGenerationAiReturn by mutableStateOf(false)

    var fliterMediaType by mutableStateOf(MediaType.ALL)

    /**
     * The Long-specialised state holder avoids boxing on every write.
     */
    var inputMaterialUDID by mutableLongStateOf(0L)

    val TestUser = UserModel(user_id = "123445")

    var me by mutableStateOf<UserModel?>(null)

    var currentAlbum by mutableStateOf<AlbumModel?>(null)

    /**
     * Adding or removing items recomposes readers of the list. Reassigning the var to a new list
     * does not, because the var itself is not state.
     */
    var currentSelectImageList: SnapshotStateList<SelectImageModel> = mutableStateListOf()

    /**
     * This is a plain Int, so changing it does not recompose readers.
     */
    var selectImageCount = 9

    private val _showPostDetailRemixPanel = MutableStateFlow(false)
    /**
     * This is a read-only view, so only this class can change the flag.
     */
    val showPostDetailRemixPanel: StateFlow<Boolean> = _showPostDetailRemixPanel

    /**
     * StateFlow drops a value equal to the current one. An Int that changes on each request lets
     * collectors see repeated requests that a Boolean would swallow.
     */
    private val _showPostDetailRemixPanelTrigger = MutableStateFlow(0)
    val showPostDetailRemixPanelTrigger: StateFlow<Int> = _showPostDetailRemixPanelTrigger

    /** 当前选中的话题标签信息 */
    var currentTopic by mutableStateOf<TopicModel?>(null)

    var materialTreeDialogVisible by mutableStateOf(false)
    var materialTreeDialogPostElement by mutableStateOf<PostElement?>(null)
    var materialTreeDialogPostModel by mutableStateOf<PostsModel?>(null)

    var currentGeneralImageBitmap by mutableStateOf<Bitmap?>(null)

    var currentRemixTargetInfo by mutableStateOf<RemixTargetInfo?>(null)

    var tempUserPrompt by mutableStateOf<String?>(null)

    /** 当前正在发布中的动态 */
    var currentPublishingPost by mutableStateOf<PostsModel?>(null)

    var isCheckPushImageState by mutableStateOf<Boolean>(false)

    /**
     * Assigning a new instance notifies readers. Changes made inside an instance notify only if
     * its own fields are state. The same holds for publishCache and interactionCache.
     */
    private var globalCache by mutableStateOf(GlobalCache())

    /** 发布页面的缓存状态。 */
    var publishCache by mutableStateOf(PublishCache())

    /** 交互页面的缓存状态。 */
    var interactionCache by mutableStateOf(InteractionCache())

    /** 当前正在查看的帖子详情。 */
    var currentPost by mutableStateOf<PostsModel?>(null)

    /** 标记是否需要自动滚动到评论区域 */
    var autoScrollToCommentArea by mutableStateOf(false)

    /**
     * The load runs in viewModelScope, so it is cancelled when the ViewModel is cleared, and me
     * stays null until it finishes.
     */
    init {
        // 在 init 块中启动一个异步任务
        viewModelScope.launch {
            // This local val shadows the me property. The profile is passed to setCurrentUser
            // rather than assigned here, and a null result leaves the property unchanged.
            val me = usersRepository.getCurrentProfile()
            if (me != null) {
                setCurrentUser(me)
            }
        }
    }

    // 存储最后一次尝试拍摄/录制的图片/视频 URI
    var tempCapturedImageUri by mutableStateOf<Uri?>(null)
    var isBackgroundImage by mutableStateOf(false) // 标记是否是为背景选择/拍摄图片

    /** 用于批量上传的状态 */
    var uploadProgress by mutableStateOf(0)
    var totalUploads by mutableStateOf(0)
    var localImage by mutableStateOf<String?>(null)

    var isUploading by mutableStateOf(false)
    /**
     * By default it holds viewModelScope, so work launched here is cancelled when the ViewModel is
     * cleared.
     */
    var backgroundScope by mutableStateOf(viewModelScope)

    // 虚拟币
    /** 每日签到奖励虚拟币 */
    var checkInReward by mutableStateOf(0)
    var currency by mutableLongStateOf(0)
    var shareBenefit by mutableLongStateOf(0)
    var currencyUsageDetails by mutableStateOf<Map<String, Any>>(emptyMap())

    // 最近图片
    var recentlyImages = mutableStateListOf<SelectImageModel>()

    // 用于跨页面切换到特定 Tab
    private val _navigateToProfileTab = MutableStateFlow<Int?>(null)
    val navigateToProfileTab = _navigateToProfileTab.asStateFlow()

    var showRedoElementDialog by mutableStateOf(false)

    /**
     * With a private setter, only this class can change it. Other screens can only observe it.
     */
    var showMaterialMultiInputDialog by mutableStateOf(false)
        private set

    var showMaterialMultiInputJoinType by mutableIntStateOf(0)
        private set

    var materialMultiInputDialogComponentName by mutableStateOf("")
        private set

    var materialInputBarTextValue by mutableStateOf("")
        private set

    var materialInputBarComponentName by mutableStateOf("")
        private set

    var materialInputBarVisible by mutableStateOf(false)

    var aiMagicModifyParams  by mutableStateOf<AiMagicModifyParams?>(null)

    /** 图片预览页面的来源场景 */
    var sceneToShowImagePreview by mutableStateOf(SceneToShowImagePreview.Others)

    var teenModeConfig by mutableStateOf<TeenModeConfig?>(null)

    /**
     * This holds the MutableState itself, so readers go through .value. A null value and an empty
     * list are distinct.
     */
    var banners: MutableState<List<BannerModel>?> = mutableStateOf(null)
}
