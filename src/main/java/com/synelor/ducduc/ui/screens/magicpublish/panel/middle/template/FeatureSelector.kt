/*
 * Renders a compact picker that switches an AI generation between the "keep" and "fusion" modes.
 * FeatureSelector holds the current code and the popup's visibility in local Compose state, shows
 * the matching icon and label, and opens CustomDialog in a Popup when tapped. CustomDialog offers
 * exactly those two codes and reports the tapped one through onOptionSelected before asking to be
 * dismissed. FeatureSelector's handler then updates local state, the optional view model and the
 * optional callback, and shows a toast.
 */
package com.synelor.ducduc.ui.screens.magicpublish.panel.middle.template

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.hilt.navigation.compose.hiltViewModel

import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.Feature
import com.synelor.ducduc.network.response.GenerateOption
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel

/**
 * Taps open the popup only when isEnable holds. The pill's icon and label follow selectedCode, and
 * any code other than "keep" renders as fusion.
 */
@Composable
fun FeatureSelector(
    feature: Feature? = null,
    viewModel: MagicPublishViewModel? = null,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    onFeatureChange: ((String) -> Unit)? = null
) {
    // Read here because the selection lambda is not composable, so it must format the toast with
    // context.getString instead of stringResource.
    val context = LocalContext.current

    // Visibility of the option popup. A tap on the pill sets it, and both the popup's dismiss
    // request and CustomDialog's onDismiss clear it.
    val showDialog = remember { mutableStateOf(false)}

    // 默认选中 fusion
    val selectedCode = remember { mutableStateOf<String>(feature?.generateMode?.defaultOption ?: "fusion") }
    // Converts the popup's dp offsets into the pixel IntOffset that Popup expects.
    val density = LocalDensity.current
    // Enabled only while no publish is running (or no view model was passed) and the feature has
    // at least two generate options. For example, a null feature or a single option leaves the
    // pill inert, and the same under-two count shows the lock badge below.
    val isEnable = (viewModel == null || !viewModel.isPublishing) && feature?.generateMode != null && (feature.generateMode.options?.size ?: 0) >= 2

    // The Box lets the lock badge overlap the pill's corner and serves as the anchor for the
    // Popup's TopEnd alignment.
    Box{
        Row(
            modifier = Modifier
                .noEffectClickable(
                    enabled = isEnable,
                    onClick = {
                        showDialog.value = true
                    }
                )
                .background(Color(0xFFF6F6F6),shape = RoundedCornerShape(8.dp))
                .size(width = 69.dp, height = 27.dp)
            ,
            horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the exact code "keep" selects the keep icon. A defaultOption with any other
            // value shows the fusion icon and text.
            Image(
                painter = painterResource(id = if(selectedCode.value.equals("keep")) R.drawable.ic_ai_keep else R.drawable.ic_ai_fusion ),
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp)
                    .align(Alignment.CenterVertically)
                    .padding(start = 1.dp)
            )
            val featureText = if(selectedCode.value.equals("keep")) stringResource(R.string.ai_magic_keep) else stringResource(R.string.ai_magic_fusion)
            Text(
                text = featureText,
                color = Color(0xFF101010),
                fontSize = 14.sp,
                fontFamily = sourceHanRegular,
            )
        }
        // Uses the same under-two count as isEnable. The offset pushes the badge 5dp beyond the
        // pill's top-right corner, so it overhangs the edge.
        if((feature?.generateMode?.options?.size ?: 0) < 2){
            Image(
                painter = painterResource(id = R.drawable.icon_ai_feature_lock),
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp)
                    .align(Alignment.TopEnd)
                    .offset(x = 5.dp, y = (-5).dp)
            )
        }

        if(showDialog.value){
            val vertical = -100
            val horizontal = -8
            // Places the popup 108dp above and 8dp left of the Box's top-end. At density 3.0 this
            // gives x = -24 px and y = -300 - 24 = -324 px, because each part is rounded to pixels
            // separately before subtracting.
            val verticalPx = with(density) { (vertical.dp.roundToPx() - 8.dp.roundToPx())}
            val horizontalPx = with(density) { horizontal.dp.roundToPx() }
            val offset = IntOffset(horizontalPx, verticalPx)
            // Back press and taps outside both go through onDismissRequest, so showDialog is reset
            // on every closing path.
            Popup(
                alignment = Alignment.TopEnd,
                offset = offset,
                onDismissRequest = {showDialog.value = false},
                properties = PopupProperties(
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true
                )
            ) {
                // Word inserted into the toast: a templateType of "video" gives the video word,
                // and anything else, including a missing view model, gives the image word.
                val assetType = if(viewModel?.templateType == "video") "视频" else "图"
                // The handler runs on every tap, including re-picking the current mode, so the
                // toast also appears in that case.
                CustomDialog(
                    onDismiss = {showDialog.value = false},
                    onOptionSelected = { selectedName ->
                        selectedCode.value = selectedName
                        viewModel?.let{
                            // Written only when a view model was supplied. Otherwise the choice
                            // lives only in selectedCode and in whatever onFeatureChange does with
                            // it.
                            viewModel.selectedGenerateMode = selectedName
                        }
                        onFeatureChange?.invoke(selectedName)
                        sharedViewModel.toast(context.getString(R.string.template_mode_switched, assetType, if(selectedName == "keep") "保持" else "融合"))
                    }
                )
            }


        }
    }
}

/**
 * Draws the two-entry option card shown inside FeatureSelector's Popup. Each row passes its fixed
 * code to onOptionSelected and then calls onDismiss, so the caller's state is updated before the
 * popup hides.
 */
@Composable
fun CustomDialog(
    onDismiss: () -> Unit,
    onOptionSelected: (String) -> Unit,
    list: List<GenerateOption>? = null
) {


    // Width and height are fixed, so the rows' text never resizes the card. The 1dp translucent
    // border and 8dp elevation set it apart from the content behind it.
    Card(
        modifier = Modifier
            .width(158.dp)
            .height(100.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.White
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
        border = BorderStroke(1.dp, color = Color(0x1A101010))
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // 保持
            Row(
                modifier = Modifier
                    .wrapContentHeight()
                    .padding(start = 12.dp, top = 8.dp)
                    .noEffectClickable(onClick = {
                        onOptionSelected("keep")
                        onDismiss()
                    }),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,

            ) {
                // Uses the same drawable the pill shows for "keep", so after a tap the pill
                // displays the icon of the row that was chosen.
                Image(
                    painter = painterResource(id = R.drawable.ic_ai_keep),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
                Column(
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .wrapContentHeight(),
                    verticalArrangement = Arrangement.spacedBy(0.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(R.string.ai_magic_keep),
                        color = Color(0xFF101010),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W400,
                        fontFamily = sourceHanRegular,
                        lineHeight = 20.sp, // 将行高设置为 20sp
                    )
                    // Secondary description line, drawn smaller and at half opacity under the
                    // title.
                    Text(
                        text = stringResource(R.string.ai_magic_keep_desc),
                        modifier = Modifier
                            .alpha(0.5f),
                        color = Color(0xFF101010),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.W400,
                        fontFamily = sourceHanRegular,
                        lineHeight = 14.sp, // 将行高设置为 14sp
                    )
                }
            }
            // 融合
            Row(
                modifier = Modifier
                    .wrapContentHeight()
                    .padding(
                        start = 12.dp,
                        top = 16.dp
                    )
                    .noEffectClickable(onClick = {
                        onOptionSelected("fusion")
                        onDismiss()
                    }),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Matches the pill's fusion icon, which the pill also shows for any code other
                // than "keep".
                Image(
                    painter = painterResource(id = R.drawable.ic_ai_fusion),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
                Column(
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .wrapContentHeight(),
                    verticalArrangement = Arrangement.spacedBy(0.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(R.string.ai_magic_fusion),
                        color = Color(0xFF101010),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W400,
                        fontFamily = sourceHanRegular,
                        lineHeight = 20.sp, // 将行高设置为 20sp
                    )
                    // Mirrors the keep row's description styling, so both entries line up in the
                    // same two-line layout.
                    Text(
                        text = stringResource(R.string.ai_magic_fusion_desc),
                        modifier = Modifier
                            .alpha(0.5f),
                        color = Color(0xFF101010),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.W400,
                        fontFamily = sourceHanRegular,
                        lineHeight = 14.sp, // 将行高设置为 14sp
                    )
                }
            }
        }
    }
}
