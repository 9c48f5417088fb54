/*
 * Puts photo capture behind the camera permission. launch either starts the capture at once or
 * raises showPermissionExplanation and asks the system. The host must send the permission
 * launcher's answer to handlePermissionResult and the camera launcher's answer to handleResult.
 * takePicture keeps the new cache file's Uri in pendingUri, and handleResult hands it to
 * onImageCaptured only on success, then clears it. A denial is classified with
 * shouldShowRequestPermissionRationale and reported as a PermissionDenialType; a permanent one is
 * also recorded in StateRepository for currentUserId.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.utils.XMaxLog
import java.io.File

/**
 * 相机启动器：先检查相机权限（没有就请求），再拍照写入缓存目录的临时文件，
 * 拍摄成功把该文件的 Uri 交给 onImageCaptured，取消或失败时交 null。
 * 与相册一样，权限授予时清除拒绝记录，选了“不再询问”时记为永久拒绝。
 */
class CameraLauncherWrapper(
    private val context: Context,
    private val cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val sharedViewModel: SharedViewModel,
    private val onImageCaptured: (Uri?) -> Unit,
    private val currentUserId: String? = null,
    private val onPermissionDenied: ((PermissionDenialType) -> Unit)? = null
) {
    /**
     * This is Compose state, so UI that reads it recomposes when it changes. It is true from the
     * permission request until handlePermissionResult runs, and only this class sets it.
     */
    var showPermissionExplanation by mutableStateOf(false)
        private set

    /**
     * The rationale check returns false both before any request and after the user chose "don't
     * ask again". This flag makes sure the second meaning is only taken after this instance has
     * actually asked.
     */
    private var hasRequestedPermission = false

    // 本次拍照的输出文件，结果回来时交给调用方
    private var pendingUri: Uri? = null

    fun launch() {
        val granted = ContextCompat.checkSelfPermission(context, CAMERA) == PackageManager.PERMISSION_GRANTED
        XMaxLog.d(TAG, "launch, camera permission granted: $granted")
        if (granted) {
            StateRepository.getInstance()?.clearPermissionDeniedRecord(CAMERA, currentUserId)
            takePicture()
        } else {
            // 说明弹窗随系统权限请求一起显示，结果回来后关闭
            showPermissionExplanation = true
            hasRequestedPermission = true
            permissionLauncher.launch(CAMERA)
        }
    }

    fun handlePermissionResult(isGranted: Boolean) {
        XMaxLog.d(TAG, "handlePermissionResult: $isGranted")
        showPermissionExplanation = false
        if (isGranted) {
            StateRepository.getInstance()?.clearPermissionDeniedRecord(CAMERA, currentUserId)
            takePicture()
            return
        }
        val activity = context.findActivity()
        // After a request, a missing rationale means the user chose not to be asked again. A null
        // activity or no prior request falls back to FIRST_TIME_DENIAL, and nothing is recorded in
        // that case.
        val denialType = if (activity != null && hasRequestedPermission &&
            !ActivityCompat.shouldShowRequestPermissionRationale(activity, CAMERA)
        ) {
            StateRepository.getInstance()?.recordPermissionPermanentlyDenied(CAMERA, currentUserId)
            PermissionDenialType.DONT_ASK_AGAIN
        } else {
            PermissionDenialType.FIRST_TIME_DENIAL
        }
        onPermissionDenied?.invoke(denialType)
    }

    fun handleResult(success: Boolean) {
        // The Uri is read and cleared before the callback runs, so a repeated or late result
        // yields null rather than an older capture's Uri.
        val uri = pendingUri
        pendingUri = null
        XMaxLog.d(TAG, "handleResult: $success, $uri")
        onImageCaptured(if (success) uri else null)
    }

    private fun takePicture() {
        // mkdirs leaves an existing directory as it is, so repeated captures share the cache
        // camera folder.
        val dir = File(context.cacheDir, "camera").apply { mkdirs() }
        val file = File(dir, "capture_${System.currentTimeMillis()}.jpg")
        // The authority must match a FileProvider declared as packageName + ".fileprovider" whose
        // paths cover this folder; otherwise getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        // The Uri is stored before the launch so that handleResult can find it when the camera
        // answers.
        pendingUri = uri
        cameraLauncher.launch(uri)
    }

    private companion object {
        const val TAG = "CameraLauncherWrapper"
        const val CAMERA = Manifest.permission.CAMERA
    }
}
