package com.synelor.ducduc.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.request.UpdateUserProfileRequest
import com.synelor.ducduc.utils.CosImageUploader
import com.synelor.ducduc.utils.XMaxLog
import java.io.ByteArrayOutputStream
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

// Members used here but declared elsewhere in this class:
//   val usersRepository: UsersRepository
//   fun setMe(model: UserModel)
//   private fun getImageSize(context: Context, uri: Uri): Long
class SharedViewModel : ViewModel() {
    var isBackgroundImage: Boolean by mutableStateOf(false)

    /**
     * Failures are logged and swallowed, so the caller cannot tell whether the background changed.
     */
    suspend fun updateUserBackground(
        remotePath: String
    ): Unit = withContext(Dispatchers.IO) {
        try {
            val updateUserRet = usersRepository.updateUserProfile(
                UpdateUserProfileRequest(
                    background = remotePath
                )
            )
            // A null response leaves the current user model untouched.
            if (updateUserRet != null) {
                setMe(updateUserRet)
            }
        } catch (e: Exception) {
            Log.e("SharedViewModel", "更新背景图失败: ${e.message}")
        }
    }

    /**
     * Returns the updated model, or null when the repository returns null or throws. Only non-null
     * arguments are meant to change, but all three are sent in one request.
     */
    suspend fun updateUserProfile(
        name: String? = null,
        description: String? = null,
        inviteCode: String? = null
    ): UserModel? {
        return withContext(Dispatchers.IO) {
            try {
                val updateUserRet = usersRepository.updateUserProfile(
                    UpdateUserProfileRequest(
                        name = name,
                        description = description,
                        inviteCode = inviteCode
                    )
                )
                if (updateUserRet != null) {
                    setMe(updateUserRet)
                }
                return@withContext updateUserRet
            } catch (e: Exception) {
            }
            return@withContext null
        }
    }

    /**
     * The single-field variants below drop exceptions without logging and report nothing back to
     * the caller.
     */
    suspend fun updateUserName(
        name: String
    ) = withContext(Dispatchers.IO) {
        try {
            val updateUserRet = usersRepository.updateUserProfile(
                UpdateUserProfileRequest(
                    name = name
                )
            )
            if (updateUserRet != null) {
                setMe(updateUserRet)
            }
        } catch (e: Exception) {
        }
    }

    suspend fun updateUserDescription(
        desc: String
    ) = withContext(Dispatchers.IO) {
        try {
            val updateUserRet = usersRepository.updateUserProfile(
                UpdateUserProfileRequest(
                    description = desc
                )
            )
            if (updateUserRet != null) {
                setMe(updateUserRet)
            }
        } catch (e: Exception) {
        }
    }

    suspend fun updateUserInviteCode(
        code: String
    ) = withContext(Dispatchers.IO) {
        try {
            val updateUserRet = usersRepository.updateUserProfile(
                UpdateUserProfileRequest(
                    inviteCode = code
                )
            )
            if (updateUserRet != null) {
                setMe(updateUserRet)
            }
        } catch (e: Exception) {
        }
    }

    suspend fun updateUserAvatar(
        path: String
    ) = withContext(Dispatchers.IO) {
        try {
            val updateUserRet = usersRepository.updateUserProfile(
                UpdateUserProfileRequest(
                    avatar = path
                )
            )
            if (updateUserRet != null) {
                setMe(updateUserRet)
            }
        } catch (e: Exception) {
        }
    }

    var imageUploader: CosImageUploader? = null
    var uploadProgress: Int by mutableStateOf(0)

    var totalUploads: Int by mutableStateOf(0)



    /**
     * The coroutine resumes only through the uploader callback, and progress reports are ignored.
     */
    private suspend fun uploadImageBase64(base64:String, imageName: String): String =
        suspendCancellableCoroutine { continuation ->
            imageUploader?.uploadBase64(base64, object : CosImageUploader.UploadCallback {
                override fun onSuccess(url: String) {
                    // The cancellation handler is empty, so a URL arriving after cancellation is
                    // simply dropped.
                    continuation.resume(url) { error ->
                    }
                }

                override fun onFailure(e: Exception) {
                    continuation.resumeWithException(e)
                }

                override fun onProgress(percent: Int) {
                }
            }, imageName)
        }


    /**
     * Compression runs synchronously on the caller's dispatcher before the upload starts. Only
     * content types beginning with "image/" are re-encoded; a null or other type is uploaded
     * as-is. Any exception thrown here fails the coroutine instead of escaping the block.
     */
    suspend fun compressAnduploadImageUri(context: Context, uri: Uri, imageName: String, contentType:String?): String = suspendCancellableCoroutine { continuation ->
        try {
            var localUri = uri
            if (contentType != null && contentType.startsWith("image/")) {
                var start = getImageSize(context, localUri)
                // Sizes use integer division, e.g. 1,536,000 bytes logs as 1500KB.
                XMaxLog.e("SharedViewModel", "uploadImageUri=originalSize=${start / 1024}KB")
                localUri = compressImage(context, localUri, imageName)
                var end = getImageSize(context, localUri)
                XMaxLog.e("SharedViewModel", "uploadImageUri=compressedSize=${end / 1024}KB")
            }
            if (imageUploader == null)
            {
                XMaxLog.e("SharedViewModel", "uploadImageUri=imageUploader is null")
                continuation.resumeWithException(Exception("Image uploader not initialized"))
            } else {
                imageUploader!!.uploadImageUri(localUri, object : CosImageUploader.UploadCallback {
                    override fun onSuccess(url: String) {
                        continuation.resume(url) { error ->

                        }
                    }

                    override fun onFailure(e: Exception) {
                        continuation.resumeWithException(e)
                    }

                    override fun onProgress(percent: Int) {
                    }
                }, imageName)
            }
        } catch (e: Exception) {
            XMaxLog.e("SharedViewModel", "uploadImageUri=compressError:${e.message}")
            continuation.resumeWithException(e)
        }
    }

    private fun compressImage(context: Context, uri: Uri, imageName:String): Uri {
        XMaxLog.e("SharedViewModel", "compressImage imageName：$imageName")
        val inputStream = context.contentResolver.openInputStream(uri)
        // Undecodable data gives a null bitmap, so the compress call below throws and the caller's
        // catch fails the upload.
        val bitmap = BitmapFactory.decodeStream(inputStream)
        inputStream?.close()

        val outputStream = ByteArrayOutputStream()
        // 压缩质量（0-100），70是常用值，可根据需求调整
        val quality = 70
        // JPEG has no alpha channel, so any transparency is lost whatever the source format was.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
        val compressedData = outputStream.toByteArray()

        // 保存压缩后的图片（需处理文件路径权限）
        val outputDir = context.cacheDir
        // The name is fixed per imageName, so a second compression with the same name overwrites
        // the earlier file in the cache directory.
        val outputFile = outputDir.resolve("compressed_${imageName}")
        outputFile.writeBytes(compressedData)

        return Uri.fromFile(outputFile)
    }

}
