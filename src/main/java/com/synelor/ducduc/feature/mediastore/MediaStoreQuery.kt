/*
 * Loads every image and video row from MediaStore's external files table in one query, newest
 * first, and keeps the result in a cached list that getFiles, getAlbums and isNotEmpty read. Those
 * three see nothing until queryAll has run, and each queryAll replaces the cache, even with an
 * empty list after a failure. Each row becomes a LocalFileBean with a content Uri in the image or
 * video collection, a type of image, gif or video, and its parent directory as the album.
 */
package com.synelor.ducduc.feature.mediastore

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import com.synelor.ducduc.MediaType
import com.synelor.ducduc.utils.LocalFileBean
import com.synelor.ducduc.utils.XMaxLog
import java.io.File

/**
 * 本地相册查询：一次查出 MediaStore 里的全部图片与视频（按加入时间倒序）并缓存，
 * 选图面板再按媒体类型、相册从缓存中取。
 */
object MediaStoreQuery {
    private const val TAG = "MediaStoreQuery"

    /**
     * Volatile so a list set by queryAll on one thread is seen by readers on another; the list is
     * replaced, never changed in place.
     */
    @Volatile
    private var cachedFiles: List<LocalFileBean> = emptyList()

    /** 上一次查询是否找到了文件 */
    fun isNotEmpty(): Boolean = cachedFiles.isNotEmpty()

    /** 查询全部图片与视频并更新缓存；没有读取权限或查询失败时返回空列表 */
    fun queryAll(context: Context): List<LocalFileBean> {
        val files = mutableListOf<LocalFileBean>()
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
        )
        // The two placeholders take the image and video media type codes, so other files such as
        // audio are left out.
        val selection = "${MediaStore.Files.FileColumns.MEDIA_TYPE} IN (?, ?)"
        val args = arrayOf(
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(),
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString(),
        )
        // Permission and query errors are caught and logged; rows read before a failure are kept.
        try {
            context.contentResolver.query(
                MediaStore.Files.getContentUri("external"), projection, selection, args,
                "${MediaStore.Files.FileColumns.DATE_ADDED} DESC",
            )?.use { cursor ->
                val idCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
                // A missing column throws before the loop, which the general catch turns into an
                // empty result.
                val dataCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                val mimeCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)
                val mediaTypeCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE)
                val dateCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)
                val bucketCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)
                while (cursor.moveToNext()) {
                    // Rows without a file path are skipped, since type detection and the album
                    // both rely on it.
                    val path = cursor.getString(dataCol) ?: continue
                    // Video rows get a Uri in the video collection and all others one in the
                    // images collection, with the row id appended.
                    val isVideo = cursor.getInt(mediaTypeCol) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                    val baseUri = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    // A null MIME type becomes empty and the file is treated as a still image.
                    val mime = cursor.getString(mimeCol).orEmpty()
                    // The album is the parent directory; a path with no parent gives an empty
                    // album path.
                    val albumPath = File(path).parent.orEmpty()
                    files.add(
                        LocalFileBean(
                            fileUri = ContentUris.withAppendedId(baseUri, cursor.getLong(idCol)),
                            thumbPath = path,
                            type = when {
                                isVideo -> MediaType.VIDEO.typeName
                                // Only the exact MIME type image/gif is typed as GIF.
                                mime == "image/gif" -> MediaType.GIF.typeName
                                else -> MediaType.IMAGE.typeName
                            },
                            albumPath = albumPath,
                            albumName = cursor.getString(bucketCol) ?: File(albumPath).name,
                            dateAdded = cursor.getLong(dateCol),
                        )
                    )
                }
            }
        } catch (e: SecurityException) {
            XMaxLog.e(TAG, "no media permission: ${e.message}")
        } catch (e: Exception) {
            XMaxLog.e(TAG, "query failed: ${e.message}")
        }
        // Assigned even after a failure, so a failed query clears the earlier cache.
        cachedFiles = files
        XMaxLog.d(TAG, "queryAll: ${files.size} files")
        return files
    }

    /** 缓存中属于该媒体类型与相册的文件（album.albumPath 为空表示全部相册） */
    fun getFiles(mediaType: MediaType, album: AlbumBean = AlbumBean()): List<LocalFileBean> =
        cachedFiles.filter { matches(it, mediaType) && (album.albumPath.isEmpty() || it.albumPath == album.albumPath) }

    /** 按目录分组的相册列表，按文件数从多到少；封面为相册里最新的文件 */
    fun getAlbums(mediaType: MediaType): List<AlbumBean> =
        cachedFiles.filter { matches(it, mediaType) }
            .groupBy { it.albumPath }
            .map { (path, items) ->
                val cover = items.first()
                // Items keep the newest-first query order, so first() is the newest file and
                // becomes the cover; groupBy keeps order of first appearance and the sort is
                // stable, so albums with 5, 5 and 3 files list the two 5-file albums with the one
                // holding the newest file first.
                AlbumBean(
                    albumPath = path,
                    albumName = cover.albumName,
                    count = items.size,
                    coverUri = cover.fileUri,
                    coverType = cover.type,
                    mediaType = mediaType.typeName,
                )
            }
            .sortedByDescending { it.count }

    /** IMAGE 包含静态图与 GIF；GIF 只含 GIF */
    private fun matches(file: LocalFileBean, mediaType: MediaType): Boolean = when (mediaType) {
        // ALL matches every cached file.
        MediaType.ALL -> true
        // A GIF matches both the IMAGE and the GIF filters.
        MediaType.IMAGE -> file.type == MediaType.IMAGE.typeName || file.type == MediaType.GIF.typeName
        MediaType.GIF -> file.type == MediaType.GIF.typeName
        // VIDEO matches only files typed as video.
        MediaType.VIDEO -> file.type == MediaType.VIDEO.typeName
    }
}
