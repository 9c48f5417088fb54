/*
 * A row of three equal-width tappable chips for gender labels that keeps the current choice in
 * local remembered state and reports each tap to onGenderSelected. The selection is seeded from
 * initialGender only on first composition, because the state is remembered without a key. Later
 * changes to that parameter therefore do not move the highlight.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun GenderSelector(
    onGenderSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
    initialGender: String? = null
) {
    // An initialGender that matches none of the labels leaves every chip unselected until one is
    // tapped.
    val selectedGender = remember { mutableStateOf(initialGender) }

    Row(
        modifier = modifier
            .height(36.dp) // 固定高度为36dp
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // The labels also serve as the values passed to the callback, so callers receive these
        // exact strings.
        listOf("男", "女", "其他").forEach { gender ->
            val isSelected = selectedGender.value == gender
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(
                        start = if (gender == "男") 0.dp else 6.dp,
                        end = if (gender == "其他") 0.dp else 6.dp
                    )
                    .background(
                        color = if (isSelected) Color.White else Color.White.copy(alpha = 0.1f),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .clickable {
                        // Tapping the chip that is already selected calls the callback again with
                        // the same value; a chip cannot be deselected.
                        selectedGender.value = gender
                        onGenderSelected(gender)
                    },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = gender,
                    color = if (isSelected) Color(0xFF101010) else Color.White.copy(alpha = 0.5f),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}
