package com.synelor.ducduc.ui.screens.task

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textTitleColor
import com.synelor.ducduc.utils.navigateSafely

@Composable
private fun Content(controller: NavController) {

    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    Box(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // The 50 dp top padding equals Header's 50 dp height, so the first item starts below a
        // band of that height. The content lambda is remembered per controller, so LazyColumn gets
        // the same lambda object across recompositions and only a new one when the controller
        // changes.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 50.dp),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = remember<LazyListScope.() -> Unit>(controller) {
                {
                    // The item order here is the display order on screen, with 12 dp between
                    // neighbouring items.
                    item {
                        TaskCenterItem(controller)
                    }
                    item {
                        Invitation()
                    }
                    item {
                        TaskRewardGuideItem()
                    }
                }
            },
        )

    }
}

/**
 * The controller may be null, the default. In that case tapping back or the terms row does
 * nothing.
 */
@Composable
private fun Header(
    controller: NavController? = null
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .padding(horizontal = 20.dp)
    ) {
        Image(
            painter = painterResource(R.drawable.ic_top_back),
            contentDescription = stringResource(R.string.go_back),
            modifier = Modifier
                .align(Alignment.CenterStart)
                .size(32.dp)
                .noEffectClickable(
                    onClick = remember(controller) {
                        {
                            // The click lambda is remembered per controller, so the clickable
                            // modifier keeps the same callback until the controller changes.
                            controller?.navigateUp()
                        }
                    }
                )
        )
        Text(
            text = stringResource(R.string.title_task_center),
            modifier = Modifier.align(Alignment.Center),
            color = textTitleColor,
            fontSize = 16.sp,
            fontFamily = sourceHanBold,
            lineHeight = 21.sp
        )
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .noEffectClickable(
                    onClick = remember(controller) {
                        {
                            // The destination and its query arguments are passed in a single route
                            // string.
                            controller?.navigateSafely(
                                "WebView?uri=https://docs.app.example/doc/checkin_v2.html&title=哈基米签到和任务活动规则"
                            )
                        }
                    }
                ),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // There is no content description because the Text next to it in the same clickable
            // row carries the label.
            Icon(
                painter = painterResource(R.drawable.question_circle_svg),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = Color.Black
            )
            Text(
                text = stringResource(R.string.terms),
                color = textDefaultColor,
                fontSize = 13.sp,
                fontFamily = sourceHanRegular,
                lineHeight = 20.sp
            )
        }
    }
}
