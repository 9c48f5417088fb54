/*
 * Extends AIMagicViewModel for the magic publish page. It adds older names that forward to the
 * second-creation methods, and it can open a template from the global cache. templatesAll is the
 * template map keyed by type, and templates is derived from it using the current templateType and
 * tab index, so it changes whenever either of them changes. loadAllTemplatesFromGlobal fills
 * templatesAll, selects the type and tab that contain the requested template, and applies that
 * template through useTemplate.
 */
package com.synelor.ducduc.ui.screens.magicpublish

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.network.response.AiElementTemplate
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.Template
import com.synelor.ducduc.network.response.TemplateFormComponent
import com.synelor.ducduc.network.response.TemplateRecommend
import com.synelor.ducduc.network.response.TemplateTypeData
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.TemplatesStore
import com.synelor.ducduc.ui.Toaster
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * AI 魔法发布页的 ViewModel：即 AIMagicViewModel，另加发布页沿用的旧名字（“头脑风暴”图即二创图）
 * 和从全局缓存载入模板。
 */
@HiltViewModel
class MagicPublishViewModel @Inject constructor(
    postsRepository: PostsRepository,
    toaster: Toaster,
    navigator: Navigator,
    templatesStore: TemplatesStore
) : AIMagicViewModel(postsRepository, toaster, navigator, templatesStore) {

    /** 按类型（image / gif / video）分组的全部模板，来自全局缓存 */
    var templatesAll by mutableStateOf<Map<String, TemplateTypeData>>(emptyMap())
        private set

    /** 当前类型、当前标签页下的模板（页面上横向翻页展示） */
    val templates: List<Template>
        get() = templatesAll[templateType]?.items?.getOrNull(currentTabIndex)?.templates ?: emptyList()

    /**
     * Each of these members forwards directly to its second-creation counterpart.
     */
    val brainStormImageUrl: String?
        get() = secondCreationImageUrl

    fun clearBrainStormImageUrl() {
        clearSecondCreationImageUrl()
    }

    fun updateBrainStormImageUrlOnce(url: String?) {
        updateSecondCreationImageUrlOnce(url)
    }

    fun isBrainStormInputItem(inputIndex: Int): Boolean = isSecondCreationInputItem(inputIndex)

    /** 选中某个图片输入组件，之后选择的图片填入它 */
    fun setCurImageComponent(component: TemplateFormComponent) {
        // Both fields are set together so the selected component and its name stay matched.
        curImageComponent = component
        curComponentName = component.name
    }

    /**
     * 用全局缓存的模板打开页面：选中 templateId 对应的模板，并切到它所在的类型和标签页。
     * An empty cache is filled from the server first; nothing changes when that fails or the id is not in it.
     */
    suspend fun loadAllTemplatesFromGlobal(templateId: String?) {
        // The cache is tried first. On a miss, the server result is cached before use, and if both
        // sources give null the method returns with nothing changed.
        val all = GlobalCacheManager.getTemplateMap() ?: postsRepository.getAllTemplates()?.also { GlobalCacheManager.cacheTemplateMap(it) } ?: return
        templatesAll = all
        // An unknown or null id stops the method here, after templatesAll has already been
        // replaced.
        val (template, tabIndex, _) = findTemplateAndIndices(all, templateId) ?: return
        // The type is the first map key whose tabs hold a template with the same uid. The tab
        // index comes from findTemplateAndIndices.
        all.entries.firstOrNull { entry ->
            entry.value.items.any { item -> item.templates.any { it.uid == template.uid } }
        }?.let { changeTemplateType(it.key) }
        // Assigned after the type change, so templates reads this tab under the new type.
        currentTabIndex = tabIndex
        // 像在模板列表里点选一样使用它（模板即元素的 AI 模板），页面就按这个模板生成
        useTemplate(TemplateRecommend(usedElement = PostElement(template = template).also {
            // Wraps the template as a post element whose AI template carries its uid, name and
            // type, the same shape a recommendation gives useTemplate.
            it.aiElementTemplate = AiElementTemplate(uid = template.uid, title = template.name, type = template.type)
        }), FIRST_ITEM_INDEX)
    }
}
