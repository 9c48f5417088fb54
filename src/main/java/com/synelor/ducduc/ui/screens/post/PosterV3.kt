/*
 * Shows a post as a shareable poster inside an overlay dialog, paging horizontally through the
 * post's elements, with video playback for video elements, a QR code for the post and an invite
 * hint below. PosterV3 decides whether anything is shown and hosts PosterContentV3 in
 * OverlayDialog. PosterContentV3 owns the pager state, one optional ExoPlayer per element index
 * and the QR bitmap, and hands them to PosterContentV3Page for each page. When the current page
 * changes, only that page's player is set to play, and the current element is pushed into the view
 * models as the share source and share element. The share source is cleared and all players are
 * released when the content leaves composition.
 */
package com.synelor.ducduc.ui.screens.post

import android.graphics.Bitmap
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.cover
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.OverlayDialog
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.generateQRCode
import com.synelor.ducduc.utils.isVideo

/**
 * These are the spacing values in dp and the line height in sp used by the bottom part of
 * PosterContentV3's layout.
 */
const val BOTTOM_SPACER = 8
const val POSTER_SPACER = 18
const val TEXT_LINE_HEIGHT = 13

/**
 * Returns without drawing when post is null, or when it has neither a cover nor any elements.
 * Otherwise the poster content is placed in an OverlayDialog that grows from size and dismisses on
 * outside taps. PosterContentV3 itself also needs a non-empty elements list to draw anything.
 */
@Composable
fun PosterV3(
    post: PostModel? = null,
    visible: Boolean = false,
    size: IntSize = IntSize.Zero,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    viewModel: BasePostViewModel,
    scale: Float = 0f,
    onDismiss: (() -> Unit)? = null
) {
    val cover = post?.cover
    if (post == null ||
        (cover.isNullOrEmpty() && true == post.elements.isNullOrEmpty())
    ) return

    OverlayDialog(
        visible = visible,
        originIntSize = size,
        dismissOnClickOutside = true,
        onDismiss = onDismiss
    ) {
        PosterContentV3(
            scale = scale,
            post = post,
            viewModel = viewModel,
            onDismiss = onDismiss
        )
    }
}

/**
 * Builds the pager, the dot indicator and the invite hint for a post's elements, all scaled by
 * scale. It returns at once when elements is null or empty, so the later code can index coverInfo
 * without an emptiness check. Taps on the outer column call onDismiss.
 */
@OptIn(ExperimentalFoundationApi::class, UnstableApi::class)
@Composable
fun PosterContentV3(
    scale: Float = 0f,
    post: PostModel? = null,
    viewModel: BasePostViewModel,
    onDismiss: (() -> Unit)? = null,
    sharedViewModel: SharedViewModel = hiltViewModel()
) {
    val coverInfo = post?.elements
    if (post == null || coverInfo.isNullOrEmpty()) return

    // The bitmap stays null until generation finishes, and it is regenerated whenever post.uid
    // changes. A null uid is encoded as an empty string in the payload.
    var qrcode by remember { mutableStateOf<Bitmap?>(null) }
    LaunchedEffect(post.uid) {
        qrcode = generateQRCode(
            "https://poster.example/post2d?uid=${post.uid ?: ""}",
            color = android.graphics.Color.argb(1.0f, 0.9529412f, 0.9529412f, 0.9529412f)
        )
    }
    // This is a plain local, not state, so it is recomputed from the current page each time the
    // column below composes.
    var aspectRatio = 1.0f


    val context = LocalContext.current

    // The page count is read from the elements list, so there is one page per element.
    val pagerState = rememberPagerState(pageCount = { coverInfo.size })


    // Ready flags are keyed by element index. An index stays absent until its player reports its
    // first playback state change.
    var videoReadyStates by remember { mutableStateOf<Map<Int, Boolean>>(mutableMapOf()) }


    // Keyed on coverInfo, so a new elements list builds a new player list. The list has one slot
    // per element, null for non-video elements, so player indices always match page indices.
    val exoPlayers =
        remember(coverInfo) {
            coverInfo.mapIndexed { index, item ->
                if (item.type == "video" || isVideo(item.contentUrl)) {
                    ExoPlayer.Builder(context).build().apply {
                        videoScalingMode = C.VIDEO_SCALING_MODE_DEFAULT
                        setMediaItem(MediaItem.fromUri(urlPrefix + item.contentUrl))
                        prepare()
                        // Each video loops and starts paused; the effect keyed on the current page
                        // decides which one plays.
                        repeatMode = Player.REPEAT_MODE_ONE
                        playWhenReady = false

                        addListener(object : Player.Listener {
                            override fun onPlaybackStateChanged(playbackState: Int) {
                                super.onPlaybackStateChanged(playbackState)
                                // A fresh map is assigned instead of mutating the old one, so the
                                // state receives a new value and triggers recomposition. The flag
                                // turns false again whenever the player leaves READY, for example
                                // while buffering.
                                videoReadyStates =
                                    videoReadyStates.toMutableMap()
                                        .apply {
                                            put(
                                                index,
                                                playbackState == Player.STATE_READY
                                            )
                                        }
                            }
                        })
                    }
                } else {
                    null
                }
            }
        }

    // Reruns on every page change and on every new player list. With three players and page 1
    // current, player 1 gets playWhenReady true and players 0 and 2 get false, so only the visible
    // video plays. The share source is the current element's imageUrl, or null if the page index
    // is out of range.
    LaunchedEffect(pagerState.currentPage, exoPlayers) {
        viewModel.currentShareContentMediaSource = (
            coverInfo.getOrNull(
                pagerState.currentPage
            )?.imageUrl
        )
        exoPlayers.forEachIndexed { index, exoPlayer ->
            exoPlayer?.playWhenReady = index == pagerState.currentPage
        }
    }

    // Keyed on the player list, so the old players are released when remember builds a new list.
    DisposableEffect(exoPlayers) {
        onDispose {
            // The players are released when they are replaced or this content leaves composition.
            exoPlayers.forEach { it?.release() }
        }
    }

    DisposableEffect(Unit) {
        onDispose {
            // The share source is cleared when this content leaves composition.
            viewModel.currentShareContentMediaSource = null
        }
    }

    val config = LocalConfiguration.current
    val width = config.screenWidthDp.toFloat()
    // Scales a width of 288 on a 392dp screen to the current screen width. For example, a 411dp
    // screen gives 288 × 411 / 392 ≈ 302dp.
    val contentWidth = 288f * width / 392 // 分享图内容长度

    Column(
        modifier = Modifier
            .noEffectClickable(onClick = {
                onDismiss?.invoke()
            })
            .wrapContentSize(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // The ratio is taken from the current page only and passed to every page. A 1080 by 1350
        // shape gives 0.8, so with contentWidth 288 and scale 1 the pager is 288dp wide and 288 /
        // 0.8 + 82 = 442dp tall. A non-positive width falls back to 1.0.
        val currentItem = coverInfo[pagerState.currentPage]
        aspectRatio =
            if (currentItem.contentShape.width > 0) {
                (currentItem.contentShape.width * 1.0f / currentItem.contentShape.height).toFloat()
            } else {
                1.0f
            }
        // The empty click handler consumes taps on the pager, so only taps outside it reach the
        // column's dismiss handler. beyondViewportPageCount keeps up to three off-screen pages on
        // each side composed. With width 392 and scale 1, pageSpacing is (392 − 288) / 2 = 52dp.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .noEffectClickable(onClick = {})
                .clipToBounds()
                .background(Color.Transparent)
                .width((contentWidth * scale).dp)
                .height(((contentWidth / aspectRatio + 82) * scale).dp),
            beyondViewportPageCount = 3,
            pageSpacing = (((width - 288f * scale) / 2) / scale).dp
        ) { index ->
            PosterContentV3Page(
                elements = coverInfo,
                aspectRatio = aspectRatio,
                scale = scale,
                post = post,
                sharedViewModel = sharedViewModel,
                qrcode = qrcode,
                index = index,
                exoPlayers = exoPlayers,
                videoReadyStates = videoReadyStates
            )

        }

        // This runs on every composition of the column, keeping sharedViewModel.shareElement equal
        // to the current element. The size check skips the update when the page index is past the
        // end of the list.
        post.elements?.let {
            if (pagerState.currentPage < it.size) {
                sharedViewModel.shareElement = it[pagerState.currentPage]
            }
        }

        // The dot row appears only for posts with more than one element: the current page's dot is
        // fully opaque and the others are at 40% opacity. A single element gets a fixed
        // POSTER_SPACER gap instead.
        if (coverInfo.size > 1) {
            Row(
                modifier = Modifier
                    .padding(vertical = 9.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                repeat(coverInfo.size) { index ->
                    Box(
                        modifier = Modifier
                            .size(4.dp)
                            .background(
                                color = if (index == pagerState.currentPage) Color(0xFFD9D9D9) else Color(0xFFD9D9D9).copy(
                                    0.4f
                                ),
                                shape = CircleShape
                            )
                    )
                }
            }
        } else {
            Spacer(Modifier.height(POSTER_SPACER.dp))
        }

        Column(
            modifier = Modifier
                .wrapContentHeight()
                .width(270.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // When inviteInfo or either of its fields is null, the hint is filled with "18" and an
            // empty time string.
            val _inviteNumber =  sharedViewModel.inviteInfo?.inviteAddCurrencyNumber?: "18"
            val _invalidTime =  sharedViewModel.inviteInfo?.currencyRefreshTime?: ""
            Text(
                text = stringResource(
                    R.string.invite_friend_hint,
                    _inviteNumber,
                    _invalidTime
                ),
                color = Color.White,
                fontSize = 10.sp,
                fontFamily = sourceHanBold,
                textAlign = TextAlign.Center,
                lineHeight = TEXT_LINE_HEIGHT.sp
            )

        }
        Spacer(Modifier.height(BOTTOM_SPACER.dp))
    }
}
