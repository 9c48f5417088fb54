/*
 * Saves and restores screen caches, per-user post drafts, app-wide records and a first-launch flag
 * as key-value entries, mostly by turning objects into JSON with one shared Gson instance and
 * writing strings through SharedPrefsUtil; read-message IDs go through MmkvUtil instead. Each
 * feature pairs a save with a load or get, and draft features add a clear that writes an empty
 * string. Loaders treat an empty stored string as nothing saved and return an empty collection, a
 * default object or null. Draft keys get a user suffix from getKeyWithUserId, so a draft is only
 * read back with the same userId.
 */
package com.synelor.ducduc.cache

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.core.content.FileProvider
import com.google.common.reflect.TypeToken
import com.google.gson.GsonBuilder
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.request.PushPostOrCommentRequest
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel
import com.synelor.ducduc.utils.MmkvUtil
import com.synelor.ducduc.utils.SharedPrefsUtil
import java.io.File

object CacheStorageUtil {

    private const val TAG = "CacheStorageUtil"
    /**
     * Every save and load in this object uses this instance, so JSON written here is always read
     * back with the same Uri handling.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(Uri::class.java, UriTypeAdapter()) // 处理 Uri 类型
        .create()

    /**
     * Names of the three preference files; these are vars, so reassigning one sends all later
     * reads and writes here to a different file.
     */
    object PrefName {
        var PREF_NAME_PAGE_CACHE = "PREF_PAGE_CACHE";
        var PREF_NAME_GLOBAL_CACHE = "PREF_GLOBAL_CACHE";
        var PREF_NAME_APP_CACHE = "PREF_NAME_APP_CACHE";
    }

    /**
     * Keys inside those files; the post draft and select keys are combined with a user ID by
     * getKeyWithUserId before use.
     */
    object PrefKey {
        var KEY_LOCAL_COMMENTS = "KEY_LOCAL_COMMENTS"
        var KEY_PREVIEW_ITEMS = "KEY_PREVIEW_ITEMS"
        var KEY_POST_DRAFT = "KEY_POST_DRAFT"

        //选择图片界面
        var KEY_POST_SELECT_IMAGE = "KEY_POST_SELECT_IMAGE"
        var KEY_POST_SELECT_CIRCLE = "KEY_POST_SELECT_CIRCLE"
        var KEY_POST_SELECT_TOPIC_LIST = "KEY_POST_SELECT_TOPIC_LIST"

        // 已完成的任务ID列表
        var KEY_TASK_IDS = "KEY_TASK_IDS"

        var KEY_UDID = "KEY_UDID"

        // 最近图片列表
        var KEY_RECENTLY_IMAGES = "KEY_RECENTLY_IMAGES"
        
        // 本地创作列表
        var KEY_LOCAL_CREATIONS = "KEY_LOCAL_CREATIONS"
        
        // 已读消息ID集合
        var KEY_ALREADY_READ_MESSAGES = "KEY_ALREADY_READ_MESSAGES"

        // 是否曾经启动过app
        var KEY_HAS_EVER_LAUNCHED = "KEY_HAS_EVER_LAUNCHED"

    }


    // 保存本地评论列表到存储
    fun saveLocalCommentsToStorage(localCommentsList: List<PostModel>) {
        // Any exception is logged and swallowed, so the caller gets no sign that the list was not
        // saved.
        try {
            val jsonString = gson.toJson(localCommentsList)
            SharedPrefsUtil.putString(
                PrefName.PREF_NAME_PAGE_CACHE,
                PrefKey.KEY_LOCAL_COMMENTS,
                jsonString
            )
            Log.e("saveLocalCommentsToStorage", "json: " + jsonString)
        } catch (e: Exception) {
            Log.e("saveLocalCommentsToStorage", "Failed to persist: ${e.message}")
        }
    }

    // 从存储加载本地评论列表
    fun loadLocalCommentsFromStorage(): MutableList<PostModel> {
        // Starts as an empty list so the no-data path and the exception path both return an empty
        // list.
        var localCommentsList = mutableListOf<PostModel>()

        try {
            val jsonString = SharedPrefsUtil.getString(
                PrefName.PREF_NAME_PAGE_CACHE,
                PrefKey.KEY_LOCAL_COMMENTS,
                ""
            )
            if (jsonString.isNotEmpty()) {
                // The anonymous subclass keeps the generic element type, which Gson needs to build
                // PostModel objects rather than untyped maps.
                val type = object : TypeToken<MutableList<PostModel>>() {}.type
                localCommentsList = gson.fromJson(jsonString, type)
            } else {
                localCommentsList.clear()
                Log.d("loadLocalCommentsFromStorage", "No data found in storage")
            }
        } catch (e: Exception) {
            localCommentsList.clear()
            Log.e("loadLocalCommentsFromStorage", "Failed to load: ${e.message}")
        }
        Log.e("loadLocalCommentsFromStorage", localCommentsList.toString())

        return localCommentsList
    }

    fun savePreviewItemsMap(previewItemsMap: Map<String, SnapshotStateList<PostElement>>) {

        // 转换 SnapshotStateList 到普通 List
        val serializableMap = previewItemsMap.mapValues { it.value.toList() }
        // 保存到 SharedPreferences
        SharedPrefsUtil.putString(
            PrefName.PREF_NAME_PAGE_CACHE, PrefKey.KEY_PREVIEW_ITEMS, gson.toJson(serializableMap)
        )
    }


    /**
     * Has no try/catch, so malformed stored JSON throws to the caller instead of yielding an empty
     * map.
     */
    fun loadPreviewItemsMap(): MutableMap<String, SnapshotStateList<PostElement>> {
        val json = SharedPrefsUtil.getString(
            PrefName.PREF_NAME_PAGE_CACHE, PrefKey.KEY_PREVIEW_ITEMS, ""
        )
        if (json.isNotEmpty()) {
            // 将 JSON 解析回普通的 Map 对象
            val type = object : TypeToken<MutableMap<String, MutableList<PostElement>>>() {}.type
            val loadedMap: Map<String, MutableList<PostElement>> = gson.fromJson(json, type)

            // 将普通 List 转换回 SnapshotStateList
            return loadedMap.mapValues { it.value.toMutableStateList() }.toMutableMap()
        }

        // 如果没有数据，返回空 Map
        return mutableMapOf()
    }

    // 为不同用户生成唯一的存储键
    private fun getKeyWithUserId(key: String, userId: String?): String {
        // For example, KEY_POST_DRAFT with userId "42" gives "KEY_POST_DRAFT_42"; a null userId
        // gives "KEY_POST_DRAFT_" with nothing after the underscore.
        return "${key}_${userId ?: ""}"
    }

    fun savePostSelectImageDraft(userId: String, postImageList: List<PostElement>) {
        try {
            SharedPrefsUtil.putString(
                PrefName.PREF_NAME_PAGE_CACHE,
                getKeyWithUserId(PrefKey.KEY_POST_SELECT_IMAGE, userId),
                gson.toJson(postImageList)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes an empty string instead of removing the key; getPostSelectImageDraft treats that the
     * same as no draft.
     */
    fun clearPostSelectImageDraft(userId: String) {
        SharedPrefsUtil.putString(
            PrefName.PREF_NAME_PAGE_CACHE,
            getKeyWithUserId(PrefKey.KEY_POST_SELECT_IMAGE, userId),
            ""
        )
    }

    fun getPostSelectImageDraft(context: Context, userId: String): ArrayList<PostElement> {
        try {

            val jsonString = SharedPrefsUtil.getString(
                PrefName.PREF_NAME_PAGE_CACHE,
                getKeyWithUserId(PrefKey.KEY_POST_SELECT_IMAGE, userId),
                ""
            )
            if (jsonString.isNotEmpty()) {
                val type = object : TypeToken<ArrayList<PostElement>>() {}.type
                val postElementList: ArrayList<PostElement> =
                    gson.fromJson(jsonString, type) // 从 JSON 转为 List<PostElement>
                if(postElementList.isNotEmpty()){
                    for (element in postElementList) {
                        // A local element's Uri is rebuilt from the file path held in uid through
                        // FileProvider with authority packageName + ".fileprovider"; if
                        // getUriForFile throws, the outer catch drops the whole draft and an empty
                        // list is returned.
                        if(element.isLocalElement){
                            element.localUri = FileProvider.getUriForFile(
                                context,
                                "${context.packageName}.fileprovider", // 需要在 AndroidManifest 中配置
                                File(element.uid ?: "")
                            )
                        }
                    }
                }

                return postElementList
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ArrayList()
    }

    /**
     * Has no try/catch, so a serialization error reaches the caller; the whole request is logged
     * on each save.
     */
    fun savePostDraft(userId: String, request: PushPostOrCommentRequest) {
        Log.e("CacheStorageUtil","request:${request}")
        SharedPrefsUtil.putString(
            PrefName.PREF_NAME_PAGE_CACHE,
            getKeyWithUserId(PrefKey.KEY_POST_DRAFT, userId),
            gson.toJson(request)
        )
    }

    fun clearPostDraft(userId: String) {
        SharedPrefsUtil.putString(
            PrefName.PREF_NAME_PAGE_CACHE,
            getKeyWithUserId(PrefKey.KEY_POST_DRAFT, userId),
            ""
        )
    }

    fun getPostDraft(userId: String): PushPostOrCommentRequest {
        val jsonString = SharedPrefsUtil.getString(
            PrefName.PREF_NAME_PAGE_CACHE,
            getKeyWithUserId(PrefKey.KEY_POST_DRAFT, userId),
            ""
        )
        if (jsonString.isNotEmpty()) {
            // Malformed JSON throws, and a null result from Gson fails on !! with a
            // NullPointerException.
            return gson.fromJson(
                jsonString, PushPostOrCommentRequest::class.java
            )!!
        }
        // With no saved draft, the caller gets a fresh default-built request rather than null.
        return PushPostOrCommentRequest()
    }


    fun savePostCircleDraft(userId: String, circle: CircleModel) {
        try {
            SharedPrefsUtil.putString(
                PrefName.PREF_NAME_PAGE_CACHE,
                getKeyWithUserId(PrefKey.KEY_POST_SELECT_CIRCLE, userId),
                gson.toJson(circle)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearPostCircleDraft(userId: String) {
        SharedPrefsUtil.putString(
            PrefName.PREF_NAME_PAGE_CACHE,
            getKeyWithUserId(PrefKey.KEY_POST_SELECT_CIRCLE, userId),
            ""
        )
    }

    /**
     * Returns null when nothing is saved; unlike the topic list getter, a parse error is not
     * caught here.
     */
    fun getPostCircleDraft(userId: String): CircleModel? {

        val jsonString = SharedPrefsUtil.getString(
            PrefName.PREF_NAME_PAGE_CACHE,
            getKeyWithUserId(PrefKey.KEY_POST_SELECT_CIRCLE, userId),
            ""
        )
        if (jsonString.isNotEmpty()) {
            return gson.fromJson(jsonString, CircleModel::class.java)
        }
        return null
    }


    fun savePostTopicListDraft(userId: String, topicList: List<TopicModel>) {
        try {
            SharedPrefsUtil.putString(
                PrefName.PREF_NAME_PAGE_CACHE,
                getKeyWithUserId(PrefKey.KEY_POST_SELECT_TOPIC_LIST, userId),
                gson.toJson(topicList)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearPostTopicListDraft(userId: String) {
        SharedPrefsUtil.putString(
            PrefName.PREF_NAME_PAGE_CACHE,
            getKeyWithUserId(PrefKey.KEY_POST_SELECT_TOPIC_LIST, userId),
            ""
        )
    }

    /**
     * Returns null both when nothing is saved and when parsing fails, so callers cannot tell the
     * two cases apart.
     */
    fun getPostTopicListDraft(context: Context, userId: String): ArrayList<TopicModel>? {
        try {
            val jsonString = SharedPrefsUtil.getString(
                PrefName.PREF_NAME_PAGE_CACHE,
                getKeyWithUserId(PrefKey.KEY_POST_SELECT_TOPIC_LIST, userId),
                ""
            )
            if (jsonString.isNotEmpty()) {
                val type = object : TypeToken<ArrayList<TopicModel>>() {}.type
                return gson.fromJson<ArrayList<TopicModel>>(jsonString, type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * 添加一个已完成的 task id
     */
    fun addFinishedTaskId(taskId: String) {
        Log.e(TAG, "addFinishedTaskId:  " + taskId)
        // The stored set is copied into a new mutable set so the set returned by the store is not
        // edited in place.
        val existingIds = getAllFinishedTaskIds().toMutableSet()
        // 仅当不存在时才添加并写回，避免无意义的写入
        val added = existingIds.add(taskId)
        // Set.add returns false for a duplicate, so adding "t1" twice writes only once.
        if (added) {
            SharedPrefsUtil.putStringSet(
                PrefName.PREF_NAME_GLOBAL_CACHE, PrefKey.KEY_TASK_IDS, existingIds
            )
        }
    }

    /**
     * 获取所有已完成的 task id 集合
     */
    fun getAllFinishedTaskIds(): Set<String> {
        // The elvis fallback covers a null result from getStringSet, so callers always receive a
        // non-null set.
        val ids = SharedPrefsUtil.getStringSet(
            PrefName.PREF_NAME_GLOBAL_CACHE, PrefKey.KEY_TASK_IDS, emptySet()
        ) ?: emptySet()
        Log.e(TAG, "getAllFinishedTaskIds:  " + ids)

        return ids
    }

    /**
     * 清空全部记录
     */
    fun clearAllFinishedTaskIds() {
        // Stores an empty set instead of removing the key; getAllFinishedTaskIds returns an empty
        // set either way.
        SharedPrefsUtil.putStringSet(
            PrefName.PREF_NAME_GLOBAL_CACHE, PrefKey.KEY_TASK_IDS, emptySet()
        )
        Log.e(TAG, "clearAllFinishedTaskIds")

    }

    /**
     * 保存 UDID
     */
    fun saveUDID(udid: String) {
        SharedPrefsUtil.putString(
            PrefName.PREF_NAME_GLOBAL_CACHE, PrefKey.KEY_UDID, udid
        )
    }

    /**
     * 获取 UDID
     */
    fun getUDID(): String {
        // Returns an empty string when no UDID has been saved.
        return SharedPrefsUtil.getString(
            PrefName.PREF_NAME_GLOBAL_CACHE, PrefKey.KEY_UDID, ""
        )
    }


    /**
     * 保存最近图片列表
     */
    fun saveRecentlyImages(images: List<SelectImageModel>) {
        val jsonString = gson.toJson(images)
        SharedPrefsUtil.putString(
            PrefName.PREF_NAME_GLOBAL_CACHE, PrefKey.KEY_RECENTLY_IMAGES, jsonString
        )
    }

    /**
     * 从存储加载最近图片列表
     */
    fun loadRecentlyImages(): List<SelectImageModel> {
        val jsonString = SharedPrefsUtil.getString(
            PrefName.PREF_NAME_GLOBAL_CACHE, PrefKey.KEY_RECENTLY_IMAGES, ""
        )
        // isBlank also treats whitespace-only content as empty, which the earlier loaders that
        // check isNotEmpty do not.
        if (jsonString.isBlank()) {
            return emptyList()
        }
        val type = object : TypeToken<List<SelectImageModel>>() {}.type
        // The elvis fallback turns a stored JSON "null" into an empty list.
        return gson.fromJson<List<SelectImageModel>>(jsonString, type) ?: emptyList()
    }

    /**
     * 保存本地创作列表
     */
    fun saveLocalCreations(creations: List<PostElement>) {
        val jsonString = gson.toJson(creations)
        SharedPrefsUtil.putString(
            PrefName.PREF_NAME_GLOBAL_CACHE, PrefKey.KEY_LOCAL_CREATIONS, jsonString
        )
    }

    /**
     * 从存储加载本地创作列表
     */
    fun loadLocalCreations(): List<PostElement> {
        val jsonString = SharedPrefsUtil.getString(
            PrefName.PREF_NAME_GLOBAL_CACHE, PrefKey.KEY_LOCAL_CREATIONS, ""
        )
        // Same empty and null handling as loadRecentlyImages: blank storage or JSON "null" both
        // give an empty list.
        if (jsonString.isBlank()) {
            return emptyList()
        }
        val type = object : TypeToken<List<PostElement>>() {}.type
        return gson.fromJson<List<PostElement>>(jsonString, type) ?: emptyList()
    }

    fun saveAlreadyReadMessageIds(messages: Set<String>) {
        val jsonString = gson.toJson(messages)
        // Stored through MmkvUtil, not SharedPrefsUtil, under the page cache name, so
        // loadAlreadyReadMessageIds must read with MmkvUtil too; a set {"a", "b"} is written as
        // the JSON array ["a","b"].
        MmkvUtil.putString(
            PrefName.PREF_NAME_PAGE_CACHE,
            PrefKey.KEY_ALREADY_READ_MESSAGES,
            jsonString
        )
    }

    fun loadAlreadyReadMessageIds(): Set<String> {
        val jsonString = MmkvUtil.getString(
            PrefName.PREF_NAME_PAGE_CACHE,
            PrefKey.KEY_ALREADY_READ_MESSAGES,
            ""
        )
        if (jsonString.isBlank()) {
            return emptySet()
        }
        // Reading the array back as a Set collapses any duplicate IDs in the stored JSON.
        val type = object : TypeToken<Set<String>>() {}.type
        return gson.fromJson<Set<String>>(jsonString, type) ?: emptySet()
    }

    // 标记曾经启动过app
    fun markAppLaunched() {
        // The flag is written only when the key is absent, so it is set once and this method never
        // changes it afterwards.
        if(!SharedPrefsUtil.contains(
                PrefName.PREF_NAME_APP_CACHE,PrefKey.KEY_HAS_EVER_LAUNCHED)){
            SharedPrefsUtil.putBoolean(
                PrefName.PREF_NAME_APP_CACHE,PrefKey.KEY_HAS_EVER_LAUNCHED,true)

        }
    }

    fun isFirstLaunch():Boolean{
        // The default false means this returns true until markAppLaunched has run; to detect a
        // first launch, call it before markAppLaunched in the same session.
        return !SharedPrefsUtil.getBoolean(PrefName.PREF_NAME_APP_CACHE,PrefKey.KEY_HAS_EVER_LAUNCHED,false)
    }
}
