/*
 * Starts the application under Hilt and runs startup in a fixed order. It sets up device, log and
 * context holders, then installs the custom crash handler. Push, reporting and OAID run only if a
 * consent key is stored. After that it sets up FFmpeg, crash reporting, key-value storage, caches
 * and foreground tracking. It also builds the Coil ImageLoader as an ImageLoaderFactory, with
 * Coil's GIF decoding and size-limited memory and disk caches.
 */
package com.synelor.ducduc

import android.app.Application
import android.os.Build
import coil.ComponentRegistry
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.tencent.bugly.crashreport.CrashReport
import com.synelor.ducduc.cache.AppCacheManager
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.config.EnvironmentConfig
import com.synelor.ducduc.feature.push.XMaxPushManager
import com.synelor.ducduc.track.InitReport
import com.synelor.ducduc.utils.AppForegroundTracker
import com.synelor.ducduc.utils.DeviceUtils
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.MmkvUtil
import com.synelor.ducduc.utils.SharedPrefsUtil
import com.synelor.ducduc.utils.XMaxLog
import com.synelor.ducduc.utils.initOaidAfterPrivacyConsent
import dagger.hilt.android.HiltAndroidApp
import io.microshow.rxffmpeg.RxFFmpegInvoke
import timber.log.Timber

@HiltAndroidApp(Application::class)
class DucDucApplication : Hilt_DucDucApplication(), ImageLoaderFactory {
    override fun onCreate() {
        // The custom exception handler is built after the logging setup, so it wraps whatever
        // default handler existed at that point.
        super.onCreate()
        
        // 初始化 DeviceUtils
        DeviceUtils.init(this)
        
        // 初始化 XMaxLog 日志系统
        XMaxLog.init(this)
        // 初始化全局上下文持有者
        GlobalHolder.bindApplication(this)
        // 设置全局异常捕获
        Thread.setDefaultUncaughtExceptionHandler(CustomExceptionHandler(this))

        // 初始化隐私协议相关的SDK（仅在用户同意隐私协议后）
        // 检查是否已经同意隐私协议（注意：使用非Hilt注入的SharedPreferences）
        val prefs = baseContext.getSharedPreferences("PrivateEnable", MODE_PRIVATE)
        // Consent is judged only by whether the "Enable" key exists, whatever its value. Without
        // the key, push, reporting and OAID are skipped for this whole process run.
        if (prefs.contains("Enable")) {
            // 如果启用推送服务，初始化推送管理器
            if (EnvironmentConfig.enablePushService) {
                // Push needs both stored consent and the environment flag.
                XMaxPushManager.init(this)
            }
            // 初始化业务数据上报
            InitReport(this)
            // 获取 OAID
            initOaidAfterPrivacyConsent((this))
        }
        
        // 初始化RxFFmpeg
        initRxFFmpeg()

        CrashReport.initCrashReport(applicationContext)

        // 初始化 SharedPrefsUtil（用于轻量级 key-value 数据存储）
        SharedPrefsUtil.init(this)
        // 初始化 MMKV（用于高效的 key-value 数据存储）
        MmkvUtil.init(this)

        GlobalCacheManager.loadCachesFromStorage(this)

        // 初始化应用进出前台追踪
        AppForegroundTracker.init(this)

        AppCacheManager.checkNewUserAndMarkAsOld()
    }

    /**
     * Any failure here is logged and swallowed, so startup continues without FFmpeg debug setup.
     */
    private fun initRxFFmpeg() {
        try {
            RxFFmpegInvoke.getInstance().setDebug(false)
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e(e, "RxFFmpeg初始化失败")
        }
    }

    /**
     * The memory cache takes 25% of the app's available memory; with 256 MB available, that is
     * about 64 MB. The disk cache takes 2% of free disk space under cacheDir/image_cache.
     */
    override fun newImageLoader(): ImageLoader {
        // API 28 及以上使用 ImageDecoder 解码动图，否则使用 GifDecoder
        val components = ComponentRegistry.Builder().apply {
            // Build.VERSION_CODES.P is API 28.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                add(ImageDecoderDecoder.Factory())
            } else {
                add(GifDecoder.Factory())
            }
        }.build()
        // With respectCacheHeaders(false), HTTP cache-control headers are ignored, so cached
        // images are reused whatever the server's headers say.
        return ImageLoader.Builder(this)
            .components(components)
            .memoryCache { MemoryCache.Builder(this).maxSizePercent(0.25).build() }
            .diskCache {
                DiskCache.Builder()
                    .directory(cacheDir.resolve("image_cache"))
                    .maxSizePercent(0.02)
                    .build()
            }
            .respectCacheHeaders(false)
            .build()
    }

}
