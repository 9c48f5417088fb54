package com.synelor.ducduc.ui.components.atoms

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.getCover
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.urlPrefix

/**
 * Shows the post's cover image with a looping video (post.videoCover) faded in on top. A comment
 * payload for this post can swap in the clip stored under the payload type in post.videos. When
 * that clip ends, playback goes back to the looping cover video.
 */
@Composable
fun VideoImageV2(
    post: PostModel,
    forceImage: Boolean = false, // When true, always show image instead of video
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Fit,
    size: Int = 100,
    playbackSpeed: Float = 1.0f,
    radius: Float = 0.0f,
    sharedViewModel: SharedViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    
    // State machines for clean state management
    val playbackState = remember { mutableStateOf(VideoPlaybackState.Loading) }
    val currentVideoSource = remember { mutableStateOf<String?>(null) }
    val isVideoReady = remember { mutableStateOf(false) }
    
    // Video player instance
    val player = remember { mutableStateOf<ExoPlayer?>(null) }
    
    // Content URLs
    val fallbackVideo = remember { mutableStateOf(post.videoCover) }
    
    // Image is ALWAYS the main display
    val imageUrl = remember(post) { mutableStateOf(urlPrefix + getCover(post)) }
    
    // Content state: Image is primary, video overlays on top when ready
    val contentState = remember(playbackState.value, isVideoReady.value, forceImage) {
        // The video layer is visible only after a frame or a non-zero size has been reported and
        // the state is Playing. While loading, after Ended and after Error it stays at alpha 0, so
        // the cover image shows through.
        when {
            forceImage -> ContentDisplayState.Image
            isVideoReady.value && playbackState.value == VideoPlaybackState.Playing -> ContentDisplayState.Video
            else -> ContentDisplayState.Image // Always show image as primary
        }
    }

    // Initialize player once
    fun createVideoPlayer(): ExoPlayer {
        // The buffer keeps between 2000 and 5000 ms of media and needs 1000 ms before it starts or
        // resumes after a rebuffer. A clip therefore starts after about one second of data, and
        // each player holds at most five seconds.
        return ExoPlayer.Builder(context)
            .setLoadControl(
                DefaultLoadControl.Builder()
                    .setBufferDurationsMs(2000, 5000, 1000, 1000)
                    .build()
            )
            .build()
            .apply {
                videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
                playbackParameters = PlaybackParameters(playbackSpeed)
                
                addListener(object : Player.Listener {
                    // Media3 reports 0x0 while the size is unknown, so only a positive size marks
                    // the video as ready.
                    override fun onVideoSizeChanged(videoSize: VideoSize) {
                        // When video size is known, it means video is properly loaded
                        if (videoSize.width > 0 && videoSize.height > 0) {
                            isVideoReady.value = true
                        }
                    }
                    
                    override fun onRenderedFirstFrame() {
                        // First frame is rendered - video is definitely ready
                        isVideoReady.value = true
                        // Only Loading is promoted here. A frame that arrives after Ended or Error
                        // leaves that state alone.
                        if (playbackState.value == VideoPlaybackState.Loading) {
                            playbackState.value = VideoPlaybackState.Playing
                        }
                    }
                    
                    override fun onPlaybackStateChanged(state: Int) {
                        when (state) {
                            Player.STATE_BUFFERING -> {
                                // Once a frame has been shown, a rebuffer keeps the state at
                                // Playing, so the video layer does not flicker back to the image.
                                if (!isVideoReady.value) {
                                    playbackState.value = VideoPlaybackState.Loading
                                }
                            }
                            Player.STATE_READY -> {
                                // READY alone does not show the video. Without a known size or a
                                // rendered frame the layer would cover the image with nothing.
                                if (isVideoReady.value) {
                                    playbackState.value = VideoPlaybackState.Playing
                                }
                            }
                            // Only a source with REPEAT_MODE_OFF, the comment clip, normally
                            // reaches ENDED, because the fallback loops with REPEAT_MODE_ONE. When
                            // there is no fallback the state stays Ended and the image remains
                            // visible.
                            Player.STATE_ENDED -> {
                                playbackState.value = VideoPlaybackState.Ended
                                // Auto-replay for fallback videos
                                if (currentVideoSource.value == fallbackVideo.value) {
                                    seekTo(0)
                                    setPlayWhenReady(true)
                                } else if (currentVideoSource.value != fallbackVideo.value && !fallbackVideo.value.isNullOrEmpty()) {
                                    // Auto-switch to fallback video
                                    currentVideoSource.value = fallbackVideo.value
                                    setMediaItem(MediaItem.fromUri(urlPrefix + fallbackVideo.value))
                                    // From here on the fallback loops and never reaches ENDED
                                    // again, so this switch runs at most once per comment clip.
                                    repeatMode = Player.REPEAT_MODE_ONE
                                    prepare()
                                    setPlayWhenReady(true)
                                    playbackState.value = VideoPlaybackState.Loading
                                    // The fallback stays hidden until its own first frame or size
                                    // arrives.
                                    isVideoReady.value = false
                                }
                            }
                            // IDLE follows stop or a failed preparation. The video stays hidden
                            // until a new item is prepared.
                            Player.STATE_IDLE -> {
                                playbackState.value = VideoPlaybackState.Loading
                                isVideoReady.value = false
                            }
                        }
                    }
                    
                    override fun onPlayerError(error: PlaybackException) {
                        playbackState.value = VideoPlaybackState.Error
                        isVideoReady.value = false
                    }
                })
            }
    }

    // Start with fallback video immediately
    LaunchedEffect(post.videoCover) {
        // Keyed on the post's video, this runs when the composable enters composition and again
        // whenever that video changes, loading the new post's fallback.
        fallbackVideo.value = post.videoCover
        if (fallbackVideo.value == null) {
            player.value?.apply { stop(); clearMediaItems() }
            currentVideoSource.value = null
        }
        if (fallbackVideo.value != null) {
            if (player.value == null) {
                player.value = createVideoPlayer()
            }
            
            currentVideoSource.value = fallbackVideo.value
            playbackState.value = VideoPlaybackState.Loading
            isVideoReady.value = false // Reset for fallback video
            
            player.value?.apply {
                setMediaItem(MediaItem.fromUri(urlPrefix + fallbackVideo.value))
                repeatMode = Player.REPEAT_MODE_ONE
                playbackParameters = PlaybackParameters(playbackSpeed)
                prepare()
                setPlayWhenReady(true)
            }
        }
    }
    
    // Update playback speed when changed
    LaunchedEffect(playbackSpeed) {
        player.value?.playbackParameters = PlaybackParameters(playbackSpeed)
    }

    // React to comment payload changes
    val commentPayload = sharedViewModel.commentPayload
    // Runs again whenever the payload object or forceImage changes. Inside, the payload is read
    // from the view model again, not from the captured value.
    LaunchedEffect(commentPayload, forceImage) {
        // Early exit if no comment payload exists
        if (sharedViewModel.commentPayload == null) {
            return@LaunchedEffect
        }
        
        // Likes never trigger a video
        if (sharedViewModel.commentPayload?.type == "Like") {
            return@LaunchedEffect
        }
        
        // Payloads for other posts are ignored, so only the matching item in a list reacts.
        if (sharedViewModel.commentPayload?.id != post.uid) {
            return@LaunchedEffect
        }
        
        // Only process actual comment videos (post.videos[payload type]), NOT fallback videos
        val commentVideo = if (forceImage) null else post.videos?.getOrDefault(sharedViewModel.commentPayload?.type, null)

        // Only start video for comments if we have an actual comment video
        if (commentVideo != null) {
            if (player.value == null) {
                player.value = createVideoPlayer()
            }

            // Only treat comment videos, no fallback videos for payload events
            if (currentVideoSource.value != commentVideo) {
                // A repeated payload for the clip that is already loaded goes to the else branch
                // and restarts it from 0 without preparing again. After the clip has ended, the
                // ENDED handler has already moved the source to the fallback, so the clip is
                // loaded fresh here.
                currentVideoSource.value = commentVideo // Sæt source FØR alt andet
                playbackState.value = VideoPlaybackState.Loading
                isVideoReady.value = false

                player.value?.apply {
                    setMediaItem(MediaItem.fromUri(urlPrefix + commentVideo))
                    // With no repeat the clip reaches ENDED, which lets the listener hand over to
                    // the fallback video.
                    repeatMode = Player.REPEAT_MODE_OFF
                    playbackParameters = PlaybackParameters(playbackSpeed)
                    prepare()
                    setPlayWhenReady(true)
                }
            } else {
                // Allerede spillet det videoklippet - bare start igen
                player.value?.seekTo(0)
                player.value?.setPlayWhenReady(true)
            }
        } else if (forceImage) {
            // forceImage with a matching payload: cleanup any running video. A payload type with
            // no comment video leaves the current video, such as the looping fallback, playing.
            player.value?.apply {
                // The whole player is released, including a looping fallback, and the launch
                // effect above does not run again to restart it.
                stop()
                clearMediaItems()
                release()
            }
            // Clearing the reference removes the VideoView overlay, and the next comment video
            // builds a fresh player.
            player.value = null
            currentVideoSource.value = null
            playbackState.value = VideoPlaybackState.Loading
            isVideoReady.value = false
        }
    }
    
    // Update playback speed when it changes
    LaunchedEffect(playbackSpeed) {
        player.value?.playbackParameters = PlaybackParameters(playbackSpeed)
    }

    // Lifecycle handling
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> {
                    // Pausing leaves playbackState as it was, so ON_RESUME still sees Playing and
                    // restarts playback.
                    player.value?.pause()
                }
                Lifecycle.Event.ON_RESUME -> {
                    // Nothing resumes if the video had ended or had failed.
                    if (playbackState.value == VideoPlaybackState.Playing || playbackState.value == VideoPlaybackState.Loading) {
                        player.value?.setPlayWhenReady(true)
                    }
                }
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Cleanup
    DisposableEffect(Unit) {
        onDispose {
            // player.value is read when leaving composition, so whichever player is current then
            // gets released. A player already released and set to null is skipped.
            player.value?.release()
        }
    }

    // SMOOTH LAYERED DISPLAY - Image behind, video on top when ready
    Box(modifier = modifier) {
        
        // ALWAYS show image as the base layer for instant display
        DucDucImage(
            url = imageUrl.value, 
            contentDescription = "image", 
            modifier = Modifier.fillMaxSize(),
            contentScale = scale, 
            crossfade = true
        )
        
        // OVERLAY video on top using alpha when ready and playing
        player.value?.let { exoPlayer ->
            VideoView(
                videoPlayer = exoPlayer, 
                scale = scale, 
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(if (contentState == ContentDisplayState.Video) 1f else 0f),
                radius
            )
        }
    }
}

/**
 * Same layering as VideoImageV2, built from a PostElement. Only elements of type "video" get a
 * looping fallback video, and comment payloads are not handled here.
 */
@Composable
fun VideoImageV4(
    postElement: PostElement,
    forceImage: Boolean = false, // When true, always show image instead of video
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Fit,
    size: Int = 100,
    playbackSpeed: Float = 1.0f,
    radius: Float = 0.0f,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    isOpenSound:Boolean = true
) {
    val context = LocalContext.current

    // State machines for clean state management
    val playbackState = remember { mutableStateOf(VideoPlaybackState.Loading) }
    val currentVideoSource = remember { mutableStateOf<String?>(null) }
    val isVideoReady = remember { mutableStateOf(false) }

    // Video player instance
    val player = remember { mutableStateOf<ExoPlayer?>(null) }

    // Content URLs
    val fallbackVideo = remember { mutableStateOf(if (postElement.type == "video") postElement.contentUrl else null) }

    // For a gif the content itself is loaded as the base image. Every other type uses imageUrl.
    val imageUrl = remember(postElement) { mutableStateOf(
        if (postElement.type == "gif") urlPrefix +  postElement.contentUrl else urlPrefix + postElement.imageUrl) }

    // Content state: Image is primary, video overlays on top when ready
    val contentState = remember(playbackState.value, isVideoReady.value, forceImage) {
        when {
            // In this variant forceImage only hides the video layer. The player still loads and
            // plays the fallback underneath.
            forceImage -> ContentDisplayState.Image
            isVideoReady.value && playbackState.value == VideoPlaybackState.Playing -> ContentDisplayState.Video
            else -> ContentDisplayState.Image // Always show image as primary
        }
    }

    // Initialize player once
    fun createVideoPlayer(): ExoPlayer {
        return ExoPlayer.Builder(context)
            .setLoadControl(
                DefaultLoadControl.Builder()
                    .setBufferDurationsMs(2000, 5000, 1000, 1000)
                    .build()
            )
            .build()
            .apply {
                videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
                playbackParameters = PlaybackParameters(playbackSpeed)
                // Volume is only ever 1 or 0. The effect below keeps it in step with isOpenSound
                // after the player is created.
                volume = if(isOpenSound) 1f else 0f

                addListener(object : Player.Listener {
                    override fun onVideoSizeChanged(videoSize: VideoSize) {
                        // When video size is known, it means video is properly loaded
                        if (videoSize.width > 0 && videoSize.height > 0) {
                            isVideoReady.value = true
                        }
                    }

                    override fun onRenderedFirstFrame() {
                        // First frame is rendered - video is definitely ready
                        isVideoReady.value = true
                        if (playbackState.value == VideoPlaybackState.Loading) {
                            playbackState.value = VideoPlaybackState.Playing
                        }
                    }

                    override fun onPlaybackStateChanged(state: Int) {
                        when (state) {
                            Player.STATE_BUFFERING -> {
                                if (!isVideoReady.value) {
                                    playbackState.value = VideoPlaybackState.Loading
                                }
                            }
                            Player.STATE_READY -> {
                                if (isVideoReady.value) {
                                    playbackState.value = VideoPlaybackState.Playing
                                }
                            }
                            Player.STATE_ENDED -> {
                                playbackState.value = VideoPlaybackState.Ended
                                // Auto-replay for fallback videos
                                if (currentVideoSource.value == fallbackVideo.value) {
                                    seekTo(0)
                                    setPlayWhenReady(true)
                                } else if (currentVideoSource.value != fallbackVideo.value && !fallbackVideo.value.isNullOrEmpty()) {
                                    // Auto-switch to fallback video
                                    currentVideoSource.value = fallbackVideo.value
                                    setMediaItem(MediaItem.fromUri(urlPrefix + fallbackVideo.value))
                                    repeatMode = Player.REPEAT_MODE_ONE
                                    prepare()
                                    setPlayWhenReady(true)
                                    playbackState.value = VideoPlaybackState.Loading
                                    isVideoReady.value = false
                                }
                            }
                            Player.STATE_IDLE -> {
                                playbackState.value = VideoPlaybackState.Loading
                                isVideoReady.value = false
                            }
                        }
                    }

                    override fun onPlayerError(error: PlaybackException) {
                        playbackState.value = VideoPlaybackState.Error
                        isVideoReady.value = false
                    }
                })
            }
    }

    // Start with fallback video immediately
    LaunchedEffect(postElement.type, postElement.contentUrl) {
        fallbackVideo.value = if (postElement.type == "video") postElement.contentUrl else null
        if (fallbackVideo.value == null) {
            player.value?.apply { stop(); clearMediaItems() }
            currentVideoSource.value = null
        }
        if (fallbackVideo.value != null) {
            if (player.value == null) {
                player.value = createVideoPlayer()
            }

            currentVideoSource.value = fallbackVideo.value
            playbackState.value = VideoPlaybackState.Loading
            isVideoReady.value = false // Reset for fallback video

            player.value?.apply {
                setMediaItem(MediaItem.fromUri(urlPrefix + fallbackVideo.value))
                repeatMode = Player.REPEAT_MODE_ONE
                playbackParameters = PlaybackParameters(playbackSpeed)
                prepare()
                setPlayWhenReady(true)
            }
        }
    }

    // Update volume when the sound setting changes
    LaunchedEffect(isOpenSound){
        player.value?.volume = if(isOpenSound) 1f else 0f
    }

    // Update playback speed when changed
    LaunchedEffect(playbackSpeed) {
        player.value?.playbackParameters = PlaybackParameters(playbackSpeed)
    }

    // Lifecycle handling
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> {
                    player.value?.pause()
                }
                Lifecycle.Event.ON_RESUME -> {
                    if (playbackState.value == VideoPlaybackState.Playing || playbackState.value == VideoPlaybackState.Loading) {
                        player.value?.setPlayWhenReady(true)
                    }
                }
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Cleanup
    DisposableEffect(Unit) {
        onDispose {
            player.value?.release()
        }
    }

    // SMOOTH LAYERED DISPLAY - Image behind, video on top when ready
    Box(modifier = modifier) {

        // ALWAYS show image as the base layer for instant display
        DucDucImage(
            url = imageUrl.value,
            contentDescription = "image",
            modifier = Modifier.fillMaxSize(),
            contentScale = scale,
            crossfade = true
        )

        // OVERLAY video on top using alpha when ready and playing
        player.value?.let { exoPlayer ->
            VideoView(
                videoPlayer = exoPlayer,
                scale = scale,
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(if (contentState == ContentDisplayState.Video) 1f else 0f),
                radius
            )
        }
    }
}
