/*
 * Lets the user pick one of four drawing modes before entering the canvas, either by swiping a
 * full-screen pager of demo images or by tapping a row of mode tabs. The selected mode in
 * selectedMode and the pager's current page are kept in step by two effects, so either input
 * updates the other. Tapping a tab that is not selected only selects it; tapping the selected tab
 * (or the start button) either goes straight to that mode's canvas route or, for the image-based
 * modes without a remix target, opens a camera-or-gallery menu. The per-mode click handlers and
 * the *Mode launch handlers share the same MutableState objects owned by the composable, and every
 * path reports elapsed seconds since the screen opened through ReportSelectKindInPreCanvas.
 */
package com.synelor.ducduc.ui.screens.draw

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.track.ReportSelectKindInPreCanvas
import com.synelor.ducduc.ui.PublisingInfo
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.utils.navigateSafely
import unnamed.CameraLauncherWrapper
import unnamed.GalleryLauncherWrapper
import unnamed.rememberCameraLauncher
import unnamed.rememberGalleryLauncher

/**
 * Pager page order: page index i shows modes[i], and indexOf on this list maps a selected mode
 * back to its page, so reordering it changes both the pager and the sync effects.
 */
val modes = listOf(PublishKind.FreeStyle, PublishKind.InPaint, PublishKind.LineArt, PublishKind.Doodle)

@Composable
fun ModeSelectScreen(navController: NavController, topPadding: Dp, sharedViewModel: SharedViewModel = hiltViewModel()) {
    // Starts as FreeStyle, which matches page 0 of the pager, so the first settle effect does not
    // change it.
    val selectedMode = remember { mutableStateOf(PublishKind.FreeStyle) }
    // Read once per composition from the shared view model; it decides tab artwork, the
    // start-button image, the header colour and whether non-FreeStyle modes navigate directly or
    // ask for an image source first.
    val isRemixMode = sharedViewModel.currentRemixTargetInfo != null
    // Remembered once, so later changes to the remix target do not update it. Equal cover sides
    // give 1f and anything else gives 0.75f; with no remix target both sides are null, compare
    // equal, and the ratio is 1f, though FreeStyle then sends ratio=0 instead.
    val presetRatio = remember {
        mutableStateOf(
            if (sharedViewModel.currentRemixTargetInfo?.coverWidth == sharedViewModel.currentRemixTargetInfo?.coverHeight) {
                1f
            } else {
                0.75f
            }
        )
    }
    // Time the screen was first composed; each handler computes elapsed seconds from it, e.g. a
    // tap 2500 ms later reports 2.5f.
    val openTs = remember { mutableStateOf(System.currentTimeMillis()) }

    val state = rememberPagerState(0) { modes.size }

    // Re-runs whenever the page or the scroll flag changes, but acts only once scrolling has
    // stopped, so a swipe across several pages updates the mode and reports a selection only for
    // the page it settles on.
    LaunchedEffect(state.currentPage, state.isScrollInProgress) {
        if (state.isScrollInProgress) {
            return@LaunchedEffect
        }
        selectedMode.value = modes[state.currentPage]
        val dur = (System.currentTimeMillis() - openTs.value) / 1000f
        ReportSelectKindInPreCanvas(dur, sharedViewModel.currentRemixTargetInfo!=null, selectedMode.value.value)
    }
    // Drives the pager from the mode: tab taps and the remix preset change selectedMode, and this
    // scrolls to the matching page unless it is already shown, which avoids animating to the
    // current page.
    LaunchedEffect(selectedMode.value) {
        val index = modes.indexOf(selectedMode.value)
        // Guard for a mode that is not in modes; scrolling to page -1 would be out of range.
        if (index == -1) {
            return@LaunchedEffect
        }
        if (index != state.currentPage) {
            state.animateScrollToPage(index)
        }
    }
    // Runs once on entry: with a remix target, the target's kind string is compared with each
    // PublishKind value to preselect that mode, falling back to FreeStyle; the effect above then
    // scrolls the pager there.
    LaunchedEffect(Unit) {
        if (isRemixMode) {
            if (sharedViewModel.currentRemixTargetInfo?.kind == PublishKind.Doodle.value) {
                selectedMode.value = PublishKind.Doodle
            } else if (sharedViewModel.currentRemixTargetInfo?.kind == PublishKind.LineArt.value) {
                selectedMode.value = PublishKind.LineArt
            } else if (sharedViewModel.currentRemixTargetInfo?.kind == PublishKind.InPaint.value) {
                selectedMode.value = PublishKind.InPaint
            } else {
                selectedMode.value = PublishKind.FreeStyle
            }
        }
    }

    // Images from both the camera and the gallery go to the crop screen
    val onImagePicked: (Uri) -> Unit = remember {
        { uri: Uri ->
            navController.navigateSafely("draw_image_crop?uri=${Uri.encode(uri.toString())}", navController.currentBackStackEntry?.destination?.route)
        }
    }
    // Both launchers feed onImagePicked, so gallery and camera results follow the same crop route
    // with the URI encoded as a query parameter.
    val galleryLauncher = rememberGalleryLauncher(onResult = onImagePicked)
    // A null URI from the camera (e.g. capture cancelled) is dropped instead of navigating.
    val cameraLauncher = rememberCameraLauncher(key = "mode_select", onImageCaptured = { uri -> uri?.let(onImagePicked) })

    // Each flag opens the source dropdown under its tab; the handlers set it true when a source
    // must be chosen and the *Mode handlers set it false when one is chosen.
    val expandInpaint = remember { mutableStateOf(false)}
    val expandLineArt = remember { mutableStateOf(false) }
    val expandDoodle = remember { mutableStateOf(false) }

    // Despite its name this flag opens the source menu under the start button, used for InPaint,
    // LineArt and Doodle when there is no remix target.
    val expandFreeStyle = remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxSize().background(Color.White).padding(bottom = LocalNavigationBarHeight.current)) {
        Box(modifier = Modifier.weight(1f)) {
            HorizontalPager(state = state, modifier = Modifier.fillMaxSize()) {
                // Picks the demo image for page it; any kind other than the four listed falls back
                // to the FreeStyle demo.
                val modeImg = when (modes[it]) {
                    PublishKind.InPaint -> R.drawable.inpaint_demo
                    PublishKind.LineArt -> R.drawable.lineart_demo
                    PublishKind.Doodle -> R.drawable.doodle_demo
                    PublishKind.FreeStyle -> R.drawable.freestyle_demo
                    else -> R.drawable.freestyle_demo
                }
                Box(modifier = Modifier.fillMaxSize().padding(top = topPadding)) {
                    Image(
                        painter = painterResource(id = modeImg), contentDescription = null,
                        contentScale = ContentScale.FillBounds
                    )
                }
            }
            // Translucent black layer over the pager that dims the demo images under the start
            // button.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.2f))
            )
            Box(modifier = Modifier.padding(bottom = 16.dp).align(Alignment.BottomCenter)) {
                val startInteractionSource = remember { MutableInteractionSource() }
                Image(
                    painter = painterResource(id = if (isRemixMode) R.drawable.start_create2 else R.drawable.start_create1),
                    contentDescription = null,
                    modifier = Modifier.size(116.dp, 40.dp)
                        .clickable(interactionSource = startInteractionSource, indication = null) {
                            // With FreeStyle already selected, handleClickFreeStyle passes its
                            // selection guard and navigates at once.
                            if (selectedMode.value == PublishKind.FreeStyle) {
                                handleClickFreeStyle(sharedViewModel, navController, selectedMode, openTs, presetRatio)
                            } else {
                                // Without a remix target the user first picks an image source
                                if (sharedViewModel.currentRemixTargetInfo == null) {
                                    // Setting the flag only opens the menu; a tap while it is open
                                    // leaves it open.
                                    if (!expandFreeStyle.value) {
                                        expandFreeStyle.value = true
                                    }
                                    return@clickable
                                }
                                when (selectedMode.value) {
                                    PublishKind.Doodle -> {
                                        handleClickDoodle(sharedViewModel, navController, selectedMode, expandDoodle, openTs, presetRatio)
                                    }
                                    PublishKind.InPaint -> {
                                        handleClickInpaint(sharedViewModel, navController, selectedMode, expandInpaint, openTs, presetRatio)
                                    }
                                    PublishKind.LineArt -> {
                                        handleClickLineArt(sharedViewModel, navController, selectedMode, expandLineArt, openTs, presetRatio)
                                    }
                                    else -> {}
                                }
                            }
                        }
                )
                // Shares the per-mode launch handlers with the tab menus, passing the matching
                // per-mode flag so that handler also clears it; FreeStyle has no branch because it
                // never opens this menu.
                DropdownMenu(expandFreeStyle.value, onDismissRequest = { expandFreeStyle.value = false }, modifier = Modifier.background(Color.White), offset = DpOffset(0.dp, (-8).dp)) {
                    // Camera item: passes selection 0, which makes the handler launch the camera.
                    DropdownMenuItem(text = { Text(text = "从相机选择") }, onClick = {
                        expandFreeStyle.value = false
                        when (selectedMode.value) {
                            PublishKind.Doodle -> handleDoodleMode(sharedViewModel, cameraLauncher, galleryLauncher, expandDoodle, openTs, 0)
                            PublishKind.InPaint -> handleInpaintMode(sharedViewModel, cameraLauncher, galleryLauncher, expandInpaint, openTs, 0)
                            PublishKind.LineArt -> handleLineArtMode(sharedViewModel, cameraLauncher, galleryLauncher, expandLineArt, openTs, 0)
                            else -> {}
                        }
                    } )
                    // Gallery item: passes any non-zero selection, here 1, which makes the handler
                    // launch the gallery.
                    DropdownMenuItem(text = { Text(text = "从相册选择") }, onClick = {
                        expandFreeStyle.value = false
                        when (selectedMode.value) {
                            PublishKind.Doodle -> handleDoodleMode(sharedViewModel, cameraLauncher, galleryLauncher, expandDoodle, openTs, 1)
                            PublishKind.InPaint -> handleInpaintMode(sharedViewModel, cameraLauncher, galleryLauncher, expandInpaint, openTs, 1)
                            PublishKind.LineArt -> handleLineArtMode(sharedViewModel, cameraLauncher, galleryLauncher, expandLineArt, openTs, 1)
                            else -> {}
                        }
                    } )
                }
            }
        }
        // Header bar whose gradient colour depends on remix mode; zIndex keeps it drawn above
        // siblings in the Column.
        Row(modifier = Modifier.fillMaxWidth()
            .background(brush = Brush.verticalGradient(
                    colors = listOf(
                        if (isRemixMode) Color(0xFFF3E080) else Color(0xFF8DECA3),
                        Color.Transparent
                    )
                ))
            .zIndex(10f), verticalAlignment = Alignment.CenterVertically) {
            val  interactionSource = remember { MutableInteractionSource() }
            Icon(painter = painterResource(id = R.drawable.close_svg), contentDescription = null, modifier = Modifier
                .padding(horizontal = 12.dp)
                .size(28.dp)
                .clickable(interactionSource = interactionSource, indication = null) {
                    // Pops this screen off the back stack.
                    navController.navigateUp()
                }, tint = textDefaultColor
            )
            Row(modifier = Modifier
                .weight(1f)
                .padding(end = 32.dp), verticalAlignment = Alignment.Top) {
                val imageFreeStyleInteractionSource = remember { MutableInteractionSource() }
                val imageInpaintInteractionSource = remember { MutableInteractionSource() }
                val imageLineartlInteractionSource = remember { MutableInteractionSource() }
                val imageDoodleInteractionSource = remember { MutableInteractionSource() }
                // Four artworks per tab chosen by remix mode and whether this tab is selected;
                // e.g. remix with FreeStyle selected gives mode_freestyle4, no remix and not
                // selected gives mode_freestyle. The three lines below follow the same pattern for
                // their modes.
                val freeStyleImage = if (isRemixMode && selectedMode.value != PublishKind.FreeStyle) { R.drawable.mode_freestyle3 } else if (isRemixMode && selectedMode.value == PublishKind.FreeStyle) { R.drawable.mode_freestyle4  } else if (!isRemixMode && selectedMode.value != PublishKind.FreeStyle) { R.drawable.mode_freestyle } else  { R.drawable.mode_freestyle2 }
                val inpaintImage = if (isRemixMode && selectedMode.value != PublishKind.InPaint) { R.drawable.mode_inpaint3 } else if (isRemixMode && selectedMode.value == PublishKind.InPaint) { R.drawable.mode_inpaint4  } else if (!isRemixMode && selectedMode.value != PublishKind.InPaint) { R.drawable.mode_inpaint1 } else  { R.drawable.mode_inpaint2 }
                val linartImage = if (isRemixMode && selectedMode.value != PublishKind.LineArt) { R.drawable.mode_lineart3 } else if (isRemixMode && selectedMode.value == PublishKind.LineArt) { R.drawable.mode_lineart4  } else if (!isRemixMode && selectedMode.value != PublishKind.LineArt) { R.drawable.mode_lineart1 } else  { R.drawable.mode_lineart2 }
                val doodleImage = if (isRemixMode && selectedMode.value != PublishKind.Doodle) { R.drawable.mode_doodle3 } else if (isRemixMode && selectedMode.value == PublishKind.Doodle) { R.drawable.mode_doodle4  } else if (!isRemixMode && selectedMode.value != PublishKind.Doodle) { R.drawable.mode_doodle1 } else  { R.drawable.mode_doodle2 }
                Box(modifier = Modifier
                    .weight(1f)
                    .wrapContentSize(Alignment.Center)) {

                    Image(painter = painterResource(id = freeStyleImage), contentDescription = "free style",
                        modifier = Modifier
                            .clickable(
                                interactionSource = imageFreeStyleInteractionSource,
                                indication = null,
                            ) {
                                // First tap selects FreeStyle (the pager follows); a tap while it
                                // is selected navigates to the canvas.
                                handleClickFreeStyle(sharedViewModel, navController, selectedMode, openTs, presetRatio)
                            },
                        contentScale = ContentScale.Fit)
                }
                Box(modifier = Modifier
                    .weight(1f)
                    .wrapContentSize(Alignment.Center)) {
                    Image(painter = painterResource(id = inpaintImage), contentDescription = "inpaint",
                        modifier = Modifier
                            .clickable(
                                interactionSource = imageInpaintInteractionSource,
                                indication = null,
                            ) {
                                // First tap selects InPaint; a second tap either opens the source
                                // menu below or, with a remix target, navigates.
                                handleClickInpaint(sharedViewModel, navController, selectedMode, expandInpaint, openTs, presetRatio)

                            },
                        contentScale = ContentScale.Fit)

                    // Anchored to this tab's Box and shifted 8 dp up; both items pass the same
                    // flag so choosing a source also closes the menu.
                    DropdownMenu(expandInpaint.value, onDismissRequest = { expandInpaint.value = false }, modifier = Modifier.background(Color.White), offset = DpOffset(0.dp, (-8).dp)) {
                        DropdownMenuItem(text = { Text(text = "从相机选择") }, onClick = {
                            handleInpaintMode(sharedViewModel, cameraLauncher, galleryLauncher, expandInpaint, openTs, 0)
                        } )
                        DropdownMenuItem(text = { Text(text = "从相册选择") }, onClick = {
                            handleInpaintMode(sharedViewModel, cameraLauncher, galleryLauncher, expandInpaint, openTs, 1)
                        } )
                    }
                }
                Box(modifier = Modifier
                    .weight(1f)
                    .wrapContentSize(Alignment.Center)) {
                    Image(painter = painterResource(id = linartImage), contentDescription = "line art",
                        modifier = Modifier
                            .clickable(
                                interactionSource = imageLineartlInteractionSource,
                                indication = null,
                            ) {
                                // Same two-step behaviour as the InPaint tab, using the LineArt
                                // flag and route.
                                handleClickLineArt(sharedViewModel, navController, selectedMode, expandLineArt, openTs, presetRatio)
                            },
                        contentScale = ContentScale.Fit)
                    DropdownMenu(expandLineArt.value, onDismissRequest = { expandLineArt.value = false }, modifier = Modifier.background(Color.White), offset = DpOffset(0.dp, (-8).dp)) {
                        DropdownMenuItem(text = { Text(text = "从相机选择") }, onClick = {
                            handleLineArtMode(sharedViewModel, cameraLauncher, galleryLauncher, expandLineArt, openTs, 0)
                        } )
                        DropdownMenuItem(text = { Text(text = "从相册选择") }, onClick = {
                            handleLineArtMode(sharedViewModel, cameraLauncher, galleryLauncher, expandLineArt, openTs, 1)
                        } )
                    }
                }
                Box(modifier = Modifier
                    .weight(1f)
                    .wrapContentSize(Alignment.Center)) {
                    Image(painter = painterResource(id = doodleImage), contentDescription = "doodle",
                        modifier = Modifier
                            .clickable(
                                interactionSource = imageDoodleInteractionSource,
                                indication = null,
                            ) {
                                // Same two-step behaviour as the InPaint tab, using the Doodle
                                // flag and route.
                                handleClickDoodle(sharedViewModel, navController, selectedMode, expandDoodle, openTs, presetRatio)
                            },
                        contentScale = ContentScale.Fit)
                    DropdownMenu(expandDoodle.value, onDismissRequest = { expandDoodle.value = false }, modifier = Modifier.background(Color.White), offset = DpOffset(0.dp, (-8).dp)) {
                        DropdownMenuItem(text = { Text(text = "从相机选择") }, onClick = {
                            handleDoodleMode(sharedViewModel, cameraLauncher, galleryLauncher, expandDoodle, openTs, 0)
                        } )
                        DropdownMenuItem(text = { Text(text = "从相册选择") }, onClick = {
                            handleDoodleMode(sharedViewModel, cameraLauncher, galleryLauncher, expandDoodle, openTs, 1)
                        } )
                    }
                }
            }
        }
    }
}

/**
 * Two-step FreeStyle action: a tap while another mode is selected only changes the selection and
 * returns, and a tap while FreeStyle is selected reports the choice and navigates without a
 * confirmation menu.
 */
private fun handleClickFreeStyle(model: SharedViewModel,
                                 controller: NavController,
                                 selectedMode: MutableState<PublishKind>,
                                 openTs: MutableState<Long>,
                                 presetRatio: MutableState<Float>,
) {
    if (selectedMode.value != PublishKind.FreeStyle) {
        selectedMode.value = PublishKind.FreeStyle
        return
    }
    val dur = (System.currentTimeMillis() - openTs.value) / 1000f
    // Reported with the literal kind name "FreeStyle" rather than a PublishKind value, as the
    // other handlers here also do.
    ReportSelectKindInPreCanvas(dur, model.currentRemixTargetInfo!=null, "FreeStyle")

    val currentRoute = controller.currentBackStackEntry?.destination?.route
    // Without a remix target the route carries ratio=0; with one it carries the remembered preset,
    // e.g. "freestyle?ratio=0.75&draft=false" for a non-square cover.
    if (model.currentRemixTargetInfo == null) {
        controller.navigateSafely(routePath = "freestyle?ratio=0&draft=false", currentRoute, needClear = false, model)
    } else {
        controller.navigateSafely(routePath = "freestyle?ratio=${presetRatio.value}&draft=false", currentRoute, needClear = false, model)
    }
}

/**
 * Select first, then act: an unselected tap only selects LineArt; a selected tap with no remix
 * target opens the source menu via lineartRemix and returns without reporting; with a remix target
 * it reports and navigates to the line-art route with the preset ratio.
 */
private fun handleClickLineArt(model: SharedViewModel,
                               controller: NavController,
                               selectedMode: MutableState<PublishKind>,
                               lineartRemix: MutableState<Boolean>,
                               openTs: MutableState<Long>,
                               presetRatio: MutableState<Float>,
) {
    if (selectedMode.value != PublishKind.LineArt) {
        selectedMode.value = PublishKind.LineArt
        return
    }
    if (model.currentRemixTargetInfo == null) {
        lineartRemix.value = true
        return
    }
    val dur = (System.currentTimeMillis() - openTs.value) / 1000f
    ReportSelectKindInPreCanvas(dur, model.currentRemixTargetInfo!=null, "LineArt")
    controller.navigateSafely(routePath = "line_art?ratio=${presetRatio.value}&draft=false", controller.currentBackStackEntry?.destination?.route, needClear = false, model)
}

/**
 * Runs after the user picks an image source: closes the LineArt menu, reports the choice, and
 * records a new PublisingInfo carrying only the LineArt kind value in the shared view model, so
 * the crop screen reached through onImagePicked can tell which mode the image is for.
 */
internal fun handleLineArtMode(model: SharedViewModel,
                               cameraLauncher: CameraLauncherWrapper,
                               galleryLauncher: GalleryLauncherWrapper,
                               lineartRemix: MutableState<Boolean>,
                               openTs: MutableState<Long>,
                               selection: Int
) {
    lineartRemix.value = false
    val dur = (System.currentTimeMillis() - openTs.value) / 1000f
    ReportSelectKindInPreCanvas(dur, model.currentRemixTargetInfo!=null, "LineArt")
    model.currentPublishingPost = PublisingInfo(null, null, null, PublishKind.LineArt.value)
    // Selection 0 means camera and anything else gallery; either launcher is started only when the
    // view model's privacy-dialog check returns false, so a true result launches nothing here.
    if (selection == 0) {
        if (!model.checkOppoMediaPrivacyDialog(9)) {
            cameraLauncher.launch()
        }
    } else {
        if (!model.checkOppoMediaPrivacyDialog(9)) {
            galleryLauncher.launch()
        }
    }
}

/**
 * Same select-then-act sequence as handleClickLineArt, with the InPaint flag, the "Inpaint" report
 * name and the inpaint route.
 */
private fun handleClickInpaint(model: SharedViewModel,
                               controller: NavController,
                               selectedMode: MutableState<PublishKind>,
                               inpaintRemix: MutableState<Boolean>,
                               openTs: MutableState<Long>,
                               presetRatio: MutableState<Float>,
) {
    if (selectedMode.value != PublishKind.InPaint) {
        selectedMode.value = PublishKind.InPaint
        return
    }
    if (model.currentRemixTargetInfo == null) {
        inpaintRemix.value = true
        return
    }
    val dur = (System.currentTimeMillis() - openTs.value) / 1000f
    ReportSelectKindInPreCanvas(dur, model.currentRemixTargetInfo!=null, "Inpaint")
    controller.navigateSafely(routePath = "inpaint?ratio=${presetRatio.value}&draft=false", controller.currentBackStackEntry?.destination?.route, needClear = false, model)
}

/**
 * InPaint counterpart of handleLineArtMode; it stores the publishing info before reporting, and
 * the two steps are independent of each other.
 */
internal fun handleInpaintMode(model: SharedViewModel,
                               cameraLauncher: CameraLauncherWrapper,
                               galleryLauncher: GalleryLauncherWrapper,
                               inpaintRemix: MutableState<Boolean>,
                               openTs: MutableState<Long>,
                               selection: Int
) {
    inpaintRemix.value = false
    model.currentPublishingPost = PublisingInfo(null, null, null, PublishKind.InPaint.value)
    val dur = (System.currentTimeMillis() - openTs.value) / 1000f
    ReportSelectKindInPreCanvas(dur, model.currentRemixTargetInfo!=null, "Inpaint")
    // Same source rule as the other launch handlers: 0 for camera, otherwise gallery, each gated
    // by the same privacy-dialog check with the same argument.
    if (selection == 0) {
        if (!model.checkOppoMediaPrivacyDialog(9)) {
            cameraLauncher.launch()
        }
    } else {
        if (!model.checkOppoMediaPrivacyDialog(9)) {
            galleryLauncher.launch()
        }
    }
}

/**
 * Same select-then-act sequence as handleClickLineArt; flag is the Doodle source-menu state.
 */
private fun handleClickDoodle(model: SharedViewModel,
                              controller: NavController,
                              selectedMode: MutableState<PublishKind>,
                              flag: MutableState<Boolean>,
                              openTs: MutableState<Long>,
                              presetRatio: MutableState<Float>,
) {
    if (selectedMode.value != PublishKind.Doodle) {
        selectedMode.value = PublishKind.Doodle
        return
    }
    if (model.currentRemixTargetInfo == null) {
        flag.value = true
        return
    }
    val dur = (System.currentTimeMillis() - openTs.value) / 1000f
    ReportSelectKindInPreCanvas(dur, model.currentRemixTargetInfo!=null, "Doodle")
    controller.navigateSafely(routePath = "doodle?ratio=${presetRatio.value}&draft=false", controller.currentBackStackEntry?.destination?.route, needClear = false, model)
}

/**
 * Doodle counterpart of handleLineArtMode: clears the Doodle menu flag, reports, records a
 * PublisingInfo holding only the Doodle kind, then launches the chosen source.
 */
internal fun handleDoodleMode(model: SharedViewModel,
                              cameraLauncher: CameraLauncherWrapper,
                              galleryLauncher: GalleryLauncherWrapper,
                              flag: MutableState<Boolean>,
                              openTs: MutableState<Long>,
                              selection: Int,
) {
    flag.value = false
    val dur = (System.currentTimeMillis() - openTs.value) / 1000f
    ReportSelectKindInPreCanvas(dur, model.currentRemixTargetInfo!=null, "Doodle")
    model.currentPublishingPost = PublisingInfo(null, null, null, PublishKind.Doodle.value)
    // Selection 0 launches the camera and any other value the gallery, each only when the
    // privacy-dialog check returns false.
    if (selection == 0) {
        if (!model.checkOppoMediaPrivacyDialog(9)) {
            cameraLauncher.launch()
        }
    } else {
        if (!model.checkOppoMediaPrivacyDialog(9)) {
            galleryLauncher.launch()
        }
    }
}
