/*
 * Shows templates as hash tags. It turns each template into a HashTag of the template type and
 * passes the list to HashTagList with no click handler.
 */
package com.synelor.ducduc.ui.components.common.tag

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.network.response.HashTag
import com.synelor.ducduc.network.response.HashTagType
import com.synelor.ducduc.network.response.Template
import com.synelor.ducduc.ui.SharedViewModel

@Composable
fun TemplateTagList(
    templateList: List<Template>,
    loading: Boolean = false,
    navController: NavController,
    model: SharedViewModel = hiltViewModel(),
    modifier: Modifier = Modifier,
    whiteBg : Boolean = false,
    noPadding: Boolean = false,
    ) {

    // The template's thumbnail image becomes the tag cover.
    val hashTagList: List<HashTag> = templateList.map { template ->
        HashTag(
            uid = template.uid,
            type = HashTagType.TEMPLATE.value,
            name = template.name,
            cover = template.thumbnailImage
        )
    }

    // whiteBg chooses only between White and Normal, so this list never uses Gray or
    // TransparentWithBorder.
    HashTagList(
        hashTagList = hashTagList,
        navController = navController,
        sharedViewModel = model,
        modifier = modifier,
        style = if (whiteBg) HashTagStyle.White else HashTagStyle.Normal
    )
}
