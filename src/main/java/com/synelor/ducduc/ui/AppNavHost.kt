/*
 * Declares the app's navigation host: it maps each registered route pattern to the screen content
 * of a NavigationItem and picks the animation for every screen change. AppNavHost builds four
 * host-wide transition lambdas. Each one asks the same questions in the same order. First, should
 * the change skip animation (isNoAnimationNavigation, driven by the two route lists above and the
 * avatar text)? Next, is it a switch between bottom-navigation tabs, which gets a 300 ms fade?
 * Otherwise it uses the 300 ms horizontal slides from getTransitionAnimation. The host starts at
 * the nested magic_graph, whose first screen is Recommend, and most screens receive the controller
 * plus a horizontal-only padding.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navigation

/**
 * 不需要动画的导航路由（来自页面）
 */
val noAnimationNavigationFromRoutes = listOf(
    "mode_select",
    "background_preview",
)

/**
 * 不需要动画的导航路由（到页面）
 */
val noAnimationNavigationToRoutes = listOf(
    "draw_image_crop?",
    "background_crop?",
    "image_crop?",
)

/**
 * BottomNavigation 之间的导航路由
 */
val bottomNavRoutes = listOf(
    NavigationItem.Recommend.route,
    NavigationItem.Inspiration.route,
    NavigationItem.Profile.route
)

// Fade and slide transitions shared by the NavHost
private fun getTransitionAnimation() = object {
    // Tab switches use this plain fade. It takes no scope receiver, so the NavHost lambdas call it
    // with no arguments. Like the other five transitions here, it runs for 300 ms.
    val fadeInTransition: () -> EnterTransition =
        { fadeIn(animationSpec = tween(300)) }
    // Paired with fadeInTransition for tab switches: the outgoing tab fades out over the same 300
    // ms while the new one fades in, so the two overlap instead of moving sideways.
    val fadeOutTransition: () -> ExitTransition =
        { fadeOut(animationSpec = tween(300)) }

    // Forward navigation: SlideDirection.Left moves the incoming screen in from the right edge
    // toward the left. It is typed as an extension on AnimatedContentTransitionScope<*> so it
    // accepts the NavBackStackEntry scope that the host lambdas pass in as this.
    val enterTransition: AnimatedContentTransitionScope<*>.() -> EnterTransition =
        {
            slideIntoContainer(
                AnimatedContentTransitionScope.SlideDirection.Left,
                tween(300),
            )
        }
    // On a forward push, the screen being covered slides off to the left at the same speed as
    // enterTransition, so the two screens move together as one push.
    val exitTransition: AnimatedContentTransitionScope<*>.() -> ExitTransition =
        {
            slideOutOfContainer(
                AnimatedContentTransitionScope.SlideDirection.Left,
                tween(300),
            )
        }
    // Back navigation mirrors the push. The screen that reappears comes in from the left edge,
    // moving right.
    val popEnterTransition: AnimatedContentTransitionScope<*>.() -> EnterTransition =
        {
            slideIntoContainer(
                AnimatedContentTransitionScope.SlideDirection.Right,
                tween(300),
            )
        }
    // The popped screen leaves toward the right, matching popEnterTransition. Using Left here
    // would make a back press look like a forward push.
    val popExitTransition: AnimatedContentTransitionScope<*>.() -> ExitTransition =
        {
            slideOutOfContainer(
                AnimatedContentTransitionScope.SlideDirection.Right,
                tween(300),
            )
        }
}

/**
 * Hosts the navigation graph on navController and opens startDestination, which by default is the
 * nested magic_graph starting at Recommend. horizontalPadding is wrapped into the PaddingValues
 * that most screens receive. model is obtained from Hilt for the nearest ViewModel store owner at
 * the call site and is passed only to PostDetail. The four transition lambdas built below are the
 * defaults for every destination that does not supply its own.
 */
@Suppress("LongMethod", "CognitiveComplexMethod")
@Composable
fun AppNavHost(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    horizontalPadding: Dp = 0.dp,
    verticalPadding: Dp = 0.dp,
    model: SharedViewModel = hiltViewModel(),
    startDestination: String = "magic_graph",
) {
    // getTransitionAnimation creates a new object on every call, so this value is a fresh instance
    // on each composition of AppNavHost. Its members can be reached by name only because a private
    // function keeps its anonymous object type visible to callers in the same file.
    val transitionAnimation = getTransitionAnimation()

    // For the transition animation to adjust the enter/exit animations of different routes
    val isBottomNavTransition: (NavBackStackEntry?, NavBackStackEntry?) -> Boolean =
        remember {
            { initialState, targetState ->
                val initialRoute = initialState?.destination?.route
                val targetRoute = targetState?.destination?.route
                // Both ends must be an exact match in bottomNavRoutes, so only a change from one
                // tab to another counts. Opening a tab from another screen, or leaving a tab for a
                // detail screen, falls through to the slides. Example: Recommend to Profile gives
                // true; Profile to edit_profile gives false, because edit_profile is not in the
                // list.
                initialRoute in bottomNavRoutes && targetRoute in bottomNavRoutes
            }
        }

    // Decides which screen changes skip animation. Matching is by substring on the destination's
    // route pattern, so a pattern with query placeholders still matches a listed prefix such as
    // image_crop?. The branches are tried in order and the first match wins. Any change to or from
    // a route whose text contains UPDATE_USER_AVATAR is also instant, in both directions.
    val isNoAnimationNavigation: (NavBackStackEntry?, NavBackStackEntry?) -> Boolean =
        remember {
            { initialState, targetState ->
                val initialRoute = initialState?.destination?.route
                val targetRoute = targetState?.destination?.route

                when {
                    // Any change that starts on a route containing mode_select or
                    // background_preview is instant, whether it is a push or a pop. Example:
                    // pushing background_crop?uri={uri} from background_preview, or popping
                    // background_preview, both return true here.
                    noAnimationNavigationFromRoutes.any { initialRoute != null && initialRoute.contains(it) } -> {
                        true
                    }

                    // The route pattern is tested, not the filled-in address. So
                    // image_crop?uri={uri}&type={type} contains image_crop? and opens with no
                    // animation. The test covers only the target end. When popping from a crop
                    // screen back to its caller, the crop screen is initialState, which this list
                    // does not check, so that pop still slides unless another branch matches.
                    noAnimationNavigationToRoutes.any { targetRoute != null && targetRoute.contains(it) } -> {
                        true
                    }

                    else -> {
                        (targetRoute?.contains("UPDATE_USER_AVATAR") == true) ||
                                (initialRoute?.contains("UPDATE_USER_AVATAR") == true)
                    }
                }
            }
        }

    // Enter animation for the incoming screen on forward navigation. The order is fixed: the
    // no-animation check first, then the tab fade, then the left slide. A change that passes both
    // of the first two checks therefore gets EnterTransition.None. The lambda is rebuilt whenever
    // the remembered transitionAnimation instance differs from the previous one.
    val enterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition =
        remember(transitionAnimation) {
            {
                when {
                    // EnterTransition.None shows the new screen at once. exitTransition runs the
                    // same check on the same two entries and returns ExitTransition.None, so both
                    // halves of the change are instant together.
                    isNoAnimationNavigation(initialState, targetState) -> EnterTransition.None
                    isBottomNavTransition(initialState, targetState) -> {
                        transitionAnimation.fadeInTransition()
                    }

                    else -> {
                        // Passing this hands the NavBackStackEntry scope to the star-projected
                        // extension lambda, which needs that scope to call slideIntoContainer.
                        transitionAnimation.enterTransition(this)
                    }
                }
            }
        }

    // Exit for the screen being left on forward navigation. It uses the same three checks in the
    // same order as enterTransition, with the same initialState and targetState, so both sides of
    // one change always agree on none, fade or slide.
    val exitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition =
        remember(transitionAnimation) {
            {
                when {
                    isNoAnimationNavigation(initialState, targetState) -> ExitTransition.None
                    isBottomNavTransition(initialState, targetState) -> {
                        transitionAnimation.fadeOutTransition()
                    }

                    else -> {
                        // Moves the old screen out to the left while enterTransition brings the
                        // new one in from the right.
                        transitionAnimation.exitTransition(this)
                    }
                }
            }
        }

    // Used when an entry is popped and the screen beneath reappears. initialState is the popped
    // entry and targetState is the revealed one, so here the from-list applies to the popped
    // screen. Example: popping mode_select reveals the previous screen with no animation.
    val popEnterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition =
        remember(transitionAnimation) {
            {
                when {
                    isNoAnimationNavigation(initialState, targetState) -> EnterTransition.None
                    isBottomNavTransition(initialState, targetState) -> {
                        transitionAnimation.fadeInTransition()
                    }

                    else -> {
                        // Rightward slide, the mirror image of the forward push, so back
                        // navigation visibly reverses direction.
                        transitionAnimation.popEnterTransition(this)
                    }
                }
            }
        }

    // Exit for the popped screen. It runs the same three checks as popEnterTransition, so the pair
    // always picks the same kind of animation.
    val popExitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition =
        remember(transitionAnimation) {
            {
                when {
                    isNoAnimationNavigation(initialState, targetState) -> ExitTransition.None
                    isBottomNavTransition(initialState, targetState) -> {
                        transitionAnimation.fadeOutTransition()
                    }

                    else -> {
                        transitionAnimation.popExitTransition(this)
                    }
                }
            }
        }

    // These four lambdas are the host defaults. A destination that passes its own transition
    // lambdas takes precedence. When a destination's lambda returns null, the choice falls back to
    // the enclosing graph and then to these.
    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = modifier,
        enterTransition = enterTransition,
        exitTransition = exitTransition,
        popEnterTransition = popEnterTransition,
        popExitTransition = popExitTransition,
    ) {
        // Profile is one of the three bottom-navigation routes, so moves between it and the other
        // tabs fade rather than slide. It is registered at the top level, outside magic_graph.
        composable(
            NavigationItem.Profile.route,
        ) {
            NavigationItem.Profile.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        // userId is a nullable String query argument, so the query may leave it out. Adding
        // ?userId=42 passes the text 42, not a number.
        composable(
            NavigationItem.UserInfo.route + "?userId={userId}",
            arguments = listOf(navArgument("userId") {
                nullable = true
                type = NavType.StringType
            }),
        ) {
            NavigationItem.UserInfo.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        // uri and title are both nullable Strings, so either can be left out. A uri value
        // containing & or = would need URL encoding to stay inside its own query parameter.
        composable(
            NavigationItem.WebView.route + "?uri={uri}&title={title}",
            arguments = listOf(
                navArgument("uri") {
                    nullable = true
                    type = NavType.StringType
                },
                navArgument("title") {
                    nullable = true
                    type = NavType.StringType
                }),
        ) {
            NavigationItem.WebView.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        // Only type is declared as an argument, as a nullable String. The four lambdas returning
        // null defer this screen's animations to the host defaults above.
        composable(
            NavigationItem.InteractMessages.route + "?type={type}&refresh={refresh}",
            arguments = listOf(navArgument("type") {
                type = NavType.StringType
                nullable = true
            }),
            enterTransition = { null },
            exitTransition = { null },
            popEnterTransition = { null },
            popExitTransition = { null },
        ) {
            NavigationItem.InteractMessages.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        // index is declared as a non-nullable Int with no default, so a value such as ?index=1
        // must parse as an integer. As with InteractMessages, the null-returning transition
        // lambdas defer to the host defaults.
        composable(
            NavigationItem.Follow.route + "?index={index}",
            arguments = listOf(navArgument("index") { nullable = false; type = NavType.IntType }),
            enterTransition = { null },
            exitTransition = { null },
            popEnterTransition = { null },
            popExitTransition = { null },
        ) {
            NavigationItem.Follow.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        // Login and PhoneLogin take no route arguments. They use the standard horizontal padding
        // and the host transitions.
        composable(
            NavigationItem.Login.route,
        ) {
            NavigationItem.Login.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        composable(
            NavigationItem.PhoneLogin.route,
        ) {
            NavigationItem.PhoneLogin.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        // Search, Draw, Message and UserGuide are argument-free routes. Each gets horizontal-only
        // padding; no vertical padding is passed to them.
        composable(
            NavigationItem.Search.route,
        ) {
            NavigationItem.Search.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        composable(
            NavigationItem.Draw.route,
        ) {
            NavigationItem.Draw.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        composable(
            NavigationItem.Message.route,
        ) {
            NavigationItem.Message.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        composable(
            NavigationItem.UserGuide.route,
        ) {
            NavigationItem.UserGuide.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }

        // Main related
        navigation(
            startDestination = NavigationItem.Recommend.route,
            route = "magic_graph"
        ) {
            // Recommend is the start destination of magic_graph, which is also the default
            // startDestination of the host, so it is the first screen shown. Because it is a
            // bottom-navigation route, switches between it and the other tabs fade.
            composable(NavigationItem.Recommend.route) {
                NavigationItem.Recommend.Content(
                    PaddingValues(
                        horizontal = horizontalPadding
                    ),
                    navController
                )
            }
            // AIMagic declares ten optional String query arguments, all nullable, so a caller
            // passes only the ones that apply. For example, the AIMagic route followed by
            // ?tid=7&mode=edit, with the rest omitted. Numeric-looking ids such as tid=7 still
            // arrive as Strings.
            composable(
                route = NavigationItem.AIMagic.route + "?tid={tid}&entryPointPostId={entryPointPostId}&relatedAssetId={relatedAssetId}&relatedPostId={relatedPostId}&relatedElementId={relatedElementId}&carriagePostId={carriagePostId}&parentId={parentId}&mode={mode}&imageUrl={imageUrl}&templateId={templateId}",
                arguments = listOf(
                    navArgument("tid") {
                        nullable = true
                        type = NavType.StringType
                    },
                    navArgument("entryPointPostId") {
                        nullable = true
                        type = NavType.StringType
                    },
                    navArgument("relatedAssetId") {
                        nullable = true
                        type = NavType.StringType
                    },
                    navArgument("relatedPostId") {
                        nullable = true
                        type = NavType.StringType
                    },
                    navArgument("relatedElementId") {
                        nullable = true
                        type = NavType.StringType
                    },
                    navArgument("carriagePostId") {
                        nullable = true
                        type = NavType.StringType
                    },
                    navArgument("parentId") {
                        nullable = true
                        type = NavType.StringType
                    },
                    navArgument("mode") {
                        nullable = true
                        type = NavType.StringType
                    },
                    navArgument("imageUrl") {
                        nullable = true
                        type = NavType.StringType
                    },
                    navArgument("templateId") {
                        nullable = true
                        type = NavType.StringType
                    },
                )
            ) {
                NavigationItem.AIMagic.Content(
                    PaddingValues(
                        horizontal = horizontalPadding
                    ),
                    navController
                )
            }
        }
        // Community gets explicit zero padding instead of horizontalPadding, so its content is not
        // inset at the sides.
        composable(
            route = NavigationItem.Community.route,
        ) {
            NavigationItem.Community.Content(
                PaddingValues(0.dp),
                navController
            )
        }
        // tid is declared as a non-nullable String with no default, so a target such as
        // TEMPLATE?tid=abc carries it.
        composable(
            "TEMPLATE?tid={tid}",
            arguments = listOf(navArgument("tid") {
                type = NavType.StringType
            }),
        ) { stack ->
            NavigationItem.Template.Content(PaddingValues(horizontal = horizontalPadding), navController)
        }
        // PostDetail is the only destination here that receives the shared model. It also gets
        // empty padding rather than horizontalPadding.
        composable(
            route = NavigationItem.PostDetail.route,
        ) { NavigationItem.PostDetail.Content(PaddingValues(), navController, model) }
        composable(
            route = NavigationItem.CircleDetail.route,
        ) { NavigationItem.CircleDetail.Content(PaddingValues(horizontal = horizontalPadding), navController) }
        composable(
            route = NavigationItem.CircleIntroduce.route,
        ) { NavigationItem.CircleIntroduce.Content(PaddingValues(horizontal = horizontalPadding), navController) }
        composable(
            route = NavigationItem.TopicDetail.route,
        ) { NavigationItem.TopicDetail.Content(PaddingValues(horizontal = horizontalPadding), navController) }

        // Like PostDetail, TopicEdit and CreateTopic receive PaddingValues(), which means zero
        // padding on every side.
        composable(
            route = NavigationItem.TopicEdit.route,
        ) { NavigationItem.TopicEdit.Content(PaddingValues(), navController) }

        composable(
            route = NavigationItem.CreateTopic.route,
        ) { NavigationItem.CreateTopic.Content(PaddingValues(), navController) }

        // code is a String with no default that cannot be null, while stageId is nullable and may
        // be left out of the query.
        composable(
            "activity?code={code}&stageId={stageId}",
            arguments = listOf(navArgument("code") {
                type = NavType.StringType
            },
                navArgument("stageId") {
                    nullable = true
                    type = NavType.StringType
                })
        ) {
            NavigationItem.ActivityYO.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        composable(
            "edit_profile",
        ) {
            NavigationItem.EditProfile.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        // type is a non-nullable Int. isNoAnimationNavigation makes changes to or from any route
        // containing UPDATE_USER_AVATAR instant; that applies to this screen whenever its route
        // text contains those words.
        composable(
            NavigationItem.UpdateUserAvatar.route + "?type={type}",
            arguments = listOf(navArgument("type") { type = NavType.IntType }),
        ) {
            NavigationItem.UpdateUserAvatar.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        // The pattern contains image_crop?, which is in noAnimationNavigationToRoutes, so pushing
        // here is instant. uri may be left out, but type is a non-nullable Int, for example
        // image_crop?type=1.
        composable(
            "image_crop?uri={uri}&type={type}",
            arguments = listOf(navArgument("uri") {
                type = NavType.StringType
                nullable = true
            }, navArgument("type") { nullable = false; type = NavType.IntType }),
        ) {
            NavigationItem.ImageCrop.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        // settings, teen_mode, account_security, language_setting, notification_settings,
        // contact_us, about and DEVTOOL are plain argument-free routes. Each receives only the
        // horizontal padding.
        composable("settings") {
            NavigationItem.Settings.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        composable("teen_mode") {
            NavigationItem.TeenMode.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        composable("account_security") {
            NavigationItem.AccountSecurity.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        composable("language_setting") {
            NavigationItem.LanguageSetting.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        composable("notification_settings") {
            NavigationItem.NotificationSettings.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        composable("contact_us") {
            NavigationItem.ContactUs.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        composable("about") {
            NavigationItem.AboutWIL.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        composable("DEVTOOL") {
            NavigationItem.DevTool.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        // Leaving background_preview, forward or back, never animates, because the name is in
        // noAnimationNavigationFromRoutes. Entering it still slides normally unless the screen it
        // comes from is itself listed.
        composable(
            "background_preview",
        ) {
            NavigationItem.BackgroundPreview.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        // uri is a non-nullable String with no default. Because the pattern contains
        // background_crop?, pushes to this screen are instant.
        composable(
            "background_crop?uri={uri}", arguments = listOf(
                navArgument("uri") {
                    type = NavType.StringType
                },
            )
        ) {
            NavigationItem.BackgroundCrop.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        // ratio is parsed as Float and draft as Boolean from text such as
        // freestyle?ratio=0.75&draft=true. Neither argument has a default, and neither is
        // nullable.
        composable(
            "freestyle?ratio={ratio}&draft={draft}",
            arguments = listOf(navArgument("ratio") {
                type = NavType.FloatType
            }, navArgument("draft") {
                type = NavType.BoolType
            }),
        ) {
            NavigationItem.Freestyle.Content(
                PaddingValues(horizontal = horizontalPadding),
                navController
            )
        }
        // album_art is registered twice, and the two patterns differ in their second query key.
        // This one takes draft, the next takes uri. Both show the same AlbumArt content, and both
        // parse ratio as Float.
        composable(
            "album_art?ratio={ratio}&draft={draft}",
            arguments = listOf(
                navArgument("draft") {
                    type = NavType.BoolType
                },
                navArgument("ratio") {
                    type = NavType.FloatType
                }),
        ) {
            NavigationItem.AlbumArt.Content(
                PaddingValues(horizontal = horizontalPadding),
                navController
            )
        }
        // The uri variant of album_art. The same pairing of a draft pattern and a uri pattern for
        // one screen repeats below for line_art, doodle and inpaint.
        composable(
            "album_art?ratio={ratio}&uri={uri}",
            arguments = listOf(navArgument("uri") {
                type = NavType.StringType
            }, navArgument("ratio") {
                type = NavType.FloatType
            }),
        ) {
            NavigationItem.AlbumArt.Content(
                PaddingValues(horizontal = horizontalPadding),
                navController
            )
        }
        // The draft variant of line_art. ratio is a Float and draft a Boolean, both without
        // defaults.
        composable(
            "line_art?ratio={ratio}&draft={draft}", arguments = listOf(
                navArgument("draft") {
                    type = NavType.BoolType
                },
                navArgument("ratio") {
                    type = NavType.FloatType
                }),
        ) {
            NavigationItem.LineArt.Content(
                PaddingValues(horizontal = horizontalPadding),
                navController
            )
        }
        // The uri variant of line_art. uri is a non-nullable String here, unlike the nullable uri
        // of image_crop.
        composable(
            "line_art?uri={uri}&ratio={ratio}", arguments = listOf(
                navArgument("uri") {
                    type = NavType.StringType
                },
                navArgument("ratio") {
                    type = NavType.FloatType
                }
            ),
        ) {
            NavigationItem.LineArt.Content(
                PaddingValues(horizontal = horizontalPadding),
                navController
            )
        }
        // The draft and uri pair for doodle follows the same layout as line_art. Both patterns
        // render Doodle content.
        composable(
            "doodle?ratio={ratio}&draft={draft}", arguments = listOf(
                navArgument("draft") {
                    type = NavType.BoolType
                },
                navArgument("ratio") {
                    type = NavType.FloatType
                }),
        ) {
            NavigationItem.Doodle.Content(
                PaddingValues(horizontal = horizontalPadding),
                navController
            )
        }
        composable(
            "doodle?uri={uri}&ratio={ratio}", arguments = listOf(
                navArgument("uri") {
                    type = NavType.StringType
                },
                navArgument("ratio") {
                    type = NavType.FloatType
                }
            ),
        ) {
            NavigationItem.Doodle.Content(
                PaddingValues(horizontal = horizontalPadding),
                navController
            )
        }
        // The inpaint pair follows the same layout: a Boolean draft pattern and a String uri
        // pattern, each with a Float ratio.
        composable(
            "inpaint?ratio={ratio}&draft={draft}", arguments = listOf(
                navArgument("draft") {
                    type = NavType.BoolType
                },
                navArgument("ratio") {
                    type = NavType.FloatType
                }),
        ) {
            NavigationItem.InPaint.Content(
                PaddingValues(horizontal = horizontalPadding),
                navController
            )
        }
        composable(
            "inpaint?uri={uri}&ratio={ratio}", arguments = listOf(
                navArgument("uri") {
                    type = NavType.StringType
                },
                navArgument("ratio") {
                    type = NavType.FloatType
                }
            ),
        ) {
            NavigationItem.InPaint.Content(
                PaddingValues(horizontal = horizontalPadding),
                navController
            )
        }
        // magic is a Boolean defaulting to false, so publish with no query opens with magic false,
        // while publish?magic=true sets it.
        composable(
            "publish?magic={magic}",
            arguments = listOf(navArgument("magic") {
                type = NavType.BoolType
                defaultValue = false
            }),
        ) {
            NavigationItem.Publish.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        composable("POST_PUBLISH") {
            NavigationItem.PostPublish.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        // uri is a non-nullable String. publish_crop? is not in noAnimationNavigationToRoutes, so
        // unlike the other crop screens, pushes to this one slide in.
        composable(
            "publish_crop?uri={uri}", arguments = listOf(
                navArgument("uri") {
                    type = NavType.StringType
                },
            )
        ) {
            NavigationItem.PublishCrop.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        // user is a non-nullable String with no default, while url and cap are nullable and may be
        // left out of the query.
        composable(
            "general_image_preview?user={user}&url={url}&cap={cap}",
            arguments = listOf(
                navArgument("user") {
                    type = NavType.StringType
                },
                navArgument("url") {
                    type = NavType.StringType
                    nullable = true
                },
                navArgument("cap") {
                    type = NavType.StringType
                    nullable = true
                }),
        ) {
            NavigationItem.ImagePreview.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        // The pattern contains both draw_image_crop? and image_crop?, either of which puts it on
        // the no-animation list, so pushes here are instant.
        composable("draw_image_crop?uri={uri}", arguments = listOf(
            navArgument("uri") {
                type = NavType.StringType
            },
        )) {
            NavigationItem.DrawImageCrop.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        composable("sticker") {
            NavigationItem.Sticker.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        composable("text_editor") {
            NavigationItem.TextEditor.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        // Every change away from mode_select is instant in both directions, because its name is in
        // noAnimationNavigationFromRoutes.
        composable("mode_select") { stack ->
            NavigationItem.ModeSelection.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        composable("black_account_list") {
            NavigationItem.BlackAccountList.Content(
                PaddingValues(
                    horizontal = horizontalPadding
                ),
                navController
            )
        }
        // SystemMessage, Task and Currency use their NavigationItem routes as given and receive
        // only the horizontal padding.
        composable(NavigationItem.SystemMessage.route) {
            NavigationItem.SystemMessage.Content(
                PaddingValues(horizontal = horizontalPadding), navController
            )
        }
        composable(NavigationItem.Task.route) {
            NavigationItem.Task.Content(
                PaddingValues(horizontal = horizontalPadding),
                navController
            )
        }
        composable(NavigationItem.Currency.route) {
            NavigationItem.Currency.Content(
                PaddingValues(horizontal = horizontalPadding),
                navController
            )
        }
        // activityId is a non-nullable String with no default, for example
        // activity_landing?activityId=abc.
        composable(
            "activity_landing?activityId={activityId}",
            arguments = listOf(navArgument("activityId") {
                type = NavType.StringType
            }),
        ) {
            NavigationItem.ActivityLanding.Content(
                PaddingValues(horizontal = horizontalPadding),
                navController
            )
        }
    }
}
