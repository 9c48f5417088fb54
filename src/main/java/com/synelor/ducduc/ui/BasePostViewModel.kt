/*
 * Holds the shared state and actions that post screens use for the share sheet, platform sharing,
 * circle moderation, reports, blocking, likes and follows. Opening a share panel stores the target
 * in a Compose state field and sets a type string. That string later decides what reportShare
 * records. Each platform-share method builds a ShareContent from its target and launches a
 * coroutine, by default in viewModelScope, which passes it to a suspend overload of the same name
 * called on this view model. Network calls switch to Dispatchers.IO and go through the injected
 * repositories, while updatePostContentUpdate patches the posts held locally after an edit.
 */
package com.synelor.ducduc.ui

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareUtils
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.request.PostCircleOperationRequest
import com.synelor.ducduc.network.request.PostsTipOffRequest
import com.synelor.ducduc.network.request.UsersTipOffRequest
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.track.reportShareElement
import com.synelor.ducduc.track.reportSharePost
import com.synelor.ducduc.track.reportShareTopic
import com.synelor.ducduc.track.reportShareUser
import com.synelor.ducduc.ui.utils.update.PostContentUtils
import com.synelor.ducduc.urlPrefix
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
open class BasePostViewModel @Inject constructor(
    val postsRepository: PostsRepository,
    val usersRepository: UsersRepository,
    val shareUtils: ShareUtils,
    val toaster: Toaster,
) : ViewModel() {

    /**
     * Wall-clock milliseconds taken when the view model is built; as a var, callers can restart
     * it.
     */
    var viewStartTimestamp: Long = System.currentTimeMillis()

    /**
     * Besides relatedPosts, this is the only post that updatePostContentUpdate patches, and only
     * when its uid matches.
     */
    var currentPost by mutableStateOf<PostModel?>(null)

    /**
     * Each show*Panel method sets just one of these targets and leaves the others alone, so an
     * earlier target can stay set; currShareType tells which one is current.
     */
    var currSharePost by mutableStateOf<PostModel?>(null)
    var currShareType by mutableStateOf<String?>(null)
    var currShareUser by mutableStateOf<UserModel?>(null)
    var currShareTopic by mutableStateOf<TopicModel?>(null)
    var currShareCircle by mutableStateOf<CircleModel?>(null)
    var currentShareContentMediaSource by mutableStateOf<String?>(null)

    /**
     * Reassigned as a whole list rather than mutated, so Compose sees the change.
     */
    var relatedPosts by mutableStateOf<List<PostModel>>(emptyList())
    var isShareSheetVisible by mutableStateOf(false)

    /**
     * The type string must be one of the cases in reportShare ("post", "topic", "circle", "user",
     * "element"); any other value makes reporting a no-op.
     */
    fun showShareSheet(type: String = "post") {
        currShareType = type
        isShareSheetVisible = true
        Log.e("ShareSheet", "isShareSheetVisible $isShareSheetVisible")
    }

    fun showShareTopicPanel(topic: TopicModel) {
        currShareTopic = topic
        showShareSheet("topic")
    }

    fun showShareCirclePanel(circle: CircleModel) {
        currShareCircle = circle
        showShareSheet("circle")
    }

    fun showShareUserPanel(user: UserModel?) {
        currShareUser = user
        showShareSheet("user")
    }

    /**
     * A null post still opens the sheet as "post", with currSharePost cleared. A non-null post is
     * the caller's own object, so setting entryPostId to its uid changes that instance.
     */
    fun showSharePostPanel(post: PostModel?) {
        currSharePost = post
        currSharePost?.let { share ->
            share.entryPostId = share.uid
        }
        showShareSheet("post")
    }
    /**
     * Stores no target here; reportShare reads the element from sharedViewModel.shareElement
     * instead.
     */
    fun showShareElementPanel() {
        Log.e("ShareSheet", "showShareElementPanel")
        showShareSheet("element")
    }


    /**
     * Dispatches on the type last set by showShareSheet; a missing target is reported with an
     * empty id. Example: after showShareUserPanel(null), a call here sends
     * reportShareUser(platform, ""). A null or unknown type reports nothing.
     */
    fun reportShare(platform: String, sharedViewModel: SharedViewModel) {
        when(currShareType){
            "post" -> {
                reportSharePost(platform, currSharePost?.uid ?: "")
            }
            "topic" -> {
                reportShareTopic(platform, currShareTopic?.uid ?: "")
            }
            "circle" -> {
                reportShareTopic(platform, currShareCircle?.uid ?: "")
            }
            "user" -> {
                reportShareUser(platform, currShareUser?.userId ?: "")
            }
            "element" -> {
                reportShareElement(platform, sharedViewModel.shareElement?.uid ?: "", sharedViewModel.shareElement?.type ?: "")
            }
            else -> {

            }
        }
    }

    /**
     * Only hides the sheet; the type and targets stay set, so a later reportShare still uses the
     * last ones.
     */
    fun hideShareSheet() {
        isShareSheetVisible = false
    }

    /**
     * Builds the post's share card (caption naming the author, title, preview image, link, id),
     * then returns at once while the launched coroutine does the sharing.
     */
    fun shareToPlatform(
        platformId: String,
        scope: CoroutineScope = viewModelScope,
        context: Context,
        activity: Activity,
        element: PostElement?,
        post: PostModel,
        pageIndex: Int = 0,
        commentNumber: Int = 0,
        sharedViewModel: SharedViewModel
    ) {
        // 分享预览图及内容
        val imgBanner = element?.imageUrl
        // An element imageUrl is used as it is; when it is null or empty the author's avatar path
        // is used with urlPrefix in front. Example: element null and avatar "a.png" gives
        // urlPrefix + "a.png".
        val _img =
            if (TextUtils.isEmpty(imgBanner)) ("$urlPrefix" + post.userInfo.avatar) else imgBanner
        val topic = "@" + post.userInfo.userName + " 在哈基米发布了一个作品"
        // Only null falls through to the text and then to the fixed caption; an empty title is
        // kept.
        val title = post.title ?: post.text ?: "来自哈基米的精彩内容"
        val link = "https://share.example/post2d?uid=${post.uid}"
        val id = post.uid
        val shareContent = ShareContent(topic, title, _img, link, id)
        scope.launch {
            this@BasePostViewModel.shareToPlatform(
                platformId,
                post,
                pageIndex,
                commentNumber,
                sharedViewModel,
                context,
                shareContent,
                activity
            )
        }
    }

    /**
     * The success callback reads currShareCircle, not the circle argument, so shareCircleFinish
     * runs for the circle the panel last stored, and not at all when none was stored.
     */
    fun shareCirclePlatform(
        platformId: String,
        scope: CoroutineScope = viewModelScope,
        context: Context,
        activity: Activity,
        circle: CircleModel,
        sharedViewModel: SharedViewModel
    ) {
        val shareContent = ShareContent(
            "在哈基米发现好玩的圈子:${circle.name}",
            "来自哈基米的精彩内容",
            circle.avatar,
            "https://share.example/circle2d?uid=${circle.uid}",
            circle.uid
        )
        sharePlatform(shareContent, platformId, context, activity, scope, sharedViewModel) {
            currShareCircle?.let {
                scope.launch { shareCircleFinish(sharedViewModel, it) }
            }
        }
    }

    /**
     * Passes no success action, unlike the circle and user shares.
     */
    fun shareTopicPlatform(
        platformId: String,
        scope: CoroutineScope = viewModelScope,
        context: Context,
        activity: Activity,
        topic: TopicModel,
        sharedViewModel: SharedViewModel
    ) {
        val shareContent = ShareContent(
            "在哈基米发现好玩的话题:${topic.name}",
            "来自哈基米的精彩内容",
            topic.cover,
            "https://share.example/topic2d?uid=${topic.uid}",
            topic.uid
        )
        scope.launch {
            this@BasePostViewModel.shareTopicPlatform(
                platformId,
                sharedViewModel,
                context,
                shareContent,
                activity
            )
        }
    }

    fun shareUserPlatform(
        platformId: String,
        scope: CoroutineScope = viewModelScope,
        context: Context,
        activity: Activity,
        user: UserModel,
        sharedViewModel: SharedViewModel
    ) {
        val shareContent = ShareContent(
            "@${user.userName} 也在哈基米创作哦，快来围观吧~",
            "来自哈基米的精彩内容",
            user.avatar,
            "https://share.example/profile2d?uid=${user.userId}",
            user.userId
        )
        // On success a second coroutine in the same scope records the user share through
        // sharedViewModel.shareFinish.
        scope.launch {
            // 分享成功后记一次用户分享
            this@BasePostViewModel.sharePlatform(
                platformId,
                sharedViewModel,
                context,
                { scope.launch { sharedViewModel.shareFinish("user", user.userId) } },
                shareContent,
                activity
            )
        }
    }

    /**
     * Shares the element's media instead of a link card. The address is urlPrefix plus contentUrl,
     * not imageUrl.
     */
    fun shareImageToPlatform(
        platformId: String,
        scope: CoroutineScope = viewModelScope,
        context: Context,
        activity: Activity,
        post: PostModel?,
        element: PostElement,
        pageIndex: Int = 0,
        commentNumber: Int = 0,
        sharedViewModel: SharedViewModel
    ) {
        val img = urlPrefix + element.contentUrl
        // The caption falls back from the post author to the signed-in user and then to "", so a
        // null post still works.
        val topic = post?.userInfo?.userName ?: sharedViewModel.me?.userName ?: ""
        val isGif = element.type == "gif"
        scope.launch {
            // The block is built and invoked at once inside the coroutine. The caption is wrapped
            // in a Ref.ObjectRef holder and passed that way instead of as a plain String.
            ShareImageToPlatformBlock(
                platformId,
                post,
                pageIndex,
                commentNumber,
                this@BasePostViewModel,
                sharedViewModel,
                context,
                element,
                isGif,
                img,
                Ref.ObjectRef<String>().also { it.element = topic },
                activity
            )()
        }
    }

    /**
     * General entry that forwards successCall unchanged; when it is null the overload gets no
     * success action.
     */
    fun sharePlatform(
        shareContent: ShareContent,
        platformId: String,
        context: Context,
        activity: Activity,
        scope: CoroutineScope = viewModelScope,
        sharedViewModel: SharedViewModel,
        successCall: (() -> Unit)? = null
    ) {
        scope.launch {
            this@BasePostViewModel.sharePlatform(
                platformId,
                sharedViewModel,
                context,
                successCall,
                shareContent,
                activity
            )
        }
    }


    /**
     * Like the three methods below, this sends just the post uid to the repository. Exceptions
     * from the repository reach the suspending caller.
     */
    suspend fun postCircleUnrelated(postModel: PostModel) {
        withContext(Dispatchers.IO) {
            postsRepository.postCircleUnrelated(PostCircleOperationRequest(postModel.uid))
        }
    }

    suspend fun postCircleRemove(postModel: PostModel) {
        withContext(Dispatchers.IO) {
            postsRepository.postCircleRemove(PostCircleOperationRequest(postModel.uid))
        }
    }

    /**
     * Returns the repository's PostModel? result without merging it into currentPost or
     * relatedPosts.
     */
    suspend fun postCircleFeature(postModel: PostModel): PostModel? {
        return withContext(Dispatchers.IO) {
            postsRepository.postCircleFeature(PostCircleOperationRequest(postModel.uid))
        }
    }

    suspend fun postCircleUnFeature(postModel: PostModel): PostModel? {
        return withContext(Dispatchers.IO) {
            postsRepository.postCircleUnFeature(PostCircleOperationRequest(postModel.uid))
        }
    }

    /**
     * Every related post goes through updatePostText whatever postId is, while currentPost is
     * updated only when its uid equals postId.
     */
    fun updatePostContentUpdate(postId: String, content: ContentUpdateInfo) {
        relatedPosts = relatedPosts.map {
            PostContentUtils.updatePostText(it, content)
        }
        if (currentPost?.uid == postId) {
            // The uid match above means currentPost was non-null when it was checked.
            currentPost = PostContentUtils.updatePostText(currentPost!!, content)
        }
    }

    suspend fun tipOffPost(postId: String, type: String): Boolean {
        return withContext(Dispatchers.IO) {
            // Comparing with true turns a null repository result into false.
            postsRepository.tipOffPost(PostsTipOffRequest(type, postId)) == true
        }
    }

    suspend fun tipOffUser(userId: String): Boolean {
        return withContext(Dispatchers.IO) {
            usersRepository.tipOffUser(UsersTipOffRequest(null, userId, 1, null))
        }
    }

    /**
     * If isBlockUser is false, deleteDislikedUser runs first and its result is dropped.
     * dislikeUser runs in both cases, and only its result is returned.
     */
    suspend fun dislikeUser(userId: String, isBlockUser: Boolean): Boolean {
        if (!isBlockUser) {
            withContext(Dispatchers.IO) {
                usersRepository.deleteDislikedUser(userId)
            }
        }
        return withContext(Dispatchers.IO) {
            usersRepository.dislikeUser(userId)
        }
    }

    /**
     * The type string picks what the internal helper likes. A null uid leaves withContext early,
     * so the helper never runs and onLikeResult is never called.
     */
    open suspend fun likePostOrComment(
        uid: String?,
        entryPostId: String?,
        currLikeNum: Int = 0,
        isLike: Boolean,
        onLikeResult: ((isLike: Boolean, likeNum: Long) -> Unit)? = null,
        mutationViewModel: MutationViewModel?,
        isTypeComment: Boolean = false,
        parentPostId: String? = null
    ) {
        val type = if (isTypeComment) "comment" else "post"
        withContext(Dispatchers.IO) {
            likePostOrCommentInternal(
                this@BasePostViewModel,
                isLike,
                type,
                uid ?: return@withContext,
                entryPostId,
                parentPostId,
                currLikeNum,
                mutationViewModel,
                onLikeResult
            )
        }
    }

    /**
     * Returns 0 when userId is null or when followUserInternal returns null; otherwise it returns
     * the helper's value.
     */
    open suspend fun followUser(
        userId: String?,
        follow: Boolean,
        uid: String? = null,
        mutationViewModel: MutationViewModel?
    ): Int {
        return withContext(Dispatchers.IO) {
            followUserInternal(this@BasePostViewModel, userId ?: return@withContext 0, follow, uid, mutationViewModel) ?: 0
        }
    }
}
