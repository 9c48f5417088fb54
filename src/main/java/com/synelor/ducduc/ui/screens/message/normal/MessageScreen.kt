/*
 * Builds the bottom message tab: a title bar, a row of four entries with unread badges, and a lazy
 * list of normal messages. Three entries come from interactEntries and one is the system category.
 * On entering composition it asks MessageViewModel for unread counts and refreshes messageList. A
 * second effect watches the last visible index and loads the next page near the end. Tapping an
 * entry sets a refresh flag on the view model before navigating. Only TopicMessageModel items get
 * drawn in the list.
 */
package com.synelor.ducduc.ui.screens.message.normal

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.TopicMessageModel
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.NavigationItem
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.message.MessageViewModel
import com.synelor.ducduc.ui.screens.message.interact.LoadMoreMessage
import com.synelor.ducduc.ui.screens.recommend.MessageBadge
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.navigateSafely

// 互动消息的三个入口：分类、标题、图标
private class InteractEntry(val catalogue: String, @StringRes val title: Int, @DrawableRes val icon: Int)

/**
 * The order here is the on-screen order of the first three entries. Each catalogue string is both
 * the key into unreadCounts and the type parameter of the interaction route.
 */
private val interactEntries = listOf(
    InteractEntry("rabbit_like", R.string.likes_and_collects, R.drawable.ic_like),
    InteractEntry("rabbit_comment", R.string.notifications_comment, R.drawable.ic_comment),
    InteractEntry("rabbit_follow", R.string.new_followers, R.drawable.ic_follow),
)

/**
 * The system entry is kept apart because it navigates through GlobalNavigator with a title instead
 * of the interaction route.
 */
private const val SYSTEM_CATALOGUE = "system"

/**
 * 底部“消息”页：赞和收藏、评论、新增关注、系统消息四个入口（带各自的未读数），
 * 下面是话题审核等普通消息列表。
 */
@Composable
fun MessageScreen(
    navController: NavController,
    topPadding: Dp,
    messageViewModel: MessageViewModel = hiltViewModel()
) {
    // The list state is created here so the paging effect below can observe the same instance the
    // LazyColumn uses.
    val listState = rememberLazyListState()
    // Keyed on Unit, so this runs each time the screen enters composition. Returning to the tab
    // therefore reloads the counts and the first page.
    LaunchedEffect(Unit) {
        messageViewModel.loadUnreadCount()
        messageViewModel.messageList.refresh()
    }
    // 滚到列表末尾附近时加载下一页普通消息
    LaunchedEffect(listState) {
        // Emits the index of the last visible item, or 0 when nothing is laid out. snapshotFlow
        // emits only when that value changes, so scrolling within the same item triggers nothing.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect { last ->
                val list = messageViewModel.messageList
                // With 20 items loaded, loadMore is called once the last visible index reaches 17.
                // The index counts lazy list slots, so the footer item occupies index 20. An empty
                // list never pages from here.
                if (list.hasMore && !list.isEmpty() && last >= list.items.size - 3) {
                    list.loadMore()
                }
            }
    }
    // Counts are read during composition, so badge changes in the view model recompose the row. A
    // catalogue missing from the map shows 0.
    val counts = messageViewModel.unreadCounts
    // Resolved here because stringResource is composable and cannot be called inside the click
    // lambda below.
    val systemTitle = stringResource(R.string.system_messages)

    // The top padding clears the area above the screen, and the bottom padding uses the navigation
    // bar height from the composition local so the list does not sit under it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF5F5F5))
            .padding(top = topPadding, bottom = LocalNavigationBarHeight.current)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.tab_message),
                color = textDefaultColor,
                fontSize = 16.sp,
                fontFamily = sourceHanBold
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            // Each interaction entry shows the unread count for its own catalogue.
            interactEntries.forEach { entry ->
                MessageEntry(entry.title, entry.icon, counts[entry.catalogue] ?: 0) {
                    // 互动消息页只在这个标记为 true 时加载
                    messageViewModel.refreshInteractMessage = true
                    // For the comment entry this builds the route "<InteractMessages
                    // route>?type=rabbit_comment&refresh=true".
                    navController.navigateSafely(
                        "${NavigationItem.InteractMessages.route}?type=${entry.catalogue}&refresh=true"
                    )
                }
            }
            // The system entry reads its badge from the "system" key of the same counts map.
            MessageEntry(R.string.system_messages, R.drawable.ic_notification_announcements, counts[SYSTEM_CATALOGUE] ?: 0) {
                // Mirrors the interaction entries: the flag is set on the shared view model before
                // leaving the screen.
                messageViewModel.refreshSystemMessage = true
                GlobalNavigator.navigateSystemMessageSafely(navController, SYSTEM_CATALOGUE, systemTitle)
            }
        }
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White),
            state = listState
        ) {
            // Every message still gets a slot in the list. A non-topic message produces a slot
            // with no content, and those slots count in the paging threshold above.
            items(messageViewModel.messageList.items) { message ->
                if (message is TopicMessageModel) {
                    NormalTopicMessageItem(navController, message, messageViewModel = messageViewModel)
                }
            }
            // The footer appears only once something is loaded. Its loading flag mirrors hasMore.
            if (!messageViewModel.messageList.isEmpty()) {
                item {
                    LoadMoreMessage(loading = messageViewModel.messageList.hasMore)
                }
            }
        }
    }
}

/**
 * Shows the icon on a 48dp white rounded tile with 12dp inner padding and the title 6dp below it.
 * The whole column is the click target.
 */
@Composable
private fun MessageEntry(@StringRes title: Int, @DrawableRes icon: Int, unread: Int, onClick: () -> Unit) {
    Column(
        modifier = Modifier.noEffectClickable { onClick() },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(contentAlignment = Alignment.TopEnd) {
            Image(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier
                    .size(48.dp)
                    .background(Color.White, RoundedCornerShape(16.dp))
                    .padding(12.dp)
            )
            // Top-end alignment plus an offset of 4dp right and 4dp up places the badge over the
            // tile's corner.
            MessageBadge(unread, Modifier.offset(x = 4.dp, y = (-4).dp))
        }
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = stringResource(title),
            color = textDefaultColor,
            fontSize = 12.sp,
            fontFamily = sourceHanMedium
        )
    }
}

// 消息条目里标题和正文之间的间距
@Composable
internal fun NormalSpacer() {
    // A fixed 6dp vertical gap.
    Spacer(modifier = Modifier.height(6.dp))
}
