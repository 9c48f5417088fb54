/*
 * Feeds the global image-selection cache into the magic-publish view model. A composable effect
 * watches the cached selected images and, on each changed selection, routes it to one of two
 * handlers, depending on whether the current template has a form schema. The schema handler writes
 * only the last selected image into a form input. That input is named by the current component or,
 * for gif templates, by the first schema component. The schemaless handler turns every selected
 * image into a reference item tagged with its UDID, after passing any brainstorm image URL to
 * removeAndAddReferenceItem.
 */
package com.synelor.ducduc.ui.screens.magicpublish.panel

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import com.synelor.ducduc.MediaType
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel
import com.synelor.ducduc.ui.screens.magicpublish.ImageReference
import com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
fun AIMagicImageSelectHandler(
    sharedViewModel: SharedViewModel,
    viewModel: MagicPublishViewModel
) {
    LaunchedEffect(Unit) {
        // Follow the globally selected images and react to each distinct selection
        snapshotFlow { GlobalCacheManager.statableCache().getSelectedImagesSnapshot().toList() }
            .distinctUntilChanged()
            .collectLatest { images ->
                if (viewModel.curTemplate?.formSchema != null) {
                    handlerImageSelectWithTemplate(sharedViewModel, viewModel, images)
                } else {
                    handlerImageSelectWithoutTemplate(sharedViewModel, viewModel, images)
                }
            }
    }
}


// 选择 templateWithSchema 需要的图片处理
fun handlerImageSelectWithTemplate(sharedViewModel: SharedViewModel, viewModel: MagicPublishViewModel, images: List<SelectImageModel>) {
    Log.e("AIMagicImageSelectHandler", "handlerImageSelectWithTemplate")
    // 处理选择照片后的逻辑
    Log.e("AIMagicImageSelectHandler", "curTemplate  : ${viewModel.curTemplate}")
    var compName = viewModel.curComponentName;
    Log.e("AIMagicImageSelectHandler", "compName  : ${compName}")
    // On an empty selection this is null, and the update calls below still run with null.
    val selectImage = images.lastOrNull();
    Log.e("AIMagicImageSelectHandler", "selectImage  : ${selectImage}")
    if (viewModel.templateType == "gif") {
        viewModel.curTemplate?.formSchema?.components?.let { components ->
            if (components.isNotEmpty()) {
                // If the first component has no name, compName becomes null; an empty component
                // list keeps curComponentName.
                compName = components[0]?.name
            }
        }
        selectImage?.let {
            viewModel.updateGifSelectImage(it)
        }
        // The gif path fills the form from gifSelectedImage, not from the last selection itself.
        viewModel.updateImageFormInputWithSelectItems(compName, viewModel.gifSelectedImage)
    } else if (sharedViewModel.fliterMediaType == MediaType.VIDEO){
        viewModel.updateVideoFormInputWithSelectItems(compName, selectImage)
    }else{
        viewModel.updateImageFormInputWithSelectItems(compName, selectImage)
    }
}

// 选择 templateWithoutSchema 需要的图片处理
fun handlerImageSelectWithoutTemplate(sharedViewModel: SharedViewModel, viewModel: MagicPublishViewModel, images: List<SelectImageModel>) {
    Log.e("AIMagicImageSelectHandler", "handlerImageSelectWithoutTemplate")
    Log.e("AIMagicImageSelectHandler", "referenceItems : ${viewModel.referenceItems}")
    // This runs on every emission, before the selected images are added.
    viewModel.brainStormImageUrl?.let { imageUrl ->
        viewModel.removeAndAddReferenceItem(ImageReference.StringPath(imageUrl))
    }
    if (images.isNotEmpty()) {
        Log.e("AIMagicImageSelectHandler", "images is not empty")
        Log.e("AIMagicImageSelectHandler", "images: ${images}")
        for (image in images) {
            val uri = image.localUri
            // The local URI wins over the post element's URL; an image with neither adds nothing.
            if (uri != null) {
                viewModel.addReferenceItem(ImageReference.UriPath(uri), udid=image.UDID)
            } else {
                image.postElement?.let { postElement ->
                    viewModel.addReferenceItem(ImageReference.StringPath(postElement.imageUrl), udid=image.UDID)
                }
            }
        }
        Log.e("AIMagicImageSelectHandler", "referenceItems after: ${viewModel.referenceItems}")
    } else {
        Log.e("AIMagicImageSelectHandler", "images is empty")
    }
}
