/*
 * Renders the three snackbar bodies for an image-generation task: in progress, succeeded and
 * failed. Each toast takes its title, text and image paths from SharedViewModel.curSnackBar, not
 * from the SnackbarData it is given, and uses that data only to dismiss. Each toast returns before
 * drawing unless curSnackBar is a SnackbarContent of its own type, so a host can call all three
 * and only the matching one appears. A toast that draws also calls UseSetNotificationEffect, which
 * records the snackbar id on entry and passes it to notificationDisposal when the toast leaves
 * composition. Tapping a toast dismisses it, and only the generating toast also launches
 * generatingToastTask on the shared background scope.
 */
package com.synelor.ducduc.ui.components.snackbar

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.LocalNavController
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel
import com.synelor.ducduc.ui.screens.profile.ProfileViewModel
import com.synelor.ducduc.urlPrefix
import kotlinx.coroutines.launch

/**
 * The default arguments get both view models from Hilt through the nearest ViewModelStoreOwner, so
 * a toast and this effect use the same SharedViewModel when they share that owner.
 */
@Composable
fun UseSetNotificationEffect(model: SharedViewModel = hiltViewModel(), taskModel: GenerateTaskViewModel = hiltViewModel()) {
    // Keying on Unit runs the setup once each time the caller enters composition, so the id is
    // read when the toast first appears, not on later recompositions.
    DisposableEffect(Unit) {
        // id of the snackbar shown when the effect started
        val notificationId = model.curSnackBar?.id
        // This runs when the calling toast leaves composition, for example after a dismiss or when
        // curSnackBar changes type and the toast's guard returns before reaching this effect.
        onDispose {
            // The id captured at entry, which may be null, is passed instead of reading
            // curSnackBar now, which may by then hold a different snackbar.
            notificationDisposal(notificationId, model, taskModel)
        }
    }
}


/**
 * Shows the in-progress state as two tilted source thumbnails, the title and text, and the
 * template thumbnail at the end of the row.
 */
@Composable
fun GeneratingToast(data: SnackbarData, model: SharedViewModel = hiltViewModel(), toolModel: ProfileViewModel = hiltViewModel()) {
    // Either guard failing returns before UseSetNotificationEffect is called, so a toast that is
    // not shown installs no disposal effect.
    if(model.curSnackBar !is SnackbarContent) return;
    if(model.curSnackBar?.type != SnackBarContentType.GENERATING) return;
    val type = model.curSnackBar?.type;
    // title and content may be null, and the Text calls below show an empty string for them.
    val title = (model.curSnackBar as SnackbarContent).title;
    val content = (model.curSnackBar as SnackbarContent).content;
    val imageUrl1 = (model.curSnackBar as SnackbarContent).imageUrl1;
    val imageUrl2 = (model.curSnackBar as SnackbarContent).imageUrl2;
    val templateUrl = (model.curSnackBar as SnackbarContent).templateUrl;
    // This is read here because a CompositionLocal can only be read during composition and not
    // inside the click lambda that uses it.
    val controller = LocalNavController.current;

    // This holds the latest curSnackBar, so the click lambda acts on the snackbar current at tap
    // time and not the one present when the lambda was built.
    val updateSnackBarContent = rememberUpdatedState(model.curSnackBar);

    // The second image is offset by imageExtraW, so the image box is 48 + 24 = 72dp wide and the
    // two 48dp thumbnails overlap by 24dp.
    val imageExtraW = 24.dp
    val paddingWidth = 12.dp
    val imageWidth = 48.dp
    val imageHeight = 48.dp
    val rotationDegree = 10f
    val imageCorner = 12.dp
    UseSetNotificationEffect();

    Row(
        modifier = Modifier
            .noEffectClickable {
                // The dismiss comes first, and the task runs on model.backgroundScope rather than
                // a scope tied to this composable, so the toast leaving composition does not
                // cancel it.
                data.dismiss();
                // If curSnackBar is null at tap time, the toast is still dismissed but no task is
                // launched.
                updateSnackBarContent.value?.let { snackBar ->
                    model.backgroundScope.launch {
                        snackBar.generatingToastTask(toolModel, controller);
                    }
                }
            }
            .fillMaxWidth()
            .padding(vertical = 6.dp, horizontal = paddingWidth)
            .padding(start = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        /// images
        Box(
            modifier = Modifier
                .width(imageWidth + imageExtraW),
            contentAlignment = Alignment.TopStart
        ) {
            // This image is drawn first, so it lies under the second image where they overlap, and
            // it is turned -10 degrees about its bottom-left corner.
            DucDucImage(
                url = urlPrefix + imageUrl1,
                modifier = Modifier
                    .size(imageWidth, imageHeight)
                    .graphicsLayer(
                        rotationZ = -rotationDegree, transformOrigin = TransformOrigin(0f, 1f)
                    )
                    .clip(RoundedCornerShape(imageCorner)),
                contentScale = ContentScale.Crop,
                quality = 50
            )
            // The 24dp start padding moves this image to the right half of the 72dp box, and the
            // +10 degree turn about its bottom-right corner fans the pair apart.
            DucDucImage(
                url = urlPrefix + imageUrl2,
                modifier = Modifier
                    .padding(start = imageExtraW)
                    .size(imageWidth, imageHeight)
                    .graphicsLayer(
                        rotationZ = rotationDegree, transformOrigin = TransformOrigin(1f, 1f)
                    )
                    .clip(RoundedCornerShape(imageCorner)),
                contentScale = ContentScale.Crop,
                quality = 50
            )
        }

        /// content
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The title gets one line with an ellipsis, and the weight(1f) column takes whatever
            // width is left between the images and the 52dp template thumbnail.
            Text(
                text = title ?: "",
                color = Color.Black,
                fontSize = 14.sp,
                fontFamily = sourceHanBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                )
            // The body text may wrap to two lines before it is cut off with an ellipsis.
            Text(
                text = content ?: "",
                color = Color.Black,
                fontSize = 12.sp,
                fontFamily = sourceHanBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                )
        }

        // template image
        DucDucImage(
            url = urlPrefix + templateUrl,
            modifier = Modifier
                .size(52.dp)
                .clip(RoundedCornerShape(imageCorner)),
            contentScale = ContentScale.Crop,
            quality = 50
            )
    }
}


/**
 * Shows the success state as the template thumbnail followed by the title and text, and a tap only
 * dismisses it.
 */
@Composable
fun GenerateSuccessToast(data: SnackbarData, model: SharedViewModel = hiltViewModel()) {
    // The toast draws nothing unless curSnackBar is a SnackbarContent of type SUCCESS.
    if(model.curSnackBar !is SnackbarContent) return;
    if(model.curSnackBar?.type != SnackBarContentType.SUCCESS) return;
    val type = model.curSnackBar?.type;
    val title = (model.curSnackBar as SnackbarContent).title;
    val content = (model.curSnackBar as SnackbarContent).content;
    val templateUrl = (model.curSnackBar as SnackbarContent).templateUrl;

    val paddingWidth = 16.dp
    val imageWidth = 52.dp
    val imageHeight = 52.dp
    val imageCorner = 12.dp


    UseSetNotificationEffect();

    Row(modifier = Modifier
        .noEffectClickable {
            // Unlike the generating toast, a tap here starts no follow-up task.
            data.dismiss();
        }
        .fillMaxWidth()
        .padding(paddingWidth),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
        ) {
        // The template thumbnail is 52 by 52dp with 12dp rounded corners, cropped to fill.
        DucDucImage(
            url = urlPrefix + templateUrl,
            modifier = Modifier.size(imageWidth, imageHeight).clip(RoundedCornerShape(imageCorner)),
            contentScale = ContentScale.Crop,
            quality = 50
        )
        Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
            Text(
                text = title ?: "",
                color = Color.Black,
                fontSize = 14.sp,
                fontFamily = sourceHanBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                )
            Text(
                text = content ?: "",
                color = Color.Black,
                fontSize = 12.sp,
                fontFamily = sourceHanBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
    }
}


/**
 * Shows the failed state as the two source thumbnails, each dimmed and marked with a centered
 * icon, beside the title and text.
 */
@Composable
fun GenerateFailedToast(data: SnackbarData, model: SharedViewModel = hiltViewModel()) {
    if(model.curSnackBar !is SnackbarContent) return;
    // The toast draws nothing unless curSnackBar is a SnackbarContent of type FAILED.
    if(model.curSnackBar?.type != SnackBarContentType.FAILED) return;
    val type = model.curSnackBar?.type;
    val title = (model.curSnackBar as SnackbarContent).title;
    val content = (model.curSnackBar as SnackbarContent).content;
    val imageUrl1 = (model.curSnackBar as SnackbarContent).imageUrl1;
    val imageUrl2 = (model.curSnackBar as SnackbarContent).imageUrl2;
    val paddingWidth = 16.dp
    val imageWidth = 48.dp
    val imageHeight = 48.dp
    val rotationDegree = 10f
    val imageCorner = 12.dp
    // The 32dp icon sits centered in the 48dp tile, leaving 8dp on each side.
    val logoWidth = 32.dp;
    val imageExtraW = 24.dp

    UseSetNotificationEffect();

    Row(modifier = Modifier
        .noEffectClickable {
            data.dismiss();
        }
        .fillMaxWidth()
        .padding(paddingWidth),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
        ) {
        /// images
        Box(
            modifier = Modifier
                .width(imageWidth + imageExtraW),
            contentAlignment = Alignment.TopStart
        ) {
            // The clip is applied before the background, so the fill takes the rounded shape, and
            // the tile's children stack in order as image, then scrim, then icon.
            Box(modifier = Modifier.size(imageWidth, imageHeight).graphicsLayer(
                rotationZ = -rotationDegree, transformOrigin = TransformOrigin(0f, 1f)).clip(RoundedCornerShape(imageCorner)).background(Color.Blue), contentAlignment = Alignment.TopStart){
                DucDucImage(
                    url = urlPrefix + imageUrl1,
                    modifier = Modifier
                        .fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    quality = 50
                )
                // This is a 40 percent black scrim over the whole tile, with the amazing_tip
                // drawable centered on top.
                Box(modifier = Modifier.matchParentSize().background(Color.Black.copy(alpha = 0.4f)), contentAlignment = Alignment.Center) {
                    Image(painterResource(R.drawable.amazing_tip), modifier = Modifier.size(logoWidth, logoWidth), contentDescription = null, contentScale = ContentScale.Fit)
                }
            }
            // The same overlap and fan layout as the generating toast: shifted 24dp right and
            // turned +10 degrees about its bottom-right corner.
            Box(modifier = Modifier
                .padding(start = imageExtraW)
                .size(imageWidth, imageHeight)
                .graphicsLayer(
                    rotationZ = rotationDegree, transformOrigin = TransformOrigin(1f, 1f)
                )
                .clip(RoundedCornerShape(imageCorner))
                .background(Color.Green), contentAlignment = Alignment.TopStart) {
                DucDucImage(
                    url = urlPrefix + imageUrl2,
                    modifier = Modifier
                        .fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // This layer repeats the scrim and icon for the second tile, drawn above its
                // image.
                Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)), contentAlignment = Alignment.Center) {
                    Image(painterResource(R.drawable.amazing_tip), modifier = Modifier.size(logoWidth, logoWidth), contentDescription = null, contentScale = ContentScale.Fit)
                }
            }

        }

        /// content
        Column(verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
            // The title is cut to one line with an ellipsis.
            Text(
                text = title ?: "",
                color = Color.Black,
                fontSize = 14.sp,
                fontFamily = sourceHanBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                )
            // The body text may use up to two lines before the ellipsis.
            Text(
                text = content ?: "",
                color = Color.Black,
                fontSize = 12.sp,
                fontFamily = sourceHanBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
    }
}
