package com.synelor.ducduc.ui.screens.draw

/**
 * 画板操作栏的功能项
 */
enum class DrawActionItem {
    ADD_TEXT,       // 添加文字
    ADD_STICKER,    // 添加贴纸
    KEEP_BRUSH,     // 保留笔触
    ADD_REFERENCE,  // 参考图
    GENERATE_MODE,  // 生成方式
    ADD_IMAGE,      // 导入图片
    SETTINGS,       // 设置
    UNDO,           // 撤销
    REDO,           // 重做
    CLEAN,          // 清空
}
