/*
 * Sends share requests to WeChat and QQ, with a web link, a watermarked still image or a
 * watermarked GIF as content. The public entry points pick a scene or target and pass to private
 * builders. Each builder checks that the SDK instance exists and the app is installed, downloads
 * content on the IO dispatcher through downloadImage or downloadGifFile, and makes a small
 * thumbnail with createThumbBitmap. It then hands a request to the SDK; QQ calls are moved to the
 * Main dispatcher first. Outcomes come back as ShareResult values, and exceptions inside a builder
 * are caught, logged and turned into Failure.
 */
package com.synelor.ducduc.network.model

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.core.content.FileProvider

import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneTimeline
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.tauth.Tencent
import com.synelor.ducduc.config.simpleQQInstance
import com.synelor.ducduc.config.wxApiInstance
import com.synelor.ducduc.listeners.QQShareUiListener
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.GifWatermarkUtil
import com.synelor.ducduc.utils.addWatermark

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Injectable with an empty constructor and no fields; the SDK handles come from the shared
 * wxApiInstance and simpleQQInstance, so each call reads whatever those hold at that moment. A
 * Success carries a short tag naming the channel and content kind, such as "wechat_gif".
 */
class ShareUtils @Inject constructor(

) {


    /**
     * Builds a WeChat webpage message from ShareContent; the scene decides whether it goes to a
     * chat or the timeline.
     */
    private suspend fun shareToWechat(content: ShareContent, shareScene: Int = WXSceneSession): ShareResult {
        return try {
            // A null SDK handle and a missing WeChat app give the same Failure message, so callers
            // cannot tell the two cases apart.
            val wxApi = wxApiInstance ?: return ShareResult.Failure("未安装微信或无法注册应用")

            if (!wxApi.isWXAppInstalled) {
                return ShareResult.Failure("未安装微信或无法注册应用")
            }

            val webpageObject = WXWebpageObject()
            webpageObject.webpageUrl = content.url

            val msg = WXMediaMessage(webpageObject)
            msg.title = content.title
            msg.description = content.description

            // The thumbnail is optional: if imageUrl is null or the download or encoding fails,
            // thumbData stays null and the link is still sent, without a picture.
            val thumbBmp = content.imageUrl?.let { downloadAndProcessImage(it) }

            msg.thumbData = thumbBmp

            val req = SendMessageToWX.Req().apply {
                // The millisecond timestamp keeps transaction ids distinct between requests, with
                // a prefix showing the content type.
                transaction = "webpage${System.currentTimeMillis()}"
                message = msg
                scene = shareScene
            }

            // sendReq only reports whether the request was handed to WeChat, so Success does not
            // mean the user finished sharing.
            if (wxApi.sendReq(req)) {
                ShareResult.Success("wechat")
            } else {
                ShareResult.Failure("微信分享请求发送失败")
            }

        } catch (e: Exception) {
            // Any exception, including one from the download path, becomes a Failure that uses the
            // exception message when it has one.
            Timber.e(e)
            ShareResult.Failure(e.message ?: "分享到微信失败")
        }
    }

    /**
     * Shares a still image, downloaded and watermarked with userName, to a WeChat chat or the
     * timeline.
     */
    private suspend fun shareImageToWechat(context: Context, imageUrl: String, userName: String,shareScene: Int = WXSceneSession): ShareResult {
        return try {
            val wxApi = wxApiInstance ?: return ShareResult.Failure("未安装微信或无法注册应用")

            if (!wxApi.isWXAppInstalled) {
                return ShareResult.Failure("未安装微信或无法注册应用")
            }

            // downloadImage returns null on a network or decode error, which stops the share
            // before any watermarking.
            val originalBitmap = downloadImage(imageUrl) ?: return ShareResult.Failure("图片下载失败")

            // The watermarked bitmap is both the full image sent and the source of the thumbnail,
            // so both show the watermark.
            val watermarkedBitmap = addWatermark(context,originalBitmap,userName)
            val thumbBitmap = createThumbBitmap(watermarkedBitmap)
            val stream = ByteArrayOutputStream()
            // The thumbnail is JPEG at quality 85, unlike the PNG used for link thumbnails in
            // downloadAndProcessImage.
            thumbBitmap.compress(
                Bitmap.CompressFormat.JPEG,
                85,
                stream
            )
            val thumbData = stream.toByteArray()

            // The full-size watermarked bitmap goes into the image object; only the thumbnail is
            // scaled down.
            val imageObject = WXImageObject(watermarkedBitmap)

            val msg = WXMediaMessage(imageObject).apply {
                this.thumbData = thumbData
            }

            val req = SendMessageToWX.Req().apply {
                transaction = "image${System.currentTimeMillis()}"
                message = msg
                scene = shareScene
            }

            if (wxApi.sendReq(req)) {
                ShareResult.Success("wechat_image")
            } else {
                ShareResult.Failure("微信图片分享请求发送失败")
            }

        } catch (e: Exception) {
            Timber.e(e)
            ShareResult.Failure(e.message ?: "分享图片到微信失败")
        }
    }

    /**
     * Shares a watermarked image to QQ by first saving it as a local JPEG, because this request
     * passes a file path rather than a bitmap.
     */
    private suspend fun shareImageToQQ(
        context: Context,
        imageUrl: String,
        userName: String,
        activity: Activity?
    ): ShareResult {
        return try {
            val tencent = simpleQQInstance ?: return ShareResult.Failure("未安装QQ或无法注册应用")

            if (!tencent.isQQInstalled(context)) {
                return ShareResult.Failure("未安装QQ或无法注册应用")
            }

            val originalBitmap = downloadImage(imageUrl) ?: return ShareResult.Failure("图片下载失败")

            val watermarkedBitmap = addWatermark(context,originalBitmap,userName)

            // Write the watermarked image to a local file for QQ
            val tempFile = withContext(Dispatchers.IO) {
                // Uses external cache if available, else internal cache; the timestamp in the name
                // keeps separate shares from overwriting each other's files.
                val file = File(context.externalCacheDir ?: context.cacheDir, "qq_share_${System.currentTimeMillis()}.jpg")
                FileOutputStream(file).use { watermarkedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                file
            }

            // req_type marks an image share, and imageLocalUrl points at the temp file written
            // above.
            val params = Bundle().apply {
                putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_IMAGE)
                putString("imageLocalUrl", tempFile.absolutePath)
                putString("appName", context.applicationInfo?.loadLabel(context.packageManager)?.toString())
            }

            val listener = QQShareUiListener(context ?: activity)
            // shareToQQ is called on the Main dispatcher, and activity is passed through as given,
            // even when null.
            withContext(Dispatchers.Main) {
                tencent.shareToQQ(activity, params, listener)
            }

            // Success is returned as soon as the call is handed to the SDK; the final outcome
            // reaches QQShareUiListener instead.
            ShareResult.Success("qq_image")

        } catch (e: Exception) {
            Timber.e(e)
            ShareResult.Failure(e.message ?: "分享图片到QQ失败")
        }
    }

    /**
     * Same steps as shareImageToQQ, but the file gets a separate name prefix and the request goes
     * through publishToQzone.
     */
    private suspend fun shareImageToQQZone(
        context: Context,
        imageUrl: String,
        userName: String,
        activity: Activity?
    ): ShareResult {
        return try {
            val tencent = simpleQQInstance ?: return ShareResult.Failure("未安装QQ或无法注册应用")

            if (!tencent.isQQInstalled(context)) {
                return ShareResult.Failure("未安装QQ或无法注册应用")
            }

            val originalBitmap = downloadImage(imageUrl) ?: return ShareResult.Failure("图片下载失败")

            val watermarkedBitmap = addWatermark(context,originalBitmap,userName)

            // Write the watermarked image to a local file for QQ Zone
            val tempFile = withContext(Dispatchers.IO) {
                val file = File(context.externalCacheDir ?: context.cacheDir, "qqzone_share_${System.currentTimeMillis()}.jpg")
                FileOutputStream(file).use { watermarkedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                file
            }

            val params = Bundle().apply {
                // req_type is the literal 3 here, not a QQShare constant.
                putInt("req_type", 3)
                // The image path goes in as a one-element string list under imageUrl, not as
                // imageLocalUrl as in the QQ chat case.
                putStringArrayList("imageUrl", arrayListOf(tempFile.absolutePath))
                putString("appName", context.applicationInfo?.loadLabel(context.packageManager)?.toString())
            }

            val listener = QQShareUiListener(context ?: activity)
            withContext(Dispatchers.Main) {
                tencent.publishToQzone(activity, params, listener)
            }

            ShareResult.Success("qqzone_image")

        } catch (e: Exception) {
            Timber.e(e)
            ShareResult.Failure(e.message ?: "分享图片到QQ空间失败")
        }
    }

    /**
     * Share content to Wechat Session
     */
    suspend fun shareToWechatSession(content: ShareContent): ShareResult {
        // Session and timeline wrappers differ only in the scene constant passed to the shared
        // builder.
        return shareToWechat(content, WXSceneSession)
    }

    /**
     * Share content to Wechat Timeline
     */
    suspend fun shareToWechatTimeline(content: ShareContent): ShareResult {
        return shareToWechat(content, WXSceneTimeline)
    }

    /**
     * Share image to Wechat Session
     */
    suspend fun shareImageToWechatSession(context: Context, imageUrl: String, userName: String): ShareResult {
        return shareImageToWechat(context, imageUrl, userName, WXSceneSession)
    }

    /**
     * Share image to Wechat Timeline
     */
    suspend fun shareImageToWechatTimeline(context: Context, imageUrl: String, userName: String): ShareResult {
        return shareImageToWechat(context, imageUrl, userName, WXSceneTimeline)
    }

    /**
     * Share image directly to QQ
     */
    suspend fun shareImageDirectToQQ(
        context: Context,
        imageUrl: String,
        activity: Activity?,
        userName: String
    ): ShareResult {
        // The argument order here differs from the private method, which takes userName before
        // activity.
        return shareImageToQQ(context,imageUrl, userName,activity)
    }

    /**
     * Share image directly to QQ Zone
     */
    suspend fun shareImageDirectToQQZone(
        context: Context,
        imageUrl: String,
        userName: String,
        activity: Activity?
    ): ShareResult {
        return shareImageToQQZone(context, imageUrl, userName, activity)
    }

    /**
     * Makes the optional link thumbnail: download, scale with createThumbBitmap, PNG-encode, and
     * return null instead of throwing on any error.
     */
    private suspend fun downloadAndProcessImage(imageUrl: String): ByteArray? = withContext(Dispatchers.IO) {
        try {
            val originalBitmap = downloadImage(imageUrl) ?: return@withContext null
            val resizedBitmap = createThumbBitmap(originalBitmap)
            val stream = ByteArrayOutputStream()
            resizedBitmap.compress(Bitmap.CompressFormat.PNG, 80, stream)
            stream.toByteArray()
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    /**
     * Fetches an image over HTTP on the IO dispatcher and decodes it; returns null on any
     * exception or when the data is not a decodable image.
     */
    private suspend fun downloadImage(imageUrl: String): Bitmap? = withContext(Dispatchers.IO) {
        try {
            // Absolute http/https URLs are used as given; anything else is treated as relative and
            // gets urlPrefix in front, e.g. "img/a.png" becomes urlPrefix + "img/a.png".
            val fullUrl = if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                imageUrl
            } else {
                "$urlPrefix$imageUrl"
            }
            val url = URL(fullUrl)
            val conn = url.openConnection() as HttpURLConnection
            try {
                conn.doInput = true
                conn.connect()
                // BitmapFactory.decodeStream returns null for undecodable data, so a reachable but
                // non-image URL yields null rather than an exception.
                conn.inputStream.use { inputStream -> BitmapFactory.decodeStream(inputStream) }
            } finally {
                // Disconnect runs in finally so the connection is released after both successful
                // and failed reads.
                conn.disconnect()
            }
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    /**
     * Scales a bitmap so its longer side is 120 px while keeping the aspect ratio; smaller images
     * are scaled up, not left as they are.
     */
    private fun createThumbBitmap(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val maxSize = 120f
        // Example: 1200x800 gives ratio 120/1200 = 0.1, so 120x80; 600x600 takes the else branch
        // with 120/600 = 0.2, so 120x120; 60x40 gives 2.0, so 120x80.
        val ratio = if (width > height) maxSize / width else maxSize / height
        val matrix = Matrix().apply { postScale(ratio, ratio) }
        // The filter flag set to true smooths the result while scaling.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    /**
     * Shares a link card to QQ with title, summary, target URL and an optional image URL that is
     * sent as a URL and not downloaded.
     */
    suspend fun shareToQQ(content: ShareContent, context: Context, activity: Activity?): ShareResult {
        return try {
            val tencent = simpleQQInstance
            // These two static Tencent calls run before the null and install checks, so they
            // happen even when the share then fails.
            Tencent.setIsPermissionGranted(true, Build.MODEL)
            Tencent.resetTargetAppInfoCache()
            // Both a missing SDK handle and a missing QQ app give the same Failure.
            if (tencent == null || !tencent.isQQInstalled(context)) {
                return ShareResult.Failure("未安装QQ或无法注册应用")
            }

            val params = Bundle().apply {
                putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
                putString("title", content.title)
                putString("summary", content.description)
                putString("targetUrl", content.url)
                content.imageUrl?.let {
                    // The image path always gets urlPrefix here, with no http/https check like the
                    // one in downloadImage.
                    putString("imageUrl", "$urlPrefix${it}")
                }
                putString("appName", context.applicationInfo?.loadLabel(context.packageManager)?.toString())
                // The cflag set here is QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE, added to the
                // request as it is.
                putInt("cflag", QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE)
            }

            val listener = QQShareUiListener(context ?: activity)
            withContext(Dispatchers.Main) {
                tencent.shareToQQ(activity, params, listener)
            }

            ShareResult.Success("qq")

        } catch (e: Exception) {
            Timber.e(e)
            ShareResult.Failure(e.message ?: "分享到QQ失败")
        }
    }

    /**
     * Same parameters as shareToQQ, but sent through shareToQzone, with the image given as a
     * one-element list.
     */
    suspend fun shareToQQZone(content: ShareContent, context: Context, activity: Activity?): ShareResult {
        return try {
            val tencent = simpleQQInstance
            Tencent.setIsPermissionGranted(true, Build.MODEL)
            Tencent.resetTargetAppInfoCache()
            if (tencent == null || !tencent.isQQInstalled(context)) {
                return ShareResult.Failure("未安装QQ或无法注册应用")
            }

            val params = Bundle().apply {
                putInt("req_type",  QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
                putString("title", content.title)
                putString("summary", content.description)
                putString("targetUrl", content.url)
                content.imageUrl?.let {
                    // Qzone takes image URLs as a string list, so the single prefixed URL is
                    // wrapped in a list.
                    putStringArrayList("imageUrl", arrayListOf("$urlPrefix${it}"))
                }
                putString("appName", context.applicationInfo?.loadLabel(context.packageManager)?.toString())
                putInt("cflag", QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE)
            }

            val listener = QQShareUiListener(context ?: activity)
            withContext(Dispatchers.Main) {
                tencent.shareToQzone(activity, params, listener)
            }

            ShareResult.Success("qqzone")

        } catch (e: Exception) {
            Timber.e(e)
            ShareResult.Failure(e.message ?: "分享到QQ失败")
        }
    }

    suspend fun shareToRedbook(content: ShareContent): ShareResult {
        return try {
            ShareResult.Success("redbook")
        } catch (e: Exception) {
            Timber.e(e)
            ShareResult.Failure(e.message ?: "分享到小红书失败")
        }
    }

    suspend fun shareImageToRedbook(imageUrl: String): ShareResult {
        return try {
            ShareResult.Success("redbook_image")
        } catch (e: Exception) {
            Timber.e(e)
            ShareResult.Failure(e.message ?: "分享图片到小红书失败")
        }
    }
    /**
     * Downloads a GIF and has GifWatermarkUtil write a watermarked copy under a timestamped name,
     * returning the file only if its path is non-empty and it exists.
     */
    private suspend fun downloadGifFile(context: Context, imageUrl: String,userName:String): File? = withContext(
        Dispatchers.IO) {
        val fileName = "gif_share_${System.currentTimeMillis()}.gif"
        Log.e("downloadGifFile", "fileName "+fileName)
        try {
            val filePath = GifWatermarkUtil.downloadGifToWithWatermark(
                context,
                imageUrl,
                userName,
                fileName,
            )
           Log.e("downloadGifFile", "filePath: "+filePath)
            // A null or empty path, or a path whose file is missing, all give null, which callers
            // report as a GIF download failure.
            if (filePath != null && filePath.length>0) {
                val file = File(filePath)
                if (file.exists()) file else null
            } else null
        } catch (e: Exception) {
            // Exceptions here are printed, not passed to Timber, and the function returns null.
            e.printStackTrace()
            null
        }
    }
    /**
     * Share GIF image to WeChat Session (chat)
     */
    suspend fun shareGifToWechatSession(context: Context, imageUrl: String, userName: String): ShareResult {
        return shareGifToWechat(context, imageUrl, WXSceneSession, userName)
    }

    /**
     * Share GIF image to WeChat Timeline (Moments)
     */
    suspend fun shareGifToWechatTimeline(context: Context, imageUrl: String, userName: String): ShareResult {
        // Timeline GIFs go through a separate builder that sends an image object, while session
        // GIFs are sent as an emoji object.
        return shareGifToWechatTimeline(context, imageUrl, WXSceneTimeline, userName)
    }
    /**
     * Sends a watermarked GIF to a WeChat chat as an emoji object, with a JPEG thumbnail taken
     * from the decoded GIF.
     */
    private suspend fun shareGifToWechat(
        context: Context,
        imageUrl: String,
        shareScene: Int = WXSceneSession,
        userName: String
    ): ShareResult {
        return try {
            val wxApi = wxApiInstance ?: return ShareResult.Failure("未安装微信或无法注册应用")

            if (!wxApi.isWXAppInstalled) {
                return ShareResult.Failure("未安装微信或无法注册应用")
            }

            // Download GIF file
            val gifFile = downloadGifFile(context, imageUrl,userName) ?: return ShareResult.Failure("GIF下载失败")

            // Create thumbnail
            val originalBitmap = BitmapFactory.decodeFile(gifFile.absolutePath)
            // If decodeFile cannot read the GIF it returns null, and the exception thrown when the
            // thumbnail is made is caught below and returned as a Failure.
            val thumbBitmap = createThumbBitmap(originalBitmap)
            val stream = ByteArrayOutputStream()
            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream)
            val thumbData = stream.toByteArray()

            // Create WXEmojiObject for GIF
            val emojiObject = WXEmojiObject()
            // On Android 11 and above the GIF is shared through a FileProvider content URI with
            // authority packageName + ".fileprovider"; older versions pass the raw file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val fileUri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileprovider",
                    gifFile
                )
                try {
                    // Read access to the URI is granted to the WeChat package; if granting throws,
                    // the error is logged and the share goes on with the URI anyway.
                    context.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } catch (e: Exception) {
                    Timber.e(e,"c")
                }
                emojiObject.emojiPath = fileUri.toString()
            } else {
                emojiObject.emojiPath = gifFile.absolutePath
            }

            val msg = WXMediaMessage(emojiObject).apply {
                mediaObject = emojiObject
                this.thumbData = thumbData
            }

            // Create SendMessageToWX.Req
            val req = SendMessageToWX.Req().apply {
                transaction = "gif${System.currentTimeMillis()}"
                message = msg
                scene = shareScene
            }

            if (wxApi.sendReq(req)) {

                ShareResult.Success("wechat_gif")
            } else {
                ShareResult.Failure("微信GIF分享请求发送失败")
            }
        } catch (e: Exception) {
            Timber.e(e)
            ShareResult.Failure(e.message ?: "分享GIF到微信失败")
        }
    }

    /**
     * Timeline variant of the GIF share: same download, thumbnail and URI handling, but the GIF is
     * set as the imagePath of an image object.
     */
    private suspend fun shareGifToWechatTimeline(
        context: Context,
        imageUrl: String,
        shareScene: Int = WXSceneSession,
        userName: String
    ): ShareResult {
        return try {
            val wxApi = wxApiInstance ?: return ShareResult.Failure("未安装微信或无法注册应用")

            if (!wxApi.isWXAppInstalled) {
                return ShareResult.Failure("未安装微信或无法注册应用")
            }

            // Download GIF file
            val gifFile = downloadGifFile(context, imageUrl,userName) ?: return ShareResult.Failure("GIF下载失败")

            // Create thumbnail
            val originalBitmap = BitmapFactory.decodeFile(gifFile.absolutePath)
            val thumbBitmap = createThumbBitmap(originalBitmap)
            val stream = ByteArrayOutputStream()
            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream)
            val thumbData = stream.toByteArray()

            // Create WXImageObject for GIF
            val imageObject = WXImageObject()
            // The API-level branch matches the session variant: content URI from Android 11 on,
            // absolute path below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val fileUri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileprovider",
                    gifFile
                )
                try {
                    context.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } catch (e: Exception) {
                    Timber.e(e,"c")
                }
                // imagePath gets the URI string here, in the same field that holds a plain file
                // path on older versions.
                imageObject.imagePath = fileUri.toString()
            } else {
                imageObject.imagePath = gifFile.absolutePath
            }

            val msg = WXMediaMessage(imageObject).apply {
                mediaObject = imageObject
                this.thumbData = thumbData
            }

            // Create SendMessageToWX.Req
            val req = SendMessageToWX.Req().apply {
                transaction = "gif${System.currentTimeMillis()}"
                message = msg
                scene = shareScene
            }

            if (wxApi.sendReq(req)) {
                ShareResult.Success("wechat_gif")
            } else {
                ShareResult.Failure("微信GIF分享请求发送失败")
            }
        } catch (e: Exception) {
            Timber.e(e)
            ShareResult.Failure(e.message ?: "分享GIF到微信失败")
        }
    }

    /**
     * Share GIF to QQ Session
     */
    suspend fun shareGifDirectToQQ(context: Context, imageUrl: String, activity: Activity?,userName: String): ShareResult {
        // Downloads and watermarks the GIF, then shares the local file to QQ as an image request.
        return try {
            val tencent = simpleQQInstance ?: return ShareResult.Failure("未安装QQ或无法注册应用")

            if (!tencent.isQQInstalled(context)) {
                return ShareResult.Failure("未安装QQ或无法注册应用")
            }

            // Download GIF file
            val gifFile = downloadGifFile(context, imageUrl,userName) ?: return ShareResult.Failure("GIF下载失败")

            val params = Bundle().apply {
                putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_IMAGE)
                // The local GIF path is passed as imageLocalUrl, and the same cflag as the link
                // shares is set.
                putString("imageLocalUrl", gifFile.absolutePath)
                putInt("cflag", QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE)
            }

            withContext(Dispatchers.Main) {
                // Unlike the still-image QQ paths, the listener here is built from context
                // directly.
                tencent.shareToQQ(activity, params, QQShareUiListener(context))
            }

            ShareResult.Success("qq_gif")

        } catch (e: Exception) {
            Timber.e(e)
            ShareResult.Failure(e.message ?: "分享GIF到QQ失败")
        }
    }

    /**
     * Share GIF to QZone
     */
    suspend fun shareGifDirectToQQZone(imageUrl: String, context: Context, activity: Activity?,userName: String): ShareResult {
        // Takes imageUrl before context, unlike the other GIF entry points, so callers must match
        // this order.
        return try {
            val tencent = simpleQQInstance ?: return ShareResult.Failure("未安装QQ或无法注册应用")

            if (!tencent.isQQInstalled(context)) {
                return ShareResult.Failure("未安装QQ或无法注册应用")
            }

            // Download GIF file
            val gifFile = downloadGifFile(context, imageUrl,userName) ?: return ShareResult.Failure("GIF下载失败")

            val imageUrlList = arrayListOf(gifFile.absolutePath)
            val params = Bundle().apply {
                // Uses the same literal req_type 3 and one-element imageUrl list as
                // shareImageToQQZone, with no appName entry.
                putInt("req_type", 3)
                putStringArrayList("imageUrl", imageUrlList)
            }

            withContext(Dispatchers.Main) {
                tencent.publishToQzone(activity, params, QQShareUiListener(context))
            }

            // As with the other QQ paths, Success means the publish call was handed to the SDK;
            // the outcome arrives through the listener.
            ShareResult.Success("qqzone_gif")

        } catch (e: Exception) {
            Timber.e(e)
            ShareResult.Failure(e.message ?: "分享GIF到QQ空间失败")
        }
    }
}
