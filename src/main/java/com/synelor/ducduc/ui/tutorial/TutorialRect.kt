package com.synelor.ducduc.ui.tutorial

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow

/**
 * 组件在窗口中的区域（像素），供按已放置组件的尺寸计算布局时使用。
 */
fun getRect(coordinates: LayoutCoordinates): Rect = coordinates.boundsInWindow()
