/*
 * Holds the tutorial state shared by the overlay, its tap handler and each page. Materials are
 * fetched once and cached, and step indexes the fixed stepConfigs list. nextStep walks that list,
 * navigating when the next step is on another page and showing the finished page after the last
 * step. Pages write highlight and pointer positions into the public state fields, and finish or
 * the overlay's dispose clears the highlight lists.
 */
package com.synelor.ducduc.ui.tutorial

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.network.TutorialApi
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.TemplateInfo
import com.synelor.ducduc.network.response.TutorialResponse
import com.synelor.ducduc.ui.NavigationItem
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 新手教程的一步：page 为该步所在页面的路由，只有该页面的 TutorialObserver 会响应。
 */
data class Step(
    val id: Int,
    val page: String,
    val tutorialRes: Int? = null,
    val tutorialPointerRes: Int? = R.drawable.tutorial_pointer,
    val overlayRes: List<Int> = emptyList(),
    val overlayColor: Color = Color(0xB3000000),
)

/**
 * 新手教程：素材、当前步骤，以及各页面上报的高亮区域与提示图位置（根坐标，px）。
 */
@HiltViewModel
class TutorialViewModel @Inject constructor(
    private val tutorialApi: TutorialApi,
    private val navigator: Navigator
) : ViewModel() {

    /** 推荐页的三步引导（见 TuTorialCount），之后在 AI 魔法页完成创作 */
    val stepConfigs: List<Step> = listOf(
        Step(1, NavigationItem.Recommend.route, tutorialRes = R.drawable.tutorial_1),
        Step(2, NavigationItem.Recommend.route, tutorialRes = R.drawable.tutorial_2),
        Step(3, NavigationItem.Recommend.route, tutorialRes = R.drawable.tutorial_3),
        Step(4, NavigationItem.AIMagic.route, tutorialRes = R.drawable.tutorial_4),
        Step(5, NavigationItem.AIMagic.route, tutorialRes = R.drawable.tutorial_5),
    )

    /**
     * Cache for getTutorialMaterials; once it is set, later calls return it without a request.
     */
    var materials by mutableStateOf<TutorialResponse?>(null)
        private set

    var loading by mutableStateOf(false)
        private set

    /**
     * Zero-based index into stepConfigs, so step 0 is the Step with id 1.
     */
    var step by mutableIntStateOf(0)
        private set

    /**
     * Exposed read-only through finished; only start, finish and setFinished change it.
     */
    private var finishedState by mutableStateOf(false)

    val finished: Boolean
        get() = finishedState

    /** 教程用的模板，第二个模板在引导中以动图展示 */
    val tutorialTemplates: List<TemplateInfo>
        get() = materials?.templates.orEmpty()

    /** 教程中发布的作品 */
    val tutorialPublishedArtwork: PostModel?
        get() = materials?.userArtwork

    /**
     * Rectangles in root pixels; a tap inside any of them advances the step.
     */
    var clippedResPos by mutableStateOf<List<Rect>>(emptyList())
    var clippedRadius by mutableStateOf<List<Int>>(emptyList())
    var overlayResPos by mutableStateOf<List<Rect>>(emptyList())
    var tutorialPos by mutableStateOf(Offset.Zero)
    var tutorialPointerPos by mutableStateOf(Offset.Zero)
    var tutorialPointerFlip by mutableStateOf(false)
    var tutorialPointerDirection by mutableFloatStateOf(0f)
    var glideGifPos by mutableStateOf<Rect?>(null)
    var showGlideGif by mutableStateOf(false)
    var showFinishedContent by mutableStateOf(false)
    var createdPostPos by mutableStateOf<Rect?>(null)
    var completedBtnPos by mutableStateOf<Rect?>(null)

    /** 图片选择弹窗已完全展开，引导可以指向其中的图片 */
    var imageSheetFullyVisible by mutableStateOf(false)
        private set

    suspend fun getTutorialMaterials(): TutorialResponse? {
        materials?.let { return it }
        loading = true
        try {
            val response = withContext(Dispatchers.IO) { tutorialApi.getTutorialMaterials() }
            // Only code 200 stores data. Other codes and exceptions leave materials null, so the
            // call returns null.
            if (response.code == 200) {
                materials = response.data
            }
        } catch (e: Exception) {
            Log.e("TutorialViewModel", "获取教程素材失败: ${e.message}")
        } finally {
            loading = false
        }
        return materials
    }

    /**
     * Resets the step and flags but not the reported positions or the materials.
     */
    fun start() {
        step = 0
        showFinishedContent = false
        showGlideGif = false
        finishedState = false
    }

    /** 进入下一步（下一步在别的页面时跳转过去）；最后一步之后展示完成页 */
    fun nextStep() {
        // With five configs, steps 0 to 3 advance, and from step 4 the finished page shows
        // instead. Going from step 2 to 3 changes page from Recommend to AIMagic and navigates;
        // going from 0 to 1 stays on the same page.
        if (step < stepConfigs.size - 1) {
            val fromPage = stepConfigs[step].page
            step += 1
            val toPage = stepConfigs[step].page
            if (toPage != fromPage) {
                navigator.navigate(toPage)
            }
        } else {
            showFinishedContent = true
        }
    }

    /**
     * Also returns step to 0 and clears the highlight lists so the next start begins clean.
     * Pointer and button positions are left as they are.
     */
    fun finish() {
        finishedState = true
        showFinishedContent = false
        showGlideGif = false
        step = 0
        clippedResPos = emptyList()
        overlayResPos = emptyList()
    }

    /** 退出登录后重置，新账号可再次进入教程 */
    fun setFinished(finished: Boolean) {
        finishedState = finished
    }

    fun setBottomSheetFullyVisible(visible: Boolean) {
        imageSheetFullyVisible = visible
    }
}
