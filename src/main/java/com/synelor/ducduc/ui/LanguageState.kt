/*
 * Holds the app language as StateFlows on a single lazily built instance and changes it through
 * AppCompatDelegate's application locales. Both composables read that same instance, and
 * rememberCurrentLanguageState recomposes when the language changes.
 */
package com.synelor.ducduc.ui

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.core.os.LocaleListCompat
import com.synelor.ducduc.domain.LanguageValue
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 应用语言：支持的语言（代码 -> 该语言下的名称）、当前语言、切换中标记。
 * 切换通过 AppCompatDelegate 设置应用级语言，系统会重建界面。
 */
class LanguageState internal constructor() {

    /**
     * Has one entry per LanguageValue, keyed by its value, with the name written in that language
     * itself; a tag en would map to English.
     */
    private val _supportedLanguages = MutableStateFlow(
        LanguageValue.entries.associate { language ->
            val locale = Locale.forLanguageTag(language.value)
            language.value to locale.getDisplayLanguage(locale)
        }
    )
    val supportedLanguages: StateFlow<Map<String, String>> = _supportedLanguages.asStateFlow()

    /**
     * This must stay below _supportedLanguages, because resolveCurrentLanguage reads that flow
     * during construction.
     */
    private val _currentLanguage = MutableStateFlow(resolveCurrentLanguage())
    val currentLanguage: StateFlow<String> = _currentLanguage.asStateFlow()

    private val _isLanguageChanging = MutableStateFlow(false)
    val isLanguageChanging: StateFlow<Boolean> = _isLanguageChanging.asStateFlow()

    /** 切换到 language（须为支持的语言代码），与当前相同时不做处理 */
    fun changeLanguage(language: String) {
        if (language == _currentLanguage.value || language !in _supportedLanguages.value) return
        _isLanguageChanging.value = true
        try {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language))
            // Updated only after setApplicationLocales returns. If that call throws, the current
            // language stays as it was and finally still clears the flag.
            _currentLanguage.value = language
        } finally {
            _isLanguageChanging.value = false
        }
    }

    /** 应用级语言优先，其次系统语言；都不在支持列表时取第一个支持的语言 */
    private fun resolveCurrentLanguage(): String {
        val supported = _supportedLanguages.value.keys
        // When no application locale is set this gives null, and the system language is used
        // instead. For example, an unsupported system language fr falls back to the first
        // supported key.
        val appLanguage = AppCompatDelegate.getApplicationLocales()[0]?.language
        val language = appLanguage ?: Locale.getDefault().language
        return if (language in supported) language else supported.first()
    }

    companion object {
        internal val instance by lazy { LanguageState() }
    }
}

@Composable
fun rememberLanguageState(): LanguageState = remember { LanguageState.instance }

/** 当前语言：(语言代码, 该语言下的名称)，切换语言后随之更新 */
@Composable
fun rememberCurrentLanguageState(): Pair<String, String> {
    val state = rememberLanguageState()
    val language by state.currentLanguage.collectAsState()
    val names by state.supportedLanguages.collectAsState()
    // Falls back to the code itself when the map has no name for it.
    return language to (names[language] ?: language)
}
