/*
 * Turns each TopicModel into a HashTag and draws the list with HashTagList, then maps each tag
 * callback back to its topic by uid. A click on a tag goes to onTopicClick. The remove button goes
 * to onTopicSelect, or to onTopicClick when onTopicSelect is null.
 */
package com.synelor.ducduc.ui.components.common.tag

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.network.response.HashTag
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.SharedViewModel

@Composable
fun TopicTagList(
    topicList: List<TopicModel>, //话题列表
    navController: NavController, //导航控制器
    model: SharedViewModel = hiltViewModel(), //共享的ViewModel
    modifier: Modifier = Modifier, //修饰符
    onTopicClick: ((TopicModel) -> Unit)? = null, //点击话题回调
    compact: Boolean = false, //是否紧凑模式
    onTopicSelect: ((TopicModel) -> Unit)? = null, //选择话题回调
    style: HashTagStyle = HashTagStyle.Normal, //标签样式
    showRemove: Boolean = false, //是否显示移除按钮
) {
    // The tags keep the order of topicList and carry only uid, type and name.
    val hashTags = topicList.map { HashTag(it.uid, it.type, it.name) }
    HashTagList(
        hashTagList = hashTags,
        navController = navController,
        sharedViewModel = model,
        modifier = modifier,
        onItemClick = { tag ->
            val topic = topicList.firstOrNull { it.uid == tag.uid }
            if (topic != null) {
                // This runs only when some topic has the tag's uid; if several share it, the first
                // in the list wins, and a null onTopicClick makes the click do nothing.
                onTopicClick?.invoke(topic)
            }
        },
        isShowDeleteBtn = showRemove,
        // The remove button reports through onTopicSelect, with the same uid lookup as clicks.
        onItemDelectClick = { tag ->
            val topic = topicList.firstOrNull { it.uid == tag.uid }
            if (topic != null) {
                // invoke returns Unit, which is never null, so the elvis falls back to
                // onTopicClick only when onTopicSelect itself is null.
                onTopicSelect?.invoke(topic) ?: onTopicClick?.invoke(topic)
            }
        },
        style = style
    )
}
