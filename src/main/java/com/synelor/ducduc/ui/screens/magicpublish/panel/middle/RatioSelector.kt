/*
 * A Compose drop-down for choosing an aspect ratio. The current ratio is shown as one item;
 * tapping it either shows a toast saying there is no other ratio or expands an animated list of
 * the other ratios above it. Picking from that list stores the choice in tempSelectedRatio and
 * sets isAnimating, and an effect waits one animation duration before committing it to
 * selectedRatio, calling onRatioChange and collapsing the list. A change of defaultRatio, key or
 * the view model's ratioSelectorKey resets the expanded and animating flags, and while the view
 * model reports publishing, every item's click is disabled.
 */
package com.synelor.ducduc.ui.screens.magicpublish.panel.middle

import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel
import com.synelor.ducduc.ui.theme.textDefaultColor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// 1. 创建动画常量
private const val duration = 150


@Composable
fun RatioSelector(
    defaultRatio: String? = null,
    ratios: List<String>? = null,
    key: Int? = null,
    viewModel: MagicPublishViewModel? = null,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    onRatioChange: ((String) -> Unit)? = null,
) {
    // Nothing is drawn and no state is remembered while ratios is null or empty or defaultRatio is
    // null.
    if (ratios.isNullOrEmpty() || defaultRatio == null) {
        return
    }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // selectedRatio is the ratio shown in the always-visible bottom item; tempSelectedRatio holds
    // the pending choice until the delayed commit copies it over.
    var selectedRatio by remember { mutableStateOf(defaultRatio) }
    var isExpanded by remember {mutableStateOf(false)}
    var isAnimating by remember { mutableStateOf(false) }
    // 2. 自动派生不选中的 ratios
    val unSelectedRatios by remember(ratios) {
        // Reading selectedRatio inside derivedStateOf makes the list recompute when the selection
        // changes, and keying remember on ratios rebuilds it for a new list. For example, ratios
        // ["1:1", "9:16", "16:9"] with "9:16" selected gives ["1:1", "16:9"].
        derivedStateOf {
            ratios?.filter { it != selectedRatio }
        }
    }
    var tempSelectedRatio by remember { mutableStateOf(selectedRatio) }

    // Runs again each time defaultRatio changes, overriding any local choice with it and closing
    // the list.
    LaunchedEffect(defaultRatio) {
        selectedRatio = defaultRatio
        tempSelectedRatio= selectedRatio
        isExpanded = false
        isAnimating = false
    }

    // 当viewModel 更新 key 时，也要重置状态
    LaunchedEffect(key, viewModel?.ratioSelectorKey) {
        // Restarts when either key changes; it only collapses the list and leaves the current
        // selection unchanged.
        isExpanded = false
        isAnimating = false
    }
    // 3. 处理动画完成后的状态更新
    LaunchedEffect(isAnimating ) {
        // The effect restarts on every change of isAnimating, so this guard ends the run started
        // when the flag is cleared, including the clear done below.
        if (!isAnimating) return@LaunchedEffect
        // Waiting the same 150 ms used by the transitions lets the tapped item show its border
        // before the list closes.
        delay(duration.toLong())
        // 将临时选中的比例（tempSelectedRatio）设置为最终选中的比例（selectedRatio）
        // 这是因为 tempSelectedRatio 是在用户点击展开项时临时更新的，
        // 而 selectedRatio 是最终确定并显示在顶部的比例
        scope.launch {
            selectedRatio = tempSelectedRatio
            onRatioChange?.invoke(tempSelectedRatio)
        }
        // Clearing the flag restarts this effect, which then returns at the guard above.
        isAnimating = false
        isExpanded = false  // 关闭展开的列表
    }

    // 4. 拆分点击处理逻辑 ，handleRatioClick初始化
    val handleRatioClick: (String) -> Unit = { ratio ->
        when {
            // This lambda is attached only to the bottom item, so here ratio equals selectedRatio.
            // Tapping it again reports it at once and collapses the list without the delayed
            // commit.
            isExpanded -> {  // 展开状态下的点击
                tempSelectedRatio = ratio  // 先更新临时选中的比例
                onRatioChange?.invoke(ratio)
                isAnimating = false  // 不走延迟动画
                isExpanded = false   // 折叠展开项
            }
            // Reached when the only ratio is the selected one, for example ratios ["1:1"] with
            // "1:1" selected.
            unSelectedRatios.isNullOrEmpty() -> {
                val text = context.getString(R.string.template_has_no_other_ratio, selectedRatio);
                sharedViewModel.toast(text)
            }
            else ->   isExpanded = true  // 展开比例选择列表
        }
    }

    // The list grows downward from its top edge while fading in; both parts take 150 ms with
    // linear easing.
    val enterTransition = expandVertically(
        animationSpec = tween(duration, easing = LinearEasing),
        expandFrom = Alignment.Top
    ) + fadeIn(
        animationSpec = tween(duration, easing = LinearEasing),
        initialAlpha = 0f
    )
    // The reverse of the enter transition: the list shrinks toward its top edge while fading out.
    val exitTransition = shrinkVertically(
        animationSpec = tween(duration, easing = LinearEasing),
        shrinkTowards = Alignment.Top
    ) + fadeOut(
        animationSpec = tween(duration, easing = LinearEasing),
        targetAlpha = 0f
    )

    Box(
        modifier = Modifier
            .background(Color(0xFFE0FFE1).copy(alpha = 0.1F), RoundedCornerShape(14.dp))
            .padding(horizontal = 4.dp)
    ) {
        Column (horizontalAlignment = Alignment.CenterHorizontally){
            Log.e("getCurrentTemplateRatio", "unSelectedRatios:${unSelectedRatios}")

            // 下拉列表
            AnimatedVisibility(
                visible = isExpanded,
                enter = enterTransition,
                exit = exitTransition
            ) {
                // Because this column sits above the bottom item, the expanded options appear
                // above the current ratio.
                Column (
                    modifier = Modifier.padding(bottom = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ){
                    unSelectedRatios?.forEach { ratio ->
                        Log.e("getCurrentTemplateRatio", "展开的ratio:${ratio}")
                        // The chosen label is passed into the switched-ratio toast string along
                        // with the picked ratio.
                        val templateType = if (viewModel?.templateType == "video") "视频" else "图"
                        // 下拉列表 RatioItem
                        RatioItem(
                            ratio, tempSelectedRatio == ratio,
                            !( viewModel?.isPublishing ?: false),
                            onClick = remember(sharedViewModel, context, templateType) {
                                { selectedRatioValue ->
                                    sharedViewModel.toast(context.getString(R.string.template_ratio_switched, templateType , selectedRatioValue))
                                    // Setting isAnimating starts the delayed commit in the effect
                                    // above; the list stays open until that commit runs.
                                    tempSelectedRatio = selectedRatioValue
                                    isAnimating = true
                                }
                            }
                        )
                    }
                }
            }
            // The bottom item shows a border only while the list is open and the pending choice
            // still equals the shown ratio.
            RatioItem(
                selectedRatio, isExpanded && tempSelectedRatio == selectedRatio,
                !( viewModel?.isPublishing ?: false),
                onClick = handleRatioClick
            )
        }
    }
}

@Composable
private fun RatioItem(
    ratio: String, selected: Boolean,
    enabled: Boolean = true,
    onClick: (String) -> Unit
) {

    val backgroundColor by animateColorAsState(
        Color(0xFFF6F6F6),
        animationSpec = tween(duration, easing = LinearEasing),
        label = "backgroundColor"
    )

    // The border fades in or out over 150 ms as selected changes.
    val borderColor by animateColorAsState(
        if (selected) (textDefaultColor).copy(alpha = 0.2F) else Color.Transparent,
        animationSpec = tween(duration, easing = LinearEasing),
        label = "borderColor"
    )

    Row(
        modifier = Modifier
            .noEffectClickable(enabled = enabled, onClick = { onClick(ratio) })
            .background(backgroundColor, RoundedCornerShape(8.dp))
            .size(55.dp, 27.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon box is 14 by 14 dp for "1:1" and 10 by 14 dp for every other ratio.
        Box(
            modifier = Modifier
                .size(width = if (ratio == "1:1") 14.dp else 10.dp, height = 14.dp)
                .background(Color(0xFFF6F6F6), RoundedCornerShape(3.dp))
                .border(1.dp, Color(0xFF101010), RoundedCornerShape(3.dp))
        ) {}
        Text(
            text = ratio,
            color = Color(0xFF101010),
            fontSize = 14.sp,
            fontFamily = sourceHanMedium,
            lineHeight = 18.sp
        )
    }
}

@Preview
@Composable
private fun PreviewRatioSelector() {
    Column (horizontalAlignment = Alignment.Start){
        RatioItem("1:1", false) {}
        // Passing no ratios makes this call return early, so the preview shows only the single
        // RatioItem above.
        RatioSelector(viewModel = null)
    }
}
