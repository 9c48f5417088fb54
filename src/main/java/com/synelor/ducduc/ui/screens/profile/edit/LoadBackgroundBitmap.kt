package com.synelor.ducduc.ui.screens.profile.edit

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.synelor.ducduc.utils.getBitmapFromUri

/**
 * 输入: uri
 * 输出: 背景位图
 * 作用: 从 URI 加载源图片
 */
suspend fun loadBackgroundBitmap(context: Context, uri: Uri): Bitmap? =
    getBitmapFromUri(context, uri)
