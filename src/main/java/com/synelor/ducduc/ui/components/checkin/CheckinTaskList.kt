/*
 * Draws a seven-day check-in grid from a check-in response, with days 0–3 in the top row and days
 * 4–6 in the bottom row. Each slot's state comes from the response's index and checkin flag. Its
 * coin and experience amounts are read by position.
 */
package com.synelor.ducduc.ui.components.checkin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.GetCheckInV2Response

@Composable
fun CheckinTaskList(response: GetCheckInV2Response?) {
    
    // A null response gives checkin false and index 0, so day 0 shows as Today and the rest as
    // Normal.
    val checkin = response?.checkin ?: false
    val index = response?.index ?: 0
    // Days before this index count as received; today's slot is included once checked in
    val checking = if (checkin) index + 1 else index
    // Missing or short lists show 0 for the affected days through getOrElse below.
    val currencyNumbers = response?.currencyNumbers ?: emptyList()
    val expNumbers = response?.expNumbers ?: emptyList()

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom,
            modifier = Modifier.fillMaxWidth()
        ) {
            for (i in 0..3) {
                // With index 2, checking is 3 when checked in, so days 0–2 are Received and no
                // slot is Today; unchecked, checking is 2, so day 2 is Today.
                val type = if (checking > i) CheckDayType.Received
                else if (i == index) CheckDayType.Today
                else CheckDayType.Normal
                
                // Positions past the end of DAYTEXT fall back to R.string.num_1 as the day label.
                CheckinItem(
                    type = type,
                    coins = currencyNumbers.getOrElse(i) { 0 },
                    exp = expNumbers.getOrElse(i) { 0 },
                    label = androidx.compose.ui.res.stringResource(
                        R.string.day_n, androidx.compose.ui.res.stringResource(DAYTEXT.getOrElse(i) { R.string.num_1 })
                    )
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom,
            modifier = Modifier.fillMaxWidth()
        ) {
            for (i in 4..6) {
                // This state rule repeats the top row's, so both must change together.
                val type = if (checking > i) CheckDayType.Received
                else if (i == index) CheckDayType.Today
                else CheckDayType.Normal
                
                CheckinItem(
                    type = type,
                    coins = currencyNumbers.getOrElse(i) { 0 },
                    exp = expNumbers.getOrElse(i) { 0 },
                    isLarge = i == 6,
                    label = androidx.compose.ui.res.stringResource(
                        R.string.day_n, androidx.compose.ui.res.stringResource(DAYTEXT.getOrElse(i) { R.string.num_1 })
                    )
                )
            }
        }
    }
}
