/*
 * Lists the scenes in which a post element can be shown.
 */
package com.synelor.ducduc

/** 展示帖子元素的场景，决定从元素进入 AI 魔法页时的来源 */
enum class SceneToShowPostElement {
    PostDetail,
    PublishPost,
    MyComment,
    MyGenerated,
}
