/*
 * Renders one artwork cell by looking up the item at the given index and passing it, with the
 * stage id and delete callback, to PlaygroundCard.
 */
package com.synelor.ducduc.ui.screens.activitylanding

class PlaygroundItemContent(
    private val items: List<com.synelor.ducduc.network.response.ActivityInvitationPlayground>,
    private val invitation: com.synelor.ducduc.network.response.PlayActivityInvitation,
    private val navController: androidx.navigation.NavController,
    private val deletePlayground: (com.synelor.ducduc.network.response.ActivityInvitationPlayground) -> kotlinx.coroutines.Job
) {

    @androidx.compose.runtime.Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope, i: Int) {
        // i must lie in 0 until items.size; the grid passes indices below currentArtworks.size,
        // which is the same list.
        val item = items[i]
        // Ratio strings map to width over height: "2:3" gives about 0.667, "1:1" gives 1, and any
        // other value passes null.
        PlaygroundCard(
            item = item,
            stageId = invitation.stageId,
            navController = navController,
            deletePlayground = deletePlayground,
            aspectRatio = when (invitation.script.style.ratio) {
                "2:3" -> 2f / 3f
                "1:1" -> 1f
                else -> null
            }
        )
    }
}
