/*
 * Holds a navigation controller and a Handler, and posts each route change through that Handler.
 */
package com.synelor.ducduc.network

import android.os.Handler
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.synelor.ducduc.utils.navigateSafely

class Navigator {

    var navController: NavHostController? = null
    var handler: Handler? = null

    fun setNavController(handler: Handler, navController: NavHostController) {
        this.navController = navController
        this.handler = handler
    }

    /**
     * This does nothing until setNavController has supplied both values, because both are read
     * through safe calls. The navigation itself runs later, on the handler's thread.
     */
    fun navigate(route: String, popUpToRoot: Boolean = false) {
        handler?.post {
            navController?.let { it.navigateSafely(route) {
                if (popUpToRoot) {
                    // With popUpToRoot, every entry above the graph's start destination is popped,
                    // and the start destination itself stays.
                    popUpTo(navController!!.graph.findStartDestination().id) {
                        // 不保存每个 Tab 的独立回退栈
                        saveState = false
                        // 不显式重建首页实例
                        inclusive = false
                    }
                }
                } }
        }
    }

}
