package com.synelor.ducduc

// 魔术打开AIMagicScreen页面【创作】的入口场景标识
enum class SceneToOpenAIMagic {
    Others,  // 默认
    MyGenerated,  // “主页(我的人物)页面” 和 “我的图片点击” 入口进入【创作】页
    MyComment,  // “主页（评论界面为我的)页面” 和 “评论图片点击” 和 “点赞图片点击” 入口进入【创作】页
    PostDetail, // “帖子详情页面” 和 "帖子详情(评论为我的)页" 的帖子元素图片点击
    PublishPost, // 发布动效
    Template // 模板页
}
