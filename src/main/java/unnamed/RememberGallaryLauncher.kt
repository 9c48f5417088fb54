/*
 * Lets a composable pick an image or video from the device's content picker, with a
 * media-permission request in front of it. rememberGalleryLauncher builds a permission launcher
 * and a GetContent launcher and passes both to a GalleryLauncherWrapper. That wrapper is also kept
 * in a state holder, so the permission callback, which is created before the wrapper, can still
 * reach it. A picked Uri has its type checked off the main thread before it reaches onResult.
 */
package unnamed

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VIDEO
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.utils.XMaxLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 记住相册启动器
 *
 * @param model 共享的 ViewModel，默认为hiltViewModel，hiltViewModel()是一个Composable 函数，它会根据当前的 Composable 层次结构和依赖注入设置，自动获取或创建 ViewModel 实例
 * @param onResult (Uri) -> Unit 处理图片的回调
 * @param onDenied 权限被拒绝时的回调
 * @return GalleryLauncherWrapper 实例
 */
@Composable
fun rememberGalleryLauncher(
    model: SharedViewModel = hiltViewModel(),
    onResult: ((Uri) -> Unit)? = null,
    onDenied: ((GalleryPermissionDenialType) -> Unit)? = null
): GalleryLauncherWrapper {

    val local = LocalContext.current
    // The Activity lookup only feeds these log lines, and a null result does not stop the
    // launchers from being built.
    val activity = local.findActivity()
    if (activity != null) {
        XMaxLog.e("GalleryLauncherWrapper", activity.javaClass.name)
    } else {
        XMaxLog.e("GalleryLauncherWrapper", "上下文不是一个有效的 Activity，无法请求权限")
    }


    //获取 Compose 应用中当前 Composable 函数的协程作用域，为这个 Composable 定义了协程生命周期为当前Composable生命周期，一旦当前的 Composable 被从组合层次结构中移除，在该 Composable 内部使用此作用域启动的协程将会被取消。
    val scope = rememberCoroutineScope()

    // 创建一个 Mutable State，专门用于存储 GalleryLauncherWrapper 实例
    val galleryLauncherWrapperHolder = remember { mutableStateOf<GalleryLauncherWrapper?>(null) }

    // 选择内容后处理结果
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { result ->
        if (result != null){
            // handleGalleryResult is suspending, so it runs in the composition-bound scope. A null
            // result, as when the picker is cancelled, never reaches onResult.
            scope.launch {
                handleGalleryResult(local, result, onResult, model)
            }
        }
    }


    XMaxLog.d("GalleryLauncherWrapper", "permissionLauncher create")
    // 创建权限请求启动器

    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        XMaxLog.d("GalleryLauncherWrapper", "权限是否授予: ${permissions}")
        // On API 33 and later, both the image grant and the video grant must be true. A missing
        // key counts as denied, because the lookup returns null and null is not equal to true.
        // Older versions check only the storage grant.
        val isGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions[READ_MEDIA_IMAGES] == true && permissions[READ_MEDIA_VIDEO] == true
        } else {
            permissions[READ_EXTERNAL_STORAGE] == true
        }
        XMaxLog.d("GalleryLauncherWrapper", "rememberGalleryLauncher All permissions granted permissions: $permissions")
        XMaxLog.d("GalleryLauncherWrapper", "rememberGalleryLauncher All permissions granted isGranted: $isGranted")
        // 调用存储在状态中的 GalleryLauncherWrapper 实例的 requestPermissionResult 方法
        galleryLauncherWrapperHolder.value?.requestPermissionResult(isGranted) {
            // The holder is read again when this callback runs, so the wrapper launched is the one
            // most recently remembered.
            galleryLauncherWrapperHolder.value?.launch()
        }
    }
    XMaxLog.d("GalleryLauncherWrapper", "galleryLauncherWrapper create")
    // A new wrapper is built and stored in the holder when either launcher or onResult changes.
    // model and onDenied are not keys, so the wrapper keeps the values it was built with.
    val galleryLauncherWrapper = remember(galleryLauncher, permissionLauncher, onResult) {
        GalleryLauncherWrapper(local, galleryLauncher, permissionLauncher, model, model.me?.userId, onDenied).apply {
            // 将创建的 GalleryLauncherWrapper 实例存储到状态中
            galleryLauncherWrapperHolder.value = this
        }
    }

    // The effect restarts whenever the flag's value changes between recompositions, and copies the
    // new value into the shared model.
    LaunchedEffect(galleryLauncherWrapper.showPermissionExplanation) {
        model.showGalleryPermissionExplanation = galleryLauncherWrapper.showPermissionExplanation
    }

    XMaxLog.d("GalleryLauncherWrapper", "galleryLauncherWrapper new")
    return galleryLauncherWrapper
}

/**
 * 查找 Activity 的辅助函数
 * @receiver 当前的上下文
 * @return 如果上下文是一个有效的 Activity，则返回该 Activity；否则返回 null
 */
fun Context.findActivity(): ComponentActivity? {
    var currentContext = this
    // The loop follows baseContext links until it finds a ComponentActivity. It returns null once
    // it reaches a context that is not a ContextWrapper.
    while (currentContext is ContextWrapper) {
        if (currentContext is ComponentActivity) {
            return currentContext
        }
        currentContext = currentContext.baseContext
    }
    return null
}

/**
 * 相册选择结果：只接受图片和视频（取不到类型时照常放行），其它类型提示不支持；
 * 通过后把 Uri 交给 onResult。
 */
private suspend fun handleGalleryResult(
    context: Context,
    uri: Uri,
    onResult: ((Uri) -> Unit)?,
    model: SharedViewModel
) {
    val mimeType = withContext(Dispatchers.IO) { context.contentResolver.getType(uri) }
    XMaxLog.d("GalleryLauncherWrapper", "selected: $uri, type: $mimeType")
    // A null type is let through. For example, "application/pdf" shows the unsupported toast and
    // returns, while "image/png" or "video/mp4" goes on to onResult.
    if (mimeType != null && !mimeType.startsWith("image/") && !mimeType.startsWith("video/")) {
        model.toast(R.string.input_tips_not_support_pictures)
        return
    }
    onResult?.invoke(uri)
}
