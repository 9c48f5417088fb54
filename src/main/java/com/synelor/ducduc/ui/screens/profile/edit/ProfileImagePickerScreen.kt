/*
 * Lets the user change their avatar. The current avatar is shown large, and a camera or gallery
 * pick sends the chosen image to the crop route. A joinType of 2 reads the avatar from
 * CommunityViewModel.selectedUserAvatar and sets its userGuideStep to 2 when the screen is left.
 * Other joinType values show the avatar of sharedViewModel.me. Both launchers go through the local
 * toImageCrop, which clears sharedViewModel.isBackgroundImage before navigating.
 * ProfileImageOption draws each of the two menu rows.
 */
package com.synelor.ducduc.ui.screens.profile.edit

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.navigateSafely
import unnamed.rememberCameraLauncher
import unnamed.rememberGalleryLauncher

/**
 * Defaults to 1, so every joinType branch below other than 2 takes the sharedViewModel.me path.
 */
@Composable
fun ProfileImagePickerScreen(
    navController: NavController,
    topPadding: Dp = 0.dp,
    joinType: Int = 1,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    viewModel: CommunityViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // Keyed on Unit, so onDispose runs once, when this screen leaves composition, whatever the
    // exit path. For joinType 2 it moves the guide to step 2 even when the back button was not
    // used.
    DisposableEffect(Unit) {
        onDispose {
            if (joinType == 2) {
                viewModel.userGuideStep = 2
            }
        }
    }

    fun toImageCrop(uri :  Uri){
        sharedViewModel.isBackgroundImage = false
        navController.navigateSafely("image_crop?uri=${Uri.encode(uri.toString())}&type=$joinType")
    }

    val galleryLauncher = rememberGalleryLauncher(onResult = ::toImageCrop)

    // The capture callback can deliver a null uri, for example when nothing is captured. Then
    // uri?.let skips navigation and the user stays on this screen. The gallery result is passed
    // straight to toImageCrop.
    val cameraLauncher =
        rememberCameraLauncher(
            key = "avatar", onImageCaptured = { uri -> uri?.let(::toImageCrop) }
        )

    CommonLayout(modifier = Modifier.background(Color.Black)) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // 标题栏
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = topPadding)
                    .height(50.dp)
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.back_icon_light),
                    contentDescription = "back icon",
                    modifier = Modifier
                        .size(24.dp)
                        .clickable {
                            // Repeats the dispose-time guide update before popping. On this path
                            // the step is therefore written here and again in onDispose.
                            if (joinType == 2) {
                                viewModel.userGuideStep = 2
                            }
                            navController.popBackStack()
                        }
                )
                // 标题
                Text(
                    text = stringResource(R.string.modified_avatar),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontFamily = sourceHanMedium
                )

                // Empty box matching the 24dp back icon, so SpaceBetween keeps the title centred
                // between two equal-width ends.
                Box(modifier = Modifier.size(24.dp),contentAlignment = Alignment.TopStart ){}
            }

            // weight(1f) gives the avatar area all the height left between the title bar and the
            // options card.
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // With joinType 2, a null or empty selectedUserAvatar shows the bundled default
                // head; otherwise urlPrefix plus that path is loaded. Other joinType values have
                // no such fallback. If me or its avatar is null, the loaded model is urlPrefix
                // alone.
                if(joinType == 2){
                    // 个人头像
                    if(viewModel.selectedUserAvatar != null&& viewModel.selectedUserAvatar!!.isNotEmpty()){
                        AsyncImage(
                            model = urlPrefix + (viewModel.selectedUserAvatar?:""),
                            contentDescription = "Profile Image",
                            modifier = Modifier
                                .size(280.dp)
                                .clip(CircleShape)
                        )
                    }else{
                        Image(
                            painter = painterResource(R.drawable.icon_head_default),
                            contentDescription = "Profile Image",
                            modifier = Modifier
                                .size(280.dp)
                                .clip(CircleShape)
                        )
                    }

                }else{
                    // 个人头像
                    AsyncImage(
                        model = urlPrefix + (sharedViewModel.me?.avatar ?: ""),
                        contentDescription = "Profile Image",
                        modifier = Modifier
                            .size(280.dp)
                            .clip(CircleShape)
                    )
                }
            }

            // Padding comes before clip and background, so the dark rounded card is inset 24dp at
            // the sides and 32dp above and below, rather than filling the full width.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = 24.dp,
                        vertical = 32.dp
                    )
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xFF2A2A2A))
            ) {
                // 拍照选项
                ProfileImageOption(
                    icon = painterResource(R.drawable.camera_icon),
                    text = stringResource(R.string.take_photo),
                    onClick = {
                        if (!sharedViewModel.checkOppoMediaPrivacyDialog(15)) {
                            // The camera opens only when checkOppoMediaPrivacyDialog(15) returns
                            // false; a true result leaves the launcher untouched.
                            cameraLauncher.launch()
                        }
                    }
                )

                // 分隔线
                Divider(
                    color = Color.Black.copy(alpha = 0.1f)
                )

                // 相册选项
                ProfileImageOption(
                    icon = painterResource(R.drawable.gallary_icon),
                    text = stringResource(R.string.choose_from_library),
                    onClick = {
                        if (!sharedViewModel.checkOppoMediaPrivacyDialog(15)) {
                            // Uses the same guard and argument as the camera option, so both
                            // sources are blocked or allowed together.
                            galleryLauncher.launch()
                        }
                    }
                )
            }
        }
    }
}

/**
 * Draws one tappable menu row, with the label on the left and a white-tinted icon on the right.
 */
@Composable
fun ProfileImageOption(
    icon: Painter,
    text: String,
    onClick: () -> Unit
) {
    // Because clickable is applied after the horizontal padding, the 16dp strips at each side do
    // not respond to taps. The Text's weight(1f) pushes the icon to the end, and the icon reuses
    // the label text as its content description.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 16.dp)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 选项文本
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = 14.sp,
            fontFamily = sourceHanMedium
        )
        // 图标
        Icon(
            painter = icon,  // 使用传入的 Painter 参数
            contentDescription = text,
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
    }
}
