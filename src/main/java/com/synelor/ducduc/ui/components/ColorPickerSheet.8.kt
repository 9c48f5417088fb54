package com.synelor.ducduc.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Segmented tab row: a background box with a sliding indicator behind the tab labels,
// where each label is clickable.
@Composable
private fun CustomSegmentedTabs(
    tabs: List<String>,
    selectedIndex: Int,
    onTabSelected: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // Zero until the first layout pass reports a width, so the indicator starts at offset zero.
    var tabRowWidth by remember { mutableStateOf(0) }
    val density = LocalDensity.current
    // tabs must not be empty: the integer division below throws when the count is zero.
    val tabCount = remember(tabs) { tabs.size }

    // Animates the selected index as a float. With damping below 1 the spring can briefly pass the
    // target tab before settling.
    val indicatorOffset by animateFloatAsState(
        targetValue = selectedIndex.toFloat(),
        animationSpec = spring(dampingRatio = 0.8f, stiffness = 200f),
        label = "TabIndicator"
    )

    val tabPadding = 2.dp

    Box(
        modifier = modifier
            .background(color = Color(0xFFF1F1F1), shape = RoundedCornerShape(8.dp))
            .padding(tabPadding)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(32.dp)
                .onGloballyPositioned { coordinates ->
                    tabRowWidth = coordinates.size.width
                }
        ) {
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(1f / tabCount)
                    .padding(tabPadding)
                    .offset(
                        x = with(density) {
                            // Integer pixel division. For example, 301 px over 3 tabs gives 100
                            // px, so index 2 sits at 200 px and the leftover pixel is dropped.
                            val tabWidth = tabRowWidth / tabCount
                            (indicatorOffset * tabWidth).toDp()
                        }
                    )
                    .background(color = Color.White, shape = RoundedCornerShape(6.dp))
            )
        }

        // Tab labels row
        Row(modifier = Modifier.fillMaxWidth()) {
            tabs.forEachIndexed { index, title ->
                val interactionSource = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(32.dp)
                        .padding(tabPadding)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null
                        ) { onTabSelected(index) },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = title,
                        color = if (selectedIndex == index) Color.Black else Color.Gray,
                        fontSize = 14.sp,
                        fontWeight = if (selectedIndex == index)
                            FontWeight.Medium else FontWeight.Normal
                    )
                }
            }
        }
    }
}
