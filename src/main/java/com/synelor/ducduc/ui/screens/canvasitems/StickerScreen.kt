/*
 * Builds the screen for adding stickers: a black preview that shows the saved artwork and the
 * canvas items at screen scale, and a white bottom sheet with a header, category tabs and a pager
 * of sticker grids. On entry the canvas item view model is reset and reloaded. On exit the shared
 * view model's temporary artwork, saved view models and canvas size are cleared. Tapping a sticker
 * loads its bytes off the main thread, adds a sticker item, then sizes and centres it. Confirming
 * renders the background painter into an offscreen bitmap, saves it through ImageUtils, stores the
 * path in the shared view model and navigates up. The tab row and the pager share one PagerState,
 * so selecting a tab and swiping a page stay in step.
 */
package com.synelor.ducduc.ui.screens.canvasitems

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.util.TypedValueCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.StickerCategory
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.BackBoard
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.components.ducduc.DucDucScrollableTabRow
import com.synelor.ducduc.ui.components.ducduc.tabIndicatorOffset2
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.utils.ImageUtils
import io.github.aakira.napier.Napier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

val preloadCount = 16

/**
 * The draw and paint board view models use the instances saved on the shared view model when they
 * are set, and Hilt ones otherwise, so new stickers take isNative and isInDark from those saved
 * instances. Nothing here sets those saved fields; the dispose effect only clears them.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun StickerScreen(
    navController: NavController,
    topPadding: Dp,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    drawViewModel: DrawViewModel = sharedViewModel.savedDrawViewModel ?: hiltViewModel(),
    paintBoardViewModel: PaintBoardViewModel = sharedViewModel.savedPaintBoardViewModel ?: hiltViewModel(),
    canvasItemViewModel: CanvasItemViewModel = hiltViewModel()
) {
    val localDensity = LocalDensity.current
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val horizontalPadding = 24.dp
    // One state drives both StickerTabRow's selected index and HorizontalPager's page, so a tab
    // tap scrolls the pager and a swipe moves the indicator.
    val stickerTabScrollState = rememberPagerState()
    // Keyed on Unit, this runs once each time the screen enters composition. It clears items,
    // colours, the temporary item id, undo history and the drop and edited flags before
    // loadFromLocal, so loading starts from an empty state rather than from a previous session.
    LaunchedEffect(Unit) {
        scope.launch {
            canvasItemViewModel.cleanCanvasItem()
            canvasItemViewModel.currentColor = null
            canvasItemViewModel.linearBrushColor = null
            canvasItemViewModel.clearTempItemId()
            canvasItemViewModel.clearUndoRedoRecords()
            canvasItemViewModel.showDropConfirmModel = false
            canvasItemViewModel.isEdited = false
            canvasItemViewModel.loadFromLocal()
        }
    }

    val stickerList = canvasItemViewModel.stickerList
    LaunchedEffect(stickerList) {
        canvasItemViewModel.stickerList.isEmpty()
    }

    // load temp artwork
    var artworkBitmap by remember { mutableStateOf<ImageBitmap?>(null) }
    val tempArtwork = sharedViewModel.tempArtwork

    // Reruns whenever the temporary artwork path changes. The file is read to bytes on the IO
    // dispatcher and decoded afterwards. If reading yields null, the previous bitmap stays. A null
    // path clears the bitmap, so the preview shows only the back board and the items.
    LaunchedEffect(tempArtwork) {
        if (tempArtwork != null) {
            launch {
                val byteArray = withContext(Dispatchers.IO) {
                    ImageUtils.originToByteArray(
                        context = context,
                        imagePath = tempArtwork
                    )
                }
                if (byteArray != null) {
                    artworkBitmap = byteArray.toImageBitmap()
                }
            }
        } else {
            artworkBitmap = null
        }
    }

    // When the screen leaves composition, the shared hand-off state is reset, including
    // canvasWidth and canvasHeight set to 0. Whatever opens this screen next must set them again
    // before the scale below is computed.
    DisposableEffect(Unit) {
        onDispose {
            sharedViewModel.tempArtwork = null
            sharedViewModel.artworkUpdate = false
            sharedViewModel.savedDrawViewModel = null
            sharedViewModel.savedPaintBoardViewModel = null
            sharedViewModel.savedFilterViewModel = null
            sharedViewModel.canvasWidth   = 0
            sharedViewModel.canvasHeight  = 0
        }
    }

    // canvas size
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.dp
    // The scale maps canvas pixels to screen pixels. For example, a 360dp screen at density 3 is
    // 1080px. With a 2160px-wide canvas the scale is 0.5, so a 2880px-high canvas gives height
    // 1440px and boxHeight 480dp.
    val systemScale = with(localDensity) { screenWidth.toPx() / sharedViewModel.canvasWidth }
    val boxWidth = screenWidth
    val boxHeight = with(localDensity) { (sharedViewModel.canvasHeight * systemScale).toDp() }
    // width and height are in pixels and match the on-screen preview box. They are used as the
    // size of the exported bitmap and are also passed to ExitDialog.
    val width = with(localDensity) { screenWidth.toPx().toInt() }
    val height = (sharedViewModel.canvasHeight * systemScale).toInt()
    val navigationBarHeight = LocalNavigationBarHeight.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        // weight(1f) lets the preview take all the height the bottom sheet leaves, and the canvas
        // box is centred in it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.Center
        ) {
            // The canvas box keeps the canvas's aspect ratio. Its children draw in order, so the
            // back board is at the bottom, then the artwork, then CanvasView on top.
            Box(
                modifier = Modifier
                    .size(width = boxWidth, height = boxHeight)
            ) {
                BackBoard()
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                ) {
                    val bitmap = artworkBitmap
                    if (bitmap != null) {
                        // FillWidth scales the artwork to the box width, keeping its aspect ratio.
                        Image(
                            bitmap = bitmap,
                            contentScale = ContentScale.FillWidth,
                            contentDescription = "artwork",
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
                CanvasView(
                )
            }
        }
        // The background comes before the padding, so the white rounded sheet also covers the
        // navigation bar inset. The height is applied inside the padding, so the sheet is 285dp
        // plus navigationBarHeight tall.
        Column(
            modifier = Modifier
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(
                        topStart = 24.dp,
                        topEnd = 24.dp
                    )
                )
                .fillMaxWidth()
                .padding(bottom = navigationBarHeight)
                .height(285.dp)
        ) {
            Spacer(modifier = Modifier.height(6.dp))
            // top bar
            StickerHeader(
                onClose = { canvasItemViewModel.showDropConfirmModel = true },
                onConfirm = {
                    scope.launch {
                        // Unselects first, so the export is rendered with no item selected.
                        canvasItemViewModel.unselect()
                        // export canvas as byte array
                        var result: ByteArray? = null
                        // Rendering runs on the Default dispatcher and writes to the captured
                        // result. join() suspends until it finishes, so the null check below sees
                        // the final value.
                        launch(Dispatchers.Default) {
                            val bitmap = ImageBitmap(
                                width = width,
                                height = height
                            )
                            Canvas(bitmap).apply {
                                canvasItemViewModel.currentBackgroundPainter.outputCanvas(this)
                            }
                            result = bitmap.toByteArray(context)
                        }.join()

                        // If encoding fails, this logs and returns. Nothing in the shared view
                        // model changes and the screen stays open.
                        if (result == null) {
                            Napier.e("Failed to export canvas bitmap")
                            return@launch
                        }
                        // Writes the bytes on the IO dispatcher. A null path logs and returns the
                        // same way, before any shared state is touched.
                        val path = withContext(Dispatchers.IO) {
                                ImageUtils.byteArrayToOrigin(context, result!!)
                            } ?: run {
                                Napier.e("Failed to save exported artwork")
                                return@launch
                            }
                        // artworkPath and artworkUpdate are set only after both export and save
                        // have succeeded.
                        sharedViewModel.artworkPath = path
                        sharedViewModel.artworkUpdate = true

                        // mark a single selected target if none is set
                        if (sharedViewModel.isSingleSelectedTarget == false) {
                            sharedViewModel.isSingleSelectedTarget = true
                        }

                        // The canvas config is saved before navigateUp, which removes this screen
                        // and runs the dispose cleanup above.
                        canvasItemViewModel.saveCanvasConfig()

                        navController.navigateUp()
                    }
                }
            )
            // classification
            StickerTabRow(
                stickerList = canvasItemViewModel.stickerList,
                pager = stickerTabScrollState,
                onTabSelected = { index ->
                    scope.launch { stickerTabScrollState.animateScrollToPage(page = index) }
                },
                paddingSide = horizontalPadding
            )

            // The page count follows stickerList. While the list is empty, there are no pages and
            // StickerTabRow draws no tabs.
            HorizontalPager(
                count = canvasItemViewModel.stickerList.size,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(250.dp),
                state = stickerTabScrollState
            ) { page: Int ->
                val category by derivedStateOf { canvasItemViewModel.stickerList[page] }
                StickerGrid(
                    category = category,
                    paddingSide = horizontalPadding,
                    onItemClicked = { assetPath ->
                        scope.launch {
                            // Both values are captured vars, filled by the child job. join() makes
                            // them ready before the item is sized.
                            var byteArray: ByteArray? = null
                            var imageBitmap: ImageBitmap? = null

                            // The sticker's bytes are read on IO and decoded on Default. The
                            // decoded bitmap is then passed to setWidthHeightRatio.
                            launch(Dispatchers.IO) {
                                    withContext(Dispatchers.IO) { byteArray = loadFromCacheFirstOrIo { assetPath }!!.readBytes() }
                                    withContext(Dispatchers.Default) { imageBitmap = byteArray!!.toImageBitmap() }
                                }.join()

                            // make stickers visible if hidden
                            if (!canvasItemViewModel.isStickerVisible) {
                                canvasItemViewModel.isStickerVisible = true
                            }

                            // add a new Sticker
                            addCanvasItem(
                                viewModel = canvasItemViewModel,
                                type = CanvasItemType.STICKER,
                                path = assetPath,
                                native = drawViewModel.isNative,
                                inDark = paintBoardViewModel.isInDark
                            )

                            // This runs after addCanvasItem and reads the currentItemId and
                            // snapshot type present at that point.
                            notifyCanvasItem(
                                sourceId = canvasItemViewModel.currentItemId!!,
                                sourceType = canvasItemViewModel.canvasItemSnapshot.canvasItemType,
                                sharedViewModel = sharedViewModel
                            )

                            // The with block makes canvasItemViewModel the receiver, which
                            // supplies canvasWidth and canvasHeight here. The width-height ratio
                            // is set from the decoded bitmap first; centring, zoom and rotation
                            // then use that canvas size. Finally updateItem writes the changed
                            // item back.
                            val item = canvasItemViewModel.currentItem!!
                            with(canvasItemViewModel) {
                                item.setWidthHeightRatio(
                                    context = context,
                                    width = canvasWidth,
                                    height = canvasHeight,
                                    sticker = (item as Sticker).sticker,
                                    bitmap = imageBitmap
                                )

                                item.setCenterZoomRotate(
                                    width = canvasWidth,
                                    height = canvasHeight
                                )
                            }
                            canvasItemViewModel.updateItem(item = item)
                        }
                    }
                )
            }
        }
    }

    // ExitDialog receives the same pixel size that the confirm export uses.
    ExitDialog(
        navController = navController,
        shareWidth = width,
        shareHeight = height
    )
}

/**
 * Draws a 50dp row with the close icon, the title and the confirm icon, spaced to the edges. Each
 * icon's clickable passes indication = null, so taps show no ripple. Each one also remembers its
 * own interaction source.
 */
@Composable
private fun StickerHeader(
    onClose: () -> Unit,
    onConfirm: () -> Unit
) {
    Row(
        modifier = Modifier
            .padding(
                horizontal = 16.dp
            )
            .height(50.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Icon(
            painter = painterResource(id = R.drawable.close_svg),
            contentDescription = stringResource(id = R.string.close),
            modifier = Modifier
                .size(28.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onClose() }
                ),
            tint = textDefaultColor
        )
        Text(
            text = stringResource(id = R.string.add_stickers),
            color = textDefaultColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = sourceHanBold
        )
        Icon(
            painter = painterResource(id = R.drawable.correct_svg),
            contentDescription = stringResource(id = R.string.confirm),
            modifier = Modifier
                .size(28.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onConfirm() }
                ),
            tint = textDefaultColor
        )
    }
}

/**
 * Draws a scrollable row of category names, with the selection taken from the pager's current
 * page. It shows a green underline sized to the selected name's measured text width, not to the
 * whole tab.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
private fun StickerTabRow(
    stickerList: List<StickerCategory>,
    pager: PagerState,
    onTabSelected: (Int) -> Unit,
    paddingSide: Dp
) {
    Row(
        modifier = Modifier
            .padding(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // The map links a tab index to its text width in pixels and is recreated when stickerList
        // changes. It is a plain map rather than Compose state, so writing to it does not
        // recompose anything by itself.
        val textWidthDict = remember(stickerList) {
            mutableMapOf<Int, Float>()
        }
        // Converts 19.6sp to pixels and back to dp, which gives 19.6 times the font scale. At font
        // scale 1.0 that is 19.6dp; at 1.3 it is about 25.5dp. Tab height therefore grows with the
        // user's text size.
        val tabHeight = with(LocalContext.current.resources.displayMetrics) {
            TypedValueCompat.pxToDp(TypedValueCompat.spToPx(19.6f, this), this).dp
        }
        // determine whether to display the tab layout
        if (stickerList.isNotEmpty()) {
            DucDucScrollableTabRow(
                selectedTabIndex = pager.currentPage,
                modifier = Modifier
                    .padding(0.dp)
                    .fillMaxWidth(),
                backgroundColor = Color.Transparent,
                divider = {},
                edgePadding = 0.dp,
                indicator = { tabPositions ->
                    // draw the indicator only once the selected tab's text width is known
                    if (textWidthDict.keys.contains(pager.currentPage) && (pager.currentPage < tabPositions.size)) {
                        // The bar box takes its position and width from tabIndicatorOffset2 for
                        // the selected tab, and its height is 2dp.
                        Box(
                            modifier = Modifier
                                .tabIndicatorOffset2(tabPositions[pager.currentPage])
                                .height(2.dp)
                                .drawBehind {
                                    // The bar is as wide as the recorded text and centred in the
                                    // tab. For example, a 100px tab with 60px of text gives
                                    // spacing 20, so the bar spans 20 to 80. A missing width falls
                                    // back to the full tab width.
                                    val maxWidth = textWidthDict[pager.currentPage] ?: size.width
                                    val spacing = (size.width - maxWidth) / 2
                                    drawRect(
                                        color = Color(0xFF3CD157),
                                        topLeft = Offset(spacing, 0f),
                                        size = Size(
                                            width = maxWidth,
                                            height = size.height
                                        )
                                    )
                                }
                        )
                    } else {
                        // invisible placeholder
                        Box(
                            modifier = Modifier,
                            content = {}
                        )
                    }
                },
                tabs = {
                    stickerList.forEachIndexed { index, category ->
                        val isSelected by remember(pager.currentPage) { derivedStateOf { index == pager.currentPage } }
                        // The selected tab uses the medium weight and the others use regular,
                        // chosen again whenever currentPage changes.
                        val fontFamily = if (isSelected) {
                            sourceHanMedium
                        } else {
                            sourceHanRegular
                        }
                        Tab(
                            selected = isSelected,
                            onClick = { onTabSelected(index) },
                            modifier = Modifier
                                .padding(
                                    start = 0.dp,
                                    top = 0.dp,
                                    end = 0.dp,
                                    bottom = 4.dp
                                )
                                .height(tabHeight + 4.dp)
                                .wrapContentWidth(),
                            text = {
                                Text(
                                    category.name!!,
                                    modifier = Modifier.padding(start = if (index == 0) paddingSide else 0.dp),
                                    onTextLayout = { textLayoutResult: TextLayoutResult ->
                                        if (!textWidthDict.keys.contains(index)) {
                                            // Only the first measured width is kept for each
                                            // index. Later layouts of the same tab, for example
                                            // with a different font, leave the recorded width
                                            // unchanged.
                                            textWidthDict[index] = textLayoutResult.size.width.toFloat()
                                        }
                                    },
                                    lineHeight = 19.sp,
                                    fontFamily = fontFamily,
                                    textAlign = TextAlign.Start
                                )
                            },
                            selectedContentColor = Color(0xFF3F3C44),
                            unselectedContentColor = Color(0xCC3F3C44)
                        )
                    }
                }
            )
        }
    }
}

/**
 * Shows one category as a grid with 8 fixed columns of square cells and 10dp gaps. A null category
 * or a null sticker list gives an empty grid.
 */
@Composable
fun StickerGrid(
    category: StickerCategory?,
    paddingSide: Dp,
    onItemClicked: (String) -> Unit
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(8),
        modifier = Modifier.height(250.dp),
        contentPadding = PaddingValues(
            start = paddingSide,
            top = 24.dp,
            end = paddingSide,
            bottom = 2.dp
        ),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Each entry is a string. stickerUrl builds the image model from it, while the click
        // passes the raw string to onItemClicked, which StickerScreen treats as the asset path.
        val stickers = category?.stickers
        if (stickers != null) {
            items(stickers.size) { index ->
                val sticker = stickers[index]
                AsyncImage(
                    model = stickerUrl(sticker),
                    contentDescription = null,
                    modifier = Modifier
                        .aspectRatio(1f)
                        .clickable { onItemClicked(sticker) }
                )
            }
        }
    }
}
