/*
 * Draws the template screen's gray header: a full-width box pinned to the top-start of an
 * enclosing Box, whose height adds the top inset to a fixed 86 dp, with a TopBar inside shifted
 * down by that same inset. TemplateBackLayer builds the enclosing Box, wraps the name in state and
 * invokes the class.
 */
package com.synelor.ducduc.ui.screens.template

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.navigation.NavController
import com.synelor.ducduc.ui.theme.commonGrayColor
import androidx.compose.runtime.mutableStateOf

/**
 * Holds the enclosing scope and screen dependencies so that invoke can be called like a
 * composable; topPadding is a raw dp number, not a Dp.
 */
class TemplateTopBarContent(
    private val boxScope: BoxScope,
    private val topPadding: Float,
    private val navController: NavController,
    private val viewModel: TemplateViewModel,
    private val templateName: MutableState<String>
) {

    @Composable
    operator fun invoke(padding: Float, spacing: Dp) {
        Box(
            modifier = boxScope
                .run {
                    Modifier
                        .background(commonGrayColor)
                        .height((86 + topPadding).dp)
                        .fillMaxWidth()
                        .align(Alignment.TopStart)
                },
            contentAlignment = Alignment.TopStart
        ) {
            // Back pops the navigation stack; the action asks the view model to show its share
            // sheet.
            TopBar(
                title = templateName.value,
                modifier = Modifier
                    .offset(y = topPadding.dp)
                    .zIndex(1f),
                onBack = { navController.navigateUp() },
                onAction = { viewModel.showShareSheet() }
            )
        }
    }
}

/**
 * 模板页背景层：标题栏（[TemplateTopBarContent]），作品列表上滑时盖住它下方的部分。
 */
@Composable
internal fun TemplateBackLayer(
    modifier: Modifier,
    topPadding: Dp,
    navController: NavController,
    viewModel: TemplateViewModel,
    templateName: String,
) {
    Box(modifier = modifier.fillMaxWidth()) {
        // Passes its own BoxScope and the inset's raw value, so the header sits at this Box's top.
        TemplateTopBarContent(this, topPadding.value, navController, viewModel, mutableStateOf(templateName))(topPadding.value, 0.dp)
    }
}
