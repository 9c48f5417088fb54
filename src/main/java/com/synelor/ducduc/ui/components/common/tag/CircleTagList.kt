/*
 * Shows a list of circles as hash tags. It turns each circle into a HashTag of the circle type and
 * hands the list to HashTagList. A click comes back as a HashTag, and the code turns it back into
 * its circle before calling the caller's onClick.
 */
package com.synelor.ducduc.ui.components.common.tag

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.HashTag
import com.synelor.ducduc.network.response.HashTagType
import com.synelor.ducduc.ui.SharedViewModel

@Composable
fun CircleTagList(
    circleList: List<CircleModel>,
    loading: Boolean = false,
    navController: NavController,
    model: SharedViewModel = hiltViewModel(),
    modifier: Modifier = Modifier,
    hashTagStyle: HashTagStyle,
    onClick: ((CircleModel) -> Unit)? = null,
    noPadding: Boolean = false,
) {

    // The circle's avatar becomes the tag cover. The uid is kept so that a clicked tag can be
    // matched back to its circle.
    val hashTagList: List<HashTag> = circleList.map { circle ->
        HashTag(
            uid = circle.uid,
            type = HashTagType.CIRCLE.value,
            name = circle.name,
            cover = circle.avatar
        )
    }

    // Map the clicked tag back to its circle by uid
    val handleClick: (HashTag) -> Unit = { hashTag ->
        val circle = circleList.find { it.uid == hashTag.uid }
        if (circle != null) {
            // The click is dropped if no circle has that uid or if onClick is null. If two circles
            // share a uid, find returns the first one.
            onClick?.invoke(circle)
        }
    }

    HashTagList(
        hashTagList = hashTagList,
        navController = navController,
        sharedViewModel = model,
        modifier = modifier,
        onItemClick = handleClick,
        style = hashTagStyle,
    )
}
