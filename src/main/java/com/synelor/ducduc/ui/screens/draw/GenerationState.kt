/*
 * Holds the Compose state of a drawing session: the generation inputs and result, screen flags,
 * canvas size, brush, and uploaded image paths. Every field is snapshot state, so composables that
 * read it recompose and StateObserver's snapshotFlow sees its changes.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import com.synelor.ducduc.domain.GenerateMode
import com.synelor.ducduc.domain.GenerateStatus
import com.synelor.ducduc.domain.PromptItem
import com.synelor.ducduc.network.model.PromptStructModel
import kotlin.random.Random

/**
 * 画图生成参数。图片字段为上传后的路径或 base64 图片串。
 */
class GenerationState {
    // 会话 id，即本次作画对应的草稿 uid
    var sessionId by mutableStateOf("")
    // 生成结果
    var artwork by mutableStateOf<String?>(null)
    /**
     * Each new state starts with a random seed from 0 up to, but not including, Int.MAX_VALUE.
     */
    var generateSeed by mutableStateOf(Random.nextInt(0, Int.MAX_VALUE))
    // 画布内容：graffiti 为笔画层，allContent 为笔画连同背景的整幅画面
    var graffiti by mutableStateOf<String?>(null)
    var allContent by mutableStateOf<String?>(null)
    // 保留笔触：去掉透明度的笔画图与笔画的透明度遮罩
    var graffitiWithoutAlpha by mutableStateOf<String?>(null)
    var graffitiAlpha by mutableStateOf<String?>(null)
    // 局部重绘的笔画层及其遮罩
    var stroke by mutableStateOf<String?>(null)
    var strokeMask by mutableStateOf<String?>(null)
    var keepMask by mutableStateOf<String?>(null)
    /**
     * GLOBAL is the default. CanvasModeScreen switches LineArt to FREE and InPaint to LOCAL.
     */
    var generateStatus by mutableStateOf(GenerateStatus.GLOBAL)
    var generateMode by mutableStateOf(GenerateMode.FAST)
    // 参考图（角色 / 风格），空串表示没有
    var characterRef by mutableStateOf("")
    var styleRef by mutableStateOf("")
    var backgroundRef by mutableStateOf<String?>(null)
    var backgroundColor by mutableStateOf(Color.White)
    // 画集 id 及其固定提示词
    var albumId by mutableStateOf<String?>(null)
    var albumPrompts by mutableStateOf<List<PromptItem>>(emptyList())
    // 用户选择的提示词
    var selectedPrompts by mutableStateOf<List<PromptItem>>(emptyList())
    // 参数改变后需要重新生成
    var needGenerate by mutableStateOf(false)

    /** 发给生成接口的提示词：画集提示词在前，英文以逗号分隔 */
    val promptString: String
        get() = (albumPrompts + selectedPrompts).mapNotNull { it.en?.takeIf { en -> en.isNotBlank() } }
            .joinToString(",")

    /**
     * Uses the same album-first order as promptString but keeps every item, including those that
     * promptString drops for a missing or blank English text.
     */
    val promptStruct: PromptStructModel
        get() = PromptStructModel(albumPrompts + selectedPrompts)
}

/**
 * 画板界面状态
 */
class DrawUIState {
    /**
     * regenerate uses this flag as a lock: a call made while it is true only sets isDirty.
     */
    var isGenerating by mutableStateOf(false)
    var isRefining by mutableStateOf(false)
    var isReportingStroke by mutableStateOf(false)
    // 生成/上报进行中又有新的改动
    var isDirty by mutableStateOf(false)
    var isUndoable by mutableStateOf(false)
    var isRedoable by mutableStateOf(false)
    // 画板遮罩及其提示
    var showMask by mutableStateOf(false)
    var maskMessage by mutableStateOf("")
}

/**
 * 画布配置：像素宽高与宽高比（宽/高）
 */
class CanvasConfig {
    /**
     * 1024×1024 and scale 1 are starting values. FreeStyleModeBoxContent overwrites width and
     * height with the board's measured pixels.
     */
    var width by mutableStateOf(1024)
    var height by mutableStateOf(1024)
    var imageScale by mutableStateOf(1f)
}

/**
 * 当前画笔
 */
class BrushState {
    var color by mutableStateOf(Color.Black)
    /**
     * An int state holder avoids boxing the width on each write.
     */
    var strokeWidth by mutableIntStateOf(8)
    var brushType by mutableStateOf(com.synelor.ducduc.ui.components.board.BrushType.Normal)
}

/**
 * 画布图片上传后的路径；originalImagePath 为导入的原图（线稿 / 局部重绘）
 */
class CanvasImagePathState {
    var artworkPath by mutableStateOf<String?>(null)
    var graffitiPath by mutableStateOf<String?>(null)
    var originalImagePath by mutableStateOf<String?>(null)
}
