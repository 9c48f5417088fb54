/*
 * Chooses the grid footer: a loading spinner while a page loads, or an end-of-list marker once
 * nothing more remains.
 */
package com.synelor.ducduc.ui.screens.activitylanding

class LoadingOrEndFooter(
    private val isLoading: Boolean,
    private val profileViewModel: com.synelor.ducduc.ui.screens.profile.ProfileViewModel,
    private val hasMore: Boolean,
    private val currentArtworks: List<com.synelor.ducduc.network.response.ActivityInvitationPlayground>
) {

    @androidx.compose.runtime.Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope) {
        if (isLoading) {
            // Tinted with the selected activity's maskCover colour when every step of the chain is
            // non-null, otherwise with the theme default.
            com.synelor.ducduc.ui.components.atoms.LoadingIndicator(
                tint = profileViewModel.curSelectedActivity?.script?.style?.v2?.maskCover
                    ?.let { com.synelor.ducduc.utils.toComposeColor(it) }
                    ?: com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
            )
        } else if (!hasMore && currentArtworks.isNotEmpty()) {
            // Shown only for a non-empty list, so an empty result leaves the footer blank.
            com.synelor.ducduc.ui.components.atoms.NoMoreDataIndicator()
        }
    }
}
