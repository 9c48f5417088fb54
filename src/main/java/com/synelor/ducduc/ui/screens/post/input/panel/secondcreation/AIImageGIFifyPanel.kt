package com.synelor.ducduc.ui.screens.post.input.panel.secondcreation

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.synelor.ducduc.R
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.Template
import com.synelor.ducduc.ui.components.common.AiMaterialTree
import com.synelor.ducduc.ui.components.common.CoinsButton
import com.synelor.ducduc.ui.components.common.FillType
import com.synelor.ducduc.ui.components.common.LockType
import com.synelor.ducduc.ui.fonts.rubikRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel
import com.synelor.ducduc.ui.theme.commonGrayColor
import com.synelor.ducduc.ui.theme.textSubColor
import com.synelor.ducduc.ui.utils.creator.PostObjectCreator
import com.synelor.ducduc.urlPrefix

/**
 * Shows the GIF template picker for a post's image: it builds a new post element from the image,
 * applies the selected template to it and shows the result in a bordered card with the tips text
 * and coins button. postElement.imageUrl must be non-null, or the composable throws
 * NullPointerException.
 */
@Composable
fun AIImageGIFifyPanel(
    navController: NavController,
    postElement: PostElement,
    viewModel: PostDetailViewModel,
) {

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp)
            .padding(bottom = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // A material is built on every recomposition, but only the one built when postElement
        // first appears (or changes) is used, because the remember below is keyed on postElement.
        val material =
            PostObjectCreator.aiMaterialMaker()
                .imageMaterial(postElement.imageUrl!!)

        // Remembered without a key, so this state outlives a change of postElement; it is
        // overwritten from newPostElement on every recomposition anyway.
        val postElementInstance = remember {
            mutableStateOf(postElement)
        }

        val newPostElement = remember(postElement) {
            material.createIntoNewPostElement()
        }
        // Runs on every recomposition. The element is built once per post element: a fresh one each
        // time (its UDID differs) would change the state this panel reads and recompose it forever.
        postElementInstance.value = newPostElement

        // If the cached list is null or empty, no emoji row is shown and no template is applied,
        // so the card shows the element without a template.
        val emojiList = GlobalCacheManager.gifTemplateList

        emojiList?.let { templateList ->
            if (templateList.isNotEmpty()) {
                // Remembered without a key, so the first template is the default and the user's
                // later choice survives recompositions. If the cached list is later replaced, the
                // old selection is kept.
                val selectedEmoji = remember {
                    mutableStateOf(templateList[0])
                }

                // The view model is told the current selection on every recomposition, not only
                // when it changes, so it matches the highlighted choice from the first frame.
                viewModel.setSelectedGifTemplate(selectedEmoji.value)

                // Reading selectedEmoji.value here makes this composable recompose when the
                // selection changes. The newly chosen template is then passed into the remembered
                // post element.
                val templateMaker =
                    PostObjectCreator.aiMaterialMaker().templateMaterial(selectedEmoji.value)
                    templateMaker.createInto(postElementInstance.value)

                // Tapping the template that is already selected (same uid) does nothing. Any other
                // tap updates the local selection and the view model, then calls
                // unlockAIGenerateButton with 1.
                HorizontalEmojiList(
                    list = templateList
                ) { template ->
                    if (selectedEmoji.value.uid != template.uid) {
                        selectedEmoji.value = template

                        viewModel.setSelectedGifTemplate(selectedEmoji.value)

                        viewModel.unlockAIGenerateButton(1)
                    }
                }
            }
        }

        // The card is clipped and bordered with the same 16dp shape so the border follows the
        // clipped corners.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 12.dp)
                .clip(RoundedCornerShape(16.dp))
                .border(1.dp, Color(0x1A101010), RoundedCornerShape(16.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp)
                    .padding(top = 12.dp)
                    .padding(bottom = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The weight of 1f lets the tips text take all the width the coins button leaves,
                // so long text wraps instead of pushing the button off the row.
                Text(
                    text = stringResource(id = R.string.input_tips_gifify),
                    modifier = Modifier.weight(1f),
                    color = textSubColor,
                    fontSize = 11.sp,
                    fontFamily = rubikRegular,
                )

                CoinsButton(navController, backgroundColor = commonGrayColor)
            }

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                contentAlignment = Alignment.Center
            ) {
                // Shows the element held in state, which has had the selected template passed in
                // above.
                AiMaterialTree(
                    modifier = Modifier,
                    postElement = postElementInstance.value,
                    showSelection = true,
                    isClosable = false,
                    lockType = LockType.Input,
                    fillType = FillType.NOFULL,
                )
            }

            Spacer(modifier = Modifier.height(20.dp))
        }
    }

}

/**
 * Shows a horizontally scrolling row of 30dp template thumbnails and reports the tapped template
 * through onClick. It draws nothing when the list is null or empty.
 */
@Composable
fun HorizontalEmojiList(
    list: List<Template>?,
    onClick: (Template) -> Unit,
) {
    if (!list.isNullOrEmpty()) {
        LazyRow(
            modifier = Modifier
                .padding(horizontal = 10.dp)
                .padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            itemsIndexed(
                items = list,
            ) { index, template ->
                Image(
                    painter = rememberAsyncImagePainter(urlPrefix + template.thumbnailImage),
                    contentDescription = "Emoji",
                    modifier = Modifier
                        .size(30.dp)
                        .noEffectClickable {
                            // list[index] is the same item as template, since itemsIndexed walks
                            // this list in order.
                            onClick.invoke(list[index])
                        },
                    contentScale = ContentScale.Crop
                )
            }
        }
    }
}
