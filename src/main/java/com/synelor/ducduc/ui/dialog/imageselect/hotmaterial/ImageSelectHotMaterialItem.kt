/*
 * Renders one hot-material grid cell: the item at position it becomes a remote SelectImageModel
 * keyed by its md5, gets a post element built from it, and is shown through
 * ImageSelectMediaFileItem.
 */
package com.synelor.ducduc.ui.dialog.imageselect.hotmaterial

import android.content.Context
import android.util.Log

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.synelor.ducduc.network.response.MaterialLibItem
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel
import com.synelor.ducduc.ui.dialog.imageselect.base.ImageSelectMediaFileItem
import com.synelor.ducduc.ui.utils.creator.PostObjectCreator

@Composable
fun LazyGridItemScope.ImageSelectHotMaterialItem(
    items: List<MaterialLibItem>,
    context: Context,
    it: Int
) {
    val item = items[it]
    Log.e("ImageSelectHotMaterialPanel", "item: ${item}")
    val model = SelectImageModel(
        id = item.md5,
        type = item.type,
        path = item.image,
        isLocalImage = false
    )
    // Nothing is remembered, so the model and post element are rebuilt on every recomposition.
    model.postElement =
        PostObjectCreator.postElementMaker().elementWithSelectImageModel(context, model)
            .create()
    ImageSelectMediaFileItem(
        selectModel = model
    )
}
