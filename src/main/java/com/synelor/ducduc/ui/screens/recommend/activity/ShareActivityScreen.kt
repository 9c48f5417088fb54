/*
 * Renders the landing screen for a shared activity invitation identified by `code`. It shows the
 * activity cover, the inviter's photo and a slot for the visitor's own photo. One gradient button
 * drives the whole flow: open the upload menu, then send a logged-out user to login, then start
 * the group-photo publish. Upload progress lives in local remembered state. Processing,
 * publishing, the uploaded path and the current invitation are read from RecommendViewModel.
 * `sharedViewModel.groupPhotoImmediate` is the flag that the login redirect sets and the first
 * LaunchedEffect consumes to re-check the invite code. Leaving composition calls
 * `onDisposeShareActivity` on RecommendViewModel.
 */
package com.synelor.ducduc.ui.screens.recommend.activity

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Color.Companion.Black
import androidx.compose.ui.graphics.Color.Companion.White
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.DucDucGlobalDialog
import com.synelor.ducduc.R
import com.synelor.ducduc.track.DucActivity
import com.synelor.ducduc.track.ReportEnterInviteLandingPage
import com.synelor.ducduc.track.ReportRedeemInviteCode
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.NpcViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.atoms.GradientImage
import com.synelor.ducduc.ui.fonts.WDCH
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.yuanMo
import com.synelor.ducduc.ui.screens.canvasitems.StrokeText
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import com.synelor.ducduc.ui.theme.radiusAllShape
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.launch
import unnamed.rememberCameraLauncher
import unnamed.rememberGalleryLauncher

@Composable
fun ShareActivityScreen(
    navController: NavController,
    code: String,
    tag: String? = null,
    topPadding: Dp,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel(),
    recommendViewModel: RecommendViewModel = hiltViewModel(),
    npcViewModel: NpcViewModel = hiltViewModel(),
) {
    // Coroutines launched from this scope are cancelled when the screen leaves composition, so
    // uploads and publishes started here do not outlive it.
    val scope = rememberCoroutineScope()
    // Read once per recomposition; both the photo slot and the button branch on whether this path
    // is null.
    val uploadedImagePath = recommendViewModel.uploadedImagePath
    val context = LocalContext.current
    // The dropdown menu's visibility is local to this screen and is reset when the screen is
    // recreated.
    val menuExpanded = remember { mutableStateOf(false) }
    val isUploading = remember { mutableStateOf(false) }

    // Keyed on the flag, so the effect runs on first composition and again whenever the flag's
    // value differs at recomposition; it only does work when the flag is true.
    LaunchedEffect(
        sharedViewModel.groupPhotoImmediate
    ) {
        if (!sharedViewModel.groupPhotoImmediate) return@LaunchedEffect
        // While this is true, isDenyLeading disables the button and, once a photo is uploaded, its
        // label reads "验证中...".
        recommendViewModel.isProcessing = true
        // A null result means the code did not resolve. A non-null result forces the invite-code
        // dialog to the front, and the result value itself is not otherwise used.
        recommendViewModel.getInviteCodeResult(code) //check is current link ok
            ?.also { result ->
                dialogViewModel.forcePopAndCheckNext(DucDucGlobalDialog.INVITE_CODE_DIALOG)
            } ?: {
            // The trailing lambda is invoked only on the null branch, building a redeem event
            // marked unsuccessful with no scene or activity, because none was resolved.
            ReportRedeemInviteCode(
                sceneId = null,
                activity = null,
                skip = false,
                success = false
            )
            sharedViewModel.toast("无效的邀请码")
        }()
        // Both resets run on either branch. Clearing the flag re-keys the effect, which then
        // returns at the early check instead of repeating the validation.
        recommendViewModel.isProcessing = false
        sharedViewModel.groupPhotoImmediate = false
    }

    // 选图或拍照后上传图片
    val callback = remember<(Uri) -> Unit> {
        { uri ->
            scope.launch {
                // The menu is closed before the upload starts so it does not stay open over the
                // button. While isUploading is true, the label reads "上传中..." if no path exists
                // yet.
                menuExpanded.value = false
                isUploading.value = true
                // isUploading is cleared only after this call returns. The label then depends on
                // whether uploadedImagePath became non-null.
                recommendViewModel.uploadImage(uri, sharedViewModel)
                isUploading.value = false
            }
        }
    }
    // Gallery picks feed straight into the upload callback.
    val galleryLauncher = rememberGalleryLauncher(onResult = callback)
    // A null capture URI, as when the camera is dismissed without a photo, is dropped, so only
    // real captures trigger an upload.
    val cameraLauncher = rememberCameraLauncher(key = "share_activity", onImageCaptured = { uri -> uri?.let(callback) })

    // Runs once per entry into composition. The landing-page event is reported only when both the
    // invitation and its script are non-null, using the script's uid, name, type and degree.
    LaunchedEffect(Unit) {
        recommendViewModel.getPlayingActivityInvitation(code = code)?.also { playingActivityInvitation ->
            playingActivityInvitation.script?.also { script ->
                ReportEnterInviteLandingPage(
                    script = DucActivity(
                        id = script.uid,
                        name = script.name,
                        type = script.type,
                        degree = script.degree
                    )
                )
            }
        }

    }

    // Cleanup runs whenever the screen leaves composition, whether by navigating up or to the
    // login screen.
    DisposableEffect(Unit) {
        onDispose {
            recommendViewModel.onDisposeShareActivity()
        }
    }

    // FillBounds stretches the background to the full size and ignores the drawable's aspect
    // ratio.
    Image(
        painterResource(R.drawable.activity_screen_bg),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.FillBounds
    )

    // The bottom padding keeps the button and text above the system navigation bar.
    val navigationBarHeight = LocalNavigationBarHeight.current
    Box(
        Modifier
            .fillMaxSize()
            .padding(bottom = navigationBarHeight),
        contentAlignment = Alignment.TopStart
    ) {
        // Nothing but the background is drawn until curPlayingActivityInvitation is non-null.
        // Inside `with`, plain member access and `this@with` refer to the invitation's script.
        recommendViewModel.curPlayingActivityInvitation?.also { curPlayingActivityInvitation ->
            with(curPlayingActivityInvitation.script)
            {
                // For example, a 1080×1440 cover gives 0.75, so the cover box is width / 0.75
                // tall. aspectRatio requires a positive ratio, so both dimensions are expected to
                // be positive.
                val imgRatio = (this.coverWidth.toFloat() / this.coverHeight)
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(imgRatio)
                        .align(Alignment.TopCenter),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The cover field is a relative path joined onto urlPrefix.
                    GradientImage(
                        model = urlPrefix + this@with.cover,
                        modifier = Modifier.fillMaxSize()
                    )
                }


                // With two children, SpaceBetween pins the back row under topPadding and pushes
                // the activity block to 24dp above the bottom.
                Column(
                    modifier = Modifier
                        .padding(top = topPadding, bottom = 24.dp)
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Row(
                        modifier = Modifier
                            .height(50.dp)
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {


                        // Only the icon is clickable. It pops the screen's own back stack rather
                        // than the shared controller's.
                        Icon(
                            painter = painterResource(id = R.drawable.back_svg),
                            contentDescription = "返回",
                            tint = White,
                            modifier = Modifier
                                .size(24.dp)
                                .clickable { navController.navigateUp() }
                        )
                    }


                    //活动框（透明）
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .padding(horizontal = 24.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {

                        //头部：活动名称
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(2.dp)
                        ) {
                            // TopStart alignment plus the badge's TopEnd alignment and (28dp,
                            // -16dp) offset make the like badge stick out past the title's
                            // top-right corner.
                            Box(contentAlignment = Alignment.TopStart) {
                                // The title is drawn as white text with a 6f black outline, in an
                                // italic custom face.
                                StrokeText(
                                    text = this@with.name,
                                    color = White,
                                    strokeColor = Black,
                                    fontSize = 28.sp,
                                    fontFamily = yuanMo,
                                    fontStyle = FontStyle.Italic,
                                    strokeWidth = 6f,
                                )

                                Image(
                                    painter = painterResource(R.drawable.like_text),
                                    contentDescription = "赞",
                                    modifier = Modifier
                                        .size(24.dp)
                                        .align(Alignment.TopEnd)
                                        .offset(x = 28.dp, y = -16.dp),
                                    contentScale = ContentScale.Fit
                                )
                            }
                        }

                        // At a fixed 250dp width, SpaceBetween places the inviter's photo on the
                        // left, the plus icon in the middle and the visitor's slot on the right.
                        Row(
                            modifier = Modifier
                                .padding(top = 18.dp)
                                .width(250.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Box(
                                modifier = Modifier.wrapContentSize()
                            ) {

                                // A decorative star is offset beyond the card's top-right corner
                                // and tilted 8° so it overlaps the edge.
                                Image(
                                    painter = painterResource(R.drawable.start_deco),
                                    contentDescription = "star",
                                    modifier = Modifier
                                        .size(21.dp, 27.dp)
                                        .align(Alignment.TopEnd)
                                        .offset(x = 16.dp, y = -16.dp)
                                        .graphicsLayer(rotationZ = 8f)
                                )

                                //make a slightly curled photo
                                Box(
                                    modifier = Modifier.graphicsLayer(
                                        rotationZ = -6f,
                                        transformOrigin = TransformOrigin(0f, 1f)
                                    )
                                ) {
                                    // This is the inviter's photo, taken from the invitation's
                                    // userInput image path. It is cropped to 65dp and clipped to
                                    // 12dp corners.
                                    DucDucImage(
                                        url = urlPrefix + curPlayingActivityInvitation.userInput.image,
                                        modifier = Modifier
                                            .size(65.dp)
                                            .clip(RoundedCornerShape(12.dp)),
                                        contentScale = ContentScale.Crop,
                                        contentDescription = "p1选择的图"
                                    )
                                    // The p1 badge is offset 6dp outward at the top-right so it
                                    // overlaps the photo's corner.
                                    Image(
                                        painter = painterResource(R.drawable.p1),
                                        contentDescription = "p1",
                                        modifier = Modifier
                                            .width(24.dp)
                                            .align(Alignment.TopEnd)
                                            .offset(x = 6.dp, y = -6.dp),
                                        contentScale = ContentScale.Fit
                                    )
                                }
                            }
                            // This is a static plus icon between the two photo cards; it has no
                            // click handler.
                            Image(
                                painter = painterResource(R.drawable.activity_task_add),
                                contentDescription = "选择的图",
                                modifier = Modifier
                                    .size(30.dp),
                                contentScale = ContentScale.FillBounds
                            )
                            Box(
                                modifier = Modifier
                                    .wrapContentSize(),
                                contentAlignment = Alignment.Center
                            ) {
                                // A second star sits at the slot's bottom-right, pushed 24dp right
                                // and tilted 8°.
                                Image(
                                    painter = painterResource(R.drawable.start_deco),
                                    contentDescription = "star",
                                    modifier = Modifier
                                        .size(21.dp, 27.dp)
                                        .align(Alignment.BottomEnd)
                                        .offset(x = 24.dp, y = 0.dp)
                                        .graphicsLayer(rotationZ = 8f)
                                )
                                //show upload image if uploadedImagePath is not null
                                if (uploadedImagePath != null) {
                                    // It is tilted +6° around its bottom-right corner, mirroring
                                    // the p1 card's -6° around bottom-left, so the two cards lean
                                    // away from each other.
                                    Box(
                                        modifier = Modifier
                                            .graphicsLayer(
                                                rotationZ = 6f,
                                                transformOrigin = TransformOrigin(1f, 1f)
                                            ),
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        // The visitor's uploaded image uses the same 65dp size and
                                        // 12dp clipping as the inviter's photo.
                                        DucDucImage(
                                            url = urlPrefix + uploadedImagePath,
                                            modifier = Modifier
                                                .size(65.dp)
                                                .clip(RoundedCornerShape(12.dp)),
                                            contentScale = ContentScale.Crop,
                                            contentDescription = "上传的图2"
                                        )

                                        Image(
                                            painter = painterResource(R.drawable.p2),
                                            contentDescription = "p1",
                                            modifier = Modifier
                                                .width(24.dp)
                                                .align(Alignment.TopEnd)
                                                .offset(x = 6.dp, y = -6.dp),
                                            contentScale = ContentScale.Fit
                                        )
                                    }
                                } else {
                                    // The placeholder uses the same rotation and badge as the
                                    // uploaded card, so the slot keeps its position when the image
                                    // arrives.
                                    Box(
                                        modifier = Modifier
                                            .graphicsLayer(
                                                rotationZ = 6f,
                                                transformOrigin = TransformOrigin(1f, 1f)
                                            ),
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        Image(
                                            painter = painterResource(R.drawable.share_upload_placeholder),
                                            contentDescription = "选择的图",
                                            modifier = Modifier
                                                .size(65.dp),
                                            contentScale = ContentScale.Fit
                                        )
                                        Image(
                                            painter = painterResource(R.drawable.p2),
                                            contentDescription = "p2",
                                            modifier = Modifier
                                                .width(24.dp)
                                                .align(Alignment.TopEnd)
                                                .offset(x = 6.dp, y = -6.dp),
                                            contentScale = ContentScale.Fit
                                        )
                                    }
                                }
                            }
                        }

                        // isUploading is not part of this check, so the button stays tappable
                        // during an upload.
                        val isDenyLeading =
                            recommendViewModel.isPublishing || recommendViewModel.isProcessing
                        // Label precedence: with no photo, "上传中..." while uploading, else "上传照片".
                        // With a photo, "魔法生成中..." while publishing, then "验证中..." while
                        // processing, else "开始魔法生成". For example, a photo plus isProcessing true
                        // gives "验证中...".
                        val inviteText = when (uploadedImagePath) {
                            null -> {
                                if (isUploading.value) "上传中..." else "上传照片"
                            }

                            else -> {
                                if (recommendViewModel.isPublishing) "魔法生成中..."
                                else if (recommendViewModel.isProcessing) "验证中..." else "开始魔法生成"
                            }
                        }
                        // Wide or square covers get 60dp of top space and tall ones 18dp. For
                        // example, 16:9 (≈1.78) gives 60dp and 3:4 (0.75) gives 18dp.
                        Box(
                            modifier = Modifier.padding(top = if (imgRatio >= 1.0) 60.dp else 18.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // clip comes before background and clickable, so both the gradient and
                            // the ripple follow radiusAllShape.
                            Box(
                                modifier = Modifier
                                    .padding(horizontal = 4.dp)
                                    .fillMaxWidth()
                                    .height(40.dp)
                                    .clip(radiusAllShape)
                                    .background(
                                        Brush.horizontalGradient(
                                            colors = listOf(
                                                Color(0xFFA6EF4C),
                                                Color(0xFF88EE77)
                                            )
                                        )
                                    )
                                    .clickable(enabled = !isDenyLeading) {
                                        // With no photo, a tap only opens the upload menu. Upload
                                        // itself starts from the menu items through the shared
                                        // callback.
                                        if (uploadedImagePath == null) {
                                            menuExpanded.value = true
                                        } else {
                                            // A null `me` is treated as logged out. Navigation
                                            // goes through the globally held controller rather
                                            // than this screen's navController.
                                            if (sharedViewModel.me == null) {
                                                GlobalHolder.sharedNavController()
                                                    .navigateSafely("PHONE_LOGIN")
                                                // The flag is set after the navigation call. The
                                                // LaunchedEffect above then performs the invite-code
                                                // check when it next sees the flag true.
                                                sharedViewModel.groupPhotoImmediate = true
                                            } else {
                                                // The publish block is handed to guardMagicPublish.
                                                // It launches in this screen's scope with the
                                                // invitation and uploaded path captured at tap time.
                                                sharedViewModel.guardMagicPublish {
                                                    scope.launch {
                                                        groupPhotoAndReport(
                                                            recommendViewModel = recommendViewModel,
                                                            invitation = curPlayingActivityInvitation,
                                                            uploadedImagePath = uploadedImagePath,
                                                            vModel = sharedViewModel,
                                                            navController = navController
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                // The label is capped at two lines and ellipsized beyond that.
                                Text(
                                    text = inviteText,
                                    color = Color(0xFF333333),
                                    fontSize = 16.sp,
                                    fontFamily = WDCH,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 2
                                )
                            }

                            // The menu is a sibling of the button inside the same padded Box, so
                            // it anchors there, nudged 6dp up. An outside tap dismisses it by
                            // clearing menuExpanded.
                            DropdownMenu(
                                expanded = menuExpanded.value,
                                onDismissRequest = { menuExpanded.value = false },
                                modifier = Modifier.background(White),
                                offset = DpOffset(0.dp, (-6).dp)
                            ) {
                                // The menu items receive both launchers. Their results return
                                // through the same upload callback, which also closes the menu.
                                ShareActivityDropdownItems(
                                    sharedViewModel = sharedViewModel,
                                    recommendViewModel = recommendViewModel,
                                    content = this@with,
                                    cameraLauncher = cameraLauncher,
                                    galleryLauncher = galleryLauncher
                                )
                            }
                        }

                        //text "@张三 正在邀请你一起玩【{名头}】，快去上传你的照片吧！
                        Row(
                            modifier = Modifier
                                .padding(top = 16.dp)
                                .width(260.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top
                        ) {
                            // The invitation sentence names the inviter by userName and the
                            // activity by the script name, at 80% opacity.
                            Text(
                                text = "@${curPlayingActivityInvitation.user.userName} 正在邀请你一起玩【${this@with.name}】，快去上传你的照片吧！",
                                color = Color(0xFF1F1F1F).copy(alpha = 0.8f),
                                fontSize = 13.sp,
                                fontFamily = sourceHanBold,
                                textAlign = TextAlign.Center,
                                lineHeight = 20.sp
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * This is a standalone composable with no preview annotation. It renders one fixed remote image
 * with the same crop and corner clip as the photo cards.
 */
@Composable
fun PreviewTest() {
    // The fixed resource path is joined onto urlPrefix exactly as the screen does for uploaded
    // images.
    val model =
        urlPrefix + "ducduc/resource/user/00000000-0000-0000-0000-000000000000/play_activity_1747717762970.png"
    // graphicsLayer comes first, so the -6° tilt is about the image's centre, the default origin,
    // unlike the corner-anchored tilts on the screen.
    DucDucImage(
        url = model,
        modifier = Modifier
            .graphicsLayer(rotationZ = -6f)
            .size(72.dp)
            .clip(RoundedCornerShape(12.dp)),
        contentScale = ContentScale.Crop,
        contentDescription = "选择的图"
    )
}
