/*
 * Suspending TaskViewModel extension that delegates straight to getTaskList, adding no other
 * handling.
 */
package com.synelor.ducduc.ui.screens.task

suspend fun TaskViewModel.loadTaskList() {
    getTaskList()
}
