/*
 * Opens a content picker only after the media-read permissions are held. It asks for
 * READ_MEDIA_IMAGES and READ_MEDIA_VIDEO on API 33 and up, and READ_EXTERNAL_STORAGE below that.
 * launch and checkPermission both go through checkAndRequestPermissions, which runs the given
 * action at once when every permission is granted. Otherwise it raises the explanation flag and,
 * when no rationale is due, starts the permission launcher. The launcher's outcome has to be
 * passed back through requestPermissionResult, which clears or records denials in StateRepository
 * per permission and uid and reports the denial type. currentPermissions and
 * hasRequestedPermission carry state from the request to that result.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.utils.XMaxLog

class GalleryLauncherWrapper(private val context: Context,
                             private val actualLauncher: ManagedActivityResultLauncher<String, Uri?>,
                             private val permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
                             private val sharedViewModel: SharedViewModel,
                             private val uid: String? = null,
                             private val onPermissionDenied: ((GalleryPermissionDenialType) -> Unit)? = null) {
    /**
     * Becomes true whenever a check finds a permission missing, and returns to false only after a
     * result is handled; as Compose state, readers recompose when it changes.
     */
    var showPermissionExplanation by mutableStateOf(false)
        private set

    // 标记是否已经请求过权限
    private var hasRequestedPermission by mutableStateOf(false)

    // 标记是否需要请求视频权限（针对Android 13+）
    private var needsVideoPermission by mutableStateOf(false)

    /**
     * Holds the array from the latest check that found a permission missing; the result handler
     * clears or records denials against this list, so it stays empty until such a check happens.
     */
    private var currentPermissions: Array<String> = emptyArray()

    /**
     * When permissions are missing, the picker is not opened from here even if the user later
     * grants them; that path runs through the callback given to requestPermissionResult.
     */
    fun launch() {
        checkAndRequestPermissions {
            launchGallery()
        }
    }
    fun checkPermission(call: () -> Unit){
        XMaxLog.d("GalleryLauncherWrapper","checkPermission")
        checkAndRequestPermissions {
            call.invoke()
        }
    }

    private fun checkAndRequestPermissions(onPermissionsGranted: () -> Unit) {
        XMaxLog.d("GalleryLauncherWrapper","checkAndRequestPermissions")
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            )
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        // On API 33 and up both image and video must be granted; if either is missing, the whole
        // array goes to the request.
        val allPermissionsGranted = permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        XMaxLog.d("GalleryLauncherWrapper","allPermissionsGranted:$allPermissionsGranted")
        if (allPermissionsGranted) {
            // 权限已授予，清除所有相关的拒绝记录
            permissions.forEach { permission ->
                StateRepository.getInstance()?.clearPermissionDeniedRecord(permission, uid)
            }
            onPermissionsGranted()
        } else {
            // 检查是否应该显示权限说明
            showPermissionExplanation = true
            currentPermissions = permissions // 保存当前请求的权限列表
            val activity = getActivityFromContext(context)
            // Without a reachable activity this is false, so the system dialog is launched
            // directly.
            val shouldShowRationale = activity?.let { act ->
                permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(act, it) }
            } ?: false

            if (shouldShowRationale) {
                // 如果应该显示理由，等待用户选择说明或关闭对话框
                XMaxLog.d("GalleryLauncherWrapper", "Showing permission explanation for: ${permissions.joinToString()}")
            } else {
                XMaxLog.d("GalleryLauncherWrapper","准备请求权限: ${permissions.contentToString()}")
                // Read by checkPermissionDenialType: a denial that shows no rationale counts as
                // don't-ask-again only once this is set, and nothing here resets it.
                hasRequestedPermission = true

                permissionLauncher.launch(permissions)
                XMaxLog.d("GalleryLauncherWrapper","launch 已调用")
            }
        }
    }

    private fun launchGallery() {
        XMaxLog.d("GalleryLauncherWrapper","launchGallery")
        actualLauncher.launch("*/*")
    }

    /**
     * 权限请求结果回调
     */
    fun requestPermissionResult(isGranted: Boolean, call: () -> Unit) {
        XMaxLog.d("GalleryLauncherWrapper","requestPermissionResult:$isGranted")
        // 直接调用内部处理函数
        handlePermissionResultInternal(isGranted, call)
    }

    /**
     * The granted flag is whatever the caller passes in; permissions are not re-checked here.
     */
    private fun handlePermissionResultInternal(allPermissionsGranted: Boolean, onAllPermissionsGranted: () -> Unit) {
        XMaxLog.d("GalleryLauncherWrapper","handlePermissionResultInternal:$allPermissionsGranted")
        if (allPermissionsGranted) {
            // 权限授予，清除所有相关的拒绝记录
            currentPermissions.forEach { permission ->
                StateRepository.getInstance()?.clearPermissionDeniedRecord(permission, uid)
            }
            onAllPermissionsGranted()
        } else {
            // 检查用户是否选择了"不再询问"
            val denialType = checkPermissionDenialType()

            // 如果是"不再询问"，记录为永久拒绝
            if (denialType == GalleryPermissionDenialType.DONT_ASK_AGAIN) {
                // Marks every permission of the last request as permanently denied under uid,
                // which may be null.
                currentPermissions.forEach { permission ->
                    StateRepository.getInstance()?.recordPermissionPermanentlyDenied(permission, uid)
                }
            }

            onPermissionDenied?.invoke(denialType)
        }

        // 无论结果如何，都重置UI状态
        showPermissionExplanation = false
    }

    private fun checkPermissionDenialType(): GalleryPermissionDenialType {
        val activity = getActivityFromContext(context)
        if (activity != null) {
            val anyShouldShowRationale = currentPermissions.any { permission ->
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
            }

            XMaxLog.d("GalleryLauncherWrapper", "Permissions: ${currentPermissions.joinToString()}, " +
                    "anyShouldShowRationale: $anyShouldShowRationale, hasRequestedPermission: $hasRequestedPermission")

            // 如果所有权限都无法显示理由，且已经请求过权限，说明用户选择了"不再询问"
            return if (!anyShouldShowRationale && hasRequestedPermission) {
                GalleryPermissionDenialType.DONT_ASK_AGAIN
            } else {
                GalleryPermissionDenialType.FIRST_TIME_DENIAL
            }
        } else {
            XMaxLog.e("GalleryLauncherWrapper", "Activity is null")
            // With no activity, the denial is treated as first-time, so nothing is recorded as
            // permanent.
            return GalleryPermissionDenialType.FIRST_TIME_DENIAL
        }
    }

    /**
     * Walks baseContext through nested ContextWrapper layers until it finds a ComponentActivity,
     * or stops at the first context that is not a wrapper.
     */
    private fun getActivityFromContext(context: Context): ComponentActivity? {
        var ctx = context
        while (ctx is ContextWrapper) {
            if (ctx is ComponentActivity) {
                return ctx
            }
            ctx = ctx.baseContext
        }
        return ctx as? ComponentActivity
    }

}
