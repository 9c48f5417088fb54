/*
 * Pages local media for the picker's local tab out of the MediaStoreQuery cache, filling the cache
 * first whenever it is empty. The loader object keeps one page counter that all callers share, so
 * resetPage must come before the first load for any new album or media-type filter; otherwise the
 * offset carries on from the previous one. The three suspend jobs refresh or read the same cache.
 * processCursorJob and queryAllMediasWhenAppStartJob query on the IO dispatcher. loadAlbumsJob
 * builds the album list and writes it into the view model's state list on the main thread.
 */
package com.synelor.ducduc.ui.dialog.imageselect

import android.content.Context
import com.synelor.ducduc.MediaType
import com.synelor.ducduc.feature.mediastore.AlbumBean
import com.synelor.ducduc.feature.mediastore.MediaStoreQuery
import com.synelor.ducduc.utils.LocalFileBean
import com.synelor.ducduc.utils.XMaxLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 选图弹窗“本地”页的分页加载：从 [MediaStoreQuery] 的缓存里按媒体类型和相册一页一页取，
 * 缓存为空时先查一次 MediaStore。
 */
object ImageSelectDataLoader {
    private const val TAG = "ImageSelectDataLoader"

    /** 每页条数；ImageSelectViewModel 在一页满 21 条及以上时才继续翻页 */
    const val PAGE_SIZE = 60

    /**
     * Zero-based index of the next page to return. It lives on the singleton, so every caller
     * advances the same counter.
     */
    @Volatile
    private var page = 0

    /** 回到第一页（刷新、切换相册时） */
    fun resetPage() {
        page = 0
    }

    /** 取下一页；没有读取权限或没有更多时返回空列表 */
    fun loadMediaFileData(context: Context, filterMediaType: MediaType, album: AlbumBean): List<LocalFileBean> {
        // loadMediaFileData is not a suspend function, so this query runs on whatever thread calls
        // it.
        if (!MediaStoreQuery.isNotEmpty()) {
            MediaStoreQuery.queryAll(context)
        }
        val files = MediaStoreQuery.getFiles(filterMediaType, album)
        // Example: page = 2 gives from = 120. With 150 files the slice is 120 until 150, so 30
        // items come back and page becomes 3. The next call has from = 180, which is at least 150,
        // so it returns an empty list.
        val from = page * PAGE_SIZE
        if (from >= files.size) return emptyList()
        // subList is only a view of the cache list; toList copies the slice so the caller gets its
        // own list.
        val items = files.subList(from, minOf(from + PAGE_SIZE, files.size)).toList()
        // page only advances when items were returned, so an exhausted album keeps returning empty
        // lists.
        page++
        XMaxLog.d(TAG, "loadMediaFileData page=$page size=${items.size} of ${files.size}")
        return items
    }
}

/**
 * 打开选图弹窗时在 IO 线程重新查询 MediaStore，刷新缓存（用户可能刚拍了照片）。
 */
internal suspend fun processCursorJob(context: Context) {
    // Queries again even when the cache is already filled. The page counter is not reset here.
    withContext(Dispatchers.IO) {
        MediaStoreQuery.queryAll(context)
    }
}

/**
 * 应用启动时预先查询一次本地媒体，打开选图弹窗时就能直接显示。
 */
internal suspend fun queryAllMediasWhenAppStartJob(context: Context) {
    withContext(Dispatchers.IO) {
        val files = MediaStoreQuery.queryAll(context)
        XMaxLog.d("MediaStoreQuery", "queryAllMediasWhenAppStart: ${files.size} files")
    }
}

/**
 * 载入相册列表：第一项为“全部”（封面为最新的文件），其后为各目录相册。
 * 缓存为空时先查询 MediaStore；状态列表在主线程更新。
 */
internal suspend fun loadAlbumsJob(filterMediaType: MediaType, viewModel: ImageSelectViewModel, context: Context) {
    // This query runs in the caller's coroutine context, not on IO like the two jobs above.
    if (!MediaStoreQuery.isNotEmpty()) {
        MediaStoreQuery.queryAll(context)
    }
    val files = MediaStoreQuery.getFiles(filterMediaType)
    // The first file in getFiles order becomes the cover. With no files, size is 0 and the cover
    // uri and type are null.
    val latest = files.firstOrNull()
    val allAlbum = viewModel.getDefaultAlbum(
        context,
        filterMediaType,
        size = files.size,
        defaultCoverUri = latest?.fileUri,
        defaultCoverType = latest?.type,
    )
    // The "All" entry is always at index 0, ahead of the directory albums.
    val albums = listOf(allAlbum) + MediaStoreQuery.getAlbums(filterMediaType)
    // clear and addAll run back to back inside one main-thread block, so observers never see a
    // list from another thread.
    withContext(Dispatchers.Main) {
        viewModel.albums.clear()
        viewModel.albums.addAll(albums)
    }
}
