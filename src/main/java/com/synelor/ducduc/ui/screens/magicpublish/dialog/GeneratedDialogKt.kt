/*
 * Shows a horizontally scrolling row built from two optional string lists. Clicking a
 * pre-reference saves its string as the URL screen in the shared view model and opens the security
 * route. Clicking a pin saves the id it reports and opens the pin viewer.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.synelor.ducduc.ui.SharedViewModel

@Composable
private fun ReferencesContainer(
    expanded: Boolean,
    navController: NavController,
    columns: Int,
    sharedViewModel: SharedViewModel,
    heightMax: String,
    referencePreMap: List<String>?,
    referencePinMap: List<String>?,
    label: String
) {
    // heightMax must parse as a float: "120" becomes 120f, while a non-numeric string makes
    // toFloat throw NumberFormatException before the row is built.
    var mModifier = dynamicSizeModifier(presize = heightMax.toFloat(), maxSize = 330f)
    LazyRow(
        modifier = mModifier,
        contentPadding = PaddingValues(2.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null list adds no items, and pre-reference items always come before pin items in the
        // row.
        if (referencePreMap != null) {
            items(referencePreMap.size, itemContent = {
                var model = referencePreMap[it]
                PreReferenceIconOnly(model, onCLick = {

                    sharedViewModel.setUrlScreen(model)
                    navController.navigate(DucScreenDefine.security.route)
                })
            })
        }
        if (referencePinMap != null) {
            items(referencePinMap.size, itemContent = {
                var model = referencePinMap[it]
                PinImageLink(model,
                    width = 20.dp,
                    onCLickReference = { id ->
                        sharedViewModel.setPinIdCurrent(id)
                        navController.navigate(DucScreenDefine.screen_pin_viewer.route)
                    }
                )
            })
        }
    }
}
