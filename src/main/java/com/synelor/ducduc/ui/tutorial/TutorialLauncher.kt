/*
 * Draws a full-screen tutorial overlay in a popup and lets individual pages react to tutorial
 * steps. TutorialObserver watches the shared TutorialViewModel and DialogViewModel, and calls a
 * page's callback when the current step belongs to that page while the tutorial dialog is shown.
 * TutorialLauncher loads the tutorial materials once and reads the current step. It then dims the
 * screen with rounded holes cut out, and layers overlay images, the tutorial card, an animated
 * pointer, a template GIF with its name, and the success content on top. All positions come from
 * the view model in root coordinates and are shifted up by topPadding before drawing. Taps go to
 * tutorialPointerHandler, and leaving composition calls disposeTutorialEffect.
 */
package com.synelor.ducduc.ui.tutorial

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.PopupProperties
import androidx.compose.ui.window.Popup
import androidx.core.util.TypedValueCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.GifRepeat
import com.synelor.ducduc.ui.components.atoms.GlideGifOnce
import com.synelor.ducduc.ui.fonts.yuanMo
import com.synelor.ducduc.ui.screens.canvasitems.StrokeText

/**
 * Width of the tutorial card in dp; with TUTORIAL_ASPECT (width divided by height) the card is 323
 * / 2.2587411 ≈ 143 dp tall.
 */
const val TUTORIAL_WIDTH = 323
const val TUTORIAL_ASPECT = 2.2587411f
/**
 * Width of the pointer GIF in dp; its height is fixed at 33 dp where it is laid out.
 */
const val POINTER_WIDTH = 80

@Composable
fun TutorialObserver(
    page: String,
    viewModel: TutorialViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel(),
    onChecked: ((Step, TutorialViewModel) -> Unit)? = null
) {
    // These reads serve only as effect keys; the effect body re-reads the view models, so it sees
    // their values at launch time.
    val step = viewModel.step
    val tutorialDialogVisible = dialogViewModel.tutorialDialogVisible
    val stepConfigs = viewModel.stepConfigs
    // Reruns whenever the step, dialog visibility, step list or the page's callback (e.g. a new
    // list state) changes. The same step can therefore trigger onChecked more than once.
    LaunchedEffect(
        step,
        tutorialDialogVisible,
        stepConfigs,
        onChecked
    ) {
        // getOrNull yields null when the step index is negative or past the last config, for
        // example step 5 with 5 configs, and then nothing is invoked.
        val curStep = viewModel.stepConfigs.getOrNull(viewModel.step)
        curStep?.let {
            // The callback fires only while the dialog is visible and the step's page matches this
            // observer's page, so observers on other pages stay silent for the same step.
            if (dialogViewModel.tutorialDialogVisible && curStep.page == page) onChecked?.invoke(
                curStep, viewModel
            )
        }
    }
}

@Composable
fun TutorialLauncher(
    topPadding: Dp,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    viewModel: TutorialViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // Keyed on Unit, so materials are requested once each time the launcher enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) { viewModel.getTutorialMaterials() }
    var clickCount = 0
    LaunchedEffect(viewModel.step) { clickCount = 0 }
    // Tearing down the launcher hands cleanup of both view models to disposeTutorialEffect.
    DisposableEffect(Unit) {
        onDispose { disposeTutorialEffect(dialogViewModel, viewModel) }
    }
    // Needed only to convert clippedRadius values from dp to pixels on the canvas.
    val metrics = LocalContext.current.resources.displayMetrics
    val curStep = viewModel.stepConfigs.getOrNull(viewModel.step)
    // Nothing is shown unless the dialog flag is set and the step index points at an existing
    // config.
    if (dialogViewModel.tutorialDialogVisible && curStep != null) {
        // While materials load, the overlay colour is transparent, so the screen beneath is not
        // dimmed before any hole positions are known.
        val overlayBgColor =
            if (viewModel.loading) Color.Transparent else curStep.overlayColor
        // Stored positions are root coordinates, while popup content starts below topPadding;
        // subtracting it realigns them. For example, with topPadding 24 dp at density 2.75 (66
        // px), an element at root y 300 px draws at 234 px.
        val topPaddingHeightPx = with(density) { topPadding.toPx() }
        // Back presses and outside taps do not dismiss the popup, so it closes only through the
        // view models' state.
        Popup(
            alignment = Alignment.BottomCenter,
            properties = PopupProperties(
                focusable = true,
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            )
        ) {
            // pointerInput restarts its gesture block only when curStep changes; the handler built
            // from the other arguments is picked up again only then.
            Box(
                Modifier
                    .fillMaxSize()
                    .pointerInput(curStep, tutorialPointerHandler(
                        viewModel,
                        topPaddingHeightPx,
                        sharedViewModel,
                        dialogViewModel,
                        clickCount,
                        navController
                    ))
                , contentAlignment = Alignment.TopStart) {
                if (!viewModel.loading) {
                    Canvas(Modifier.fillMaxSize().zIndex(5f)) {
                        val path = Path()
                        // Every clipped position adds one rounded rect to a single path; its
                        // corner radius comes from clippedRadius at the same index, and defaults
                        // to 0 (square corners) when that list is shorter. For example, 12 dp at
                        // density 3 gives 36 px.
                        viewModel.clippedResPos.forEachIndexed { index, it ->
                            var radiusPx = 0f
                            if (viewModel.clippedRadius.size > index) {
                                radiusPx =
                                    TypedValueCompat.dpToPx(
                                        viewModel.clippedRadius[index].toFloat(),
                                        metrics
                                    )
                            }
                            // Only top and bottom are shifted, because topPadding offsets the
                            // popup vertically.
                            val rect = it.copy(
                                top = it.top - topPaddingHeightPx,
                                bottom = it.bottom - topPaddingHeightPx
                            )
                            val radius = CornerRadius(radiusPx)
                            val clippedPath = Path()
                            clippedPath.addRoundRect(RoundRect(rect, radius, radius, radius, radius))
                            path.addPath(clippedPath)
                        }
                        // ClipOp.Difference paints the overlay everywhere except inside the holes,
                        // so the highlighted elements stay visible and undimmed.
                        withTransform({ clipPath(path, clipOp = ClipOp.Difference) }) {
                            drawRect(overlayBgColor)
                        }
                    }
                    viewModel.overlayResPos.forEachIndexed { index, it ->
                        val res = curStep.overlayRes[index]
                        val left: Dp
                        val top: Dp
                        val width: Dp
                        val height: Dp
                        // Width and height come from the rect's edges in pixels; only the top edge
                        // is corrected by topPadding.
                        with(density) {
                            left = it.left.toDp()
                            top = it.top.toDp() - topPadding
                            width = (it.right - it.left).toDp()
                            height = (it.bottom - it.top).toDp()
                        }
                        val overlayImageModifier = Modifier
                            .zIndex(9f)
                            .width(width)
                            .height(height)
                            .offset(left, top)
                            .zIndex(6f)
                        Image(
                            painter = painterResource(res),
                            null,
                            modifier = overlayImageModifier,
                            contentScale = ContentScale.FillBounds
                        )
                    }
                    curStep.tutorialRes?.let {
                        val left: Dp
                        val top: Dp
                        with(density) {
                            left = viewModel.tutorialPos.x.toDp()
                            top = viewModel.tutorialPos.y.toDp() - topPadding
                        }
                        // The card is 323 dp wide and about 143 dp tall from the aspect ratio. It
                        // is anchored by its top-left corner at tutorialPos.
                        val tutorialModifier = Modifier
                            .zIndex(10f)
                            .width(TUTORIAL_WIDTH.dp)
                            .aspectRatio(TUTORIAL_ASPECT)
                            .offset(left, top)
                        Image(
                            painterResource(id = it),
                            contentDescription = "tutorial",
                            modifier = tutorialModifier,
                            contentScale = ContentScale.Fit
                        )
                    }
                    curStep.tutorialPointerRes?.let {
                        val left: Dp
                        val top: Dp
                        with(density) {
                            left = viewModel.tutorialPointerPos.x.toDp()
                            top = viewModel.tutorialPointerPos.y.toDp() - topPadding
                        }
                        val pointerModifier = Modifier
                            .zIndex(11f)
                            .size(POINTER_WIDTH.dp, 33.dp)
                            .offset(left, top)
                        // scaleX of -1 mirrors the pointer horizontally, and rotationZ turns it by
                        // tutorialPointerDirection degrees, so one asset can point in several
                        // directions.
                        GifRepeat(
                            it, modifier = pointerModifier
                                .graphicsLayer(
                                    scaleX = if (viewModel.tutorialPointerFlip) -1f else 1f,
                                    rotationZ = viewModel.tutorialPointerDirection
                                )
                        )
                    }
                } else {
                    // During loading, an empty clip path cuts no holes, so the whole rect is
                    // filled with the transparent colour chosen above.
                    Canvas(Modifier.fillMaxSize().zIndex(5f)) {
                        withTransform({ clipPath(Path(), clipOp = ClipOp.Difference) }) {
                            drawRect(overlayBgColor)
                        }
                    }
                }
                //template glide gif
                viewModel.glideGifPos?.let {
                    // The GIF always uses the second template, so at least two templates are
                    // required, and glideGifPos must also be set.
                    if (viewModel.showGlideGif && viewModel.tutorialTemplates.size >= 2) {
                        val template = viewModel.tutorialTemplates[1]
                        val left: Dp
                        val top: Dp
                        val width: Dp
                        val height: Dp
                        with(density) {
                            left = it.left.toDp()
                            top = it.top.toDp() - topPadding
                            width = (it.right - it.left).toDp()
                            height = (it.bottom - it.top).toDp()
                        }
                        val gifModifier = Modifier
                            .zIndex(12f)
                            .offset(left, top)
                            .width(width)
                            .height(height)
                        Box(gifModifier) {
                            // glowAnimation turns true when the GIF's resource is ready, which
                            // relaunches the effect. tutorialGlowEffect then drives alpha, and
                            // both the GIF and the label read that alpha.
                            val glowAnimation = remember { mutableStateOf(false) }
                            val alpha = remember { mutableFloatStateOf(1f) }
                            LaunchedEffect(glowAnimation.value) {
                                tutorialGlowEffect(glowAnimation, alpha)
                            }
                            // The GIF URL is urlPrefix joined directly with the template's
                            // thumbnail video path.
                            GlideGifOnce(
                                urlPrefix + template.thumbnail.video,
                                Modifier
                                    .fillMaxSize()
                                    .padding(
                                        bottom = 16.dp
                                    )
                                    .graphicsLayer(
                                        alpha = alpha.floatValue
                                    ),
                                onResourceReady = { glowAnimation.value = true }
                            )

                            val labelAlign = Modifier
                                .align(Alignment.BottomCenter)
                                .graphicsLayer(
                                    alpha = alpha.floatValue
                                )
                            // The label is drawn twice: a gold copy offset 2 dp right and 3 dp
                            // down sits beneath a white copy with a dark stroke, which gives a
                            // shadowed title.
                            Box(labelAlign, contentAlignment = Alignment.TopStart) {
                                val labelModifier = Modifier
                                    .offset(
                                        2.dp, 3.dp
                                    )
                                Box(labelModifier) {
                                    StrokeText(
                                        template.name ?: "",
                                        fontStyle = FontStyle.Italic,
                                        color = Color(0xFFDFC347),
                                        strokeColor = Color(0xFFDFC347),
                                        strokeWidth = (3 * context.resources.displayMetrics.density),
                                        fontSize = 32.sp,
                                        fontFamily = yuanMo,
                                    )
                                }
                                StrokeText(
                                    template.name ?: "",
                                    color = Color.White,
                                    strokeColor = Color(0xFF333333),
                                    strokeWidth = (3 * context.resources.displayMetrics.density),
                                    fontSize = 32.sp,
                                    fontFamily = yuanMo,
                                    fontStyle = FontStyle.Italic,
                                )
                            }
                        }
                    }
                }
                //success content
                if (viewModel.showFinishedContent) {
                    // Success content receives topPadding so it can make the same vertical
                    // correction itself.
                    TutorialSuccessContent(
                        navController,
                        offset = topPadding
                    )
                }
            }
        }
    }
}

/**
 * Gives a node's bounds in root coordinates as left, top, right and bottom. For a node at root
 * (10, 40) sized 100 by 50, this yields Rect(10, 40, 110, 90).
 */
val LayoutCoordinates.rect: Rect
    get() {
        // Any exception from reading the position or size falls back to a zero-sized rect at the
        // origin instead of propagating to the caller.
        return try {
            val topLeft = this.positionInRoot()
            val size = this.size
            Rect(topLeft.x, topLeft.y, topLeft.x + size.width, topLeft.y + size.height)
        } catch (e: Exception) {
            Rect(0f, 0f, 0f, 0f)
        }
    }
