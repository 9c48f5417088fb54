/*
 * Request language; value holds its string form.
 */
package com.synelor.ducduc.domain

/**
 * 请求使用的语言。
 */
enum class LanguageValue(val value: String) {
    ZH("zh"),
}
