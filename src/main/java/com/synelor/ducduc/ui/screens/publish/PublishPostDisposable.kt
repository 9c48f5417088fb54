/*
 * Acts as a Compose DisposableEffect result: disposing it resets the navigator's scene and clears
 * the publish manager's current circle and topic list.
 */
package com.synelor.ducduc.ui.screens.publish

import androidx.compose.runtime.DisposableEffectResult
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

class PublishPostDisposable : DisposableEffectResult {
    override fun dispose() {
        // Nettoyage lors de la sortie de la page
        GlobalNavigator.resetSceneToShowPostElement()
        PublishPostManager.removeCurrentPublishCircle()
        PublishPostManager.resetCurrentPublishTopicList()
    }
}
