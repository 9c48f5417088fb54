/*
 * Turns recommended users, circles and topics into rows of title, image URL, type tag and icon,
 * and shows them as a vertical list of checkable entries. Each row's checked flag sits in a
 * remembered state list at the same index as the row. That list object goes to the
 * CommunityViewModel on each composition and again after each toggle. A null or empty input
 * renders nothing.
 */
package com.synelor.ducduc.ui.screens.userguide.step3

import android.util.Log
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.entity.Quadruple
import com.synelor.ducduc.network.response.RecommendCircleItem
import com.synelor.ducduc.network.response.RecommendItem
import com.synelor.ducduc.network.response.RecommendTopicItem
import com.synelor.ducduc.network.response.RecommendUserItem
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel

@Composable
fun UserGuideFollowList(
    model: CommunityViewModel = hiltViewModel(),
    list: List<RecommendItem>? = null,
    modifier: Modifier = Modifier,
) {
    // Both early returns happen before any checked state is created or sent to the view model.
    list
        ?: return
    if (list.isEmpty()) {
        return
    }

    // Missing fields become empty strings through orEmpty, so a user item with a null user maps to
    // ("", "", "user", 0).
    val listItems = list.map {
        val name: String?
        val avatar: String?
        val type: String
        // Only topic items replace this 0.
        @DrawableRes var drawableId: Int? = 0

        when (it) {
            is RecommendUserItem -> {
                name = it.user?.userName
                avatar = it.user?.avatar
                type = "user"
            }

            is RecommendCircleItem -> {
                name = it.circle?.name
                avatar = it.circle?.avatar
                type = "circle"
            }

            is RecommendTopicItem -> {
                name = it.topic?.name
                avatar = it.topic?.cover
                // A topic whose isTypeTopic() is true gets the normal hashtag icon; a false result
                // or a null topic gets the meme icon.
                drawableId = if (it.topic?.isTypeTopic() == true) {
                    R.drawable.ic_hashtag_normal
                } else {
                    R.drawable.ic_hashtag_meme
                }
                type = "topic"
            }

            else -> {
                // Any other subtype becomes a row with an empty title, an empty image and an empty
                // type.
                name = ""
                avatar = ""
                type = ""
            }
        }

        Quadruple(name.orEmpty(), avatar.orEmpty(), type, drawableId)
    }

    Log.e("UserGuideFollowList", "listItems: $listItems")

    // Every recommended entry starts out checked
    val checkedStates = remember {
        // One true per mapped row, so checkedStates[i] belongs to listItems[i].
        mutableStateListOf<Boolean>().apply { addAll(List(listItems.size) { true }) }
    }
    model.updateUserGuideRecommendCheckedList(checkedStates)

    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        // The four values unpack in Quadruple order, so title and imageUrl are the name and avatar
        // mapped above.
        itemsIndexed(listItems) { index, (title, imageUrl, type, drawableId) ->
            Log.e("UserGuideFollowList", "imageUrl: $imageUrl")
            // Only "user" rows get a circular image.
            UserGuideFollowListItem(
                index = index,
                title = title,
                coverUrl = imageUrl,
                checked = checkedStates[index],
                onCheckedChange = { checked ->
                    checkedStates[index] = checked
                    model.updateUserGuideRecommendCheckedList(checkedStates)
                },
                circular = type == "user",
                iconRes = drawableId,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
