package com.synelor.ducduc.ui.screens.task

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.DEFAULT_SHARE_PLATFORMS
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.components.sheets.ShareSheet
import kotlinx.coroutines.async

// String resources for the day numbers 1 to 7
private val DAYTEXT = arrayOf(
    R.string.num_1,
    R.string.num_2,
    R.string.num_3,
    R.string.num_4,
    R.string.num_5,
    R.string.num_6,
    R.string.num_7
)

/**
 * Values run 1 to 7, so value - 1 indexes DAYTEXT, e.g. SUNDay(7) -> DAYTEXT[6].
 */
enum class Day(val value: Int) {
    MonDay(1),
    UESDay(2),
    WESDay(3),
    THUDay(4),
    FRIDay(5),
    SATDay(6),
    SUNDay(7)
}

enum class TaskType(val value: Int) {
    ONEOFF(0),
    DAILY(1)
}

@Composable
fun TaskCenterScreen(
    navController: NavController,
    padding: Dp = 0.dp,
    taskViewModel: TaskViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel()
) {
    // This scope is tied to this composition and is handed to shareToPlatform, so share work
    // started there is cancelled when the screen leaves.
    val scope = rememberCoroutineScope()
    // Load the screen data concurrently on first composition
    LaunchedEffect(Unit) {
        // These run as children of the effect, which is keyed on Unit and so starts once each time
        // the screen enters composition. Leaving composition cancels all four, and a failure in
        // one cancels its siblings.
        async { sharedViewModel.getTasksDaily() }
        async { sharedViewModel.getTasksAtOnce() }
        async { taskViewModel.getTaskProgress(mPage = 0) }
        async { sharedViewModel.getGifts() }
    }
    CommonLayout(showBackground = false) {
        // Drawn before the Box so the content sits on top; FillBounds stretches the image without
        // keeping its aspect ratio.
        Image(
            painterResource(id = R.drawable.bg_task),
            null,
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.FillBounds
        )
        Box(
            modifier = Modifier.fillMaxSize().statusBarsPadding(),
            contentAlignment = Alignment.TopStart
        ) {
            Content(navController)
        }
    }
    val context = LocalContext.current
    // The second callback argument is ignored.
    ShareSheet(
        isVisible = taskViewModel.isShareSheetVisible,
        showCancel = true,
        isHost = sharedViewModel.me?.admin,
        platforms = DEFAULT_SHARE_PLATFORMS,
        onPlatformSelected = remember(taskViewModel, sharedViewModel, scope, context) { { platformId, _ ->
            taskViewModel.shareToPlatform(
                platformId, sharedViewModel.me, scope, context,
                sharedViewModel.componentActivity as Activity
            )
        } },
        onDismiss = remember(taskViewModel) { { taskViewModel.isShareSheetVisible = false } },
        shareType = "post",
    )
}
