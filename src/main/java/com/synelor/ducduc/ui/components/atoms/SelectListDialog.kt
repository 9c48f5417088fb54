/*
 * Builds the option panel of a bottom sheet from a list of items, in a light or a dark colour
 * scheme. Both public functions feed one private panel, which draws the items as 56dp rows in a
 * rounded block and puts a separate rounded cancel row below it. A tap on a row passes that row's
 * position in items upward; the panel itself opens or closes nothing.
 */
package com.synelor.ducduc.ui.components.atoms

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textMainColor

/**
 * One row of a select-list dialog: an optional icon and a text resource, or a ready [label].
 */
data class SelectListDialogItem(
    @DrawableRes val icon: Int? = null,
    @StringRes val text: Int = 0,
    val label: String? = null,
)

/**
 * The white option panel at the bottom of a sheet: one row per item, then a cancel row. A row
 * reports its index through [onSelect]; closing is left to the caller, except for cancel, which
 * calls [onDismiss].
 */
@Composable
fun CreateSelectListDialog(
    items: List<SelectListDialogItem>,
    onSelect: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    /**
     * The row index is passed on unchanged, so it is the item's position in items.
     */
    SelectListPanel(items, Color.White, textMainColor, { onSelect(it) }, onDismiss)
}

/**
 * The dark variant of [CreateSelectListDialog], used over images.
 */
@Composable
fun OptionListBlackDialog(
    items: List<SelectListDialogItem>,
    onItemClick: ((Int) -> Unit)?,
    onDismiss: () -> Unit,
) {
    // With a null onItemClick the item rows can still be tapped but do nothing, while cancel still
    // calls onDismiss.
    SelectListPanel(items, Color(0xFF202020), Color.White, { onItemClick?.invoke(it) }, onDismiss)
}

@Composable
private fun SelectListPanel(
    items: List<SelectListDialogItem>,
    background: Color,
    textColor: Color,
    onSelect: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // The padding order puts 12dp at the sides, then the navigation bar inset, then another 12dp
    // below, so the cancel row sits above the system bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .navigationBarsPadding()
            .padding(bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(background, RoundedCornerShape(16.dp))
        ) {
            // Rows come from a plain loop, not a lazy list, so every item is composed at once.
            items.forEachIndexed { index, item ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .noEffectClickable { onSelect(index) }
                        .padding(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Without an icon the text alone is centred; with one, a 24dp image and an 8dp
                    // gap come before it.
                    item.icon?.let {
                        Image(painter = painterResource(it), contentDescription = null, modifier = Modifier.size(24.dp))
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                    // label wins over text, and the string resource is looked up only when label
                    // is null.
                    Text(
                        text = item.label ?: stringResource(item.text),
                        color = textColor,
                        fontSize = 16.sp,
                        fontFamily = sourceHanMedium
                    )
                }
                // Dividers go only between rows, so three items get two lines. They use textColor
                // at 10% alpha, which suits both schemes.
                if (index != items.lastIndex) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(0.5.dp)
                            .background(textColor.copy(alpha = 0.1f))
                    )
                }
            }
        }
        // Cancel has its own background block, set apart from the items by the outer column's 8dp
        // spacing.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .background(background, RoundedCornerShape(16.dp))
                .noEffectClickable { onDismiss() },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.cancel),
                color = textColor,
                fontSize = 16.sp,
                fontFamily = sourceHanMedium
            )
        }
    }
}
