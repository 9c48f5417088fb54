/*
 * Shows the material tree of a GIF template inside a white rounded card and turns a tap on a
 * material into an image pick. A tap points the view model's current component name at the first
 * form component, limits the media filter to images, and opens the single-image dialog keyed by
 * the material's UDID. onReset runs once after each dialog is opened. Taps are ignored while a
 * publish is in progress.
 */
package com.synelor.ducduc.ui.screens.magicpublish.panel.bottom

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.IMAGE_SELECT_SCENE_AIMAGIC
import com.synelor.ducduc.MediaType
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.AiMaterialTree
import com.synelor.ducduc.ui.components.common.LockType
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel

/**
 * 动图模板的素材卡片：动图模板只有一个图片输入（表单第一项），点任一素材都为它选一张图；
 * 选图结果由 AIMagicImageSelectHandler 写入 gifSelectedImage。每次修改都会调用 [onReset]。
 */
@Composable
fun MaterialTreeGifRow(
    sharedViewModel: SharedViewModel,
    viewModel: MagicPublishViewModel,
    curPostElement: PostElement,
    onReset: () -> Unit,
) {
    // The outer padding spaces the card from its neighbours, while the padding after the border
    // keeps the tree away from the rounded edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White)
            .border(0.5.dp, Color(0x1A101010), RoundedCornerShape(16.dp))
            .padding(horizontal = 10.dp, vertical = 20.dp),
        contentAlignment = Alignment.Center
    ) {
        AiMaterialTree(
            postElement = curPostElement,
            showSelection = true,
            lockType = LockType.Unlock,
            onMaterialClick = { material ->
                if (!viewModel.isPublishing) {
                    // Without a template or any components, the component name keeps its old
                    // value, but the dialog still opens.
                    viewModel.curTemplate?.formSchema?.components?.firstOrNull()?.let {
                        viewModel.curComponentName = it.name
                    }
                    // Set before the dialog opens so that it offers only images.
                    sharedViewModel.fliterMediaType = MediaType.IMAGE
                    DialogHelper.showSingleImageSelectDialog(IMAGE_SELECT_SCENE_AIMAGIC, MediaType.IMAGE, material.UDID)
                    onReset()
                }
            }
        )
    }
}
