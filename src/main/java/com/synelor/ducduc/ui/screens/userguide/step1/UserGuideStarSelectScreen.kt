/*
 * Renders an onboarding step where the user picks stars from grouped horizontal lists before
 * continuing. Star groups come from a shared CommunityViewModel, and the picks are kept in a
 * remembered observable set. The confirm button is enabled once three or more stars are picked.
 * Confirming passes the picks to the view model and then sets its userGuideStep to 2. Skipping
 * from the top bar, or having no groups at all, sets the step to 2 without saving anything.
 */
package com.synelor.ducduc.ui.screens.userguide.step1

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.StarModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.ui.screens.userguide.common.UserGuideConfirmButton
import com.synelor.ducduc.ui.screens.userguide.common.UserGuideTopBar
import com.synelor.ducduc.ui.theme.bgMainColorDark
import com.synelor.ducduc.utils.MediaLoader

@Composable
fun UserGuideStarSelectScreen(
    navController: NavController,
    padding: Dp = 20.dp,
    model: CommunityViewModel = hiltViewModel(),
) {
    // Because the set is observable, each add or remove triggers recomposition, which refreshes
    // the button state and the selection rings. remember keeps the set across recompositions but
    // not after the screen leaves composition. Lookups and removals rely on StarModel's equals.
    val selectedStars = remember { mutableStateSetOf<StarModel>() }
    // This is recomputed on every recomposition: with two picks the button stays disabled, and a
    // third pick enables it.
    val isEnabled = selectedStars.size >= 3
    val starGroups = model.starGroups

    // Null and empty groups are treated alike. The step is changed during composition and the
    // function returns before emitting any UI.
    if (starGroups == null || starGroups.isEmpty()) {
        // Skip step if no data
        model.userGuideStep = 2
        return
    }

    CommonLayout(
        false,
        false,
        true,
        Modifier.background(bgMainColorDark)
    ) {
        // Background image
        Image(painterResource(R.drawable.bg_userguide_start_select), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)

        Column(modifier = Modifier.fillMaxSize().padding(top = 40.dp, start = 16.dp, end = 16.dp)) {

            // The third argument is the skip action. It advances the step without calling
            // updateSelectedStars, so any current picks are discarded.
            UserGuideTopBar(
                "选择你的星球",
                "选三个以上，你的梗频率会更准",
                { model.userGuideStep = 2 }
            )

            // Scrollable Content
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(top = 20.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(40.dp)
            ) {
                // Each group becomes one titled section. A group with a null name still appears,
                // with an empty header.
                items(starGroups) { group ->
                    Column {
                        Text(
                            text = group.name ?: "",
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                        )
                        Spacer(modifier = Modifier.height(14.dp))

                        LazyRow(
                            contentPadding = PaddingValues(horizontal = 4.dp),
                            horizontalArrangement = Arrangement.spacedBy(20.dp)
                        ) {
                            // A null star list gives an empty row under a visible header, not a
                            // missing section.
                            val stars = group.stars ?: emptyList()
                            items(stars) { star ->
                                val isSelected = selectedStars.contains(star)

                                Column(
                                    modifier = Modifier.width(60.dp).clickable {
                                        // isSelected is captured when the item composes. Every
                                        // toggle recomposes the item, so the next click sees the
                                        // updated value and flips it back.
                                        if (isSelected) {
                                            selectedStars.remove(star)
                                        } else {
                                            selectedStars.add(star)
                                        }
                                    },
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // A null avatar is passed to formatMediaUrl as an empty string
                                    // with the "image" kind. Selection draws a 3dp lime ring;
                                    // otherwise the border is 0dp and transparent, so unselected
                                    // avatars have no visible outline.
                                    AsyncImage(
                                        model = MediaLoader.formatMediaUrl(star.avatar ?: "", "image"),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .size(40.dp)
                                            .clip(CircleShape)
                                            .border(
                                                if (isSelected) 3.dp else 0.dp,
                                                if (isSelected) Color(0xFFC5FF00) else Color.Transparent,
                                                CircleShape
                                            ),
                                        contentScale = ContentScale.Crop
                                    )
                                    Spacer(modifier = Modifier.height(8.dp))
                                    Text(
                                        text = star.name ?: "",
                                        color = Color.White,
                                        fontSize = 12.sp,
                                        maxLines = 1,
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // toList takes a snapshot of the set in its iteration order. The picks are saved
            // before the step changes, so the view model holds them by the time step 2 is
            // observed.
            UserGuideConfirmButton(
                onClick = {
                    model.updateSelectedStars(selectedStars.toList())
                    model.userGuideStep = 2
                },
                enabled = isEnabled,
                text = "开启梗电波校准"
            )
        }
    }
}
