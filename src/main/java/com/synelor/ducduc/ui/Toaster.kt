/*
 * Forwards toast requests to SharedViewModel by posting them to a Handler, so the model is updated
 * on the handler's thread rather than the caller's.
 */
package com.synelor.ducduc.ui

import android.os.Handler
import androidx.navigation.NavHostController

class Toaster {
    private var handler: Handler? = null
    private var navController: NavHostController? = null
    private var sharedViewModel: SharedViewModel? = null
    fun setToaster(
        handler: Handler,
        navController: NavHostController,
        sharedViewModel: SharedViewModel,
    ) {
        this.navController = navController
        this.handler = handler
        this.sharedViewModel = sharedViewModel
    }

    /**
     * Until setToaster is called the handler is null, so the request is silently dropped.
     */
    fun toast(toastMessage: String) {
        handler?.post {
            sharedViewModel?.toast(toastMessage)
        }
    }

    fun toast(toastMessageResId: Int) {
        handler?.post {
            sharedViewModel?.toast(toastMessageResId)
        }
    }
}
