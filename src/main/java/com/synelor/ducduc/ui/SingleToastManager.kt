/*
 * Keeps one Toast, and each new message cancels it before showing a short toast via the
 * application context.
 */
package com.synelor.ducduc.ui

import android.content.Context
import android.widget.Toast

/**
 * 全局只保留一个 Toast：新消息先取消正在显示的那条，避免连续提示排队。
 */
object SingleToastManager {
    private var current: Toast? = null

    fun showToast(context: Context, message: String) {
        current?.cancel()
        current = Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT).also { it.show() }
    }
}
