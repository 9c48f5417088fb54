/*
 * Picks the screen for a NavigationItem inside a NavHost destination and hands it the back stack
 * entry and padding. Most items call a route object with the AnimatedContentScope and the entry.
 * The others build an object and call its invoke from inside with. The AlbumArt, LineArt, Doodle
 * and InPaint items each choose between two destinations depending on the route pattern. Items
 * without a branch only log a warning and render nothing.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.LayoutDirection
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.utils.GlobalHolder
import timber.log.Timber

/**
 * 导航图里每个目的地的页面：AppNavHost 在 composable() 里调用，这里交给对应的路由适配器
 * （ProfileRoute、SettingsDestination、PostDetailComposable……）。
 *
 * AppNavHost passes its inset as PaddingValues(horizontal = horizontalPadding); that value is what the
 * adapters take as topPadding. Inside a NavHost destination the NavBackStackEntry is the
 * ViewModelStoreOwner. The adapters want an AnimatedContentScope, which an extension on
 * NavigationItem can't take from composable(), so a single-state AnimatedContent supplies one; its
 * state never changes, so it never animates.
 */
@Composable
fun NavigationItem.Content(
    padding: PaddingValues,
    navController: NavHostController,
    model: SharedViewModel? = null,
) {
    // The cast throws if this runs anywhere other than a NavHost destination, because there the
    // owner is not a NavBackStackEntry.
    val entry = LocalViewModelStoreOwner.current as NavBackStackEntry
    // Using LayoutDirection.Ltr always takes the left inset, whatever the actual layout direction.
    // For example, PaddingValues(horizontal = 16.dp) gives 16.dp.
    val topPadding = padding.calculateStartPadding(LayoutDirection.Ltr)
    // AlbumArt/LineArt/Doodle/InPaint: the route with uri= opens the board on a picked image
    val withUri = entry.destination.route?.contains("uri=") == true
    // withUri is taken from destination.route, which is the registered route pattern, so it
    // depends on which composable() matched and not on argument values. The label falls back to
    // the item's own route when the destination has none.
    AnimatedContent(targetState = entry, label = entry.destination.route ?: route) { stack ->
        when (this@Content) {
            // this is the AnimatedContentScope from the lambda above and stack is the same entry
            // passed as targetState.
            NavigationItem.Recommend -> RecommendRoute(navController, topPadding)(this, stack)
            // Community receives no padding. Inside with, invoke(stack) runs with the composable
            // object as receiver while the AnimatedContentScope stays an outer implicit receiver.
            NavigationItem.Community -> with(CommunityComposable(navController)) { invoke(stack) }
            NavigationItem.Message -> MessageRoute(navController, topPadding)(this, stack)
            NavigationItem.Profile -> ProfileRoute(navController, topPadding)(this, stack)
            // Here the padding is passed as topPadding.value, the bare Float in dp, so 16.dp
            // arrives as 16f.
            NavigationItem.UserInfo -> with(ThirdProfileComposable(navController, topPadding.value)) { invoke(stack) }
            NavigationItem.WebView -> WebViewDestination(navController, topPadding)(this, stack)
            NavigationItem.InteractMessages -> InteractMessagesRoute(navController, topPadding)(this, stack)
            NavigationItem.Follow -> FollowRoute(navController, topPadding)(this, stack)
            // Login and PhoneLogin are separate destinations, but PhoneLoginRoute renders the same
            // LoginScreen.
            NavigationItem.Login -> LoginRoute(navController, topPadding)(this, stack)
            NavigationItem.PhoneLogin -> PhoneLoginRoute(navController, topPadding)(this, stack)
            NavigationItem.Search -> SearchRoute(navController, topPadding)(this, stack)
            NavigationItem.Draw -> DrawRoute(navController, topPadding)(this, stack)
            NavigationItem.UserGuide -> UserGuideRoute(navController, topPadding)(this, stack)
            NavigationItem.AIMagic -> with(AIMagicComposable(navController, topPadding.value)) { invoke(stack) }
            NavigationItem.Template -> with(TemplateComposable(navController, topPadding.value)) { invoke(stack) }
            // PostDetail takes no padding. It uses the model passed in, or
            // GlobalHolder.sharedViewModel() when that is null.
            NavigationItem.PostDetail -> with(PostDetailComposable(model ?: GlobalHolder.sharedViewModel(), navController)) { invoke(stack) }
            NavigationItem.CircleDetail -> with(CircleDetailComposable(navController, topPadding.value)) { invoke(stack) }
            NavigationItem.CircleIntroduce -> with(CircleIntroduceComposable(navController, topPadding.value)) { invoke(stack) }
            NavigationItem.TopicDetail -> with(TopicDetailComposable(navController, topPadding.value)) { invoke(stack) }
            // TopicEdit and CreateTopic receive only the controller.
            NavigationItem.TopicEdit -> with(TopicEditorComposable(navController)) { invoke(stack) }
            NavigationItem.CreateTopic -> TerrierEditorDestination(navController)(this, stack)
            NavigationItem.ActivityYO -> ShareActivityDestination(navController, topPadding)(this, stack)
            NavigationItem.ActivityLanding -> ActivityLandingRoute(navController, topPadding)(this, stack)
            NavigationItem.EditProfile -> EditProfileDestination(navController, topPadding)(this, stack)
            NavigationItem.UpdateUserAvatar -> ProfileImagePickerDestination(navController, topPadding)(this, stack)
            NavigationItem.ImageCrop -> ImageCropDestination(navController, topPadding)(this, stack)
            NavigationItem.Settings -> SettingsDestination(navController, topPadding)(this, stack)
            NavigationItem.TeenMode -> TeenModeDestination(navController, topPadding)(this, stack)
            NavigationItem.AccountSecurity -> AccountSecurityDestination(navController, topPadding)(this, stack)
            NavigationItem.LanguageSetting -> LanguageSettingsDestination(navController, topPadding)(this, stack)
            NavigationItem.NotificationSettings -> NotificationSettingsDestination(navController, topPadding)(this, stack)
            NavigationItem.ContactUs -> ContactUsDestination(navController, topPadding)(this, stack)
            NavigationItem.AboutWIL -> AboutDestination(navController, topPadding)(this, stack)
            NavigationItem.DevTool -> DevToolsDestination(navController, topPadding)(this, stack)
            NavigationItem.BackgroundPreview -> BackgroundPreviewDestination(navController, topPadding)(this, stack)
            NavigationItem.BackgroundCrop -> BackgroundCropDestination(navController, topPadding)(this, stack)
            NavigationItem.Freestyle -> FreeStyleModeDestination(navController, topPadding)(this, stack)
            // With the uri pattern the board opens on a picked image. Otherwise AlbumArt uses the
            // ratio destination.
            NavigationItem.AlbumArt -> if (withUri) {
                AlbumArtModeWithUriDestination(navController, topPadding)(this, stack)
            } else {
                AlbumArtModeWithRatioDestination(navController, topPadding)(this, stack)
            }
            NavigationItem.LineArt -> if (withUri) {
                LineArtModeWithUriDestination(navController, topPadding)(this, stack)
            } else {
                // Without uri, LineArt opens the draft-based destination rather than a ratio one.
                LineArtModeWithDraftDestination(navController, topPadding)(this, stack)
            }
            NavigationItem.Doodle -> if (withUri) {
                DoodleModeUriDestination(navController, topPadding)(this, stack)
            } else {
                DoodleModeDestination(navController, topPadding)(this, stack)
            }
            NavigationItem.InPaint -> if (withUri) {
                InpaintModeUriDestination(navController, topPadding)(this, stack)
            } else {
                InpaintModeDestination(navController, topPadding)(this, stack)
            }
            NavigationItem.Publish -> PublishDestination(navController, topPadding)(this, stack)
            NavigationItem.PostPublish -> PublishPostDestination(navController, topPadding)(this, stack)
            NavigationItem.PublishCrop -> PublishImageCropDestination(navController, topPadding)(this, stack)
            NavigationItem.ImagePreview -> ImagePreviewDestination(navController, topPadding)(this, stack)
            NavigationItem.DrawImageCrop -> DrawImageCropDestination(navController, topPadding)(this, stack)
            NavigationItem.Sticker -> StickerRoute(navController, topPadding)(this, stack)
            NavigationItem.TextEditor -> TextEditorRoute(navController, topPadding)(this, stack)
            NavigationItem.ModeSelection -> ModeSelectRoute(navController, topPadding)(this, stack)
            NavigationItem.BlackAccountList -> BlackAccountListRoute(navController, topPadding)(this, stack)
            NavigationItem.SystemMessage -> SystemMessageRoute(navController, topPadding)(this, stack)
            NavigationItem.Task -> TaskRoute(navController, topPadding)(this, stack)
            // Currency is the last mapped item. Any item not listed above falls through to else.
            NavigationItem.Currency -> CurrencyRoute(navController, topPadding)(this, stack)
            // Home, TEMPLATE, Inspiration and AlbumDetail have no composable() in AppNavHost
            else -> Timber.w("No screen for route $route")
        }
    }
}
