/*
 * Holds a share card's text, thumbnail, landing link and target id, folding three alternative
 * parameter spellings into one field each.
 */
package com.synelor.ducduc.network.model

/**
 * 分享到微信/QQ 的网页卡片：标题、描述、缩略图地址与落地页地址，id 为被分享对象。
 * 调用方有三种写法：imageUrl/url/platformId，thumbUrl/webpageUrl/userId，imagePath/jumpUrl，
 * 各组是同一组字段的别名，传哪组都落到 imageUrl、url、id。
 */
class ShareContent(
    val title: String,
    val description: String,
    imageUrl: String? = null,
    url: String? = null,
    platformId: String? = null,
    thumbUrl: String? = null,
    webpageUrl: String? = null,
    userId: String? = null,
    imagePath: String? = null,
    jumpUrl: String? = null,
) {
    /**
     * The first non-null argument wins, in order imageUrl, thumbUrl, imagePath; if all are null,
     * the field is null.
     */
    val imageUrl: String? = imageUrl ?: thumbUrl ?: imagePath
    /**
     * Same precedence: url, then webpageUrl, then jumpUrl.
     */
    val url: String? = url ?: webpageUrl ?: jumpUrl
    /**
     * Only two aliases feed id, so a caller passing only imagePath and jumpUrl gets a null id.
     */
    val id: String? = platformId ?: userId
}
