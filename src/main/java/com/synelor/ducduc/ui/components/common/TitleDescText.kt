/*
 * Shows a label in half-transparent white at 14 sp, followed by a bold red asterisk when
 * isRequired is true, which is the default, with both items centered vertically in one Row.
 */
package com.synelor.ducduc.ui.components.common

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun TitleDescText(isRequired: Boolean=true, text: String, modifier: Modifier = Modifier.fillMaxWidth()){
    Row(modifier = modifier,verticalAlignment = Alignment.CenterVertically){
        Text(text= text, color = Color.White.copy(0.5F), fontSize = 14.sp, )
        if (isRequired) {
            // The asterisk is 2 dp after the label and uses the same 14 sp size, so the two line
            // up.
            Text(
                text = "*",
                modifier = Modifier.padding(start = 2.dp),
                color = Color.Red,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
