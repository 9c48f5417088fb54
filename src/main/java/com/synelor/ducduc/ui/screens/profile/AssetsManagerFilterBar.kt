/*
 * Draws the top bar of the profile asset list, with a sort toggle, a filter button and a manager
 * area, all in one row. It reads and writes state held in ProfileViewModel, so every click acts
 * through the model and the bar redraws from that state. Manager mode and the filter panel exclude
 * each other, because each button opens its mode only while the other is closed. Sorting is
 * allowed only while both are closed. Once manager mode is open, its button gives way to
 * select-all and cancel controls.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import kotlinx.coroutines.launch

@Composable
fun AssetsManagerFilterBar(
    model : ProfileViewModel = hiltViewModel(),
    backgroundColor : Color,
    sharedModel: SharedViewModel = hiltViewModel(),
){

    // Reading userId runs the derived lambda, which force-unwraps sharedModel.me. It is read only
    // inside the sort coroutine, so me must be non-null by the time the sort toggle is tapped.
    val userId by remember { derivedStateOf { sharedModel.me!!.userId } }

    // The scope is tied to this composable's place in the composition, so a reload still running
    // is cancelled if the bar leaves the screen.
    val scope = rememberCoroutineScope()

    Box(modifier = Modifier
        .fillMaxWidth()
        .background(backgroundColor)
        .padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 16.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween)
        {
            Row{
                // Toggles the sort direction and reloads the list, only when neither manager nor filter is active
                Row(modifier = Modifier.noEffectClickable {
                    // This is the same condition the icon and label use to pick 0.7 or 0.2 alpha,
                    // so a dimmed sort control ignores taps.
                    if (!model.isShowAssetManager && !model.isShowAssetFilter) {
                        model.isShowAssetFilter = false
                        // Only "desc" and "asc" are flipped; for example, "desc" becomes "asc".
                        // Any other value is left as it is, but the list is still reloaded below.
                        if(model.assetSortDirection == "desc"){
                            model.assetSortDirection = "asc"
                        }else if(model.assetSortDirection == "asc"){
                            model.assetSortDirection = "desc"
                        }
                        // The reload is a suspend call, so it runs in the coroutine scope rather
                        // than in the click callback. The toast is shown only after
                        // getPostElements returns.
                        scope.launch {
                            model.getPostElements(userId,true)
                            // The message is picked from the direction just set. After flipping to
                            // "asc", the toast says the list is now in earliest order.
                            sharedModel.toast(if(model.assetSortDirection == "desc") R.string.now_sorted_according_latest_order else  R.string.now_sorted_according_earliest_order)
                        }
                    }
                }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center)
                {
                    // The icon and label follow assetSortDirection, so any value other than "desc"
                    // shows the earliest icon and text.
                    Icon(painter = painterResource(id = if (model.assetSortDirection == "desc") R.drawable.ic_time_clock else R.drawable.ic_up_left),
                        modifier = Modifier.size(12.dp),
                        contentDescription = null,
                        tint = Color.Black.copy(alpha =   if (!model.isShowAssetManager && !model.isShowAssetFilter) 0.7f else 0.2f)
                    )

                    Spacer(modifier = Modifier.width(4.dp))
                    Text(text = stringResource(id = if(model.assetSortDirection == "desc") R.string.latest else R.string.earliest),
                        fontSize = 12.sp,
                        lineHeight = 14.sp,
                        fontFamily = sourceHanMedium,
                        color = Color.Black.copy(alpha =   if (!model.isShowAssetManager && !model.isShowAssetFilter) 0.7f else 0.2f))
                }

                Spacer(modifier = Modifier.width(24.dp))

                Row(modifier = Modifier
                    .noEffectClickable {
                        // The filter only opens here and is never closed by this button. It is
                        // blocked while manager mode is showing, which keeps the two modes apart.
                        if (!model.isShowAssetManager) {
                            model.isShowAssetFilter = true
                        }
                    },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center)
                {
                    Icon(painter = painterResource(id = R.drawable.ic_filter),
                        modifier = Modifier.size(12.dp),
                        contentDescription = null,
                        tint = if(model.isShowAssetFilter) Color(0xFF73D30D) else  Color.Black.copy(alpha =   if (!model.isShowAssetManager) 0.7f else 0.2f)
                    )

                    Spacer(modifier = Modifier.width(4.dp))
                    Text(text = stringResource(id = R.string.screening),
                        fontSize = 12.sp,
                        lineHeight = 14.sp,
                        fontFamily = sourceHanMedium,
                        color = if(model.isShowAssetFilter) Color(0xFF73D30D) else Color.Black.copy(alpha = if (!model.isShowAssetManager) 0.7f else 0.2f))
                }
            }

            // In manager mode, select-all and cancel take the place of the manager button. The
            // sort and filter controls stay visible but dimmed.
            if (model.isShowAssetManager) {
                // The click handler on this outer row is empty. Only the inner select-all row and
                // the cancel box react to taps.
                Row(modifier = Modifier.noEffectClickable { }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center)
                {
                    Row(modifier = Modifier.noEffectClickable {
                        model.assetManagerSelectAll()
                    }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center)
                    {
                        // The check icon compares list sizes, not contents. With 5 creations and 5
                        // selected ids it shows checked, and with 0 and 0 it also shows checked.
                        Image(painter = painterResource(
                            id = if(model.creations.size == model.selectAssetIds.size) R.drawable.ic_select_check  else R.drawable.ic_select_normal),
                            contentDescription = stringResource(id = R.string.circle_select),
                            modifier = Modifier.size(14.dp),
                            contentScale = ContentScale.Fit,
                        )
                        Spacer(modifier = Modifier.width(2.dp))
                        Text(text = stringResource(id = R.string.select_all),
                            fontSize = 12.sp,
                            lineHeight = 14.sp,
                            fontFamily = sourceHanMedium,
                            color = Color.Black.copy(alpha = 0.7f))
                    }
                    Spacer(modifier = Modifier.width(20.dp))
                    Box(modifier = Modifier
                        .padding(horizontal = 4.dp)
                        .noEffectClickable {
                            // Leaving manager mode also clears selectAssetIds, so the next time
                            // manager mode opens no earlier selection is carried over.
                            model.isShowAssetManager = false
                            model.selectAssetIds.clear()
                        }
                    )
                    {
                        Text(text = stringResource(id = R.string.cancel),
                            fontSize = 12.sp,
                            lineHeight = 14.sp,
                            fontFamily = sourceHanMedium,
                            color = Color.Black.copy(alpha = 0.7f))
                    }
                }

            } else {
                Row(modifier = Modifier
                    .noEffectClickable {
                        // Manager mode opens only while the filter is closed, the mirror of the
                        // check on the filter button.
                        if (!model.isShowAssetFilter) {
                            model.isShowAssetManager = true
                        }
                    },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center)
                {
                    Icon(painter = painterResource(id = R.drawable.ic_manager),
                        modifier = Modifier.size(12.dp),
                        contentDescription = null,
                        tint = Color.Black.copy(alpha =  if (!model.isShowAssetFilter) 0.7f else 0.2f)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(text = stringResource(id = R.string.manager),
                        fontSize = 12.sp,
                        lineHeight = 14.sp,
                        fontFamily = sourceHanMedium,
                        color = Color.Black.copy(alpha = if (!model.isShowAssetFilter) 0.7f else 0.2f))
                }
            }
        }
    }
}
