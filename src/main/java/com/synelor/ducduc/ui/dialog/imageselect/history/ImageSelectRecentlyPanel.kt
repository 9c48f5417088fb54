/*
 * Shows a titled horizontal strip of recently used media from the shared view model, narrowed to
 * the chosen media type. ImageSelectMediaFileItem draws each entry. The list is rebuilt from
 * sharedViewModel state on each recomposition, so the strip follows changes to the recent items or
 * to the filter.
 */
package com.synelor.ducduc.ui.dialog.imageselect.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel

import com.synelor.ducduc.MediaType
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.dialog.imageselect.ImageSelectViewModel
import com.synelor.ducduc.ui.dialog.imageselect.base.ImageSelectMediaFileItem
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.theme.textMainColor

@Composable
fun ImageSelectRecentlyPanel(viewModel: ImageSelectViewModel, sharedViewModel: SharedViewModel = hiltViewModel(), modifier: Modifier = Modifier) {
  // MediaType.ALL keeps every recent item. Any other type keeps only the items whose type string
  // equals its typeName. If nothing matches, the header still shows above an empty row.
  var list = if (sharedViewModel.fliterMediaType == MediaType.ALL) sharedViewModel.recentlyImages else sharedViewModel.recentlyImages.filter { it.type == sharedViewModel.fliterMediaType.typeName }
  val context = LocalContext.current
  val carouselState = rememberLazyListState()
  val scope = rememberCoroutineScope()
  Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    Text(text = "最近使用",
      modifier = Modifier.padding(bottom = 10.dp),
      color = textMainColor,
      fontSize = 12.sp,
      fontFamily = sourceHanMedium,
      lineHeight = 15.sp)
    LazyRow(modifier = Modifier
      .fillMaxWidth()
      .height(120.dp),
      state = carouselState,
      contentPadding = PaddingValues(end = 10.dp),
      horizontalArrangement = Arrangement.spacedBy(12.dp)) {
      // Keys come from the index, not from the item: with three items they run from recent_image_0
      // to recent_image_2. A key stays with its position when the items shift.
      items(list.size, key = {"recent_image_$it"}) {
        ImageSelectMediaFileItem(selectModel = list[it])
      }
    }
  }
}
