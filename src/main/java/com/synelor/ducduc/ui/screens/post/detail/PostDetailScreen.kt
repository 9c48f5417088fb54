/*
 * Builds the post detail screen: a horizontal pager with one page per related post, each page
 * filled by PostDetailBoxContent, followed by the share sheet, comment bar, remix input bar and
 * PostDetailDeleteCopyDialog. Effects keyed on Unit run once per entry into composition to load
 * comments, banners and the NPC list, apply pending follow, collect and content updates from
 * MutationViewModel, and register screenshot listeners. Keyed effects react to the settled pager
 * page, reply targets, like updates and the auto-scroll flag. PostDetailViewModel holds the
 * current post, related posts and per-post comment states, while SharedViewModel passes one-shot
 * flags that this screen clears once it acts on them.
 */
package com.synelor.ducduc.ui.screens.post.detail

import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.PostState
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.View
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.cache.PageCacheManager
import com.synelor.ducduc.track.reportPostDetailPage
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.NpcViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.screens.magicpublish.panel.bottom.MaterialInputBar
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.post.ShareContent
import com.synelor.ducduc.ui.screens.post.input.CommentBarWithPanel
import com.synelor.ducduc.ui.screens.preview.ImagePreviewDialogStateV2
import com.synelor.ducduc.ui.theme.commonGrayColor
import com.synelor.ducduc.utils.CosImageUploader
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Flips the current post's collected flag through collectPost; when not logged in (me is null) it
 * only opens the PHONE_LOGIN route. currentPost must be non-null before the call and again after
 * collectPost returns, since both !! operators throw otherwise.
 */
internal suspend fun toggleCollect(
    sharedViewModel: SharedViewModel,
    viewModel: PostDetailViewModel,
    isCollected: Boolean,
    mutationViewModel: MutationViewModel
) {
    if (sharedViewModel.me == null) {
        GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
    } else {
        // Only an exact true counts as success, so a null result is a failure; !isCollected is the
        // requested new state, so isCollected = false asks to collect.
        val success = viewModel.collectPost(
            viewModel.currentPost?.uid!!,
            !isCollected,
            mutationViewModel
        ) == true
        // On failure currentPost is left as it was, so the UI keeps the old collected state.
        if (!success) {
            sharedViewModel.toast(R.string.collect_failed)
            return
        }
        // PostState is rebuilt, not copied: collected takes the new value, liked keeps the old one
        // with null mapped to false, and any other PostState parameters take their defaults.
        // Example: isCollected = true, liked = null gives collected = false, liked = false.
        viewModel.currentPost = viewModel.currentPost?.copy(
            state = PostState(
                collected = !isCollected,
                liked = viewModel.currentPost?.state?.liked == true
            )
        )!!
    }
}

/**
 * Log tag for the registration failures in the listener DisposableEffect; doBackEvent logs under
 * its own tag.
 */
private const val DebugTag = "PostDetailScreen"

/**
 * 主帖详情页面
 *
 * @param navController 导航控制器，用于页面跳转和返回操作
 * @param post 传入的帖子数据模型，用于页面显示和状态更新
 * @param viewModel 帖子详情页面相关的ViewModel，默认为Hilt注入
 * @param sharedViewModel 跨页面共享的ViewModel，默认为Hilt注入
 * @param npcViewModel NPC相关的ViewModel，默认为Hilt注入
 * @param mutationViewModel 帖子变更（点赞、关注、收藏）同步相关的ViewModel，默认为Hilt注入
 *
 * 本页面展示帖子的详细内容，包括评论和相关帖子等。
 * 主要功能包括：
 *
 * 1. 帖子点赞、收藏状态同步，分享
 * 2. 用户关注和关注状态管理
 * 3. 查看和加载评论列表，回复帖子
 * 4. 二创功能（基于帖子模板填写输入）
 * 5. 翻页切换相关帖子
 *
 * 该页面使用Jetpack Compose构建UI，并通过Hilt管理依赖注入
 */
@Composable
fun PostDetailScreen(
    navController: NavController,
    paddingValues: Dp = 0.dp,
    isRemixItem: Boolean = false,
    remixId: String? = null,
    viewModel: PostDetailViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    post: PostModel,
    npcViewModel: NpcViewModel = hiltViewModel(),
    mutationViewModel: MutationViewModel = hiltViewModel(),
){

    // Sits in the composable body, so it repeats with the same uid on every recomposition.
    viewModel.setPostId(post.uid)

    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    val softwareKeyboardController = LocalSoftwareKeyboardController.current

    // 如果需要恢复，则恢复预览项
    if(viewModel.needRestore) {
        // Reads what doBackEvent cached under this uid; clearing needRestore right after keeps
        // later recompositions from overwriting the global preview items again.
        GlobalCacheManager.restorePostDetailPreviewItems(PageCacheManager.PostDetail.getPreviewItems(post.uid))
        viewModel.needRestore = false
    }

    // 如果还没有ai魔法帖，更新一下
    val aiMagicPostInitialized = remember {
        if(viewModel.aiMagicPost == null) {
            viewModel.updateAiMagicPost(post)
        }
        true
    }
    if (!aiMagicPostInitialized) return // 直接返回，不执行后续渲染

    // 统一处理返回事件
    BackHandler {
        // System back goes through doBackEvent, so preview-item caching and closing the remix
        // panel happen along with the navigation.
        doBackEvent(
            context = context,
            viewModel = viewModel,
            navController = navController,
            sharedViewModel = sharedViewModel
        )
    }

    // Each LaunchedEffect(Unit) here starts once when the screen enters composition and is
    // cancelled when it leaves; they run as separate coroutines, so none waits for another.
    LaunchedEffect(Unit) {
        viewModel.initAIButtonLockStatusIfNeed()
    }

    // 正文下方的通知条：运营位里 scene 为 post_detail 的那条
    LaunchedEffect(Unit) {
        sharedViewModel.requestBanners()
    }

    // 初始化和状态管理
    // 关键副作用：初始化数据并处理模板更新
    LaunchedEffect(Unit) {

        // 隐藏分享面板
        viewModel.hideShareSheet()

        // 应用来自MutationViewModel的更新信息
        viewModel.applyContentUpdatesFromShared(mutationViewModel)
        viewModel.applyFollowUpdatesFromShared(mutationViewModel)
        viewModel.applyCollectUpdatesFromShared(mutationViewModel)
        // 关注状态变更
        sharedViewModel.currentPost?.let {

            // find takes the first pending entry whose userId matches the author; with none, the
            // same post is assigned back unchanged.
            val currentPost =  it
            // 根据userid获取最新的follow状态
            val updatedUser = mutationViewModel.followUpdatedUsers.find { followInfo ->
                currentPost.userInfo.userId == followInfo.userId
            }

            // Reports the uid of sharedViewModel.currentPost, which need not be the post argument
            // of this screen.
            reportPostDetailPage(it.uid)
            // Only userInfo.follow changes: a pending entry with isFollowed = true for the author
            // sets follow to true and leaves the rest of the post as it was.
            sharedViewModel.currentPost = if (updatedUser != null) {
                currentPost.copy(
                    userInfo = currentPost.userInfo.copy(follow = updatedUser.isFollowed)
                )
            } else {
                currentPost
            }
        }
    }

    // 评论跟随翻页器当前的帖子
    val pageState = viewModel.getPageState(viewModel.currentPost?.uid ?: post.uid)
    // Newly added comments come first: new [c3] and loaded [c1, c2] give [c3, c1, c2]. The list is
    // rebuilt on each recomposition and the same list goes to every pager page.
    val rootComments = pageState.newAddedComments + pageState.rootComments

    val needShowCommentPanel = sharedViewModel.needShowCommentPanel
    // 处理评论面板显示
    LaunchedEffect(needShowCommentPanel) {
        // The key is read at composition, but the flag is checked again here; clearing it below
        // restarts the effect, which then finds it false and does nothing.
        if (sharedViewModel.needShowCommentPanel) {
            // If the screen leaves composition during this delay, the effect is cancelled and the
            // flag stays true.
            delay(300)
            // The reply target is the entry post argument, not currentPost.
            viewModel.setReplyToPost(post.uid)
            sharedViewModel.needShowCommentPanel = false
        }
    }

    // 注册相册和屏幕侦听
    DisposableEffect(Unit) {
        // 截屏事件去抖：上次触发时间与最小间隔
        var lastScreenshotTime = 0L
        val screenshotDebounceMs = 1000L
        val filter = IntentFilter()
        // Every broadcast with this action is handled the same way as a media change.
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        val screenCaptureReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val now = System.currentTimeMillis()
                if (now - lastScreenshotTime < screenshotDebounceMs) return
                lastScreenshotTime = now
                // Opens the share panel for the entry post argument, even after the pager has
                // moved to another related post.
                viewModel.showSharePostPanel(post)
            }
        }
        val handler = Handler(Looper.getMainLooper())
        // Bound to a main-looper Handler, so onChange runs on the main thread, the same thread
        // that runs onReceive for a receiver registered without a handler; the two callbacks never
        // touch lastScreenshotTime at the same time.
        val contentObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                val now = System.currentTimeMillis()
                if (now - lastScreenshotTime < screenshotDebounceMs) return
                lastScreenshotTime = now
                viewModel.showSharePostPanel(post)
            }
        }
        // With notifyForDescendants = true, an insert or change at any URI under the external
        // images collection reaches onChange; if registration throws, the error is logged and the
        // screen goes on without this source.
        try { context.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver) } catch (e: Exception) { Log.e(DebugTag, "注册媒体观察者失败", e) }
        val attachStateListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {}
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                val activity = context as? Activity
                activity?.window?.decorView?.addOnAttachStateChangeListener(attachStateListener)
            } catch (e: Exception) { Log.e(DebugTag, "设置窗口回调失败", e) }
        }
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver, while system
        // broadcasts are still delivered.
        try { ContextCompat.registerReceiver(context, screenCaptureReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED) } catch (e: Exception) { Log.e(DebugTag, "注册广播接收器失败", e) }
        onDispose {
            // 单独释放每个资源，忽略未注册等异常
            try { context.unregisterReceiver(screenCaptureReceiver) } catch (e: Exception) { }
            try { context.contentResolver.unregisterContentObserver(contentObserver) } catch (e: Exception) { }
            try { (context as? Activity)?.window?.decorView?.removeOnAttachStateChangeListener(attachStateListener) } catch (e: Exception) { }
        }
    }

    // 初始化数据和加载评论
    // 关键副作用：初始化页面数据和加载评论列表
    LaunchedEffect(Unit) {
        // Loads root comments for the entry post; the pager effect below loads them for other
        // posts as they become current.
        viewModel.loadRootComments(post.uid, true)

        // 记录曝光
        viewModel.exposurePost(post.uid)
    }

    // 自动滚动到评论区域
    // 在需要时自动向下滚动到评论区，改善用户体验
    val pageScrollStates = remember { mutableMapOf<String, LazyListState>() }
    val scope = rememberCoroutineScope()

    // 初始化相关帖子数据 - 优化初始加载
    val initialPage = viewModel.relatedPosts.indexOfFirst { it.uid == viewModel.currentPost?.uid }.takeIf { it >= 0 } ?: 0
    // An empty list still yields one page; that page finds no post at getOrNull(0), so it
    // registers no scroll state.
    val pagerState = rememberPagerState(initialPage = initialPage, pageCount = {
        // 添加安全检查，确保 relatedPosts 不为空
        if (viewModel.relatedPosts.isEmpty()) 1 else viewModel.relatedPosts.size
    })

    // 初始化当前帖子，并接管共享的自动滚动标志
    LaunchedEffect(Unit) {
        // Copying the flag and clearing the shared one means this view model acts on it once, and
        // later readers of sharedViewModel see false.
        viewModel.initializeCurrentPost(sharedViewModel, pagerState)
        if (sharedViewModel.autoScrollToCommentArea) {
            viewModel.autoScrollToCommentArea = true
            sharedViewModel.autoScrollToCommentArea = false
        }
        // Runs in coroutineScope instead of inline, so this effect's coroutine ends right after
        // launching it.
        coroutineScope.launch {
            npcViewModel.loadNpcList()
        }
    }

    // 简化：当自动滚动标志为true时，尝试滚动当前帖子的列表（最多重试15次，每次间隔100ms）
    LaunchedEffect(viewModel.autoScrollToCommentArea, viewModel.currentPost?.uid, pageScrollStates.size, viewModel.relatedPosts.isNotEmpty()) {
        if (viewModel.autoScrollToCommentArea && viewModel.currentPost != null && viewModel.relatedPosts.isNotEmpty()) {
            val currentUid = viewModel.currentPost?.uid ?: return@LaunchedEffect
            var success = false
            // Up to 15 checks with a 100 ms delay after each miss; a state found on the third
            // check scrolls after about 200 ms.
            for (attempt in 0 until 15) { // ~1500ms
                val listState = pageScrollStates[currentUid]
                if (listState != null) {
                    // Clearing the flag changes a key and restarts this effect, cancelling this
                    // run; the new run sees the flag false and stops.
                    viewModel.autoScrollToCommentArea = false
                    // The scroll is launched in the outer scope so that restarting this effect
                    // when its keys change does not cancel the animation. Item 1 is the first row
                    // under the post: the banner when there is one, else the comments header.
                    scope.launch { listState.animateScrollToItem(1) }
                    success = true
                    break
                }
                delay(100)
            }
            if (!success) {
                // 消费标志，避免持续重试影响交互
                viewModel.autoScrollToCommentArea = false
            }
        }
    }

    // 清理：离开页面时不保留标志
    DisposableEffect(Unit) {
        onDispose {
            viewModel.autoScrollToCommentArea = false
        }
    }

    LaunchedEffect(Unit) {
        // The uploader gets this screen's composition-bound coroutineScope, which is cancelled
        // when the screen leaves composition; each entry creates a new uploader.
        viewModel.imageUploader = CosImageUploader(
            context,
            sharedViewModel.resourceApi,
            coroutineScope
        )
    }

    // 监听回复对象变化，管理键盘显示
    LaunchedEffect(viewModel.replyToCommentObj, viewModel.replyToPostObj) {
        // Either reply target becoming non-null shows the keyboard; both turning null does not
        // hide it.
        if (viewModel.replyToCommentObj != null || viewModel.replyToPostObj != null) {
            scope.launch {
                softwareKeyboardController?.show()
            }
        }
    }

    // 监听翻页状态变化，更新当前帖子索引
    LaunchedEffect(pagerState.currentPage,pagerState.isScrollInProgress,viewModel.relatedPosts) {
        // Waits until a swipe settles, so pages passed during the swipe never become current.
        if (!pagerState.isScrollInProgress) {
            // The bounds check skips the single placeholder page shown when relatedPosts is empty
            // (page 0, size 0).
            if (viewModel.relatedPosts.isNotEmpty() &&
                pagerState.currentPage < viewModel.relatedPosts.size) {
                viewModel.updateCurrentPageIndex(pagerState.currentPage)

                // 翻到的帖子还没有评论时加载它的评论
                viewModel.currentPost?.let { currentPost ->
                    if (viewModel.getPageState(currentPost.uid).rootComments.isEmpty()) viewModel.loadRootComments(currentPost.uid, true)
                }
            }
        }
    }

    // 浏览时长记录 - 当前帖子变化时重置开始时间
    LaunchedEffect(viewModel.currentPost?.uid) {
        // Also runs on the first composition and when currentPost becomes null, since null is a
        // key value too.
        viewModel.viewStartTimestamp = System.currentTimeMillis()
    }

    // 当收到点赞更新事件时，应用到当前页面
    LaunchedEffect(mutationViewModel.likeUpdatedPosts) {
        // 先尝试应用标准点赞更新
        viewModel.applyLikeUpdatesFromShared(mutationViewModel)

        // 同步当前帖子的点赞数和点赞状态
        val currentPostId = viewModel.currentPost?.uid
        // The effect restarts only when likeUpdatedPosts is unequal to its previous value at a
        // recomposition; the current post's entry is then applied on top of
        // applyLikeUpdatesFromShared.
        if (currentPostId != null) {
            val postLikes = mutationViewModel.likeUpdatedPosts.get(currentPostId)
            if (postLikes != null) {
                for ((key, value) in postLikes) {
                    // Only the Like entry is used, so the loop acts as one lookup. Example:
                    // likeCount 12 with isLiked true sets likeNumber 12 and liked true; a null
                    // state stays null and only the count changes.
                    if (key == "Like") {
                        viewModel.currentPost = viewModel.currentPost?.copy(
                            likeNumber = value.likeCount.toInt(),
                            state = viewModel.currentPost?.state?.copy(
                                liked = value.isLiked
                            )
                        )
                    }
                }
            }
        }
    }

    // 关注/取消关注帖子作者，未登录时跳转登录页
    val handleClickFollowUser: (IPostModel) -> Unit = remember {
        { postM ->
            if (sharedViewModel.me == null) {
                // The lambda is remembered without keys, so it keeps the view models and
                // coroutineScope captured on the first composition.
                GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
            } else {
                val userId = postM.userInfo.userId
                // A null follow counts as not followed, so the click sends true; follow = true
                // sends false.
                val currentFollowed = postM.userInfo.follow ?: false
                coroutineScope.launch {
                    viewModel.followUser(userId, !currentFollowed, postM.uid, mutationViewModel)
                }
            }
        }
    }

    // 下拉箱偏移逻辑
    val targetOffset = viewModel.maxForkBoxOffset * if (viewModel.isForkBoxCollapsed) -1f else 0f
    val forkBoxOffsetY by animateFloatAsState(
        targetValue = targetOffset,
        animationSpec = tween(durationMillis = 300)
    )
    // 主内容区域
    CommonLayout(
        showTopBar = true,
        showBottomBar = true,
        modifier = Modifier.background(commonGrayColor)
    ) {
        // 一页一个同家族帖子，翻页由上面的 pagerState 跟随
        HorizontalPager(state = pagerState) { page ->
            // Each page's list state is kept under its post's uid, where the auto-scroll above looks it up.
            val listState = rememberLazyListState()
            // Entries are only added or overwritten, so pageScrollStates.size grows only when a
            // new uid registers, which is the change the auto-scroll effect keys on.
            viewModel.relatedPosts.getOrNull(page)?.let { pageScrollStates[it.uid] = listState }
            Box {
                // Every page gets the same rootComments and entry post; only listState differs
                // from page to page.
                PostDetailBoxContent(
                    viewModel = viewModel,
                    scope = coroutineScope,
                    sharedViewModel = sharedViewModel,
                    navController = navController,
                    rootComments = rootComments,
                    post = post,
                    context = context,
                    coroutineScope = scope,
                    mutationViewModel = mutationViewModel,
                    handleClickFollowUser = handleClickFollowUser,
                    listState = listState,
                )
            }
        }
    }


    // 分享渠道弹窗（复用ShareContent）
    if (!ImagePreviewDialogStateV2.isVisible) {
        val shareContentViewModel: BasePostViewModel = viewModel
        ShareContent(
            navController = navController,
            viewModel = shareContentViewModel,
            mutationViewModel = mutationViewModel,
            sharedViewModel = sharedViewModel
        )
    }

    // 使用通用的CommentBarWithPanel组件
    CommentBarWithPanel(
        navController = navController,
        viewModel = viewModel,
        post = post
    )

    // 二创模板表单输入面板
    run {
        // Stays empty unless a remix element is selected and its template has a component named by
        // sharedViewModel.materialInputBarComponentName; a matching component with no input
        // placeholder falls back to the role_name string.
        var materialInputBarPlaceholder = ""
        viewModel.selectedRemixPostElement?.template?.let { template ->
            val component = template.formSchema?.components?.find {
                it.name == sharedViewModel.materialInputBarComponentName
            }
            component?.let {
                materialInputBarPlaceholder = it.input?.placeholder ?: context.getString(R.string.role_name)
            }
        }

        // Typed text goes back to the view model together with the name of the component it
        // belongs to.
        MaterialInputBar(
            placeholder = materialInputBarPlaceholder
        ) { componentName, textValue ->
                viewModel.updateMaterialInputBarTextValue(
                    componentText = componentName,
                    textValue = textValue
                )

        }
    }

    PostDetailDeleteCopyDialog(viewModel)
}

// 返回上一页，并缓存当前帖子的预览项
fun doBackEvent( context: Context,
                 viewModel: PostDetailViewModel,
                 navController: NavController,
                 sharedViewModel: SharedViewModel)
{
    // Navigation comes first; if currentPost is null nothing is cached, yet the global preview
    // items are still cleared below, so they are dropped.
    navController.navigateUp()

    // 返回时在PageCacheManager中缓存当前页面的预览项
    Log.e("GlobalCacheManager","currentPost: "+viewModel.currentPost)
    // Both calls receive the same global preview items: one stores them by post uid, the other
    // gets them with the whole post in cacheCommentIfNeed.
    viewModel.currentPost?.let { post ->
        PageCacheManager.PostDetail.cachePreviewItems(
            postId = post.uid,
            previewItems = GlobalCacheManager.getPostDetailPreviewItems()
        )
        PageCacheManager.PostDetail.cacheCommentIfNeed(
            post = post,
            previewItems = GlobalCacheManager.getPostDetailPreviewItems()
        )
    }

    // This must follow the two cache calls, which read the global preview items. The next page
    // for this post restores them when it first composes (needRestore starts true).
    GlobalCacheManager.clearPostDetailPreviewItems()
    // Runs on every back, whether or not currentPost is set.
    PageCacheManager.PostDetail.clearInputTextMap()
    // 关闭remix面板（系统返回按钮按下）
    sharedViewModel.setShowPostDetailRemixPanel(false)
}
