@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.synelor.ducduc.ui.screens.recommend

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.CommonHeader
import com.synelor.ducduc.ui.components.atoms.BackdropLayout
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.post.IPostModel
import kotlinx.coroutines.CoroutineScope

/**
 * Fills the parent box with a BackdropLayout whose body is RecommendContent and whose header is
 * RecommendHeaderContent. All constructor values are passed straight through.
 */
class RecommendBoxContent(
    private val viewModel: RecommendViewModel,
    private val coroutineScope: CoroutineScope,
    private val pagerState: PagerState,
    private val recommendTabs: State<List<RecommendTabItem>>,
    private val mutationViewModel: MutationViewModel,
    private val sharedViewModel: SharedViewModel,
    private val context: Context,
    private val pullRefreshState: UltraSwipeRefreshState,
    private val scope: CoroutineScope,
    private val currentTabScrollState: LazyStaggeredGridState,
    private val navController: NavController,
    private val handleClickFollowUser: (IPostModel) -> Unit,
) : Function3<BoxScope, Composer, Int, Unit> {
    override fun invoke(
        commonLayoutScope: BoxScope, composer: Composer, changed: Int,
    ) {
        sourceInformation(composer, "C401@15595L16137:RecommendScreen.kt#pid850")
        val dirty: Int = changed
        // Kotlin groups infix calls before "!=", so this is ((dirty and 17) xor 16) != 0. The body
        // is skipped only when those two bits read exactly 16 and the composer allows skipping.
        if (dirty and 17 xor 16 != 0 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    98006124,
                    dirty,
                    -1,
                    "com.synelor.ducduc.ui.screens.recommend.RecommendScreen.<anonymous> (RecommendScreen.kt:401)"
                )
            }
            val modifier = Modifier.fillMaxSize()
            // Box(modifier) layout node, written out as the compose compiler emits it
            sourceInformationMarkerStart(composer, 733328855, "CC(Box)P(2,1,3)71@3423L130:Box.kt#2w3rfo")
            val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
            sourceInformationMarkerStart(
                composer,
                -1323940314,
                "CC(Layout)P(!1,2)79@3206L23,82@3357L359:Layout.kt#80mrfh"
            )
            val compositeKeyHash = composer.compoundKeyHash
            val localMap = composer.currentCompositionLocalMap
            val materializedModifier = composer.materializeModifier(modifier)
            val constructor = ComposeUiNode.Constructor
            sourceInformationMarkerStart(
                composer,
                -692256719,
                "CC(ReusableComposeNode)P(1,2)355@14017L9:Composables.kt#9igjgp"
            )
            // The node constructor builds a ComposeUiNode, so any other applier is rejected before
            // a node is created or reused.
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val updater = Updater<ComposeUiNode>(composer)
            updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The key hash is written only when a new node is created or the remembered hash
            // differs, so an unchanged hash is not re-applied on every recomposition.
            if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                composer.updateRememberedValue(compositeKeyHash)
                composer.apply(compositeKeyHash, setCompositeKeyHash)
            }
            updater.set(materializedModifier, ComposeUiNode.SetModifier)
            sourceInformationMarkerStart(composer, -2146730711, "C72@3468L9:Box.kt#2w3rfo")
            sourceInformationMarkerStart(
                composer,
                -2089477526,
                "C413@16049L15211,410@15867L144,407@15741L15533:RecommendScreen.kt#pid850"
            )
            // Both Dp arguments get the same zero value.
            val offset = 0f
            BackdropLayout(
                null,
                null,
                Dp(offset),
                Dp(offset),
                rememberComposableLambda(
                    2021825557,
                    true,
                    RecommendContent(
                        viewModel = viewModel,
                        coroutineScope = coroutineScope,
                        pagerState = pagerState,
                        recommendTabs = recommendTabs,
                        mutationViewModel = mutationViewModel,
                        sharedViewModel = sharedViewModel,
                        context = context,
                        pullRefreshState = pullRefreshState,
                        scope = scope,
                        currentTabScrollState = currentTabScrollState,
                        navController = navController,
                        handleClickFollowUser = handleClickFollowUser
                    ),
                    composer,
                    54
                ) as Function2<Composer, Int, Unit>,
                rememberComposableLambda(
                    -132389808,
                    true,
                    RecommendHeaderContent(navController),
                    composer,
                    54
                ) as Function4<Float, Dp, Composer, Int, Unit>,
                composer,
                224640,
                3
            )
            // These ends close the marker groups in reverse order. endNode sits between them to
            // close the node begun by startReusableNode, so the start and end calls must stay
            // paired.
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            composer.endNode()
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping still has to advance past this group so later groups line up with their
            // stored state.
            composer.skipToGroupEnd()
        }
    }
}

class RecommendHeaderContent(
    private val navController: NavController,
) : Function4<Float, Dp, Composer, Int, Unit> {
    override fun invoke(
        headerOffset: Float, headerHeight: Dp, composer: Composer, changed: Int,
    ) {
        sourceInformation(
            composer,
            "CP(!,1:c#ui.unit.Dp)411@15928L39,411@15915L78:RecommendScreen.kt#pid850"
        )
        var dirty: Int = changed
        // Mask 6 clear means the caller did not report headerOffset's state, so the composer is
        // asked. A result of 4 marks it changed and 2 marks it unchanged.
        if ((dirty and 6) == 0) {
            dirty = dirty or if (composer.changed(headerOffset)) 4 else 2
        }
        // Skip happens only when the masked bits read exactly 130 and the composer is skipping.
        // The return comes before traceEventStart, so no trace is left open.
        if ((dirty and 0x83) == 130 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -132389808,
                dirty,
                -1,
                "com.synelor.ducduc.ui.screens.recommend.RecommendScreen.<anonymous>.<anonymous>.<anonymous> (RecommendScreen.kt:411)"
            )
        }
        CommonHeader(
            stringResource(R.string.title_discover, composer, 0),
            headerOffset,
            navController,
            composer,
            (dirty shl 3) and 0x70,
            0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
