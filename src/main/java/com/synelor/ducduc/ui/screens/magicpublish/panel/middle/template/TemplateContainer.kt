package com.synelor.ducduc.ui.screens.magicpublish.panel.middle.template

import android.util.Log
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.network.response.Template
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel
import com.synelor.ducduc.ui.screens.magicpublish.panel.middle.RatioSelector

/**
 * A current index outside templates, or a template with no formSchema or components, shows an
 * empty page instead of failing. A higher index slides in from the right and a lower one from the
 * left, with slide and fade both lasting 300 ms.
 */
@Composable
fun TemplateContainer(
    templates: List<Template>,
    viewModel: MagicPublishViewModel,
    sharedViewModel: SharedViewModel = hiltViewModel(),
) {
    // Collect the state from the ViewModel
    val curTemplateIndex = viewModel.curTemplateIndex

    // Box to overlay floating components on top of the animated content
    Box(
        modifier = Modifier
            .padding(top = 22.dp)
    ) {
        // AnimatedContent is used here to animate the change of templates
        AnimatedContent(
            targetState = curTemplateIndex, // The value being observed
            modifier = Modifier
                .fillMaxSize(), // The content should fill the available space

            // Defines the transition between enter and exit content
            transitionSpec = {
                (
                        slideInHorizontally(animationSpec = tween(300)) {
                            // Slide in from the right if the index is increasing
                            if (targetState > initialState) it else -it
                        } + fadeIn(animationSpec = tween(300))
                        ) togetherWith (
                        slideOutHorizontally(animationSpec = tween(300)) {
                            // Slide out to the left if the index is increasing
                            if (targetState > initialState) -it else it
                        } + fadeOut(animationSpec = tween(300))
                        )
            },
            label = "TemplateContent"
        ) { targetIndex ->
            // The content of the currently selected template
            templates.getOrNull(targetIndex)?.formSchema?.components?.let { components ->
                FlowRow(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = 10.dp, top = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    itemVerticalAlignment = Alignment.CenterVertically
                ) {
                    // Counts only "input" components, so each input gets its position among
                    // inputs, not among all components. For [text, input, text, input] the inputs
                    // get 0 and 1. It restarts at 0 whenever this page's content recomposes.
                    var inputCounter = 0
                    // Component types other than "input" and "text" render nothing.
                    components.forEach { component ->
                        when (component.type) {
                            "input" -> {
                                InputComponent(
                                    component,
                                    Modifier,
                                    viewModel,
                                    inputCounter++
                                )
                            }

                            "text" -> TextComponent(component)
                        }
                    }
                }
            }
        }

        // -----------------------------------------------------------------------------------------

        // Floating components that will be drawn on top across all template pages
        val curTemplate = viewModel.curTemplate
        // The overlay reads viewModel.curTemplate, not templates[curTemplateIndex]. It sits
        // outside AnimatedContent, so it changes at once instead of sliding with the page.
        val ratioAlternatives = curTemplate?.ratioAlternatives
        val features = curTemplate?.feature

        // The bottom-end overlay is added only when at least one selector has data.
        if (features != null || ratioAlternatives != null) {
            Box(
                modifier = Modifier
                    .padding(bottom = 12.dp, end = 12.dp)
                    .align(Alignment.BottomEnd)
            ) {
                // When both selectors are shown, the feature selector sits left of the ratio
                // selector, 8 dp apart, aligned on their bottom edges.
                Row(
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    if (features != null) {
                        FeatureSelector(
                            features = features,
                            viewModel = viewModel,
                            onFeatureSelected = { selectedFeature -> }
                        )
                    }

                    // A non-null ratioAlternatives came from curTemplate through a safe call, so
                    // curTemplate is non-null here.
                    if (ratioAlternatives != null) {
                        Log.e("getCurrentTemplateRatio","ratio_alternatives:"+viewModel.curTemplate?.ratioAlternatives)
                        RatioSelector(
                            // Ratio of the current template, resolved with the shared view model
                            currentRatio = viewModel.getCurrentTemplateRatio(sharedViewModel),
                            availableRatios = ratioAlternatives,
                            templateHash = curTemplate.uid.hashCode(),
                            viewModel = viewModel,
                            onRatioSelected = { selectedRatio ->
                                // Store the selected ratio in the view model
                                viewModel.setCurrentRatio(selectedRatio)
                            }
                        )
                    }
                }
            }
        }
    }
}
