/*
 * Defines shared string tags for media, element, template, material and share types, AI task
 * statuses and empty-template ids, plus integer ids for image-selection scenes and AI image tabs.
 * The gif, video and image strings repeat across the element, template and material groups, so a
 * bare string does not show which group it came from. The last few values are read from
 * EnvironmentConfig. The platform list and the currency tip are copied once, when these top-level
 * properties first load. urlPrefix re-reads the config on every access.
 */
package com.synelor.ducduc

import com.synelor.ducduc.config.EnvironmentConfig
import com.synelor.ducduc.ui.components.sheets.SharePlatform

// 媒体类型常量
const val ELEMENT_TYPE_GIF = "gif"
const val ELEMENT_TYPE_VIDEO = "video"
const val ELEMENT_TYPE_IMAGE = "image"

// 元素类型常量
const val ELEMENT_TYPE_EMPTY = "empty"
const val ELEMENT_TYPE_DISABLE = "diasble"

// 模板类型常量
const val TEMPLATE_TYPE_GIF = "gif"
/**
 * These carry the same text as the matching ELEMENT_TYPE_ and MATERIAL_TYPE_ values, so any of
 * them match the same string, for example "video".
 */
const val TEMPLATE_TYPE_VIDEO = "video"
const val TEMPLATE_TYPE_IMAGE = "image"

// 材料类型常量
const val MATERIAL_TYPE_IMAGE = "image"
const val MATERIAL_TYPE_TEMPLATE = "template"
const val MATERIAL_TYPE_PROMPT = "prompt"
const val MATERIAL_TYPE_VIDEO = "video"
const val MATERIAL_TYPE_INPUT  = "input"
const val MATERIAL_TYPE_MULTI_INPUT  = "multi_input"
const val MATERIAL_TYPE_TEXT  = "text"
const val MATERIAL_TYPE_DISABLE = "disable"

// 分享类型常量
const val SHARE_URL_PREFIX = "https://share.example"
const val SHARE_TYPE_TOPIC = "topic"
const val SHARE_TYPE_USER = "user"
const val SHARE_TYPE_CIRCLE = "circle"
const val SHARE_TYPE_ELEMENT = "element"
const val SHARE_TYPE_POST = "post"
// App Store 下载地址
const val APP_STORE_DOWNLOAD_URL = "https://apps.apple.com/app/idYOUR_APP_ID"

/**
 * Statuses are plain uppercase strings, so any comparison against them is exact and
 * case-sensitive.
 */
const val AI_STATUS_SUCCESS = "SUCCESS"
const val AI_STATUS_RUNNING = "RUNNING"
const val AI_STATUS_FAILED = "FAILED"

const val GOOGLE_WEB_CLIENT_ID = "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com"

// 空模板ID常量
const val NO_TEMPLATE_ID_IMAGE = "no-template"
const val NO_TEMPLATE_ID_VIDEO = "video-no-template"

// 图片选择场景常量
const val IMAGE_SELECT_SCENE_HOME = 0
/**
 * Scene ids run from 0 to 8 with no repeats, so a single Int tells every scene apart.
 */
const val IMAGE_SELECT_SCENE_PUBLISH = 1

const val IMAGE_SELECT_SCENE_POSTDETAIL = 2
const val IMAGE_SELECT_SCENE_AIMAGIC = 3

const val IMAGE_SELECT_SCENE_POSTDETAIL_REMIX = 4

const val IMAGE_SELECT_SCENE_TOPIC_COVER = 5
const val IMAGE_SELECT_SCENE_TOPIC = 6

const val IMAGE_SELECT_SCENE_CIRCLE_DETAIL = 7
const val IMAGE_SELECT_SCENE_TOPIC_SHOW_IMAGES = 8
// AIImage页面的tab索引
const val AIIMAGE_TAB_INDEX_GIFIFY = 0
const val AIIMAGE_TAB_INDEX_REMIX = 1
const val AIIMAGE_TAB_INDEX_BRAINSTORM = 2

// 创作页面的二次创作 mode Tag
const val AIMAGIC_MODE_SECOND_CREATION = "aimagic_mode_second_creation"

// 帖子元素提交来源类型常量
const val POST_ELEMENT_FROM_TYPE_DEFAULT = "default"
const val POST_ELEMENT_FROM_TYPE_IMAGE_SELECT = "image_select"

// 应用宝链接常量
const val YING_YONG_BAO_LINK = "https://a.app.qq.com/o/simple.jsp?pkgname=com.synelor.ducduc&fromcase=70051&g_f=1182517&scenevia=XQYFX"

/** 默认分享平台（来自环境配置）。 */
val DEFAULT_SHARE_PLATFORMS: List<com.synelor.ducduc.ui.components.sheets.SharePlatform> =
    EnvironmentConfig.defaultSharePlatforms.map {
        // Builds one SharePlatform per configured entry, in the same order, copying id, channel,
        // name and iconRes. The result is fixed after the first load, so later changes to the
        // config list are not reflected here.
        com.synelor.ducduc.ui.components.sheets.SharePlatform(
            id = it.id,
            channel = it.channel,
            name = it.name,
            iconRes = it.iconRes,
        )
    }

/** 资产 URL 前缀（来自环境配置）。 */
val urlPrefix: String get() = EnvironmentConfig.assetsUrlPrefix

/** 同 urlPrefix，供函数形式的调用方使用。 */
@JvmName("urlPrefixValue")
fun getUrlPrefix(): String = urlPrefix

/** 货币不足提示文案（来自环境配置）。 */
val CURRENCY_RUN_OUT_TIP: String = EnvironmentConfig.currencyRunOutTip
