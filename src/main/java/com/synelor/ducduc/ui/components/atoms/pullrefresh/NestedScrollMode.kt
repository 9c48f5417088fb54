package com.synelor.ducduc.ui.components.atoms.pullrefresh

/**
 * How the content and an indicator move while the user pulls the list past its edge.
 */
enum class NestedScrollMode {
    // 内容跟随手势平移，指示器贴在内容的边上一起移动
    Translate,

    // 内容保持不动，指示器从边缘滑出并盖在内容上面
    FixedContent,
}
