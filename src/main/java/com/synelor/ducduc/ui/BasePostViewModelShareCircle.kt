/*
 * Tells the shared view model that a share finished, tagged with type "circle" and the circle's
 * uid.
 */
package com.synelor.ducduc.ui

import com.synelor.ducduc.network.response.CircleModel

internal suspend fun shareCircleFinish(
    sharedViewModel: SharedViewModel,
    circle: CircleModel,
) {
    sharedViewModel.shareFinish(
        type = "circle",
        uid = circle.uid,
    )
}
