/*
 * Renders the profile-setup step of the user guide: birth year, nickname, gender and avatar,
 * followed by a confirm button. The constructor captures a snapshot of the current values and
 * shared state, and invoke lays them out inside the caller's Box. Every edit goes the other way,
 * into the CommunityViewModel, a dialog, navigation or a coroutine launched on the given scope;
 * nothing is written back into these fields. So the caller has to build this object again with the
 * model's new values for any change to show on screen.
 */
package com.synelor.ducduc.ui.screens.userguide.step2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import coil.compose.AsyncImage

import com.synelor.ducduc.R
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.ui.components.common.TitleDescText
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.ui.screens.userguide.common.UserGuideConfirmButton
import com.synelor.ducduc.ui.screens.userguide.common.UserGuideTopBar
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import unnamed.GenderSelector

/**
 * Values passed here are read-only for a single composition. focusRequester, isFocused and
 * isEnabled are MutableState or requester objects owned by the caller, so they are the only
 * channels shared in both directions.
 */
class UserGuideInfoEditScreenContent(
    private val scope: CoroutineScope,
    private val model: CommunityViewModel,
    private val selectYear: Int?,
    private val selectGender: String?,
    private val nickname: String?,
    private val userHeadImg: String?,
    private val focusRequester: FocusRequester,
    private val isFocused: MutableState<Boolean>,
    private val navController: NavController,
    private val isEnabled: MutableState<Boolean>
) {
    /**
     * Invoked as a composable function from inside the caller's Box. The with(boxScope) receiver
     * lets the body run with BoxScope available.
     */
    @Composable
    operator fun invoke(
        boxScope: BoxScope
    ) = with(boxScope) {

        // The outer column holds three things in order: the top bar, a weighted content column and
        // the confirm button. The weight on the middle column pushes the button to the bottom
        // edge.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 16.dp, top = 40.dp, end = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            UserGuideTopBar(title = stringResource(R.string.which_generation_are_you_from)) {
                // The back action runs launchStep1 in the caller's scope, not in a
                // composition-bound scope, so it keeps running after this content leaves the
                // screen.
                scope.launch { launchStep1(model) }
            }
            // weight(1f) makes this column take all the height the top bar and button leave free,
            // so its fillMaxSize is limited to that leftover space.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ){
                // 标题
                TitleDescText(
                    text = stringResource(R.string.year_birth)
                )
                //选择年份
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.Black)
                        .height(44.dp)
                        .padding(horizontal = 12.dp)
                        .noEffectClickable { DialogHelper.showYearSelectDialog() },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ){
                    // Shows the please_select placeholder while selectYear is null. A picked year
                    // comes only from the dialog opened by the row's click, and shows up only
                    // after the caller passes the new year back in.
                    Text(
                        text = selectYear?.toString()?:stringResource(R.string.please_select),
                        color = Color.White.copy(alpha = 0.5f),
                        fontSize = 14.sp
                    )
                }
                // 标题
                TitleDescText(
                    text = stringResource(R.string.fill_the_nickname)
                )
                //nickname
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.Black),
                    contentAlignment = Alignment.TopStart
                ){
                    // The field shows only the nickname captured in the constructor. Typed text
                    // lands in model.userGuideNickname and becomes visible only once the caller
                    // recomposes with that value; until then the field keeps showing the old text.
                    BasicTextField(
                        value = nickname ?: "",
                        onValueChange = { newText ->
                            if (newText.length <= 20) {
                                // The 20-character limit is checked on the raw input, before
                                // newlines are collapsed. A 21-character edit is therefore dropped
                                // even if collapsing would shorten it. Any run of three or more
                                // newlines becomes exactly two, so "a\n\n\nb" is stored as
                                // "a\n\nb".
                                val newValue = newText.replace(Regex("\n{3,}"), "\n\n")
                                // This is the only write path for the nickname. Edits longer than
                                // 20 characters are dropped silently, and the field keeps its
                                // previous value.
                                model.userGuideNickname = newValue
                            }
                        },
                        modifier = Modifier
                            .padding(5.dp)
                            .fillMaxSize()
                            .focusRequester(focusRequester)
                            .onFocusChanged {
                                // Reports focus to the caller's shared state. Together with
                                // focusRequester, this lets the surrounding screen move focus into
                                // the field and react to it, for example around the keyboard.
                                isFocused.value = it.isFocused
                            },
                        enabled = true,
                        textStyle = TextStyle(
                            color = Color.White.copy(alpha = 0.5f),
                            fontSize = 14.sp,
                            fontFamily = sourceHanRegular,
                            letterSpacing = 1.sp,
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
                        ),
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.Characters,
                            keyboardType = KeyboardType.Ascii
                        ),
                        singleLine = true,
                        cursorBrush = SolidColor(Color.White),
                        decorationBox = nicknameDecoration(nickname)
                    )
                    // This counter overlay sits inside the same Box as the text field and is
                    // aligned to CenterEnd, so it draws on top of the right end of the input area.
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .height(24.dp)
                            .background(Color.Black.copy(alpha = 0.6f)),
                        contentAlignment = Alignment.Center
                    ){
                        // A null nickname counts as 0, so it shows "0/20", and "ABC" shows "3/20".
                        // The text turns red only at exactly 20, the most the edit handler
                        // accepts.
                        Text(
                            text = "${nickname?.length?:0}/20",
                            color = if (nickname?.length == 20) Color.Red else Color.White.copy(alpha = 0.6f),
                            fontSize = 12.sp,
                        )
                    }
                }
                // 标题
                TitleDescText(
                    text = stringResource(R.string.select_gender)
                )

                // The chosen gender goes straight to model.selectedUserGender, while initialGender
                // comes from the constructor snapshot. How the selector handles later changes to
                // that initial value depends on GenderSelector itself.
                GenderSelector(
                    onGenderSelected = { gender ->
                        model.selectedUserGender = gender
                    },
                    initialGender = selectGender
                )

                // 标题
                TitleDescText(
                    false,
                    text = stringResource(R.string.upload_your_profile_picture)
                )

                // The avatar area is a 120 by 120 dp box with rounded corners. The upload label is
                // drawn over its bottom strip.
                Box(
                    modifier = Modifier
                        .padding(start = 16.dp, top = 16.dp),
                    contentAlignment = Alignment.TopStart
                ){
                    Box(
                        modifier = Modifier
                            .size(120.dp, 120.dp)
                            .clip(
                                RoundedCornerShape(8.dp)
                            ),
                        contentAlignment = Alignment.TopStart
                    ){
                        // Both null and empty userHeadImg fall back to the bundled default image.
                        // Only a non-empty value is turned into a remote URL.
                        if(userHeadImg.isNullOrEmpty()){
                            // The default image is tappable too, so the avatar editor can be
                            // reached before any picture exists.
                            Image(
                                painter = painterResource(R.drawable.icon_head_default),
                                contentDescription = "UserHead",
                                modifier = Modifier
                                    .fillMaxSize()
                                    .noEffectClickable{
                                        // The same navigation call with joinType 2 appears in both
                                        // branches, so tapping the placeholder or the loaded image
                                        // opens the same avatar flow.
                                        GlobalNavigator.navigateUpdateUserAvatarSafely(navController, joinType = 2)
                                    },
                                contentScale = ContentScale.Crop
                            )
                        }else{
                            // The image address is urlPrefix followed directly by userHeadImg,
                            // with no separator added, so the stored value must already fit onto
                            // the prefix as it is.
                            AsyncImage(
                                model = "${urlPrefix}${userHeadImg}",
                                contentDescription = "UserHead",
                                modifier = Modifier
                                    .fillMaxSize()
                                    .noEffectClickable{
                                        GlobalNavigator.navigateUpdateUserAvatarSafely(navController, joinType = 2)
                                    },
                                contentScale = ContentScale.Crop
                            )
                        }

                        // Declared after the image, so it is drawn on top of it. BottomCenter
                        // alignment places the semi-transparent 24 dp strip along the avatar's
                        // lower edge.
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .fillMaxWidth()
                                .height(24.dp)
                                .background(Color.Black.copy(alpha = 0.6f)),
                            contentAlignment = Alignment.Center
                        ){
                            // The lineHeight matches the 12 sp font size, so the label fits
                            // centred in the 24 dp strip.
                            Text(
                                text = stringResource(R.string.upload_picture),
                                color = Color.White.copy(alpha = 0.9f),
                                fontSize = 12.sp,
                                fontFamily = sourceHanMedium,
                                lineHeight = 12.sp
                            )
                        }
                    }
                }

            }
            // This local flag is remembered at this position in the composition and starts out
            // true. It is changed only by the callback passed to launchStep2, which can disable
            // the button while that step runs and turn it back on.
            var isEnable by remember { mutableStateOf(true) }
            // The button is clickable only when the caller's isEnabled and the local isEnable are
            // both true. If either is false, further launchStep2 calls are blocked, and it
            // receives the snapshot values of year, gender, nickname and avatar, not the model's
            // newer ones.
            UserGuideConfirmButton(
                onClick = {
                    scope.launch { launchStep2(model, selectYear, selectGender, nickname, userHeadImg) { isEnable = it } }
                },
                enabled = isEnabled.value && isEnable,
                text = stringResource(R.string.generate_cosmic_identity)
            )
        }
    }
}
