/*
 * Draws a filter panel with three toggle chips for asset types and a Reset and Confirm pair of
 * buttons, all backed by profileViewModel. Each chip reads profileViewModel.assetFilterType while
 * composing and edits it in its tap handler, so the selection lives in the view model, not in
 * local state. The two buttons pass the current user's id, read from sharedViewModel.me through a
 * remembered derived state, to resetAssetFilterType or setAssetFilterType. Both view models
 * default to Hilt-provided instances, so callers normally supply only backgroundColor.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable

/**
 * backgroundColor fills only the panel body below its 40dp top offset, not the offset strip
 * itself.
 */
@Composable
fun FilteringConditionsPanel(
    profileViewModel: ProfileViewModel = hiltViewModel(),
    backgroundColor: Color,
    sharedViewModel: SharedViewModel = hiltViewModel()
){

    // derivedStateOf computes lazily, so the id is read only when a button tap calls state.value,
    // not while the panel composes. Because of the !!, me must be non-null at tap time or the tap
    // throws a NullPointerException.
    val state = remember {derivedStateOf { sharedViewModel.me!!.userId } }

    // zIndex(1F) draws this panel above siblings in the same parent, so it can overlay the content
    // beneath it.
    Box(
        Modifier
            .fillMaxWidth()
            .zIndex(1F), contentAlignment = Alignment.TopStart) {
        // Padding comes before background and the click modifier, so the top 40dp stays uncolored
        // and lies outside the area that absorbs taps.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopStart)
                .padding(top = 40.dp)
                .background(backgroundColor)
                // Swallows taps on the panel itself
                .noEffectClickable {  }
        ) {
            Spacer(modifier = Modifier.height(10.dp))
            Text(stringResource(R.string.asset_type), modifier = Modifier.padding(horizontal = 16.dp), color = Color.Black.copy(alpha = 0.5f) , fontSize = 12.sp, fontFamily = sourceHanMedium, lineHeight = 12.sp)
            // Chips are fixed at 60dp by 30dp with 8dp gaps, so the three take 196dp (3 × 60 + 2 ×
            // 8) inside the 16dp side padding, whatever their label length.
            Row(modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(start = 16.dp, end = 16.dp, top = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically){
                // A chip counts as selected when "image" is in assetFilterType. The fill and label
                // colors swap between the two states, and both branches test the same contains
                // call.
                Box(modifier = Modifier
                    .width(60.dp)
                    .height(30.dp)
                    .background(if(profileViewModel.assetFilterType.contains("image") ) Color(0xFF101010) else Color(0xFFFFFFFF), RoundedCornerShape(20.dp))
                    .border(1.dp, Color(0x1A101010), RoundedCornerShape(20.dp))
                    .noEffectClickable {
                        // A tap toggles membership and leaves other entries untouched. Starting
                        // from {"image"}, one tap gives an empty set and a second tap restores
                        // {"image"}.
                        if(profileViewModel.assetFilterType.contains("image")){
                            profileViewModel.assetFilterType.remove("image")
                        }else{
                            profileViewModel.assetFilterType.add("image")
                        }
                    }, contentAlignment = Alignment.Center){
                    Text(text = stringResource(R.string.ai_magic_tab_image), modifier = Modifier
                        .wrapContentWidth(Alignment.CenterHorizontally)
                        .padding(horizontal = 16.dp)
                        .zIndex(1F), color = if(profileViewModel.assetFilterType.contains("image") ) Color(0xFFFFFFFF) else Color(0xFF101010), fontSize = 10.sp, fontWeight = FontWeight.W500, fontFamily = sourceHanRegular)
                }
                // Same toggle pattern keyed on "gif". The literal must match in the background,
                // the tap handler and the label color, or the chip will show one state while
                // editing another.
                Box(modifier = Modifier
                    .width(60.dp)
                    .height(30.dp)
                    .background(if(profileViewModel.assetFilterType.contains("gif") ) Color(0xFF101010) else Color(0xFFFFFFFF), RoundedCornerShape(20.dp))
                    .border(1.dp, Color(0x1A101010), RoundedCornerShape(20.dp))
                    .noEffectClickable {
                        if(profileViewModel.assetFilterType.contains("gif")){
                            profileViewModel.assetFilterType.remove("gif")
                        }else{
                            profileViewModel.assetFilterType.add("gif")
                        }
                    }, contentAlignment = Alignment.Center){
                    Text(text = stringResource(R.string.ai_magic_tab_gif), modifier = Modifier
                        .wrapContentWidth(Alignment.CenterHorizontally)
                        .padding(horizontal = 16.dp)
                        .zIndex(1F), color = if(profileViewModel.assetFilterType.contains("gif") ) Color(0xFFFFFFFF) else Color(0xFF101010), fontSize = 10.sp, fontWeight = FontWeight.W500, fontFamily = sourceHanRegular)
                }
                // Same pattern for "video". For example, with {"image", "gif"} already chosen, a
                // tap here gives {"image", "gif", "video"}.
                Box(modifier = Modifier
                    .width(60.dp)
                    .height(30.dp)
                    .background(if(profileViewModel.assetFilterType.contains("video") ) Color(0xFF101010) else Color(0xFFFFFFFF), RoundedCornerShape(20.dp))
                    .border(1.dp, Color(0x1A101010), RoundedCornerShape(20.dp))
                    .noEffectClickable {
                        if(profileViewModel.assetFilterType.contains("video")){
                            profileViewModel.assetFilterType.remove("video")
                        }else{
                            profileViewModel.assetFilterType.add("video")
                        }
                    }, contentAlignment = Alignment.Center){
                    Text(text = stringResource(R.string.ai_magic_tab_video), modifier = Modifier
                        .wrapContentWidth(Alignment.CenterHorizontally)
                        .padding(horizontal = 16.dp)
                        .zIndex(1F), color = if(profileViewModel.assetFilterType.contains("video") ) Color(0xFFFFFFFF) else Color(0xFF101010), fontSize = 10.sp, fontWeight = FontWeight.W500, fontFamily = sourceHanRegular)
                }
            }
            Spacer(modifier = Modifier.height(26.dp))
            // Top padding is zero because the 26dp spacer above already separates the buttons from
            // the chips; the 16dp bottom padding closes the panel.
            Row(modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding( start = 16.dp, end = 16.dp, bottom = 16.dp, top = 0.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically){
                // Both buttons use weight(1f), so they split the width left after the 12dp gap
                // evenly, each taking half.
                Box(modifier = Modifier
                    .weight(1f)
                    .height(30.dp)
                    .background(
                        Color(0xFFFFFFFF),
                        RoundedCornerShape(20.dp)
                    )
                    .border(1.dp, Color(0x1A101010), RoundedCornerShape(20.dp))
                    .noEffectClickable {
                        // Reset hands only the user id to the view model. Apart from individual
                        // chip taps, nothing in this panel changes assetFilterType itself.
                        profileViewModel.resetAssetFilterType(uid = state.value)
                    }, contentAlignment = Alignment.Center){
                    Text(text = stringResource(R.string.reset), modifier = Modifier
                        .wrapContentWidth(Alignment.CenterHorizontally)
                        .padding(horizontal = 16.dp)
                        .zIndex(1F), color = Color(0xFF101010), fontSize = 14.sp, fontWeight = FontWeight.W500, fontFamily = sourceHanBold)
                }
                Box(modifier = Modifier
                    .weight(1f)
                    .height(30.dp)
                    .background(Color(0xFFC5FF00), RoundedCornerShape(20.dp))
                    .border(1.dp, Color(0x1A101010), RoundedCornerShape(20.dp))
                    .noEffectClickable {

                        // Confirm hands the user id to the view model, which can then act on the
                        // chosen set. Chip taps on their own only edit assetFilterType in place.
                        profileViewModel.setAssetFilterType(uid = state.value)
                    }, contentAlignment = Alignment.Center){
                    Text(text = stringResource(R.string.confirm), modifier = Modifier
                        .wrapContentWidth(Alignment.CenterHorizontally)
                        .padding(horizontal = 16.dp)
                        .zIndex(1F), color = Color(0xFF101010), fontSize = 14.sp, fontWeight = FontWeight.W500, fontFamily = sourceHanBold)
                }
            }
        }
    }
}
