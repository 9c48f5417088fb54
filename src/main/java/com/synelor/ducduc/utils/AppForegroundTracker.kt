/*
 * Counts started activities through lifecycle callbacks, and isForeground stays true while that
 * count is above zero. init registers only once, guarded by registered, so repeated calls do not
 * count events twice. Only the started and stopped callbacks change state; the others do nothing.
 */
package com.synelor.ducduc.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 应用进出前台追踪：统计处于 started 状态的 Activity 个数，
 * 从 0 变为 1 时应用进入前台，从 1 变为 0 时退到后台。
 */
object AppForegroundTracker : Application.ActivityLifecycleCallbacks {
    private const val TAG = "AppForegroundTracker"

    private var startedActivityCount = 0
    private var registered = false

    /** 当前是否有 Activity 处于可见状态 */
    val isForeground: Boolean
        get() = startedActivityCount > 0

    fun init(app: Application) {
        if (registered) return
        registered = true
        app.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        // Example: A starts (1), then B starts (2), then A stops (1). Nothing is logged, so
        // switching activities is not reported as going to the background.
        startedActivityCount++
        if (startedActivityCount == 1) {
            XMaxLog.d(TAG, "App进入前台: ${activity.javaClass.simpleName}")
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // A configuration change stops and restarts the activity; that brief 0 still counts.
        if (startedActivityCount > 0) startedActivityCount--
        if (startedActivityCount == 0) {
            XMaxLog.d(TAG, "App退到后台: ${activity.javaClass.simpleName}")
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
