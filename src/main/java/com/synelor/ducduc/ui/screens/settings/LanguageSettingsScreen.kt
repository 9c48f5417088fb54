/*
 * Shows a language picker under a top bar with a back button, marking the current language and
 * handing taps to the language state holder. LanguageSettingScreen reads the current language and
 * the supported-language map from that holder, then passes them, the holder and the Android
 * context into LanguageSettingScreenContent. That function draws one LanguageItem row per map
 * entry. A tap on a row sends its language key back to the holder's changeLanguage, and the newly
 * collected current language moves the check mark to that row.
 */
package com.synelor.ducduc.ui.screens.settings

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.LanguageState
import com.synelor.ducduc.ui.rememberLanguageState
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.theme.textDefaultColor

@Composable
fun LanguageSettingScreen(navController: NavController, width: Dp = 0.dp) {
    // The holder is obtained through the remember helper, so the same instance can serve the
    // collected values below and the click handler passed down.
    val model = rememberLanguageState()
    // collectAsState subscribes to the holder's flows, so a change of language after a tap
    // recomposes the list with the new selection.
    val currentLanguage by model.currentLanguage.collectAsState()
    val isLanguageChanging by model.isLanguageChanging.collectAsState()
    val context = LocalContext.current
    val supportedLanguages by model.supportedLanguages.collectAsState()
    // The width argument is passed on as topPadding, where it sets the height of the top spacer;
    // with the default of 0.dp the bar sits at the very top.
    CommonLayout {
        LanguageSettingScreenContent(
            navController,
            width,
            currentLanguage,
            supportedLanguages,
            model,
            context
        )
    }

}

/**
 * Draws a single tappable white row showing the display name, with a trailing check icon when
 * selected.
 */
@Composable
fun LanguageItem(
    language: String,
    selected: Boolean,
    value: String,
    onClick: (String) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .clickable { onClick(language) }
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = value,
                fontSize = 16.sp,
                color = Color(0xFF333333)
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only the selected row draws the icon; unselected rows leave the inner Row empty,
                // so row heights can differ slightly.
                if (selected) {
                    Icon(
                        painter = painterResource(id = R.drawable.selected_icon),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
        }
    }
    // The divider comes after the Column, not inside it, so it becomes a sibling in the caller's
    // list Column, under the row.
    HorizontalDivider(
        thickness = 0.5.dp,
        color = textDefaultColor.copy(alpha = 0.1f)
    )
}

/**
 * 语言设置页内容：顶部栏 + 支持的语言列表，点击切换语言
 */
@Composable
fun LanguageSettingScreenContent(
    navController: NavController,
    topPadding: Dp,
    currentLanguage: String,
    supportedLanguages: Map<String, String>,
    model: LanguageState,
    context: Context
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF8F8F8))
    ) {
        // This reserves space of the caller-given height above the bar.
        Spacer(modifier = Modifier.height(topPadding).fillMaxWidth())
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_top_back),
                contentDescription = stringResource(R.string.go_back),
                modifier = Modifier
                    .size(34.dp)
                    .clickable { navController.navigateUp() }
            )
            Text(
                text = context.getString(R.string.language_settings),
                color = textDefaultColor,
                fontSize = 14.sp,
                fontFamily = sourceHanBold,
                lineHeight = 21.sp
            )
            // The empty box gives SpaceBetween a third child, so the title sits between the back
            // icon and the right edge instead of being pushed to the end.
            Box(Modifier.size(24.dp)) {}
        }
        Spacer(modifier = Modifier.height(16.dp))
        Column(modifier = Modifier.fillMaxWidth()) {
            // Rows follow the map's iteration order; for example, with {"en" to "English"} and
            // currentLanguage "en", the English row is the one with the check mark.
            supportedLanguages.forEach { (language, name) ->
                LanguageItem(
                    language = language,
                    selected = language == currentLanguage,
                    value = name,
                    onClick = { model.changeLanguage(it) }
                )
            }
        }
    }
}
