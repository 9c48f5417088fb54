package com.synelor.ducduc

/**
 * 选图、二创时可选的媒体类型。typeName 为接口与 MediaStore 查询使用的类型名，
 * typeTitleCnOfCreation 为二创类型选择里显示的中文名。
 * 二创类型选择框按下标取 entries，所以 IMAGE、GIF、VIDEO 须排在最前且保持此顺序。
 */
enum class MediaType(val typeName: String, val typeTitleCnOfCreation: String) {
    IMAGE("image", "图片"),
    GIF("gif", "动图"),
    VIDEO("video", "视频"),
    ALL("all", "全部"),
}
