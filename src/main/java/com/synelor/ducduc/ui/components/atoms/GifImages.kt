/*
 * Offers two ways to show a GIF. GifRepeat hands a drawable id to Coil's AsyncImage. GlideGifOnce
 * hosts a classic ImageView that Glide loads a remote GIF into, then limits to a single play. The
 * url is stored in the view's tag, so recompositions with the same url start no new request; only
 * a changed url reloads.
 */
package com.synelor.ducduc.ui.components.atoms

import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * A GIF from the app's drawables, playing in a loop (the app's Coil loader decodes GIFs).
 */
@Composable
fun GifRepeat(
    @DrawableRes resId: Int,
    modifier: Modifier = Modifier,
) {
    AsyncImage(
        model = resId,
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.Fit
    )
}

/**
 * A remote GIF played once through Glide, stopping on its last frame. [onResourceReady] runs when
 * the GIF has been decoded and starts playing.
 */
@Composable
fun GlideGifOnce(
    url: String,
    modifier: Modifier = Modifier,
    onResourceReady: () -> Unit = {},
) {
    // The listener is built once per url, and this holder lets it call the newest callback even if
    // the caller passes a new lambda later.
    val currentOnResourceReady by rememberUpdatedState(onResourceReady)
    AndroidView(
        factory = { context ->
            ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        },
        modifier = modifier,
        update = { view ->
            if (view.tag != url) {
                view.tag = url
                Glide.with(view)
                    .asGif()
                    .load(url)
                    .listener(object : RequestListener<GifDrawable> {
                        // Returning false leaves the failure to Glide's normal handling, and the
                        // ready callback is not called.
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<GifDrawable>,
                            isFirstResource: Boolean,
                        ): Boolean = false

                        override fun onResourceReady(
                            resource: GifDrawable,
                            model: Any,
                            target: Target<GifDrawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean,
                        ): Boolean {
                            // The loop count is set before returning false, which lets Glide put
                            // the drawable into the view, so it plays once and stops on its last
                            // frame.
                            resource.setLoopCount(1)
                            currentOnResourceReady()
                            return false
                        }
                    })
                    .into(view)
            }
        }
    )
}
