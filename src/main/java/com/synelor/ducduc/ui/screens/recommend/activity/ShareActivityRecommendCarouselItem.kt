/*
 * Builds the content for one card in an activity recommendation carousel: a cropped cover image
 * with a small badge in the top-right corner showing the item's formatted degree count. The
 * function returns a composable lambda that captures both view models, so their state is read when
 * the card is tapped, not when the lambda is made. Taps do something only when the card's
 * isSyncVideo flag is true. Such a tap either sends a user with no profile to the phone login
 * route or stores the item in the recommend view model as the current play content.
 */
package com.synelor.ducduc.ui.screens.recommend.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.PlayContent
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.formatNumberWithUnit
import com.synelor.ducduc.utils.navigateSafely

/**
 * The caller supplies each item and its flag. Returning a lambda lets this be passed straight in
 * as item content.
 */
fun ShareActivityRecommendCarouselItem(
    sharedViewModel: SharedViewModel,
    recommendViewModel: RecommendViewModel,
): @Composable (PlayContent, Boolean) -> Unit {
    // The 2:3 aspect ratio makes height follow width, so a card 120dp wide is 180dp tall. The 36dp
    // clip also bounds the click ripple.
    return { item, isSyncVideo ->
        Column(
            modifier = Modifier
                .aspectRatio(ratio = 2f / 3f)
                .clip(shape = RoundedCornerShape(36.dp))
                .clickable {
                    // Only the active card reacts; guests are sent to login first
                    if (isSyncVideo) {
                        // A null me counts as not logged in.
                        if (sharedViewModel.me == null) {
                            GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
                        } else {
                            // For a logged-in user, this assignment is the whole effect of the
                            // tap.
                            recommendViewModel.curPlayActivityContent = item
                        }
                    }
                }
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // Crop fills the whole 2:3 box and trims whatever overflows it.
                DucDucImage(
                    url = "${urlPrefix}${item.style.v2?.homeCover}",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                    quality = 60
                )

                // The Box stacks its children in order, so this badge is drawn over the image.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .padding(12.dp)
                        .align(alignment = Alignment.TopEnd)
                ) {
                    // FillBounds stretches the drawable to exactly 16 by 11 dp, whatever its own
                    // proportions.
                    Image(
                        painter = painterResource(id = R.drawable.gameboy),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp, 11.dp),
                        contentScale = ContentScale.FillBounds,
                    )
                    // The unit format follows the LocalIsOversea value provided higher up the
                    // composition.
                    Text(
                        text = item.degree.formatNumberWithUnit(LocalIsOversea.current),
                        fontFamily = sourceHanMedium,
                        fontSize = 10.sp,
                        lineHeight = 16.sp,
                        color = Color.White
                    )
                }
            }
        }
    }
}
