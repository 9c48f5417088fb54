/*
 * Shows the image-selection sheet whenever the shared view model's visibility flag is set, and
 * reports entry and exit analytics around each showing. When the user finishes, it caches the
 * current selection for the active scene and hides the sheet. A logged-out user is then sent to
 * phone login. Otherwise some scenes push the selection to the publish image list, some also open
 * post publishing, and isCheckPushImageState is set. All state is read from and written to
 * SharedViewModel.
 */
package com.synelor.ducduc.ui.dialog.imageselect

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.IMAGE_SELECT_SCENE_AIMAGIC
import com.synelor.ducduc.IMAGE_SELECT_SCENE_CIRCLE_DETAIL
import com.synelor.ducduc.IMAGE_SELECT_SCENE_HOME
import com.synelor.ducduc.IMAGE_SELECT_SCENE_POSTDETAIL
import com.synelor.ducduc.IMAGE_SELECT_SCENE_POSTDETAIL_REMIX
import com.synelor.ducduc.IMAGE_SELECT_SCENE_PUBLISH
import com.synelor.ducduc.IMAGE_SELECT_SCENE_TOPIC
import com.synelor.ducduc.IMAGE_SELECT_SCENE_TOPIC_COVER
import com.synelor.ducduc.IMAGE_SELECT_SCENE_TOPIC_SHOW_IMAGES
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.track.ReportEnterPreCanvas
import com.synelor.ducduc.track.ReportExitPreCanvas
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.utils.navigateSafely

@Composable
fun ImageSelectDialog(navController: NavController,model: SharedViewModel = hiltViewModel()) {
    val context = LocalContext.current
    Log.e("ImageSelectDialog121","isVisible："+model.modelSelectImageSheetVisible)
    // Zero means no showing is in progress, so an exit is reported only after an entry was
    // recorded; remember keeps the value across recompositions.
    var enterTimestamp by remember { mutableStateOf(0L) }
    // The effect restarts each time the visibility flag flips, so one showing pairs one entry
    // report with one exit report.
    LaunchedEffect(model.modelSelectImageSheetVisible) {
        if (model.modelSelectImageSheetVisible) {
            enterTimestamp = System.currentTimeMillis()
            ReportEnterPreCanvas()
        } else if (enterTimestamp != 0L) {
            // Float division keeps the fraction: opened at 10000 ms and closed at 12500 ms gives
            // 2.5 seconds.
            val durationInSeconds = (System.currentTimeMillis() - enterTimestamp) / 1000f
            // The second argument is true only when a remix target is set.
            ReportExitPreCanvas(durationInSeconds, model.currentRemixTargetInfo != null)
            // Resetting here stops a later hide without a matching show from reporting a second
            // exit.
            enterTimestamp = 0L
        }
    }
    if (model.modelSelectImageSheetVisible){
        // This value is captured when the sheet is composed, and the done handler below uses that
        // snapshot.
        val isLoggedIn = model.me != null
    ImageSelectDialogScreen(
        onClose = {
            model.hideImageSelectDialog()
            model.executeCloseCallback()
        },
        onDoneClick = {
            // Cache the selection for the scenes that read it back from the global cache
            if (model.imageSelectScene == IMAGE_SELECT_SCENE_POSTDETAIL) {
                // Only this scene's cache call takes a context, and each cache receives a new list
                // copied from the current selection.
                GlobalCacheManager.cachePostDetailPreviewItems(context, model.currentSelectImageList.toMutableList())
            }else if (model.imageSelectScene == IMAGE_SELECT_SCENE_AIMAGIC){
                GlobalCacheManager.cacheAIMagicSelectImage(model.currentSelectImageList.toMutableList())
            } else if (model.imageSelectScene == IMAGE_SELECT_SCENE_POSTDETAIL_REMIX){
                GlobalCacheManager.cachePostDetailRemixSelectImage(model.currentSelectImageList.toMutableList())
            } else if (model.imageSelectScene == IMAGE_SELECT_SCENE_TOPIC_COVER){
                GlobalCacheManager.cacheTopicCoverSelectImage(model.currentSelectImageList.toMutableList())
            }else if (model.imageSelectScene == IMAGE_SELECT_SCENE_TOPIC_SHOW_IMAGES){
                GlobalCacheManager.cacheTopicImagesSelectImage(model.currentSelectImageList.toMutableList())
            }
            model.hideImageSelectDialog()
            if (!isLoggedIn){
                // Caching runs before this check, so cached scenes keep the selection even when
                // the user is sent to login.
                navController.navigateSafely("PHONE_LOGIN")
                return@ImageSelectDialogScreen
            }

            if (model.imageSelectScene == IMAGE_SELECT_SCENE_PUBLISH
                || model.imageSelectScene == IMAGE_SELECT_SCENE_HOME
                || model.imageSelectScene == IMAGE_SELECT_SCENE_TOPIC
                || model.imageSelectScene == IMAGE_SELECT_SCENE_CIRCLE_DETAIL
            ){
                // The publish scene is in this group but not in the navigation group below, so it
                // pushes the images without navigating.
                model.selectImageToPushImageList()
            }

            if (model.imageSelectScene == IMAGE_SELECT_SCENE_HOME
                || model.imageSelectScene == IMAGE_SELECT_SCENE_TOPIC
                || model.imageSelectScene == IMAGE_SELECT_SCENE_CIRCLE_DETAIL){
                // The route of the current destination is passed along as the previous route.
                val previousRoute = navController.currentBackStackEntry?.destination?.route
                navController.navigateSafely("POST_PUBLISH",previousRoute,sharedViewModel=model)
            }

            model.isCheckPushImageState=true
        },
    )
    }
}
