/*
 * Builds and remembers a CameraLauncherWrapper wired to two activity-result launchers, one for
 * taking a picture and one for requesting a permission. Both launcher callbacks forward results
 * through a mutable reference, because the wrapper can only be built after the launchers exist.
 * The wrapper's permission-explanation flag is then mirrored into the SharedViewModel.
 */
package unnamed

import android.net.Uri

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel

import com.synelor.ducduc.ui.SharedViewModel

/**
 * 相机启动器
 */
@Composable
fun rememberCameraLauncher(
    key: String,
    model: SharedViewModel = hiltViewModel(),
    onImageCaptured: (Uri?) -> Unit,
    onPermissionDenied: ((PermissionDenialType) -> Unit)? = null,
): CameraLauncherWrapper {
    val context = LocalContext.current
    // Results that arrive while this reference is still null are ignored by the safe calls below.
    val launcherWrapperRef = remember { mutableStateOf<CameraLauncherWrapper?>(null) }
    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success ->
        launcherWrapperRef.value?.handleResult(success)
    }

    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        launcherWrapperRef.value?.handlePermissionResult(isGranted)
    }

    // A new wrapper is built only when context, a launcher or onImageCaptured changes; changes to
    // model, onPermissionDenied or the user id keep the old wrapper.
    val launcherWrapper = remember(context, cameraLauncher, permissionLauncher, onImageCaptured) {
        CameraLauncherWrapper(
            context = context,
            cameraLauncher = cameraLauncher,
            permissionLauncher = permissionLauncher,
            sharedViewModel = model,
            onImageCaptured = onImageCaptured,
            currentUserId = model.me?.userId,
            onPermissionDenied = onPermissionDenied  // 传入权限被拒绝回调
        ).also {
            // Assigned inside the remember block, so both launcher callbacks always reach the most
            // recently built wrapper.
            launcherWrapperRef.value = it
        }
    }

// 同步权限说明对话框显示状态
// 从 Wrapper 暴露的状态同步到 ViewModel
    LaunchedEffect(launcherWrapper.showPermissionExplanation) {
        model.showCameraPermissionExplanation = launcherWrapper.showPermissionExplanation
    }

    return launcherWrapper
}
