/*
 * A composable that shows a 16dp join icon for a circle. The icon appears only when neither the
 * caller's alreadyJoined flag nor InteractionManager's stored status says the circle is joined.
 * Tapping it asks InteractionManager to mark the circle as joined, passing a coroutine scope tied
 * to this composition.
 */
package com.synelor.ducduc.ui.screens.community.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.R
import com.synelor.ducduc.feature.interaction.InteractionManager
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.ui.modifiers.noEffectClickable

@Composable
fun CircleJoinImageBtn(
    circle: CircleModel,
    modifier: Modifier=Modifier,
    alreadyJoined: Boolean = false
) {
    // Coroutines launched in this scope are cancelled when the button leaves the composition.
    val scope = rememberCoroutineScope()

    val joined = InteractionManager.getCircleJoinStatus(circle)
    // If either flag is true, nothing is emitted at all, not even an empty slot.
    if (!alreadyJoined && !joined) {
        Image(
            painter = painterResource(R.drawable.ic_circle_join),
            contentDescription = null,
            modifier = modifier.size(16.dp).noEffectClickable {
                InteractionManager.setCircleJoinStatus(circle, true, scope)
            },
            contentScale = ContentScale.FillBounds
        )
    }
}
