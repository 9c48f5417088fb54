/*
 * Adds one lazy-list item that renders CheckinContent, handing it the given NavController as its
 * controller.
 */
package com.synelor.ducduc.ui.screens.task

import androidx.compose.foundation.lazy.LazyListScope
import androidx.navigation.NavController

fun LazyListScope.CheckinItem(
    navController: NavController,
) {
    item {
        CheckinContent(controller = navController)
    }
}
