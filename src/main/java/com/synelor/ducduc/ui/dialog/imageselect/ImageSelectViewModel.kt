/*
 * Holds the Compose state for a media picker dialog with a local media tab and a posts tab, and
 * loads paged data for both. Local media is read through ImageSelectDataLoader once
 * MediaStoreQuery reports data, while posts are paged from AssetRepository by cursor. Each loader
 * has an isLoadingMore flag that makes overlapping calls return early, fetches on IO and writes
 * its list on the main dispatcher. Picking an album stores it, rebuilds the tab titles and reloads
 * the media list for that album.
 */
package com.synelor.ducduc.ui.dialog.imageselect

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.synelor.ducduc.MediaType
import com.synelor.ducduc.R
import com.synelor.ducduc.feature.mediastore.AlbumBean
import com.synelor.ducduc.feature.mediastore.MediaStoreQuery
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.repository.AssetRepository
import com.synelor.ducduc.utils.LocalFileBean
import com.synelor.ducduc.utils.XMaxLog

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class ImageSelectViewModel @Inject constructor(
    private val assetRepository: AssetRepository
) : ViewModel() {
    /**
     * Set while refreshTab runs for a tab and read through isFetching for the tab shown; a
     * finished image page also clears isFetchingImage.
     */
    var isFetchingPosts by mutableStateOf(false)
    var isFetchingImage by mutableStateOf(false)

    /**
     * While true, the matching loader returns at once, even for refresh, so a scroll load cannot
     * overlap a refresh or another page.
     */
    var isLoadingMorePosts by mutableStateOf(false)
    var isLoadingMoreImages by mutableStateOf(false)

    /**
     * Recomputed after each page; false blocks further non-refresh loads until a refresh sets it
     * back to true.
     */
    var hasMorePosts by mutableStateOf(false)
    var hasMoreImages by mutableStateOf(false)

    /**
     * Page size sent to getMyCreation; local media loading does not use it.
     */
    var number: Int = 20

    /**
     * Cursor for the next posts page; null asks for the first page and is restored on every
     * refresh.
     */
    var assetCursor by mutableStateOf<Long?>(null)

    var posts = mutableStateListOf<PostElement>()

    var images = mutableStateListOf<LocalFileBean>()

    var albums = mutableStateListOf<AlbumBean>()

    var isShowAlbums by mutableStateOf(false)
    var selectedAlbum by mutableStateOf<AlbumBean?>(null)
    /**
     * Index 0 is the local media tab and 1 is posts, matching refreshTab; any other index reports
     * not fetching.
     */
    fun isFetching(): Boolean {
        return when (selectedTabIndex) {
            0 -> isFetchingImage
            1 -> isFetchingPosts
            else -> false
        }
    }

    var titleTabItems = mutableStateListOf<String>()

    var selectedTabIndex by mutableIntStateOf(0)

    /**
     * 添加首次加载的逻辑
     * 初始化数据加载，确保有可显示的内容
     */
    suspend fun initData(mContext: Context, filterMediaType: MediaType) {
        // 确保分页状态重置
        ImageSelectDataLoader.resetPage()

        // 监测媒体文件查询状态并更新UI
        viewModelScope.launch {
            // 首先从MediaStore查询一次
            isLoadingMoreImages = true
            // initData returns right after launching, so callers don't wait for any of this. The
            // job runs alongside the polling and is joined only after the first load attempt, so
            // items can show as soon as MediaStoreQuery has data.
            val job = launch {
                processCursorJob(mContext)
            }

            // 等待资源加载完成
            val maxWaitTime = 5000L
            val checkInterval = 100L
            var totalWaitTime = 0L

            // 检查MediaStoreQuery查询状态
            while (totalWaitTime < maxWaitTime) {
                delay(checkInterval)
                totalWaitTime += checkInterval

                // 这里可以检查查询状态并更新UI
                if (MediaStoreQuery.isNotEmpty()) {
                    // 一旦有数据就可以停止等待
                    break
                }
                // Polls every 100 ms; this check ends the loop after 49 polls, so with no data it
                // gives up at 4.9 s, not 5 s.
                if (totalWaitTime >= 4900L && !MediaStoreQuery.isNotEmpty()) {
                    // 如果超时但没有数据，记录信息
                    XMaxLog.d("ImageSelectViewModel", "Waited 5 seconds but no files found, exiting monitoring")
                    break
                }
            }
            // Must be cleared before loading, because loadLocalMediaFileData does nothing while
            // this flag is true; during polling it also blocked every other image load.
            isLoadingMoreImages = false
            // 再次检查是否有更多资源可以加载
            if (MediaStoreQuery.isNotEmpty()) {
                loadLocalMediaFileData(mContext, refresh = true, filterMediaType)
            }

            // Waits for the job even when the loop broke early.
            job.join()
            // The query may finish after the polling loop gives up, so load once it is done.
            if (images.isEmpty() && MediaStoreQuery.isNotEmpty()) {
                loadLocalMediaFileData(mContext, refresh = true, filterMediaType)
            }
        }
    }

    /**
     * 打开app时加载文件
     */
    fun queryAllMediasWhenAppStart(context: Context) {
        XMaxLog.d("MediaStoreQuery", "loadLocalFile")
        // The job runs in viewModelScope, so it is cancelled when the view model is cleared.
        viewModelScope.launch {
            queryAllMediasWhenAppStartJob(context)
        }
    }

    /**
     * Reloads one tab from its first page on IO, keeping that tab's fetching flag true meanwhile;
     * an index other than 0 or 1 does nothing. Ordinary exceptions are swallowed, while
     * cancellation is rethrown so the caller's scope still cancels.
     */
    suspend fun refreshTab(context: Context, index: Int, filterMediaType: MediaType) {
        withContext(Dispatchers.IO) {
            try {
                when (index) {
                    0 -> {
                        isFetchingImage = true
                        try {
                            loadLocalMediaFileData(context, true, filterMediaType)
                        } finally {
                            isFetchingImage = false
                        }
                    }
                    1 -> {
                        isFetchingPosts = true
                        try {
                            loadMyCreationData(true, filterMediaType)
                        } finally {
                            isFetchingPosts = false
                        }
                    }
                }
            } catch (e: Exception) {
                when (index) {
                    0 -> isFetchingImage = false
                    1 -> isFetchingPosts = false
                }
                if (e is CancellationException) throw e
            }
        }
    }

    /**
     * Appends the next page of local media, or with refresh resets the loader's page and replaces
     * the list. The album argument is passed to the loader; a default AlbumBean is used when none
     * is given.
     */
    suspend fun loadLocalMediaFileData(
        context: Context,
        refresh: Boolean = false,
        filterMediaType: MediaType,
        album: AlbumBean = AlbumBean() // 默认全部相册数据
    ) {
        XMaxLog.d("ImageSelectDataLoader", "isLoadingMoreImages: $isLoadingMoreImages  refresh:  $refresh ")
        if (isLoadingMoreImages) return
        if (refresh) {
            hasMoreImages = true
            ImageSelectDataLoader.resetPage()
            // Cleared now so old items vanish during the load, and cleared again on Main right
            // before the new page is added.
            images.clear()
        }
        if (!hasMoreImages && !refresh) return
        isLoadingMoreImages = true
        try {
            withContext(Dispatchers.IO) {
                val newItems = ImageSelectDataLoader.loadMediaFileData(context, filterMediaType, album)
                withContext(Dispatchers.Main) {
                    if (refresh) {
                        images.clear()
                    }
                    images.addAll(newItems)
                    isFetchingImage = false
                    // A page counts as full at 21 or more items: 21 returned keeps paging on, 20
                    // or fewer ends it; the isNotEmpty check is implied by the size check.
                    hasMoreImages = newItems.isNotEmpty() && newItems.size >= 21
                }
            }
        } finally {
            // Released in finally so a failed or cancelled load does not leave image paging
            // blocked.
            isLoadingMoreImages = false
        }
    }


    /**
     * Loads posts filtered by the media type's typeName, appending a page or, with refresh,
     * replacing the list from the first cursor.
     */
    suspend fun loadMyCreationData(refresh: Boolean = false, filterMediaType: MediaType) {
        if(isLoadingMorePosts) return
        if (refresh) {
            // 刷新时重置加载更多
            assetCursor = null
            hasMorePosts = true
        }
        if (!hasMorePosts && !refresh) return
        isLoadingMorePosts = true

        try {
            withContext(Dispatchers.IO) {
                val newItems = assetRepository.getMyCreation(
                    cursor = assetCursor,
                    number = number,
                    mediaType = filterMediaType.typeName
                )
                withContext(Dispatchers.Main) {
                    if (refresh) {
                        posts.clear()
                    }

                    posts.addAll(newItems.posts)
                    assetCursor = newItems.nextCursor
                    // Paging stops on an empty page or a null next cursor: 20 posts with a cursor
                    // keep it on, 5 posts with null end it.
                    hasMorePosts = newItems.posts.isNotEmpty() && newItems.nextCursor != null
                }
            }
        } finally {
            isLoadingMorePosts = false
        }
    }


    suspend fun loadAlbums(context: Context, filterMediaType: MediaType) {
        withContext(Dispatchers.IO) {
            // Delegates to loadAlbumsJob on the IO dispatcher, handing it this view model.
            loadAlbumsJob(filterMediaType, this@ImageSelectViewModel, context)
        }
    }

    fun getDefaultAlbum(
        context: Context,
        filterMediaType: MediaType,
        size: Int = 0,
        defaultCoverUri: Uri? = null,
        defaultCoverType: String? = null,
    ): AlbumBean {
        // Name and mediaType follow filterMediaType: IMAGE and VIDEO get their own strings, and
        // every other type falls back to the ALL album; count and cover come from the arguments.
        val finalDefaultAlbum = when (filterMediaType) {
            MediaType.IMAGE -> AlbumBean(albumPath = "", albumName = context.getString(R.string.image_select_album_image),
                count = size, coverUri = defaultCoverUri, coverType = defaultCoverType,
                mediaType = MediaType.IMAGE.typeName)
            MediaType.VIDEO -> AlbumBean(albumPath = "", albumName = context.getString(R.string.image_select_album_video),
                count = size, coverUri = defaultCoverUri, coverType = defaultCoverType,
                mediaType = MediaType.VIDEO.typeName)
            else -> AlbumBean(albumPath = "", albumName = context.getString(R.string.image_select_album_all),
                count = size, coverUri = defaultCoverUri, coverType = defaultCoverType,
                mediaType = MediaType.ALL.typeName)
        }
        return finalDefaultAlbum
    }

    /**
     * The album and tab titles are set first, then the album list is hidden and the media list
     * reloads from page one for that album; if an image load is already running, the guard in
     * loadLocalMediaFileData skips the reload.
     */
    fun enterAlbumMediaList(context: Context, album: AlbumBean, filterMediaType: MediaType) {
        setCurSelectAlbum(context, album)
        isShowAlbums = false
        viewModelScope.launch {
            loadLocalMediaFileData(context, true, filterMediaType, album)
        }
    }

    fun setCurSelectAlbum(context: Context, album: AlbumBean) {
        selectedAlbum = album
        updateTabItems(context, selectedAlbum!!)
    }


    private fun updateTabItems(context: Context, album: AlbumBean) {
        Log.e("updateTabItems", "updateTabItems")
        titleTabItems.clear()
        // selectedAlbum is assigned just before the only call, so the album name becomes the first
        // title and Posts lands at index 1, as isFetching expects.
        if(selectedAlbum != null) {
            titleTabItems.add(album.albumName)
        }
        titleTabItems.add(context.getString(SelectTabItem.Posts.title))
        titleTabItems.add(context.getString(SelectTabItem.Materials.title))
        Log.e("updateTabItems","items: ${titleTabItems}")
    }


    fun clearSelectAlbum() {
        // Only the selection is cleared; titleTabItems keeps the previous album name until
        // setCurSelectAlbum runs again.
        selectedAlbum = null
    }

}
