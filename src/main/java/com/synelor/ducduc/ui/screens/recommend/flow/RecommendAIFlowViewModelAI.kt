/*
 * Keeps track of which template sub-tab is selected in an AIMagicViewModel subclass and loads
 * items for that tab. init selects the default tab and loads its first page. switchTab moves the
 * selection and reloads through switchDialogTab, and loadMoreData asks for further items of the
 * current tab. init must run before switchTab or loadMoreData, because both rely on subTabs and
 * currentTab. applyBlockUpdateFromShared rewrites author dislike flags in dialogAllTemplateData
 * from a shared MutationViewModel.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.lifecycle.viewModelScope

import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.network.response.TemplateTab
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.TemplatesStore
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.Toaster
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.magicpublish.AIMagicViewModel
import com.synelor.ducduc.utils.XMaxLog
import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope

@HiltViewModel
class RecommendAIFlowViewModelAI @Inject constructor(
  postsRepository: PostsRepository,
  private val toaster: Toaster,
  private val navigator: Navigator,
  private val templatesStore: TemplatesStore,
) : AIMagicViewModel(postsRepository, toaster, navigator, templatesStore) {

  // 当前选择的的子tab
  var selectedTabIndex by mutableIntStateOf(0)

  /**
   * Stays null until init finds a default tab or switchTab picks one; loadMoreData does nothing
   * while it is null.
   */
  var currentTab by mutableStateOf<TemplateTab?>(null)

  var subTabs = mutableStateListOf<TemplateTab>()

  fun init(tabs: List<TemplateTab>) {
    subTabs = tabs.toMutableStateList()
    // 选中默认tab，然后加载其数据
    subTabs.forEachIndexed { index, it ->
      if (it.defaultTab) {
        // If several tabs are marked default, the last one stays selected. If none is marked on
        // the first call, currentTab stays null and nothing loads.
        this.selectedTabIndex = index
        this.currentTab = it
      }
    }
    loadTemplateTabItems(this.currentTab ?: return, refresh = true)
  }

  fun switchTab(index: Int, scope: CoroutineScope = viewModelScope, refreshState: UltraSwipeRefreshState? = null) {
    // An index at or past the end of subTabs leaves the selection unchanged and loads nothing.
    if (index < subTabs.size) {
      currentTab = subTabs[index]
      selectedTabIndex = index
      // Loads the newly chosen tab with the caller's scope and pull-refresh state.
      switchDialogTab(currentTab ?: return, scope, refreshState, false)
    }
  }

  fun loadMoreData(scope: CoroutineScope = viewModelScope) {
    // Requests with refresh set to false, unlike the refreshing load in init.
    loadTemplateTabItems(currentTab ?: return, false, scope)
  }

  /**
   * 同伴页block操作后，同步更新本页模板弹窗中作者的dislike状态
   */
  fun applyBlockUpdateFromShared(mutationViewModel: MutationViewModel) {
    // Rebuilds each key's list and stores it back under the same key. Only items whose post uid
    // appears in blockUpdatedPosts and whose userInfo is non-null are copied; all other items are
    // kept unchanged.
    dialogAllTemplateData.keys.forEach { k ->
      dialogAllTemplateData[k] = (dialogAllTemplateData[k] ?: emptyList()).map { recommendItem ->
        // 处理block操作后的dislike状态
        if (mutationViewModel.blockUpdatedPosts.containsKey(recommendItem.post?.uid) && recommendItem.post?.userInfo != null) {
          // If blockUpdatedPosts maps uid "u1" to value d, an item whose post has uid "u1" gets a
          // userInfo copy with dislike = d and all other fields kept.
          val updatedUserInfo = recommendItem.post?.userInfo!!.copy(dislike = mutationViewModel.blockUpdatedPosts[recommendItem.post?.uid])
          // 更新 post：userInfo
          val updatedPost = recommendItem.post?.copy(userInfo = updatedUserInfo)
          XMaxLog.e("TemplateAllDialog", "applyBlockUpdateFromShared=${recommendItem.post?.uid}\ndislike=${updatedPost?.userInfo?.dislike}")
          recommendItem.copy(post = updatedPost)
        } else {
          recommendItem
        }
      }
    }
  }
}
