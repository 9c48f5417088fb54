package com.synelor.ducduc.ui.screens.publish

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.rememberNavController
import com.synelor.ducduc.ui.SharedViewModel

private const val DebugTag = "PublishScreen"
private const val contentMaxLength = 400
private const val titleMaxLength = 20

@Preview
@Composable
fun PreviewPublishScreen() {
    // hiltViewModel needs a Hilt entry point host, so this preview may fail to render without one.
    val publishViewModel: PublishViewModel = hiltViewModel()
    val sharedViewModel: SharedViewModel = hiltViewModel()
    // A fresh remembered nav controller keeps preview navigation isolated.
    PublishScreen(rememberNavController(), 0.dp, false, publishViewModel, sharedViewModel)
}
