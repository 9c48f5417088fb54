/*
 * Holds the Compose-observable state of an AI generation screen: the template type, the tabs and
 * paged template recommendations per type, the chosen template with its form inputs, reference
 * images, prompt and ratio, and the PostElement built from them. Tabs are cached per type in
 * templateTabs, and recommendations are cached in maps keyed by templateTabKey, which embeds the
 * current templateType, so the type must be set before any key is computed. Choosing a template
 * goes through useTemplate or setCurrentTemplate, and each input change calls updatePostElement,
 * which rebuilds curPostElement through createPostElement from the form map, the prompt and the
 * slot state held by AIMagicMediaInputManager and AIMagicInputSlotManager. canSubmit reads that
 * element, and the four create methods send a request, toggle isPublishing and return a task uid,
 * or an empty string when they fail.
 */
package com.synelor.ducduc.ui.screens.magicpublish

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.PostState
import com.synelor.ducduc.network.request.FusionFeature
import com.synelor.ducduc.network.request.FusionGenerateRequest
import com.synelor.ducduc.network.request.FusionGenerateWithFormRequest
import com.synelor.ducduc.network.request.FusionReference
import com.synelor.ducduc.network.request.PostsListRequest
import com.synelor.ducduc.network.request.RemixFeature
import com.synelor.ducduc.network.request.RemixNoTemplateAiMagicRequest
import com.synelor.ducduc.network.request.RemixWithTemplateAiMagicRequest
import com.synelor.ducduc.network.request.TemplatesFavoriteListRequest
import com.synelor.ducduc.network.request.TemplatesRecommendRequest
import com.synelor.ducduc.network.response.AIMaterials
import com.synelor.ducduc.network.response.NoTemplatesResponse
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.RecentResourcesResponse
import com.synelor.ducduc.network.response.TaggedTemplateInfo
import com.synelor.ducduc.network.response.Template
import com.synelor.ducduc.network.response.TemplateFormComponent
import com.synelor.ducduc.network.response.TemplateRecommend
import com.synelor.ducduc.network.response.TemplateTab
import com.synelor.ducduc.network.response.TemplateTypeData
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.TemplatesStore
import com.synelor.ducduc.ui.AIMagicModifyParams
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.Toaster
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel
import com.synelor.ducduc.ui.screens.magicpublish.panel.mgr.AIMagicInputSlotManager
import com.synelor.ducduc.ui.screens.magicpublish.panel.mgr.AIMagicMediaInputManager
import com.synelor.ducduc.ui.screens.message.MessageViewModel
import com.synelor.ducduc.ui.utils.creator.PostObjectCreator
import com.synelor.ducduc.utils.getUUID
import com.synelor.ducduc.utils.XMaxLog
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hilt-injected and open. Every field the UI reads is snapshot state, so composables that read it
 * recompose when it is reassigned. Collections held in mutableStateOf are replaced with new
 * instances rather than changed in place.
 */
@HiltViewModel
open class AIMagicViewModel @Inject constructor(
    internal val postsRepository: PostsRepository,
    private val toaster: Toaster,
    private val navigator: Navigator,
    private val templatesStore: TemplatesStore
) : ViewModel() {

    // region 常量配置
    val FIRST_ITEM_INDEX = 0
    /**
     * Default tab index. It seeds currentTabIndexState and is the default tabIndex argument of
     * initTemplatesByType.
     */
    val FIRST_TAB_INDEX = 0
    /**
     * Set the first time loadGenerateTemplates gets a response while no template is selected, so
     * that initTemplatesByType runs from that path only once. reset clears it.
     */
    var isInitTabIndex: Boolean = false;
    /**
     * Guards updateSecondCreationImageUrlOnce so that AIMagicMediaInputManager.initWithImage runs
     * at most once between resets.
     */
    var isUpdatedSecondCreationImageUrl: Boolean = false;

    // region 状态变量 (State Variables)

    /** 最近使用图片列表 */
    var recentImages by mutableStateOf<List<RecentResourcesResponse>>(emptyList())

    /** 最近帖子列表 */
    var recentPosts by mutableStateOf<List<PostModel>>(emptyList())

    /**
     * Filled by getHotestPosts. A null response leaves the previous list in place.
     */
    var hotestPosts by mutableStateOf<List<PostModel>>(emptyList())

    /** 表单输入状态映射（组件名 -> 输入值） */
    var curFormInput = mutableStateMapOf<String, InputValue>()

    /**
     * Per-template snapshot of the form inputs, keyed by template uid and written by
     * saveCurrentTemplateInput as a separate map taken with toMap.
     */
    private var templateInputs = mutableStateMapOf<String, Map<String, InputValue>>()

    /** 当前文本输入值 */
    var curTextInputValue by mutableStateOf("")

    /** 当前图片输入值 */
    var curImageInputValue by mutableStateOf<Uri?>(null)

    /** 当前输入框组件 */
    var curInputComponent by mutableStateOf<TemplateFormComponent?>(null)

    /** 当前图片组件 */
    @set:JvmName("assignCurImageComponent")
    var curImageComponent by mutableStateOf<TemplateFormComponent?>(null)

    /** 当前视频组件 */
    var curVideoComponent by mutableStateOf<TemplateFormComponent?>(null)

    /** 带标签的模板信息 */
    var taggedTemplates by mutableStateOf<List<TaggedTemplateInfo>>(emptyList())

    /**
     * Only closeNeedLoadTemplateFromGlobal and restoreNeedLoadTemplateFromGlobal change this flag.
     * It starts true.
     */
    var needLoadTemplateFromGlobal by mutableStateOf(true)
        private set

    /** 当前Tab索引 */
    private val currentTabIndexState = mutableIntStateOf(FIRST_TAB_INDEX)
    /**
     * Backed by an int state holder, so reads are tracked without boxing. loadTemplateTabs sets it
     * to the default tab, and changeTemplatesByTabIndex compares against it but does not update
     * it.
     */
    var currentTabIndex: Int
        get() = currentTabIndexState.intValue
        set(value) { currentTabIndexState.intValue = value }

    /** 点击切换图片/视频状态 */
    var isClickSwitch by mutableStateOf(false)

    /**
     * initTemplatesByType sets this to false on every type switch.
     */
    var isShowTemplateType by mutableStateOf(false)

    /** 当前模板类型 */
    var templateType by mutableStateOf("image")
        /**
         * Written only through changeTemplateType. The values this class branches on are "image",
         * "video" and "gif", and the value is part of every tab key.
         */
        private set

    /** 模板列表 */
    var templateRecommends by mutableStateOf<List<TemplateRecommend>>(emptyList())

    /** 当前选中的模板 */
    var curTemplate by mutableStateOf<Template?>(null)

    /** 当前选中的模板推荐数据 */
    var curTemplateRecommend by mutableStateOf<TemplateRecommend?>(null)

    // 一样的应用 数据相关
    var doTheSameTemplateRecommend by mutableStateOf<TemplateRecommend?>(null)

    /** 附加图片项列表 */
    var referenceItems by mutableStateOf<List<ImageReferenceItem>>(emptyList())

    /** 用户输入的提示词 */
    var prompt by mutableStateOf("")

    var hasAutoFocused by mutableStateOf(false)

    /** 是否正在发布帖子 */
    var isPublishing by mutableStateOf(false)

    /** 当前工作流 */
    var selectedGenerateMode by mutableStateOf<String?>(null)

    /** 当前模板索引 */
    private val curTemplateIndexState = mutableIntStateOf(0)
    /**
     * Position of the selected template in its list. initAndSetCurrentTemplate and useTemplate set
     * it, and reset puts it back to 0.
     */
    var curTemplateIndex: Int
        get() = curTemplateIndexState.intValue
        set(value) { curTemplateIndexState.intValue = value }

    var saveState by mutableStateOf(false)

    /** 当前比例 */
    var curRatio by mutableStateOf<String?>(null)

    /** 模板比例映射（模板ID -> 比例） */
    private var templateRatios = mutableStateMapOf<String, String>()

    /**
     * When non-null, restoreTemplateInput writes this URL into the first component of type "input"
     * of the current template.
     */
    var secondCreationImageUrl by mutableStateOf<String?>(null)

    /**
     * Applied to the first form component by setCurrentTemplate, but only when templateType is
     * "gif". Setting this field alone does not update the form.
     */
    var gifSelectedImage by mutableStateOf<SelectImageModel?>(null)

    var curComponentName by  mutableStateOf<String?>("");

    /**
     * Maps a template type to its tabs. loadTemplateTabs assigns a new HashMap instead of calling
     * put on this one, because a put on the held map would not change the state reference and
     * readers would not be notified.
     */
    var templateTabs by mutableStateOf(HashMap<String, List<TemplateTab>>());

    // 当前Tab
    var currentTemplateTab by mutableStateOf<TemplateTab?>(null)

    // 模板数据：tabKey -> List<TemplateRecommend>
    val generateTemplateMaps = mutableStateMapOf<String, List<TemplateRecommend>>()
    /**
     * Paged list of templates for the all-templates dialog, keyed like generateTemplateMaps.
     * Load-more calls append to it, while generateTemplateMaps holds only the first page shown in
     * the generate panel.
     */
    val dialogAllTemplateData = mutableStateMapOf<String, List<TemplateRecommend>>()
    /**
     * Cursor that the favorites endpoint returned for each tab key. The next collect-tab load-more
     * sends it back.
     */
    val dialogAllTemplateCursor = mutableStateMapOf<String, Long?>()
    /**
     * Marks a refresh in progress per tab key. loadTemplateTabItems returns early while it is
     * true, and the loaders' completion paths reset it to false.
     */
    val dynamicTabsIsFetching = mutableStateMapOf<String, Boolean>()
    /**
     * Marks a load-more in progress per tab key, separately from the refresh flag.
     */
    val dynamicTabsIsLoadingMore = mutableStateMapOf<String, Boolean>()
    /**
     * Absent keys read as true through getDynamicTabHasMore, so a tab that was never loaded counts
     * as having more pages.
     */
    val dynamicTabsHasMore = mutableStateMapOf<String, Boolean>()
    /**
     * Index of the last page loaded per tab key. It is used to compute the next page for
     * non-collect tabs.
     */
    val dynamicTabsPageIndex = mutableStateMapOf<String, Int>()
    /**
     * Scroll state kept per tab key. reset clears it, so grids start at the top again after a
     * reset.
     */
    val tabScrollStatesMap = mutableStateMapOf<String, LazyStaggeredGridState>()
    /**
     * Int state behind currentDialogTabIndex, kept apart from the panel's own tab index.
     */
    private val currentDialogTabIndexState = mutableIntStateOf(0)

    // 当前Tab索引
    var currentDialogTabIndex: Int
        get() = currentDialogTabIndexState.intValue
        set(value) { currentDialogTabIndexState.intValue = value }
    /**
     * Tab shown in the dialog. loadTemplates, loadMoreTemplates and isFetching read it and do
     * nothing, or return false, while it is null.
     */
    var currentDialogTemplateTab by mutableStateOf<TemplateTab?>(null)

    /**
     * Page size sent by loadTemplateTabItems and by the panel's first load through
     * initTemplatesByType.
     */
    val generateTemplateCount = 10;

    // ✅ 核心：用于强制重新创建 RatioSelector
    var ratioSelectorKey by mutableStateOf<String>(getUUID())

    /**
     * The element that canSubmit checks. updatePostElement replaces the whole value instead of
     * changing it, and reset replaces it with a fresh empty element.
     */
    var curPostElement = mutableStateOf(PostObjectCreator.postElementMaker().newElement().create())

    var aiMagicModifyParams by mutableStateOf<AIMagicModifyParams?>(null)

    /**
     * Maps a type to a pair of locked flag and reason resource id. updateLockStatus replaces the
     * map with an edited copy, while initAIButtonLockStatusIfNeed and reset change the held map
     * directly.
     */
    var aiGenerateButtonLockStatus by mutableStateOf<MutableMap<String,Pair<Boolean, Int>>  /* locked=false, reason=0 */ >(mutableMapOf())

    /**
     * Filled by loadAllNoTemplates. updateForNoTemplateMode takes the image or video entry from
     * it.
     */
    var allNoTemplates by mutableStateOf<NoTemplatesResponse?>(null)

    /**
     * 当前是否处于无模板模式
     */
    var isInNoTemplateMode by mutableStateOf(true)
        /**
         * Starts true. changeToNoTemplateMode and closeToNoTemplateMode are the only setters, and
         * useTemplate picks between them.
         */
        private set

    // endregion

    /**
     * 获取不可变的表单输入映射
     * @return 只读的表单输入映射
     */
    val curFormInputReadOnly: SnapshotStateMap<String, InputValue>
        get() = curFormInput

    /**
     * Returns the same live map as curFormInput, so writes made elsewhere show up through it.
     */
    fun getCurFormInputForMyTab(): SnapshotStateMap<String, InputValue> = curFormInputReadOnly


    /**
     * 获取附加图片的 URI 列表
     * @return 从附加项中提取的 URI 列表
     */
    fun getReferenceImageUris(): List<ImageReference> {
        // Keeps the order of referenceItems, which is the order items were added.
        return referenceItems.map { it.imageRef }
    }

    /**
     * 获取附加项的关联 ID 列表
     * @return 从附加项中提取的关联 ID 列表
     */
    fun getRelatedIds(): List<String?> {
        // Same order as getReferenceImageUris. Items added without an id give null entries.
        return referenceItems.map { it.relatedId }
    }

    /**
     * 初始化模板Tab和模板数据
     */
    fun initIfNeed(scope: CoroutineScope)
    {
        // loadTemplateTabs only launches a coroutine. When the tabs still have to be fetched,
        // loadTemplates runs before they arrive, uses whichever dialog tab was already set, and
        // does nothing if none was.
        loadTemplateTabs(templateType)
        loadTemplates(true,scope);
    }

    /**
     * 检查是否允许提交生成请求
     *
     * 提交条件：
     * - 无模板模式：有提示词，或至少两个参考项
     * - 帖子详情页：允许提交
     * - 有当前模板推荐：由当前 PostElement 校验
     *
     * @return true表示允许提交，false表示不允许提交
     */
    fun canSubmit(isPostDetail: Boolean = false): Boolean {
        // Example: in no-template mode a prompt of only spaces with one reference gives false, and
        // the same prompt with two references gives true. Outside that mode, isPostDetail is
        // checked before the element.
        Log.d("canSubmitcanSubmit","isInNoTemplateMode: "+isInNoTemplateMode)
        Log.d("canSubmitcanSubmit","prompt: "+prompt)
        Log.d("canSubmitcanSubmit","referenceItems: "+referenceItems)
        // 情况1：无模板模式（直接传参模式）
        if (isInNoTemplateMode) {
            // 输入了提示词或至少两个参考项时允许提交
            return prompt.isNotBlank() || referenceItems.size >= 2
        }

        // 情况2：帖子详情页（预览/编辑模式）
        if (isPostDetail) {
            return true
        }

        // 情况3：有模板推荐，由当前 PostElement 校验
        if (curTemplateRecommend != null) {
            // This reflects the latest inputs only because every input setter in this class ends
            // in updatePostElement, which rebuilds the element.
            return curPostElement.value.canSubmit()
        }

        // 其他情况，不允许提交
        return false
    }

    /**
     * Tabs are cached per type and fetched only when the cached list is missing or empty. The
     * default tab is chosen again on every call, even from the cache.
     */
    fun loadTemplateTabs(type:String)
    {
        viewModelScope.launch {
            var tabs = templateTabs[type];
            if(tabs== null || tabs.isEmpty())
            {
                tabs = postsRepository.getTemplateTabs(type);
                if (tabs != null) {
                    // Copies the map and adds the new entry, so assigning the copy is a state
                    // change that readers observe.
                    val newMap = HashMap(templateTabs).apply {
                        put(type,tabs)
                    }
                    templateTabs = newMap
                }
            }

            if (!tabs.isNullOrEmpty()) {
                // Takes the first tab flagged defaultTab. If none is flagged, a single tab gives
                // index 0 and two or more give index 1. For example, tabs a, b, c with no flag
                // select b.
                var defaultTabIndex = tabs.indexOfFirst { it.defaultTab }
                if(defaultTabIndex== -1 && tabs.isNotEmpty())
                {
                    defaultTabIndex = if(tabs.size < 2) 0 else 1;
                }
                currentTabIndex = defaultTabIndex;
                currentDialogTabIndex = defaultTabIndex;
                // Both the panel tab and the dialog tab start on the same default index. The index
                // is within bounds because the list was checked to be non-empty.
                currentTemplateTab = templateTabs[type]?.get(currentTabIndex)
                currentDialogTemplateTab = templateTabs[type]?.get(currentDialogTabIndex)
            }
        }
    }

    /**
     * Uses the same default-tab rule as loadTemplateTabs, for the current templateType. The dialog
     * index is reset every time, but the dialog tab object is replaced only while the panel has no
     * tab.
     */
    fun allTemplateDialogClose()
    {
        if(templateTabs[templateType]?.isNotEmpty() == true)
        {
            var defaultTabIndex = templateTabs[templateType]?.indexOfFirst { it.defaultTab } ?: -1 ;
            if(defaultTabIndex== -1 && templateTabs[templateType]?.isNotEmpty() == true)
            {
                defaultTabIndex = if((templateTabs[templateType]?.size ?: 0) < 2) 0 else 1;
            }
            currentDialogTabIndex = defaultTabIndex;
            if(currentTemplateTab == null)
            {
                currentDialogTemplateTab = templateTabs[templateType]?.get(currentDialogTabIndex)
            }
        }
    }

    // 分页配置
    fun loadGenerateTemplates(pageIndex:Int,number:Int,tab: TemplateTab?) {
        // Skips the fetch once this tab key has items, so the panel keeps its first page until
        // reset clears the map. This check does not look at the fetching flag, so two calls made
        // before a response both launch a request.
        if(generateTemplateMaps[templateTabKey(tab)].isNullOrEmpty() == false)
        {
            return
        }
        val thisTab = tab;
        val thisCode = tab?.code
        viewModelScope.launch {
            dynamicTabsIsFetching[templateTabKey(thisTab)] = true
            // A collect tab takes the favorites endpoint, which ignores pageIndex. Every other tab
            // requests a page of recommendations for the current type.
            val response = if(isCollectTab(thisCode)) {
                postsRepository.getTemplatesFavoriteList(
                    TemplatesFavoriteListRequest(
                        number = number
                    )
                )
            } else {
                postsRepository.getTemplatesRecommends(
                    TemplatesRecommendRequest(
                        pageIndex = pageIndex,
                        number = number,
                        tab =  thisCode ?:"",
                        type = templateType
                    )
                )
            }

            response?.let {
                val responseJson = Gson().toJson(it.items)
                val newItems = it.items ?: emptyList()
                // The key is computed after the request returns, so it uses templateType as it is
                // at that moment. The list replaces what was stored under the key and is not
                // appended.
                generateTemplateMaps[templateTabKey(thisTab)] = newItems
                dynamicTabsIsFetching[templateTabKey(thisTab)] = false
                // While no template is selected, the first response runs initTemplatesByType once;
                // that call reads the map again for currentTemplateTab. Then, if the type is gif,
                // the first item is selected automatically.
                if(curTemplateRecommend == null ) {
                    if (!isInitTabIndex) {
                        isInitTabIndex = true
                        initTemplatesByType(templateType, currentTabIndex)
                    }
                    updateCurrentTemplateForGifTypeIfNeed(newItems.firstOrNull())
                }
            }
            // A null response clears the flag and stores nothing, so a later call for this tab
            // fetches again.
            if (response == null) {
                dynamicTabsIsFetching[templateTabKey(thisTab)] = false
            }
            XMaxLog.e("TemplateAllDialog", "templateTabKey=${templateTabKey(thisTab)}")
            XMaxLog.e("TemplateAllDialog", "generateTemplateMaps=${generateTemplateMaps[templateTabKey(thisTab)]?.size}")
        }
    }

    /**
     * Answers only for the dialog tab and returns false when no dialog tab is set.
     */
    fun isFetching():Boolean{
        val tab = currentDialogTemplateTab ?: return false
        return dynamicTabsIsFetching[templateTabKey(tab)] ?: false
    }

    fun getDynamicTabPosts(tab:TemplateTab?): List<TemplateRecommend> {
        return dialogAllTemplateData[templateTabKey(tab)] ?: emptyList()
    }

    fun getDynamicTabLoadingMore(tab: TemplateTab?): Boolean {
        Log.e("getDynamicTabFetching","loading: "+dynamicTabsIsLoadingMore[templateTabKey(tab)])
        return dynamicTabsIsLoadingMore[templateTabKey(tab)] ?: false
    }

    /**
     * Defaults to true, so a load-more is allowed for a tab that has not reported otherwise.
     */
    fun getDynamicTabHasMore(tab:TemplateTab?): Boolean {
        return dynamicTabsHasMore[templateTabKey(tab)] ?: true
    }

    /**
     * Defaults to true, so a tab that has never started loading is reported as fetching.
     */
    fun getDynamicTabFetching(tab: TemplateTab?): Boolean {
        val value = dynamicTabsIsFetching[templateTabKey(tab)]
        Log.e("getDynamicTabFetching","fetching: "+value)
        return value ?:  true
    }

    /**
     * Loads only when the tab has no dialog data and no refresh is running. A tab that already has
     * data keeps it and is not refreshed by switching to it.
     */
    fun switchDialogTab(
        tab: TemplateTab,
        scope: CoroutineScope = viewModelScope,
        refreshState: UltraSwipeRefreshState? = null,
        isPushType: Boolean = false,
    )
    {
        Log.e("switchTab","tab: "+tab)
        val tabData = dialogAllTemplateData[templateTabKey(tab)] ?: emptyList()
        Log.e("switchTab","TemplateDataCount: "+tabData.size)
        val isFetching = dynamicTabsIsFetching[templateTabKey(tab)] ?: false
        if ((tabData.isEmpty() && !isFetching)) {
            loadTemplateTabItems(tab,true, scope, refreshState = refreshState, isPushType = isPushType)
        }
    }

    /**
     * Does nothing while no dialog tab is set.
     */
    fun loadTemplates(refresh: Boolean = true, scope: CoroutineScope = viewModelScope, refreshState: UltraSwipeRefreshState? = null) {
        Log.e("AIMagicViewModel","currentDialogTemplateTab "+currentDialogTemplateTab)
        currentDialogTemplateTab?.let { tab ->
            loadTemplateTabItems(tab, refresh, scope, refreshState, isPushType = true)
        }
    }

    /**
     * Fetches the first 20 favorites and writes them into both the panel map and the dialog map,
     * with the cursor, the hasMore flag and page 0. If no collect tab exists the key becomes the
     * type plus an underscore, for example "image_".
     */
    fun generateCollectTemplates() {
        val collectTab = getCollectTab()
        viewModelScope.launch {
            val response = postsRepository.getTemplatesFavoriteList(
                TemplatesFavoriteListRequest(
                    number = 20
                )
            )
            if (response != null) {
                generateTemplateMaps[templateTabKey(collectTab)] = response.items ?: emptyList()
                dialogAllTemplateData[templateTabKey(collectTab)] = response.items ?: emptyList()
                dialogAllTemplateCursor[templateTabKey(collectTab)] = response.cursor
                dynamicTabsHasMore[templateTabKey(collectTab)] = response.hasMore ?: false
                dynamicTabsPageIndex[templateTabKey(collectTab)] = 0
            }
        }
    }

    /**
     * Returns null until tabs for the current type are loaded. A tab found through the "yig" code
     * is still loaded from the recommend endpoint by the paged loaders, because isCollectTab does
     * not accept that code.
     */
    fun getCollectTab(): TemplateTab? {
        // The tab found here is the first whose code isCollectTab accepts or is "yig".
        return templateTabs[templateType]?.firstOrNull { isCollectTab(it.code) || it.code == "yig" }
    }

    /**
     * An exact, case-sensitive match on two codes. A null code gives false.
     */
    fun isCollectTab(tabCode: String?): Boolean {
        return tabCode == "collection" || tabCode == "collect"
    }

    /**
     * Launches a favorites refetch and then, without waiting for it, edits every dialog list. When
     * the refetch returns, it overwrites the collect tab's lists with the server data.
     */
    fun updateRelatedPostCollectStatus(postId: String, collected: Boolean) {
        Log.e("switchTab","updateRelatedPostCollectStatus="+"collected="+collected)
        generateCollectTemplates()
        // Takes a copy of the keys before the loop, so writing lists back into the map does not
        // change the key set being iterated.
        dialogAllTemplateData.keys.toList().forEach { key ->
            val list = dialogAllTemplateData[key] ?: emptyList()
            val newList = list.map { recommend ->
                val post = recommend.post
                if (post?.uid == postId) {
                    recommend.copy(
                        post = post.copy(
                            state = PostState(
                                collected = collected,
                                liked = post.state?.liked ?: false
                            )
                        )
                    )
                } else {
                    recommend
                }
            }
            dialogAllTemplateData[key] = newList
        }

        // On un-collect, the post is also dropped from the collect tab's dialog list right away,
        // before the refetch lands.
        if (!collected) {
            val collectTab = getCollectTab()
            collectTab?.code
            val collectObj = templateTabKey(collectTab)
            dialogAllTemplateData[collectObj] = (dialogAllTemplateData[templateTabKey(collectTab)] ?: emptyList())
                .filterNot { it.post?.uid == postId }
        }

        // 同步更新当前选中模板的收藏状态
        val currentRecommend = curTemplateRecommend
        // Updates only the selected recommend and curTemplate. Form inputs and curPostElement are
        // not rebuilt here.
        if (currentRecommend?.post?.uid == postId) {
            val updatedPost = currentRecommend.post?.copy(
                state = PostState(collected = collected, liked = currentRecommend.post?.state?.liked ?: false)
            )
            updatedPost?.let {
                updateCurrentTemplateInner(currentRecommend.copy(post = it))
            }
        }
    }

    /**
     * Requests the next page of the dialog tab and does nothing while no dialog tab is set.
     */
    fun loadMoreTemplates(scope: CoroutineScope = viewModelScope) {
        val currentTab = currentDialogTemplateTab ?: return
        loadTemplateTabItems(currentTab, refresh = false, scope = scope, isPushType = true)
    }

    // 分页加载二级模板
    fun loadTemplateTabItems(
        tab: TemplateTab,
        refresh: Boolean = true,
        scope: CoroutineScope = viewModelScope,
        refreshState: UltraSwipeRefreshState? = null,
        isPushType: Boolean = false,
    ) {
        // The early return checks only the refresh flag. A load-more sets dynamicTabsIsLoadingMore
        // instead, which this check does not look at.
        XMaxLog.e("TemplateAllDialog", "tab_Key=${templateTabKey(tab)}")
        // 避免并发加载同一 Tab
        if (dynamicTabsIsFetching[templateTabKey(tab)] == true) return

        // The refresh indicator is switched on before the coroutine starts, and the finally block
        // switches it off again even when the request throws or is cancelled.
        if (refreshState != null) {
            refreshState.isRefreshing = true
        }
        // Runs in the caller's scope, so the caller's lifecycle cancels it. The finally block
        // still clears both flags.
        scope.launch {
            // 加载 Tab 数据（刷新或加载更多）
            val key = templateTabKey(tab)
            if (refresh) {
                dynamicTabsIsFetching[key] = true
            } else {
                dynamicTabsIsLoadingMore[key] = true
            }
            try {
                // A refresh requests page 0. After pages 0 and 1 have loaded, a load-more requests
                // page 2. Collect tabs page by cursor, but their page index still advances.
                val pageIndex = if (refresh) 0 else (dynamicTabsPageIndex[key] ?: 0) + 1
                val response = if (isCollectTab(tab.code)) {
                    postsRepository.getTemplatesFavoriteList(
                        TemplatesFavoriteListRequest(
                            number = generateTemplateCount,
                            cursor = if (refresh) null else dialogAllTemplateCursor[key]
                        )
                    )
                } else {
                    postsRepository.getTemplatesRecommends(
                        TemplatesRecommendRequest(
                            pageIndex = pageIndex,
                            number = generateTemplateCount,
                            tab = tab.code ?: "",
                            type = templateType
                        )
                    )
                }
                response?.let {
                    val newItems = it.items ?: emptyList()
                    // A refresh replaces the list and a load-more appends to it, without removing
                    // duplicates. A null response changes nothing, so a retry asks for the same
                    // page.
                    dialogAllTemplateData[key] = if (refresh) newItems else (dialogAllTemplateData[key] ?: emptyList()) + newItems
                    dialogAllTemplateCursor[key] = it.cursor
                    // A missing hasMore counts as false, which stops further paging for the tab.
                    dynamicTabsHasMore[key] = it.hasMore ?: false
                    dynamicTabsPageIndex[key] = pageIndex
                }
            } finally {
                dynamicTabsIsFetching[key] = false
                dynamicTabsIsLoadingMore[key] = false
                if (refreshState != null) {
                    refreshState.isRefreshing = false
                }
            }
        }
    }

    /**
     * Caches the template map globally only when it is non-empty. Exceptions are printed and not
     * rethrown, so callers get no signal that the load failed.
     */
    fun loadAllTemplatesFromServer(){
        viewModelScope.launch {
            try {
                val templateDataMap = postsRepository.getAllTemplates()
                if(templateDataMap?.isNotEmpty() == true)
                {
                    GlobalCacheManager.cacheTemplateMap(templateDataMap)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Scans every type, then every item, then every template, and returns the first template whose
     * uid matches. innerIndex is the item's position and outerIndex is the template's position
     * inside that item. A null id returns null at once.
     */
    fun findTemplateAndIndices(
        taggedTemplateList: Map<String,TemplateTypeData>,
        templateId: String?
    ): Triple<Template, Int, Int>? {
        templateId?.let { targetId ->
            for ((typeKey, typeItem) in taggedTemplateList) {
                typeItem.items.forEachIndexed{ innerIndex, innerItem ->
                    innerItem.templates.forEachIndexed {outerIndex,template ->
                        if (template.uid == targetId) {
                            // forEachIndexed is inline, so this return leaves
                            // findTemplateAndIndices itself and stops every loop.
                            return Triple(template, innerIndex, outerIndex)
                        }
                    }
                }
            }
        }
        return null
    }


    // 切换模板类型
    fun initTemplatesByType(type: String, tabIndex: Int = FIRST_TAB_INDEX,template: TemplateRecommend?=null,itemIndex: Int? = null) {
        // The type is set first because templateTabKey embeds it. For example, switching from
        // "image" to "video" while the panel tab code is "hot" reads the key "video_hot".
        changeTemplateType(type)
        isShowTemplateType = false
        // currentTemplateTab is not changed here, so the key pairs the new type with the tab
        // chosen for the earlier type.
        val templates = generateTemplateMaps[templateTabKey(currentTemplateTab)]

        if (templates.isNullOrEmpty()) {
            loadGenerateTemplates(0,generateTemplateCount, currentTemplateTab)
        } else {
            changeTemplatesByTabIndex(tabIndex, isForceChange = true,template,itemIndex)
            updateCurrentTemplateForGifTypeIfNeed(templates.firstOrNull())
        }

        // Gif is left out so that updateCurrentTemplateForGifTypeIfNeed can select a real template
        // instead of the no-template one.
        if (isInNoTemplateMode && templateType != "gif") {
            updateForNoTemplateMode()
        }
    }

    /**
     * Acts only when the type is gif, nothing is selected yet and a candidate exists. The
     * candidate is applied through useTemplate at index 0.
     */
    fun updateCurrentTemplateForGifTypeIfNeed(template: TemplateRecommend?) {
        if (templateType == "gif" && curTemplateRecommend == null && template != null) {
            useTemplate(template, FIRST_ITEM_INDEX)
        }
    }

    // 切换模板类型
    fun changeTemplateType(type: String) {
        templateType = type
    }

    /**
     * Example: type "video" with tab code "hot" gives "video_hot", and a null tab gives "video_".
     * The key depends on templateType at the moment of the call.
     */
    fun templateTabKey(tab: TemplateTab?): String {
        return "${templateType}_${tab?.code ?: ""}"
    }

    fun changeTemplatesByTabIndex(
        tabIndex: Int,
        isForceChange: Boolean = false,
        template: TemplateRecommend? = null,
        itemIndex: Int? = null
    ) {
        Log.e("MagicPublishViewModel", "tabIndex :  " + tabIndex)
        Log.e("MagicPublishViewModel", "isForceChange :  " + isForceChange)
        Log.e("MagicPublishViewModel", "template :  " + template)
        Log.e("MagicPublishViewModel", "itemIndex :  " + itemIndex)
        // The list comes from currentTemplateTab whatever tabIndex is. tabIndex only decides,
        // together with isForceChange, whether anything happens.
        val templates = generateTemplateMaps[templateTabKey(currentTemplateTab)] ?: emptyList()

        // 先比较，再赋值
        if (isForceChange || tabIndex != currentTabIndex) {
            // Saves the outgoing template's inputs before the list is swapped. If a template is
            // selected, the second-creation image is then written back into its first input.
            saveCurrentTemplateInput()
            // 赋值最后执行
            templateRecommends = templates

            if (curTemplate != null) {
                restoreTemplateInput()
            }
        }
    }

    // 添加或更新表单输入
    private fun updateCurFormInput(compName: String, inputValue: InputValue,relatedId: String = "") {
        Log.e("MagicPublishViewModel", "updateCurFormInput   compName:  " + compName+" inputValue:  " + inputValue+" relatedId: "+relatedId)
        // Every form setter passes through here, so each put is followed by a full rebuild of
        // curPostElement.
        curFormInput[compName] = inputValue
        updatePostElement()
    }

    /**
     * Targets the first component of the schema whatever its type, and does nothing without a
     * template or components.
     */
    fun updateImageFormInputForCurTemplate(inputValue: Any?, relatedId: String = "") {
        val firstComponentName = curTemplate?.formSchema?.components?.firstOrNull()?.name
        firstComponentName?.let {
            updateImageFormInput(it,inputValue)
        }
    }

    fun resetImageFormInputForCurTemplate() {
        val firstComponentName = curTemplate?.formSchema?.components?.firstOrNull()?.name
        firstComponentName?.let {
            resetImageFormInput(it)
        }
    }

    // 添加图片表单输入
    fun updateImageFormInput(compName: String, inputValue: Any?, relatedId: String = "") {
        // relatedId fills the third constructor slot of InputValue positionally.
        updateCurFormInput(compName, InputValue(inputType = "image", inputValue = inputValue,relatedId))
    }

    fun resetImageFormInput(compName: String)
    {
        Log.e("MagicPublishViewModel", "resetImageFormInput   compName:  " + compName)
        // Stores a null value rather than removing the key. getNumRef skips entries whose value is
        // null.
        updateCurFormInput(compName, InputValue(inputType = "image", inputValue = null))
    }

    // 添加视频表单输入
    fun updateVideoFormInput(compName: String, inputValue: Any?, relatedId: String = "") {
        updateCurFormInput(compName, InputValue(inputType = "video", inputValue = inputValue,relatedId))
    }

    fun resetVideoFormInput(compName: String) {
        Log.e("MagicPublishViewModel", "resetVideoFormInput   compName:  " + compName)
        updateCurFormInput(compName, InputValue(inputType = "video", inputValue = null))
    }

    // 添加文本表单输入
    fun updateTextFormInput(compName: String, inputValue: Any?,relatedId: String = "") {
        updateCurFormInput(compName, InputValue(inputType = "text" ,  inputValue = inputValue,relatedId))
    }

    fun resetTextFormInput(compName: String) {
        // A text reset stores an empty string, where the image and video resets store null.
        updateCurFormInput(compName, InputValue(inputType = "text", ""))
    }

    // 获取表单输入值
    fun getCurFormInputValue(compName: String): InputValue? {
        Log.e("MagicPublishViewModel", "getCurFormInputValue:" + compName)
        Log.e("MagicPublishViewModel", "curFormInputReadOnly:" + curFormInputReadOnly)
        // Returns null for a component that was never set or was removed.
        return curFormInputReadOnly[compName]
    }

    // 移除表单输入
    fun removeFormInput(compName: String) {
        // Removing a key also rebuilds the element, unlike clearFormInput.
        curFormInput.remove(compName)
        updatePostElement();
    }

    // 清空所有表单输入
    fun clearFormInput() {
        // Does not rebuild curPostElement. reset replaces the element itself after calling this.
        curFormInput.clear()
    }

    // 获取当前模板的默认比例
    fun getCurrentTemplateDefaultRatio(): String? {
        // Uses defaultRatio first, then the first alternative, and returns null when the template
        // has neither.
        curTemplate?.defaultRatio?.let { return it }
        return curTemplate?.ratioAlternatives?.firstOrNull()
    }

    /**
     * ✅ 设置当前比例
     */
    fun setCurrentRatio(ratio: String) {
        // The ratio is remembered per template uid. Without a template, only curRatio changes and
        // nothing is stored for later.
        Log.e("getCurrentTemplateRatio","setCurrentRatio: "+ratio)
        curRatio = ratio
        curTemplate?.uid?.let { id ->
            templateRatios[id] = ratio
        }
    }

    /**
     * ✅ 获取当前模板的比例（只读）
     */
    fun getCurrentTemplateRatio(sharedViewModel: SharedViewModel): String? {
        // Returns null when no template is selected, even if curRatio is set. Otherwise a
        // remembered ratio takes priority over the template default.
        return curTemplate?.uid?.let { id ->
            // 优先使用缓存
            templateRatios[id] ?: getCurrentTemplateDefaultRatio()
        }
    }

    // 获取附加图片项
    fun getReferenceItem(index: Int): ImageReferenceItem {
        // The index is not checked, so an index outside the list throws IndexOutOfBoundsException.
        return referenceItems[index]
    }

    // 添加附加图片
    fun addReferenceItem(imageRef: ImageReference, relatedId: String? = null, udid: Long = 0) {
        Log.e("MagicPublishViewModel","addReferenceItem")
        // An add is skipped only when one existing item matches all three values.
        val exists = referenceItems.any { it.imageRef == imageRef &&
                it.relatedId == relatedId &&
                it.udid == udid }
        if (!exists) {
            // A new list is assigned so the state reports a change. The item goes at the end, and
            // the element is rebuilt only when something was added.
            referenceItems = referenceItems + ImageReferenceItem(imageRef, relatedId, udid)
            updatePostElement();
        }
    }

    /**
     * Drops every item with this imageRef, whatever its id, and appends one new item with a null
     * id and udid 0, so the image moves to the end of the list.
     */
    fun removeAndAddReferenceItem(imageRef: ImageReference) {
        referenceItems = referenceItems.toMutableList().apply {
            removeIf { it.imageRef  == imageRef }
        }
        referenceItems = referenceItems + ImageReferenceItem(imageRef, null, udid = 0)
        updatePostElement();
    }

    // 移除附加项
    fun removeReferenceItem(index: Int) {
        Log.e("MagicPublishViewModel","removeReferenceItem")
        // An out-of-range index is ignored, but the element is still rebuilt.
        if (index >= 0 && index < referenceItems.size) {
            referenceItems = referenceItems.toMutableList().apply {
                removeAt(index)
            }
        }
        Log.e("MagicPublishViewModel","referenceItems after remove:  "+referenceItems)
        updatePostElement()
    }

    // 清空附加图片项
    fun clearReferenceItems() {
        Log.e("MagicPublishViewModel","clearReferenceItems")
        // Does not call updatePostElement. createPostElement calls this in the middle of a build.
        referenceItems = referenceItems.toMutableList().apply {
            clear()
        }
    }

    // 保存当前模板输入
    fun saveCurrentTemplateInput() {
        // Does nothing when no template or uid is set. The stored map is a copy, so later edits to
        // the form do not change it.
        curTemplate?.uid?.let {
            templateInputs[it] = curFormInputReadOnly.toMap()
        }
    }

    /**
     * Clears the template, references, prompt, mode, ratio and image component.
     * curTemplateRecommend and curFormInput are left as they are.
     */
    fun restoreTemplateEmpty()
    {
        curTemplate = null;
        clearReferenceItems();
        prompt = "";
        selectedGenerateMode = null;
        curRatio = null;
        curImageComponent = null;
    }

    // 恢复模板输入：仅第一个输入组件可使用二创图片
    fun restoreTemplateInput() {
        // Only the first component of type "input" is looked at. For index 0,
        // isSecondCreationInputItem reduces to checking that secondCreationImageUrl is non-null.
        curTemplate?.formSchema?.components?.let { components ->
            var isFirstInput = true
            components.forEach { component ->
                if (component.type == "input" && isFirstInput) {
                    isFirstInput = false
                    if (isSecondCreationInputItem(inputIndex = 0)) {
                        updateImageFormInput(component.name, secondCreationImageUrl)
                    }
                }
            }
        }
    }

    // region 比例选择器缓存

    /** 强制关闭比例选择器 */
    fun forceCloseRatioSelector() {
        // Each call produces a new key, so repeated calls each recreate whatever composable is
        // keyed on it.
        ratioSelectorKey = getUUID();
    }

    /** 加载最近使用的图片 */
    suspend fun getRecentImages() {
        // Runs the request on the IO dispatcher. A null response leaves the previous list in
        // place.
        return withContext(Dispatchers.IO) {
            val response = postsRepository.getRecentResources()
            response?.let {
                recentImages = it
            }
        }
    }

    suspend fun getRecentPosts() {
        return withContext(Dispatchers.IO) {
            val response = postsRepository.getRecentPosts()
            response?.let {
                recentPosts = it
            }
        }
    }

    /**
     * Asks for a list with the fixed arguments shown and replaces hotestPosts with the list in the
     * response. A null response keeps the old list.
     */
    suspend fun getHotestPosts() {
        return withContext(Dispatchers.IO) {
            val response = postsRepository.getPostsList(PostsListRequest(
                true, null, null, null, null, null, null, null, null, null, null,
                20, "rank", null, null, true, false, true, null, 2
            ))
            response?.let {
                hotestPosts = it.list
            }
        }
    }

    /**
     * Freestyle templates count reference items. Other templates count image entries with a
     * non-null value. For example, a form holding an image with a URI, an image reset to null and
     * a text entry counts 1.
     */
    fun getNumRef(): Int{
        return if(curTemplate?.freestyle == true) {
            referenceItems.size
        }
        else{
            val ref = curFormInputReadOnly;
            val filter = ref.filter { (_,inputValue) ->
                inputValue.inputValue != null && inputValue.inputType == "image"
            }
            filter.size;
        }
    }

    /**
     * 使用无模板接口创建生成任务
     *
     * @return 成功返回任务uid，失败返回空字符串
     */
    suspend fun createPostWithNoTemplate(
        prompt: String,
        references: List<FusionReference>? = null,
        messageViewModel: MessageViewModel? = null,
        source: String? = null,
        ratio: String? = null,
        overrideTaskId: String? = null,
        usedElementId: String? = null
    ): String {
        // The prompt parameter shadows the property of the same name. The result is an empty
        // string when no template is selected, when the response is null or when any exception is
        // thrown, and isPublishing is reset in finally.
        return withContext(Dispatchers.IO) {
            // Returns before isPublishing is set, so a call without a template leaves the flag
            // untouched.
            if (curTemplate == null) return@withContext ""

            isPublishing = true
            try {
                val templateId = curTemplate!!.uid
                // Without a chosen mode, the request's feature uses "fusion".
                val mode = selectedGenerateMode ?: "fusion"
                val feature = FusionFeature(mode = mode)

                val request = FusionGenerateRequest(
                    entryPointTemplateId = templateId,
                    feature = feature,
                    ratio = ratio,
                    prompt = prompt,
                    references = references,
                    source = source,
                    overrideTaskId = overrideTaskId,
                    usedElementId = usedElementId
                )
                val response = postsRepository.createWithNotTemplate(request)

                // 处理响应
                if (response != null) {
                    // The unread count is refreshed only after a successful response.
                    messageViewModel?.loadUnreadCount()
                    response.uid
                } else {
                    ""
                }
            } catch (e: Exception) {
                ""
            } finally {
                isPublishing = false
            }
        }
    }

    /**
     * Follows the same flow as createPostWithNoTemplate, but sends the map as the request form and
     * sends no prompt.
     */
    suspend fun createPostWithTemplate(
        references: Map<String,FusionReference>? = null,
        messageViewModel: MessageViewModel? = null,
        source: String? = null,
        ratio: String? = null,
        overrideTaskId: String? = null,
        usedElementId: String? = null
    ): String {
        return withContext(Dispatchers.IO) {
            if (curTemplate == null ) return@withContext ""

            isPublishing = true
            try {
                val templateId = curTemplate!!.uid
                val mode = selectedGenerateMode ?: "fusion"
                val feature = FusionFeature(mode = mode)

                val request = FusionGenerateWithFormRequest(
                    entryPointTemplateId = templateId,
                    feature = feature,
                    ratio = ratio,
                    form = references,
                    source = source,
                    overrideTaskId = overrideTaskId,
                    usedElementId = usedElementId
                )

                val response = postsRepository.createWithTemplate(request)

                // 处理响应
                if (response != null) {
                    messageViewModel?.loadUnreadCount()
                    response.uid
                } else {
                    ""
                }
            } catch (e: Exception) {
                ""
            } finally {
                isPublishing = false
            }
        }
    }

    /**
     * Unlike the create methods, this does not require curTemplate: the template id comes from the
     * caller and may be null. The feature mode comes from selectedGenerateMode, with "fusion" as
     * the default, while the mode parameter is passed through unchanged.
     */
    suspend fun secondCreationPostWithNoTemplate(
        entryPointPostId: String? = null,
        relatedAssetId: String? = null,
        relatedPostId: String? = null,
        relatedElementId: String? = null,
        carriagePostId: String? = null,
        parentId: String? = null,
        templateId: String? = null,
        references: List<FusionReference>? = null,
        messageViewModel: MessageViewModel? = null,
        ratio: String? = null,
        prompt: String,
        source: String? = null,
        overrideTaskId: String? = null,
        mode: String? = null,
        usedElementId: String? = null
    ): String {
        return withContext(Dispatchers.IO) {
            isPublishing = true
            try {
                val templateMode = selectedGenerateMode ?: "fusion"
                val feature = RemixFeature(mode = templateMode)

                val request = RemixNoTemplateAiMagicRequest(
                    entryPointPostId = entryPointPostId,
                    relatedAssetId = relatedAssetId,
                    relatedPostId = relatedPostId,
                    relatedElementId = relatedElementId,
                    carriagePostId = carriagePostId,
                    parentId = parentId,
                    entryPointTemplateId = templateId,
                    feature = feature,
                    ratio = ratio,
                    prompt = prompt,
                    mode = mode,
                    source = source,
                    overrideTaskId = overrideTaskId,
                    references = references,
                    usedElementId=usedElementId
                )
                val response = postsRepository.createSecondCreationWithNoTemplate(request)

                // 处理响应
                if (response != null) {
                    messageViewModel?.loadUnreadCount()
                    response.uid
                } else {
                    ""
                }
            } catch (e: Exception) {
                ""
            } finally {
                isPublishing = false
            }
        }
    }

    /**
     * Same flow as secondCreationPostWithNoTemplate, but the references travel as the request
     * form.
     */
    suspend fun secondCreationPostWithTemplate(
        entryPointPostId: String? = null,
        relatedAssetId: String? = null,
        relatedPostId: String? = null,
        relatedElementId: String? = null,
        carriagePostId: String? = null,
        parentId: String? = null,
        templateId: String? = null,
        references: Map<String, FusionReference>? = null,
        messageViewModel: MessageViewModel? = null,
        ratio: String? = null,
        source: String? = null,
        overrideTaskId: String? = null,
        mode: String? = null,
        usedElementId: String? = null
    ): String {
        return withContext(Dispatchers.IO) {
            isPublishing = true
            try {
                val templateMode = selectedGenerateMode ?: "fusion"
                val feature = RemixFeature(mode = templateMode)

                val request = RemixWithTemplateAiMagicRequest(
                    entryPointPostId = entryPointPostId,
                    relatedAssetId = relatedAssetId,
                    relatedPostId = relatedPostId,
                    relatedElementId = relatedElementId,
                    carriagePostId = carriagePostId,
                    parentId = parentId,
                    mode = mode,
                    entryPointTemplateId = templateId,
                    feature = feature,
                    ratio = ratio,
                    form = references,
                    source = source,
                    overrideTaskId = overrideTaskId,
                    usedElementId=usedElementId
                )

                val response = postsRepository.createSecondCreationWithTemplate(request)

                // 处理响应
                if (response != null) {
                    messageViewModel?.loadUnreadCount()
                    response.uid
                } else {
                    ""
                }
            } catch (e: Exception) {
                ""
            } finally {
                isPublishing = false
            }
        }
    }

    fun addOriginalGenerationTaskId(taskId: String) {
        // Only forwards the task id to the templates store.
        templatesStore.addOriginalGenerationTaskId(taskId);
    }

    /**
     * 设置当前选中的模板并重置相关状态
     *
     * @param template 要设置的模板推荐数据
     */
    fun initAndSetCurrentTemplate(template: TemplateRecommend?,itemIndex: Int? = null) {
        // The index is set even when setCurrentTemplate returns early because the template did not
        // change. A null index gives 0.
        Log.e("MagicPublishViewModel", "initAndSetCurrentTemplate itemIndex :  " + itemIndex)
        setCurrentTemplate(template)
        if(itemIndex != null) {
            curTemplateIndex = itemIndex
        }
        else
        {
            curTemplateIndex = FIRST_ITEM_INDEX
        }
    }

    /**
     * A null template does nothing. A template equal to the current one also returns early, which
     * keeps its inputs.
     */
    fun setCurrentTemplate(template: TemplateRecommend?) {
        Log.e("MagicPublishViewModel", "setCurrentTemplate   template:  " + template)

        if (template != null) {
            if (template == curTemplateRecommend)
            {
                return;
            }
            updateCurrentTemplateInner(template)
            if (template.isUGCTemplate()) {
                // The prompt is updated without a rebuild, because the single rebuild at the end
                // of this method covers it.
                updatePrompt(template.getUGCPromptOrNull(), false)
            }
            GlobalCacheManager.clearAIMagicSelectImageCache()
            // 清空附加图片项（重置模式下添加）
            curFormInput.clear()
            // Inputs and references are cleared before the second-creation image and the gif
            // selection are applied, so only those survive a template change.
            referenceItems = emptyList()
            restoreTemplateInput()
            if(templateType == "gif"){
                curTemplate?.formSchema?.components?.firstOrNull()?.name?.let { images ->
                    updateImageFormInputWithSelectItems(images,gifSelectedImage)
                }
            }
            // The form updates above already rebuilt the element with cached materials. This final
            // call passes isTemplateChange, so it drops the cache and builds only from the new
            // template.
            updatePostElement(true)
        }
    }

    /**
     * curTemplate comes from the used element's template and can be null even when the recommend
     * is not.
     */
    fun updateCurrentTemplateInner(template: TemplateRecommend?) {
        if (template == null) {
            curTemplateRecommend = null
            curTemplate = null
            return
        }
        curTemplateRecommend = template
        curTemplate = template.usedElementOrNull?.template
    }


    fun resetAIMagicModifyParams(){
        aiMagicModifyParams = null
    }

    /**
     * 更新AI魔法修改功能参数
     */
    fun updateAIMagicModifyParams(params: AIMagicModifyParams?,forceUpdate:Boolean = false){
        // The element is rebuilt only when forceUpdate is true. Otherwise the new params wait for
        // the next rebuild.
        aiMagicModifyParams = params

        if(forceUpdate){
            updatePostElement()
        }
    }

    fun reset(){
        Log.e("MagicPublishViewModel", "reset ")
        isInitTabIndex = false
        // Runs before the maps are cleared, so it reads the old data. If it starts a panel load,
        // that result can land after the clears below.
        initTemplatesByType("image",currentTabIndex)
        generateTemplateMaps.clear()
        dialogAllTemplateData.clear()
        dynamicTabsIsFetching.clear()
        dynamicTabsIsLoadingMore.clear()
        dialogAllTemplateCursor.clear()
        dynamicTabsHasMore.clear()
        dynamicTabsPageIndex.clear()
        tabScrollStatesMap.clear()
        currentDialogTemplateTab = null
        currentTemplateTab = null
        updateCurrentTemplateInner(null)
        referenceItems = emptyList()
        clearFormInput()
        clearSecondCreationImageUrl()
        isUpdatedSecondCreationImageUrl = false;
        curTemplateIndex = 0
        clearGifSelectImage()
        resetAIMagicModifyParams()
        AIMagicMediaInputManager.clear()
        AIMagicInputSlotManager.clear()
        doTheSameTemplateRecommend = null
        // A fresh empty element is assigned directly, because clearFormInput does not rebuild.
        // prompt, templateTabs and isInNoTemplateMode are not reset here.
        curPostElement.value = PostObjectCreator.postElementMaker().newElement().create()
        aiGenerateButtonLockStatus.clear()
    }

    /**
     * A null prompt is ignored, and neither the prompt nor the element changes.
     */
    fun updatePrompt(prompt: String?,needUpdateElement:Boolean = true) {
        prompt?.let {
            Log.e("MagicPublishViewModel", "updatePrompt   prompt:  " + it)
            this.prompt = it
            if(needUpdateElement){
                updatePostElement()
            }
        }
    }

    /**
     * Without arguments, the previous element's materials are passed on as a cache. Example:
     * updatePostElement() keeps the cache, while updatePostElement(true) and
     * updatePostElement(false, t) drop it.
     */
    fun updatePostElement(isTemplateChange:Boolean = false,noTemplate:Template? = null ) {
        Log.d("MagicPublishViewModel", "updatePostElement")

        val needRestore =  isTemplateChange == false && noTemplate == null
        val cacheMaterials = if(needRestore) curPostElement.value.materials else null
        var templateTmp : Template? = null
        var isUGCTemplate = false
        var ugcTemplateMaterials: List<AIMaterials>? = null
        // An explicit template takes priority over curTemplateRecommend.
        if(noTemplate != null){
            Log.d("MagicPublishViewModel", "noTemplate "+ noTemplate)
            templateTmp = noTemplate
        }
        else{
            Log.d("MagicPublishViewModel", "curTemplateRecommend " + curTemplateRecommend)
            val curTemplateRecommend = curTemplateRecommend
            if(curTemplateRecommend != null)
            {
                // When the recommend has no AI element template, neither branch below fires and
                // curPostElement keeps its old value.
                val aiElementTemplate = curTemplateRecommend.getAIElementTemplateOrNull()
                val template = curTemplateRecommend.usedElementOrNull?.template
                if(aiElementTemplate != null)
                {
                    // UGC模板
                    if(aiElementTemplate.isUGCTemplate)
                    {
                        isUGCTemplate = true
                        ugcTemplateMaterials =  curTemplateRecommend.usedElementOrNull!!.materials
                    }
                    else{
                        templateTmp = template // 后台模板
                    }
                }
            }
        }

        // When the recommend is neither UGC nor backed by a template, no rebuild happens.
        if(isUGCTemplate) {
            // 如果是UGC模板 创建UGC Element
            curPostElement.value = createPostElement(template = null, templateType = templateType, curFormInput, referenceItems, prompt = prompt, ugcTemplateMaterials = ugcTemplateMaterials, cacheMaterials = cacheMaterials,isUGCTemplate = true)
        }
        else if(templateTmp != null) {
            curPostElement.value = createPostElement(template = templateTmp, templateType = templateType, curFormInput, referenceItems, prompt = prompt, ugcTemplateMaterials = null, cacheMaterials = cacheMaterials)
        }

        Log.d("MagicPublishViewModel","curPostElement： "+curPostElement.value.toString())
    }


    /**
     * Builds a new element each time and returns it without assigning it, because the local below
     * shadows the property. UGC materials take priority, then the template branches, and with
     * neither the element carries no materials.
     */
    fun createPostElement(
        template: Template? = null,
        templateType: String,
        formInputMap: Map<String, InputValue>,
        referenceItems: List<ImageReferenceItem>,
        prompt: String,
        ugcTemplateMaterials: List<AIMaterials>? = null,
        cacheMaterials: List<AIMaterials>?,
        isUGCTemplate: Boolean = false,
    ): PostElement {
        // Each build starts from an empty element, so nothing from the previous element carries
        // over unless cacheMaterials brings it.
        val curPostElement = PostObjectCreator.postElementMaker().newElement().create()
        curPostElement.generateType = templateType
        curPostElement.isUGCTemplate = isUGCTemplate;

        val materials: MutableList<AIMaterials> = mutableListOf()

        Log.d("MagicPublishViewModel", "isInNoTemplateMode: $isInNoTemplateMode")
        Log.d("MagicPublishViewModel", "ugcTemplateMaterials  count: ${ugcTemplateMaterials?.size}")

        Log.d("MagicPublishViewModel", "cacheMaterials: ${cacheMaterials}")
        //判断是 UGC的情况 或 模板的情况
        //region 创建AI魔术帖子数据
        // 1.创建编辑类 对象
        // 2.设置generateType
        // 3.判断type 1.free，2.自由模板参考模板 3.使用模板参数传进入
        // 4.根据type 初始化 各自的数据

        // UGC模板

        //region UGC 模板的情况
        if (!ugcTemplateMaterials.isNullOrEmpty()) {
            val firstMaterial = ugcTemplateMaterials.first()

            // 仅含输入框（prompt）单独处理
            if (ugcTemplateMaterials.size == 1 && firstMaterial.type == "prompt") {
                // The material list is used as given, and no slot lookup is done for it.
                curPostElement.materials = ugcTemplateMaterials.toMutableList()
                curPostElement.isUGCTemplateOnlyPrompt = true
                return curPostElement
            }

            Log.d("MagicPublishViewModel", "当前是UGC模版")

            // 第一步：初次转换 materials
            var isAllSlotEmpty = true
            // For each material: a slot image gives an editable image material, a slot in input
            // status gives an input material, and any other slot is copied with showSlot set.
            val tempMaterials = ugcTemplateMaterials.map { item ->
                val slot = AIMagicMediaInputManager.getSlotImageByAIMaterials(item)
                val material = when {
                    slot != null -> {
                        // isAllSlotEmpty stays true only if no material found a slot image.
                        isAllSlotEmpty = false
                        PostObjectCreator.aiMaterialMaker().materialWithImageReference(slot, item).create().apply { inEditableMode = true }
                    }
                    AIMagicInputSlotManager.getIsInputStatusBySlotKey(item.slotKey) == true -> {
                        PostObjectCreator.aiMaterialMaker().createInputMaterial(item)
                    }
                    else -> {
                        item.copy(showSlot = true)
                    }
                }
                material
            }

            // 第二步：统一设置是否所有槽位为空
            materials.clear()
            // The same useAiretouch value goes on every material. For example, three materials
            // with one filled image all get false.
            materials.addAll(tempMaterials.map {
                it.copy(useAiretouch = isAllSlotEmpty)
            })

            curPostElement.materials = materials
            Log.e("MagicPublishViewModel", "createPostElement materials: ${curPostElement.materials}")
            return curPostElement
        }


        //region 自由模板的情况 && template?.isfreedom = true
        //region 自由模板的情况 && template?.isfreedom=false && 参考某个模板
        if (template != null) {
            // The prompt material comes first when the prompt is non-empty, followed by one image
            // material per media reference in the manager's order.
            if (template.freestyle) {
                Log.e("MagicPublishViewModel", "template.freestyle")

                // TextUtils.isEmpty treats a prompt of spaces as non-empty, so such a prompt still
                // adds a material.
                if (!TextUtils.isEmpty(prompt)) {
                    PostObjectCreator.aiMaterialMaker().promptMaterial(prompt).createInto(materials)
                }

                val imageReferences = AIMagicMediaInputManager.getAll()
                if (imageReferences.isNotEmpty()) {
                    Log.d("MagicPublishViewModel", "imageReferences.isNotEmpty()")
                    // referenceItems is rebuilt from the media manager's order. Each
                    // addReferenceItem below also calls updatePostElement().
                    clearReferenceItems()
                    imageReferences.forEach { it ->
                        materials.add(PostObjectCreator.aiMaterialMaker().materialWithImageReference(it).create())
                        addReferenceItem(it)
                    }
                }
            } else {
                // The template material leads the list, and the slot materials follow it.
                materials.add(PostObjectCreator.aiMaterialMaker().templateMaterial(template).create())

                if(cacheMaterials.isNullOrEmpty().not()){
                    cacheMaterials?.forEach { cacheMaterial ->
                        Log.w("MagicPublishViewModel", "cacheMaterial : $cacheMaterial")
                        // Each cached material is checked for a slot image first, and a found
                        // image replaces the cached entry while using it as the base.
                        val imageReference = AIMagicMediaInputManager.getSlotImageByAIMaterials(cacheMaterial)
                        Log.w("MagicPublishViewModel", "imageReference : $imageReference")
                        if (imageReference != null)
                        {
                            Log.w("MagicPublishViewModel", "111111111111")
                            val material = PostObjectCreator.aiMaterialMaker().materialWithImageReference(
                                imageReference, cacheMaterial
                            ).create();
                            Log.w("MagicPublishViewModel", "111111111111material : $material")
                            materials.add(material)
                        }
                        else{
                            Log.w("MagicPublishViewModel", "222222222222222")
                            // Without a slot image, a form value under the cached material's input
                            // name is looked up next.
                            val inputValue = formInputMap[cacheMaterial.inputName]
                            if (inputValue != null && inputValue.inputValue != null)
                            {
                                // Input and multi_input types are rebuilt from the current form
                                // value, keeping the cached input name. Other types reuse the
                                // cached material unchanged.
                                if(cacheMaterial.type == "input" || cacheMaterial.type == "multi_input"){
                                    val material = PostObjectCreator.aiMaterialMaker().materialWithInputValue(inputValue).create()
                                    material.inputName = cacheMaterial.inputName
                                    materials.add(material);
                                }
                                else{
                                    materials.add(cacheMaterial)
                                }
                            }
                            else{
                                // With no usable form value, the schema decides: a cached material
                                // whose component is not in the schema is dropped.
                                val formSchema = template.formSchema

                                val component = formSchema?.components?.firstOrNull { it.name == cacheMaterial.inputName }
                                if(component != null)
                                {
                                    // Video, image and text types get a fresh input material from
                                    // the component. Input types keep the cached entry.
                                    if (cacheMaterial.type == "video" || cacheMaterial.type == "image" || cacheMaterial.type == "text") {
                                        val material =  PostObjectCreator.aiMaterialMaker().createInputMaterial(component)
                                        if(material != null) {
                                            materials.add(material)
                                        }
                                    }
                                    else if(cacheMaterial.type == "input" || cacheMaterial.type == "multi_input")
                                    {
                                        materials.add(cacheMaterial)
                                    }
                                }

                            }
                        }
                    }
                }
                else{
                    // Without a cache, one material is built per schema component, in schema
                    // order. Components that yield no material are skipped.
                    val formSchema = template.formSchema
                    formSchema?.components?.let { components ->
                        for(component  in components)
                        {
                            val material =  PostObjectCreator.aiMaterialMaker().createInputMaterial(component)
                            if (material == null) {
                                continue
                            }

                            // Slot images are matched against the new material itself, so filled
                            // slots show their image.
                            val imageReference = AIMagicMediaInputManager.getSlotImageByAIMaterials(material)
                            if(imageReference != null)
                            {
                                materials.add(
                                    PostObjectCreator.aiMaterialMaker().materialWithImageReference(
                                        imageReference, material
                                    ).create()
                                );
                            }
                            else materials.add(material)
                        }
                    }
                }

            }
            // Materials are set only when a template was given.
            curPostElement.materials = materials;
            Log.w("MagicPublishViewModel","===========================================materials===========================================")
            Log.w("MagicPublishViewModel",curPostElement.materials.toString())
            Log.w("AIMagicImageSelectHandler","***********************************************************************************************")
        }

        //endregion 自由模板的情况 && template?.isfreedom=true
        return curPostElement
    }


    /**
     * Only stores the selection. setCurrentTemplate applies it to the form when the type is gif.
     */
    fun updateGifSelectImage(image: SelectImageModel) {
        Log.e("MagicPublishViewModel", "updateGifImageUrl")
        gifSelectedImage = image
    }

    fun clearGifSelectImage() {
        Log.e("MagicPublishViewModel", "clearGifImageUrl")
        gifSelectedImage = null
    }

    fun clearSecondCreationImageUrl() {
        Log.e("MagicPublishViewModel", "clearBrainStormImageUrl")
        secondCreationImageUrl = null
    }

    /**
     * Does not set secondCreationImageUrl. It only seeds the media manager, once until reset.
     */
    fun updateSecondCreationImageUrlOnce(url: String?) {
        Log.e("MagicPublishViewModel", "updateSecondCreationImageUrl")
        if(!isUpdatedSecondCreationImageUrl)
        {
            AIMagicMediaInputManager.initWithImage(url)
            isUpdatedSecondCreationImageUrl = true
        }
    }

    fun isSecondCreationInputItem(inputIndex: Int): Boolean {
        // Only the first input position can take the second-creation image.
        return inputIndex == 0 && secondCreationImageUrl != null;
    }

    fun updateImageFormInputWithSelectItems(
        compName: String?,
        selectImage: SelectImageModel?,
    ) {
        // Names that are null or equal to the sentinel string are ignored, apart from a log line.
        if (compName != null && compName != "@NOT_TEMPLATE_FORM_COMPONENT_NAME@") {
            Log.e("MagicPublishViewModel", "images is not empty")
            Log.e("MagicPublishViewModel", "selectImage: $selectImage")
            selectImage?.let{selectImg ->
                if(selectImg.localUri != null)
                {
                    // A local URI takes priority over the element's image URL.
                    updateImageFormInput(compName, selectImg.localUri)
                }
                else
                {
                    // When the selection has neither a local URI nor an element, the form is left
                    // unchanged.
                    if (selectImage.postElement != null) {
                        updateImageFormInput(compName, selectImage.postElement!!.imageUrl)
                    }
                }
            } ?: run {
                // A null selection resets the component to a null image.
                resetImageFormInput(compName);
            }
        } else {
            Log.e("MagicPublishViewModel", "compName is null")
        }
    }

    /**
     * Same rules as the image variant, but the element's contentUrl is used and the result is
     * stored as a video input.
     */
    fun updateVideoFormInputWithSelectItems(
        compName: String?,
        selectImage: SelectImageModel?,
    ) {
        if (compName != null && compName != "@NOT_TEMPLATE_FORM_COMPONENT_NAME@") {
            Log.e("MagicPublishViewModel", "images is not empty")
            Log.e("MagicPublishViewModel", "selectImage: $selectImage")
            selectImage?.let{selectImg ->
                if(selectImg.localUri != null)
                {
                    updateVideoFormInput(compName, selectImg.localUri)
                }
                else
                {
                    if (selectImage.postElement != null) {
                        updateVideoFormInput(compName, selectImage.postElement!!.contentUrl)
                    }
                }
            } ?: run {
                resetVideoFormInput(compName);
            }
        } else {
            Log.e("MagicPublishViewModel", "compName is null")
        }
    }


    /**
     * 初始化锁定状态
     */
    fun initAIButtonLockStatusIfNeed() {
        // Seeds the three types as unlocked, with reason 0, only when the map is empty. Types
        // added earlier are left as they are.
        if (aiGenerateButtonLockStatus.isEmpty()) {
            aiGenerateButtonLockStatus["image"] = Pair(false,0)
            aiGenerateButtonLockStatus["gif"] = Pair(false,0)
            aiGenerateButtonLockStatus["video"] = Pair(false,0)
        }
    }


    /**
     * 锁定指定类型的生成按钮
     * @param tabType 类型（image / video / gif）
     * @param lockReasonResId 锁定原因
     */
    fun lockAIGenerateButton(tabType: String, lockReasonResId: Int) {
        // Example: locking "video" with a reason id stores (true, id), and the other types keep
        // their entries.
        updateLockStatus {
            it[tabType] = Pair(true, lockReasonResId)
        }
    }

    /**
     * 解锁指定类型的生成按钮
     * @param tabType 类型
     */
    fun unlockAIGenerateButton(tabType: String) {
        updateLockStatus {
            it[tabType] = Pair(false, 0)
        }
    }


    /**
     * 修改指定类型的锁定状态
     * @param block 对状态 Map 的操作
     */
    private fun updateLockStatus(block: (MutableMap<String, Pair<Boolean, Int>>) -> Unit) {
        // The edit is applied to a copy and then assigned, so the state reference changes and
        // readers are notified.
        val newMap = aiGenerateButtonLockStatus.toMutableMap()
        block(newMap)
        aiGenerateButtonLockStatus = newMap
    }

    fun closeNeedLoadTemplateFromGlobal()
    {
        needLoadTemplateFromGlobal = false;
    }

    fun restoreNeedLoadTemplateFromGlobal()
    {
        needLoadTemplateFromGlobal = true;
    }

    suspend fun loadAllNoTemplates(){
        // Runs on the caller's dispatcher. A null result also overwrites the previous value.
        allNoTemplates = postsRepository.getAllNoTemplates()
    }

    /**
     * 切换到无模板模式
     */
    fun changeToNoTemplateMode() {
        // The flag is set before the update, which then replaces the current template.
        isInNoTemplateMode = true
        updateForNoTemplateMode()
    }

    /**
     * 按当前模板类型设置无模板模式下的模板
     */
    fun updateForNoTemplateMode() {
        // Clears the selected recommend first. Gif and any type other than image or video leave
        // curTemplate null, as does a missing no-template response.
        updateCurrentTemplateInner(null)
        allNoTemplates.let{
            if(templateType == "image")
            {
                curTemplate = it?.imageNoTemplate
            }
            else if(templateType == "video")
            {
                curTemplate = it?.videoNoTemplate
            }
        }
        // With a null template and no recommend, updatePostElement changes nothing, so the
        // previous element stays.
        updatePostElement(true,curTemplate)
    }

    /**
     * In no-template mode the template is passed explicitly, which drops the material cache.
     * Otherwise the rebuild keeps it.
     */
    fun updatePostElementForCurTemplate() {
        if(isInNoTemplateMode) {
            updatePostElement(false,curTemplate)
        }
        else{
            updatePostElement()
        }
    }

    /**
     * Work for a new template: remap input slots from its materials, resort media slots, save the
     * outgoing inputs, select it and restore the second-creation input. Picking the same template
     * again skips all of this.
     */
    fun useTemplate(template: TemplateRecommend, index: Int) {
        if (curTemplateRecommend != template) {
            val materials = template.usedElementOrNull?.materials;
            AIMagicInputSlotManager.updateSlotMapping(materials);
            AIMagicMediaInputManager.resortSlotsIfNeed();

            saveCurrentTemplateInput()
            setCurrentTemplate(template)
            // region 恢复上次的表单输入
            restoreTemplateInput()
        }

        // The index is updated even when the template did not change.
        curTemplateIndex = index
        // 如果模板有元素，更新 postElement 并关闭无模板模式
        if(template.hasAiElementTemplateOfSourceData() == true)
        {
            // 设置postElement
            updatePostElement(true)
            closeToNoTemplateMode()
        }
        else
        {
            // updateForNoTemplateMode clears curTemplateRecommend, so afterwards the template just
            // set is no longer selected. Choosing it again therefore repeats the full setup.
            changeToNoTemplateMode()
        }
    }

    fun closeToNoTemplateMode() {
        isInNoTemplateMode = false
    }


    /**
     * 统一移除输入项并更新 materials 和 slot 状态
     */
    fun removeInputItemByIndex(index: Int,aiMaterials: AIMaterials?=null,needResort: Boolean = false) {
        // The same index is used for referenceItems, in no-template mode only, and for the media
        // slot.
        Log.e("MagicPublishViewModel", "removeInputItemByIndex index:" + index)

        if(isInNoTemplateMode)
        {
            removeReferenceItem(index)
        }
        // 1. 将对应输入项恢复为输入状态（如果需要）
        aiMaterials?.let {
            // Puts the slot of this material back into input status before its image data is
            // removed.
            AIMagicInputSlotManager.changeToInputStatusByAIMaterials(it)
        }

        // 2. 清除图片槽位数据并标记更改（是否 resort 由调用方决定）
        AIMagicMediaInputManager.removeSlotAndMarkChanges(index, needResort)
        // The last rebuild follows the current mode after the slot changes.
        updatePostElementForCurTemplate();
    }

    fun getInputIndexByKey(slotKey: String): Int? {
        return AIMagicInputSlotManager.getIndexBySlotKey(slotKey)
    }

    fun updateDoTheSameTemplateRecommend(templateRecommend: TemplateRecommend) {
        // Makes sure an AI element template exists before the used element is read.
        templateRecommend.createAiElementTemplateIfNotExist()
        doTheSameTemplateRecommend = templateRecommend

        //更新已选图片
        templateRecommend.usedElementOrNull?.let {
            it.materials?.let { materials ->
                AIMagicMediaInputManager.initWithMaterials(materials)
                var prompt: String? = null
                // Takes the first material of type "prompt".
                val item =  materials.find {
                    it.type == "prompt"
                }

                if(item != null) {
                    prompt = item.text
                }

                // The prompt is taken from the materials only when the template has no source
                // data, and it is set without a rebuild.
                if(!templateRecommend.hasAiElementTemplateOfSourceData() && prompt != null){
                    this.prompt = prompt
                }
            }

            // Switches to the element's type at tab 0. In no-template mode, for types other than
            // gif, this also swaps in the no-template template.
            initTemplatesByType(it.type, 0)
        }

        // Runs even when the recommend has no used element.
        useTemplate(templateRecommend,0);
    }

    // endregion
}
