/*
 * Wraps NavController.navigate so that a route the graph cannot handle is logged instead of
 * thrown, and a repeat request for the page still opening is dropped. Every public overload
 * forwards to navigateSafelyInternal in the same argument order, passing an empty builder where it
 * takes none and false where it takes no needClear. The internal function checks the current entry
 * first, then navigates with the optional popUpTo, and sets routeBeforeBoard only after navigate
 * succeeds.
 */
package com.synelor.ducduc.utils

import androidx.lifecycle.Lifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import com.synelor.ducduc.ui.SharedViewModel
import timber.log.Timber

/**
 * 安全跳转：目标路由不在导航图里时只记日志、不崩溃；与刚打开、还没进入 RESUMED 的当前页面完全相同
 * （路由和参数都一样，即连点或同一时刻的重复请求）时不再重复入栈。
 *
 * fromRoute is the route being left. With a SharedViewModel it is kept as routeBeforeBoard (the
 * current route when the caller gives none); with needClear the fromRoute entry is also popped, so
 * Back skips it.
 */
fun NavController.navigateSafely(
    route: String,
    fromRoute: String? = null,
    needClear: Boolean = false,
    sharedViewModel: SharedViewModel? = null,
    builder: NavOptionsBuilder.() -> Unit = {},
) = navigateSafelyInternal(route, fromRoute, needClear, sharedViewModel, builder)

// The overloads below take the same arguments under the other names callers use.
@JvmName("navigateSafelyViewModel")
fun NavController.navigateSafely(route: String, fromRoute: String? = null, viewModel: SharedViewModel) =
    navigateSafelyInternal(route, fromRoute, false, viewModel) {}

@JvmName("navigateSafelyRoutePath")
fun NavController.navigateSafely(routePath: String, fromRoute: String?, needClear: Boolean, model: SharedViewModel) =
    navigateSafelyInternal(routePath, fromRoute, needClear, model) {}

@JvmName("navigateSafelyUpdateShareMutual")
fun NavController.navigateSafely(route: String, updateShareMutual: SharedViewModel) =
    navigateSafelyInternal(route, null, false, updateShareMutual) {}

@JvmName("navigateSafelyWith")
fun navigateSafely(
    navController: NavController,
    route: String,
    fromRoute: String? = null,
    needClear: Boolean = false,
    sharedViewModel: SharedViewModel? = null,
    builder: NavOptionsBuilder.() -> Unit = {},
) = navController.navigateSafelyInternal(route, fromRoute, needClear, sharedViewModel, builder)

@JvmName("navigateSafelyWithViewModel")
fun navigateSafely(navController: NavController, route: String, fromRoute: String? = null, viewModel: SharedViewModel) =
    navController.navigateSafelyInternal(route, fromRoute, false, viewModel) {}

private fun NavController.navigateSafelyInternal(
    route: String,
    fromRoute: String?,
    needClear: Boolean,
    sharedViewModel: SharedViewModel?,
    builder: NavOptionsBuilder.() -> Unit,
) {
    // Read before navigating, so it still refers to the page being left when routeBeforeBoard is
    // set at the end.
    val current = currentBackStackEntry
    // Only an entry below RESUMED counts as a repeat; once the same page is resumed, a new request
    // for the same route navigates again.
    if (current != null && !current.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
        current.filledRoute() == route
    ) {
        Timber.w("navigateSafely: %s is already being opened", route)
        return
    }
    try {
        navigate(route) {
            // popUpTo is added only when needClear and fromRoute are both set; builder runs
            // afterwards and can add further options.
            if (needClear && fromRoute != null) {
                popUpTo(fromRoute) { inclusive = true }
            }
            builder()
        }
    } catch (e: IllegalArgumentException) {
        // 导航图里没有这个路由，或导航图还没建好
        Timber.e(e, "navigateSafely: cannot navigate to %s", route)
        return
    } catch (e: IllegalStateException) {
        Timber.e(e, "navigateSafely: cannot navigate to %s", route)
        return
    }
    // Reached only when navigate succeeds, since both catch blocks return; with no fromRoute and
    // no current entry it stores null.
    sharedViewModel?.routeBeforeBoard = fromRoute ?: current?.destination?.route
}

// The entry's route pattern with its arguments filled in, e.g. "UserInfo?userId=42".
private fun NavBackStackEntry.filledRoute(): String? {
    val pattern = destination.route ?: return null
    val args = arguments
    // A missing argument becomes an empty string, so such an entry can only match a route whose
    // slot for it is empty.
    return Regex("\\{([^}]+)\\}").replace(pattern) { match ->
        @Suppress("DEPRECATION")
        args?.get(match.groupValues[1])?.toString() ?: ""
    }
}
