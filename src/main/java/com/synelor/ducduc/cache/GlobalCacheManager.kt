/*
 * Keeps app-wide caches in one singleton. The template map lives in a private field. Image
 * selections and post preview items live in the GlobalCache held by the shared view model, whose
 * snapshot state lists let observing UI recompose on change. Publish-post drafts are written per
 * user through CacheStorageUtil. Preview items flow in from image selection or AI task ids, are
 * read back as SelectImageModel copies, and can be removed, cleared or restored wholesale.
 */
package com.synelor.ducduc.cache

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.synelor.ducduc.network.request.PushPostOrCommentRequest
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.Template
import com.synelor.ducduc.network.response.TemplateTypeData
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel
import com.synelor.ducduc.ui.screens.magicpublish.ImageReference
import com.synelor.ducduc.ui.screens.magicpublish.ImageReferenceItem
import com.synelor.ducduc.ui.screens.magicpublish.InputValue
import com.synelor.ducduc.ui.screens.publish.PostDraft
import com.synelor.ducduc.ui.utils.creator.PostObjectCreator
import com.synelor.ducduc.utils.GlobalHolder

object GlobalCacheManager {
    /**
     * Null until cacheTemplateMap is called; until then every template lookup below returns null.
     */
    private var templateMap: Map<String, TemplateTypeData>? = null

    /**
     * Restores the post-detail local comments, the preview item map and the set of read message
     * ids from storage.
     */
    fun loadCachesFromStorage(context: Context) {
        PageCacheManager.PostDetail.loadLocalCommentsFromStorage()
        PageCacheManager.PostDetail.loadPreviewItemsMap()

        PageCacheManager.Message.loadAlreadyReadMessageIds()
    }

    fun cacheTemplateMap(map: Map<String, TemplateTypeData>) {
        templateMap = map
    }

    fun getTemplateMap(): Map<String, TemplateTypeData>? = templateMap

    /**
     * Flattens every type's groups, treating null items as empty, then each group's templates, and
     * returns the first uid match. For example, with types A and B holding 2 and 3 templates, five
     * are scanned in map order. Returns null if no map is cached or no uid matches.
     */
    fun findTemplateById(templateId: String): Template? = templateMap?.values
        ?.flatMap { it.items ?: listOf() }
        ?.flatMap { it.templates }
        ?.find { it.uid == templateId }

    /**
     * Returns the templates of the first group under "gif". Returns null when no map is cached,
     * the key is absent, or its items are null or empty.
     */
    val gifTemplateList: List<Template>? get() {
        val gif = templateMap?.get("gif") ?: return null
        // Without this check, get(0) would throw IndexOutOfBoundsException on an empty items list.
        if (gif.items.isNullOrEmpty()) {
            return null
        }

        val group = templateMap?.get("gif")?.items?.get(0) ?: return null

        return group.templates
    }

    /**
     * Fetched fresh on every call rather than stored, so all methods act on whatever cache the
     * shared view model holds at that moment.
     */
    fun statableCache(): GlobalCache {
        return GlobalHolder.sharedViewModel().globalCache
    }

    fun cachePostDetailPreviewItems(context: Context, elementList: List<SelectImageModel>) {
        // Removes every item without a taskId, so the previous plain selection is replaced while
        // items that carry a taskId are kept.
        statableCache().postdetailPreviewItems.removeIf { it.taskId == null }

        // New elements are appended after the kept items, in input order.
        for (item in elementList) {
            val temp = PostObjectCreator.postElementMaker().elementWithSelectImageModel(
                context, item
            ).create()

            statableCache().postdetailPreviewItems.add(temp)
        }

        Log.d("addPostDetailNewTaskPreviewItem", "cachePostDetailPreviewItems:::::::")
        Log.d(
            "addPostDetailNewTaskPreviewItem", statableCache().postdetailPreviewItems.toString()
        )
    }

    fun addPostDetailNewTaskPreviewItem(taskId: String) {
        val temp = PostObjectCreator.postElementMaker().aiElementWithTaskId(taskId).create()
        statableCache().postdetailPreviewItems.add(temp)

        Log.d("addPostDetailNewTaskPreviewItem", temp.toString())
    }

    /**
     * If element is null, nothing is removed but a new task item is still added.
     */
    fun replacePostDetailNewTaskPreviewItem(taskId: String, element: PostElement?) {
        removePostDetailPreviewItemWithElement(element)
        addPostDetailNewTaskPreviewItem(taskId)
        Log.d("replacePostDetailNewTaskPreviewItem", element.toString())
    }

    /**
     * Builds a new list on each access, so editing the result does not change the cache. Only
     * items whose fromType is "image_select" are copied.
     */
    val postDetailSelectElements: SnapshotStateList<SelectImageModel> get() {
        val list = mutableStateListOf<SelectImageModel>()

        for (item in statableCache().postdetailPreviewItems) {
            if (item.fromType != "image_select") {
                continue
            }

            // Only AI items carry their own element; others get a blank one
            val ele = if (item.isAI) item else PostElement()

            val temp = SelectImageModel(
                id = item.uid!!,
                type = item.type,
                localUri = item.localUri,
                path = item.imageUrl,
                postElement = ele,
                isAi = item.isAI,
                isLocalImage = item.isLocalElement,
                UDID = item.UDID
            )

            list.add(temp)
        }

        return list
    }

    fun removePostDetailPreviewItemAt(index: Int) {
        // Throws IndexOutOfBoundsException when index is outside the list.
        statableCache().postdetailPreviewItems.removeAt(index)
    }

    fun removePostDetailPreviewItemWithElement(element: PostElement?) {
        element?.let {
            // An item is removed if either its uid or its UDID matches, so one call can remove
            // several items.
            statableCache().postdetailPreviewItems.removeIf {
                it.uid == element.uid || it.UDID == element.UDID
            }
        }
    }

    /** 属性形式的 [getPostDetailPreviewItems] */
    val postDetailPreviewItems: SnapshotStateList<PostElement>
        /**
         * The JvmName keeps this getter from clashing on the JVM with getPostDetailPreviewItems,
         * which compiles to the same name. The getter returns the live cached list, not a copy.
         */
        @JvmName("postDetailPreviewItemsState") get() = getPostDetailPreviewItems()

    fun getPostDetailPreviewItems(): SnapshotStateList<PostElement> {
        Log.d("getPostDetailPreviewItems", statableCache().postdetailPreviewItems.toString())
        return statableCache().postdetailPreviewItems
    }

    fun clearPostDetailPreviewItems() {
        Log.d("getPostDetailPreviewItems", "clearPostDetailPreviewItems")
        statableCache().postdetailPreviewItems.clear()
    }

    /**
     * Only AI items are checked. The method returns true at the first AI item whose state is not
     * "SUCCESS", and false for an empty list.
     */
    fun hasPostDetailSelectElementsUnSuccessItem(): Boolean {
        for (item in statableCache().postdetailPreviewItems) {
            if (item.isAI && item.generatedState != "SUCCESS") {
                return true
            }
        }
        return false
    }

    fun restorePostDetailPreviewItems(newItems: SnapshotStateList<PostElement>?) {
        // The list is cleared first, so passing null leaves the cache empty.
        statableCache().postdetailPreviewItems.clear()
        if (newItems != null) {
            statableCache().postdetailPreviewItems.addAll(newItems)
        }
    }

    /**
     * Only the first element is appended, so repeated calls add one image each time.
     */
    fun cacheAIMagicSelectImage(elementList: List<SelectImageModel>) {
        if (elementList.isNotEmpty()) {
            statableCache().selectedImages.add(elementList[0])
        }
    }

    fun getAIMagicSelectImageCache(): List<SelectImageModel> {
        return statableCache().selectedImages
    }

    fun clearAIMagicSelectImageCache() {
        statableCache().selectedImages.clear()
    }

    /**
     * A Uri input matches on localUri, and a String input matches on postElement.imageUrl. Any
     * other input type removes nothing.
     */
    fun removeAIMagicSelectImageBy(inputValue: InputValue) {
        if (inputValue.inputValue is Uri) {
            statableCache().selectedImages.removeIf { it.localUri != null && it.localUri == inputValue.inputValue }
            return
        }

        if (inputValue.inputValue is String) {
            statableCache().selectedImages.removeIf { it.postElement?.imageUrl == inputValue.inputValue }
        }
    }

    fun removeAIMagicSelectImageBy(referenceItem: ImageReferenceItem) {
        if (referenceItem.imageRef is ImageReference.UriPath) {
            statableCache().selectedImages.removeIf { it.localUri != null && it.localUri == referenceItem.imageRef.uri }
            return
        }

        if (referenceItem.imageRef is ImageReference.StringPath) {
            statableCache().selectedImages.removeIf { it.postElement != null && it.postElement?.imageUrl == referenceItem.imageRef.path }
        }
    }

    /**
     * Only the first element is kept. An empty list leaves the previous selection in place.
     */
    fun cachePostDetailRemixSelectImage(elementList: List<SelectImageModel>) {
        if (elementList.isNotEmpty()) {
            resetPostDetailRemixSelectImageCache()
            statableCache().postDetailRemixSelectedImage = elementList[0]
        }
    }

    fun getPostDetailRemixSelectImageCache(): SelectImageModel? {
        return statableCache().postDetailRemixSelectedImage
    }

    fun resetPostDetailRemixSelectImageCache() {
        statableCache().postDetailRemixSelectedImage = null
    }

    fun cacheTopicCoverSelectImage(elementList: List<SelectImageModel>) {
        if (elementList.isNotEmpty()) {
            resetTopicCoverSelectImageCache()
            statableCache().topicCoverSelectedImage = elementList[0]
        }
    }

    fun resetTopicCoverSelectImageCache() {
        statableCache().topicCoverSelectedImage = null
    }

    /**
     * Stores the whole list in place of the previous one. An empty list leaves the old list in
     * place.
     */
    fun cacheTopicImagesSelectImage(elementList: List<SelectImageModel>) {
        if (elementList.isNotEmpty()) {
            resetTopicImagesSelectImageCache()
            statableCache().topicSelectedImages = elementList
        }
    }

    fun resetTopicImagesSelectImageCache() {
        statableCache().topicSelectedImages = listOf()
    }

    fun savePublishPostDraft(
        context: Context,
        userId: String,
        request: PushPostOrCommentRequest,
        postImageList: List<PostElement>,
        postCircle: CircleModel?,
        postTopicList: List<TopicModel>?
    ) {
        // The message part is always written. The other three parts are written only when
        // non-empty, so a part saved earlier stays in storage when its new value is empty.
        CacheStorageUtil.savePostDraft(userId, request)

        if (postImageList.isNotEmpty()) {
            CacheStorageUtil.savePostSelectImageDraft(userId, postImageList)
        }

        if (postCircle != null) {
            CacheStorageUtil.savePostCircleDraft(userId, postCircle)
        }

        if (!postTopicList.isNullOrEmpty()) {
            CacheStorageUtil.savePostTopicListDraft(userId, postTopicList)
        }
    }

    /**
     * Clears all four draft parts for the user regardless of which parts were saved.
     */
    fun clearPublishPostDraft(context: Context, userId: String) {
        CacheStorageUtil.clearPostDraft(userId)
        CacheStorageUtil.clearPostSelectImageDraft(userId)
        CacheStorageUtil.clearPostCircleDraft(userId)
        CacheStorageUtil.clearPostTopicListDraft(userId)
    }

    fun getPublishPostDraft(context: Context, userId: String): PostDraft? {
        // If any of the four reads throws, the stack trace is printed and null is returned instead
        // of a partial draft.
        return try {
            val postSelectImage = CacheStorageUtil.getPostSelectImageDraft(context, userId)
            val postMessage = CacheStorageUtil.getPostDraft(userId)
            val postCircle = CacheStorageUtil.getPostCircleDraft(userId)
            val postTopicList = CacheStorageUtil.getPostTopicListDraft(context, userId)

            PostDraft(postMessage, postSelectImage, postCircle, postTopicList)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun isInPublishPostDraft(context: Context, taskId: String): Boolean {
        val shareViewModel = GlobalHolder.sharedViewModel()
        // Throws NullPointerException if no signed-in user is set on the shared view model.
        val me = shareViewModel.me!!

        return shareViewModel.isInPostDraft(context, me.userId, taskId)
    }
}
