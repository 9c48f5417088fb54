package com.synelor.ducduc.ui

import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.cache.CacheStorageUtil
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.request.QueryPostsBatchRequest
import com.synelor.ducduc.ui.components.snackbar.NoCurrencySnackBarContent
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import unnamed.GalleryLauncherWrapper

/*
 * Excerpt: this file shows one part of the SharedViewModel class. It covers
 * repository-backed coroutine calls, the currency and share benefit state,
 * clipboard copying, the gallery permission hook, recently used images and
 * the state flags for the dialogs and the material input bar.
 *
 * Members of the class used here but declared elsewhere:
 *   val postsRepository: PostsRepository
 *   val usersRepository: UsersRepository
 *   var me: UserModel?
 *   fun addSnackBar(data: SnackBarData)
 *   fun toast(messageResId: Int)
 */
class SharedViewModel : ViewModel() {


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
        // Runs on the IO dispatcher, so callers may call it from the main thread.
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
        postsRepository.queryPostsBatch(QueryPostsBatchRequest(uids))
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
                // Logged and rethrown, so callers still see the network failure.
                throw e
            }

            // 使用详细信息更新本地货币存储
            try {
                // A null detail leaves currency, share benefit, me and the usage map unchanged.
                currencyDetail?.let { currencyDetail ->
                    currency = currencyDetail.total
                    shareBenefit = currencyDetail.shareBenefit
                    // Uses the total just assigned, so me matches currency. Stays null if me is
                    // null.
                    me = me?.copy(currency = currency)
                    // Replaces the whole map, so only the "present" key is kept after each update.
                    currencyUsageDetails = mapOf(
                        "present" to currencyDetail.detail.present,
                    )
                } // end of ?.let
            } catch (e: Exception) {
                // 处理更新本地货币存储的异常
                Log.e("SharedViewModel", "更新货币信息失败", e)
                // Rethrown after logging, so the failure reaches the caller. State set before the
                // error stays set.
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


    private var galleryLauncher: GalleryLauncherWrapper? = null

    fun setGalleryPermissionChecker(launcher: GalleryLauncherWrapper) {
        this.galleryLauncher = launcher
    }

    fun checkGalleryPermission(call: (() -> Unit)) {
        // Does nothing, and never calls back, until a launcher has been set.
        galleryLauncher?.checkPermission(call)
    }




    // 使用 SnapshotStateList 创建一个列表来存储最近使用的图片
    var recentlyImages: SnapshotStateList<SelectImageModel> = mutableStateListOf()


    // 存储逻辑
    fun updateRecentlyImages(images: List<SelectImageModel>) {
        Log.e("updateRecentlyImages", "images: $images")
        // Entries already stored with an incoming id are dropped first, then the batch goes to the
        // front. For example, [A, B, C] plus [C, D] gives [C, D, A, B]. Repeats inside the
        // incoming list itself are all kept.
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


    fun loadRecentlyImages() {
        // Cleared first so loading replaces the list rather than appending to it.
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
        // A StateFlow does not emit a value equal to its current one. Resetting to null lets the
        // same tab index be triggered again.
        _navigateToProfileTab.value = null
    }


    private var onCloseCallback: (() -> Unit)? = null

    // 添加一个方法来设置回调
    fun setOnCloseCallback(callback: (() -> Unit)?) {
        onCloseCallback = callback
    }

    // 执行回调的方法
    fun executeCloseCallback() {
        // The callback is kept after it runs, so later calls run it again.
        onCloseCallback?.invoke()
    }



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
        /**
         * Outside code changes this only through the show and hide methods.
         */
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


    private var npcViewModel: NpcViewModel? = null
    fun setNpcViewModel(npcViewModel: NpcViewModel?) {
        this.npcViewModel = npcViewModel
    }

    fun getNpcViewModel(): NpcViewModel? {
        return npcViewModel
    }

    // 货币足够时执行 next，否则提示货币不足并执行 blocked
    fun guardMagicPublish(blocked: (() -> Unit)? = null, next: () -> Unit) {
        // With no NPC view model, or no cost from it, the cost falls back to 6. The check is
        // inclusive: currency 6 runs next, currency 5 shows the snackbar and runs blocked.
        val unitMagicCost = npcViewModel?.mrNpc?.currencyCost ?: 6
        if (currency >= unitMagicCost) {
            next()
        } else {
            addSnackBar(NoCurrencySnackBarContent())
            blocked?.invoke()
        }
    }


}
