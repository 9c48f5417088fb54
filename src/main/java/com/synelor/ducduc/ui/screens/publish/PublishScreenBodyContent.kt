/*
 * Builds the Compose screen where a post is finished before publishing: a header with a back icon,
 * a body with the post's image, title field, content field and a settings card, and a publish
 * button at the bottom. The title, content, tags and the visibility and remix flags arrive as
 * read-only snapshots, while edits write a copied post into model.currentPublishingPost, so a
 * change only appears once the caller builds a new instance from the updated post.
 * isPublishingState greys out and locks most controls while a publish is running. Title and
 * content edits pass through onTitleChanged and onContentChanged, which enforce 20- and
 * 400-character limits, and the publish button passes every collaborator to publishContent.
 */
package com.synelor.ducduc.ui.screens.publish

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.LocalStatusBarHeight
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CreateButton
import com.synelor.ducduc.ui.components.atoms.CustomSwitch
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.ui.screens.draw.PublishKind
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textDefaultStrokeColor
import kotlin.text.Regex
import kotlinx.coroutines.CoroutineScope
import unnamed.CameraLauncherWrapper
import unnamed.GalleryLauncherWrapper
import unnamed.ImagePreviewHelper

/**
 * The plain constructor values (title, content, selectedTags, publicVisible, remixable) are fixed
 * for this instance and only drive what is drawn. The MutableState holders are shared with the
 * caller and are both read and written here. Writing isPublishingState, expandedState,
 * bitmapState, toastMessageState or the two sheet flags reaches whoever owns them. The instance
 * should therefore be rebuilt whenever the post changes, or the fields keep showing stale values.
 */
class PublishScreenBodyContent(
    private val model: SharedViewModel,
    private val context: Context,
    private val controller: NavController,
    private val isPublishingState: MutableState<Boolean>,
    private val expandedState: MutableState<Boolean>,
    private val launchCamera: CameraLauncherWrapper,
    private val galleryLauncher: GalleryLauncherWrapper,
    private val bitmapState: MutableState<ImageBitmap?>,
    private val title: String?,
    private val toastMessageState: MutableState<String>,
    private val content: String,
    private val selectedTags: List<String>,
    private val showTagSheetState: MutableState<Boolean>,
    private val showVisableSheetState: MutableState<Boolean>,
    private val publicVisible: Boolean,
    private val remixable: Boolean,
    private val viewModel: PublishViewModel,
    private val canvasItemViewModel: CanvasItemViewModel,
    private val scope: CoroutineScope,
    private val mutationViewModel: MutationViewModel,
    private val drawViewModel: DrawViewModel,
    private val canvasViewModel: PaintBoardViewModel
) {
    /**
     * Lays out three stacked parts: a fixed 50dp header, a content column weighted to fill the
     * leftover height, and a 50dp publish row followed by an 8dp spacer. Each read of
     * isPublishingState.value here subscribes this composition to that state, so starting or
     * ending a publish redraws every dimmed icon, disabled field and button label in one pass.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        // Status bar height from the composition local; it becomes the top padding below so the
        // header starts under the system bar instead of behind it.
        val insets = LocalStatusBarHeight.current

        // Root column fills the screen with a light grey background. The only weighted child is
        // the middle content column, so header and publish row keep their fixed heights and the
        // middle absorbs any change in screen size.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFFAFAFA))
                .padding(
                    top = insets
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            /* start header */
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Back icon. While a publish is in progress it does not navigate and shows the
                // posting message as a toast instead, so the screen cannot be left mid-publish
                // through this icon.
                Icon(
                    painter = painterResource(id = R.drawable.back_svg),
                    contentDescription = stringResource(id = R.string.go_back),
                    modifier = Modifier
                        .size(24.dp)
                        .noEffectClickable(
                            onClick = {
                                if (isPublishingState.value) {
                                    // Uses context.getString rather than stringResource because
                                    // this runs inside a click lambda, outside composition.
                                    model.toast(
                                        context.getString(R.string.go_posting)
                                    )
                                } else {
                                    // Pops this destination off the NavController back stack,
                                    // returning to whatever screen pushed it.
                                    controller.popBackStack()
                                }
                            }
                        )
                )
                // Screen title, placed in the middle by SpaceBetween between the 24dp back icon
                // and an empty 24dp box of the same size.
                Text(
                    text = stringResource(id = R.string.post),
                    color = textDefaultColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = sourceHanMedium
                )

                // empty slot balancing the back icon so the title stays centered
                Box(
                    modifier = Modifier.size(24.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                }
            }
            /* end header */

            /* start content & title */

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1F)
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The !! makes a non-null currentPublishingPost a precondition for composing this
                // screen; a null post throws here. Inside apply, kind refers to the post's own
                // property, and this block chooses which image area to show.
                model.currentPublishingPost!!.apply {
                    // Image-text posts take their picture from the camera or gallery through
                    // model.localImage. Any other kind shows the bitmap held in bitmapState
                    // instead.
                    if (kind == PublishKind.ImageText.value) {
                        // No picture picked yet: show a tappable 120dp placeholder that opens a
                        // source menu.
                        if (model.localImage == null) {
                            // The placeholder Box is also the anchor of the DropdownMenu inside
                            // it, so the menu opens at this square. Tapping sets expandedState to
                            // true. The click modifier receives !isPublishingState.value, the same
                            // flag that disables the text fields.
                            Box(
                                modifier = Modifier
                                    .size(120.dp)
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(
                                        color = textDefaultColor
                                            .copy(alpha = 0.05F)
                                    )
                                    .noEffectClickable(
                                        !isPublishingState.value,
                                        onClick = {
                                            expandedState.value = true
                                        }
                                    ),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // The add icon fades to 30% alpha while publishing. The same 0.3
                                // versus full-colour rule is repeated on the settings icons and
                                // labels below.
                                Icon(
                                    painter = painterResource(id = R.drawable.add_icon),
                                    contentDescription = "add image icon",
                                    modifier = Modifier
                                        .align(Alignment.Center)
                                        .size(48.dp),
                                    tint = if (isPublishingState.value) textDefaultColor.copy(
                                        alpha = 0.3F
                                    ) else textDefaultColor
                                )
                                // Visibility is driven entirely by the shared expandedState.
                                // Dismissing the menu by tapping outside or pressing back resets
                                // it to false, so the next tap on the placeholder can open it
                                // again.
                                DropdownMenu(
                                    expanded = expandedState.value,
                                    onDismissRequest = {
                                        expandedState.value = false
                                    },
                                    modifier = Modifier.background(
                                        color = Color.White
                                    )
                                ) {
                                    // Camera option. launch() is called before the menu is
                                    // collapsed, and expandedState is cleared regardless of what
                                    // the launcher does next.
                                    DropdownMenuItem(
                                        text = {
                                            Text(
                                                text = stringResource(id = R.string.take_photo),
                                                color = textDefaultColor,
                                                fontSize = 13.sp,
                                                fontFamily = sourceHanMedium
                                            )
                                        },
                                        onClick = {
                                            launchCamera.launch()
                                            expandedState.value = false
                                        }
                                    )
                                    // Gallery option; follows the same launch-then-collapse order
                                    // as the camera item.
                                    DropdownMenuItem(
                                        text = {
                                            Text(
                                                text = stringResource(id = R.string.gallery),
                                                color = textDefaultColor,
                                                fontSize = 13.sp,
                                                fontFamily = sourceHanMedium
                                            )
                                        },
                                        onClick = {
                                            galleryLauncher.launch()
                                            expandedState.value = false
                                        }
                                    )
                                }
                            }
                        } else {
                            // The local image reference is turned into a string and given to
                            // Coil's AsyncImage as its model.
                            val uri = model.localImage.toString()
                            // Preview of the picked picture: 120dp tall, at most 393dp wide, and
                            // scaled with Fit so the whole image stays visible inside those
                            // bounds. Tapping it sets model.localImage to null, which swaps the
                            // placeholder back in so another picture can be chosen.
                            AsyncImage(
                                model = uri,
                                contentDescription = null,
                                modifier = Modifier
                                    .height(120.dp)
                                    .widthIn(max = 393.dp)
                                    .clip(RoundedCornerShape(12.dp))
                                    .noEffectClickable(
                                        !isPublishingState.value,
                                        onClick = {
                                            model.localImage = null
                                        }
                                    ),
                                contentScale = ContentScale.Fit
                            )
                        }
                    } else {
                        // Non-image-text posts show the bitmap only once bitmapState holds one.
                        // With a null bitmap nothing is drawn and the title field moves up to the
                        // top of the column.
                        if(bitmapState.value != null) {
                            // The image is capped at 120dp high. Tapping it opens the full preview
                            // through openPreview; that tap is tied to the negated publishing
                            // flag.
                            Image(
                                bitmap = bitmapState.value!!,
                                contentDescription = "artwork image",
                                modifier = Modifier
                                    .heightIn(max = 120.dp)
                                    .noEffectClickable(
                                        !isPublishingState.value,
                                        onClick = {
                                            openPreview(model, controller, bitmapState)
                                        }
                                    )
                            )
                        }
                    }
                }

                // Gap of 8dp between the image area and the title field.
                Spacer(modifier = Modifier.height(8.dp))

                // Full-width wrapper for the single-line title field.
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Shows the title snapshot, with a null title shown as an empty string. Every
                    // keystroke goes to onTitleChanged, which may reject it. The field is a
                    // controlled field, so a rejected edit leaves the displayed text as it was. It
                    // is disabled while publishing, and its borders and container are transparent
                    // so it reads as plain text.
                    OutlinedTextField(
                        value = title ?: "",
                        onValueChange = { value ->
                            onTitleChanged(
                                model = model,
                                context = context,
                                isPublishingState = isPublishingState,
                                toastMessageState = toastMessageState,
                                value = value
                            )
                        },
                        modifier = Modifier
                            .fillMaxWidth(),
                        enabled = !isPublishingState.value,
                        placeholder = {
                            Text(
                                text = context.getString(R.string.add_title),
                                color = textDefaultColor.copy(alpha = 0.3F),
                                fontSize = 14.sp
                            )
                        },
                        trailingIcon = {
                            if (!title.isNullOrEmpty()) {
                                // The clear icon is shown only when the title snapshot is non-null
                                // and non-empty. Tapping it writes a copy of the post with an
                                // empty title, which bypasses onTitleChanged because an empty
                                // string is always within the limit.
                                Icon(
                                    imageVector = Icons.Default.Close,
                                    contentDescription = "clear",
                                    modifier = Modifier
                                        .size(12.dp)
                                        .noEffectClickable(
                                            !isPublishingState.value,
                                            onClick = {
                                                model.currentPublishingPost = model
                                                    .currentPublishingPost?.copy(
                                                        title = ""
                                                    )
                                            }
                                        ),
                                    tint = textDefaultColor.copy(
                                        alpha = if (isPublishingState.value) 0.3F else 0.6F
                                    )
                                )
                            }
                        },
                        maxLines = 1,
                        colors = OutlinedTextFieldDefaults.colors(
                            disabledTextColor = textDefaultColor,
                            focusedContainerColor = Color.Transparent,
                            unfocusedContainerColor = Color.Transparent,
                            focusedBorderColor = Color.Transparent,
                            unfocusedBorderColor = Color.Transparent,
                            disabledBorderColor = Color.Transparent,
                        )
                    )
                }

                // Wrapper for the body text. It is the only weighted child of the content column,
                // so it takes whatever height the image, title and settings card leave over. The
                // character counter row is overlaid inside it at the bottom-right.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1F),
                    contentAlignment = Alignment.TopStart
                ) {
                    val isFocused = remember { mutableStateOf(false) }

                    // Multiline body field with a bare decoration box: no border, no placeholder,
                    // only the inner text. Edits go through onContentChanged, where over-long
                    // input is refused and runs of newlines are shortened. The fixed 18sp line
                    // height with Mode.Fixed and no font padding keeps every line at the same
                    // spacing.
                    BasicTextField(
                        value = content,
                        onValueChange = { value ->
                            onContentChanged(
                                model = model,
                                context = context,
                                isPublishingState = isPublishingState,
                                toastMessageState = toastMessageState,
                                value = value
                            )
                        },
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 16.dp)
                            .onFocusChanged { focusState ->
                                isFocused.value = focusState.isFocused
                            },
                        enabled = !isPublishingState.value,
                        decorationBox = { innerTextField ->
                            innerTextField()
                        },
                        textStyle = TextStyle(
                            color = textDefaultColor,
                            fontSize = 14.sp,
                            fontFamily = sourceHanRegular,
                            textAlign = TextAlign.Start,
                            lineHeight = 18.sp,
                            platformStyle = PlatformTextStyle(
                                includeFontPadding = false
                            ),
                            lineHeightStyle = LineHeightStyle(
                                alignment = LineHeightStyle.Alignment.Center,
                                trim = LineHeightStyle.Trim.None,
                                mode = LineHeightStyle.Mode.Fixed
                            )
                        )
                    )

                    // Overlay aligned to the box's bottom-end corner that holds the optional clear
                    // button and the length counter, so they sit over the lower right of the text
                    // area.
                    Row(
                        modifier = Modifier
                            .padding(16.dp)
                            .align(Alignment.BottomEnd),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // The clear button and its trailing 4dp spacer appear only when there is
                        // content. Tapping the button copies the post with text set to an empty
                        // string.
                        if (content.isNotEmpty()) {
                            Box(
                                modifier = Modifier
                                    .size(18.dp)
                                    .clip(CircleShape)
                                    .background(
                                        color = textDefaultColor
                                            .copy(alpha = 0.1F)
                                    )
                                    .noEffectClickable(
                                        !isPublishingState.value,
                                        onClick = {
                                            model.currentPublishingPost = model
                                                .currentPublishingPost?.copy(
                                                    text = ""
                                                )
                                        }
                                    ),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // The clear icon uses 0.3 alpha while publishing and 0.6
                                // otherwise, matching the title's clear icon.
                                val clearAlpha = if (isPublishingState.value) 0.3F else 0.6F
                                // The 12dp close glyph is centred in the 18dp circular tinted hit
                                // area.
                                Icon(
                                    imageVector = Icons.Default.Close,
                                    contentDescription = "clear",
                                    modifier = Modifier
                                        .size(12.dp)
                                        .align(Alignment.Center),
                                    tint = textDefaultColor.copy(
                                        alpha = clearAlpha
                                    )
                                )
                            }
                            // Keeps 4dp between the clear button and the counter; it is absent
                            // whenever the clear button is.
                            Spacer(modifier = Modifier.width(4.dp))
                        }

                        // Shows the snapshot length against the 400 limit, for example "37/400".
                        // onContentChanged refuses anything longer, so 400 is the highest possible
                        // value, and exactly 400 turns the counter red.
                        Text(
                            text = "${content.length}/400",
                            color = if (content.length == 400) Color.Red else textDefaultColor.copy(
                                alpha = 0.6F
                            ),
                            fontSize = 12.sp
                        )
                    }
                }

                /* start settings */

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp)
                        .shadow(
                            elevation = 4.dp,
                            shape = RoundedCornerShape(12.dp),
                            spotColor = Color.Black.copy(alpha = 0.1F)
                        )
                        .clip(RoundedCornerShape(12.dp))
                        .background(color = Color.White),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Settings card contents. From top to bottom: the tags row, the chosen tag
                    // chips, a divider and the visibility row. For non-image-text posts it adds
                    // the remix and save-to-photos rows after that.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        /* start  add tags */
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 50.dp)
                                .noEffectClickable(
                                    !isPublishingState.value,
                                    onClick = {
                                        showTagSheetState.value = true
                                    }
                                )
                                .padding(horizontal = 16.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Left side of the tags row: icon and label. The whole row, at least
                            // 50dp tall, sets showTagSheetState to true when tapped, which is how
                            // the tag picker is requested.
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                // Tag icon, dimmed while publishing like the label beside it.
                                Icon(
                                    painter = painterResource(id = R.drawable.tag_icon),
                                    contentDescription = stringResource(id = R.string.add_tags),
                                    modifier = Modifier.size(20.dp),
                                    tint = if (isPublishingState.value) textDefaultColor.copy(
                                        alpha = 0.3F
                                    ) else textDefaultColor
                                )
                                // Label for the tags row; its colour follows the same publishing
                                // dim rule as the icon.
                                Text(
                                    text = stringResource(id = R.string.add_tags),
                                    color = if (isPublishingState.value) textDefaultColor.copy(
                                        alpha = 0.3F
                                    ) else textDefaultColor,
                                    fontSize = 13.sp,
                                    fontFamily = sourceHanMedium
                                )
                            }
                            // Trailing chevron of the tags row, with the same dim rule.
                            Icon(
                                painter = painterResource(id = R.drawable.next_icon),
                                contentDescription = stringResource(id = R.string.add_tags),
                                modifier = Modifier.size(24.dp),
                                tint = if (isPublishingState.value) textDefaultColor.copy(
                                    alpha = 0.3F
                                ) else textDefaultColor
                            )
                        }
                        /* end add tags */

                        if (selectedTags.isNotEmpty()) {
                            // The chips wrap onto new lines as needed, with 8dp gaps both
                            // horizontally and vertically. The block only exists when selectedTags
                            // is non-empty, so an empty list leaves no empty space in the card.
                            FlowRow(
                                modifier = Modifier.fillMaxWidth()
                                    .padding(horizontal = 16.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // Chips are drawn from the selectedTags snapshot, but removal
                                // edits the post's own tags list. The chip only disappears once
                                // the caller passes an updated snapshot.
                                selectedTags.forEach { tag ->
                                    Row(
                                        modifier = Modifier
                                            .heightIn(min = 26.dp)
                                            .clip(RoundedCornerShape(4.dp))
                                            .clipToBounds()
                                            .background(
                                                color = Color.Black.copy(
                                                    alpha = 0.1F
                                                )
                                            ),
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.Start
                                    ) {
                                        // The tag text gets 8dp horizontal and 4dp vertical
                                        // padding inside the chip's rounded, tinted background.
                                        Box(
                                            modifier = Modifier
                                                .padding(
                                                    horizontal = 8.dp,
                                                    vertical = 4.dp
                                                ),
                                            contentAlignment = Alignment.TopStart
                                        ) {
                                            // Tag label at 11sp with a 16sp line height, so the
                                            // chip's 26dp minimum height is kept.
                                            Text(
                                                text = tag,
                                                color = textDefaultColor,
                                                fontSize = 11.sp,
                                                lineHeight = 16.sp,
                                                fontFamily = sourceHanMedium,
                                                fontWeight = FontWeight.Medium
                                            )
                                        }

                                        // Remove button of a chip; its tap is tied to the negated
                                        // publishing flag.
                                        Icon(
                                            imageVector = Icons.Default.Close,
                                            contentDescription = "remove tag",
                                            modifier = Modifier
                                                .size(12.dp)
                                                .noEffectClickable(
                                                    !isPublishingState.value,
                                                    onClick = {
                                                        model.currentPublishingPost = model
                                                            .currentPublishingPost?.copy(
                                                                tags = model.currentPublishingPost?.tags?.toMutableList()?.apply {
                                                                    // MutableList.remove drops only the first element
                                                                    // equal to tag, so if the same tag is listed twice,
                                                                    // one tap leaves the other copy. When the post has
                                                                    // no tags list, the elvis operator stores an empty
                                                                    // list instead.
                                                                    remove(tag)
                                                                }?.toList() ?: listOf()
                                                            )
                                                    }
                                                ),
                                            tint = textDefaultColor
                                        )
                                    }
                                }
                            }

                            // Bottom gap under the chips, present only when chips are shown,
                            // before the divider.
                            Spacer(modifier = Modifier.height(8.dp))
                        }

                        /* start divder */
                        Divider(
                            color = Color.Black.copy(alpha = 0.1F)
                        )
                        /* end divder */

                        /* start add public visibility */
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(50.dp)
                                .noEffectClickable(
                                    !isPublishingState.value,
                                    onClick = {
                                        showVisableSheetState.value = true
                                    }
                                )
                                .padding(horizontal = 16.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Left side of the visibility row. Both the icon and the label switch
                            // on the publicVisible snapshot. Tapping the whole row sets
                            // showVisableSheetState to true; it does not flip the flag directly.
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                // The icon resource is picked from publicVisible, using lock_icon
                                // when true and locked_icon when false, and dimmed while
                                // publishing.
                                Icon(
                                    painter = painterResource(
                                        id = if (publicVisible) {
                                            // Drawable used when publicVisible is true.
                                            R.drawable.lock_icon
                                        } else {
                                            // Drawable used when publicVisible is false.
                                            R.drawable.locked_icon
                                        }
                                    ),
                                    contentDescription = stringResource(id = R.string.public_visible),
                                    modifier = Modifier.size(20.dp),
                                    tint = if (isPublishingState.value) textDefaultColor.copy(
                                        alpha = 0.3F
                                    ) else textDefaultColor
                                )
                                // Label text follows the same branch as the icon: public_visible
                                // when true, private_only when false.
                                Text(
                                    text = stringResource(
                                        id = if (publicVisible) {
                                            // Label when the post is public.
                                            R.string.public_visible
                                        } else {
                                            // Label when the post is private.
                                            R.string.private_only
                                        }
                                    ),
                                    color = if (isPublishingState.value) textDefaultColor.copy(
                                        alpha = 0.3F
                                    ) else textDefaultColor,
                                    fontSize = 13.sp,
                                    fontFamily = sourceHanMedium
                                )
                            }

                            // Trailing chevron of the visibility row, dimmed while publishing.
                            Icon(
                                painter = painterResource(id = R.drawable.next_icon),
                                contentDescription = stringResource(id = R.string.public_visible),
                                modifier = Modifier.size(24.dp),
                                tint = if (isPublishingState.value) textDefaultColor.copy(
                                    alpha = 0.3F
                                ) else textDefaultColor
                            )
                        }
                        /* end add public visibility */

                        if (model.currentPublishingPost?.kind != PublishKind.ImageText.value) {
                            /* start divder */
                            Divider(
                                color = Color.Black.copy(alpha = 0.1F)
                            )
                            /* end divder */

                            /* start add remixable */
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(50.dp)
                                    .padding(horizontal = 16.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // This row and the save-to-photos row are inside the branch that
                                // excludes image-text posts, so only other kinds offer remix and
                                // gallery-save options. Unlike the tag and visibility rows, these
                                // rows are not tappable; only their switches react.
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.Start
                                ) {
                                    // Fork icon for the remix row, dimmed while publishing.
                                    Icon(
                                        painter = painterResource(id = R.drawable.fork_icon),
                                        contentDescription = stringResource(id = R.string.allow_remix),
                                        modifier = Modifier.size(20.dp),
                                        tint = if (isPublishingState.value) textDefaultColor.copy(
                                            alpha = 0.3F
                                        ) else textDefaultColor
                                    )
                                    // Remix label, dimmed while publishing.
                                    Text(
                                        text = stringResource(id = R.string.allow_remix),
                                        color = if (isPublishingState.value) textDefaultColor.copy(
                                            alpha = 0.3F
                                        ) else textDefaultColor,
                                        fontSize = 13.sp,
                                        fontFamily = sourceHanMedium
                                    )
                                }

                                // Receives the negated publishing flag, an end-padding modifier
                                // and the remixable snapshot. Its callback writes the new value
                                // into a copy of the post, so the switch position only moves once
                                // a rebuilt instance passes the new remixable value.
                                CustomSwitch(
                                    !isPublishingState.value,
                                    Modifier.padding(end = 8.dp),
                                    remixable
                                ) { isChecked ->
                                    model.currentPublishingPost = model
                                        .currentPublishingPost?.copy(
                                            remixable = isChecked
                                        )
                                }
                            }
                            /* end add remixable */

                            /* start divder */
                            Divider(
                                color = Color.Black.copy(alpha = 0.1F)
                            )
                            /* end divder */

                            /* start save to photos */
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(50.dp)
                                    .padding(horizontal = 16.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Left side of the save-to-photos row: icon and label.
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.Start
                                ) {
                                    // Download icon, dimmed while publishing.
                                    Icon(
                                        painter = painterResource(id = R.drawable.download2_svg),
                                        contentDescription = stringResource(id = R.string.save_to_photos),
                                        modifier = Modifier.size(20.dp),
                                        tint = if (isPublishingState.value) textDefaultColor.copy(
                                            alpha = 0.3F
                                        ) else textDefaultColor
                                    )
                                    // Save-to-photos label, dimmed while publishing.
                                    Text(
                                        text = stringResource(id = R.string.save_to_photos),
                                        color = if (isPublishingState.value) textDefaultColor.copy(
                                            alpha = 0.3F
                                        ) else textDefaultColor,
                                        fontSize = 13.sp,
                                        fontFamily = sourceHanMedium
                                    )
                                }

                                // Unlike remix, this option is not part of the post. It is read
                                // from and written to viewModel.saveToGallery directly, so it is
                                // stored outside currentPublishingPost.
                                CustomSwitch(
                                    !isPublishingState.value,
                                    Modifier.padding(end = 8.dp),
                                    viewModel.saveToGallery
                                ) { isChecked ->
                                    viewModel.saveToGallery = isChecked
                                }
                            }
                            /* end save to photos */
                        }
                    }

                }

                /* end settings */
            }
            /* end content & title */

            /* start publish button */
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // The label switches to the posting message while a publish runs. The click path
                // uses context.getString for this same string, and the composable path here uses
                // it too, mixed with stringResource in the else branch.
                val buttonText = if (isPublishingState.value) {
                    // Posting-in-progress text, the same string the back icon toasts during a
                    // publish.
                    context.getString(R.string.go_posting)
                } else {
                    // Idle label of the publish button.
                    stringResource(id = R.string.go_post)
                }
                // The weighted button fills the row minus its 16dp side padding. It takes four
                // fixed green colour values, the stroke colour, a 40dp size, a 16sp text size and
                // enabled set to the negated publishing flag.
                CreateButton(
                    Modifier.weight(1F),
                    buttonText,
                    Color(0xFF6CB26D).copy(alpha = 0.6F),
                    Color(0xFF5DAC74).copy(alpha = 0.6F),
                    Color(0xFF55D87A),
                    Color(0xFF55D87A),
                    textDefaultStrokeColor,
                    40.dp,
                    16.sp,
                    enabled = !isPublishingState.value
                ) {
                    // Passes every collaborator and shared state holder to publishContent in this
                    // positional order, followed by a trailing false. The same isPublishingState,
                    // bitmapState and toastMessageState instances that drive this screen are
                    // passed along, so changes that publishContent makes to them show up here.
                    publishContent(
                        model,
                        canvasItemViewModel,
                        scope,
                        isPublishingState,
                        context,
                        viewModel,
                        drawViewModel,
                        canvasViewModel,
                        bitmapState,
                        mutationViewModel,
                        controller,
                        toastMessageState,
                        false
                    )
                }
            }
            /* end publish button */

            Spacer(
                modifier = Modifier
                    .height(8.dp)
                    .fillMaxWidth()
            )
        }
    }

    /**
     * Copies the current bitmap into model.currentGeneralImageBitmap before calling
     * ImagePreviewHelper.showPreview, so the shared model already holds the image when the preview
     * is requested. The user name falls back to an empty string when model.me or its userName is
     * null.
     */
    private fun openPreview(
        model: SharedViewModel,
        controller: NavController,
        bitmapState: MutableState<ImageBitmap?>
    ) {
        model.currentGeneralImageBitmap = bitmapState.value
        ImagePreviewHelper.showPreview(
            controller,
            model.me?.userName ?: ""
        )
    }

    /**
     * Title edit gate with three outcomes. Outside a publish, a value of up to 20 characters is
     * written into a copy of the post. Outside a publish, a longer value is refused and a toast is
     * shown. During a publish, the input is ignored with no toast. Refused input is not truncated:
     * pasting 25 characters into an empty title leaves it empty.
     */
    private fun onTitleChanged(
        model: SharedViewModel,
        context: Context,
        isPublishingState: MutableState<Boolean>,
        toastMessageState: MutableState<String>,
        value: String
    ) {
        // Length is Kotlin String.length, so 20 characters of text fit, such as "Sunset over the
        // lake", which is exactly 20. Typing a 21st character falls to the branch below.
        if (!isPublishingState.value && value.length <= 20) {
            // Copies the post with the new title; the field only shows it once the caller passes
            // the updated title back in.
            model.currentPublishingPost = model.currentPublishingPost?.copy(title = value)
        } else if (!isPublishingState.value) {
            // The limit 20 is passed as a format argument to title_max_length, so the message and
            // the check use the same number.
            toastMessageState.value = context.getString(
                R.string.title_max_length, 20
            )
            // The message is kept in toastMessageState and also passed straight to model.toast, so
            // both the shared state and the toast carry the same text.
            model.toast(toastMessageState.value)
        }
    }

    /**
     * Content edit gate with the same three outcomes as onTitleChanged, using a 400-character
     * limit. Accepted text also has any run of three or more newlines shortened to exactly two, so
     * at most one blank line can sit between paragraphs.
     */
    private fun onContentChanged(
        model: SharedViewModel,
        context: Context,
        isPublishingState: MutableState<Boolean>,
        toastMessageState: MutableState<String>,
        value: String
    ) {
        // The limit is checked on the raw input, before newlines are collapsed. For example,
        // "a\n\n\n\nb" passes at 6 characters and is stored as "a\n\nb" at 4. Input over 400 is
        // refused even if collapsing would have brought it under.
        if (!isPublishingState.value && value.length <= 400) {
            // 使用正则表达式将连续的多个换行符替换为两个换行符
            val processedValue = value.replace(Regex("\\n{3,}"), "\n\n")
            // The collapsed text replaces the post's text. The counter and the field then show the
            // collapsed length on the next rebuild, so the counter can drop below the number of
            // characters typed.
            model.currentPublishingPost = model.currentPublishingPost?.copy(text = processedValue)
        } else if (!isPublishingState.value) {
            // Formats content_max_length with 400, matching the check and the counter's
            // denominator.
            toastMessageState.value = context.getString(
                R.string.content_max_length, 400
            )
            // Same pattern as the title: the message is stored in toastMessageState and then shown
            // through model.toast.
            model.toast(toastMessageState.value)
        }
    }

}
