/*
 * Reports whether the app may write external storage: from Android 10 (API 29) on it returns true
 * without checking, and below that it checks the WRITE_EXTERNAL_STORAGE grant.
 */
package com.synelor.ducduc.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

fun checkStoragePermission(context: Context): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        return true
    } else {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }
}
