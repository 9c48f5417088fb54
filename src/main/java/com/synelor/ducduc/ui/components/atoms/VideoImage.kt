/*
 * Shows a post's cover image with an ExoPlayer video stacked on top of it, and switches between
 * them by setting the video layer's alpha to 0 or 1. VideoView hosts the player's TextureView
 * inside an AspectRatioFrameLayout, follows the video size to set the frame's aspect ratio, and
 * clips the texture to a rounded outline built by TextureViewOutline. VideoImage picks a video
 * URL, preferring the payload's special video over the post's normal video, and creates its player
 * lazily in a LaunchedEffect. The player's listener updates a playback state and a frame-ready
 * flag, and these two decide whether the video or the cover is visible. When the special video
 * ends, the same player switches to the looping normal video; it is paused and resumed with the
 * lifecycle and released on dispose. The first PureVideoImage builds and releases its own player
 * for a single media path, while the second only draws a player and visibility flag supplied by
 * the caller.
 */
package com.synelor.ducduc.ui.components.atoms

import android.graphics.Outline
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.synelor.ducduc.getUrlPrefix
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.getCover
import com.synelor.ducduc.ui.CommentingPayload
import com.synelor.ducduc.utils.isVideo

// Rounded outline used to clip the texture view to the corner radius
private class TextureViewOutline(
    private val r: Float
) : ViewOutlineProvider() {

    /**
     * Returns a rounded rectangle over the view's whole bounds, with radius r in pixels; the
     * framework calls this whenever the view's outline is invalidated.
     */
    override fun getOutline(
        view: View,
        outline: Outline
    ) {
        val w = view.width
        val h = view.height

        // Before layout, the width or height can be 0, so each side is raised to at least 1 pixel
        // to keep the outline from being empty; for example w=0, h=300 gives a 1x300 rectangle.
        if (w <= 0 || h <= 0) {
            outline.setRoundRect(
                0,
                0,
                w.coerceAtLeast(1),
                h.coerceAtLeast(1),
                r
            )
        } else {
            outline.setRoundRect(
                0,
                0,
                w,
                h,
                r
            )
        }
    }
}

@OptIn(UnstableApi::class)
@Composable
fun VideoView(
    videoPlayer: ExoPlayer,
    scale: ContentScale = ContentScale.Fit,
    modifier: Modifier = Modifier,
    cornerRadius: Float = 0f
) {
    val density = LocalDensity.current
    // cornerRadius is read as dp and converted to pixels; for example 8f at density 2.75 gives
    // 22px.
    val radiusPx = with(density) { cornerRadius.dp.toPx() }
    // The frame below takes the video's aspect ratio, which its resize mode needs to fit, crop or
    // fill the video.
    val videoSize = remember(videoPlayer) { mutableStateOf(videoPlayer.videoSize) }
    // Keyed on the player, so passing a new player removes the old listener and adds a new one;
    // writing videoSize recomposes this function, which runs update and applies the new aspect
    // ratio.
    DisposableEffect(videoPlayer) {
        val listener = object : Player.Listener {
            override fun onVideoSizeChanged(size: VideoSize) {
                videoSize.value = size
            }
        }
        videoPlayer.addListener(listener)
        onDispose { videoPlayer.removeListener(listener) }
    }

    // factory builds the view once per view instance, and update runs after it and on every
    // recomposition. In update, the aspect ratio is width × pixelWidthHeightRatio / height, so
    // 1920x1080 with square pixels gives about 1.78; a height of 0, meaning the size is not known
    // yet, leaves the ratio unchanged.
    AndroidView(
        modifier = modifier,

        factory = { ctx ->
            val parent = AspectRatioFrameLayout(ctx).apply {
                // MATCH_PARENT lets the frame fill the area given by the modifier, and the frame
                // then sizes the texture within it according to its resize mode.
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }

            val textureView = TextureView(ctx)
            val outlineProvider = TextureViewOutline(radiusPx)

            textureView.outlineProvider = outlineProvider
            textureView.clipToOutline = true

            parent.addView(textureView)

            videoPlayer.setVideoTextureView(textureView)
            parent.tag = videoPlayer

            val resizeMode = when (scale) {
                // Crop maps to ZOOM, which fills the frame and crops the overflow; FillBounds maps
                // to FILL, which stretches the video; every other scale letterboxes with FIT. The
                // resize mode is set only here, in factory.
                ContentScale.Crop ->
                    AspectRatioFrameLayout.RESIZE_MODE_ZOOM

                ContentScale.FillBounds ->
                    AspectRatioFrameLayout.RESIZE_MODE_FILL

                else ->
                    AspectRatioFrameLayout.RESIZE_MODE_FIT
            }

            (textureView.parent as? AspectRatioFrameLayout)
                ?.setResizeMode(resizeMode)

            parent.post {
                // Posted to the parent's message queue, so it runs after factory returns and
                // installs a new provider with the same radius.
                val layoutOutline =
                    TextureViewOutline(radiusPx)

                textureView.outlineProvider = layoutOutline
                textureView.clipToOutline = true
            }

            parent
        },

        update = { parent ->
            val textureView =
                parent.getChildAt(0) as TextureView

            if (parent.tag !== videoPlayer) {
                // The tag holds the player last bound to this texture. The identity check rebinds
                // the surface only when a different ExoPlayer instance arrives, not on every
                // recomposition.
                videoPlayer.setVideoTextureView(textureView)
                parent.tag = videoPlayer
            }
            videoSize.value.let { size ->
                if (size.height > 0) parent.setAspectRatio(size.width * size.pixelWidthHeightRatio / size.height)
            }

            textureView.post {
                // Each update posts a fresh provider, so the radius from the current composition
                // reaches the texture view.
                val outlineProvider =
                    TextureViewOutline(radiusPx)

                textureView.outlineProvider = outlineProvider
                textureView.clipToOutline = true
            }
        }
    )
}


@OptIn(UnstableApi::class)
private fun hideAllControlViews(playerView: PlayerView) {
    // Looks only at direct children and matches their simple class names against the substrings
    // without regard to case; nested views are not inspected.
    for (i in 0 until playerView.childCount) {
        val child = playerView.getChildAt(i) ?: continue
        val className = child.javaClass.simpleName

        if (className.contains("Control", ignoreCase = true) ||
            className.contains("Buffer", ignoreCase = true) ||
            className.contains("Progress", ignoreCase = true) ||
            className.contains("Loading", ignoreCase = true) ||
            className.contains("Overlay", ignoreCase = true)
        ) {
            // GONE hides the child and also takes it out of layout.
            child.visibility = View.GONE
        }
    }
}

@OptIn(UnstableApi::class)
@Composable
fun VideoImage(
    post: PostModel,
    forceImage: Boolean = false,
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Fit,
    quality: Int = 100,
    payload: CommentingPayload? = null,
    playbackSpeed: Float = 1f,
) {
    val context = LocalContext.current
    // Stays Loading until a first frame renders; the player's listener moves it to Playing, Ended
    // or Error.
    val videoPlaybackState = remember { mutableStateOf(VideoPlaybackState.Loading) }
    // The URL last handed to the player; on STATE_ENDED it tells whether the special or the normal
    // video just finished.
    val currentVideoUrl = remember { mutableStateOf<String?>(null) }
    // Becomes true once a real video size or a rendered frame has been reported; it is cleared
    // each time new media is loaded.
    val isVideoFrameReady = remember { mutableStateOf(false) }
    // Null until a video URL is requested, and reset to null after the player is released because
    // no URL applies.
    val videoPlayer = remember { mutableStateOf<ExoPlayer?>(null) }
    val cover = remember(post) { getUrlPrefix() + post.getCover() }

    // A special video applies only when the payload's id matches post.uid; payload.type is the key
    // looked up in post.videos.
    val specialVideo = remember(payload) {
        if (payload != null && payload.id == post.uid) {
            post.videos?.get(payload.type)
        } else null
    }
    val normalVideo = post.videoCover

    // When forceImage is set, the result is null. Otherwise a special video takes precedence over
    // the normal one, and null or empty strings are skipped; for example special "" with normal
    // "v.mp4" gives the prefixed "v.mp4".
    var targetVideoUrl = remember(forceImage, specialVideo, normalVideo) {
        if (forceImage) {
            null
        } else {
            when {
                specialVideo.isNullOrEmpty().not() -> getUrlPrefix() + specialVideo
                normalVideo.isNullOrEmpty().not() -> getUrlPrefix() + normalVideo
                else -> null
            }
        }
    }


    // The video layer is shown only when all four conditions hold; Loading, Ended and Error all
    // fall back to the cover image.
    val displayState = remember(videoPlaybackState.value, isVideoFrameReady.value, targetVideoUrl
    ) {
        if (!forceImage && targetVideoUrl != null && isVideoFrameReady.value && videoPlaybackState.value == VideoPlaybackState.Playing
        ) {
            ContentDisplayState.Video

        } else{
            ContentDisplayState.Image

        }
    }

    // The player's listener is created once, so it reads the latest payload through this state
    // instead of the payload that was current when the player was built.
    val curPayload = rememberUpdatedState(payload)

    fun createVideoPlayer(): ExoPlayer {
        // Buffers at least 2000 ms and at most 5000 ms, and needs 1000 ms buffered to start
        // playback and 1000 ms to resume after a rebuffer.
        return ExoPlayer.Builder(context)
            .setLoadControl(
                DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                        2000,
                        5000,
                        1000,
                        1000
                    )
                    .build()
            )
            .build()
            .also { player ->
                player.videoScalingMode =
                    C.VIDEO_SCALING_MODE_SCALE_TO_FIT
                // The speed is applied only when the player is built; later changes come from
                // LaunchedEffect(playbackSpeed).
                player.playbackParameters =
                    PlaybackParameters(playbackSpeed)
                player.addListener(object : Player.Listener {

                    // A nonzero size marks the frame as ready, but the state becomes Playing only
                    // through onRenderedFirstFrame or STATE_READY.
                    override fun onVideoSizeChanged(videoSize: VideoSize) {
                        if (videoSize.width > 0 && videoSize.height > 0) {
                            isVideoFrameReady.value = true
                        }
                    }

                    // The first rendered frame is the usual moment the cover gives way to the
                    // video.
                    override fun onRenderedFirstFrame() {
                        isVideoFrameReady.value = true

                        if (videoPlaybackState.value == VideoPlaybackState.Loading) {
                            videoPlaybackState.value = VideoPlaybackState.Playing
                        }
                    }

                    override fun onPlaybackStateChanged(state: Int) {
                        when (state) {
                            // Idle follows stop or an error, so both flags are reset and the cover
                            // shows.
                            Player.STATE_IDLE -> {
                                videoPlaybackState.value = VideoPlaybackState.Loading
                                isVideoFrameReady.value = false
                            }
                            // Buffering after a frame has appeared keeps Playing, so a rebuffer
                            // does not flash back to the cover.
                            Player.STATE_BUFFERING -> {
                                if (!isVideoFrameReady.value) {
                                    videoPlaybackState.value = VideoPlaybackState.Loading
                                }
                            }
                            // READY promotes to Playing only after a frame is ready; if READY
                            // comes first, onRenderedFirstFrame does the promotion later.
                            Player.STATE_READY -> {
                                if (isVideoFrameReady.value) {
                                    videoPlaybackState.value = VideoPlaybackState.Playing
                                }
                            }

                            Player.STATE_ENDED -> {
                                videoPlaybackState.value = VideoPlaybackState.Ended

                                // Recomputes the special video from the current payload, because
                                // the specialVideo value captured by this listener dates from when
                                // the player was built.
                                val playingSpecial =
                                    curPayload.value?.let { p ->
                                        if (p.id == post.uid) {
                                            post.videos?.get(p.type)
                                        } else null
                                    }

                                // After the special video ends, switch to the looping normal video
                                if (!playingSpecial.isNullOrEmpty() && currentVideoUrl.value == getUrlPrefix() + playingSpecial) {
                                    if (!normalVideo.isNullOrEmpty()) {
                                        val nextUrl = getUrlPrefix() + normalVideo

                                        currentVideoUrl.value = nextUrl
                                        targetVideoUrl = nextUrl

                                        // Reuses the same player for the normal video with
                                        // REPEAT_MODE_ONE, and resets the flags so the cover shows
                                        // until the new first frame; return skips the restart
                                        // below.
                                        player.setMediaItem(
                                            MediaItem.fromUri(nextUrl)
                                        )
                                        player.repeatMode = Player.REPEAT_MODE_ONE
                                        player.prepare()
                                        player.playWhenReady = true
                                        videoPlaybackState.value = VideoPlaybackState.Loading
                                        isVideoFrameReady.value = false
                                        return
                                    }
                                }
                                // When the item that ended is the normal video, it is restarted
                                // from position 0.
                                val normalUrl = getUrlPrefix() + normalVideo
                                if (currentVideoUrl.value == normalUrl) {
                                    player.seekTo(0)
                                    player.playWhenReady = true
                                }
                            }
                        }
                    }


                    // On error the cover stays visible; the player is kept, and the next run of
                    // the effect loads media into it again.
                    override fun onPlayerError(error: PlaybackException) {
                        videoPlaybackState.value = VideoPlaybackState.Error
                        isVideoFrameReady.value = false
                    }
                })
            }
    }
    // Runs again when the payload or the target URL changes, and works out the requested URL
    // directly from the special and normal videos.
    LaunchedEffect(
        payload,
        targetVideoUrl
    ) {
        val specialUrl = if (!specialVideo.isNullOrEmpty()) getUrlPrefix() + specialVideo else null
        val normalUrl = if (!normalVideo.isNullOrEmpty()) getUrlPrefix() + normalVideo else null
        val requestedUrl = if (forceImage) null else specialUrl ?: normalUrl

        if (requestedUrl != null) {
            // The player is created on first use and reused for later URL changes.
            if (videoPlayer.value == null) {
                videoPlayer.value = createVideoPlayer()
            }

            currentVideoUrl.value = requestedUrl
            videoPlaybackState.value =
                VideoPlaybackState.Loading
            isVideoFrameReady.value = false

            videoPlayer.value?.apply {
                setMediaItem(
                    MediaItem.fromUri(requestedUrl)
                )
                // The special video plays once so that STATE_ENDED fires and triggers the switch
                // to the normal video; the normal video loops.
                repeatMode =
                    if (
                        !specialVideo.isNullOrEmpty() &&
                        requestedUrl == specialUrl
                    ) {
                        Player.REPEAT_MODE_OFF
                    } else {
                        Player.REPEAT_MODE_ONE
                    }

                playbackParameters = PlaybackParameters(playbackSpeed)

                // prepare starts loading, and playWhenReady makes playback begin once 1000 ms are
                // buffered.
                prepare()
                playWhenReady = true
            }

        } else {
            // With no URL the player is released and dropped, so VideoView leaves composition and
            // only the cover remains.
            videoPlayer.value?.apply {
                stop()
                clearMediaItems()
                release()
            }
            videoPlayer.value = null
            currentVideoUrl.value = null
            videoPlaybackState.value = VideoPlaybackState.Loading
            isVideoFrameReady.value = false
        }
    }
    // Changes the speed of the existing player without reloading its media.
    LaunchedEffect(playbackSpeed) {
        videoPlayer.value?.playbackParameters = PlaybackParameters(playbackSpeed)
    }

    val lifecycleOwner = LocalLifecycleOwner.current

    DisposableEffect(
        lifecycleOwner
    ) {

        val observer =
            LifecycleEventObserver { _, event ->

                when (event) {

                    // Pausing sets playWhenReady to false; ON_RESUME below sets it back only in
                    // some states.
                    Lifecycle.Event.ON_PAUSE ->
                        videoPlayer.value?.pause()

                    // Playback resumes only if the video was Playing or still loading before the pause.
                    Lifecycle.Event.ON_RESUME -> {
                        if (
                            targetVideoUrl != null &&
                            (videoPlaybackState.value == VideoPlaybackState.Playing ||
                            videoPlaybackState.value == VideoPlaybackState.Loading)
                        ) {
                            videoPlayer.value?.playWhenReady =
                                true
                        }
                    }

                    else -> Unit
                }
            }

        lifecycleOwner.lifecycle.addObserver(
            observer
        )

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(
                observer
            )
        }
    }

    // The Unit key means this dispose runs only when VideoImage leaves composition, and it
    // releases whichever player is in state at that time.
    DisposableEffect(Unit) {
        onDispose {
            videoPlayer.value?.apply {
                stop()
                clearMediaItems()
                release()
            }
        }
    }

    // The image is drawn first and the video above it; at alpha 0 the player stays attached and
    // decoding, so the first frame can already exist when the video becomes visible.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {

        DucDucImage(
            url = cover,
            contentDescription = "帖子图片",
            modifier = Modifier.fillMaxSize(),
            contentScale = scale,
            quality = quality
        )


        // VideoView is composed only while a player exists.
        videoPlayer.value?.let { player ->

            VideoView(
                videoPlayer = player,
                scale = scale,
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(
                        if (
                            displayState ==
                            ContentDisplayState.Video
                        ) {
                            1f
                        } else {
                            0f
                        }
                    )
            )
        }
    }
}

/**
 * Manages its own player for a single path: isVideo decides whether media is an image or a video.
 * A video is looped and shown once its size is known and it is READY; the cover, or the media
 * itself when it is an image, shows underneath.
 */
@OptIn(UnstableApi::class)
@Composable
fun PureVideoImage(
    media: String,
    cover: String? = null,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    quality: Int = 100,
    cornerRadius: Float = 0f,
    playbackSpeed: Float = 1f,

    ) {
    val context = LocalContext.current

    val isFallbackVideoReady = remember { mutableStateOf(false) }

    val showVideo = remember { mutableStateOf(false) }

    val isImage = remember(media) { !isVideo(media) }

    // With a null cover and an image media, the media is drawn as the image; with a null cover and
    // a video media, no image is drawn and only the video appears once ready.
    val coverRef: String? = cover ?: if (isImage) media else null

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        coverRef?.let { img ->
            DucDucImage(
                getUrlPrefix() + img,
                "image",
                modifier = Modifier.fillMaxWidth(),
                contentScale = contentScale,
                quality = quality
            )
        }

        if (!isImage) {

            // Keyed on media and playbackSpeed, so a change in either builds a new player, and
            // DisposableEffect(videoPlayer) releases the previous one.
            val videoPlayer =
                remember(media, playbackSpeed) {
                    ExoPlayer.Builder(context)
                        .build()
                        .apply {
                            playbackParameters =
                                PlaybackParameters(playbackSpeed)

                            addListener(object : Player.Listener {

                                // A valid video size marks the video as ready; it is shown once
                                // READY also arrives.
                                override fun onVideoSizeChanged(videoSize: VideoSize) {
                                    if (videoSize.width > 0 && videoSize.height > 0) {
                                        isFallbackVideoReady.value = true
                                    }
                                }

                                override fun onPlaybackStateChanged(state: Int) {
                                    when (state) {
                                        // Buffering keeps the video hidden only until a size is
                                        // known.
                                        Player.STATE_BUFFERING -> {
                                            if (!isFallbackVideoReady.value) {
                                                showVideo.value = false
                                            }
                                        }

                                        Player.STATE_READY -> {
                                            if (isFallbackVideoReady.value) {
                                                showVideo.value = true
                                            }
                                        }

                                        // The end of playback hides the video and clears the ready
                                        // flag.
                                        Player.STATE_ENDED -> {
                                            showVideo.value = false
                                            isFallbackVideoReady.value = false
                                        }
                                    }
                                }

                                // On error the video is hidden so the cover, if any, stays
                                // visible.
                                override fun onPlayerError(error: PlaybackException) {
                                    showVideo.value = false
                                    isFallbackVideoReady.value = false
                                }
                            })

                            setMediaItem(
                                MediaItem.fromUri(getUrlPrefix() + media)
                            )
                            prepare()
                            repeatMode = Player.REPEAT_MODE_ONE
                            playWhenReady = true
                        }
                }

            // Sets the speed on the current player whenever playbackSpeed changes.
            LaunchedEffect(playbackSpeed) {
                videoPlayer.playbackParameters =
                    PlaybackParameters(playbackSpeed)
            }

            // The player is released when this leaves composition or when it is replaced.
            DisposableEffect(videoPlayer) {
                onDispose {
                    videoPlayer.apply {
                        stop()
                        clearMediaItems()
                        release()
                    }
                }
            }

            // The video fills the width and is centered over the cover; showVideo toggles its
            // alpha.
            VideoView(
                videoPlayer = videoPlayer,
                scale = contentScale,
                modifier = Modifier
                    .fillMaxWidth()
                    .alpha(
                        if (showVideo.value) 1f
                        else 0f
                    ),
                cornerRadius = cornerRadius
            )
        }
    }
}

/* PS：没有对视频播放器生命周期做管理 */
@OptIn(UnstableApi::class)
@Composable
fun PureVideoImage(
    modifier: Modifier = Modifier,
    player: ExoPlayer? = null,
    cover: String? = null,
    showVideo: Boolean = false,
    videoContentScale: ContentScale? = null,
    imageContentScale: ContentScale = ContentScale.Fit,
    quality: Int = 100,
    cornerRadius: Float = 0f,
    playbackSpeed: Float = 1f,
    ){

    // The caller owns the player: this composable never prepares, pauses or releases it, and only
    // sets the speed when playbackSpeed changes.
    LaunchedEffect(playbackSpeed) {
        player?.playbackParameters =
            PlaybackParameters(playbackSpeed)
    }
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // The cover's alpha is the inverse of showVideo's, so only one of the image and the video
        // is visible at a time; the image is clipped to cornerRadius in dp.
        cover?.let { img ->
            DucDucImage(
                getUrlPrefix() + img,
                "image",
                modifier = Modifier.clip(
                    RoundedCornerShape(
                        cornerRadius.dp
                    )
                ).fillMaxWidth().alpha(if (showVideo) 0f else 1f),
                contentScale = imageContentScale,
                quality = quality
            )
        }

        // A null videoContentScale falls back to the image scale; clipToBounds keeps a zoomed
        // (Crop) texture inside the composable's bounds.
        if (player != null) {
            val finalContentScale = videoContentScale ?: imageContentScale
            VideoView(
                videoPlayer = player,
                scale = finalContentScale,
                modifier = Modifier
                    .clipToBounds()
                    .fillMaxWidth()
                    .alpha(if (showVideo) 1f else 0f),
                cornerRadius = cornerRadius
            )
        }
    }
}
