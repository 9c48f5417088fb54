/*
 * Lists the scenes from which the large image preview can open.
 */
package com.synelor.ducduc

/** 打开大图预览的场景；Others 之外的场景会在预览中显示评论数等额外信息 */
enum class SceneToShowImagePreview {
    Others,
    PostDetail,
    PublishPost,
    MyComment,
    MyGenerated,
}
