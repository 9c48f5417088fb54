/*
 * Shows a screen of medals fetched from TaskViewModel inside the shared CommonLayout. Content
 * starts with a null medal list, loads it once in a LaunchedEffect and recomposes when the state
 * is set, passing null on as an empty list. MedalHorizontalList draws a white rounded card with a
 * title and a horizontally scrolling row of MedalItem cells, and draws nothing when the list is
 * empty. Each MedalItem stacks an icon tile, a one-line name and a description of up to two lines
 * at a fixed 70 dp width.
 */
package com.synelor.ducduc.ui.screens.task

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.synelor.ducduc.network.model.MedalModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.utils.MediaLoader

@Composable
fun AchievementCenterScreen(
    navController: NavController,
    padding: Dp = 0.dp,
    model: SharedViewModel = hiltViewModel()
) {
    CommonLayout() {
        Content()
    }
}

@Composable
private fun Content(model: TaskViewModel = hiltViewModel()) {
    // Null means the medals have not been loaded yet. remember keeps the value across
    // recompositions, but it is lost when Content leaves the composition, so re-entering runs the
    // load again.
    var medals by remember { mutableStateOf<List<MedalModel>?>(null) }
    // The Unit key makes the effect run once each time Content enters the composition, not on
    // every recomposition. Assigning medals from the effect's coroutine triggers the recomposition
    // that shows the result.
    LaunchedEffect(Unit) {
        medals = model.getMyMedals()
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
    ) {
        // The 50 dp top padding is added on top of the status-bar inset already applied by the
        // surrounding Box.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 50.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                MedalHorizontalList(
                    medals = medals ?: listOf(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                )
            }
            item {

            }
        }

    }
}

@Composable
fun MedalHorizontalList(
    medals: List<MedalModel>,
    modifier: Modifier = Modifier
) {
    // Returning early emits no layout at all, so an empty list leaves no blank card or title
    // behind.
    if (medals.isEmpty()) return

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                color = Color.White,
                shape = RoundedCornerShape(20.dp)
            )
            .padding(16.dp)
    ) {
        Text(
            text = "内测荣誉限量版",
            color = Color.Black,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Keys are built from the index, so three medals get keys medal_0, medal_1 and
            // medal_2. If the list is reordered, item state stays with the position rather than
            // with the medal.
            items(
                count = medals.size,
                key = { "medal_$it" }
            ) { index ->
                MedalItem(medals[index])
            }
        }
    }
}

@Composable
private fun MedalItem(
    model: MedalModel,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.width(70.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 勋章图标
        Box(
            modifier = Modifier
                .size(70.dp)
                .background(
                    color = Color(0xFFF6F6F6),
                    shape = RoundedCornerShape(4.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            // A null iconUrl is passed to MediaLoader as an empty string with the "image" kind.
            // The 54 dp image is cropped to fill and centred in the 70 dp tile, leaving 8 dp on
            // each side.
            AsyncImage(
                model = MediaLoader.formatMediaUrl(model.iconUrl ?: "", "image"),
                contentDescription = "勋章图标",
                modifier = Modifier
                    .size(54.dp)
                    .align(Alignment.Center),
                contentScale = ContentScale.Crop
            )
        }

        Spacer(Modifier.height(12.dp))
        // A null name falls back to fixed placeholder text. Limiting it to one ellipsized line
        // keeps the name row the same height in every cell.
        Text(
            text = model.name ?: "未知勋章",
            color = textMainColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        Spacer(Modifier.height(8.dp))
        // A null description shows as empty text. With a 10 sp line height and at most two lines,
        // it takes at most 20 sp of height.
        Text(
            text = model.description ?: "",
            color = textMainColor.copy(alpha = 0.5f),
            fontSize = 8.sp,
            textAlign = TextAlign.Center,
            lineHeight = 10.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}
