/*
 * Support helpers for the sticker and text editor: resolving sticker addresses, converting between
 * bitmaps and PNG bytes, fetching sticker files through a disk cache, adding items, loading the
 * temporary artwork and finishing an edit. stickerUrl feeds both the Coil preload and the OkHttp
 * download, so both resolve a path the same way. confirmTextEdit is the exit path. It renders the
 * items to PNG and stores the file through ImageUtils. It then hands the file's path to
 * SharedViewModel, saves the item configuration and navigates up.
 */
package com.synelor.ducduc.ui.screens.canvasitems

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.navigation.NavController
import coil.imageLoader
import coil.request.ImageRequest
import com.synelor.ducduc.config.EnvironmentConfig
import com.synelor.ducduc.network.response.StickerCategory
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.ImageUtils
import com.synelor.ducduc.utils.isBase64
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/** 文字的填充色、描边色候选 */
val colors = listOf(
    Color.White,
    Color.Black,
    Color(0xFFFF4D4F),
    Color(0xFFFF9A2E),
    Color(0xFFFFD21F),
    Color(0xFF3CD157),
    Color(0xFF2DB7F5),
    Color(0xFF4C6FFF),
    Color(0xFF9B5CFF),
    Color(0xFFFF6EC7),
    Color(0xFF8C5A3C),
    Color(0xFF9E9E9E),
)

/** 分类名，海外版用英文 */
val StickerCategory.name: String?
    get() = if (EnvironmentConfig.isOversea()) nameEn else nameZh

/** 贴纸的完整地址：完整网址、base64 原样返回，相对路径加资源前缀 */
fun stickerUrl(path: String): String =
    if (path.startsWith("http") || isBase64(path) || File(path).isFile) path else urlPrefix + path

/**
 * Null when BitmapFactory cannot decode the bytes, such as an empty array.
 */
fun ByteArray.toImageBitmap(): ImageBitmap? =
    BitmapFactory.decodeByteArray(this, 0, size)?.asImageBitmap()

/** PNG 编码；失败返回 null */
fun ImageBitmap.toByteArray(context: Context): ByteArray? = try {
    java.io.ByteArrayOutputStream().use { stream ->
        asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream)
        stream.toByteArray()
    }
} catch (e: Exception) {
    // The context only tags the log; any failure returns null instead of throwing.
    Napier.e("toByteArray failed in ${context.packageName}", e)
    null
}

private val stickerHttpClient: OkHttpClient by lazy { OkHttpClient() }

/** 贴纸缓存目录（Android 上 java.io.tmpdir 即应用的 cache 目录） */
private val stickerCacheDir: File by lazy {
    File(System.getProperty("java.io.tmpdir") ?: ".", "sticker_cache").apply { mkdirs() }
}

/**
 * 先查本地缓存，没有再下载：返回贴纸文件，下载失败返回 null。须在 IO 线程调用。
 */
fun loadFromCacheFirstOrIo(path: () -> String): File? {
    val source = path()
    val local = File(source)
    if (local.isFile) return local
    val url = stickerUrl(source)
    // The cache name is the URL's hash in hex plus its length, so a 40-character URL becomes
    // "<hex>_40". A zero-byte file with that name counts as missing on the next line.
    val cached = File(stickerCacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length)
    if (cached.isFile && cached.length() > 0) return cached
    return try {
        // execute() blocks until the response arrives, which is why this must run on an IO thread;
        // use closes the response on every path.
        stickerHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body
            // Because use is inline, this return leaves the whole function: a failed status or a
            // missing body gives null and writes nothing.
            if (!response.isSuccessful || body == null) return null
            // Writing to a side file first keeps a download that is cut off partway from ever
            // appearing under the cached name.
            val temp = File(stickerCacheDir, cached.name + ".tmp")
            temp.outputStream().use { out -> body.byteStream().copyTo(out) }
            // If the rename fails, the finished temp file is returned and the next call downloads
            // again.
            if (temp.renameTo(cached)) cached else temp
        }
    } catch (e: Exception) {
        Napier.e("loadFromCacheFirstOrIo($url) failed", e)
        null
    }
}

/** 预加载某一页的前 preloadCount 个贴纸图片 */
suspend fun loadStickerPage(page: Int, canvasItemViewModel: CanvasItemViewModel, context: Context) {
    // A page index outside stickerList ends the preload. Coil's execute suspends for each request,
    // so the stickers load one after another.
    val stickers = canvasItemViewModel.stickerList.getOrNull(page)?.stickers ?: return
    stickers.take(preloadCount).forEach { sticker ->
        context.imageLoader.execute(ImageRequest.Builder(context).data(stickerUrl(sticker)).build())
    }
}

/**
 * 按类型往画布加一个元素，并记为当前元素。贴纸的图片与大小随后由 setWidthHeightRatio 给出；
 * 文字以 path 为内容，未选过颜色时深色画板上用白字，否则黑字。
 */
fun addCanvasItem(
    viewModel: CanvasItemViewModel,
    type: CanvasItemType,
    path: String,
    native: Boolean,
    inDark: Boolean,
) {
    val item = when (type) {
        CanvasItemType.STICKER -> CanvasItem.StickerItem(sticker = path)
        // A colour already picked in the style panel wins; only when none was picked does the
        // board's darkness choose white or black.
        CanvasItemType.TEXT -> CanvasItem.TextItem(
            text = path,
            fontFamily = viewModel.selectedFontStyle,
            color = viewModel.currentColor ?: if (inDark) Color.White else Color.Black,
            strokeColor = viewModel.linearBrushColor,
            alignment = viewModel.selectedAlignment,
        )
    }
    // This is the middle of the canvas in pixels: a 1080×1440 canvas gives (540, 720), and it is
    // (0, 0) before the size is known.
    item.center = androidx.compose.ui.geometry.Offset(viewModel.canvasWidth / 2f, viewModel.canvasHeight / 2f)
    viewModel.addItem(item)
}

/** 记录新加入画布的元素 */
fun notifyCanvasItem(sourceId: String, sourceType: CanvasItemType?, sharedViewModel: SharedViewModel) {
    Napier.d("canvas item added: $sourceId ($sourceType), canvas ${sharedViewModel.canvasWidth}x${sharedViewModel.canvasHeight}")
}

/** 读入临时作品图；路径为空时清掉 */
suspend fun loadTempArtwork(
    tempArtwork: String?,
    scope: CoroutineScope,
    context: Context,
    imageBitmap: MutableState<ImageBitmap?>,
) {
    if (tempArtwork == null) {
        imageBitmap.value = null
        return
    }
    // The file is read on IO and decoded on Default. If the bytes cannot be read, the previous
    // bitmap stays.
    val bytes = withContext(Dispatchers.IO) {
        ImageUtils.originToByteArray(context = context, imagePath = tempArtwork)
    }
    if (bytes != null) {
        // This is launched in the caller's scope, so the function returns before the bitmap is
        // set; the state write happens on Main.
        scope.launch(Dispatchers.Default) {
            val bitmap = bytes.toImageBitmap()
            withContext(Dispatchers.Main) { imageBitmap.value = bitmap }
        }
    }
}

/** 离开贴纸、文字编辑页时清掉交接状态 */
fun releaseSharedState(sharedViewModel: SharedViewModel) {
    sharedViewModel.tempArtwork = null
    sharedViewModel.artworkUpdate = false
    sharedViewModel.savedDrawViewModel = null
    sharedViewModel.savedPaintBoardViewModel = null
    sharedViewModel.savedFilterViewModel = null
    sharedViewModel.canvasWidth = 0
    sharedViewModel.canvasHeight = 0
}

/**
 * 确认编辑：取消选中，把元素层按 width × height 导出成图片文件交给画板页，
 * 保存元素配置后返回。导出失败时留在本页。
 */
suspend fun confirmTextEdit(
    canvasItemViewModel: CanvasItemViewModel,
    context: Context,
    width: Int,
    height: Int,
    navController: NavController,
    sharedViewModel: SharedViewModel,
) {
    canvasItemViewModel.unselect()
    canvasItemViewModel.showInputArea = false
    // The painter is taken on the caller's thread from a copy of the items, so the background
    // render works on a fixed list.
    val painter = canvasItemViewModel.currentBackgroundPainter
    val bytes = withContext(Dispatchers.Default) {
        // A zero or negative size ends the function with nothing saved and no navigation.
        // ExitDialog's 0×0 defaults end up here.
        if (width <= 0 || height <= 0) return@withContext null
        val bitmap = ImageBitmap(width = width, height = height)
        painter.outputCanvas(Canvas(bitmap))
        bitmap.toByteArray(context)
    } ?: run {
        Napier.e("Failed to export canvas bitmap")
        return
    }
    // A failed store also keeps the user on this page, with SharedViewModel still unchanged.
    val path = withContext(Dispatchers.IO) { ImageUtils.byteArrayToOrigin(context, bytes) } ?: run {
        Napier.e("Failed to save exported artwork")
        return
    }
    // These are written before navigateUp, so the previous screen sees the new path and flag when
    // it resumes.
    sharedViewModel.artworkPath = path
    sharedViewModel.artworkUpdate = true
    if (!sharedViewModel.isSingleSelectedTarget) sharedViewModel.isSingleSelectedTarget = true
    // This also renders compositeBitmap, at the on-screen canvas size rather than width × height.
    canvasItemViewModel.saveCanvasConfig()
    navController.navigateUp()
}
