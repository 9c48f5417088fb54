/*
 * Renders the lower-half panel where topics are picked for a post being published. It keeps a
 * working copy of the selected topics, seeded from list, which the maintainer edits by removing
 * chips, typing a new topic, or tapping a list item. Only the confirm button hands that copy to
 * PublishPostManager; any other way out drops the edits. The back icon, a tap on the panel body,
 * confirm and disposal all call backPage, which closes the dialog through DialogHelper and clears
 * the CommunityViewModel search state. The list below shows search results when a query with
 * results exists, otherwise the shared cache of selectable topics.
 */
package com.synelor.ducduc.ui.dialog.topicselect

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.HashTagType
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.LocalStatusBarHeight
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.tag.HashTagStyle
import com.synelor.ducduc.ui.components.common.tag.TopicTagList
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.ui.screens.publish.PublishPostManager
import com.synelor.ducduc.ui.theme.commonGrayColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.getUUID

/**
 * 话题选择页面内容
 **/
@Composable
fun TopicSelectContentScreen(
    navController: NavController,
    list: List<TopicModel>?,
    onDismiss: (() -> Unit)? = null,
    onSubmit:(() -> Unit)? = null,
    viewModel: CommunityViewModel = hiltViewModel(),
    sharedModel: SharedViewModel = hiltViewModel()
) {

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val statusBarHeight = LocalStatusBarHeight.current
    val configuration = LocalConfiguration.current
    // Half the screen height is added to the status bar height as top padding, so the panel starts
    // below the screen's midpoint. For example, an 800dp screen with a 24dp status bar starts the
    // panel 424dp from the top.
    val screenHalfHeight = configuration.screenHeightDp.dp / 2
    // remember has no keys, so the initial list is read only on first composition. Later changes
    // to the list parameter do not reset the working copy.
    val tag = remember { mutableStateOf<List<TopicModel>?>(list) }

    // The Unit key runs this effect once. onDispose also fires when the dialog is removed by other
    // means, so the search state is still cleared then.
    DisposableEffect(Unit) {
        onDispose {
            backPage(viewModel)
        }
    }

    //搜索页面 (话题选择页面)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .padding(top = statusBarHeight + screenHalfHeight)
            .clip(shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .background(color = commonGrayColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The weight gives this column all the height left inside the outer panel. Its click
        // handler closes the panel without saving, the same as the back icon.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(color = commonGrayColor)
                .noEffectClickable() {
                    backPage(viewModel)
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {


            //搜索页面头部
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {

                //返回按钮
                Image(
                    painter = painterResource(id = R.drawable.ic_top_back),
                    contentDescription = stringResource(id = R.string.go_back),
                    modifier = Modifier
                        .size(34.dp)
                        .clip(shape = CircleShape)
                        .clickable {
                            backPage(viewModel)
                        },
                )

                //标题
                Text(
                    text = stringResource(id = R.string.topic_add),
                    color = textDefaultColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = sourceHanMedium
                )

                // "确认" 按钮
                Box(
                    modifier = Modifier
                        .clip(shape = RoundedCornerShape(24.dp))
                        .background(color = Color(0xFFC5FF00))
                        .padding(horizontal = 18.dp)
                        .height(34.dp)
                        .noEffectClickable() {
                            // This is the only place the working copy leaves this screen. It may
                            // be null, and it is passed on before the dialog is closed.
                            PublishPostManager.updateCurrentPublishTopicList(tag.value)
                            backPage(viewModel)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(id = R.string.confirm),
                        color = textMainColor,
                        fontSize = 14.sp,
                        fontFamily = sourceHanMedium
                    )
                }

            }

            //分隔线
            HorizontalDivider(
                thickness = 0.5.dp,
                color = Color(0x19101010)
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // A null working copy counts as zero topics.
                val tagSize = tag.value?.size ?: 0
                // The current count and the constant 10 fill the two format arguments of
                // topic_added_tips.
                Text(
                    text = stringResource(
                        id = R.string.topic_added_tips,
                        tagSize,
                        10
                    ),
                    color = textDefaultColor.copy(alpha = 0.5f),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = sourceHanMedium
                )

                Spacer(modifier = Modifier.width(12.dp))

                // Chips are drawn only when at least one topic is selected. This also makes the !!
                // below succeed.
                if (!tag.value.isNullOrEmpty()) {
                    TopicTagList(
                        topicList = tag.value!!,
                        navController = navController,
                        modifier = Modifier.fillMaxWidth(),
                        onTopicClick = { topic ->
                            //点击删除 或者 图标
                            tag.value = tag.value!!.toMutableList().apply {
                                // Removal goes by uid, so every entry sharing the tapped topic's
                                // uid is dropped. Because toMutableList produces a new list,
                                // assigning it replaces the state value and triggers
                                // recomposition.
                                removeIf { t -> t.uid == topic.uid }
                            }
                        },
                        style = HashTagStyle.Normal,
                        showRemove = true
                    )
                }


            }


            //搜索编辑框
            TopicEditBar(
                query = viewModel.searchQuery,
                onQueryChange = {
                    viewModel.updateSearchQuery(it, scope, false)
                },
                onFocus = {
                    if (viewModel.showSearchResults) {
                        // Focusing the edit bar hides any visible search results.
                        viewModel.showSearchResults = false
                    }
                },
                hintResId = R.string.topic_edit_hint,
                onDone = {
                    if (viewModel.searchQuery.text.isNotEmpty()) {
                        // Pressing done builds a new topic from the typed text, using an id from
                        // getUUID and the TOPIC type value.
                        val topicModel =
                            TopicModel(
                                uid = getUUID(),
                                type = HashTagType.TOPIC.value,
                                name = viewModel.searchQuery.text,
                            )
                        // PublishPostManager decides how the new topic merges with the current
                        // working copy, and its returned list becomes the new state.
                        tag.value = PublishPostManager.addToSomeTopicList(topicModel, tag.value)
                    } else {
                        // With an empty query nothing is added and only a toast is shown.
                        GlobalHolder.sharedViewModel().toast("话题不能为空!")
                    }
                }
            )

            //瀑布流
            LazyVerticalStaggeredGrid(
                modifier = Modifier
                    .weight(1f),
                columns = StaggeredGridCells.Fixed(1),
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(1.dp)
            ) {

                // The cache is shown when there are no results or the query is empty. For example,
                // a query of "cat" with two results shows those two, but clearing the query shows
                // the cache even if old results remain. The !! throws a NullPointerException when
                // the chosen source is null.
                val list = (if (
                    viewModel.searchTopicResults.isNullOrEmpty() ||
                    viewModel.searchQuery.text.isEmpty()
                ) sharedModel.publishCache.selectableTopics else viewModel.searchTopicResults)!!

                // Each uid serves as the item key, so uids must be unique within the shown list,
                // since lazy layouts reject duplicate keys. The null contentType puts every item
                // in one reuse group.
                items(
                    count = list.size,
                    key = {
                        list[it].uid //标记唯一标识符，防止更新顺序重组
                    },
                    contentType = {
                        null
                    }
                ) { index ->

                    val topic = list[index]
                    // Tapping an item merges that topic into the working copy through the same
                    // PublishPostManager call used for typed topics. The current query text is
                    // passed along to the item.
                    TopicSelectListItem(topic, {
                        tag.value =
                            PublishPostManager.addToSomeTopicList(topic, tag.value)
                    }, viewModel.searchQuery.text)

                }
            }

        }

    }

}

/**
 * Closes the topic dialog first, then clears the view model's search info. Because the click
 * handlers call this before disposal, clearSearchInfo can also run a second time from onDispose.
 */
private fun backPage(model: CommunityViewModel) {
    DialogHelper.closeTopicSelectDialog()
    model.clearSearchInfo()
}
