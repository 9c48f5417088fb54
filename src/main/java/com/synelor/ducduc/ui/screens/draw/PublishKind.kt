package com.synelor.ducduc.ui.screens.draw

/**
 * 作品类型；value 为服务端 kind 字段的取值
 */
enum class PublishKind(val value: String) {
    Doodle("Doodle"),        // 涂鸦
    InPaint("InPaint"),      // 局部重绘
    LineArt("LineArt"),      // 线稿
    FreeStyle("FreeStyle"),  // 自由画
    ImageText("ImageText"),  // 图文
    AlbumArt("AlbumArt"),    // 相册画
    Post("Post"),            // 普通帖子
}
