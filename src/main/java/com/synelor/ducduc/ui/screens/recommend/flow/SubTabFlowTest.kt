/*
 * Declares a composable that receives a list of sub-tab title strings.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import androidx.compose.runtime.Composable

@Composable
fun SubTabFlowTest(subTabTitles: List<String>) {
}
